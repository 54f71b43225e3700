/*
 * Validates declared identifiers. check classifies a name into one Check outcome, and validate
 * turns any outcome other than VALID into a localized SemanticException at the identifier's
 * location in the ErrorCollector. The rules run in a fixed order, so a name that breaks several
 * reports only the first: characters, keywords, reserved names, reserved type names, then length.
 * Reserved basic type names depend on the compilation's version, and the class-like length limit
 * depends on whether the current code unit is trusted. One shared instance is reached through
 * get().
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.common.iterable.CaseInsensitiveSet;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

public class IdentifierValidator {
    /**
     * Length limit for most identifiers, and for class-like names in trusted code units.
     */
    static final int MAX_LENGTH = 255;

    /**
     * Matched case-insensitively, so "Array" or "SYSTEM" are rejected too; applies to every
     * identifier type except methods.
     */
    static final Set<String> RESERVED = CaseInsensitiveSet.builder().add("array").add("activate").add("any")
            .add("autonomous").add("begin").add("bigDecimal").add("bulk").add("byte").add("case").add("cast")
            .add("char").add("collect").add("commit").add("const").add("default").add("desc").add("end").add("export")
            .add("exception").add("exit").add("float").add("goto").add("group").add("having").add("hint").add("int")
            .add("into").add("inner").add("import").add("join").add("loop").add("number").add("object").add("outer")
            .add("of").add("package").add("parallel").add("pragma").add("retrieve").add("rollback").add("sort")
            .add("short").add("super").add("switch").add("system").add("synchronized").add("transaction").add("this")
            .add("then").add("when").build();

    /**
     * Names reserved only for class, interface and exception declarations, also matched
     * case-insensitively.
     */
    static final Set<String> RESERVED_TYPE = CaseInsensitiveSet.builder().add("apexPages").add("page").build();

    /**
     * Basic types whose Apex names may still be used as identifiers even though they are type
     * names; currently only TypeInfos.ID.
     */
    static final Set<TypeInfo> VALID_SCALAR_AS_IDENTIFIERS =
            ImmutableSet.<TypeInfo>builder().add(TypeInfos.ID).build();

    private static final IdentifierValidator INSTANCE = new IdentifierValidator();

    /**
     * Rejected for every identifier type, methods included, and checked before the reserved lists.
     */
    private static final Set<String> KEY_WORD = CaseInsensitiveSet.builder().add("trigger").add("insert").add("update")
            .add("upsert").add("delete").add("undelete").add("merge").add("new").build();

    /**
     * Limit for class, interface, enum and exception names outside trusted code units.
     */
    private static final int MAX_CLASS_LENGTH = 40;

    private IdentifierValidator() {}

    public static IdentifierValidator get() {
        return INSTANCE;
    }

    /**
     * Example: "update" as a VARIABLE returns KEYWORD before any reserved check. "system" as a
     * METHOD skips the reserved lists and, at 6 characters, is VALID.
     */
    Check check(SymbolResolver symbols, String value, Type type) {
        if (!hasValidCharacters(value)) {
            return Check.INVALID_CHARACTER;
        }

        // TODO: Should this be true for all keywords? Like abstract, null, etc.
        if (KEY_WORD.contains(value)) {
            return Check.KEYWORD;
        }

        // Only methods skip both reserved checks; for other kinds the basic-type check consults
        // the compilation version.
        if (type != Type.METHOD && (RESERVED.contains(value) || isReservedBasic(symbols, value))) {
            return Check.RESERVED_NAME;
        }
        // Enums and the remaining kinds are never checked against RESERVED_TYPE.
        if ((type == Type.CLASS || type == Type.INTERFACE || type == Type.EXCEPTION) &&
                RESERVED_TYPE.contains(value)) {
            return Check.RESERVED_TYPE;
        }

        // Example: a 41-character CLASS name in an untrusted code unit exceeds 40 and yields
        // TOO_LONG, while a trusted unit allows up to 255.
        if (value.length() > getMaxLength(symbols, type)) {
            return Check.TOO_LONG;
        }

        return Check.VALID;
    }

    /**
     * A name counts as reserved only when it maps to a known Apex type, that type is not exempt,
     * and the current version is at least the type's minimum version; below that version the name
     * is still free.
     */
    private boolean isReservedBasic(SymbolResolver symbols, String value) {
        TypeInfo typeInfo = TypeInfoTables.TYPES_BY_APEX_NAME.get(value);
        return typeInfo != null
                && !VALID_SCALAR_AS_IDENTIFIERS.contains(typeInfo)
                && VersionUtil.get(symbols).isGreaterThanOrEqual(
                typeInfo.getBasicType().getMinVersion());
    }

    // Identifiers start with a letter, '_' or '$' and continue with letters, digits, '_' or '$'
    boolean hasValidCharacters(String value) {
        // Without this check the loop below would not run, and an empty name would pass.
        if (value.isEmpty()){
            return false;
        }

        // i counts accepted characters, so it is zero only while the first character is examined.
        int i = 0;
        for (char c: value.toCharArray()) {
            // Character.isLetter and isLetterOrDigit accept any Unicode letter or digit, not only
            // ASCII. For example, "9abc" fails here while "a9" passes.
            if (i == 0 && !Character.isLetter(c) && c != '_' && c != '$') {
                return false;
            }

            if (Character.isLetterOrDigit(c) || c == '_' || c == '$') {
                ++i;
                continue;
            }

            return false;
        }
        return true;
    }

    public void validate(SymbolResolver symbols, ErrorCollector errors, Identifier id, Type type) {
        Check check = check(symbols, id.value, type);

        // Each invalid identifier adds exactly one error, with the identifier text substituted
        // into the label's message.
        if (check != Check.VALID) {
            errors.add(new SemanticException(id.loc,
                    I18nSupport.getLabel(check.getLabel(), id.value)));
        }
    }

    public enum Type {
        METHOD, EXCEPTION, VARIABLE, CLASS, INTERFACE, CONSTRUCTOR, ENUM, TRIGGER, URL_MAPPING
    }

    public enum Check {
        INVALID_CHARACTER("invalid.character.identifier"),
        RESERVED_NAME("invalid.reserved.name.identifier"),
        RESERVED_TYPE("invalid.reserved.type.identifier"),
        TOO_LONG("identifier.too.long"),
        KEYWORD("invalid.keyword.identifier"),
        /**
         * VALID has an empty label and getLabel asserts against empty labels, so getLabel must not
         * be called on VALID; validate avoids this by checking for VALID first.
         */
        VALID("");

        private final String label;

        Check(String label) {
            this.label = label;
        }

        public String getLabel() {
            assert !Strings.isNullOrEmpty(label);

            return label;
        }
    }

    /**
     * The trusted flag comes from the current code unit of the resolver's type tables.
     */
    private Integer getMaxLength(SymbolResolver symbols, Type type) {
        switch (type) {
            case EXCEPTION:
            case ENUM:
            case CLASS:
            case INTERFACE:
                boolean isTrusted = symbols.types().currentCodeUnit().isTrusted();
                return isTrusted ? MAX_LENGTH : MAX_CLASS_LENGTH;
            case METHOD:
            case VARIABLE:
            case CONSTRUCTOR:
            case TRIGGER:
            case URL_MAPPING:
                return MAX_LENGTH;
        }

        // Reached only by a Type value the switch does not handle; every current constant is
        // covered above.
        throw new UnexpectedCodePathException();
    }
}

/*
 * Builds the pair of names a compilation unit is known by: an Apex name joined with dots, and a
 * bytecode name joined with slashes and '$'. The public create picks the unit kind through a match
 * block, and the private create then builds both names from the source file's namespace or, for an
 * inner type, from the enclosing type's names. Triggers add a fixed prefix to the bytecode name
 * only, and anonymous blocks get one fixed name for both. An inner type's names come from its
 * enclosing type, so the outer type must be named first.
 */
package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.util.PairIterator.Pair;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.UnitType;

public class TypeNameFactory {

    /**********************************************************************************************
     * Constants
     **********************************************************************************************/

    public static final String TRIGGER_PREFIX = "__sfdc_trigger/";
    public static final String ANONYMOUS_BLOCK_NAME = "anon";
    private static final String NO_PREFIX = "";

    /**********************************************************************************************
     * Public API
     **********************************************************************************************/

    public static Pair<String, String> create(
        final SourceFile sourceFile,
        final CodeUnitDetails enclosingType,
        CompilationUnit typeRef) {
        // Checked only when assertions are enabled: an enclosing type must belong to the source
        // file's namespace.
        assert enclosingType == null || sourceFile.getNamespace().equals(enclosingType.getType().getNamespace()) : "namespace mismatch";

        return typeRef.match(new CompilationUnit.MatchBlock<Pair<String, String>>() {
            @Override
            public Pair<String, String> _case(CompilationUnit.TriggerDeclUnit x) {
                assert enclosingType == null : "triggers cannot be an inner type";
                // The trigger prefix goes on the bytecode name only: for trigger T in a namespace
                // whose global name is ns, the result is ("ns.T", "__sfdc_trigger/ns/T").
                return create(sourceFile, enclosingType, x.name.value, TRIGGER_PREFIX);
            }

            @Override
            public Pair<String, String> _case(CompilationUnit.AnonymousBlockUnit ab) {
                assert enclosingType == null : "anonymous cannot be an inner type";
                // Anonymous blocks ignore the namespace, so both names are "anon".
                return new Pair<>(ANONYMOUS_BLOCK_NAME, ANONYMOUS_BLOCK_NAME);
            }

            @Override
            public Pair<String, String> _case(CompilationUnit.EnumDeclUnit x) {
                return create(sourceFile, enclosingType, x.body.name.value, NO_PREFIX);
            }

            @Override
            public Pair<String, String> _case(CompilationUnit.ClassDeclUnit x) {
                return create(sourceFile, enclosingType, x.body.name.value, NO_PREFIX);
            }

            @Override
            public Pair<String, String> _case(CompilationUnit.InterfaceDeclUnit x) {
                return create(sourceFile, enclosingType, x.body.name.value, NO_PREFIX);
            }

            @Override
            public Pair<String, String> _case(CompilationUnit.InvalidDeclUnit x) {
                // A unit that failed to parse must not reach naming.
                throw new UnexpectedCodePathException();
            }
        });
    }

    private static Pair<String, String> create(SourceFile sourceFile, CodeUnitDetails enclosingType, String name, String unitPrefix) {
        String apexName = createApexName(sourceFile, enclosingType, name);
        String byteCodeName = createByteCodeName(sourceFile, enclosingType, unitPrefix, name);
        return new Pair<>(apexName, byteCodeName);
    }

    private static String createApexName(SourceFile sourceFile, CodeUnitDetails enclosingType, String className) {
        // A type nested in an anonymous block takes the namespace prefix instead of "anon.", so
        // its Apex name is just "X" with no namespace, while its bytecode name still becomes
        // "anon$X".
        String prefix = enclosingType == null || enclosingType.getType().getUnitType() == UnitType.ANONYMOUS
                ? getPrefix(sourceFile, Separator.DOT)
                : enclosingType.getType().getApexName() + ".";
        return prefix + className;
    }

    private static String getPrefix(SourceFile sourceFile, Separator separator) {
        Namespace namespace = sourceFile.getNamespace();
        // With a null or empty namespace there is no prefix, so a top-level class Foo is "Foo" in
        // both forms.
        return Namespace.isEmptyOrNull(namespace) ? "" : namespace.getGlobal() + separator.value;
    }

    private static String createByteCodeName(SourceFile sourceFile, CodeUnitDetails enclosingType, String unitPrefix, String className) {
        // A unit prefix is only passed for triggers, which are never inner types, so the prefix
        // and an enclosing type never meet.
        assert enclosingType == null || unitPrefix.isEmpty();

        // Inner class B in an enclosing type with bytecode name "ns/A" becomes "ns/A$B".
        String prefix = enclosingType == null
                ? getPrefix(sourceFile, Separator.SLASH)
                : enclosingType.getType().getByteCodeName() + "$";
        return unitPrefix + prefix + className;
    }

    /**
     * Only getPrefix uses this: DOT for Apex names, SLASH for bytecode names.
     */
    private enum Separator {
        SLASH("/"),
        DOT(".");

        private final String value;

        Separator(String value) {
            this.value = value;
        }
    }

}

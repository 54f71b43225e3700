/*
 * Compilation AST node that records extra facts about a compiled Apex type inside its class file.
 * validate makes late checks (whether type parameters are allowed, whether parent types are
 * visible) and encodes the type's properties. emit then takes the current type context from the
 * emitter's type stack and, through its class writer, writes private static final String fields
 * and one annotation. validate must run before emit, because emit writes the encoding validate
 * produced. Every write helper relies on the context set at the start of emit, and instances are
 * made only through Builder.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.PropertyInfo;
import apex.jorje.semantic.ast.modifier.SharingType;
import apex.jorje.semantic.ast.modifier.SharingTypeCalculator;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.context.BitSetIterator;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.semantic.util.Constants;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.axis.encoding.Base64;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Outputs fields and an annotation that carry additional metadata about the
 * compilation. This field is accessible through the class file.
 * <p>
 * Used to track:
 * <ul>
 * <li>Inner types
 * <li>Encoded properties
 * <li>Additional and suppressed code locations
 * <li>Parameterized interfaces (generics)
 * <li>Source location, package id and sharing type
 * </ul>
 */
class AdditionalInfo implements AstNode {

    /**
     * Type descriptor of the annotation written by emitAdditionalAnnotation; the String constants
     * that follow name the generated fields and the annotation's elements.
     */
    static final String SFDC_ADDITIONAL_TYPE = TypeNameUtil.createTypeSignature("com/salesforce/spi/SFDCAdditionalTypeInfo");
    static final String INNER_TYPES = "__sfdcInnerTypes";
    static final String PROPERTIES = "__sfdcProperties";
    static final String PARAMETERIZED_TYPES = "__sfdcParameterizedTypes";
    static final String ADDITIONAL_CODE_LOCATIONS = "_sfdcAdditionalCodeLocations";
    static final String SUPPRESSED_CODE_LOCATIONS = "_sfdcSuppressedCodeLocations";

    /**
     * Every generated field is private, static and final, so its value can be stored as a
     * constant.
     */
    static final int MODIFIERS = Opcodes.ACC_PRIVATE | Opcodes.ACC_FINAL | Opcodes.ACC_STATIC;

    static final String LOCATION = "location";
    static final String ALL_PACKAGE_ID = "pacAllPackageId";
    static final String WITH_SHARING_TYPE = "withSharingType";

    /**
     * Nested compilations; only their type names are written here, never their contents.
     */
    private final List<Compilation> innerTypes;
    private final List<Property> properties;
    private final TypeInfo type;
    private final CodeUnitDetails codeUnit;

    /**
     * Computed in emit, so these are null before it runs.
     */
    private String location;
    private String allPackageId;
    private SharingType sharingType;
    private TypeStack.TypeContext context;
    /**
     * Set by validate; stays null when there are no properties or encoding failed, and then no
     * properties field is written.
     */
    private String propertiesEncoding;

    private AdditionalInfo(Builder builder) {
        this.codeUnit = builder.codeUnit;
        // Reads the type from the code unit, so building without a code unit fails here when
        // assertions are off.
        this.type = builder.codeUnit.getType();
        this.properties = builder.properties;
        this.innerTypes = builder.innerTypes;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // All children are their own compilations, not part of this
        // We never want to traverse into our children.
    }

    /**
     * Computes propertiesEncoding as well as making the checks, so an oversized or failing
     * encoding is reported as a validation error before any bytecode is written.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Do extra validations that may not be caught, but should be
        propertiesEncoding = encode(scope, createPropertiesString());

        // Trying set a type argument on something when it's not allowed
        if (GenericTypeInfoUtil.isGenericType(type) && !GenericTypeInfoUtil.typeParametersAllowed(
                symbols.getAccessEvaluator().hasApexParameterizedTypes(), codeUnit)) {
            // Reported when the type is generic but the access evaluator and code unit do not
            // permit type parameters.
            scope.markInvalid(this, I18nSupport.getLabel("type.parameters.not.supported"));
        }

        // Extending an interface or class that isn't visible
        Iterable<TypeInfo> thingsToCheckVisibilityFor;
        // The superclass joins the immediate interfaces in the check only when the parents object
        // asks for it. Each invisible parent is reported separately, so one type can record
        // several errors.
        if (type.parents().checkSuperVisibility()) {
            thingsToCheckVisibilityFor = Iterables.concat(type.parents().immediateInterfaces(), Collections.singletonList(type.parents().superType()));
        } else {
            thingsToCheckVisibilityFor = type.parents().immediateInterfaces();
        }
        for (TypeInfo parentInterface : thingsToCheckVisibilityFor) {
            if (!Visibility.isTypeVisible(type, parentInterface, scope.isTestMethod())) {
                scope.markInvalid(this, I18nSupport.getLabel("type.not.visible", parentInterface));
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The order matters: context must be set first because each write helper uses its class
        // writer, and location, package id and sharing type feed the annotation written last.
        context = emitter.getTypeStack().peek();
        location = createLocation();
        allPackageId = codeUnit.getSource().getAllPackageId();
        sharingType = SharingTypeCalculator.get().resolve(type);

        write(PROPERTIES, propertiesEncoding);
        // Parameterized-interface data is written only for classes.
        if (type.getUnitType() == UnitType.CLASS) {
            emitGenericTypes();
        }
        emitInnerTypes();
        emitBitSet(ADDITIONAL_CODE_LOCATIONS, context.getAdditionalCodeLocations());
        emitBitSet(SUPPRESSED_CODE_LOCATIONS, context.getSuppressedCodeLocations());
        emitAdditionalAnnotation();
    }

    @Override
    public Loc getLoc() {
        return Loc._SyntheticLoc();
    }

    /**
     * Serializes the string as a Java object through GZIP, then Base64-encodes the bytes. Null or
     * empty input gives null, so no field is written. A result whose length reaches the maximum
     * Java string length is marked invalid, as is any IOException, and both return null.
     */
    private String encode(ValidationScope scope, String s) {
        try {
            if (Strings.isNullOrEmpty(s)) {
                return null;
            }

            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(bos));
            oos.writeObject(s);
            // Closing the object stream also closes the GZIP stream, which writes its trailer;
            // reading bos before this would give incomplete data.
            oos.close();

            String base64Str = Base64.encode(bos.toByteArray());
            if (base64Str.length() >= Constants.MAX_JAVA_STRING_LENGTH) {
                scope.markInvalid(this, I18nSupport.getLabel("invalid.metadata.too.large"));
                return null;
            } else {
                // Encodes the same bytes again, giving the same text as base64Str.
                return Base64.encode(bos.toByteArray());
            }
        } catch (IOException x) {
            scope.markInvalid(this, I18nSupport.getLabel("unexpected.error", x.getMessage()));
            return null;
        }
    }

    /**
     * Sorts the property infos by name, so the output does not depend on declaration order, then
     * joins each info's own encoding with commas. No properties gives null, so nothing is encoded
     * or written.
     */
    private String createPropertiesString() {
        if (this.properties.isEmpty()) {
            return null;
        }

        final List<PropertyInfo> propertyInfos = Ordering.from(PropertyInfo.NAME_COMPARATOR).sortedCopy(
                Collections2.transform(this.properties, new Function<Property, PropertyInfo>() {
                    @Override
                    public PropertyInfo apply(Property property) {
                        return property.getInfo();
                    }
                }));
        final Collection<String> properties = Collections2.transform(propertyInfos, new Function<PropertyInfo, String>() {
            @Override
            public String apply(PropertyInfo property) {
                return property.encode();
            }
        });
        return Joiner.on(",").join(properties);
    }

    /**
     * Writes nothing unless at least one immediate interface is generic. Otherwise every immediate
     * interface, sorted by bytecode name, is written as name@ if plain and unreifiedName@arg1:arg2
     * if generic, joined by commas. Example: a plain A and a generic B with arguments X and Y give
     * A@,B@X:Y, each part being a bytecode name.
     */
    private void emitGenericTypes() {
        final boolean hasGenericType = Iterables.any(context.getType().getType().parents().immediateInterfaces(), new Predicate<TypeInfo>() {
            @Override
            public boolean apply(TypeInfo type) {
                return GenericTypeInfoUtil.isGenericType(type);
            }
        });

        if (!hasGenericType) {
            return;
        }

        final List<TypeInfo> interfaces = Ordering.from(new Comparator<TypeInfo>() {
            @Override
            public int compare(TypeInfo t1, TypeInfo t2) {
                return t1.getByteCodeName().compareTo(t2.getByteCodeName());
            }
        }).sortedCopy(context.getType().getType().parents().immediateInterfaces());

        final Collection<String> names = Collections2.transform(interfaces, new Function<TypeInfo, String>() {
            @Override
            public String apply(TypeInfo type) {
                return type.accept(new TypeInfoVisitor.Default<String>() {
                    @Override
                    protected String _default(TypeInfo type) {
                        return type.getByteCodeName() + "@";
                    }

                    @Override
                    public String visit(GenericTypeInfo type) {
                        final Collection<String> names = Collections2.transform(type.getTypeArguments(), TypeInfo.TO_BYTE_CODE_NAME);
                        return type.getUnreifiedType().getByteCodeName() + "@" + Joiner.on(":").join(names);
                    }
                });
            }
        });
        final String value = Joiner.on(",").join(names);
        write(PARAMETERIZED_TYPES, value);
    }

    /**
     * Writes the inner types' simple names, sorted naturally and joined by commas; no inner types
     * means no field.
     */
    private void emitInnerTypes() {
        if (innerTypes.isEmpty()) {
            return;
        }

        // Each inner name is expected to be the enclosing name, a dot, then the simple name. For
        // enclosing Outer (length 5), Outer.Inner becomes substring(6), which is Inner.
        final int enclosingTypeNameLength = context.getType().getType().getApexName().length();
        final Collection<String> names = Collections2.transform(innerTypes, new Function<Compilation, String>() {
            @Override
            public String apply(Compilation input) {
                assert input.getOutput().getType().getApexName().startsWith(context.getType().getType().getApexName() + ".");
                return input.getOutput().getType().getApexName().substring(enclosingTypeNameLength + 1);
            }
        });
        final String value = Joiner.on(",").join(Ordering.natural().sortedCopy(names));
        write(INNER_TYPES, value);
    }

    /**
     * If the top-level type's source has a location, this code unit's own source location is
     * returned. Otherwise a URI is built from the top-level unit's kind and declared name.
     * Anonymous code gets this object's hash code and the current time appended, an annotation
     * gets an empty string, and any other kind throws.
     */
    private String createLocation() {
        final CodeUnitDetails locationType = TypeInfoUtil.getTopLevel(type).getCodeUnitDetails();
        if (!Strings.isNullOrEmpty(locationType.getSource().getLocation())) {
            return codeUnit.getSource().getLocation();
        }

        switch (locationType.getType().getUnitType()) {
            case INTERFACE:
            case ENUM:
            case CLASS:
                return String.format("sfdc://class/%s.cls", createLocation(locationType));
            case TRIGGER:
                return String.format("sfdc://trigger/%s.trigger", createLocation(locationType));
            case ANONYMOUS:
                return "sfdc://anon/Anonymous" + hashCode() + System.currentTimeMillis();
            case ANNOTATION:
                return "";
            default:
                throw new UnexpectedCodePathException();
        }
    }

    /**
     * Returns the declared name for trigger, enum, class and interface units; any other
     * compilation unit throws.
     */
    private String createLocation(CodeUnitDetails locationType) {
        return locationType.getCompilationUnit().match(new CompilationUnit.MatchBlockWithDefault<String>() {
            @Override
            public String _case(CompilationUnit.TriggerDeclUnit x) {
                return x.name.value;
            }

            @Override
            public String _case(CompilationUnit.EnumDeclUnit x) {
                return x.body.name.value;
            }

            @Override
            public String _case(CompilationUnit.ClassDeclUnit x) {
                return x.body.name.value;
            }

            @Override
            public String _case(CompilationUnit.InterfaceDeclUnit x) {
                return x.body.name.value;
            }

            @Override
            protected String _default(CompilationUnit x) {
                throw new UnexpectedCodePathException();
            }
        });
    }

    /**
     * Adds a runtime-visible annotation to the class. Each element is written only when its value
     * is non-null, and the sharing type is also left out when it is INHERIT. visitEnd closes the
     * annotation, as ASM requires.
     */
    private void emitAdditionalAnnotation() {
        final AnnotationVisitor av = context.getClassWriter().visitAnnotation(SFDC_ADDITIONAL_TYPE, true);
        if (location != null) {
            av.visit(LOCATION, location);
        }
        if (allPackageId != null) {
            av.visit(ALL_PACKAGE_ID, allPackageId);
        }
        if (sharingType != null && sharingType != SharingType.INHERIT) {
            av.visit(WITH_SHARING_TYPE, sharingType.name());
        }
        av.visitEnd();
    }

    /**
     * An empty bit set produces no field; otherwise the values BitSetIterator yields are joined
     * with commas.
     */
    private void emitBitSet(String name, BitSet bitSet) {
        if (bitSet.isEmpty()) {
            return;
        }
        final String value = Joiner.on(",").join(new BitSetIterator(bitSet));
        write(name, value);
    }

    /**
     * Null values are skipped, which is how each optional field above is suppressed. The value is
     * passed as the field's constant value with no generic signature, and visitEnd completes the
     * field.
     */
    private void write(String field, String value) {
        if (value == null) {
            return;
        }
        context.getClassWriter().visitField(
                MODIFIERS,
                field,
                TypeInfos.STRING.getTypeSignature(),
                null,
                value).visitEnd();
    }

    /**
     * Null until emit has run.
     */
    String getLocation() {
        return location;
    }

    /**
     * The lists default to empty, so their setters can be skipped; the code unit must be set.
     */
    public static class Builder {

        private List<Compilation> innerTypes = Collections.emptyList();
        private List<Property> properties = Collections.emptyList();
        private CodeUnitDetails codeUnit;

        private Builder() {
            // See static builder()
        }

        public AdditionalInfo build() {
            // Checked only when assertions are enabled; otherwise a missing code unit fails in the
            // constructor.
            assert codeUnit != null;
            return new AdditionalInfo(this);
        }

        public Builder setCodeUnit(CodeUnitDetails codeUnit) {
            this.codeUnit = codeUnit;
            return this;
        }

        public Builder setInnerTypes(List<Compilation> innerTypes) {
            this.innerTypes = innerTypes;
            return this;
        }

        public Builder setProperties(List<Property> properties) {
            this.properties = properties;
            return this;
        }

    }

}

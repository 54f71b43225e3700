/*
 * Describes a type declared in user source, that is, a trigger, anonymous block, enum, class or
 * interface, taken from a CompilationUnit in a SourceFile. Builder.build works out the modifiers
 * by matching on the kind of unit, then calls the private constructor. The constructor derives the
 * name from the source file, the enclosing type and the unit, and creates empty method,
 * virtual-method, field, parent and trigger-variable tables, which their accessors return as those
 * same objects. The unit type is recomputed from the CompilationUnit on each call, equality uses
 * the bytecode name, and the type always reports itself resolved.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersBuilder;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.member.variable.SingleFieldTableImpl;
import apex.jorje.semantic.symbol.member.variable.TriggerVariableMap;
import apex.jorje.semantic.symbol.type.common.TypeName;
import apex.jorje.semantic.symbol.type.common.UserTypeName;
import apex.jorje.semantic.symbol.type.common.UserTypeNameFactory;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableImpl;
import apex.jorje.semantic.symbol.type.visitor.StandardTypeInfoVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import java.util.Collections;
import java.util.Map;

public class UserTypeInfo implements StandardTypeInfo {

    private final UserTypeName name;
    private final String typeSignature;
    private final SourceFile sourceFile;
    /**
     * The source unit; both the unit type and the modifiers are derived from it.
     */
    private final CompilationUnit typeRef;

    private final MethodTable methods;
    private final FieldTable fields;
    /**
     * Kept apart from methods and returned by virtualMethods; both tables start empty.
     */
    private final MethodTable virtualTable;
    private final ParentTable parents;
    private final TriggerVariableMap triggerVariables;

    private final Modifiers modifiers;

    /**
     * Defaults to an empty map in the Builder; when this type is parameterized, TypeInfoFactory
     * compares its size with the number of arguments given.
     */
    private final Map<String, ArgumentTypeInfo> argumentTypes;
    /**
     * Null for a top-level type; it is also one of the inputs to the name.
     */
    private final UserTypeInfo enclosingType;

    private boolean checkedForTypeOverride;
    private Version versionOverride;

    private UserTypeInfo(Builder builder) {
        // The name must come first because the type signature below is derived from its bytecode
        // name.
        this.name = UserTypeNameFactory.create(builder.sourceFile, builder.enclosingType, builder.typeRef);
        this.sourceFile = builder.sourceFile;
        // typeRef must be assigned before the field-table switch, since getUnitType reads it.
        this.typeRef = builder.typeRef;

        this.triggerVariables = new TriggerVariableMap();
        this.parents = new ParentTableImpl();
        this.methods = new MethodTableImpl();
        this.virtualTable = new MethodTableImpl();
        this.typeSignature = TypeName.createTypeSignature(name.getByteCodeName());

        // triggers get a single field table, all other units a regular one
        switch (getUnitType()) {
            case TRIGGER:
                fields = new SingleFieldTableImpl();
                break;
            default:
                fields = new FieldTableImpl();
                break;
        }

        // build() has already computed these modifiers from the unit before it calls this
        // constructor.
        this.modifiers = builder.modifiers;
        this.argumentTypes = builder.argumentTypes;
        this.enclosingType = builder.enclosingType;

        assert enclosingType == null || enclosingType instanceof UserTypeInfo : "invalid enclosing type";
    }

    public static Builder builder() {
        return new Builder();
    }

    public CompilationUnit getTypeRef() {
        return typeRef;
    }

    public SourceFile getSourceFile() {
        return sourceFile;
    }

    /**
     * The version comes from the source file, so types in the same file share it.
     */
    public Version getApplicableVersion() {
        return getSourceFile().getVersion();
    }

    public TriggerVariableMap triggerVariables() {
        return triggerVariables;
    }

    public BasicType getBasicType() {
        return BasicType.APEX_OBJECT;
    }

    public String getApexName() {
        return name.getApexName();
    }

    public String getByteCodeName() {
        return name.getByteCodeName();
    }

    public String getByteCodeMethodName() {
        return getByteCodeName();
    }

    public String getTypeSignature() {
        return typeSignature;
    }

    public Namespace getNamespace() {
        return sourceFile.getNamespace();
    }

    /**
     * Matches on the unit again on every call. An InvalidDeclUnit throws
     * UnexpectedCodePathException, and build() rejects such a unit before the constructor runs.
     */
    public UnitType getUnitType() {
        return typeRef.match(new CompilationUnit.MatchBlock<UnitType>() {

            @Override
            public UnitType _case(CompilationUnit.TriggerDeclUnit x) {
                return UnitType.TRIGGER;
            }

            @Override
            public UnitType _case(CompilationUnit.AnonymousBlockUnit x) {
                return UnitType.ANONYMOUS;
            }

            @Override
            public UnitType _case(CompilationUnit.EnumDeclUnit x) {
                return UnitType.ENUM;
            }

            @Override
            public UnitType _case(CompilationUnit.ClassDeclUnit x) {
                return UnitType.CLASS;
            }

            @Override
            public UnitType _case(CompilationUnit.InterfaceDeclUnit x) {
                return UnitType.INTERFACE;
            }

            @Override
            public UnitType _case(CompilationUnit.InvalidDeclUnit x) {
                throw new UnexpectedCodePathException();
            }
        });
    }

    public MethodTable methods() {
        return methods;
    }

    public FieldTable fields() {
        return fields;
    }

    public ParentTable parents() {
        return parents;
    }

    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public Modifiers getModifiers() {
        return modifiers;
    }

    public UserTypeInfo getEnclosingType() {
        return enclosingType;
    }

    public String getName() {
        return name.getName();
    }

    public MethodTable virtualMethods() {
        return virtualTable;
    }

    public Map<String, ArgumentTypeInfo> getArgumentTypes() {
        return argumentTypes;
    }

    @Override
    public <T> T accept(StandardTypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * Follows the superType chain from otherType, comparing by identity, until it finds this type
     * or reaches null. Example: if C extends B and B extends this type, the walk goes C, then B,
     * then this type, and returns true. If the chain reaches a type info whose parents() throws,
     * such as the annotation placeholders, that exception propagates.
     */
    boolean isAncestorOf(TypeInfo otherType) {
        return otherType != null && (this == otherType || isAncestorOf(otherType.parents().superType()));
    }

    @Override
    public int hashCode() {
        // Hashes only the bytecode name, to match equals.
        return getByteCodeName() != null ? getByteCodeName().hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof TypeInfo)) { return false; }

        TypeInfo that = (TypeInfo) o;

        // Accepts any TypeInfo, so another kind of type info with the same bytecode name counts as
        // equal.
        return getByteCodeName() != null ? getByteCodeName().equals(that.getByteCodeName()) : that.getByteCodeName() == null;
    }

    @Override
    public String toString() {
        return getApexName();
    }

    /**
     * The source file and the unit are required, and build() asserts both; the enclosing type and
     * the argument types are optional.
     */
    public static class Builder {

        private SourceFile sourceFile;
        private UserTypeInfo enclosingType;
        private CompilationUnit typeRef;
        private Modifiers modifiers;

        private Map<String, ArgumentTypeInfo> argumentTypes = Collections.emptyMap();

        private Builder() {}

        public UserTypeInfo build() {
            assert sourceFile != null;
            assert typeRef != null;

            final ModifiersBuilder modifiersBuilder = Modifiers.builder();

            // Triggers and anonymous blocks get EXPLICIT_STATEMENT_EXECUTED and PUBLIC. Anonymous
            // blocks use the fixed ANONYMOUS_BLOCK location, while the other kinds use the
            // location of their name. Enums and classes add their declared modifiers, and
            // interfaces also add ACC_INTERFACE.
            this.modifiers = typeRef.match(new CompilationUnit.MatchBlock<Modifiers>() {

                @Override
                public Modifiers _case(CompilationUnit.TriggerDeclUnit x) {
                    return modifiersBuilder.setLoc(x.loc)
                                           .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                                                   ModifierTypeInfos.PUBLIC)
                                           .build();
                }

                @Override
                public Modifiers _case(CompilationUnit.AnonymousBlockUnit x) {
                    return modifiersBuilder.setLoc(Location.ANONYMOUS_BLOCK)
                                           .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                                                   ModifierTypeInfos.PUBLIC)
                                           .build();                }

                @Override
                public Modifiers _case(CompilationUnit.EnumDeclUnit x) {
                    return modifiersBuilder.setLoc(x.body.name.loc)
                                           .addAstModifiers(x.body.modifiers)
                                           .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                                           .build();
                }

                @Override
                public Modifiers _case(CompilationUnit.ClassDeclUnit x) {
                    return modifiersBuilder.setLoc(x.body.name.loc)
                                           .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                                           .addAstModifiers(x.body.modifiers)
                                           .build();
                }

                @Override
                public Modifiers _case(CompilationUnit.InterfaceDeclUnit x) {
                    return modifiersBuilder.setLoc(x.body.name.loc)
                                           .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                                                   ModifierTypeInfos.ACC_INTERFACE)
                                           .addAstModifiers(x.body.modifiers)
                                           .build();
                }

                @Override
                public Modifiers _case(CompilationUnit.InvalidDeclUnit x) {
                    // An invalid unit can never be built into a type.
                    throw new UnexpectedCodePathException();
                }
            });

            assert modifiers != null;

            return new UserTypeInfo(this);
        }

        public Builder setSourceFile(SourceFile sourceFile) {
            this.sourceFile = sourceFile;
            return this;
        }

        public Builder setEnclosingType(UserTypeInfo enclosingType) {
            this.enclosingType = enclosingType;
            return this;
        }

        /**
         * Null is rejected here when the value is set, not only later in build().
         */
        public Builder setTypeRef(CompilationUnit typeRef) {
            assert typeRef != null;

            this.typeRef = typeRef;
            return this;
        }

        /**
         * A null map fails the assertion; to have no argument types, leave the empty default in
         * place.
         */
        public Builder setArgumentTypes(Map<String, ArgumentTypeInfo> argumentTypes) {
            assert argumentTypes != null;

            this.argumentTypes = argumentTypes;
            return this;
        }
    }


    /**
     * A user type always counts as resolved, whatever its contents.
     */
    @Override
    public boolean isResolved() {
        return true;
    }
}

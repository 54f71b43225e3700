/*
 * Describes a callable method or constructor: owning type, name, parameters, return type,
 * modifiers and how it is invoked. Builder gathers these and, at build time, converts formal
 * parameters and a return type reference through a SymbolResolver. It also renames any method
 * without a return type to "<init>" unless the name is "<clinit>". The immutable result derives
 * its parameter types and signature once, and fillAsmBuilder passes the owner, name, signature and
 * invocation kind to an AsmMethod builder.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.bcl.AsmMethod;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MethodInfo {
    private final TypeInfo classType;
    private final Identifier name;
    private final List<Parameter> parameters;
    /**
     * Parameter types in declaration order, derived from parameters and used to build the
     * signature.
     */
    private final List<TypeInfo> types;
    private final InvocationType invocationType;
    /**
     * Return type; null marks a constructor or the static initializer.
     */
    private final TypeInfo type;
    private final String typeSignature;
    private final boolean isConstructor;
    private final Modifiers modifiers;

    private MethodInfo(Builder builder) {
        this.classType = builder.classType;
        this.type = builder.type;
        this.name = builder.name;
        this.modifiers = builder.modifiers;
        this.parameters = builder.parameters;
        this.invocationType = builder.invocationType;
        this.types = Parameter.toType(this.parameters);
        this.typeSignature = SignatureBuilder.build(type, types);
        // The builder has already renamed methods without a return type to "<init>", so this is
        // true for them and false for "<clinit>". For example, foo with no return type becomes
        // "<init>" and counts as a constructor.
        this.isConstructor = type == null && !name.value.equals("<clinit>");
    }

    public static Builder builder() {
        return new Builder();
    }

    public enum InvocationType {
        STATIC, VIRTUAL, SPECIAL, INTERFACE, DYNAMIC
    }

    public Identifier getName() {
        return name;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public List<TypeInfo> getTypes() {
        return types;
    }

    public String getTypeSignature() {
        return typeSignature;
    }

    public TypeInfo getType() {
        return type;
    }

    public boolean isConstructor() {
        return isConstructor;
    }

    public TypeInfo getClassType() {
        return classType;
    }

    public Modifiers getModifiers() {
        return modifiers;
    }

    /**
     * Chooses the invocation call for the stored kind, then sets class, function name and
     * signature on the builder that call returned; INTERFACE and DYNAMIC throw
     * UnsupportedOperationException.
     */
    public AsmMethod.Builder fillAsmBuilder(AsmMethod.Builder builder) {
        switch (invocationType) {
            case STATIC:
                builder = builder.invokeStatic();
                break;
            case VIRTUAL:
                builder = builder.invokeVirtual();
                break;
            case SPECIAL:
                builder = builder.invokeSpecial();
                break;
            case INTERFACE:
            case DYNAMIC:
                throw new UnsupportedOperationException("Builder doesn't support these?");
        }

        return builder.setClassRef(getClassType())
                .setFunction(getName().value)
                .setSignature(getTypeSignature());
    }

    public static class Builder {
        private TypeInfo classType;
        private Identifier name;
        private Modifiers modifiers;
        /**
         * parameters and formalParameters are alternatives: each setter asserts that the other is
         * still empty, and formal parameters are converted during build.
         */
        private List<Parameter> parameters = Collections.emptyList();
        private List<FormalParameter> formalParameters = Collections.emptyList();
        private TypeInfo type = null;
        /**
         * Stays null until setTypeRef is called, which is not the same as an empty Optional; only
         * a non-null value triggers the lookup in build.
         */
        private Optional<TypeRef> typeRef;
        private InvocationType invocationType = null;

        private Builder() {

        }

        /**
         * Needs a name to be set first; otherwise this throws NullPointerException.
         */
        public Loc getLoc() {
            return name.loc;
        }

        public Builder setClassType(TypeInfo classType) {
            this.classType = classType;
            return this;
        }

        public Builder setName(String name) {
            this.name = Identifier._Identifier(Loc._SyntheticLoc(), name);
            return this;
        }

        public Builder setName(Identifier name) {
            this.name = name;
            return this;
        }

        public Builder setParameters(List<Parameter> parameters) {
            assert formalParameters.isEmpty();
            this.parameters = parameters;
            return this;
        }

        public Builder setFormalParameters(List<FormalParameter> formalParameters) {
            assert parameters.isEmpty();
            this.formalParameters = formalParameters;
            return this;
        }

        public Builder setFormalParameters(FormalParameter... formalParameters) {
            assert parameters.isEmpty();
            return setFormalParameters(Arrays.asList(formalParameters));
        }

        public Builder setType(TypeInfo type) {
            assert typeRef == null;
            this.type = type;
            return this;
        }

        public Builder setTypeRef(Optional<TypeRef> typeRef) {
            assert type == null;
            this.typeRef = typeRef;
            return this;
        }

        public Builder setTypeRef(TypeRef typeRef) {
            assert type == null;
            this.typeRef = Optional._Some(typeRef);
            return this;
        }

        /**
         * Must be called exactly once with non-null modifiers. It also fixes the invocation kind,
         * STATIC for static modifiers and VIRTUAL otherwise, so SPECIAL is never chosen here.
         */
        public Builder setModifiers(Modifiers modifiers) {
            assert this.modifiers == null;
            assert modifiers != null;
            assert invocationType == null;
            this.modifiers = modifiers;

            this.invocationType = modifiers.isStatic() ? InvocationType.STATIC : InvocationType.VIRTUAL;
            return this;
        }

        /**
         * Owner type, name and modifiers must be set before building. Each conversion writes back
         * into the builder, so parameters, type and name hold the resolved values afterwards.
         */
        public MethodInfo build(SymbolResolver symbols) {
            assert classType != null;
            assert name != null;
            assert modifiers != null;
            assert invocationType != null;

            if (!formalParameters.isEmpty()) {
                this.parameters = Parameter.toParameter(formalParameters, symbols);
            }

            if (typeRef != null) {
                this.type = symbols.lookupTypeInfo(typeRef);
            }

            // Check for constructor.
            if (type == null && !name.value.equals("<clinit>")) {
                // Keeps the declared name's location and replaces only its text.
                this.name = Identifier._Identifier(name.loc, "<init>");
            }
            return new MethodInfo(this);
        }
    }

}

/*
 * Describes a method or constructor: its owning type, name, parameters, return type, modifiers and
 * origin, plus the Signature derived from them. A Builder accepts either resolved types and
 * Parameters or unresolved TypeRefs and FormalParameters. buildWorker resolves those through a
 * SymbolResolver, renames a method without a return type to <init> unless it is <clinit>, and
 * picks the invocation type; the constructor then derives the parameter types and the signature.
 * fillAsmBuilder turns the invocation type, owning class, name and signature into an AsmMethod
 * builder for emitting calls.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.modifier.Modifiers;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MethodInfo {
    private final TypeInfo classType;
    private final Identifier name;
    private final List<Parameter> parameters;
    /**
     * Parameter types in declaration order, derived from parameters and fed into the signature.
     */
    private final List<TypeInfo> types;
    private final InvocationType invocationType;
    private final TypeInfo type;
    private final Signature signature;
    private final boolean isConstructor;
    private final Modifiers modifiers;
    private final Generated generated;
    /**
     * Starts as the declared name and can be replaced through setCanonicalName; it plays no part
     * in the signature.
     */
    private String canonicalName;
    /**
     * Null until setMethodInterface is called.
     */
    private MethodInfo methodInterface;

    private MethodInfo(Builder builder) {
        classType = builder.classType;
        type = builder.type;
        name = builder.name;
        modifiers = builder.modifiers;
        parameters = builder.parameters;
        invocationType = builder.invocationType;
        types = Parameter.toType(parameters);
        signature = SignatureFactory.create(name.value, type, types);
        // A null return type marks a constructor, except for the static initializer <clinit>,
        // which also has none.
        isConstructor = type == null && !name.value.equals("<clinit>");
        canonicalName = name.value;
        generated = builder.generated;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Identifier getIdentifier() {
        return name;
    }

    public String getName() {
        return name.value;
    }

    public Loc getLoc() {
        return name.loc;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public List<TypeInfo> getTypes() {
        return types;
    }

    public Signature getSignature() {
        return signature;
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

    public String getCanonicalName() {
        return canonicalName;
    }

    public void setCanonicalName(String canonicalName) {
        this.canonicalName = canonicalName;
    }

    public MethodInfo getMethodInterface() {
        return methodInterface;
    }

    public void setMethodInterface(MethodInfo methodInterface) {
        this.methodInterface = methodInterface;
    }

    public Generated getGenerated() {
        return generated;
    }

    public boolean equalTypes(MethodInfo methodInfo) {
        // Return types match when both are null, as for constructors, or when this type equals the
        // other's; a null type here never matches a non-null one.
        return (type == null && methodInfo.getType() == null) || (type != null && type.equals(methodInfo.getType()));
    }

    public AsmMethod.Builder fillAsmBuilder() {
        AsmMethod.Builder builder = AsmMethod.builder();
        // invocationType comes from buildWorker, which only produces STATIC, VIRTUAL or SPECIAL,
        // so INTERFACE and DYNAMIC throw here.
        switch (invocationType) {
            case STATIC:
                builder.invokeStatic();
                break;
            case VIRTUAL:
                builder.invokeVirtual();
                break;
            case SPECIAL:
                builder.invokeSpecial();
                break;
            case INTERFACE:
            case DYNAMIC:
                throw new UnsupportedOperationException("Builder doesn't support these?");
        }
        return builder
                .setClassRef(this.getClassType())
                .setFunction(this.getName())
                .setSignature(this.getSignature());
    }

    public static class Builder {
        private Generated generated;
        private TypeInfo classType;
        private Identifier name;
        private Modifiers modifiers;
        /**
         * Empty by default; the assertions in the setters keep at most one of parameters and
         * formalParameters non-empty.
         */
        private List<Parameter> parameters = Collections.emptyList();
        private List<FormalParameter> formalParameters = Collections.emptyList();
        private TypeInfo type = null;
        /**
         * Stays null unless setTypeRef is called; a non-null value makes buildWorker resolve it,
         * which needs build(SymbolResolver).
         */
        private Optional<TypeRef> typeRef;
        /**
         * Chosen by buildWorker; setModifiers asserts that it is still unset.
         */
        private InvocationType invocationType = null;

        private Builder() {
        }

        /**
         * Convenience for synthetic methods. It sets the origin, modifiers, return type, owning
         * type and name, and creates one parameter per given type with default modifiers. For
         * example, two types give parameters arg0 and arg1; with no types, the parameters stay
         * empty.
         */
        public Builder set(Generated generated, TypeInfo definingType, Modifiers modifiers, TypeInfo retType, String name, TypeInfo... paramTypes) {
            setGenerated(generated)
                    .setModifiers(modifiers)
                    .setType(retType)
                    .setClassType(definingType)
                    .setName(name);
            if (paramTypes.length != 0) {
                List<Parameter> params = Lists.newArrayList();
                for (int i = 0; i < paramTypes.length; i++) {
                    params.add(new Parameter(Identifier._Identifier(Loc._SyntheticLoc(), "arg" + i), paramTypes[i], Modifiers.DEFAULT));
                }
                setParameters(params);
            }
            return this;
        }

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

        /**
         * Stores an immutable copy, so later changes to the caller's list do not reach the
         * builder.
         */
        public Builder setParameters(List<Parameter> parameters) {
            assert this.formalParameters.isEmpty();

            this.parameters = ImmutableList.copyOf(parameters);
            return this;
        }

        public Builder setParameters(Parameter... parameters) {
            return setParameters(Arrays.asList(parameters));
        }

        /**
         * Wraps each type in a Parameter with the synthetic name argN, so the type at index 2
         * becomes arg2.
         */
        public Builder setParameterTypes(List<TypeInfo> parameters) {
            List<Parameter> params = Lists.newArrayList();
            for (int i = 0; i < parameters.size(); i++) {
                params.add(new Parameter(Identifier._Identifier(Loc._SyntheticLoc(), "arg" + i), parameters.get(i), Modifiers.DEFAULT));
            }
            return setParameters(params);
        }

        public Builder setParameterTypes(TypeInfo... parameters) {
            return setParameterTypes(Arrays.asList(parameters));
        }

        /**
         * FormalParameters stay unresolved until buildWorker converts them with the resolver.
         */
        public Builder setFormalParameters(List<FormalParameter> formalParameters) {
            assert this.parameters.isEmpty();
            this.formalParameters = formalParameters;
            return this;
        }

        public Builder setFormalParameters(FormalParameter... formalParameters) {
            assert this.parameters.isEmpty();
            return setFormalParameters(Arrays.asList(formalParameters));
        }

        public Builder setType(TypeInfo type) {
            assert this.typeRef == null;
            this.type = type;
            return this;
        }

        public Builder setTypeRef(Optional<TypeRef> typeRef) {
            assert this.type == null;
            this.typeRef = typeRef;
            return this;
        }

        public Builder setTypeRef(TypeRef typeRef) {
            assert this.type == null;
            this.typeRef = Optional._Some(typeRef);
            return this;
        }

        public Builder setModifiers(Modifiers modifiers) {
            // Modifiers may be set only once, and only before buildWorker has chosen the
            // invocation type.
            assert this.modifiers == null;
            assert modifiers != null;
            assert invocationType == null;
            this.modifiers = modifiers;
            return this;
        }

        public Builder setGenerated(Generated generated) {
            assert this.generated == null;
            this.generated = generated;
            return this;
        }

        /**
         * Only for fully resolved builders: no TypeRef or FormalParameters may be pending, because
         * no resolver is passed on. Unlike build(SymbolResolver), it does not require generated to
         * be set.
         */
        public MethodInfo build() {

            assert classType != null;
            assert name != null;
            assert modifiers != null;
            assert typeRef == null;
            assert formalParameters.isEmpty();

            return buildWorker(null);
        }

        /**
         * Also requires the origin to be set; the resolver handles any pending TypeRef or
         * FormalParameters.
         */
        public MethodInfo build(SymbolResolver symbols) {

            assert classType != null;
            assert name != null;
            assert modifiers != null;
            assert generated != null;

            return buildWorker(symbols);
        }

        private MethodInfo buildWorker(SymbolResolver symbols) {
            // FormalParameters replace the parameters list only when present, with
            // Parameter.toParameter doing the resolving.
            if (!formalParameters.isEmpty()) {
                this.parameters = ImmutableList.copyOf(Parameter.toParameter(formalParameters, symbols));
            }

            // A set TypeRef is resolved into type; the setter assertions ensure type was not also
            // set directly.
            if (typeRef != null) {
                this.type = symbols.lookupTypeInfo(typeRef);
            }

            // Without a return type the method is a constructor and gets the name <init> while
            // keeping its source location; for example, a constructor declared as Foo is stored as
            // <init>.
            if (type == null && !name.value.equals("<clinit>")) {
                this.name = Identifier._Identifier(this.name.loc, "<init>");
            }

            // Static methods use STATIC; otherwise constructors use SPECIAL and methods with a
            // return type use VIRTUAL.
            this.invocationType = modifiers.isStatic() ? InvocationType.STATIC : (type == null ? InvocationType.SPECIAL : InvocationType.VIRTUAL);

            assert type != null || name.value.equals("<init>") || name.value.equals("<clinit>");
            return new MethodInfo(this);
        }
    }

    public enum InvocationType {STATIC, VIRTUAL, SPECIAL, INTERFACE, DYNAMIC}

    public enum Generated {
        ANONYMOUS,  // anonymous classes
        INTERNAL,   // stuff apex creates
        BRIDGE,     // using this to compile outerclass access
        USER        // everything else, aka things defined by an apex developer
    }
}

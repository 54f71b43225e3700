/*
 * Collects the parts of a method description through chained setters, then turns them into a
 * StandardMethodInfo. Each setter returns the builder itself. build() checks the required fields,
 * renames constructors to "<init>" and derives the invocation type. It then passes the builder
 * itself to the StandardMethodInfo constructor, which reads the builder's final state.
 * setModifiers and setGenerated may be called only once each. setEmitSignature(String, ...) checks
 * against the parameters already set, so parameters must be set first. setReturnType(Optional)
 * also decides whether the method is a constructor.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.ParameterFactory;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.semantic.symbol.type.reference.TypeReferences;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StandardMethodInfoBuilder {
    private Generated generated;
    private TypeInfo definingType;
    private Identifier name;
    private Modifiers modifiers;
    /**
     * Starts as an empty list, so a method with no parameter setter call has zero parameters.
     */
    private List<Parameter> parameters = Collections.emptyList();
    /**
     * Stays null until a return type setter or setConstructor runs; build() does not check it.
     */
    private TypeReference returnType = null;
    /**
     * Computed only inside build(), so getInvocationType returns null before build() has run.
     */
    private InvocationType invocationType = null;
    private Signature emitSignature;
    private JavaSfdcOnlyAnnotation javaSfdcOnlyAnnotation;
    private boolean isPropertyAccessor = false;
    private boolean isConstructor;
    private boolean isTriggerInvoke;
    private ProfilingType profilingType = ProfilingType.NONE;
    private boolean isDuckTyped;
    private List<BuiltInMethodValidator> validators = Collections.emptyList();

    /**
     * Package-private, so only code in this package can create builders; the annotation starts
     * unset.
     */
    StandardMethodInfoBuilder() {
        this.javaSfdcOnlyAnnotation = null;
    }

    /**
     * The asserts run only when assertions are enabled; otherwise a missing required field is not
     * caught here.
     */
    public MethodInfo build() {
        assert definingType != null : "no defining type";
        assert name != null : "no name";
        assert modifiers != null : "no modifiers";
        assert generated != null : "no generated";

        if (this.isConstructor) {
            // Keeps the source location of the declared name but replaces its text with the JVM
            // constructor name.
            this.name = Identifier._Identifier(name.loc, "<init>");
        }

        // STATIC wins over every other flag, so a static constructor gets STATIC. A non-static
        // constructor or property accessor gets SPECIAL, and any other method gets VIRTUAL.
        invocationType = modifiers.has(ModifierTypeInfos.STATIC)
                ? InvocationType.STATIC
                : (isConstructor || isPropertyAccessor) ? InvocationType.SPECIAL : InvocationType.VIRTUAL;

        // The builder itself is handed over, so the new object sees the renamed name and the
        // computed invocation type.
        return new StandardMethodInfo(this);
    }

    public Modifiers getModifiers() {
        return modifiers;
    }

    public StandardMethodInfoBuilder setModifiers(Modifiers modifiers) {
        // Modifiers can be set only once; a second call, or a null argument, trips an assertion.
        assert this.modifiers == null;
        assert modifiers != null;

        this.modifiers = modifiers;
        return this;
    }

    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return javaSfdcOnlyAnnotation;
    }

    public StandardMethodInfoBuilder setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation javaSfdcOnlyAnnotation) {
        this.javaSfdcOnlyAnnotation = javaSfdcOnlyAnnotation;
        return this;
    }

    /**
     * Dereferences name, so a name must be set before this is called.
     */
    public Loc getLoc() {
        return name.loc;
    }

    public Signature getEmitSignature() {
        return this.emitSignature;
    }

    public StandardMethodInfoBuilder setEmitSignature(Signature signature) {
        this.emitSignature = signature;

        return this;
    }

    public Identifier getName() {
        return this.name;
    }

    public StandardMethodInfoBuilder setName(Identifier name) {
        this.name = name;
        return this;
    }

    public StandardMethodInfoBuilder setName(String name) {
        // Names given as plain strings get a synthetic location because they have no source
        // position.
        return setName(Identifier._Identifier(Loc._SyntheticLoc(), name));
    }

    public StandardMethodInfoBuilder setEmitSignature(String name, TypeInfo returnType, TypeInfo... parameterTypes) {
        // Parameters must already be set, and the counts must match; two parameter types require
        // exactly two parameters.
        assert parameterTypes.length == parameters.size();
        this.emitSignature = SignatureFactory.create(name, returnType, parameterTypes);

        return this;
    }

    public StandardMethodInfoBuilder setHiddenParameterTypes(TypeInfo... parameterTypes) {
        return setParameters(ParameterFactory.toHidden(Arrays.asList(parameterTypes)));
    }

    public StandardMethodInfoBuilder setNamedParameterTypes(List<TypeInfo> parameterTypes) {
        return setParameters(ParameterFactory.toNamed(parameterTypes));
    }

    public StandardMethodInfoBuilder setNamedParameterTypes(TypeInfo... parameterTypes) {
        return setParameters(ParameterFactory.toNamed(Arrays.asList(parameterTypes)));
    }

    public StandardMethodInfoBuilder setConstructor() {
        // Marks a constructor and fixes its return type to void; build() later renames it to
        // "<init>".
        this.returnType = TypeReferences.createResolved(TypeInfos.VOID);
        this.isConstructor = true;
        return this;
    }

    public StandardMethodInfoBuilder setPropertyAccessor() {
        this.isPropertyAccessor = true;
        return this;
    }

    public StandardMethodInfoBuilder setTriggerInvoke() {
        isTriggerInvoke = true;
        return this;
    }

    public Generated getGenerated() {
        return generated;
    }

    public StandardMethodInfoBuilder setGenerated(Generated generated) {
        // Like modifiers, the generated value may be set only once.
        assert this.generated == null;

        this.generated = generated;
        return this;
    }

    public TypeInfo getDefiningType() {
        return definingType;
    }

    public StandardMethodInfoBuilder setDefiningType(TypeInfo definingType) {
        this.definingType = definingType;
        return this;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public StandardMethodInfoBuilder setParameters(Parameter... parameters) {
        return setParameters(Arrays.asList(parameters));
    }

    public StandardMethodInfoBuilder setParameters(List<Parameter> parameters) {
        // Guava's copyOf snapshots the list, so later changes to the caller's list do not reach
        // the builder, and null elements throw.
        this.parameters = ImmutableList.copyOf(parameters);
        return this;
    }

    public StandardMethodInfoBuilder setFormalParameters(List<FormalParameter> parameters) {
        // Converts each AST formal parameter with ParameterFactory.create, keeping the declared
        // order.
        return setParameters(FluentIterable.from(parameters)
                .transform(new Function<FormalParameter, Parameter>() {
                    @Override
                    public Parameter apply(FormalParameter jadtParameter) {
                        return ParameterFactory.create(jadtParameter);
                    }
                }).toList());
    }

    public TypeReference getReturnType() {
        return returnType;
    }

    public StandardMethodInfoBuilder setReturnType(TypeInfo returnType) {
        this.returnType = TypeReferences.createResolved(returnType);
        return this;
    }

    public StandardMethodInfoBuilder setReturnType(Optional<TypeRef> type) {
        // A declared type becomes a reference to be resolved later; no type means void.
        this.returnType = type.match(new Optional.MatchBlock<TypeRef, TypeReference>() {
            @Override
            public TypeReference _case(Optional.Some<TypeRef> x) {
                return TypeReferences.createResolvable(x.value);
            }

            @Override
            public TypeReference _case(Optional.None<TypeRef> x) {
                return TypeReferences.createResolved(TypeInfos.VOID);
            }
        });
        // Overwrites the constructor flag either way. A declared type clears a constructor flag
        // set earlier by setConstructor, and no type sets it.
        this.isConstructor = type.match(new Optional.MatchBlock<TypeRef, Boolean>() {
            @Override
            public Boolean _case(Optional.Some<TypeRef> x) {
                return false;
            }

            @Override
            public Boolean _case(Optional.None<TypeRef> x) {
                return true;
            }
        });
        return this;
    }

    public InvocationType getInvocationType() {
        return invocationType;
    }

    public boolean isConstructor() {
        return isConstructor;
    }

    @SfdcCalled
    public StandardMethodInfoBuilder setConstructor(boolean isConstructor) {
        // Passing false leaves the builder unchanged; it does not clear a constructor flag set
        // earlier.
        if (isConstructor) {
            setConstructor();
        }
        return this;
    }

    public boolean isPropertyAccessor() {
        return isPropertyAccessor;
    }

    public boolean isTriggerInvoke() {
        return isTriggerInvoke;
    }

    public ProfilingType getProfilingType() {
        return profilingType;
    }

    public StandardMethodInfoBuilder setProfilingType(ProfilingType profilingType) {
        this.profilingType = profilingType;
        return this;
    }

    public StandardMethodInfoBuilder setDuckTyped() {
        this.isDuckTyped = true;
        return this;
    }

    public boolean isDuckTyped() {
        return isDuckTyped;
    }

    public StandardMethodInfoBuilder setValidators(BuiltInMethodValidator... validators) {
        return setValidators(Arrays.asList(validators));
    }

    public List<BuiltInMethodValidator> getValidators() {
        return validators;
    }

    public StandardMethodInfoBuilder setValidators(List<BuiltInMethodValidator> validators) {
        // Copied into an immutable list, as with parameters.
        this.validators = ImmutableList.copyOf(validators);
        return this;
    }
}

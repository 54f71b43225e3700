/*
 * Collects the pieces of a method's symbol through chained setters, then build() checks the
 * required ones, derives the final name and invocation type, and hands itself to the MethodInfo
 * constructor, which reads the builder's getters. Definitions from source go through the build
 * overload that resolves formal parameters against a scope; built-in methods are assembled by hand
 * with synthetic names and parameters and may carry validators. Defining type, name, modifiers and
 * generated must be set before build(). Emit signatures given by name and types must come after
 * the parameters, because their count is checked against them.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.ParameterDeclaration;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MethodInfoBuilder {
    private Generated generated;
    private TypeInfo definingType;
    private Identifier name;
    private Modifiers modifiers;
    /**
     * Empty by default, so a method with no parameter setter call has no parameters rather than a
     * null list.
     */
    private List<ParameterDeclaration> parameters = Collections.emptyList();
    private TypeInfo returnType = null;
    private InvocationType invocationType = null;
    private Signature emitSignature;
    private boolean isPropertyAccessor = false;
    private boolean isConstructor;
    private ProfilingType profilingType = ProfilingType.NONE;
    private boolean isDuckTyped;
    /**
     * Empty by default; set for built-in methods whose calls need extra checks.
     */
    private List<BuiltInMethodValidator> validators = Collections.emptyList();

    MethodInfoBuilder() {}

    /**
     * Path for methods declared in source: parameters and return type come from the declaration,
     * and isRealConstructor overrides any earlier setConstructor flag.
     */
    public MethodInfo build(SymbolResolver scope, List<FormalParameter> parameters, TypeInfo returnType, boolean isRealConstructor) {
        // toParameter returns a lazy view, so copying here performs each type lookup once now and
        // fixes the list against later changes.
        this.parameters = ImmutableList.copyOf(ResolvedParameter.toParameter(parameters, scope));
        this.returnType = returnType;
        this.isConstructor = isRealConstructor;
        return build();
    }

    /**
     * The asserts fire only when assertions are enabled; otherwise a missing piece surfaces later,
     * for example as a NullPointerException when a constructor's name is read below.
     */
    public MethodInfo build() {
        assert definingType != null : "no defining type";
        assert name != null : "no name";
        assert modifiers != null : "no modifiers";
        assert generated != null : "no generated";

        // Constructors all get the name "<init>", keeping the declared name's location so errors
        // still point at the source.
        if (isConstructor) {
            name = Identifier._Identifier(name.loc, "<init>");
        }
        // STATIC wins over everything, even a constructor flag; otherwise constructors and
        // property accessors are SPECIAL and the rest VIRTUAL. For example, a non-static getter
        // marked with setPropertyAccessor becomes SPECIAL, while a plain instance method becomes
        // VIRTUAL.
        invocationType =
            modifiers.has(ModifierTypeInfo.STATIC) ? InvocationType.STATIC :
                (isConstructor || isPropertyAccessor ?
                    InvocationType.SPECIAL :
                    InvocationType.VIRTUAL);

        return new MethodInfo(this);
    }

    public Modifiers getModifiers() {
        return modifiers;
    }

    public MethodInfoBuilder setModifiers(Modifiers modifiers) {
        // Modifiers may be set once and never to null, checked only with assertions on.
        assert this.modifiers == null;
        assert modifiers != null;
        this.modifiers = modifiers;
        return this;
    }

    /**
     * Throws NullPointerException if no name has been set yet.
     */
    public Loc getLoc() {
        return name.loc;
    }

    public Signature getEmitSignature() {
        return emitSignature;
    }

    public MethodInfoBuilder setEmitSignature(Signature emitSignature) {
        this.emitSignature = emitSignature;
        return this;
    }

    public Identifier getName() {
        return name;
    }

    /**
     * A name given as text gets a synthetic location, as it has no place in source.
     */
    public MethodInfoBuilder setName(String name) {
        return setName(Identifier._Identifier(Loc._SyntheticLoc(), name));
    }

    public MethodInfoBuilder setName(Identifier name) {
        this.name = name;
        return this;
    }

    public MethodInfoBuilder setEmitSignature(String name, TypeInfo returnType, TypeInfo... parameterTypes) {
        // Parameters must already be set: with two parameters, passing three types fails the
        // assertion.
        assert parameterTypes.length == parameters.size();
        this.emitSignature = SignatureFactory.create(name, returnType, parameterTypes);
        return this;
    }

    /**
     * Hidden parameters carry only a type; their names are null, built via
     * ParameterFactory.create(type).
     */
    private MethodInfoBuilder setHiddenParameterTypes(List<TypeInfo> parameterTypes) {
        List<ParameterDeclaration> params = Lists.newArrayList();
        for (TypeInfo pType : parameterTypes) {
            params.add(ParameterFactory.create(pType));
        }
        return setParameters(params);
    }

    public MethodInfoBuilder setHiddenParameterTypes(TypeInfo... parameterTypes) {
        return setHiddenParameterTypes(Arrays.asList(parameterTypes));
    }

    /**
     * Names are made up from the position: types [String, Integer] become parameters arg0 and arg1
     * with default modifiers.
     */
    public MethodInfoBuilder setNamedParameterTypes(List<TypeInfo> parameterTypes) {
        List<ParameterDeclaration> params = Lists.newArrayList();
        for (int i = 0; i < parameterTypes.size(); i++) {
            params.add(
                new ResolvedParameter(
                    Identifier._Identifier(Loc._SyntheticLoc(), "arg" + i),
                    parameterTypes.get(i),
                    ModifiersConstants.DEFAULT
                )
            );
        }
        return setParameters(params);
    }

    public MethodInfoBuilder setNamedParameterTypes(TypeInfo... parameterTypes) {
        return setNamedParameterTypes(Arrays.asList(parameterTypes));
    }

    /**
     * Also fixes the return type to VOID, unlike setConstructor(boolean), which changes only the
     * flag.
     */
    public MethodInfoBuilder setConstructor() {
        returnType = ApexTypeInfo.VOID;
        isConstructor = true;
        return this;
    }

    public MethodInfoBuilder setPropertyAccessor() {
        isPropertyAccessor = true;
        return this;
    }

    public Generated getGenerated() {
        return generated;
    }

    public MethodInfoBuilder setGenerated(Generated generated) {
        // Generated may be set once, checked only with assertions on.
        assert this.generated == null;
        this.generated = generated;
        return this;
    }

    public TypeInfo getDefiningType() {
        return definingType;
    }

    public MethodInfoBuilder setDefiningType(TypeInfo definingType) {
        this.definingType = definingType;
        return this;
    }

    public List<ParameterDeclaration> getParameters() {
        return parameters;
    }

    public MethodInfoBuilder setParameters(ParameterDeclaration... parameters) {
        return setParameters(Arrays.asList(parameters));
    }

    public MethodInfoBuilder setParameters(List<ParameterDeclaration> parameters) {
        // The copy detaches the builder from the caller's list; Guava's copyOf throws on null
        // elements.
        this.parameters = ImmutableList.copyOf(parameters);
        return this;
    }

    public TypeInfo getReturnType() {
        return returnType;
    }

    public MethodInfoBuilder setReturnType(TypeInfo returnType) {
        this.returnType = returnType;
        return this;
    }

    public InvocationType getInvocationType() {
        return invocationType;
    }

    public boolean isConstructor() {
        return isConstructor;
    }

    public MethodInfoBuilder setConstructor(boolean isConstructor) {
        this.isConstructor = isConstructor;
        return this;
    }

    public ProfilingType getProfilingType() {
        return profilingType;
    }

    public MethodInfoBuilder setProfilingType(ProfilingType profilingType) {
        this.profilingType = profilingType;
        return this;
    }

    public MethodInfoBuilder setDuckTyped() {
        this.isDuckTyped = true;
        return this;
    }

    public boolean isDuckTyped() {
        return isDuckTyped;
    }

    public MethodInfoBuilder setDuckTyped(boolean isDuckTyped) {
        this.isDuckTyped = isDuckTyped;
        return this;
    }

    public MethodInfoBuilder setValidators(BuiltInMethodValidator... validators) {
        return setValidators(Arrays.asList(validators));
    }

    public List<BuiltInMethodValidator> getValidators() {
        return validators;
    }

    public MethodInfoBuilder setValidators(List<BuiltInMethodValidator> validators) {
        // Copied for the same reason as parameters; a null validator in the list makes copyOf
        // throw.
        this.validators = ImmutableList.copyOf(validators);
        return this;
    }
}

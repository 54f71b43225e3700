/*
 * Presents an existing MethodInfo under a substituted return type, parameter list and
 * GenericTypeInfo defining type, and forwards every other query to the wrapped method. The
 * constructor builds a fresh Signature from the wrapped method's name and the new types.
 * Lookup-facing answers such as getSignature, getParameterTypes and toString therefore reflect the
 * substituted types. Emission-facing answers (emit signature, ASM method, mangled names,
 * invocation type) still come from the wrapped method, and needsReturnTypeConversion records
 * whether the two return types differ. The wrapped method is shared state: setCanonicalName writes
 * through to it.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import java.util.List;

public class ReifiedMethodInfo implements MethodInfo {

    /**
     * The wrapped method; getMethodInterface also returns it, and every delegating getter below
     * reads from it.
     */
    private final MethodInfo unreifiedMethod;
    private final GenericTypeInfo definingType;
    private final TypeInfo returnType;
    private final List<Parameter> parameters;
    private final Signature signature;
    private final boolean needsReturnTypeConversion;

    public ReifiedMethodInfo(MethodInfo unreifiedMethod, TypeInfo returnType,
            List<Parameter> parameters, GenericTypeInfo definingType) {
        this.unreifiedMethod = unreifiedMethod;
        this.returnType = returnType;
        this.parameters = parameters;
        this.definingType = definingType;
        // The Signature constructor asserts that the name is neither super nor this and that no
        // parameter type is null, so each substituted parameter must yield a non-null type.
        this.signature = new Signature(unreifiedMethod.getName(), definingType,
                returnType, Parameter.toType(parameters));
        // True only when the substituted return type is not equivalent under TypeInfoEquivalence
        // to the wrapped method's return type. For example, a wrapped method re-exposed with a
        // different, non-equivalent return type sets it true, while an equivalent one leaves it
        // false.
        this.needsReturnTypeConversion = !TypeInfoEquivalence.isEquivalent(
                returnType, unreifiedMethod.getReturnType());
    }

    @Override
    public Identifier getIdentifier() {
        return unreifiedMethod.getIdentifier();
    }

    @Override
    public List<TypeInfo> getParameterTypes() {
        return signature.getParameterTypes();
    }

    @Override
    public TypeInfo getReturnType() {
        return returnType;
    }

    @Override
    public Signature getSignature() {
        return signature;
    }

    /**
     * Comes from the wrapped method, not from the substituted signature, so emitted code keeps the
     * wrapped method's types even though getSignature shows the substituted ones.
     */
    @Override
    public Signature getEmitSignature() {
        return unreifiedMethod.getEmitSignature();
    }

    @Override
    public InvocationType getInvocationType() {
        return unreifiedMethod.getInvocationType();
    }

    @Override
    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return unreifiedMethod.getJavaSfdcOnlyAnnotation();
    }

    @Override
    public List<Parameter> getParameters() {
        return parameters;
    }

    @Override
    public boolean isConstructor() {
        return unreifiedMethod.isConstructor();
    }

    @Override
    public boolean isPropertyAccessor() {
        return unreifiedMethod.isPropertyAccessor();
    }

    @Override
    public boolean isTriggerInvoke() {
        return unreifiedMethod.isTriggerInvoke();
    }

    @Override
    public boolean isStaticInitialization() {
        return unreifiedMethod.isStaticInitialization();
    }

    @Override
    public String getCanonicalName() {
        return unreifiedMethod.getCanonicalName();
    }

    /**
     * Writes through to the wrapped method, so the new name is seen by every holder of that method
     * and by every wrapper that delegates to it.
     */
    @Override
    public void setCanonicalName(String name) {
        unreifiedMethod.setCanonicalName(name);
    }

    @Override
    public MethodInfo getMethodInterface() {
        return unreifiedMethod;
    }

    /**
     * Always throws, because the interface of this wrapper is fixed as the wrapped method.
     */
    @Override
    public void setMethodInterface(MethodInfo methodInterface) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Generated getGenerated() {
        return unreifiedMethod.getGenerated();
    }

    @Override
    public boolean hasReturnValue() {
        return unreifiedMethod.hasReturnValue();
    }

    @Override
    public AsmMethod.Builder getAsmMethodBuilder() {
        return unreifiedMethod.getAsmMethodBuilder();
    }

    @Override
    public AsmMethod getAsmMethod() {
        return unreifiedMethod.getAsmMethod();
    }

    @Override
    public String getMangledName() {
        return unreifiedMethod.getMangledName();
    }

    @Override
    public String getMangledCanonicalName() {
        return unreifiedMethod.getMangledCanonicalName();
    }

    @Override
    public String getProfilingName() {
        return unreifiedMethod.getProfilingName();
    }

    @Override
    public ProfilingType getProfilingType() {
        return unreifiedMethod.getProfilingType();
    }

    @Override
    public boolean isDuckTyped() {
        return unreifiedMethod.isDuckTyped();
    }

    @Override
    public List<BuiltInMethodValidator> getValidators() {
        return unreifiedMethod.getValidators();
    }

    @Override
    public boolean needsReturnTypeConversion() {
        return needsReturnTypeConversion;
    }

    @Override
    public String getName() {
        return unreifiedMethod.getName();
    }

    @Override
    public Loc getLoc() {
        return unreifiedMethod.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Member.Type getMemberType() {
        return unreifiedMethod.getMemberType();
    }

    @Override
    public Modifiers getModifiers() {
        return unreifiedMethod.getModifiers();
    }

    /**
     * Dispatch is left to the wrapped method; for a StandardMethodInfo, that passes the wrapped
     * object, not this wrapper with its substituted types, to the visitor.
     */
    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        return unreifiedMethod.accept(visitor);
    }

    @Override
    public String toString() {
        return getSignature().toString();
    }
}

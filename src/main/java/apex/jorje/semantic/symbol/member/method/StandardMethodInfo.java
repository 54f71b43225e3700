/*
 * Describes a method whose facts are all fixed by a StandardMethodInfoBuilder, except the
 * canonical name and the method interface, which are set later. The constructor derives the lookup
 * Signature from the name, defining type, return type and parameter types. It uses that Signature
 * for emission when the builder supplies no emit signature, and it computes the mangled names.
 * Emission goes through getAsmMethodBuilder, which combines the invocation type, defining type,
 * mangled canonical name and emit signature, so a later setCanonicalName changes what is emitted
 * afterwards.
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
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.List;

public class StandardMethodInfo implements MethodInfo {

    private final TypeInfo definingType;
    private final Identifier name;
    private final List<Parameter> parameters;
    private final InvocationType invocationType;
    private final TypeInfo returnType;
    private final Signature signature;
    private final Signature emitSignature;
    private final boolean isConstructor;

    private final Modifiers modifiers;
    private final JavaSfdcOnlyAnnotation javaSfdcOnlyAnnotation;

    private final Generated generated;
    private final boolean isStaticInitialization;

    /**
     * The method name as declared in the original source file.
     */
    private String canonicalName;

    private final String mangledName;
    /**
     * Tracks canonicalName: it starts equal to mangledName and is recomputed whenever
     * setCanonicalName runs.
     */
    private String mangledCanonicalName;
    private final ProfilingType profilingType;
    private final boolean isDuckTyped;
    private final List<BuiltInMethodValidator> validators;
    private final boolean isPropertyAccessor;
    private final boolean isTriggerInvoke;

    /**
     * Null until setMethodInterface is called.
     */
    private MethodInfo methodInterface;

    StandardMethodInfo(StandardMethodInfoBuilder builder) {
        this.definingType = builder.getDefiningType();
        this.name = builder.getName();
        this.modifiers = builder.getModifiers();
        this.javaSfdcOnlyAnnotation = builder.getJavaSfdcOnlyAnnotation();
        this.parameters = builder.getParameters();
        // The builder's return type is read with get(), so the builder must already hold one.
        this.returnType = builder.getReturnType().get();
        this.invocationType = builder.getInvocationType();
        this.signature = new Signature(this.name.value, this.definingType,
            this.returnType, Parameter.toType(this.parameters));
        // When the builder gives no emit signature, emission uses the same signature as lookup.
        this.emitSignature = MoreObjects.firstNonNull(builder.getEmitSignature(), this.signature);
        // Taken from the builder rather than derived from the name, so it can differ from the
        // Signature's own <init> check.
        this.isConstructor = builder.isConstructor();
        this.isStaticInitialization = this.name.value.equals("<clinit>");
        this.canonicalName = this.name.value;
        this.generated = builder.getGenerated();
        // The mangler is handed this object while the fields assigned below are still unset.
        this.mangledName = MethodNameMangler.getMangledName(this, this.name.value);
        this.mangledCanonicalName = mangledName;
        this.profilingType = builder.getProfilingType();
        this.isDuckTyped = builder.isDuckTyped();
        this.validators = builder.getValidators();
        this.isPropertyAccessor = builder.isPropertyAccessor();
        this.isTriggerInvoke = builder.isTriggerInvoke();
    }

    public static StandardMethodInfoBuilder builder() {
        return new StandardMethodInfoBuilder();
    }

    @Override
    public Identifier getIdentifier() {
        return name;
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

    @Override
    public Signature getEmitSignature() {
        return emitSignature;
    }

    @Override
    public InvocationType getInvocationType() {
        return invocationType;
    }

    @Override
    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return javaSfdcOnlyAnnotation;
    }

    @Override
    public List<Parameter> getParameters() {
        return parameters;
    }

    @Override
    public boolean isConstructor() {
        return isConstructor;
    }

    @Override
    public boolean isPropertyAccessor() {
        return isPropertyAccessor;
    }

    @Override
    public boolean isTriggerInvoke() {
        return isTriggerInvoke;
    }

    @Override
    public boolean isStaticInitialization() {
        return isStaticInitialization;
    }

    @Override
    public String getCanonicalName() {
        return canonicalName;
    }

    @Override
    public void setCanonicalName(String name) {
        // The new name may differ from the declared one only in letter case; for example, foo may
        // become Foo.
        assert name.equalsIgnoreCase(this.name.value);
        this.canonicalName = name;
        // Keeps the mangled canonical name in step, because getAsmMethodBuilder uses it as the
        // emitted function name.
        this.mangledCanonicalName = MethodNameMangler.getMangledName(this, name);
    }

    @Override
    public MethodInfo getMethodInterface() {
        return methodInterface;
    }

    @Override
    public void setMethodInterface(MethodInfo methodInterface) {
        // A method may not be its own interface.
        assert methodInterface != this;
        this.methodInterface = methodInterface;
    }

    @Override
    public Generated getGenerated() {
        return generated;
    }

    @Override
    public boolean hasReturnValue() {
        return !TypeInfoEquivalence.isEquivalent(returnType, TypeInfos.VOID);
    }

    @Override
    public AsmMethod.Builder getAsmMethodBuilder() {
        // Uses the emit signature and the mangled canonical name rather than the lookup signature
        // and the declared name.
        return AsmMethod.builder()
                .invoke(invocationType)
                .setDefiningTypeAsByteCodeMethodName(getDefiningType())
                .setFunction(getMangledCanonicalName())
                .setSignature(emitSignature);
    }

    @Override
    public AsmMethod getAsmMethod() {
        // Builds a new AsmMethod on every call, so it reflects the canonical name at the time of
        // the call.
        return getAsmMethodBuilder().build();
    }

    @Override
    public String getMangledName() {
        return mangledName;
    }

    @Override
    public String getMangledCanonicalName() {
        return mangledCanonicalName;
    }

    @Override
    public String getProfilingName() {
        // Converts the defining type's byte code name to dotted form, then appends the declared
        // name and the Apex parameter names. For a byte code name a/b/C, method foo and one
        // parameter whose Apex name is Integer, the result is a.b.C.foo(Integer).
        return definingType.getByteCodeName().replace("/", ".") + "." + getName() + "(" + Joiner
                .on(", ").join(Lists.transform(getParameterTypes(), TypeInfo.TO_APEX_NAME)) + ")";
    }

    @Override
    public ProfilingType getProfilingType() {
        return profilingType;
    }

    @Override
    public boolean isDuckTyped() {
        return isDuckTyped;
    }

    @Override
    public List<BuiltInMethodValidator> getValidators() {
        return validators;
    }

    @Override
    public boolean needsReturnTypeConversion() {
        // The return type is the declared one, so no conversion is reported.
        return false;
    }

    @Override
    public String getName() {
        return name.value;
    }

    @Override
    public Loc getLoc() {
        return name.loc;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.METHOD;
    }

    @Override
    public Modifiers getModifiers() {
        return modifiers;
    }

    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        // Visitors receive this object itself, which is also what a ReifiedMethodInfo wrapping it
        // passes on to them.
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return getSignature().toString();
    }

}

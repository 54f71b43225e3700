/*
 * Gives the compiler everything it asks of a method: its Apex shape, how it is resolved, called
 * and emitted, and its profiling names. Only the canonical name and the method interface can be
 * changed after creation, through their setters.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * Method symbol. Implemented by StandardMethodInfo, built from source or the standard library, and
 * by ReifiedMethodInfo, a generic method with its type arguments filled in.
 */
public interface MethodInfo extends Member {
    Identifier getIdentifier();

    List<TypeInfo> getParameterTypes();

    TypeInfo getReturnType();

    /**
     * The key MethodTable stores methods by; MethodNameMangler hashes its parameters into the name
     * of a method with a type-parameter argument.
     */
    Signature getSignature();

    Signature getEmitSignature();

    InvocationType getInvocationType();

    JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation();

    List<Parameter> getParameters();

    boolean isConstructor();

    boolean isPropertyAccessor();

    boolean isTriggerInvoke();

    boolean isStaticInitialization();

    String getCanonicalName();

    void setCanonicalName(String name);

    MethodInfo getMethodInterface();

    void setMethodInterface(MethodInfo methodInterface);

    /**
     * Decides through its flags whether the method counts as user-defined, is emitted, is internal
     * or is proxied.
     */
    Generated getGenerated();

    boolean hasReturnValue();

    AsmMethod.Builder getAsmMethodBuilder();

    AsmMethod getAsmMethod();

    String getMangledName();

    String getMangledCanonicalName();

    String getProfilingName();

    ProfilingType getProfilingType();

    boolean isDuckTyped();

    List<BuiltInMethodValidator> getValidators();

    boolean needsReturnTypeConversion();
}

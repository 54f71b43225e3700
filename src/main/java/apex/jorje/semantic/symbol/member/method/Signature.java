/*
 * Holds a method's name, return type and parameter types, and at construction derives two strings
 * from them. One is a bytecode-style descriptor of the form (params)return; the other is a
 * readable Apex form such as returnType Type.name(params). There are two kinds of comparison.
 * equals and hashCode match the exact name plus equivalent types. equalsSignature and
 * hashCodeSignature ignore the case of the name and the return type, which is the test for
 * clashing Apex overloads.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.base.Equivalence;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

public class Signature {
    private final String name;
    private final boolean isConstructor;
    private final TypeInfo returnType;
    private final List<TypeInfo> parameterTypes;
    /**
     * Parameter types wrapped through TypeInfoEquivalence, so that comparing these lists compares
     * the types by that equivalence rather than by their own equals.
     */
    private final List<Equivalence.Wrapper<? extends TypeInfo>> parameterEquivalence;
    private final String byteCodeSignature;
    private final String apexSignature;

    Signature(String name, TypeInfo definingType, TypeInfo returnType, List<TypeInfo> parameterTypes) {
        assert !StringUtil.isSuper(name) && !StringUtil.isThis(name);
        assert parameterTypes != null;
        assert returnType != null && !parameterTypes.contains(null);

        this.name = name;
        // A constructor is recognised only by the name <init>, compared case-sensitively.
        isConstructor = "<init>".equals(name);
        this.returnType = returnType;
        this.parameterTypes = ImmutableList.copyOf(parameterTypes);
        this.parameterEquivalence = TypeInfoEquivalence.wrapAll(parameterTypes);

        // The signature strings are built once here and returned by the getters.
        String returnTypeSignature = returnType.getTypeSignature();
        // Type signatures are concatenated with no separator: if the parameters' signatures are A
        // and B and the return type's is R, the descriptor is (AB)R; with no parameters it is ()R.
        String parameterTypeSignature = Joiner.on("").join(
            Lists.transform(parameterTypes, TypeInfo.TO_TYPE_SIGNATURE));
        byteCodeSignature = String.format(
            "(%s)%s", parameterTypeSignature, returnTypeSignature);

        String apexParamNames = FluentIterable.from(parameterTypes)
        	.transform(TypeInfo.TO_APEX_NAME).join(Joiner.on(", "));

        String typeName;
        // Without a defining type, as when SignatureFactory creates the signature, the readable
        // form carries the bare method name instead of Type.name.
        if (definingType == null) {
        	typeName = name;
        } else {
        	typeName =  definingType.toString() + "." + name;
        }
        this.apexSignature = (String.format("%s %s(%s)", returnType,
        		typeName, apexParamNames));
    }

    public String getName() {
        return name;
    }

    public boolean isConstructor() {
        return isConstructor;
    }

    public TypeInfo getReturnType() {
        return returnType;
    }

    public List<TypeInfo> getParameterTypes() {
        return parameterTypes;
    }

    public String getValue() {
        return byteCodeSignature;
    }

    public String getApexValue() {
        return apexSignature;
    }

    /**
     * Rebuilds the parameter part of the readable form on each call and wraps it in parentheses;
     * with no parameters it returns ().
     */
    public String getSignatureParameters() {
        String apexParamNames = "(" + Joiner.on(", ").join(
            Lists.transform(parameterTypes, TypeInfo.TO_APEX_NAME)) + ")";
        return apexParamNames;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.name, this.returnType, this.parameterTypes);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Signature other = (Signature) obj;
        // Unlike equalsSignature, this compares the name case-sensitively and also requires
        // equivalent return types.
        return Objects.equal(name, other.name)
                && TypeInfoEquivalence.isEquivalent(returnType, other.returnType)
                && (parameterEquivalence.equals(other.parameterEquivalence));
    }

    @Override
    public String toString() {
        return apexSignature;
    }

    // In Apex, we don't allow for overloading the return type
    // nor different cases for the method name.
    public boolean equalsSignature(Signature other) {
    	return (name != null ? name.equalsIgnoreCase(other.name) : other.name == null) &&
    		(parameterEquivalence.equals(other.parameterEquivalence));
    }

    /**
     * Lowercases the name so that names equal under equalsSignature hash alike; parameters are
     * left out, which only makes more signatures share a hash.
     */
    public int hashCodeSignature() {
        return Objects.hashCode(this.name.toLowerCase());
    }
}

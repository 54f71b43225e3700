package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;
import com.google.common.base.Function;

import java.util.List;

/**
 * A TypeInfo represents a type and is used as a type reference throughout the compilation process.
 */
public interface TypeInfo extends TypeNameProvider {

    /**
     * Shared functions for mapping collections of types to their names, e.g. when building lists
     * of names.
     */
    Function<TypeNameProvider, String> TO_APEX_NAME = new Function<TypeNameProvider, String>() {
        public String apply(TypeNameProvider type) {
            return type.getApexName();
        }
    };

    Function<TypeNameProvider, String> TO_BYTE_CODE_NAME = new Function<TypeNameProvider, String>() {
        public String apply(TypeNameProvider type) {
            return type.getByteCodeName();
        }
    };

    Function<TypeNameProvider, String> TO_TYPE_SIGNATURE = new Function<TypeNameProvider, String>() {
        public String apply(TypeNameProvider type) {
            return type.getTypeSignature();
        }
    };

    BasicType getBasicType();

    String getByteCodeMethodName();

    Namespace getNamespace();

    UnitType getUnitType();

    /**
     * All of the methods defined on this type.
     */
    MethodTable methods();

    FieldTable fields();

    /**
     * Provides access to parent related objects, including super class and interface resolution
     */
    ParentTable parents();

    <T> T accept(TypeInfoVisitor<T> visitor);

    Modifiers getModifiers();

    /**
     * The type arguments, if this is a reified generic type.
     */
    List<TypeInfo> getTypeArguments();

    /**
     * The type that encloses this one if it's an inner class.
     */
    TypeInfo getEnclosingType();

    /**
     * Wrapper used as a map key so types can be matched by an equivalence other than equals, as in
     * the resolution maps of the reified initializers.
     */
    Equivalence.Wrapper<? extends TypeInfo> getEquivalenceWrapper();

    boolean isResolved();

    CodeUnitDetails getCodeUnitDetails();
}

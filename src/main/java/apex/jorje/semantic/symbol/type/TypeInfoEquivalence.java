/*
 * Decides whether two TypeInfo objects stand for the same type, using a two-step visitor dispatch.
 * The first step visits the left type and returns a comparison visitor bound to it, chosen by the
 * left type's kind. The second step visits the right type, and its kind picks the rule. Most rules
 * need equal resolved status plus equal byte code names. Modifier, annotation and argument types
 * instead need the same runtime class and equal Apex names. A standard wrapper backed by a Java
 * class is matched against a Java type by class assignability. The same check backs a Guava
 * Equivalence and two collection helpers.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

/**
 * Guava's Equivalence handles nulls before calling doEquivalent and doHash, so both methods here
 * receive only non-null types.
 */
public class TypeInfoEquivalence extends Equivalence<TypeInfo> {
    @Override
    protected boolean doEquivalent(TypeInfo t1, TypeInfo t2) {
        return isEquivalent(t1, t2);
    }

    @Override
    protected int doHash(TypeInfo type) {
        // Hashes only the byte code name. List<Integer> and List<String> therefore land in the
        // same bucket, and doEquivalent alone decides between them.
        return type.getByteCodeName().hashCode();
    }

    /**
     * Post:
     * return true if the two type infos are "equal" in that they refer to the same type. They are not
     * strictly the same object, but they represent the exact same type. For example, internal types will be resolved
     * to different TypeInfo objects, but they are equal if their byteCodeName is the same and their resolved status is
     * the same.
     */
    public static boolean isEquivalent(TypeInfo left, TypeInfo right) {
        // Identity also covers both arguments being null. A null left with a non-null right
        // reaches left.accept and throws a NullPointerException.
        if (left == right) {
            return true;
        }

        // The visitor on the left type picks the comparison for the kind of the right type, since
        // different kinds of TypeInfos may share a byte code name (list<map<integer>> and list<set<long>>
        // are different TypeInfo objects with the same byte code name "com/salesforce/api/fast/List").
        TypeInfoVisitor<Boolean> comparison = left.accept(CalculateEquivalenceInputTypeVisitor.INSTANCE);
        // The right type's accept picks the overload for its own kind. Any kind that the chosen
        // visitor does not override falls through to that visitor's _default.
        return right.accept(comparison);

    }

    /**
     * The resolved flags must match, so a resolved type and an unresolved type with the same byte
     * code name are never equivalent. String.equals makes the name comparison case-sensitive.
     */
    private static boolean equivalentByteCodeName(TypeInfo typeA, TypeInfo typeB) {
        return typeA.isResolved() == typeB.isResolved() &&
                typeA.getByteCodeName().equals(typeB.getByteCodeName());
    }

    /**
     * Uses the same resolved-flag rule as equivalentByteCodeName, but compares Apex names with
     * case-sensitive String.equals, so "Foo" and "foo" differ here.
     */
    private static boolean equivalentApexName(TypeInfo left, TypeInfo right) {
        return left.isResolved() == right.isResolved() &&
                left.getApexName().equals(right.getApexName());
    }

    /**
     * Post:
     * return the assignability of an Apex "Standard Library" type to a Java type
     *
     * Note:
     * A wrapper type backed by a java class is compared by class assignability;
     * anything else is compared by byte code name.
     */
    private static Boolean isStandardTypeEquivalentToJavaType(StandardTypeInfo standardType, JavaTypeInfo javaType) {

        // Only wrappers get the class-based check. Any other StandardTypeInfo goes straight to the
        // byte code name fallback.
        if (standardType instanceof WrapperTypeInfo) {
            Class<?> otherClass = ((WrapperTypeInfo) standardType).getJavaType();
            if (otherClass != null) {
                Class<?> thisClass = javaType.getJavaType();
                // The Java type matches when its class is the wrapper's class or a subclass of it.
                // For example, a wrapper backed by Number matches a Java type backed by Integer.
                // Resolved status is not compared on this branch.
                return otherClass.isAssignableFrom(thisClass);
            }
        }

        // Reached for non-wrapper standard types and for wrappers whose Java class is null.
        return equivalentByteCodeName(standardType, javaType);
    }

    /**
     * Lists.transform returns a lazy view. Each element access calls getEquivalenceWrapper again,
     * and later changes to the source list show through the view.
     */
    public static List<Equivalence.Wrapper<? extends TypeInfo>> wrapAll(List<TypeInfo> types) {
        return Lists.transform(types,
            new Function<TypeInfo, Equivalence.Wrapper<? extends TypeInfo>>() {
                @Override
                public Equivalence.Wrapper<? extends TypeInfo> apply(TypeInfo type) {
                    return type.getEquivalenceWrapper();
                }
            }
        );
    }

    /**
     * Scans every element with isEquivalent instead of using the set's own hashing or equality. An
     * empty set gives false.
     */
    public static boolean containsEquivalent(Set<? extends TypeInfo> types, TypeInfo searchTarget) {
        return Iterables.tryFind(types, new Predicate<TypeInfo>(){
                @Override
                public boolean apply(TypeInfo input) {
                    // The stored element is passed as the left argument, so its kind picks the
                    // comparison rule.
                    return isEquivalent(input, searchTarget);
                }
            }
        ).isPresent();
    }

    /**
     * A stateless first-step visitor, shared through a single instance. Each visit wraps the left
     * type in a second-step visitor that holds it for the comparison with the right type.
     */
    static class CalculateEquivalenceInputTypeVisitor implements TypeInfoVisitor<TypeInfoVisitor<Boolean>> {
        private static final CalculateEquivalenceInputTypeVisitor INSTANCE = new CalculateEquivalenceInputTypeVisitor();

        private CalculateEquivalenceInputTypeVisitor() {}

        @Override
        public TypeInfoVisitor<Boolean> visit(StandardTypeInfo left) {
            return new InputStandardTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(ScalarTypeInfo left) {
            return new InputScalarTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(ModifierOrAnnotationTypeInfo left) {
            // Modifiers and annotations are compared by runtime class and Apex name, not byte code
            // name.
            return new ApexNameEquivalence(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(GenericTypeInfo left) {
            return new InputGenericTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(InternalTypeInfo left) {
            return new InputInternalTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(ArgumentTypeInfo left) {
            // Argument types use the same class-plus-Apex-name rule as modifiers and annotations.
            return new ApexNameEquivalence(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(JavaTypeInfo left) {
            return new InputJavaTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(SObjectTypeInfo left) {
            return new InputSObjectTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(AuraComponentTypeInfo left) {
            // Aura components, Visualforce components and flow interviews need the same runtime
            // class and an equal byte code name.
            return new ByteCodeNameEquivalence(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(VfComponentTypeInfo left) {
            return new ByteCodeNameEquivalence(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(FlowInterviewTypeInfo left) {
            return new ByteCodeNameEquivalence(left);
        }
    }

    /**
     * Input: StandardTypeInfo
     */
    static class InputStandardTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final StandardTypeInfo left;

        public InputStandardTypeVisitor(StandardTypeInfo left) {
            this.left = left;
        }

        /**
         * Right-side kinds other than Java, standard and internal types are never equivalent to a
         * standard type.
         */
        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(JavaTypeInfo right) {
            // Hands the pair to the wrapper-aware check with the standard type first, as that
            // helper requires.
            return isStandardTypeEquivalentToJavaType(left, right);
        }

        @Override
        public Boolean visit(StandardTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }
    }

    /**
     * Input: JavaTypeInfo
     */
    static class InputJavaTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final JavaTypeInfo left;

        public InputJavaTypeVisitor(JavaTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            // Only Java, internal, standard and scalar types can match a Java type. Every other
            // kind is false.
            return false;
        }

        @Override
        public Boolean visit(JavaTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(StandardTypeInfo right) {
            // Swaps the arguments so the standard type comes first. This gives the same result as
            // comparing with the standard type on the left.
            return isStandardTypeEquivalentToJavaType(right, left);
        }

        @Override
        public Boolean visit(ScalarTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }
    }

    /**
     * Input: InternalTypeInfo
     */
    static class InputInternalTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final InternalTypeInfo left;

        public InputInternalTypeVisitor(InternalTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            // Internal types accept the widest set of partner kinds: standard, internal, SObject,
            // Java and generic.
            return false;
        }

        @Override
        public Boolean visit(StandardTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(SObjectTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(JavaTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(GenericTypeInfo right) {
            // Only the byte code name is compared, so an internal type and a generic type with the
            // same name and resolved flag are equivalent.
            return equivalentByteCodeName(left, right);
        }
    }

    /**
     * Input: SObjectTypeInfo
     */
    static class InputSObjectTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final SObjectTypeInfo left;

        public InputSObjectTypeVisitor(SObjectTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            // An SObject type matches only internal or SObject types.
            return false;
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(SObjectTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }
    }

    /**
     * Input: ScalarTypeInfo
     */
    static class InputScalarTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final ScalarTypeInfo left;

        public InputScalarTypeVisitor(ScalarTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            // A scalar type matches only Java or scalar types. A scalar type against a standard
            // type is false.
            return false;
        }

        @Override
        public Boolean visit(JavaTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(ScalarTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }
    }

    /**
     * Input: GenericTypeInfo
     */
    static class InputGenericTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final GenericTypeInfo left;

        public InputGenericTypeVisitor(GenericTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            // Type arguments are not compared, so two generic types with equal byte code names and
            // resolved flags are equivalent whatever their arguments.
            return false;
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(GenericTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }
    }

    static class ApexNameEquivalence extends TypeInfoVisitor.Default<Boolean> {
        private final TypeInfo left;

        public ApexNameEquivalence(TypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            // getClass equality requires the exact runtime class, so a subclass instance never
            // matches its parent class's instance even when the names agree.
            return left.getClass() == right.getClass() &&
                equivalentApexName(left, right);
        }
    }

    static class ByteCodeNameEquivalence extends TypeInfoVisitor.Default<Boolean> {
        private final TypeInfo left;

        public ByteCodeNameEquivalence(TypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            // Uses the same exact-class rule as ApexNameEquivalence, but then compares byte code
            // names.
            return left.getClass() == right.getClass() &&
                    equivalentByteCodeName(left, right);
        }
    }
}

/*
 * Computes how far an input type is from a target type for assignment and overload matching: 0
 * means equivalent, a positive value is an allowed conversion where smaller is closer, and -1
 * means no conversion applies. The per-type getDistance first settles equivalence, the null type,
 * unresolved types and an Object target itself. Otherwise it double-dispatches:
 * CalculateDistanceInputTypeVisitor picks a visitor by the kind of input type, the Distance and
 * version are injected into it, and the target type accepts it to pick a rule by target kind.
 * Rules recurse through getDistance, ancestry and the Java boxing helpers. The array form,
 * isCloser, getCommonType and canAssign are built on that single-type distance.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.AuraComponentTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.FlowInterviewTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.Version;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class Distance {

    /**
     * Shared instance; it holds only util, and each call creates a fresh secondary visitor, so
     * calls share no mutable state.
     */
    private static final Distance INSTANCE = new Distance();
    /**
     * Boxes Java classes and maps them to Apex TypeInfos for the Java-to-Apex and Apex-to-Java
     * rules.
     */
    private final JavaTypeInfoUtil util;

    private Distance() {
        this(JavaTypeInfoUtil.get());
    }

    /**
     * Package-private so another JavaTypeInfoUtil can be supplied instead of the default one.
     */
    Distance(JavaTypeInfoUtil util) {
        this.util = util;
    }

    public static Distance get() {
        return INSTANCE;
    }

    /**
     * Returns a distance array via type matching, or null if no match.
     */
    public int[] getDistance(Version applicableVersion, List<TypeInfo> inputTypes, List<TypeInfo> targetTypes) {
        // The lengths must match, but this is checked only when assertions are enabled.
        assert inputTypes.size() == targetTypes.size();
        int[] distances = new int[inputTypes.size()];
        for (int i = 0; i < inputTypes.size(); i++) {
            distances[i] = getDistance(applicableVersion, inputTypes.get(i), targetTypes.get(i));
            // Stops at the first position with no conversion, so one bad argument rejects the
            // whole candidate; e.g. inputs (Integer, Boolean) against targets (Decimal, String)
            // give 3, then -1, so the result is null.
            if (distances[i] < 0) {
                return null;
            }
        }

        return distances;
    }

    /**
     * Compares two distance arrays by the sum of their entries.
     * Returns a negative value if distance1 is closer, a positive value if distance2 is closer, or 0 if equal.
     * A null distance2 is further than any non-null distance1.
     */
    public int isCloser(int[] distance1, int[] distance2) {
        // Two null arrays tie; a null distance1 with a non-null distance2 breaks the assertion
        // below.
        if (distance1 == null && distance2 == null) {
            return 0;
        }

        assert (distance1 != null);
        if (distance2 == null) {
            return -1;
        }

        assert (distance1.length == distance2.length);
        int distance1Sum = 0;
        int distance2Sum = 0;
        for (int i = 0; i < distance1.length; i++) {
            distance1Sum += distance1[i];
            distance2Sum += distance2[i];
        }

        // Only the sums matter, so {3,0} against {1,1} gives 3 - 2 = 1 and distance2 wins, while
        // {2,0} and {1,1} tie at 0.
        return distance1Sum - distance2Sum;
    }

    /**
     * Finds the most derived type of the input types
     * Returns null if no common super type.
     */
    public TypeInfo getCommonType(SymbolResolver symbols, TypeInfo type1, TypeInfo type2) {
        return getCommonType(symbols.types().currentCodeUnit().getApplicableVersion(), type1, type2);
    }

    TypeInfo getCommonType(Version applicableVersion, TypeInfo type1, TypeInfo type2) {
        // Equivalent types return type1 unchanged, even when unresolved.
        if (TypeInfoEquivalence.isEquivalent(type1, type2)) {
            return type1;
        } else if ((TypeInfoEquivalence.isEquivalent(type1, TypeInfos.STRING) || TypeInfoEquivalence.isEquivalent(type1, TypeInfos.ID)) &&
                (TypeInfoEquivalence.isEquivalent(type2, TypeInfos.STRING) || TypeInfoEquivalence.isEquivalent(type2, TypeInfos.ID))) {
            // Any mix of String and ID widens to ID.
            return TypeInfos.ID;
        } else if ((TypeInfoEquivalence.isEquivalent(type1, TypeInfos.DOUBLE) || TypeInfoEquivalence.isEquivalent(type1, TypeInfos.DECIMAL)) &&
                (TypeInfoEquivalence.isEquivalent(type2, TypeInfos.DOUBLE) || TypeInfoEquivalence.isEquivalent(type2, TypeInfos.DECIMAL))) {
            // Any mix of Double and Decimal widens to Decimal, whichever way the distances below
            // would go.
            return TypeInfos.DECIMAL;
        } else if (getDistance(applicableVersion, type1, type2) >= 0) {
            return type2;
        } else if (getDistance(applicableVersion, type2, type1) >= 0) {
            return type1;
        } else {
            return null;
        }
    }

    public boolean canAssign(SymbolResolver symbols, TypeInfo inputType, TypeInfo targetType) {
        return canAssign(symbols.types().currentCodeUnit().getApplicableVersion(), inputType, targetType);
    }

    public boolean canAssign(Version applicableVersion, TypeInfo inputType, TypeInfo targetType) {
        // Decimal to Double is accepted at every version here, although getDistance rejects that
        // pair for versions before V152.
        return (TypeInfoEquivalence.isEquivalent(targetType, TypeInfos.DOUBLE) && TypeInfoEquivalence.isEquivalent(inputType,
                TypeInfos.DECIMAL)) || getDistance(applicableVersion, inputType, targetType) >= 0;
    }

    public int getDistance(SymbolResolver symbols, TypeInfo inputType, TypeInfo targetType) {
        return getDistance(symbols.types().currentCodeUnit().getApplicableVersion(), inputType, targetType);
    }

    public int getDistance(Version applicableVersion, TypeInfo inputType, TypeInfo targetType) {
        // Equivalence is checked before resolution, so identical types cost 0 even when
        // unresolved.
        if (TypeInfoEquivalence.isEquivalent(inputType, targetType)) {
            return 0;
        } else if (TypeInfoEquivalence.isEquivalent(inputType, InternalTypeInfos.NULL)) {
            return 1;
        }

        // An unresolved type on either side gives -1.
        if (inputType.isResolved() && targetType.isResolved()) {
            // Object accepts every resolved input at cost 1, except inputs whose basic type is
            // SObject when the version is before V164. This uses equals rather than equivalence.
            if (targetType.equals(TypeInfos.OBJECT)) {
                if (inputType.getBasicType() == BasicType.SOBJECT && applicableVersion.isLessThan(Version.V164)) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                // The first dispatch picks a visitor by the input's kind; the second dispatch, on
                // the target, picks the rule inside that visitor.
                SecondaryDistanceTypeVisitor innerVisitor = inputType.accept(CalculateDistanceInputTypeVisitor.INSTANCE);
                // Both injections must happen before accept, because the visitor rules read the
                // distance and applicableVersion fields.
                innerVisitor.inject(this);
                innerVisitor.inject(applicableVersion);
                return targetType.accept(innerVisitor);
            }
        }

        return -1;
    }

    private int getDistanceJavaToApex(Version applicableVersion, JavaTypeInfo inputType, TypeInfo targetType) {
        // The Java input class is boxed and mapped to an Apex type, then measured as an Apex type;
        // if no mapping exists the result is -1.
        TypeInfo inputBoxedType = util.fromJavaType(util.getBoxedType(inputType.getJavaType()), true);
        return inputBoxedType == null ? -1 : getDistance(applicableVersion, inputBoxedType, targetType);
    }

    private int getDistanceApexToJava(Version applicableVersion, TypeInfo inputType, JavaTypeInfo targetType) {
        // The mirror case: the Java target is boxed and mapped, and the Apex input is measured
        // against the mapped type.
        TypeInfo targetBoxedType = util.fromJavaType(util.getBoxedType(targetType.getJavaType()), true);
        return targetBoxedType == null ? -1 : getDistance(applicableVersion, inputType, targetBoxedType);
    }

    private boolean isJavaTypeAssignableToClass(Class<?> target, Class<?> input) {
        // Both classes are boxed so primitives compare as their wrapper classes, then
        // Class.isAssignableFrom checks that input is a subtype of target.
        return util.getBoxedType(target).isAssignableFrom(util.getBoxedType(input));
    }

    /**
     * No cost is added per inheritance step, so a subclass reaches its superclass at the distance
     * the superclass has, usually 0; e.g. C extends B extends A gives distance(C, A) = distance(B,
     * A) = distance(A, A) = 0.
     */
    private Integer ancestry(Version applicableVersion, TypeInfo inputType, TypeInfo targetType) {
        if (targetType.getUnitType() == UnitType.INTERFACE) {
            // test all interfaces before trying to test super classes
            for (TypeInfo interfaceType : inputType.parents().immediateInterfaces()) {
                // The first immediate interface that matches wins, searched depth-first in
                // declaration order, not by the smallest distance.
                int distance = getDistance(applicableVersion, interfaceType, targetType);
                if (distance >= 0) {
                    return distance;
                }
            }
        }
        // Falls back to the superclass chain, which also covers interfaces inherited through
        // superclasses; with no supertype the result is -1.
        return inputType.parents().superType() == null ? -1 : getDistance(applicableVersion,
                inputType.parents().superType(), targetType);
    }

    /**
     * Stateless dispatcher from the kind of input type to a new per-call visitor that holds that
     * input.
     */
    private static class CalculateDistanceInputTypeVisitor implements TypeInfoVisitor<SecondaryDistanceTypeVisitor> {
        private static final CalculateDistanceInputTypeVisitor INSTANCE = new CalculateDistanceInputTypeVisitor();

        @Override
        public SecondaryDistanceTypeVisitor visit(StandardTypeInfo inputType) {
            return new InputStandardTypeVisitor(inputType);
        }

        @Override
        public SecondaryDistanceTypeVisitor visit(SObjectTypeInfo inputType) {
            return new InputSObjectTypeVisitor(inputType);
        }

        @Override
        public SecondaryDistanceTypeVisitor visit(AuraComponentTypeInfo inputType) {
            return new AuraComponentTypeVisitor(inputType);
        }

        @Override
        public SecondaryDistanceTypeVisitor visit(VfComponentTypeInfo inputType) {
            return new VfComponentTypeVisitor(inputType);
        }

        @Override
        public SecondaryDistanceTypeVisitor visit(FlowInterviewTypeInfo inputType) {
            return new FlowInterviewTypeVisitor(inputType);
        }

        @Override
        public SecondaryDistanceTypeVisitor visit(JavaTypeInfo inputType) {
            return new InputJavaTypeVisitor(inputType);
        }

        @Override
        public SecondaryDistanceTypeVisitor visit(ScalarTypeInfo inputType) {
            return new InputScalarTypeVisitor(inputType);
        }

        @Override
        public SecondaryDistanceTypeVisitor visit(ModifierOrAnnotationTypeInfo inputType) {
            return new InputAnnotationTypeVisitor();
        }

        @Override
        public SecondaryDistanceTypeVisitor visit(GenericTypeInfo inputType) {
            return new InputGenericTypeVisitor(inputType);
        }

        @Override
        public SecondaryDistanceTypeVisitor visit(InternalTypeInfo inputType) {
            return new InputInternalTypeVisitor(inputType);
        }

        @Override
        public SecondaryDistanceTypeVisitor visit(ArgumentTypeInfo inputType) {
            // Argument types get a visitor with no overrides, so they match no target here.
            return new ArgumentTypeVisitor();
        }
    }

    /**
     * Every input/target pair defaults to -1; each subclass overrides only the target kinds its
     * input can convert to.
     */
    private static abstract class SecondaryDistanceTypeVisitor implements TypeInfoVisitor<Integer> {
        protected Version applicableVersion;
        protected Distance distance;

        void inject(Version applicableVersion) {
            this.applicableVersion = applicableVersion;
        }

        void inject(Distance distance) {
            this.distance = distance;
        }

        @Override
        public Integer visit(StandardTypeInfo inputType) {
            return -1;
        }

        @Override
        public Integer visit(SObjectTypeInfo inputType) {
            return -1;
        }

        @Override
        public Integer visit(JavaTypeInfo inputType) {
            return -1;
        }

        @Override
        public Integer visit(GenericTypeInfo inputType) {
            return -1;
        }

        @Override
        public Integer visit(AuraComponentTypeInfo inputType) {
            return -1;
        }

        @Override
        public Integer visit(VfComponentTypeInfo inputType) {
            return -1;
        }

        @Override
        public Integer visit(FlowInterviewTypeInfo inputType) {
            return -1;
        }

        @Override
        public Integer visit(ScalarTypeInfo inputType) {
            return -1;
        }

        @Override
        public Integer visit(ModifierOrAnnotationTypeInfo inputType) {
            return -1;
        }

        @Override
        public Integer visit(InternalTypeInfo inputType) {
            return -1;
        }

        @Override
        public final Integer visit(ArgumentTypeInfo inputType) {
            return -1;
        }
    }

    private static class InputStandardTypeVisitor extends SecondaryDistanceTypeVisitor {
        private final StandardTypeInfo inputType;

        InputStandardTypeVisitor(StandardTypeInfo inputType) {
            this.inputType = inputType;
        }

        private boolean isVersionedInnerTypeRule(StandardTypeInfo targetType) {
            // Applies only before V160, and only when both types are inner types; both names are
            // asserted to contain a '.'.
            if (TypeInfoUtil.isInnerType(targetType) && TypeInfoUtil.isInnerType(inputType)
                    && applicableVersion.isLessThan(Version.V160)) {
                int indexDotInput = inputType.getApexName().indexOf('.');
                assert indexDotInput != -1;
                int indexDotTarget = targetType.getApexName().indexOf('.');
                assert indexDotTarget != -1;
                // Compares, ignoring case, the input name from its first '.' with the whole target
                // name from its first '.'; e.g. "A.Inner" and "B.INNER" compare ".Inner" with
                // ".INNER", which match, so the distance is 0.
                return inputType.getApexName().regionMatches(true, indexDotInput, targetType.getApexName(), indexDotTarget,
                        targetType.getApexName().length() - indexDotTarget);
            }
            return false;
        }

        @Override
        public Integer visit(StandardTypeInfo targetType) {
            // If the inner-type rule fails, the distance comes from walking the input's interfaces
            // and supertypes.
            return isVersionedInnerTypeRule(targetType) ? 0 : distance.ancestry(applicableVersion, inputType, targetType);
        }

        @Override
        public Integer visit(JavaTypeInfo targetType) {
            // A Java target is matched by boxing it to its Apex equivalent.
            return distance.getDistanceApexToJava(applicableVersion, inputType, targetType);
        }

        @Override
        public Integer visit(InternalTypeInfo targetType) {
            return distance.ancestry(applicableVersion, inputType, targetType);
        }

        @Override
        public Integer visit(GenericTypeInfo targetType) {
            return distance.ancestry(applicableVersion, inputType, targetType);
        }
    }

    private static class InputScalarTypeVisitor extends SecondaryDistanceTypeVisitor {
        private final ScalarTypeInfo inputType;

        InputScalarTypeVisitor(ScalarTypeInfo inputType) {
            this.inputType = inputType;
        }

        private static boolean allowDownCastingOfDecimal(Version version) {
            // From V152 on, Decimal may convert to Double; the Double target branch reads this.
            return version.isGreaterThanOrEqual(Version.V152);
        }

        @Override
        public Integer visit(JavaTypeInfo targetType) {
            // ID reaches a Java target at cost 1 whenever the target, once mapped to Apex, accepts
            // a String.
            if (TypeInfoEquivalence.isEquivalent(inputType, TypeInfos.ID) && distance.getDistanceJavaToApex(applicableVersion,
                    targetType, TypeInfos.STRING) >= 0) {
                return 1;
            }
            return distance.getDistanceApexToJava(applicableVersion, inputType, targetType);
        }

        @Override
        public Integer visit(ScalarTypeInfo targetType) {
            // ID and String convert to each other at cost 1; other scalars cannot reach either of
            // them.
            if (targetType.getBasicType() == BasicType.ID || targetType.getBasicType() == BasicType.STRING) {
                if (inputType.getBasicType() == BasicType.ID || inputType.getBasicType() == BasicType.STRING) {
                    return 1;
                }
                return -1;
            } else if (targetType.getBasicType() == BasicType.DECIMAL) {
                // The costs rank overloads: Integer reaches Decimal at 3 but Long at 2, so a Long
                // parameter beats a Decimal one for an Integer argument.
                if (inputType.getBasicType() == BasicType.INTEGER) {
                    return 3;
                } else if (inputType.getBasicType() == BasicType.LONG) {
                    return 2;
                } else if (inputType.getBasicType() == BasicType.DOUBLE) {
                    return 1;
                }
                return -1;
            } else if (targetType.getBasicType() == BasicType.DOUBLE) {
                if (allowDownCastingOfDecimal(applicableVersion)) {
                    // From V152 on, Integer costs 4, Long 3 and Decimal 2 to reach Double. Before
                    // that, Integer costs 2, Long 1, and Decimal is rejected.
                    if (inputType.getBasicType() == BasicType.INTEGER) {
                        return 4;
                    } else if (inputType.getBasicType() == BasicType.LONG) {
                        return 3;
                    } else if (inputType.getBasicType() == BasicType.DECIMAL) {
                        return 2;
                    }
                    // allowing down-casting from Decimal to Double but not from Long to Integer
                } else {
                    if (inputType.getBasicType() == BasicType.INTEGER) {
                        return 2;
                    } else if (inputType.getBasicType() == BasicType.LONG) {
                        return 1;
                    }
                }
                return -1;
            } else if (targetType.getBasicType() == BasicType.LONG) {
                // Integer widens to Long at 2; nothing narrows into Long.
                if (inputType.getBasicType() == BasicType.INTEGER) {
                    return 2;
                }
                return -1;
            } else if (targetType.getBasicType() == BasicType.DATE_TIME) {
                // Date widens to Datetime at 2; other scalar targets, such as Boolean, accept
                // nothing once equivalence has been ruled out.
                if (inputType.getBasicType() == BasicType.DATE) {
                    return 2;
                }
                return -1;
            }
            return -1;
        }
    }

    /**
     * No overrides: annotation and modifier types match only through equivalence, the null type or
     * the Object target handled in getDistance.
     */
    private static class InputAnnotationTypeVisitor extends SecondaryDistanceTypeVisitor {
    }

    private static class InputSObjectTypeVisitor extends SecondaryDistanceTypeVisitor {
        private final SObjectTypeInfo inputType;

        InputSObjectTypeVisitor(SObjectTypeInfo inputType) {
            this.inputType = inputType;
        }

        @Override
        public Integer visit(SObjectTypeInfo targetType) {
            // A concrete SObject type converts only to an equivalent SObject type, with no parent
            // walk.
            return TypeInfoEquivalence.isEquivalent(inputType, targetType) ? 0 : -1;
        }

        @Override
        public Integer visit(ScalarTypeInfo targetType) {
            // Any SObject type reaches a scalar target whose basic type is SObject at cost 1.
            return targetType.getBasicType() == BasicType.SOBJECT ? 1 : -1;
        }
    }
    
    /**
     * Internal types reach only standard types, and only through ancestry.
     */
    private static class InputInternalTypeVisitor extends SecondaryDistanceTypeVisitor {
        private final InternalTypeInfo inputType;
        
        InputInternalTypeVisitor(InternalTypeInfo inputType) {
            this.inputType = inputType;
        }
        
        @Override
        public Integer visit(StandardTypeInfo targetType) {
            return distance.ancestry(applicableVersion, inputType, targetType);
        }
    }

    private static class InputJavaTypeVisitor extends SecondaryDistanceTypeVisitor {
        private final JavaTypeInfo inputType;

        public InputJavaTypeVisitor(JavaTypeInfo inputType) {
            this.inputType = inputType;
        }

        @Override
        public Integer visit(JavaTypeInfo targetType) {
            // A Java-to-Java conversion costs 1 when the boxed classes are assignable; otherwise
            // the input's parent types are tried.
            if (distance.isJavaTypeAssignableToClass(targetType.getJavaType(), inputType.getJavaType())) {
                return 1;
            }
            return distance.ancestry(applicableVersion, inputType, targetType);
        }

        @Override
        public Integer visit(StandardTypeInfo targetType) {
            // A standard target is matched by boxing the Java input to its Apex equivalent.
            return distance.getDistanceJavaToApex(applicableVersion, inputType, targetType);
        }

        @Override
        public Integer visit(ScalarTypeInfo targetType) {
            // Mirrors the scalar ID rule: a Java input whose Apex mapping reaches String also
            // reaches ID at cost 1.
            if (TypeInfoEquivalence.isEquivalent(targetType, TypeInfos.ID) && distance.getDistanceJavaToApex(applicableVersion,
                    inputType, TypeInfos.STRING) >= 0) {
                return 1;
            }
            return distance.getDistanceJavaToApex(applicableVersion, inputType, targetType);
        }

        @Override
        public Integer visit(GenericTypeInfo targetType) {
            // Java classes that implement List or Set reach Apex List or Set targets at cost 1;
            // otherwise the boxed Apex mapping decides.
            if (CollectionTypeInfoUtil.isCollection(targetType)) {
                if (CollectionTypeInfoUtil.isList(targetType) && distance.isJavaTypeAssignableToClass(List.class,
                        inputType.getJavaType())) {
                    return 1;
                } else if (CollectionTypeInfoUtil.isSet(targetType) && distance.isJavaTypeAssignableToClass(Set.class,
                        inputType.getJavaType())) {
                    return 1;
                }
                return distance.getDistanceJavaToApex(applicableVersion, inputType, targetType);
            } else if (CollectionTypeInfoUtil.isMap(targetType)) {
                // The same rule for Map: any class assignable to Map costs 1.
                if (distance.isJavaTypeAssignableToClass(Map.class, inputType.getJavaType())) {
                    return 1;
                }
                return distance.getDistanceJavaToApex(applicableVersion, inputType, targetType);
            }

            // A generic target that none of the checks above recognize throws
            // UnsupportedOperationException instead of returning -1.
            throw new UnsupportedOperationException();
        }

    }

    private static class AuraComponentTypeVisitor extends SecondaryDistanceTypeVisitor {
        private final AuraComponentTypeInfo inputType;

        public AuraComponentTypeVisitor(AuraComponentTypeInfo inputType) {
            this.inputType = inputType;
        }

        @Override
        public Integer visit(AuraComponentTypeInfo targetType) {
            // An Aura component reaches only Aura component types that are its ancestors, always
            // at cost 1.
            return targetType.isAncestorOf(inputType) ? 1 : -1;
        }
    }

    private static class VfComponentTypeVisitor extends SecondaryDistanceTypeVisitor {
        private final TypeInfo inputType;

        public VfComponentTypeVisitor(TypeInfo inputType) {
            this.inputType = inputType;
        }

        @Override
        public Integer visit(JavaTypeInfo targetType) {
            return distance.getDistanceApexToJava(applicableVersion, inputType, targetType);
        }

        @Override
        public Integer visit(StandardTypeInfo targetType) {
            // Only the component's direct supertype matches, at cost 1; further ancestors are not
            // walked.
            return TypeInfoEquivalence.isEquivalent(inputType.parents().superType(), targetType) ? 1 : -1;
        }

        @Override
        public Integer visit(InternalTypeInfo targetType) {
            return TypeInfoEquivalence.isEquivalent(inputType.parents().superType(), targetType) ? 1 : -1;
        }
    }

    private static class FlowInterviewTypeVisitor extends SecondaryDistanceTypeVisitor {
        private final TypeInfo inputType;

        public FlowInterviewTypeVisitor(TypeInfo inputType) {
            this.inputType = inputType;
        }

        @Override
        public Integer visit(StandardTypeInfo targetType) {
            // Like the Visualforce rule, a flow interview reaches only its direct supertype, at
            // cost 1.
            return TypeInfoEquivalence.isEquivalent(inputType.parents().superType(), targetType) ? 1 : -1;
        }

        @Override
        public Integer visit(InternalTypeInfo targetType) {
            return TypeInfoEquivalence.isEquivalent(inputType.parents().superType(), targetType) ? 1 : -1;
        }
    }

    private static class InputGenericTypeVisitor extends SecondaryDistanceTypeVisitor {
        private final GenericTypeInfo inputType;

        InputGenericTypeVisitor(GenericTypeInfo inputType) {
            this.inputType = inputType;
        }


        /**
         * The root types must convert, but their distance is discarded. Every type argument must
         * be exactly equivalent (distance 0), and the result is then 0; e.g. an Integer argument
         * against a Decimal one gives 3, so the result is -1.
         */
        private Integer getGenericDistance(TypeInfo target, List<TypeInfo> targetArgs) {
            int distance = this.distance.getDistance(applicableVersion, inputType.getRootUnreifiedType(), target);

            if (distance < 0) {
                return distance;
            }

            int[] argDistance = this.distance.getDistance(applicableVersion, inputType.getTypeArguments(), targetArgs);

            if (argDistance == null) {
                return -1;
            } else {
                for (int k : argDistance) {
                    if (k != 0) {
                        return -1;
                    }
                }
            }
            return 0;
        }

        private int getMapDistance(GenericTypeInfo targetType) {
            // Do not allow arg promotion for map keys
            if (this.distance.getDistance(applicableVersion, CollectionTypeInfoUtil.getKeyType(inputType),
                    CollectionTypeInfoUtil.getKeyType(targetType)) != 0) {
                return -1;
            }

            return this.distance.getDistance(applicableVersion, CollectionTypeInfoUtil.getValueType(inputType),
                    CollectionTypeInfoUtil.getValueType(targetType));
        }

        private int getListDistance(TypeInfo targetEleType) {
            TypeInfo inputEleType = CollectionTypeInfoUtil.getElementType(inputType);
            // A list's distance is its element distance, so List<Integer> to List<Long> costs 2.
            int eleDistance = this.distance.getDistance(applicableVersion, inputEleType, targetEleType);

            // Don't use sobject parents
            if (inputEleType.equals(TypeInfos.SOBJECT) && targetEleType.getBasicType() == BasicType.SOBJECT) {
                return 1;
            }
            return eleDistance;
        }

        @Override
        public Integer visit(StandardTypeInfo targetType) {
            return this.distance.ancestry(applicableVersion, inputType, targetType);
        }

        @Override
        public Integer visit(InternalTypeInfo targetType) {
            return this.distance.ancestry(applicableVersion, inputType, targetType);
        }

        @Override
        public Integer visit(ScalarTypeInfo targetType) {
            // A generic SObject list reaches an SObject scalar at 1 and a concrete SObject list at
            // 2; other generics are rejected.
            if (targetType.getBasicType() == BasicType.SOBJECT) {
                if (SObjectTypeInfoUtil.isGenericSObjectList(inputType)) {
                    return 1;
                } else if (SObjectTypeInfoUtil.isConcreteSObjectList(inputType)) {
                    return 2;
                }
            }
            return -1;
        }

        @Override
        public Integer visit(SObjectTypeInfo targetType) {
            // A generic SObject list reaches a concrete SObject type at 2. A concrete list matches
            // only when its element type is the very same instance as the target (reference ==),
            // at 1.
            if (SObjectTypeInfoUtil.isGenericSObjectList(inputType)) {
                return 2;
            } else if (SObjectTypeInfoUtil.isConcreteSObjectList(inputType) &&
                    CollectionTypeInfoUtil.getElementType(inputType) == targetType) {
                return 1;
            }
            return -1;
        }

        @Override
        public Integer visit(JavaTypeInfo targetType) {
            return this.distance.getDistanceApexToJava(applicableVersion, inputType, targetType);
        }

        @Override
        public Integer visit(GenericTypeInfo targetType) {
            // When both sides are reified, lists and maps use their own element and key rules, and
            // other generics need exact type arguments.
            if (targetType.getUnreifiedType() != null && inputType.getUnreifiedType() != null) {
                if (CollectionTypeInfoUtil.isList(inputType) && CollectionTypeInfoUtil.isList(targetType)) {
                    return getListDistance(CollectionTypeInfoUtil.getElementType(targetType));
                } else if (CollectionTypeInfoUtil.isMap(inputType) && CollectionTypeInfoUtil.isMap(targetType)) {
                    return getMapDistance(targetType);
                }
                return getGenericDistance(targetType.getUnreifiedType(), targetType.getTypeArguments());
            } else {
                // If either side is unreified, a List, Set or Map matches the same collection kind
                // at 1, whatever the type arguments.
                if (CollectionTypeInfoUtil.isList(targetType) && CollectionTypeInfoUtil.isList(inputType)) {
                    return 1;
                } else if (CollectionTypeInfoUtil.isSet(targetType) && CollectionTypeInfoUtil.isSet(inputType)) {
                    return 1;
                } else if (CollectionTypeInfoUtil.isMap(targetType) && CollectionTypeInfoUtil.isMap(inputType)) {
                    return 1;
                }
            }

            // Collections of different kinds, and other non-matching generics, fall back to
            // walking the input's parent types.
            return this.distance.ancestry(applicableVersion, inputType, targetType);
        }
    }

    /**
     * Argument types match no target: every visit inherits -1.
     */
    private static class ArgumentTypeVisitor extends SecondaryDistanceTypeVisitor {
    }
}

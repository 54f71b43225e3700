/*
 * Scores how closely each argument type fits a parameter type, so that candidate signatures can be
 * ranked. The list form of getDistance pairs each input with its target and uses double dispatch:
 * the input's kind picks a SecondaryDistanceTypeInfoVisitor subclass, the SourceFile is injected
 * into it, and the target's kind then picks the visit method that returns the cost. A cost of 0 is
 * an exact match, larger numbers are looser conversions, and -1 means no conversion, which turns
 * the whole result into null. isCloser compares two such results by their sums.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.Version;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.RootTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

public final class Distance {

  /**
   * Returns one cost per argument position, or null as soon as any position is incompatible, so
   * callers can treat null as "not applicable" without scanning the array. The lists must be the
   * same length, and the assert checks that only when assertions are enabled.
   */
  public static int[] getDistance(
      SourceFile source, List<TypeInfo> inputTypes, List<TypeInfo> targetTypes) {
    assert inputTypes.size() == targetTypes.size();

    int distances[] = new int[inputTypes.size()];

    for (int i = 0; i < inputTypes.size(); i++) {

      distances[i] = getDistance(source, inputTypes.get(i), targetTypes.get(i));

      if (distances[i] < 0) {
        // An incompatible input/target combo. Get out now.
        return null;
      }
    }

    return distances;
  }

  /**
   * Negative means left is closer, positive means right is closer, and 0 means a tie or both null.
   * Null stands for an inapplicable candidate, so a non-null left beats a null right with -1. Only
   * the sums count: left {0,3} sums to 3 and right {1,1} sums to 2, so the result is 1 and right
   * is closer.
   */
  public static int isCloser(int[] left, int[] right) {
    if (left == null && right == null) {
      return 0;
    }

    // shouldn't happen.
    assert left != null;

    if (right == null) {
      return -1;
    }

    // shouldn't happen.
    assert left.length == right.length;

    int leftTotal = 0;
    int rightTotal = 0;

    for (int i = 0; i < left.length; i++) {
      leftTotal += left[i];
      rightTotal += right[i];
    }

    return leftTotal - rightTotal;
  }

  /**
   * Identical TypeInfo objects cost 0 before any visitor runs, which is why the visitors below can
   * return 1 for same-kind matches. The source must be injected before the target is visited,
   * because InputScalarVisitor reads it to choose the decimal rules.
   */
  private static int getDistance(SourceFile source, TypeInfo inputType, TypeInfo targetType) {
    if (inputType == targetType) {
      return 0;
    }

    SecondaryDistanceTypeInfoVisitor innerVisitor = inputType.accept(CalculateDistanceInputTypeVisitor.INSTANCE);
    innerVisitor.inject(source);

    return targetType.accept(innerVisitor).intValue();
  }

  /**
   * Maps the input's kind to the visitor that judges targets for it. It holds no state, so the one
   * shared INSTANCE serves every call.
   */
  static class CalculateDistanceInputTypeVisitor implements TypeInfo.TypeInfoVisitor<SecondaryDistanceTypeInfoVisitor> {
    private static final CalculateDistanceInputTypeVisitor INSTANCE = new CalculateDistanceInputTypeVisitor();

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(RootTypeInfo typeInfo) {
      return new InputRootVisitor(typeInfo);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(StandardTypeInfo typeInfo) {
      return new InputStandardVisitor(typeInfo);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(CollectionTypeInfo typeInfo) {
      return new InputCollectionVisitor(typeInfo);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(ScalarTypeInfo typeInfo) {
      return new InputScalarVisitor(typeInfo);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(AnnotationTypeInfo typeInfo) {
      return new InputAnnotationVisitor(typeInfo);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(GenericTypeInfo typeInfo) {
      return new InputGenericTypeVisitor(typeInfo);
    }
  }

  /**
   * Defaults for any pairing a subclass does not override: a RootTypeInfo target costs 1, and
   * every other target kind is incompatible. A fresh instance is made for each comparison because
   * it carries the injected source.
   */
  static abstract class SecondaryDistanceTypeInfoVisitor implements TypeInfo.TypeInfoVisitor<Integer> {
    protected SourceFile source;

    void inject(SourceFile source) {
      this.source = source;
    }

    @Override
    public Integer visit(RootTypeInfo typeInfo) {
      return 1;
    }

    @Override
    public Integer visit(StandardTypeInfo typeInfo) {
      return -1;
    }

    @Override
    public Integer visit(CollectionTypeInfo typeInfo) {
      return -1;
    }

    @Override
    public Integer visit(GenericTypeInfo typeInfo) {
      return -1;
    }

    @Override
    public Integer visit(ScalarTypeInfo typeInfo) {
      return -1;
    }

    @Override
    public Integer visit(AnnotationTypeInfo typeInfo) {
      return -1;
    }
  }

  static class InputRootVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final RootTypeInfo inputType;

    InputRootVisitor(RootTypeInfo inputType) {
      this.inputType = inputType;
    }

    /**
     * A root input against a root target is an exact match, below the default cost of 1.
     */
    @Override
    public Integer visit(RootTypeInfo targetType) {
      return 0;
    }
  }

  static class InputStandardVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final StandardTypeInfo inputType;

    InputStandardVisitor(StandardTypeInfo inputType) {
      this.inputType = inputType;
    }

    /**
     * Any standard target costs 1 for a standard input, and only the identity check in getDistance
     * yields 0.
     */
    @Override
    public Integer visit(StandardTypeInfo typeInfo) {
      return 1;
    }
  }

  static class InputGenericTypeVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final GenericTypeInfo inputType;

    InputGenericTypeVisitor(GenericTypeInfo inputType) {
      this.inputType = inputType;
    }

    @Override
    public Integer visit(StandardTypeInfo typeinfo) {
      // these should never be allowed to match.
      return -1;
    }
  }

  static class InputCollectionVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final CollectionTypeInfo inputType;

    InputCollectionVisitor(CollectionTypeInfo inputType) {
      this.inputType = inputType;
    }

    // Not implemented; always false.
    private boolean isGenericSObject(TypeInfo typeInfo) {
      return false;
    }

    // Not implemented; always false.
    private boolean isConcreteSObject(TypeInfo typeInfo) {
      return false;
    }

    @Override
    public Integer visit(StandardTypeInfo typeInfo) {
      if (inputType.getBasicType() == BasicType.LIST
          && isGenericSObject(((CollectionTypeInfo.ListTypeInfo) inputType).getElementType())
          && (isGenericSObject(typeInfo) || isConcreteSObject(typeInfo))) {
        return 2;
      }

      return -1;
    }

    @Override
    public Integer visit(CollectionTypeInfo typeInfo) {
      // Both collections must have the same basic type, such as list to list. After that, only the
      // first argument type is compared, recursively. For example, a list of integer scalars
      // passed where a list of decimal scalars is expected costs 3.
      if (inputType.getBasicType() != typeInfo.getBasicType()) {
        return -1;
      }

      int retval =
          Distance.getDistance(
              source,
              (TypeInfo) inputType.getArgumentTypes().get(0),
              (TypeInfo) typeInfo.getArgumentTypes().get(0));
      assert retval >= 0;

      return retval;
    }
  }

  static class InputScalarVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final ScalarTypeInfo inputType;

    InputScalarVisitor(ScalarTypeInfo inputType) {
      this.inputType = inputType;
    }

    /**
     * A null source falls back to the V152-and-later rules. The check relies on the enum's
     * declaration order, so V150 counts as older and still allows decimal downcasting.
     */
    private static boolean allowDowncastingOfDecimal(SourceFile source) {
      if (source == null) {
        return false;
      }
      // Versions before V152 allow downcasting decimal to double.
      return !source.getVersion().isAtLeast(Version.V152);
    }

    @Override
    public Integer visit(StandardTypeInfo typeInfo) {
      // Only a null-typed scalar input can fill a standard or collection target, at cost 1.
      if (inputType.getBasicType() == BasicType.NULL) {
        return 1;
      }

      return -1;
    }

    @Override
    public Integer visit(CollectionTypeInfo typeInfo) {
      if (inputType.getBasicType() == BasicType.NULL) {
        return 1;
      }

      return -1;
    }

    @Override
    public Integer visit(ScalarTypeInfo typeInfo) {

      // ID and string convert to each other either way at cost 1, and no other scalar can reach
      // them.
      if (typeInfo.getBasicType() == BasicType.ID || typeInfo.getBasicType() == BasicType.STRING) {
        if (inputType.getBasicType() == BasicType.ID
            || inputType.getBasicType() == BasicType.STRING) {
          return 1;
        }

        return -1;
      }

      // Narrower numeric inputs cost more here: integer 3, long 2, double 1.
      if (typeInfo.getBasicType() == BasicType.DECIMAL) {
        if (inputType.getBasicType() == BasicType.INTEGER) {
          return 3;
        } else if (inputType.getBasicType() == BasicType.LONG) {
          return 2;
        } else if (inputType.getBasicType() == BasicType.DOUBLE) {
          return 1;
        } else {
          return -1;
        }
      }

      if (typeInfo.getBasicType() == BasicType.DOUBLE) {
        // Before V152 a decimal may narrow to double, and the integer and long costs rise by two.
        // For example, integer to double costs 4 there but 2 from V152 on, where a decimal input
        // is rejected.
        if (allowDowncastingOfDecimal(source)) {
          if (inputType.getBasicType() == BasicType.INTEGER) {
            return 4;
          } else if (inputType.getBasicType() == BasicType.LONG) {
            return 3;
          } else if (inputType.getBasicType() == BasicType.DECIMAL) {
            return 2;
          } else {
            return -1;
          }
        } else {
          if (inputType.getBasicType() == BasicType.INTEGER) {
            return 2;
          } else if (inputType.getBasicType() == BasicType.LONG) {
            return 1;
          } else {
            return -1;
          }
        }
      }

      // Integer widens to long at cost 2, and below that date widens to datetime at cost 2. Every
      // other scalar pairing falls through to -1.
      if (typeInfo.getBasicType() == BasicType.LONG) {
        if (inputType.getBasicType() == BasicType.INTEGER) {
          return 2;
        }

        return -1;
      }

      if (typeInfo.getBasicType() == BasicType.DATETIME) {
        if (inputType.getBasicType() == BasicType.DATE) {
          return 2;
        }

        return -1;
      }

      return -1;
    }
  }

  static class InputAnnotationVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final AnnotationTypeInfo inputType;

    InputAnnotationVisitor(AnnotationTypeInfo inputType) {
      this.inputType = inputType;
    }

    /**
     * Annotation to annotation is always an exact match, whichever annotations they are.
     */
    @Override
    public Integer visit(AnnotationTypeInfo typeInfo) {
      return 0;
    }
  }
}

/*
 * Ranks access modifiers and decides whether a member can be reached from a calling type.
 * getVisibility classifies the modifiers through AccessType. For protected, private or unmarked
 * access it compares the caller with returnType, either by identity or by walking the caller's
 * supertype chain with isAncestor.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.semantic.symbol.modifier.Modifiers;
import apex.jorje.semantic.symbol.modifier.SfdcModifier;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class Visibility {

  /**
   * Scores are global 4, public 3, protected 2, and private or unmarked 0. Checks run from widest
   * down, so a set marked both global and public scores 4.
   */
  public static int getScore(Modifiers val) {
    if (val.is(SfdcModifier.GLOBAL)) {
      return 4;
    } else if (val.isPublic()) {
      return 3;
    } else if (val.isProtected()) {
      return 2;
    } else {
      return 0;
    }
  }

  /**
   * True when the child narrows the parent's access. A global parent is capped at public, so a
   * public child passes, while a protected child (2) under a public parent (3) is lower.
   */
  public static boolean isLowerForOverride(Modifiers parent, Modifiers child) {
    int parentScore = getScore(parent);
    int childScore = getScore(child);

    // for this comparison with a global parent, we want to treat the parent
    // as a public parent.
    if (parentScore == 4) {
      parentScore = 3;
    }

    return parentScore > childScore;
  }

  public static VisibilityType getVisibility(
      TypeInfo caller, Modifiers modifiers, TypeInfo returnType) {
    AccessType access = AccessType.get(modifiers);

    switch (access) {
      case GLOBAL:
        return VisibilityType.VISIBLE;
      case PUBLIC:
        return VisibilityType.VISIBLE;
      case PROTECTED:
        // Protected members are visible only when the caller is returnType or descends from it.
        return isAncestor(caller, returnType)
            ? VisibilityType.VISIBLE
            : VisibilityType.ACCESS_INVISIBLE;
      case PRIVATE:
      case DEFAULT:
      default:
        // Private and unmarked members are visible only to the very same TypeInfo object.
        return returnType == caller ? VisibilityType.VISIBLE : VisibilityType.ACCESS_INVISIBLE;
    }
  }

  /**
   * The child counts as its own ancestor, and the walk stops when superType returns null.
   */
  public static boolean isAncestor(TypeInfo child, TypeInfo parent) {
    TypeInfo curr = child;
    while (curr != null) {
      if (curr == parent) {
        return true;
      }
      curr = curr.parents().superType();
    }

    return false;
  }

  public enum VisibilityType {
    VISIBLE,
    ACCESS_INVISIBLE,
    VERSION_INVISIBLE;

    public boolean isVisible() {
      return this == VISIBLE;
    }

    /**
     * Call this only for invisible results, because VISIBLE throws.
     */
    public String getMessage(String returnMessage) {
      switch (this) {
        case VISIBLE:
          throw new IllegalStateException();
        case VERSION_INVISIBLE:
          return "Package Visibility: " + returnMessage;
        case ACCESS_INVISIBLE:
        default:
          return returnMessage;
      }
    }
  }

  public enum AccessType {
    GLOBAL,
    PUBLIC,
    PROTECTED,
    PRIVATE,
    DEFAULT;

    public static AccessType get(Modifiers modifiers) {
      if (modifiers.is(SfdcModifier.GLOBAL)) {
        return GLOBAL;
      } else if (modifiers.isPublic()) {
        return PUBLIC;
      } else if (modifiers.isProtected()) {
        return PROTECTED;
      } else if (modifiers.isPrivate()) {
        return PRIVATE;
      } else {
        return DEFAULT;
      }
    }
  }
}

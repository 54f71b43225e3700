package apex.jorje.semantic.compiler;

/**
 * Declaration order defines ordering: isAtLeast relies on compareTo, so new versions must be
 * inserted between MIN and MAX in ascending order.
 */
public enum Version {
  // Sentinels
  MIN,
  // Actual versions
  V146,
  V148,
  V150,
  V152,
  V154,
  V156,
  V158,
  V160,
  V162,
  V164,
  V166,
  V168,
  V170,
  V172,
  V174,
  V176,
  V178,
  V180,
  V182,
  V184,
  V186,
  V188,
  V190,
  V192,
  // Sentinels
  MAX;

  public boolean isAtLeast(Version that) {
    if (that == null) {
      // A null version is always satisfied.
      return true;
    }

    return this.compareTo(that) >= 0;
  }
}

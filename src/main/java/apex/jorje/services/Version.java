package apex.jorje.services;

/**
 * The API versions, in release order. The internal number is the one in the constant's name; each
 * release adds 2 to it and 1 to the external API number, V146 being API 9.0.
 */
public enum Version {
    /**
     * Ordering follows declaration order, since enum compareTo uses position, not the number, so
     * NOT_SPECIFIED sorts after MAX despite its -1.
     */
    MIN(0),
    V146(146),
    V148(148),
    V150(150),
    V152(152),
    V154(154),
    V156(156),
    V158(158),
    V160(160),
    V162(162),
    V164(164),
    V166(166),
    V168(168),
    V170(170),
    V172(172),
    V174(174),
    V176(176),
    V178(178),
    V180(180),
    V182(182),
    V184(184),
    V186(186),
    V188(188),
    V190(190),
    V192(192),
    MAX(Integer.MAX_VALUE),
    // Only meaningful as the upper bound of isBetween, where it means no bound.
    NOT_SPECIFIED(-1);

    public static final Version CURRENT = V192;

    private final int internal;

    Version(int internal) {
        this.internal = internal;
    }

    public static Version fromInternal(int internal) {
        for (Version version : values()) {
            // MIN, MAX and NOT_SPECIFIED are skipped, so 0, Integer.MAX_VALUE and -1 throw like
            // any unknown number.
            if (version.isReal() && version.internal == internal) {
                return version;
            }
        }
        throw new IllegalArgumentException("Unknown internal version: " + internal);
    }

    public double toExternal() {
        // V146 gives (146 - 128) / 2.0 = 9.0, and V192 gives 32.0.
        return (internal - 128) / 2.0;
    }

    /**
     * A null version is always satisfied, by each of the four comparisons.
     */
    public boolean isLessThan(Version other) {
        return other == null || compareTo(other) < 0;
    }

    public boolean isLessThanOrEqual(Version other) {
        return other == null || compareTo(other) <= 0;
    }

    public boolean isGreaterThan(Version other) {
        return other == null || compareTo(other) > 0;
    }

    public boolean isGreaterThanOrEqual(Version other) {
        return other == null || compareTo(other) >= 0;
    }

    /**
     * Both bounds are inclusive. MAX and NOT_SPECIFIED as the maximum leave the range open at the top.
     */
    public boolean isBetween(Version min, Version max) {
        // A null min is always met. Since NOT_SPECIFIED sorts last, its explicit check matters
        // when this is NOT_SPECIFIED.
        return isGreaterThanOrEqual(min) && (max == MAX || max == NOT_SPECIFIED || isLessThanOrEqual(max));
    }

    private boolean isReal() {
        return this != MIN && this != MAX && this != NOT_SPECIFIED;
    }

    /**
     * The external API number, such as "32.0", for a real version; the constant's name otherwise.
     */
    @Override
    public String toString() {
        return isReal() ? String.valueOf(toExternal()) : name();
    }
}

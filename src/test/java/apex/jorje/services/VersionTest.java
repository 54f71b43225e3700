/*
 * Checks the ordering comparisons between Version constants, how a null or unspecified bound is
 * treated, and conversion between internal numbers and external version strings.
 */
package apex.jorje.services;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VersionTest {
    @Test
    public void ordersReleases() {
        assertTrue(Version.V146.isLessThan(Version.V148));
        assertFalse(Version.V148.isLessThan(Version.V148));
        assertTrue(Version.V148.isLessThanOrEqual(Version.V148));
        assertTrue(Version.V192.isGreaterThan(Version.V184));
        assertTrue(Version.V184.isGreaterThanOrEqual(Version.V184));
        assertTrue(Version.V146.isGreaterThanOrEqual(Version.MIN));
        assertTrue(Version.CURRENT.isLessThanOrEqual(Version.MAX));
        // CURRENT is V192, so code that runs at Version.CURRENT sees that release.
        assertEquals(Version.V192, Version.CURRENT);
    }

    @Test
    public void nullIsAlwaysSatisfied() {
        // A null bound counts as met for both the lower and the upper comparisons.
        assertTrue(Version.V148.isGreaterThanOrEqual(null));
        assertTrue(Version.V148.isLessThan(null));
        assertTrue(Version.V148.isBetween(null, null));
    }

    @Test
    public void betweenIsInclusiveAndOpenAtMax() {
        // isBetween includes both ends: V158 and V168 both pass for the range V158 to V168.
        assertTrue(Version.V158.isBetween(Version.V158, Version.V168));
        assertTrue(Version.V168.isBetween(Version.V158, Version.V168));
        assertFalse(Version.V170.isBetween(Version.V158, Version.V168));
        assertFalse(Version.V156.isBetween(Version.V158, Version.V168));
        assertTrue(Version.CURRENT.isBetween(Version.V170, Version.MAX));
        // NOT_SPECIFIED as the upper bound works like MAX, so only the lower bound can fail, as
        // V168 does against V170.
        assertTrue(Version.CURRENT.isBetween(Version.V170, Version.NOT_SPECIFIED));
        assertFalse(Version.V168.isBetween(Version.V170, Version.NOT_SPECIFIED));
    }

    @Test
    public void convertsInternalToExternal() {
        // The internal number 184 maps to V184, whose external form is 28.0, and toString prints
        // that external form.
        assertEquals(Version.V184, Version.fromInternal(184));
        assertEquals(28.0, Version.V184.toExternal(), 0);
        assertEquals("28.0", Version.V184.toString());
    }
}

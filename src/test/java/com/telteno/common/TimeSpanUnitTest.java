/*
 * Checks TimeSpanUnit conversions between adjacent units in both directions and across several
 * units, for long and double results. Every case divides evenly, so no rounding or truncation is
 * exercised.
 */
package com.telteno.common;

import junit.framework.TestCase;

public class TimeSpanUnitTest extends TestCase {
    public void testOneLevelConvertToLong() {
        long result;

        // toLong computes inputUnit * value / outputUnit: 86,400,000 * 1 / 3,600,000 = 24. The L
        // suffix selects the long overload, not the double one.
        result = TimeSpanUnit.toLong(TimeSpanUnit.DAYS, TimeSpanUnit.HOURS, 1L);
        assertEquals(24L, result);
        result = TimeSpanUnit.toLong(TimeSpanUnit.HOURS, TimeSpanUnit.MINUTES, 1L);
        assertEquals(60L, result);
        result = TimeSpanUnit.toLong(TimeSpanUnit.MINUTES, TimeSpanUnit.SECONDS, 1L);
        assertEquals(60L, result);
        result = TimeSpanUnit.toLong(TimeSpanUnit.SECONDS, TimeSpanUnit.MILLISECONDS, 1L);
        assertEquals(1000L, result);
        
        // Going the other way: 3,600,000 * 24 / 86,400,000 = 1.
        result = TimeSpanUnit.toLong(TimeSpanUnit.HOURS, TimeSpanUnit.DAYS, 24L);
        assertEquals(1L, result);
        result = TimeSpanUnit.toLong(TimeSpanUnit.MINUTES, TimeSpanUnit.HOURS, 60L);
        assertEquals(1L, result);
        result = TimeSpanUnit.toLong(TimeSpanUnit.SECONDS, TimeSpanUnit.MINUTES, 60L);
        assertEquals(1L, result);
        result = TimeSpanUnit.toLong(TimeSpanUnit.MILLISECONDS, TimeSpanUnit.SECONDS, 1000L);
        assertEquals(1L, result);
    }

    public void testOneLevelConvertToDouble() {
        double result;
        result = TimeSpanUnit.toDouble(TimeSpanUnit.DAYS, TimeSpanUnit.HOURS, 1L);
        // Boxing both sides to Double makes assertEquals compare with Double.equals, an exact
        // match with no tolerance, which holds here because each quotient is exact.
        assertEquals((Double)24.0, (Double)result);
        result = TimeSpanUnit.toDouble(TimeSpanUnit.HOURS, TimeSpanUnit.MINUTES, 1L);
        assertEquals((Double)60.0, (Double)result);
        result = TimeSpanUnit.toDouble(TimeSpanUnit.MINUTES, TimeSpanUnit.SECONDS, 1L);
        assertEquals((Double)60.0, (Double)result);
        result = TimeSpanUnit.toDouble(TimeSpanUnit.SECONDS, TimeSpanUnit.MILLISECONDS, 1L);
        assertEquals((Double)1000.0, (Double)result);

        result = TimeSpanUnit.toDouble(TimeSpanUnit.HOURS, TimeSpanUnit.DAYS, 24L);
        assertEquals((Double)1.0, (Double)result);
        result = TimeSpanUnit.toDouble(TimeSpanUnit.MINUTES, TimeSpanUnit.HOURS, 60L);
        assertEquals((Double)1.0, (Double)result);
        result = TimeSpanUnit.toDouble(TimeSpanUnit.SECONDS, TimeSpanUnit.MINUTES, 60L);
        assertEquals((Double)1.0, (Double)result);
        result = TimeSpanUnit.toDouble(TimeSpanUnit.MILLISECONDS, TimeSpanUnit.SECONDS, 1000L);
        assertEquals((Double)1.0, (Double)result);
    }

    public void testConvertToLong() {
        long result;
        // 1 * 60,000 / 60,000 = 1 minute.
        result = TimeSpanUnit.toLong(TimeSpanUnit.MILLISECONDS, TimeSpanUnit.MINUTES, 60L * 1000);
        assertEquals(1L, result);

        // 60,000 * 1,440 / 86,400,000 = 1 day; the product is computed in long because the value
        // argument is long.
        result = TimeSpanUnit.toLong(TimeSpanUnit.MINUTES, TimeSpanUnit.DAYS, 60L * 24);
        assertEquals(1L, result);
    }

    public void testConvertToDouble() {
        double result;
        result = TimeSpanUnit.toDouble(TimeSpanUnit.MILLISECONDS, TimeSpanUnit.MINUTES, 60L * 1000);
        assertEquals((Double)1.0, (Double)result);

        result = TimeSpanUnit.toDouble(TimeSpanUnit.MINUTES, TimeSpanUnit.DAYS, 60L * 24);
        assertEquals((Double)1.0, (Double)result);
    }

}

/*
 * JUnit 3 tests for the DateUtils arithmetic and comparison helpers, with every TimeSpan built
 * using the same first argument, TimeSpanUnit.DAYS.
 */
package com.telteno.common;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import junit.framework.TestCase;

public class DateUtilsTest extends TestCase {
    /**
     * Adds a three-unit span to a 1900 date, whose epoch time is negative. It subtracts the two
     * dates to get a span back, then checks that the span reads 3 and that subtracting it restores
     * the exact millisecond value.
     */
    public void testArithmetic() {
        Calendar cal = new GregorianCalendar(1900, Calendar.APRIL, 13, 10, 10);
        Date date = DateUtils.add(cal.getTime(),
                                  new TimeSpan(TimeSpanUnit.DAYS, 3L));
        TimeSpan timeSpan = DateUtils.subtract(date, cal.getTime());

        assertEquals(3L, timeSpan.get(TimeSpanUnit.DAYS));

        Date result = DateUtils.subtract(date, timeSpan);
        assertEquals(result.getTime(), cal.getTime().getTime());
    }

    /**
     * date2 is a clone, so equality and the non-strict comparisons run on distinct objects with
     * the same time, and the strict ones on dates four units later and three earlier.
     */
    public void testComparators() {
        Date date1        = new Date();
        Date laterDate    = DateUtils.add(date1, new TimeSpan(TimeSpanUnit.DAYS, 4L));
        Date earlierDate  = DateUtils.subtract(date1, new TimeSpan(TimeSpanUnit.DAYS, 3L));

        Date date2        = (Date) date1.clone();

        assertTrue(DateUtils.equals(date1, date2));

        assertTrue(DateUtils.lessThanOrEqualTo(date2, date1));
        assertTrue(DateUtils.greaterThanOrEqualTo(date2, date1));

        assertTrue(DateUtils.greaterThan(laterDate, date1));
        assertTrue(DateUtils.greaterThanOrEqualTo(laterDate, date1));

        assertTrue(DateUtils.lessThan(earlierDate, date1));
        assertTrue(DateUtils.lessThanOrEqualTo(earlierDate, date1));
    }
}

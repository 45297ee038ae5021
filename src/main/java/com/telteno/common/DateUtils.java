/*
 * Date arithmetic with TimeSpan and date comparisons, all on the millisecond value, so a date
 * before 1970 works the same and adding then subtracting a span restores the exact value.
 */
package com.telteno.common;

import java.util.Date;

public class DateUtils {
    public static Date add(Date date, TimeSpan span) {
        return new Date(date.getTime() + span.getTime());
    }

    public static Date subtract(Date date, TimeSpan span) {
        return new Date(date.getTime() - span.getTime());
    }

    /**
     * @return the span from right to left, negative when left is the earlier date.
     */
    public static TimeSpan subtract(Date left, Date right) {
        return new TimeSpan(left.getTime() - right.getTime());
    }

    public static boolean equals(Date left, Date right) {
        return left.getTime() == right.getTime();
    }

    public static boolean lessThan(Date left, Date right) {
        return left.getTime() < right.getTime();
    }

    public static boolean lessThanOrEqualTo(Date left, Date right) {
        return left.getTime() <= right.getTime();
    }

    public static boolean greaterThan(Date left, Date right) {
        return left.getTime() > right.getTime();
    }

    public static boolean greaterThanOrEqualTo(Date left, Date right) {
        return left.getTime() >= right.getTime();
    }

    private DateUtils() {
    }
}

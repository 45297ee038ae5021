/*
 * A span of time held in milliseconds. Units are the TimeSpanUnit constants, each the number of
 * milliseconds in that unit; get() truncates, getPrecise() does not. The span may be negative.
 */
package com.telteno.common;

/**
 * Holds a single long millisecond count. The constructors and set() convert into it through
 * TimeSpanUnit, and get() and getPrecise() convert out of it. Adding and subtracting come in two
 * forms: the static ones return a new span and leave both operands unchanged, while the instance
 * ones change this span in place.
 */
public class TimeSpan {
    private long mMilliseconds;

    public TimeSpan() {
        mMilliseconds = 0;
    }

    public TimeSpan(long milliseconds) {
        mMilliseconds = milliseconds;
    }

    /**
     * An int argument, as in new TimeSpan(unit, 5), binds to this long overload rather than the
     * double one.
     */
    public TimeSpan(int unit, long value) {
        set(unit, value);
    }

    public TimeSpan(int unit, double value) {
        set(unit, value);
    }

    public long getTime() {
        return mMilliseconds;
    }

    public void setTime(long milliseconds) {
        mMilliseconds = milliseconds;
    }

    public void set(int unit, long value) {
        mMilliseconds = TimeSpanUnit.toLong(unit, TimeSpanUnit.MILLISECONDS, value);
    }

    public void set(int unit, double value) {
        mMilliseconds = TimeSpanUnit.toLong(unit, TimeSpanUnit.MILLISECONDS, value);
    }

    public long get(int unit) {
        return TimeSpanUnit.toLong(TimeSpanUnit.MILLISECONDS, unit, mMilliseconds);
    }

    public double getPrecise(int unit) {
        return TimeSpanUnit.toDouble(TimeSpanUnit.MILLISECONDS, unit, mMilliseconds);
    }

    public static TimeSpan add(TimeSpan left, TimeSpan right) {
        return new TimeSpan(left.getTime() + right.getTime());
    }

    public static TimeSpan subtract(TimeSpan left, TimeSpan right) {
        return new TimeSpan(left.getTime() - right.getTime());
    }

    /**
     * Only reads other, so a.add(a) doubles a.
     */
    public void add(TimeSpan other) {
        mMilliseconds += other.getTime();
    }

    public void subtract(TimeSpan other) {
        mMilliseconds -= other.getTime();
    }
}

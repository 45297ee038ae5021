/*
 * Checks TimeSpan setting and reading in different units, its constructors, and its static and
 * in-place addition and subtraction.
 */
package com.telteno.common;

import junit.framework.TestCase;

public class TimeSpanTest extends TestCase {
    public void testSetterAndGetterFunctions() {
    	TimeSpan span = new TimeSpan();
    	span.setTime(12345L);
    	assertEquals(12345L, span.getTime());
    	span.set(TimeSpanUnit.DAYS, 365L);
    	assertEquals(365L, span.get(TimeSpanUnit.DAYS));
    	
    	span.set(TimeSpanUnit.HOURS, 24L);
    	assertEquals(24L, span.get(TimeSpanUnit.HOURS));
    	// The span set as 24 hours reads back as 1 day, so get converts between units.
    	assertEquals(1L, span.get(TimeSpanUnit.DAYS));
    	
    	span.set(TimeSpanUnit.DAYS, 0.5);
    	// Setting 0.5 days and reading 12 hours shows set keeps the fraction; getPrecise returns
    	// it as a double.
    	assertEquals(12L, span.get(TimeSpanUnit.HOURS));
    	assertEquals((Double)0.5, (Double)span.getPrecise(TimeSpanUnit.DAYS));
    	
    	span.set(TimeSpanUnit.DAYS, 1.5);
    	assertEquals(36L, span.get(TimeSpanUnit.HOURS));
    	assertEquals((Double)1.5, (Double)span.getPrecise(TimeSpanUnit.DAYS));
    }
    public void testConstructors() {
    	TimeSpan span = new TimeSpan();
    	
    	assertEquals(0L, span.getTime());
    	
    	span = new TimeSpan(12345L);
    	
    	assertEquals(12345L, span.getTime());

    	span = new TimeSpan(TimeSpanUnit.HOURS, 44L);
    	
    	assertEquals(44L, span.get(TimeSpanUnit.HOURS));
    	
    	span = new TimeSpan(TimeSpanUnit.DAYS, 0.5);
    	
    	assertEquals(12L, span.get(TimeSpanUnit.HOURS));

    }
    
    public void testArithmetic() {
    	TimeSpan left = new TimeSpan(TimeSpanUnit.MINUTES, 10L);
    	TimeSpan right = new TimeSpan(TimeSpanUnit.MINUTES, 5L);
    	TimeSpan leftRight = new TimeSpan(TimeSpanUnit.MINUTES, 15L);
    	
    	// Static add returns the sum as a new span: 10 + 5 minutes equals the 15-minute span.
    	TimeSpan result = TimeSpan.add(left, right);
    	
    	assertEquals(leftRight.getTime(), result.getTime());
    	
    	result = TimeSpan.subtract(leftRight, right);
    	
    	assertEquals(left.getTime(), result.getTime());
    	
    	// Subtracting the larger span gives a negative result: 5 − 15 = −10 minutes, the negated
    	// left span.
    	result = TimeSpan.subtract(right, leftRight);
    	
    	assertEquals(-1L * left.getTime(), result.getTime());
    	
    	left.subtract(right);
    	// now left should be equal to 5 minutes.
    	assertEquals(right.getTime(), left.getTime());
    	
    	// now right should be equal to 15 minutes.
    	right.add(left);
    	// Instance add changes right in place: 5 + 5 + 5 = 15 minutes, since left became 5 minutes
    	// after the subtraction.
    	right.add(left);
    	assertEquals(leftRight.getTime(), right.getTime());
    }
}

package com.telteno.common;

/**
 * Provide some convenience time span to long, double value convert function.
 * 
 * @see TimeSpan
 */
public class TimeSpanUnit {
    public static final int DAYS = 1000 * 60 * 60 * 24; //!< 24 hours in millisecond
    public static final int HOURS = 1000 * 60 * 60; //!< 60 minutes in millisecond
    public static final int MINUTES = 1000 * 60; //!< 60 seconds in millisecond
    public static final int SECONDS = 1000; //!< 1000 milliseconds in millisecond
    public static final int MILLISECONDS = 1; //!< 1 milliseconds in millisecond

    private static final String LOGTAG = "TimeSpanUnit";

    /**
     * Converts a time span measured in an integer number of the specified
     * inputUnit to another unit with a long value.
     *
     * @param inputUnit
     *                The unit of input time span.
     * @param outputUnit
     *                The unit you want to convert to.
     * @param inputValue
     *                The value of input time span in specified unit.
     * @return A long integer which represent the output time span in the target
     *         unit.
     */
    public static long toLong(int inputUnit, int outputUnit, long inputValue)
    {
        return (inputUnit * inputValue / outputUnit);
    }

    /**
     * Converts a time span measured in a double number of the specified
     * inputUnit to another unit with a long value.
     *
     * @param inputUnit
     *                The unit of input time span.
     * @param outputUnit
     *                The unit you want to convert to.
     * @param inputValue
     *                The value of input time span in specified unit.
     * @return A long integer which represent the output time span in the target
     *         unit.
     */
    public static long toLong(int inputUnit, int outputUnit, double inputValue)
    {
    	double temp = (inputUnit * inputValue / outputUnit);
    	// Avoid type cast error
    	if(temp > Long.MAX_VALUE || temp < -Long.MAX_VALUE)
    		throw new ArithmeticException();
        return (long)(temp);
    }
    
    /**
     * Converts a time span measured in a double number of the specified
     * inputUnit to another unit with a double value.
     *
     * @param inputUnit
     *                The unit of input time span.
     * @param outputUnit
     *                The unit you want to convert to.
     * @param inputValue
     *                The value of input time span in specified unit.
     * @return A double which represent the output time span in the target
     *         unit.
     */
    public static double toDouble(int inputUnit, int outputUnit, double inputValue)
    {
        return (inputUnit * inputValue / outputUnit);
    }

    /**
     * Converts a time span measured in an integer number of the specified
     * inputUnit to another unit with a double value.
     *
     * @param inputUnit
     *                The unit of input time span.
     * @param outputUnit
     *                The unit you want to convert to.
     * @param inputValue
     *                The value of input time span in specified unit.
     * @return A double which represent the output time span in the target
     *         unit.
     */
    public static double toDouble(int inputUnit, int outputUnit, long inputValue)
    {
        return ((double)inputUnit * inputValue / outputUnit);
    }

}

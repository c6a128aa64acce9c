/*
 * Formats a millisecond duration as a clock-style string by taking successive quotients and
 * remainders for hours, minutes, seconds and milliseconds. Anything above the largest shown unit
 * is dropped, so 90061001 ms (one day plus 1h 1m 1s 1ms) gives 01:01:01:001 from hhmmssmmm.
 */
package com.zaldetra.ctm.cmsap.util;

public class TimeElapsed 
{
    private static long secondInMillis = 1000;
    private static long minuteInMillis = secondInMillis * 60;
    private static long hourInMillis = minuteInMillis * 60;
    private static long dayInMillis = hourInMillis * 24;

    /**
     * 
     * @param timeElapsed
     * @return hh:mm:ss:mmm
     */
    public static String hhmmssmmm(long timeElapsed)
    {
        // Compute elapsed milliseconds within a day
        timeElapsed = timeElapsed % dayInMillis;
        // Negative input yields negative fields, because Java's % keeps the sign of the dividend.
        final long elapsedHours = timeElapsed / hourInMillis;
        
        timeElapsed = timeElapsed % hourInMillis;
        final long elapsedMinutes = timeElapsed / minuteInMillis;
        
        timeElapsed = timeElapsed % minuteInMillis;
        final long elapsedSeconds = timeElapsed / secondInMillis;
        
        timeElapsed = timeElapsed % secondInMillis;
        final long elapsedMills = timeElapsed;

        return String.format("%02d:%02d:%02d:%03d", elapsedHours, elapsedMinutes, elapsedSeconds, elapsedMills);
    }

    /**
     * 
     * @param timeElapsed
     * @return  mm:ss:mmm
     */
    public static String mmssmmm(long timeElapsed)
    {
        // Compute elapsed milliseconds within an hour
        timeElapsed = timeElapsed % hourInMillis;
        
        // Hours are discarded first, so 3723004 ms keeps 123004 and prints 02:03:004.
        final long elapsedMinutes = timeElapsed / minuteInMillis;
        
        timeElapsed = timeElapsed % minuteInMillis;
        final long elapsedSeconds = timeElapsed / secondInMillis;
        
        timeElapsed = timeElapsed % secondInMillis;
        final long elapsedMills = timeElapsed;

        return String.format("%02d:%02d:%03d", elapsedMinutes, elapsedSeconds, elapsedMills);
    }
}

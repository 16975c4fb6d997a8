package com.example.drawingmap;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MyDate {
    /**
     * Day number counted from year 0: today's day of the year plus 365 or 366 for each earlier
     * year. Consecutive days therefore differ by exactly 1, even across New Year.
     */
    public static long getAbsoluteDate(){
        long answer = 0;
        Calendar calendar = new GregorianCalendar();
        answer = calendar.get(Calendar.DAY_OF_YEAR);
        // read once: the loop below moves the calendar to other years
        int year = calendar.get(Calendar.YEAR);
        for(int i=0; i < year; i++){
            calendar.set(i, Calendar.FEBRUARY, 1);
            answer += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return answer;
    }
}

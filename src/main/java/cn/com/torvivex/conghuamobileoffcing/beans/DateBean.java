/*
 * Holds a date and time of day as plain ints, with the month counted from 1. It is filled from the
 * current clock or from explicit values.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

import java.util.Calendar;

/**
 * 日期,月份从1开始
 */
public class DateBean {

    private int year;
    private int mouth;
    private int day;
    private int hour;
    private int minute;

    /**
     * 当前日期时间
     */
    public DateBean() {
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added. For example, March reads as 2 and is stored
        // as 3.
        mouth = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY gives a 24-hour value, from 0 to 23.
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
    }

    /**
     * Values are stored unchecked, so the month must already be 1-based.
     */
    public DateBean(int year, int mouth, int day, int hour, int minute) {
        this.year = year;
        this.mouth = mouth;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMouth() {
        return mouth;
    }

    public void setMouth(int mouth) {
        this.mouth = mouth;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}

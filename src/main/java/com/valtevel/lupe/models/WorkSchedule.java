/*
 * Describes a weekly schedule entry made of seven day flags, a time string in hours, an enable
 * flag and an integer uid. getDaysMap and getDaysLabel turn the day flags into a map keyed 1 to 7
 * or into a short label. getHourParts splits hours into numbers, and getTimeMillis places that
 * time on the current date.
 */
package com.valtevel.lupe.models;

import android.util.SparseBooleanArray;

import java.util.Calendar;

public class WorkSchedule {

    /**
     * Keys run from 1 for Monday to 7 for Sunday, which differs from Calendar's day constants,
     * where SUNDAY is 1 and MONDAY is 2.
     */
    static final int MON = 1;
    static final int TUES = 2;
    static final int WED = 3;
    static final int THURS = 4;
    static final int FRI = 5;
    static final int SAT = 6;
    static final int SUN = 7;

    /* Model properties */
    private boolean monday;
    private boolean tuesday;
    private boolean wednesday;
    /**
     * isThursday and setThursday read and write this field.
     */
    private boolean thrusday;
    private boolean friday;
    private boolean saturday;
    private boolean sunday;
    private String hours;
    private boolean enable;
    private int uid;

    /* Public methods */

    public SparseBooleanArray getDaysMap() {
        // Every key from 1 to 7 is always put, so a lookup for any of them never falls back to the
        // map's default.
        SparseBooleanArray map = new SparseBooleanArray(7);

        map.put(MON, isMonday());
        map.put(TUES, isTuesday());
        map.put(WED, isWednesday());
        map.put(THURS, isThursday());
        map.put(FRI, isFriday());
        map.put(SAT, isSaturday());
        map.put(SUN, isSunday());

        return map;
    }

    public String getHours() {
        return hours;
    }

    /** @return Array, first position represents hour, second minutes. */
    public int[] getHourParts() {
        // Expects at least two colon-separated integers, so "07:30" gives {7, 30}. A null hours
        // throws NullPointerException, "9" alone throws ArrayIndexOutOfBoundsException, and a
        // non-numeric part throws NumberFormatException.
        String[] parts = hours.split(":");
        return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) };
    }

    public String getDaysLabel() {
        // Letters are Spanish day initials, with X for Wednesday. Every day after Monday adds a
        // leading space, so a schedule without Monday starts with a space: Tuesday and Friday give
        // " M V", and no days give "".
        String daysLabel = "";

        if (isMonday())
            daysLabel += "L";
        if (isTuesday())
            daysLabel += " M";
        if (isWednesday())
            daysLabel += " X";
        if (isThursday())
            daysLabel += " J";
        if (isFriday())
            daysLabel += " V";
        if (isSaturday())
            daysLabel += " S";
        if (isSunday())
            daysLabel += " D";

        return daysLabel;
    }

    /** @return Nº of milliseconds since January 1, 1970 till current time <code>hours</code> */
    public long getTimeMillis() {
        // Starts from the current instant in the default time zone and replaces only hour, minute
        // and second. The date and milliseconds stay from now, so at 10:00 an hours value of
        // "07:30" yields today 07:30, which is already in the past.
        Calendar c = Calendar.getInstance();
        int[] parts = getHourParts();
        c.set(Calendar.HOUR_OF_DAY, parts[0]);
        c.set(Calendar.MINUTE, parts[1]);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    public int getUid() {
        return uid;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isFriday() {
        return friday;
    }

    public boolean isMonday() {
        return monday;
    }

    public boolean isSaturday() {
        return saturday;
    }

    public boolean isSunday() {
        return sunday;
    }

    public boolean isThursday() {
        return thrusday;
    }

    public boolean isTuesday() {
        return tuesday;
    }

    public boolean isWednesday() {
        return wednesday;
    }

    public int getUidHash() {
        // Folds the sign-extended int the same way Long.hashCode does. Non-negative uids come back
        // unchanged (5 gives 5), while negative ones come back as their bitwise complement (-1
        // gives 0, -2 gives 1).
        long value = getUid();
        return (int) (value ^ (value >>> 32));
    }

    /* Setters */

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setFriday(boolean friday) {
        this.friday = friday;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setMonday(boolean monday) {
        this.monday = monday;
    }

    public void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }

    public void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    public void setThursday(boolean thrusday) {
        this.thrusday = thrusday;
    }

    public void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }
}

/*
 * Plain holder for a driver shift: an id, a name, a full flag and one text value per weekday.
 */
package com.mivitra.taxidriver.client.core.model.setting;

import java.io.Serializable;

public class Shift implements Serializable{
    private String shiftId;
    private boolean full;
    private String name;
    /**
     * The weekday fields are capitalised, so with default Gson naming the JSON keys are "Mon"
     * through "Sun", while the getters and setters use the usual camel case.
     */
    private String Mon;
    private String Tue;
    private String Wed;
    private String Thu;
    private String Fri;
    private String Sat;
    private String Sun;

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMon() {
        return Mon;
    }

    public void setMon(String mon) {
        Mon = mon;
    }

    public String getTue() {
        return Tue;
    }

    public void setTue(String tue) {
        Tue = tue;
    }

    public String getWed() {
        return Wed;
    }

    public void setWed(String wed) {
        Wed = wed;
    }

    public String getThu() {
        return Thu;
    }

    public void setThu(String thu) {
        Thu = thu;
    }

    public String getFri() {
        return Fri;
    }

    public void setFri(String fri) {
        Fri = fri;
    }

    public String getSat() {
        return Sat;
    }

    public void setSat(String sat) {
        Sat = sat;
    }

    public String getSun() {
        return Sun;
    }

    public void setSun(String sun) {
        Sun = sun;
    }

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    /**
     * Overload for integer flags: any nonzero value sets full to true, e.g. 1 or -1 gives true and
     * 0 gives false.
     */
    public void setFull(int full) {
        this.setFull(full != 0);
    }
}

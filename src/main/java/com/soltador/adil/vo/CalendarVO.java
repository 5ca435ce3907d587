/*
 * Holds one calendar cell's state; isDate defaults to true, and the no-argument constructor leaves
 * date null until set.
 */
package com.soltador.adil.vo;

import java.util.Date;

public class CalendarVO {

    public CalendarVO() {
    }

    public CalendarVO(Date date) {
        this.date = date;
    }

    public boolean isDate = true;
    public boolean isSunday;
    public Date date;
    public String dateText;
    public boolean isToday;
    public boolean isCurrentMonth;
    public int count;
    public String photo;
}

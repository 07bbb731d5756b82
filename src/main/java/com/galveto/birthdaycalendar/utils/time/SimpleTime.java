/*
 * Holds an hour, minute and second as public mutable ints; the shorter constructors set the parts
 * they omit to zero, and no constructor checks any range.
 */
package com.galveto.birthdaycalendar.utils.time;

public class SimpleTime {
    public int Second;
    public int Minute;
    public int Hour;

    public SimpleTime(int h, int m, int s) {
        this.Hour = h;
        this.Minute = m;
        this.Second = s;
    }

    public SimpleTime(int h, int m) {
        this.Hour = h;
        this.Minute = m;
        this.Second = 0;
    }

    public SimpleTime(int h) {
        this.Hour = h;
        this.Minute = 0;
        this.Second = 0;
    }

}

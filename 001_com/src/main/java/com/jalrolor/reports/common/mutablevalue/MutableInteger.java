/*
 * Holds one int that can be read and replaced; the field is public, so code may also set it
 * directly.
 */
package com.jalrolor.reports.common.mutablevalue;

public final class MutableInteger {
    public int value;

    public MutableInteger() {
        value = 0;
    }

    public MutableInteger(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String toString() {
        // Gives the value as decimal text, such as "-5".
        return new Integer(value).toString();
    }
}

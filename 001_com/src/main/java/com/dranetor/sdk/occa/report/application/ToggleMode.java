/*
 * Two shared instances with values 0 and 1, reached through fromValue. Any other int raises
 * IndexOutOfBoundsException, and the private constructor allows no other instances. The public int
 * constants hold the same two values.
 */
package com.dranetor.sdk.occa.report.application;

class ToggleMode {

    public static final int modeDo = 0;
    public static final int modeFor = 1;
    public static final ToggleMode modeInt = new ToggleMode(0);
    public static final ToggleMode modeIf = new ToggleMode(1);

    private int modeValue = 0;

    private ToggleMode(int value) {
        this.modeValue = value;
    }

    public final static ToggleMode fromValue(int value) {
        switch (value) {
        case 0:
            return modeInt;
        case 1:
            return modeIf;
        }
        throw new IndexOutOfBoundsException();
    }

    public int getValue() {
        return this.modeValue;
    }

}

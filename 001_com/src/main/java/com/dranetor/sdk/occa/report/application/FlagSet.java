/*
 * A small set of three shared instances with values 1, 2 and 4, looked up by int through
 * fromValue. The public int constants hold the same three values, and any other value passed to
 * fromValue raises IndexOutOfBoundsException.
 */
package com.dranetor.sdk.occa.report.application;

class FlagSet {

    public static final int flagTry = 1;
    public static final int flagNew = 2;
    public static final int flagInt = 4;
    public static final FlagSet flagIf = new FlagSet(1);
    public static final FlagSet flagAlt = new FlagSet(2);
    public static final FlagSet flagFor = new FlagSet(4);

    /**
     * The public no-argument constructor leaves the value at 1, equal to flagIf, but creates a
     * separate instance.
     */
    private int flagValue = 1;

    public FlagSet() {
    }

    private FlagSet(int value) {
        this.flagValue = value;
    }

    public final static FlagSet fromValue(int value) {
        switch (value) {
        case 1:
            return flagIf;
        case 2:
            return flagAlt;
        case 4:
            return flagFor;
        }
        throw new IndexOutOfBoundsException();
    }

    public int getValue() {
        return this.flagValue;
    }

}

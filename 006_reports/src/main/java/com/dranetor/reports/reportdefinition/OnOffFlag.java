package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * A flag whose value is either On or Off.
 */
public final class OnOffFlag {

    /**
     * The value of Off.
     */
    public static final int offValue = 0;
    /**
     * The value of On.
     */
    public static final int onValue = 1;
    /**
     * Pre-allocated <CODE>OnOffFlag</CODE> of Off.
     */
    public static final OnOffFlag off = new OnOffFlag(offValue);
    /**
     * Pre-allocated <CODE>OnOffFlag</CODE> of On.
     */
    public static final OnOffFlag on = new OnOffFlag(onValue);

    /**
     * the value of the flag. 0 meaning off, 1 meaning on
     */
    private int value = offValue;

    /**
     * hidden constructor.
     * @param value the value of the flag
     */
    private OnOffFlag(final int value) {
        this.value = value;
    }

    /**
     * factory to return an OnOffFlag given an int Value.
     * @param value the value of the flag
     * @return the OnOffFlag
     */
    public static final OnOffFlag fromValue (final int value)
    {
        // 0 and 1 return the shared instances, so those flags can be compared with ==. Any other
        // value fails the assertion. If execution continues, a new instance holds that value and
        // never equals on or off by identity.
        switch (value)
        {
            case offValue:
                return off;
            case onValue:
                return on;
            default:
                CrystalAssert.check (false);
                return new OnOffFlag (value);
        }
    }

    /**
     * return the flag value.
     * @return the flag value
     */
    public int getValue() {
        return value;
    }
}

package com.dranetor.reports.queryengine;

/**
 * Enum-like class (AKA "type-safe enum")
 *  
 */
public final class OpenConnectionOption {
    /**
     * Not a real option
     */
    public static final int NONE = 0;

    public static final int FLAG_PERSISTENT = 0x0001;

    public static final OpenConnectionOption PERSISTENT = new OpenConnectionOption(
            FLAG_PERSISTENT);

    private int value = NONE;

    private OpenConnectionOption(int value) {
        this.value = value;
    }

    /**
     * Get the int value for this OpenConnectionOption
     * 
     * @return the int value
     */
    public int getValue() {
        return value;
    }
}

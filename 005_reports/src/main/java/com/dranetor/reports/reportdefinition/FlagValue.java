/*
 * Holds two shared instances, one for code 0 and one for code 1, so values can be compared by
 * identity; of() returns the matching instance and is the only way to obtain one.
 */
package com.dranetor.reports.reportdefinition;

public final class FlagValue
{
    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final FlagValue ZERO_INSTANCE;
    public static final FlagValue ONE_INSTANCE;
    private int code;
    
    private FlagValue(final int code) {
        this.code = 0;
        this.code = code;
    }
    
    /**
     * Any code other than 0 or 1 throws IndexOutOfBoundsException.
     */
    public static final FlagValue of(final int n) throws IndexOutOfBoundsException {
        switch (n) {
            case 0: {
                return FlagValue.ZERO_INSTANCE;
            }
            case 1: {
                return FlagValue.ONE_INSTANCE;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }
    
    public int getCode() {
        return this.code;
    }
    
    static {
        ZERO_INSTANCE = new FlagValue(0);
        ONE_INSTANCE = new FlagValue(1);
    }
}

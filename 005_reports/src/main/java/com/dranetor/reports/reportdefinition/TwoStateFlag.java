/*
 * Two-value flag type with shared ZERO and ONE instances for the int codes 0 and 1.
 */
package com.dranetor.reports.reportdefinition;

public final class TwoStateFlag 
{
    public static final int ZERO_CODE = 0;
    public static final int ONE_CODE = 1;
    public static final TwoStateFlag ZERO = new TwoStateFlag(ZERO_CODE);
    public static final TwoStateFlag ONE = new TwoStateFlag(ONE_CODE);
    
    private int code = ZERO_CODE;
    private TwoStateFlag(int i_code)
    {
        code = i_code;
    }
    /**
     * Returns the shared instance, so flags can be compared with ==; any other code, for example
     * 2, throws IndexOutOfBoundsException.
     */
    public static final TwoStateFlag fromCode(int code) throws IndexOutOfBoundsException
    {
        switch (code)
        {
            case ZERO_CODE: return ZERO;
            case ONE_CODE: return ONE;
            default: throw new IndexOutOfBoundsException();
        }
    }
    public int getCode()
    {
        return code;
    }
}

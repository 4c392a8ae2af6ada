/*
 * Type-safe enumeration with one refresh option, pairing an int code with a shared constant.
 */
package com.dranetor.sdk.occa.report.application;

/**
 * Options for refreshing a rowset, defined in terms of enumerated ints.
 */
public final class RowsetRefreshOptions
{
    public final static int _clearParameterCurrentValues = 1;


    public  final static RowsetRefreshOptions clearParameterCurrentValues = new RowsetRefreshOptions(_clearParameterCurrentValues);


    private int value = _clearParameterCurrentValues;


    private RowsetRefreshOptions (int value)
    {
        this.value = value;
    }

    /**
     * Maps code 1 to the shared constant so identity comparison works; any other code throws
     * IndexOutOfBoundsException.
     */
    public static final RowsetRefreshOptions from_int (int value)
    {
        switch (value)
        {
            case _clearParameterCurrentValues:
                return clearParameterCurrentValues;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
    public int value ()
    {
        return value;
    }
}

/*
 * Maps integer codes and names to two shared option instances for rowset requests. The constructor
 * is private, so FETCH_ONE_BATCH and NEXT_LEVEL_RECORDS_ONLY are the only instances and callers
 * can compare them with ==. The names that fromName accepts are the ones toString returns, so the
 * two round-trip.
 */
package com.dranetor.proxy.remoteagent;

public final class RowsetRequestOptions
{
    public static final int FETCH_ONE_BATCH_CODE = 1;
    public static final int NEXT_LEVEL_CODE = 2;
    public static final RowsetRequestOptions FETCH_ONE_BATCH = new RowsetRequestOptions(RowsetRequestOptions.FETCH_ONE_BATCH_CODE);
    public static final RowsetRequestOptions NEXT_LEVEL_RECORDS_ONLY = new RowsetRequestOptions(RowsetRequestOptions.NEXT_LEVEL_CODE);
    private int value = 0;

    private RowsetRequestOptions(int value)
    {
        this.value = value;
    }

    /**
     * Only codes 1 and 2 are accepted. Any other value, 0 included, throws
     * IndexOutOfBoundsException rather than returning null.
     */
    public static final RowsetRequestOptions fromValue(int value)
    {
        switch(value)
        {
            case RowsetRequestOptions.FETCH_ONE_BATCH_CODE:
                return RowsetRequestOptions.FETCH_ONE_BATCH;
            case RowsetRequestOptions.NEXT_LEVEL_CODE:
                return RowsetRequestOptions.NEXT_LEVEL_RECORDS_ONLY;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public static final RowsetRequestOptions fromName(String name)
    {
        // Matching is exact and case-sensitive. A null name throws NullPointerException from
        // equals.
        if(name.equals("FetchOneBatch"))
            return RowsetRequestOptions.FETCH_ONE_BATCH;
        else if(name.equals("NextLevelRecordsOnly"))
            return RowsetRequestOptions.NEXT_LEVEL_RECORDS_ONLY;
        else
            throw new IndexOutOfBoundsException();
    }

    public String toString()
    {
        switch(value)
        {
            case RowsetRequestOptions.FETCH_ONE_BATCH_CODE:
                return "FetchOneBatch";
            case RowsetRequestOptions.NEXT_LEVEL_CODE:
                return "NextLevelRecordsOnly";
            default:
                // Neither shared instance reaches this branch, since each holds code 1 or 2.
                return null;
        }
    }

    public int getValue()
    {
        return value;
    }
}

/*
 * Holds an int type code taken from the constructor; RecordPosition uses it to keep each open
 * element's typecode.
 */
package com.dranetor.reports.common.records;

public class TypedRecord
{
    protected int type = 0;

    public TypedRecord(int ntype)
    {
        type = ntype;
    }

    public int getType() 
    {
        return (type);
    }
}

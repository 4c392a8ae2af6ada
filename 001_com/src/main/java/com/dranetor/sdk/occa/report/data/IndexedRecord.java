/*
 * Record subclass adding positional reads; copyFrom overwrites this record through a deep copyTo
 * from src.
 */
package com.dranetor.sdk.occa.report.data;

class IndexedRecord extends Record
{
    public IndexedRecord()
    {
        super();
    }

    public Object recordAt(int index)
    {
        return get(index);
    }
    
    public void copyFrom( Record src )
    {
        src.copyTo(this, true);
    }
}

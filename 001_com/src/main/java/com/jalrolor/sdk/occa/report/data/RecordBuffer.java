/*
 * Record that exposes values by index and fills itself from another record by a deep copy.
 */
package com.jalrolor.sdk.occa.report.data;

class RecordBuffer extends Record
{
    public RecordBuffer()
    {
    }


    public Object getValueAt(int i)
    {
        return get(i);
    }

    public void copyFrom(Record record)
    {
        record.copyTo(this, true);
    }
}

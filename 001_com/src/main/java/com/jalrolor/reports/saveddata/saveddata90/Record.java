/*
 * Abstract handle on one record held in a shared byte array at an offset and tied to its Batch;
 * subclasses decode a field's value from that position.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

public abstract class Record
{
    byte[] data;
    int offset;
    private Batch batch;
    
    public Record(final byte[] data, final int offset, final Batch batch) {
        this.data = data;
        this.offset = offset;
        this.batch = batch;
    }
    
    /**
     * Repoints this object in place so one instance can walk many records; the array is shared,
     * not copied.
     */
    void reset(final byte[] data, final int offset, final Batch batch) {
        this.data = data;
        this.offset = offset;
        this.batch = batch;
    }
    
    Batch getBatch() {
        return this.batch;
    }
    
    abstract CrystalValue getValue(final FieldOffsetItem p0) throws SavedDataException;
    
    /**
     * Throws unless a subclass overrides it.
     */
    int getLength() {
        throw new UnsupportedOperationException();
    }
}

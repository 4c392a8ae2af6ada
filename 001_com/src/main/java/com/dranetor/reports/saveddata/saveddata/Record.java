package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.filemanagement.IDataBuffer;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;

public abstract class Record
{
    /**
     * Shared buffer that may hold several records; offset locates this one.
     */
    IDataBuffer dataBuffer; //binary data of this record
    int offset; //offset to the beginning of this record in the dataBuffer
    private Batch batch; //the batch this record belongs to
    
    public Record(IDataBuffer dataBuffer, int offset, Batch batch)
    {
        this.dataBuffer = dataBuffer;
        this.offset = offset;
        this.batch = batch;
    }
    
    /**
     * Lets a record object be repointed at another buffer position instead of allocating a new
     * one.
     */
    void initialize(IDataBuffer dataBuffer, int offset, Batch batch)
    {
        this.dataBuffer = dataBuffer;
        this.offset = offset;
        this.batch = batch;
    }
    
    /**
     * Returns the parent batch (i.e. the batch this record belongs to);
     * 
     * @return the parent batch
     */
    Batch getBatch()
    {
        return batch;
    }    

    abstract CrystalValue getValue(FieldOffsetItem metaField)
                                   throws SavedDataException;
    
    
}

package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Defines an immutable data object for managing a set of records returned by a report
 *  data query.
 * <br> <!-- header end -->
 */
public interface IRecordBatch extends IClone
{

    // properties

    /**
     * Gets the number of records in the batch. This may be less than the requested
     *  number of records if the dataset contains fewer remaining records than the requested
     *  amount.
     */
    public int getRecordCount();

    /**
     * Gets the internal record key of the first record in the batch. The internal
     *  record key is specific to the storage mechanism that is used to retrieve the
     *  records. The exact nature of the record key depends on the type of dataset
     *  returned from the Start or GetNextBatch methods.
     */
    public int getFirstRecordKey();

    /**
     * Sets the internal record key of the first record in the batch. The internal record
     *  key is specific to the storage mechanism that is used to retrieve the records.
     *  The exact nature of the record key depends on the type of dataset returned from
     *  the Start or GetNextBatch methods.
     */
    public void setFirstRecordKey(int value);

    // methods

    /**
     * Removes all the records from the metadata. This starts the process of building
     * a new record batch.
     */
    public void removeAll();

    /**
     * Allocates memory for a certain number of records. This method does not actually
     *  fill the memory with data fields. This must be done using the CreateFieldData
     *  and CreateNullFieldData methods of the MetaData object.
     */
    public void ensureCapacity(int recordCount);

    /**
     * Creates a new ICursor object for iterating through and extracting the fields
     *  of the records in this batch.
     */
    public ICursor createCursor(CursorType cursorType, int cursorOptions);
}

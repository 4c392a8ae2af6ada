package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.SharedObject;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.saveddata.SavedDataException;

//----------------------------------------------------------------------------- 
/** 
 * This class extends the FileBackedRecord class to provide BatchStore capabilities
 * for FormulaBatches and SRBatches. 
 */
abstract class SpilledBatchStore extends FileBackedRecord 
{
   /**
    * SpilledBatchStore constructor - only SR and formula batch types are allowed.
    */    
    SpilledBatchStore( BatchType batchType, byte[] fileHolder, TempFileManager2 tmpFileManager, 
                       BDPPmtFileHolder pmtFileHolder,
                       BDPPmtFileHolder.BDPPmtFileType beginPMT, BDPPmtFileHolder.BDPPmtFileType endPMT )
   {     
      // Java requires the super call first, so the batch type is only checked after the base is
      // built.
      super( batchType, fileHolder, tmpFileManager, pmtFileHolder, beginPMT, endPMT );
      CrystalAssert.ASSERT( batchType == BatchType.SR_BATCH ||
                            batchType == BatchType.FORMULA_BATCH, "The batch type is NOT an SRBatch or a formBatch." );
   }

    //
    /**
     * Creates a DataBatch backed by this batchstore.
     * @return The new batch.
     */
    @Override
    Batch createBatch( int startingRowNum, BatchDescriptor batchSettings )
    {
        // Every batch of a spilled store is a DataBatch; adjustLastBatch relies on this cast.
        return new DataBatch( this, startingRowNum, batchSettings );
    }

    //
    /**
     * Creates a new DataBatch backed by this batchstore which uses the
     * given shared object.
     * @return The new batch.
     */
    @Override
    Batch createSharedBatch( int startingRowNum, BatchDescriptor batchSettings, SharedObject storedBatch )
    {
        return new DataBatch( this, startingRowNum, batchSettings, storedBatch );
    }

    /**
     * Adjust the length of the last batch to the specified row count.
     */
    void adjustLastBatch( int numRows )
    throws SavedDataException
    {
        // Requires at least one batch; with an empty list, get(-1) throws
        // IndexOutOfBoundsException.
        final int lastBatch = this.batches.size()-1;
        final Batch batch = this.batches.get(lastBatch);
        // The first row number is passed reduced by one. Example: first row number 201 gives 200.
        final int firstRow = batch.getFirstRowNumber()-1;
        
        ((DataBatch)batch).setBatchLength(firstRow, numRows);
    }
}

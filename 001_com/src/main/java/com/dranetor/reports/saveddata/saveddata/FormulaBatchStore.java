package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.TempFileManager2;

//-----------------------------------------------------------------------------
/**
 * The batch store which stores all formulas.
 */
class FormulaBatchStore extends SpilledBatchStore
{
    /* The fixed batchNumber of this store.
     */
    private final int batchNumber;

    //
    // FormulaBatchStore constructor
    //
    /**
     * Creates the Batch container where all formulas are stored.
     * The storage type is set to BatchType.FORMULA_STORE by the constructor.
     */
    public FormulaBatchStore( final int batchNumber, final byte[] fileHolder_,
                              final TempFileManager2 tmpFileManager, final BDPPmtFileHolder pmtFileHolder )
    {
        // Formula records and their spilled records use these two file types.
        super( BatchType.FORMULA_BATCH, fileHolder_, tmpFileManager, pmtFileHolder,
               BDPPmtFileHolder.BDPPmtFileType.FormulaRecords, 
               BDPPmtFileHolder.BDPPmtFileType.FormulaSpilledRecords );
        // The batch type stays FORMULA_BATCH to pass the base check; only the storage type is
        // FORMULA_STORE.
        this.setStorageType( BatchType.FORMULA_STORE);

        //  Save the batch number passed in...
        this.batchNumber = batchNumber;
    }

    /**
     * Return the int batch entry for this store.
     *
     * @return The value passed to the ctor.
     */
    @Override
    int getStorageKey()
    {
        // Fixed by the constructor, so every batch of this store shares one key.
        return this.batchNumber;
    }

    @Override
	void throwUnsupported(int batchIdx)
	{
		//only the current or the next batch index is accepted.
        final int batchNum = this.getBatchCount();
		// Only batchNum - 1 or batchNum is accepted. Example with a count of 3: 2 and 3 pass,
		// while 1 and 4 throw.
		if ( batchIdx > batchNum || batchIdx+1 < batchNum)
        {
            throw new IllegalArgumentException( "InvalidBatchNumber " + batchIdx );
        }
        
        // Equal to the count means the next, not yet existing batch, so a new batch is flagged.
        this.setNewBatch( batchIdx == batchNum);
    }
    
    
}

package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.TempFileManager2;

class FormulaBatch extends AbstractBatch2 {

    private final int number;
    /** Set by DataView from its sortOrderUnchanged when it makes the store. Nothing reads it yet. */
    private boolean sortOrderUnchanged;
    /** The number of formula fields a record holds; set by DataView. Nothing reads it yet. */
    private int fieldCount;

    public FormulaBatch(int n, byte[] ioBuffer, TempFileManager2 tempFileManager, BDPPmtFileHolder bdpp) {
        super(BatchType.formulaBatches, ioBuffer, tempFileManager, bdpp,
                BDPPmtFileHolder.BDPPmtFileType.FormulaRecords, BDPPmtFileHolder.BDPPmtFileType.FormulaSpilledRecords);
        setSecondaryLocation(BatchType.spilledFormulaBatches);
        // Returned by batchNumber. Database batches have no such number.
        number = n;
    }

    void setSortOrderUnchanged(boolean sortOrderUnchanged) {
        this.sortOrderUnchanged = sortOrderUnchanged;
    }

    void setFieldCount(int fieldCount) {
        this.fieldCount = fieldCount;
    }

    @Override
    int batchNumber() {
        return number;
    }

    @Override
    void beginRecord( int position ) {
        int pos = getBatchCount();
        // Example: with 7 batches, beginRecord(7) starts a new batch, beginRecord(6) adds to the
        // last one, and any other value throws.
        if ( position <= pos && position + 1 >= pos ) {
            appendRecord( position == pos );
        }
        else {
            throw new IllegalArgumentException( "InvalidBatchNumber " + position );
        }
    }

}

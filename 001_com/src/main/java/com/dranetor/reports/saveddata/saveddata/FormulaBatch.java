package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.TempFileManager2;

class FormulaBatch extends AbstractBatch2 {

    private final int number;

    public FormulaBatch(int n, byte[] ioBuffer, TempFileManager2 tempFileManager, BDPPmtFileHolder bdpp) {
        super(BatchType.formulaBatches, ioBuffer, tempFileManager, bdpp,
                BDPPmtFileHolder.BDPPmtFileType.FormulaRecords, BDPPmtFileHolder.BDPPmtFileType.FormulaSpilledRecords);
        setSecondaryLocation(BatchType.spilledFormulaBatches);
        // Returned by batchNumber. Database batches have no such number.
        number = n;
    }

    @Override
    int batchNumber() {
        return number;
    }

    @Override
    void setPosition( int position ) {
        int pos = getPosition();
        // Example: with the position at 7, setPosition(7) marks the batch current, setPosition(6)
        // marks it not current, and any other value throws.
        if ( position <= pos && position + 1 >= pos ) {
            setCurrent( position == pos );
        }
        else {
            throw new IllegalArgumentException( "InvalidBatchNumber " + position );
        }
    }

}

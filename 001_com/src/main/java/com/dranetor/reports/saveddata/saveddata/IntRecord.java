/*
 * Stores and reads a record field as one 32-bit int in an IDataBuffer and hands it back as a
 * SortEntry. writeValue is static: it seeks to the offset it is given and writes the int taken
 * from the value. getValue seeks to the record's own offset, inherited from Record, and wraps the
 * int it reads. Either way an IOException is rethrown as a SavedDataException.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.filemanagement.IDataBuffer;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;

class IntRecord extends Record {
    public IntRecord(IDataBuffer dataBuffer, int currentRecordNumber, Batch owner) {
        super(dataBuffer, currentRecordNumber, owner);
    }

    @Override // com.dranetor.reports.saveddata.saveddata.Record
    void initialize(IDataBuffer dataBuffer, int currentRecordNumber, Batch owner) {
        super.initialize(dataBuffer, currentRecordNumber, owner);
    }

    static void writeValue(SortIndexBatch batch, IDataBuffer dataBuffer, int offset, CrystalValue value) throws SavedDataException {
        try {
            dataBuffer.seek(offset);
            // The value must be a SortEntry; any other CrystalValue makes the cast throw
            // ClassCastException before anything is written.
            dataBuffer.writeInt(((SortEntry) value).asInt());
        } catch (IOException e) {
            throw new SavedDataException("JRC00003581", null, SavedDataResources.getFactory(), "FailedToStoreValue", e);
        }
    }

    @Override // com.dranetor.reports.saveddata.saveddata.Record
    CrystalValue getValue(FieldOffsetItem data) throws SavedDataException {
        try {
            // Seeking first is required because the buffer is shared and its position may have
            // been moved by other records.
            this.dataBuffer.seek(this.offset);
            int rawValue = this.dataBuffer.readInt();
            return new SortEntry(rawValue);
        } catch (IOException e) {
            throw new SavedDataException("JRC00003582", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
        }
    }
}

/*
 * Packs a batch number and a record number within that batch into one int, 16 bits each, and
 * serves it as a CrystalValue. Equality, hashing, ordering and storage all work on that packed
 * int, which is always written as four bytes of a 32-bit integer.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.io.IOException;
import java.util.Comparator;

/**
 * 32 bits : high 16 bits is the batch number. 16 bits low is the batch record number.
 * 
 */
final class SortEntry extends CrystalValue {

     static final int ENCODED_SIZE = 4; //integer

    private final int packed;

    /**
     * Wraps an int that is already packed, such as one returned by asInt.
     */
    SortEntry( int packedValue ) {
        assert packedValue >= 0;
        packed = packedValue;
    }

    SortEntry(int batch, int rec) {
        // allow 16 bits for batch number.
        assert 0 <= batch && batch <= 0xFFFF;
        // allow 16 bits for batch record number.
        assert 0 <= rec && rec <= 0xFFFF;
        // Example: batch 3, record 5 gives 3 * 65536 + 5 = 196613, which getHigh turns back into 3
        // and getLow into 5.
        packed = (batch << 16) + rec;
    }

    int asInt() {
        return packed;
    }

    int getHigh() {
        // The unsigned shift keeps the high half nonnegative even when the int's top bit is set.
        return packed >>> 16;
    }

    int getLow() {
        return packed & 0x0ffff;
    }

    @Override
    public int compareTo(Object obj, Comparator ic) {
        SortEntry that = (SortEntry) obj;
        // Both halves lie in 0 to 65535, so these differences cannot overflow. Entries order by
        // batch first, then by record within the batch.
        int r = this.getHigh() - that.getHigh();
        return ( r != 0 ) ? r : this.getLow() - that.getLow();
    }

    @Override
    public boolean equals(Object obj, boolean ignoreCase) {
        if ( this == obj ) {
            return true;
        }
        return (obj instanceof SortEntry) ? packed == ((SortEntry) obj).packed : false;
    }

    @Override
    public int getEncodedSize(ValueType ct) {
        return ENCODED_SIZE;
    }

    public int getEncodedSizeForArchive(ValueType ct) {
        return ENCODED_SIZE;
    }

    @Override
    public ValueType getValueType() {
        return ValueType.int32s;
    }

    @Override
    public int hashCode(boolean ic) {
        return packed;
    }

    @Override
    public void store(ValueType ct, ExtendedDataOutput out) throws IOException {
        out.writeInt(packed);
    }

    public void storeToArchive(ValueType ct, IOutputArchive outputArchive) throws ArchiveException {
        outputArchive.storeInt32(packed);
    }

    @Override
    public String toString() {
        return "[B=" + getHigh() + ";R=" + getLow() + "]";
    }
}

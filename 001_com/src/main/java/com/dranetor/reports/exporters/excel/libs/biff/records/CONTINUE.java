/*
 * Carries a raw byte block. setData rejects arrays longer than 8224 bytes, getDataLength reports
 * the stored length (0 before any data), and getBytes hands back that same array, or null when
 * unset.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.VariableDataLengthBIFFRecord;

import java.nio.BufferOverflowException;

public final class CONTINUE extends VariableDataLengthBIFFRecord
{
    private byte[] data;
    
    public CONTINUE() {
        super(BIFFRecordType.CONTINUE);
    }
    
    public void setData(final byte[] data) {
        if (data.length > 8224) {
            throw new BufferOverflowException();
        }
        // The array is kept by reference, so later changes the caller makes to it show up here.
        this.data = data;
    }
    
    @Override
    public int getDataLength() {
        return (null == this.data) ? 0 : this.data.length;
    }
    
    @Override
    public byte[] getBytes() {
        return this.data;
    }
}

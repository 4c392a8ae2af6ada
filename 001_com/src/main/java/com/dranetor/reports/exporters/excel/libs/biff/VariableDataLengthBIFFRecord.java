package com.dranetor.reports.exporters.excel.libs.biff;

/**
 * Base class for variable data length BIFF records
 */
public abstract class VariableDataLengthBIFFRecord extends BIFFRecordBase {
    /**
     * Creates the record
     *
     * @param type type of the record
     */
    public VariableDataLengthBIFFRecord(BIFFRecordType type) {
        super(type);
    }
}

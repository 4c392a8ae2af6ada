package com.jalrolor.reports.common.archive;

/**
 * Base class for the records in the Records stack.
 */
public class RecordBase {
    protected int value = 0;

    public RecordBase(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * recycleRecord calls this before a record is pooled for reuse.
     */
    public void clearValue() {
        this.value = 0;
    }

}

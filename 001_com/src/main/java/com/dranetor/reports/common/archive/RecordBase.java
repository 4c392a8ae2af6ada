package com.dranetor.reports.common.archive;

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
     * releaseRecord calls this before a record is pooled for reuse.
     */
    public void reset() {
        this.value = 0;
    }

}

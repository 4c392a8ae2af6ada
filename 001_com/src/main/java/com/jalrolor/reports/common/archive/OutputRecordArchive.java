package com.jalrolor.reports.common.archive;

import java.util.Stack;

/**
 * Base implementation for writing records to a RPT Archive. Record based Archives have hierarchical data.
 */
public abstract class OutputRecordArchive
        implements IOutputRecordArchive {
    protected Stack recordStack = new Stack();
    private Stack tslvStack = new Stack();

    /**
     * Reset the Archive, releasing any resources associated with it.
     */
    @Override
    public void reset()
            throws ArchiveException {
        // Clears the pool as well, so records recycled before the reset are not reused after it.
        recordStack.clear();
        tslvStack.clear();
    }

    //
    // Internal wrapper functions.
    //

    public void pushRecord(RecordBase record) {
        recordStack.push(record);
    }

    public void popRecord() {
        // Records leave the stack for the pool; popping with nothing pushed throws
        // EmptyStackException.
        recycleRecord((RecordBase) recordStack.pop());
    }

    protected void recycleRecord(RecordBase record) {
        record.clearValue();
        tslvStack.push(record);
    }

    protected TslvRecord obtainTslvRecord(int tag) {
        if (tslvStack.isEmpty()) {
            return new TslvRecord(tag);
        } else {
            TslvRecord record = (TslvRecord) tslvStack.pop();
            record.value = tag;
            return record;
        }
    }
}

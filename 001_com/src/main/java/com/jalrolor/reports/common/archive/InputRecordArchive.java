package com.jalrolor.reports.common.archive;

import com.jalrolor.reports.common.CommonResources;

import java.util.Stack;

/**
 * Base implementation for reading records from a RPT Archive. Record based Archives have hierarchical data.
 */
public abstract class InputRecordArchive
        implements IInputRecordArchive {
    protected Stack recordStack = new Stack();
    private Stack tslvStack = new Stack();

    /**
     * Reset the Archive, releasing any resources associated with it.
     */
    @Override
    public void reset()
            throws ArchiveException {
        recordStack.clear();
        tslvStack.clear();
    }

    /**
     * Read a record header from the Archive. Continues in the current record.
     *
     * @return the RecordInfo.
     */
    @Override
    public RecordInfo readRecord(RecordType type)
            throws ArchiveException {
        RecordInfo info = new RecordInfo();

        RecordType foundType = readRecordType(info);
        if (!foundType.equals(type)) {
            // The record opened by readRecordType is closed here before throwing, so the caller
            // never has to end it on failure.
            endRecord();
            throw new ArchiveException(
                    CommonResources.getFactory(), "UnexpectedRecordFound");
        }
        return info;
    }

    //
    // Internal wrapper functions.
    //

    public void pushRecord(RecordBase record) {
        recordStack.push(record);
    }

    public void popRecord() {
        // Popped records go to the reuse pool instead of being dropped; popping an empty stack
        // throws EmptyStackException.
        recycleRecord((RecordBase) recordStack.pop());
    }

    protected void recycleRecord(RecordBase record) {
        // Zeroed first so a reused record never carries the previous value.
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

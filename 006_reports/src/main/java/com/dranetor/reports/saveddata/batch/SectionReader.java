/*
 * Adapts SectionBuffer to a DataOwner by mapping each stream and offset accessor the buffer asks
 * for onto one of the owner's cache streams or offsets, so the state lives in the owner rather
 * than here. The setters write straight back to the owner's fields. The static read creates a
 * reader bound only to the owner and runs load on it with the given archive and field manager.
 */
package com.dranetor.reports.saveddata.batch;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.DataStream;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.reportdefinition.BurstingField;
import com.jalrolor.reports.reportdefinition.IFieldManager;

import java.io.IOException;

class SectionReader
        extends SectionBuffer {


    SectionReader(BurstingField target, DataOwner _owner) {
        super(target, _owner);
    }


    private SectionReader(DataOwner _owner) {
        super(_owner);
    }


    /**
     * The four stream getters map as follows: descriptor to the index cache, secondary reader to
     * the value cache, reader to the burst index cache, and writer to the burst value cache.
     */
    DataStream getDescriptor() throws IOException {
        return this.owner.getDbIndexCache();
    }

    DataStream openSecondaryReader()
            throws IOException {
        return this.owner.getDbValueCache();
    }

    DataStream openReader()
            throws IOException {
        return this.owner.getDbBurstIndexCache();
    }

    DataStream openWriter() throws IOException {
        return this.owner.getDbBurstValueCache();
    }


    /**
     * Start is the owner's index offset and end is its formula index offset; setOffset writes the
     * same index offset that getStart reads.
     */
    long getStart() {
        return this.owner.getDbIndexOffset();
    }

    long getEnd() {
        return this.owner.getFormulaIndexOffset();
    }

    /**
     * Length and size both map to the burst index offset, so setSize changes what getLength
     * returns.
     */
    long getLength() {
        return this.owner.getDbBurstIndexOffset();
    }

    long getBase() {
        return this.owner.getDbBurstValueOffset();
    }


    /**
     * needsSecondary reads the owner's swap-pending flag, and setAscending writes that same flag.
     */
    boolean needsSecondary() {
        return this.owner.isBatchSwapPending();
    }

    void setAscending(boolean asc) {
        this.owner.setBatchSwapPending(asc);
    }

    void setOffset(long offset) {
        this.owner.setDbIndexOffset(offset);
    }

    void setSize(long size) {
        this.owner.setDbBurstIndexOffset(size);
    }


    /**
     * Uses the owner-only constructor, so no BurstingField target is set on the reader that loads.
     */
    static void read(ITslvInputRecordArchive reader, DataOwner owner, SectionBuffer dest, IFieldManager context)
            throws ReportException, ArchiveException, IOException {
        new SectionReader(owner).load(reader, context);
    }
}

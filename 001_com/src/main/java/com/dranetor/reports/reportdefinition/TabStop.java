/*
 * Holds an immutable tab stop that pairs a position with an alignment, with tab stops ordered by
 * position. It can be written to an archive as bare fields, first the int32 position and then the
 * alignment enum. It can also be written wrapped in a record, where loadRecord reads the fields
 * and then skips anything left in the record.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.priterio.sdk.enums.AlignmentType;

public final class TabStop implements Comparable<TabStop> {

    private final int position;

    private final AlignmentType alignment;

    /**
     * The write order must match load: position first, then alignment.
     */
    void save(IOutputArchive oar) throws SaveLoadException, ArchiveException {
        oar.storeInt32(this.position);
        oar.storeEnum(this.alignment.intValue());
    }

    void saveRecord(ITslvOutputRecordArchive oar) throws SaveLoadException, ArchiveException {
        // loadRecord expects the same first two header values.
        oar.startRecord(8610, 3072, 1);
        saveContents(oar);
        oar.endRecord();
    }

    private void saveContents(IOutputArchive oar) throws SaveLoadException, ArchiveException {
        save(oar);
    }

    public TabStop(int p, AlignmentType a) {
        this.position = p;
        this.alignment = a;
    }

    @Override // java.lang.Comparable
    public int compareTo(TabStop ts) {
        // Positive when this stop lies further along; for example 250 against 100 gives 150, so
        // sorting places the 100 stop first.
        return this.position - ts.position;
    }

    public int getPosition() {
        return this.position;
    }

    public AlignmentType getAlignment() {
        return this.alignment;
    }

    static TabStop load(IInputArchive iar) throws SaveLoadException, ArchiveException {
        int p = iar.loadInt32();
        AlignmentType a = AlignmentType.fromInt(iar.loadEnum());
        return new TabStop(p, a);
    }

    static TabStop loadRecord(ITslvInputRecordArchive iar) throws SaveLoadException, ArchiveException {
        iar.loadNextRecord(8610, 3072, 8001);
        TabStop ts = load(iar);
        // Skipping the remainder lets a record carry data beyond the two fields that load reads.
        iar.skipRestOfRecord();
        return ts;
    }
}

/*
 * Holds the report definition that a saved record refers to, along with a sequence number and an
 * owned flag, and reads the definition and sequence from an archive record. Subclasses open their
 * own record and then call this readFields through super, so these base fields are read before any
 * subclass fields.
 */
package com.dranetor.reports.saveddata.model;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.DefinitionResolver;

public abstract class DefinitionRecord {
    protected CellValue definition = null;
    private int sequence = 0;
    private boolean owned = false;

    DefinitionRecord() {
    }

    DefinitionRecord(CellValue definition) {
        this.definition = definition;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public CellValue getDefinition() {
        return this.definition;
    }

    /**
     * Returns early when the same instance is passed again; otherwise it simply replaces the
     * reference, which may be null.
     */
    void setDefinition(CellValue definition) {
        if(this.definition == definition) {
            return;
        }

        if(this.definition != null) {
            ;
        }

        this.definition = definition;
        if(this.definition != null) {
            ;
        }

    }

    public boolean isOwned() {
        return this.owned;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }


    void readFields(ITslvInputRecordArchive archive, DefinitionResolver resolver) throws ReportException, ArchiveException {
        archive.loadRecord(64, 1793, 2);
        this.setDefinition(resolver.readDefinition(archive));
        // The sequence comes right after the definition, so the resolver must consume exactly the
        // definition's bytes before this read.
        this.sequence = archive.loadInt32();
        archive.skipRestOfRecord();
    }
}

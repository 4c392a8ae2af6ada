/*
 * Holds one tab stop, a position plus an alignment, ordered naturally by position and able to
 * persist itself in two ways. write and read carry the position in the archive's tag slot and the
 * alignment's integer value in its length slot, in that order. The record forms wrap the same two
 * values between a start-record and an end-record call. fromRecord builds a default stop and then
 * fills it from a record.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.enums.AlignmentType;

public class TabStop implements Comparable
{
    // position
    private int position;
    // alignment
    private AlignmentType alignment;
    
    /**
     * Default tab stop: position 0 with alignment defaultAlign.
     */
    TabStop() {
        this.position = 0;
        this.alignment = AlignmentType.defaultAlign;
    }
    
    TabStop(final int position, final AlignmentType alignment) {
        this.position = 0;
        this.alignment = AlignmentType.defaultAlign;
        this.position = position;
        this.alignment = alignment;
    }
    
    /**
     * Orders by ascending position by subtraction; e.g. 720 against 1440 gives -720. Stops at the
     * same position compare as 0 whatever their alignment. The argument must be a TabStop, or the
     * cast throws ClassCastException.
     */
    public int compareTo(final Object o) {
        return this.position - ((TabStop)o).position;
    }
    
    // position
    public int getPosition() {
        return this.position;
    }
    
    // alignment
    public AlignmentType getAlignment() {
        return this.alignment;
    }
    
    /**
     * The read side must take the values in this same order: position first, then alignment.
     */
    private void writeContents(final IOutputArchive outputArchive) throws SaveLoadException, ArchiveException {
        outputArchive.writeTag(this.position);
        outputArchive.writeLength(this.alignment.value());
    }
    
    void write(final IOutputArchive outputArchive) throws SaveLoadException, ArchiveException {
        this.writeContents(outputArchive);
    }
    
    private void readContents(final IInputArchive inputArchive) throws SaveLoadException, ArchiveException {
        this.position = inputArchive.readTag();
        this.alignment = AlignmentType.fromInt(inputArchive.readLength());
    }
    
    void read(final IInputArchive inputArchive) throws SaveLoadException, ArchiveException {
        this.readContents(inputArchive);
    }
    
    // writes the tab stop as its own record
    void writeRecord(final ITslvOutputRecordArchive tslvOutputRecordArchive) throws SaveLoadException, ArchiveException {
        tslvOutputRecordArchive.startRecord(202, 1792, 1);
        this.writeContents(tslvOutputRecordArchive);
        tslvOutputRecordArchive.endRecord();
    }
    
    static TabStop fromRecord(final ITslvInputRecordArchive tslvInputRecordArchive) throws SaveLoadException, ArchiveException {
        final TabStop tabStop = new TabStop();
        tabStop.readRecord(tslvInputRecordArchive);
        return tabStop;
    }
    
    // reads the tab stop from its own record
    void readRecord(final ITslvInputRecordArchive tslvInputRecordArchive) throws SaveLoadException, ArchiveException {
        // Reads the two values inline, in the order writeContents writes them, instead of calling
        // readContents.
        tslvInputRecordArchive.startRecord(202, 1792, 101);
        this.position = tslvInputRecordArchive.readTag();
        this.alignment = AlignmentType.fromInt(tslvInputRecordArchive.readLength());
        tslvInputRecordArchive.endRecord();
    }
}

/*
 * Base for objects that tie a report item to its container and an offset within it. The subclass
 * is chosen by container type: section, grid or group section. Defaults answer false, null or a
 * zero offset, and getX and getY read through getOffset. create picks the subclass for a live
 * container; read picks it from an archive record id.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.ArchiveException;

abstract class FormatAdapter {
    protected FormatAdapter() {
    }

    boolean isRoot() {
        return false;
    }

    boolean isSection() {
        return false;
    }

    boolean isLocked() {
        return false;
    }

    boolean isSuppressed() {
        return false;
    }

    boolean isEmpty() {
        return false;
    }

    Formatting getSection() {
        return null;
    }

    abstract void setSection(Formatting section);

    TwipPoint getOffset() {
        return TwipPoint.ZERO_POSITION;
    }

    abstract void setOffset(TwipPoint offset);

    abstract void copyFrom(FormatAdapter other);

    int getX() {
        return this.getOffset().x;
    }

    int getY() {
        return this.getOffset().y;
    }

    abstract void write(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException;

    /**
     * The record is loaded only to read its id, and the chosen subclass's read receives the same
     * reader. An unknown id fails the assertion and, if execution continues, yields null.
     */
    static FormatAdapter read(ITslvInputRecordArchive reader) throws ReportException, ArchiveException {
        // The record type selects the concrete adapter
        switch (reader.loadAnyRecord(new RecordInfo()).id) {
            case 190: {
                return SectionFormat.read(reader);
            }
            case 330: {
                return PositionRef.read(reader);
            }
            case 331: {
                return GroupFormat.read(reader);
            }
        }
        CrystalAssert.check(false, "Unexpected FileFormat");
        return null;
    }

    /**
     * Types are checked with instanceof in this order. Any other container fails the assertion and
     * returns null.
     */
    static FormatAdapter create(ReportObjectHolder page, TwipPoint offset) {
        if (page instanceof Formatting) {
            return new SectionFormat((Formatting)page, offset);
        }
        if (page instanceof ReportGridBase) {
            return new PositionRef((ReportGridBase)page, offset);
        }
        if (page instanceof GroupSection) {
            return new GroupFormat((GroupSection)page, offset);
        }
        CrystalAssert.check(false, "Containing object is not a valid type");
        return null;
    }
}

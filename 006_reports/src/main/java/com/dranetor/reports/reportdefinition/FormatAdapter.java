package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FormatState;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.RecordHeader;
import com.dranetor.reports.common.serialization.SerializationException;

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

    FormatState getOffset() {
        return FormatState.ORIGIN;
    }

    abstract void setOffset(FormatState offset);

    abstract void copyFrom(FormatAdapter other);

    /**
     * The coordinates come from getOffset, which is the origin unless a subclass overrides it.
     */
    int getX() {
        return this.getOffset().x;
    }

    int getY() {
        return this.getOffset().y;
    }

    abstract void write(BinaryWriter writer) throws ReportException, SerializationException;

    /**
     * Reads the record header and dispatches on its type. An unknown type fails the assertion and
     * returns null.
     */
    static FormatAdapter read(BinaryReader reader) throws ReportException, SerializationException {
        // The record type selects the concrete adapter
        switch (reader.readHeader(new RecordHeader()).recordType) {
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
     * Wraps the container in the matching adapter. A section is checked before a grid, which is
     * checked before a group section; any other type gives null.
     */
    static FormatAdapter create(ReportObjectHolder page, FormatState offset) {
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

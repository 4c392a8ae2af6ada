/*
 * Base for layout and format elements that are read from a record stream. Most state queries
 * default to false or null, and subclasses must supply the two setters and writeFormat. Format
 * alignment and width are the x and y of getFormatInfo(), so overriding getFormatInfo changes
 * both. readFormat reads a record id and hands the stream to the reader for that record type.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ScreenPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.io.RecordId;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

abstract class ReportElement {
    public ReportElement() {
    }

    boolean isEmpty() {
        return false;
    }

    boolean isHidden() {
        return false;
    }

    boolean isLocked() {
        return false;
    }

    boolean isDirty() {
        return false;
    }

    boolean isReadOnly() {
        return false;
    }

    ObjectSource getLayoutInfo() {
        return null;
    }

    abstract void setLayoutInfo(ObjectSource objectSource);

    ScreenPoint getFormatInfo() {
        return ScreenPoint.DEFAULT;
    }

    abstract void setFormatInfo(ScreenPoint screenPoint);

    int getFormatAlignment() {
        return getFormatInfo().x;
    }

    int getFormatWidth() {
        return getFormatInfo().y;
    }

    abstract void writeFormat(ITslvOutputRecordArchive reportEventListener) throws ReportException, ReadException;

    /**
     * An unrecognised record type is reported through CrystalAssert. If that call returns, the
     * result is null, so callers must handle a null element.
     */
    static ReportElement readFormat(ITslvInputRecordArchive oleLiteStrm) throws ReportException, ReadException {
        ReportElement element;
        RecordId oleID = oleLiteStrm.readRecordId(new RecordId());
        switch (oleID.type) {
            case 190:
                element = ElementSize.readFormat(oleLiteStrm);
                break;
            case 330:
                element = ObjectSizeData.readFrom(oleLiteStrm);
                break;
            case 331:
                element = PaddingProperties.readFormat(oleLiteStrm);
                break;
            default:
                CrystalAssert.checkWithMessage(false, "Unexpected FileFormat");
                element = null;
                break;
        }
        return element;
    }
}

/*
 * Formats a box drawing object. It keeps four per-edge closed flags inherited from
 * DrawingObjectFormatter. Each edge reports as closed when its flag is set or the box definition
 * shows a border. The top and bottom state is written as a bit mask into the box's archive record.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.BoxObject;

public class FormattedBoxObject extends DrawingObjectFormatter
{
    protected FormattedBoxObject(BoxObject boxObject, TwipSize size) throws FormatException {
        super(boxObject, size);
    }

    public String toString() {
        return "Formatted box object (" + reportObject.getName() + ")";
    }

    /**
     * Each setter stores its argument in one edge flag, paired as written: setHighlighted to top,
     * setResized to bottom, setMoved to left and setHidden to right.
     */
    void setHighlighted(boolean hi) {
        closedAtTop = hi;
    }

    void setResized(boolean hi) {
        closedAtBottom = hi;
    }

    void setMoved(boolean hi) {
        closedAtLeft = hi;
    }

    void setHidden(boolean hi) {
        closedAtRight = hi;
    }

    BoxObject getBoxObject() {
        return (BoxObject)reportObject;
    }

    /**
     * A shown border closes every edge whatever the stored flags hold, so these getters can return
     * true after a setter stored false.
     */
    public boolean isClosedAtTop() {
        return (closedAtTop || getBoxObject().getShowBorder());
    }

    public boolean isClosedAtBottom() {
        return (closedAtBottom || getBoxObject().getShowBorder());
    }

    public boolean isClosedAtLeft() {
        return (closedAtLeft || getBoxObject().getShowBorder());
    }

    public boolean isClosedAtRight() {
        return (closedAtRight || getBoxObject().getShowBorder());
    }

    public void encapsulate(EncapsulationInfo encapInfo, ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException {
        // The record is opened before the base class writes its fields so that they land inside
        // it, and the flags integer follows them. Example: a shown border gives flags 3, and
        // closedAtTop alone gives 1. The left and right flags are not written.
        writer.startRecord(68, encapInfo.getId(), 1);
        super.encapsulate(encapInfo, writer);

        // bit 0: closed at top, bit 1: closed at bottom
        int flags = 0;

        if (closedAtTop || getBoxObject().getShowBorder())
            flags |= 1;

        if (closedAtBottom || getBoxObject().getShowBorder())
            flags |= 2;

        writer.storeInt32(flags);
        writer.endRecord();
    }

    protected boolean isBorderShown() {
        return getBoxObject().getShowBorder();
    }
}

/*
 * Container formatter whose children always share its X position. It can always split, and it
 * serialises itself as a record that adds a limit derived from the parent grid. setX moves each
 * child to the container's X position after setting its own. write emits a record header, the base
 * fields, the limit, a flags byte and the limit again, in that order, inside one record.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.TextObject;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;

public class NestedObjectContainer extends AbstractFormatObject
{
    NestedObjectContainer(ContainerFormatter parent, ReportObject obj, int index)
    {
        super(parent, obj, index);
    }

    /**
     * Override to ensure that child X position is always the same as container's X position.
     *
     * @param xPosition
     */
    void setX(int xPosition)
    {
        // setting the container position as usual
        super.setX(xPosition);

        // setting the position of this container's children to the same value
        // as this container's:
        int childCount = getChildCount();

        FormatChild child;
        for (int i = 0; i < childCount; i++)
        {
            child = getChild(i);
            CrystalAssert.check(child != null);
            // Children get the same absolute X as the container, not an offset from it.
            child.setXPosition(xPosition);
        }
    }

    void addChild(FormatChild child)
    {
        super.addChild(child);
    }

    TextObject getNestedDefinition()
    {
        return definition.getTopObject();
    }

    boolean canSplit()
    {
        return true;
    }

    public void write(EncapsulationInfo enc, ITslvOutputRecordArchive w) throws EncapsulationException, ArchiveException
    {
        w.startRecord(55, 1360, 1);
        super.write(enc, w);
        // The parent's report object must be a GridObject, or this cast fails.
        GridObject crossTab = (GridObject)parent.getReportObject();
        int offset = parent.getOffsetOf(this);
        // The limit is the container's offset within its parent plus the grid's width; for
        // example, offset 300 and width 2000 give 2200.
        int limit = offset + crossTab.getWidthWithDefault();
        w.storeInt32(limit);
        byte flags = 0;
        // Bit 0x01 is set only when the border has no label; all other bits stay zero.
        if (definition.getBorder().getLabel() == null)
        {
            flags |= 0x01;
        }
        w.storeInt8u(flags);
        w.storeInt32(limit);
        w.endRecord();
    }
}

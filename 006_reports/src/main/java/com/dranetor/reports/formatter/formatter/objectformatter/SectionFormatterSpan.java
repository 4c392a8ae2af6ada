/*
 * Holds the row of grid cells for an OLAP section head. It reports the head definition as its
 * owner and returns empty content text. encapsulateRow writes each child at grid position (index,
 * i), temporarily shifting the encapsulation offset by the child's location. layout drops results
 * that point at the row itself, and formatAt and shouldCutLeaf govern where the row may be cut.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.OlapSectionHead;

import java.util.List;

public class SectionFormatterSpan extends FlowContainer
{


    private OlapSectionHead definition;

    public SectionFormatterSpan(FormatNode parentRow,
            FormatNode previous, OlapSectionHead def)
    {
        super(parentRow, previous);
        definition = def;
    }

    /**
     * Useful for debugging.
     * @return description of this drawobject
     */
    public String toString()
    {
        return "Formatted olap section head row object";
    }

    /**
     * @return short description
     */
    public String getName()
    {
        return "Olap section head row";
    }


    /**
     * Get content string
     */
    public String getContentText()
    {
        String cs = "";

        return cs;
    }



    /**
     * @return the section head definition
     */
    public Object getOwner()
    {
        return definition;
    }




    /**
     * Every child must be a GridCellFormatter; the cast below fails for any other type.
     */
    void encapsulateRow(EncapsulationInfo encapInfo, ITslvOutputRecordArchive encap,
            int index)
            throws EncapsulationException, ArchiveException
    {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {

            // Write grid coordinates
            GridCellFormatter child = (GridCellFormatter) getChild(i);

            TwipPoint childLoc = getChildLocation((FormattedObject) child);

            TwipSize offset = encapInfo.getOffset();
            // The offset changes only for children away from the origin, for example offset (100,
            // 0) with a child at (250, 40) encapsulates with (350, 40).
            if ((childLoc.x != 0) ||
                (childLoc.y != 0)) {
                TwipSize offsets =
                        new TwipSize(offset.cx + childLoc.x,
                                               offset.cy + childLoc.y);
                encapInfo.setOffset(offsets);
            }
            // The grid column is the child's position in the child list; the row comes from the
            // caller.
            encapInfo.setGridPosition(index, i);

            // encapsulate the drawing object
            try {
                child.encapsulate(encapInfo, encap);
            } finally {
                // Restoring the saved offset even when encapsulate throws keeps offsets from
                // piling up across children and leaves the caller's offset unchanged.
                encapInfo.setOffset(offset);
            }

        }

    }



    /**
     * Returns null when the layout result is this object itself.
     */
    public LayoutResult layout(TwipPoint availRegion, List childObjects)
    {

        LayoutResult line = super.layout(availRegion, childObjects);

        if ((line != null) && equals(line.item))
        {
            return null;
        }

        return line;
    }

    /**
     * Cuts this object at the given position, which must lie strictly inside it.
     */
    public FormatNode formatAt(int yPos) throws FormatterException
    {
        CrystalAssert.check(yPos < getWidth() && yPos > 0);

        return super.formatAt(yPos);

    }

    protected boolean shouldCutLeaf(FormattedObject leaf, int backstopPosition)
    {
        TwipRect leafVC = getChildBounds(leaf);
        TwipPoint leafCtl = getChildLocation(leaf);

        // A leaf is cut when its bottom runs past the backstop and its x location lies before it;
        // for example, with backstop 500 a leaf at x 100 with bottom 700 is cut, while one with
        // bottom 450 is not.
        if ((leafVC.getBottom() > backstopPosition) && (leafCtl.x < backstopPosition))
        {
            return true;
        }
        return false;
    }

    protected Object getChildKey(FormattedObject obj)
    {
        // Children formatted for the same owner object map to the same key.
        return obj.getOwner();
    }


}

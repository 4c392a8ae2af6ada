package com.dranetor.reports.formatter.formatter.linemodel.rtf;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedlinemodel.ILMRichTextObject;
import com.dranetor.reports.formatter.formatter.linemodel.AbstractLMObject;
import com.dranetor.reports.formatter.formatter.linemodel.LMUserData;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.LayoutUnit;
import com.priterio.sdk.enums.AlignmentType;

import java.util.ArrayList;

import javax.swing.text.TabStop;

public class LMRichTextObject extends AbstractLMObject implements
        ILMRichTextObject
{

    // Text line
    private IFCMTextLine textLine = null;

    /** Tab stops */
    private ArrayList<TabStop> tabStops = new ArrayList<TabStop>();

    /**
     * The empty string flag.
     */
    private boolean emptyString;

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.formattedlinemodel.ILMRichTextObject#getTabStopCount()
     */
    @Override
    public int getTabStopCount()
    {
        return tabStops.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.formattedlinemodel.ILMRichTextObject#getTabStopOffsetByIndex(int)
     */
    @Override
    public int getTabStopOffsetByIndex(int i)
    {
        // An index out of range fails the assertion, but the list access below still throws.
        if (i >= tabStops.size())
        {
            CrystalAssert.ASSERT(false);
        }
        // The tab stop position is a float and is cut to an int.
        return (int) tabStops.get(i).getPosition();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.formattedlinemodel.ILMRichTextObject#getTabStopAlignmentByIndex(int)
     */
    @Override
    public AlignmentType getTabStopAlignmentByIndex(int i)
    {
        if (i >= tabStops.size())
        {
            CrystalAssert.ASSERT(false);
        }
        return toAlignment(tabStops.get(i));
    }

    /**
     * Convert TabStop into Alignment
     * 
     * @param tabStop
     *            TabStop for converted
     * @return Alignment corresponding to the TabStop
     */
    private AlignmentType toAlignment(TabStop tabStop)
    {
        switch (tabStop.getAlignment())
        {
            case TabStop.ALIGN_LEFT:
                return AlignmentType.left;
            case TabStop.ALIGN_RIGHT:
                return AlignmentType.right;
            case TabStop.ALIGN_CENTER:
                return AlignmentType.centred;
            case TabStop.ALIGN_DECIMAL:
                return AlignmentType.decimal;
            // Bar tab stops and unknown alignments have no match and give null, so callers must
            // handle null.
            case TabStop.ALIGN_BAR:
            default:
                return null;
        }
    }

    /**
     * Return the IFCM text line object from which this layout text object was
     * derived.
     * 
     * @return the IFCM representation of the text line
     */
    @Override
    public IFCMTextLine getTextLine()
    {
        // Text line is only set through copyUserData; calling this before layout throws
        // IllegalStateException.
        if (textLine != null)
        {
            // Success
            return textLine;
        }

        // We shouldn't make it here!
        CrystalAssert.ASSERT(false);

        // Failure
        throw new IllegalStateException();
    }

    /**
     * Applies the specified layout to this text object. To perform the assignment,
     * the model line and position is unknown. Only a layout unit is specified. The
     * text object will have to extract the line information directly from the
     * layout unit information.
     *
     * @param unit the layout for this text object.
     */
    @Override
    public final void applyLayout(LayoutUnit unit)
    {
        // When Java assertions are off, a null unit fails in the next call instead of here.
        assert unit != null;
        // set the object's original bounding box
        super.setLayoutBounds(unit);
        // transfer drawing information from the layout unit
        LMUserData userData = unit.getUserData();
        if (null != userData)
        {
            copyUserData(userData);
        }
        else
        {
            // A missing user data only trips Java assertions; the object keeps its old text line
            // and tab stops.
            assert false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.formatter.formatter.linemodel.AbstractLMObject#copyUserData(com.dranetor.reports.formatter.formatter.linemodel.LMUserData)
     */
    @Override
    public final void copyUserData(LMUserData userData)
    {
        super.copyUserData(userData);
        // Linked to the text, linked variable attributes
        this.textLine = userData.textLine;
        // Tab stops are replaced, not merged, so applying a layout twice does not duplicate them.
        this.tabStops.clear();
        this.emptyString = userData.emptyString;

        // The stops are copied into this object's own list; the TabStop objects themselves are
        // shared with the user data.
        for (TabStop tabStop : userData.tabStops)
        {
            this.tabStops.add(tabStop);
        }
    }

    /**
     * Returns true if the string is empty string.
     * 
     * @return true if the string is empty string.
     */
    @Override
    public boolean getIsEmptyString()
    {
        return emptyString;
    }
}

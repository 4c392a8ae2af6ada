/*
 * Adapts one formatted report area to the IRCMAreaObject view and exposes each of its sections as
 * an RCMAreaContentObject that is created on first request. Most properties are read from the
 * area's first section definition or from the RFReportArea itself, and the background colour falls
 * back to the enclosing subreport object. Content objects can be linked to the same-index objects
 * of a previous area. setPreviousArea must be called before those objects are first requested for
 * the link to be made, and reset drops the link again. Position is always zero, the area can
 * always grow, and it has no container-level objects.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.recordformatter.RFReportArea;
import com.dranetor.reports.recordcontentmodel.IRCMAreaObject;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMSectionObject;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IAdornments;
import com.dranetor.reports.reportdefinition.Section;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

final class RCMArea implements IRCMAreaObject
{

    /**
    * Holds the minimum content size for this object the first time it is
    * requested.
    */
    private TwipSize minimumContentSize = null;

    /**
     * Source of the sections, flags, area code and background colour; the constructor asserts it
     * is non-null.
     */
    private final RFReportArea reportArea;

    /**
     * One slot per section index, padded with null by getContainedObject and filled on first
     * request; only RCMAreaContentObject instances are stored despite the declared element type.
     */
    private final List<IRCMSectionObject> containedObjects =
            new ArrayList<IRCMSectionObject>();

    private final RCMSupervisor supervisor;

    /**
     * May be null; used only as the fallback for the displayed background colour.
     */
    private final RCMSubreportObject subreportObject;

    /**
     * Area whose content objects become predecessors of this area's objects; null when no area is
     * linked.
     */
    private RCMArea previousArea = null;

    RCMArea(RFReportArea reportArea,
            RCMSupervisor supervisor,
            RCMSubreportObject subreportObject)
    {
        assert(null != reportArea);

        this.reportArea = reportArea;
        this.supervisor = supervisor;
        this.subreportObject = subreportObject;
    }

    private Section getSection()
    {
        // Always section 0, so keepTogether, suppression, name and minimum size all describe the
        // area's first section.
        return reportArea.getSection(0).getSection();
    }

    private Area getArea()
    {
        return getSection().getArea();
    }

    void reset()
    {
        // Existing content objects are kept and only their predecessor links are cleared; objects
        // created afterwards get no predecessor until setPreviousArea is called again.
        previousArea = null;

        // The list is declared with IRCMSectionObject but holds RCMAreaContentObject
        // instances, hence the double cast.
        for ( RCMAreaContentObject containedObject : (List<RCMAreaContentObject>)(List)containedObjects )
        {
            // Slots that were never requested are still null and are skipped.
            if ( null != containedObject )
            {
                containedObject.clearPrevious();
            }
        }
    }

    void setPreviousArea(RCMArea previousArea)
    {
        this.previousArea = previousArea;
    }

    public AreaCode getAreaCode()
    {
        return reportArea.getAreaCode();
    }

    public int getContainedObjectCount()
    {
        // Counts the report area's sections, not the created content objects, so it can exceed
        // containedObjects.size() until getContainedObject pads the list.
        return reportArea.getSectionCount();
    }

    public IRCMContentObject getContainedObject(int index)
    {
        int sectionCount = reportArea.getSectionCount();
        // Pads with null up to the current section count, e.g. 3 sections and an empty list give
        // [null, null, null]; an index at or past the section count then fails in get with
        // IndexOutOfBoundsException.
        if ( containedObjects.size() < sectionCount )
        {
            for ( int i = containedObjects.size(); i < sectionCount; i++ )
            {
                containedObjects.add(null);
            }
        }

        RCMAreaContentObject containedObject = (RCMAreaContentObject)containedObjects.get(index);
        if ( null == containedObject )
        {
            // Created once per index and returned unchanged on later calls.
            containedObject = new RCMAreaContentObject(this, reportArea.getSection(index), supervisor);
            if ( null != previousArea )
            {
                // Asks the previous area for its object at the same index, creating it there if
                // needed; this throws if the previous area has fewer than index+1 sections.
                containedObject.setPrevious((RCMAreaContentObject)previousArea.getContainedObject(index));
            }
            ((List)containedObjects).set(index, containedObject);
        }
        return containedObject;
    }

    public TwipPoint getPosition()
    {
        return TwipPoint.ZERO_POSITION;
    }

    public boolean keepTogether()
    {
        return getArea().getSectionProperties().isKeepTogether();
    }

    public boolean canGrow()
    {
        return true;
    }

    public IAdornments getAdornments()
    {
        return null;
    }

    public Color getBackgroundColour()
    {
        return reportArea.getBackgroundColor();
    }

    /**
    * See {@link IRCMObject#getDisplayedBackgroundColour()}
    */
    public Color getDisplayedBackgroundColour()
    {
        Color backgroundColour = getBackgroundColour();
        if ( null != backgroundColour )
        {
            return backgroundColour;
        }
        else
        {
            // Null when neither this area nor any subreport supplies a colour.
            return (null == subreportObject) ? null :
                    subreportObject.getDisplayedBackgroundColour();
        }
    }

    /**
    * Area has no container objects
    * @return 0
    */
    public final int getContainerLevelObjectCount()
    {
        return 0;
    }

    /**
    * Should never be called
    * @throws IndexOutOfBoundsException
    */
    public final IRCMContentObject getContainerLevelObject(int index)
    {
        throw new IndexOutOfBoundsException();
    }

    /**
     *  This method returns the size of the area's first section
     */

    public TwipSize getMinimumContentSize()
    {
        // Computed on the first call and cached, so later changes to the section's size are not
        // seen.
        if (minimumContentSize == null)
        {
            Section section = this.getSection();

            minimumContentSize = new TwipSize(section.getHeight(),
                                              section.getWidth());
        }

        return minimumContentSize;
    }

    /**
     *  @return the same size as {@link #getMinimumContentSize()}
     */
    public TwipSize getMinimumFullSize()
    {
        return getMinimumContentSize();
    }

    public boolean suppressed()
    {
        return reportArea.isSuppressedFlag();
    }

    public boolean hasSuppressionFormula()
    {
        // True only when the first section's suppress formula exists and has code.
        return ! FormulaFieldDefinition.isNullOrNoCode(getArea().getSectionProperties().
                getSuppressFormula());
    }

    public boolean suppressedByDesign()
    {
        return getArea().getSectionProperties().isSuppressed();
    }

    public boolean hidden()
    {
        return reportArea.isHiddenFlag();
    }

    public String getObjectName()
    {
        return getArea().getName();
    }

}

package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.ReportFormatInfoBase;

/**
 * Keeps track of a section start and end positions.
 */
class SectionPositionTracker implements RepeatingState
{
    /**
     * A structure to hold the start and end positions of a particular section.
     */
    static class PositionPair
    {
        public final DataPosition startPosition;
        public final DataPosition endPosition;

        PositionPair(final DataPosition startPosition, final DataPosition endPosition)
        {
            this.startPosition = startPosition;
            this.endPosition = endPosition;
        }
    }

    /**
     * The GroupPath that we came from.
     */
    private GroupPath previousPath = null;

    /**
     * The start position of the current section. Null if we haven't found (or decided to pursue)
     * one yet.
     */
    private DataPosition startPosition = null;

    /**
     * The end position of the current section. Null if we haven't found (or decided to pursue)
     * one yet.
     */
    private DataPosition endPosition = null;

    /**
     * Whether the tracked positions are reported; while false the getters return null.
     */
    private boolean active = true;

    /**
     * The path in the group heirarchy that the position pair was found relative to.
     */
    private GroupPath anchorPath = null;

    /**
     * The level of the group heirachy relative to which the section was found.
     */
    private int anchorLevel = 0;

    /**
     * Tracking happens only while this format info is flagged.
     */
    private final ReportFormatInfoBase formatInfo;

    SectionPositionTracker(final ReportFormatInfoBase formatInfo)
    {
        this.formatInfo = formatInfo;
    }

    public DataPosition getStartPosition()
    {
        // While inactive, both getters return null even though the positions are kept.
        return active ? startPosition : null;
    }

    public DataPosition getEndPosition()
    {
        return active ? endPosition : null;
    }

    public void setRepeating(boolean active)
    {
        this.active = active;
    }

    /**
     * A section may start only outside a section end, at a detail or group header, and only once
     * the retained children already hold a data position.
     */
    private boolean canStartSection(final IObjectFormatter nextChild, final FormattedObjectContainer retainedChildrenHolder)
    {
        final DataPosition startPosition = nextChild.getCurrentPosition();
        if (startPosition.isInSectionEnd())
        {
            return false;
        }

        final DataPosition retainedStartPosition = retainedChildrenHolder.findDataPosition(false, false);

        if ((startPosition.isDetailArea() || startPosition.isGroupHeader()) &&
            retainedStartPosition != null)
        {
            return true;
        }

        return false;
    }

    public void prepareRepeat(final IObjectFormatter nextChild, final FormattedObjectContainer currentNestedFormattedObjects)
    {
        // Unflagged format info disables tracking entirely.
        if (!formatInfo.isFlagged())
        {
            return;
        }

        DataPosition startPosition = nextChild.getCurrentPosition();
        // Section-end positions, and page header and footer positions (no group path), are ignored
        // and leave previousPath unchanged.
        if (startPosition.isInSectionEnd() || startPosition.isRepeated())
        {
            return;
        }

        GroupPath groupPath = null;

        try
        {
            groupPath = nextChild.getCurrentGroupPath();
        }
        catch (final DataEngineException e)
        {
            // On failure groupPath stays null and the call returns below without tracking.
            CrystalAssert.ASSERT(false, e.getMessage());
        }

        if (groupPath == null)
        {
            return;
        }

        // decide whether the currently tracked section positions are still valid for this path
        if (endPosition != null)
        {
            boolean clearSectionPositions = false;

            // With the anchor at or above this path's level, the positions are dropped only if the
            // paths differ within the first anchorLevel levels.
            if (anchorLevel <= groupPath.getGroupLevel())
            {
                try
                {
                    clearSectionPositions = FormattedRowFormatter.pathsDiffer(anchorPath, groupPath, anchorLevel);

                }
                catch (final IndexOutOfBoundsException e)
                {
                    CrystalAssert.ASSERT(false);
                }
            }
            else
            {
                // we were deeper in the group hierarchy, so the section positions are invalid
                clearSectionPositions = true;
            }
            if (clearSectionPositions)
            {
                endPosition = null;
                this.startPosition = null;
                anchorPath = null;
                anchorLevel = 0;
                // Clearing also makes the tracker active again.
                active = true;
            }
        }

        if (canStartSection(nextChild, currentNestedFormattedObjects))
        {
            final boolean[] groupRegionFlags = formatInfo.getGroupRegionFlags();
            int flagLength = groupRegionFlags.length;

            boolean startSection = false;
            // i is a 1-based group level, and its flag is at index i - 1. After the loop, i is the
            // level at which a section starts. For example, flags [false, true], path level 2 and
            // a previous level of 1 start a section at level 2.
            int i = 1;
            for (; i <= flagLength; i++)
            {
                if (groupRegionFlags[i - 1])
                {
                    if (groupPath.getGroupLevel() < i)
                    {
                        break; // bail if this path doesn't go deep enough
                    }
                    else if (previousPath == null || previousPath.getGroupLevel() < i)
                    {
                        // we came from no path at all or from a less deeply nested one
                        startSection = true;
                        break;
                    }

                    try
                    {
                        startSection = FormattedRowFormatter.pathsDiffer(previousPath, groupPath, i);
                    }
                    catch (final IndexOutOfBoundsException e)
                    {
                        CrystalAssert.ASSERT(false);
                    }
                    if (startSection)
                    {
                        break;
                    }
                }
            }

            if (startSection)
            {
                boolean track = true;
                // a section already tracked at a lower level takes precedence
                if (endPosition != null && active && anchorLevel < i)
                {
                    track = false;
                }

                if (track)
                {
                    // The start comes from the nested objects and the anchor records this path and
                    // level.
                    this.startPosition = findStartPosition(currentNestedFormattedObjects);
                    endPosition = startPosition;
                    anchorPath = groupPath;
                    anchorLevel = i;
                    active = true;
                }
            }
        }

        if (!startPosition.isInSectionEnd())
        {
            previousPath = groupPath;
        }
    }

    private DataPosition findStartPosition(final FormattedObjectContainer currentNestedFormattedObjects)
    {
        // Prefers the first filtered position. Falls back to the other search when there is none
        // or it sits at a section start.
        DataPosition dp = currentNestedFormattedObjects.findLastDataPositionFiltered(false, false);

        if (dp == null || dp.isAtSectionStart())
        {
            dp = currentNestedFormattedObjects.findLastDataPositionFiltered(true, false);
        }

        return dp;
    }

}

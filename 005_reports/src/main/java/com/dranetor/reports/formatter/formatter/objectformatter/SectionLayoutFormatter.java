/*
 * Places the items of a section one below another and inserts dead space so that a section
 * following a group or page break does not overlap space used by earlier sections. formatNext
 * first revises the pending page-conflict break (pendingPosition, pendingCheckpoint, savedLine,
 * savedIndex), refreshes the shared row, records the page manager's current line in lastLine, then
 * formats in a separate layout or through the base class. layoutSection resumes from currentItem
 * and lastOffset, placing only items added since its previous call, and records section bottoms in
 * sectionHeights. canBreakBefore compares lastLine with the current line to decide between reusing
 * dead space and clearing earlier bottoms.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.Utilities.Extent;
import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.FormatterException;

import java.util.ArrayList;

public class SectionLayoutFormatter extends BaseSectionFormatter
{
    /**
     * Page manager's current line captured at the latest non-first-row formatNext call that had
     * one; it is the previous line that updatePendingBreak and canBreakBefore compare against.
     */
    private IntPath lastLine = null;
    /**
     * Line and 1-based prefix length stored with the pending break; they are cleared together with
     * pendingPosition and pendingCheckpoint.
     */
    private IntPath savedLine = null;
    private int savedIndex = 0;
    /**
     * The position being formatted while the row is updated; null otherwise.
     */
    protected PageKey dataPosition = null;

    /*
    * Indices: 0 for new group, 1 for first column, 2+ for position fields,
    * position field count + 2 for last page
    **/
    private int[] sectionHeights;
    /**
     * lastOffset and currentItem let layoutSection continue from the offset and item where its
     * previous call stopped.
     */
    private int lastOffset = 0;
    private int currentItem = 0;

    public SectionLayoutFormatter(ObjectFormatterContext sectionFormatterContext, FormatContext s, int rowIndex)
    {
        super(sectionFormatterContext, s, rowIndex);
        // The slot count is position fields plus three. With 2 position fields there are 5 slots:
        // 0 for new group, 1 for first column, 2 and 3 for position fields 0 and 1, and 4 for last
        // page.
        sectionHeights = new int[ (getReport().getPositionFieldCount() + 3)];
    }

    /**
     * True only when layout groups are enabled and the section options are not empty. Then first
     * or last page positions qualify if a page break is defined, and only last page positions
     * otherwise.
     */
    private boolean needsSpecialLayout(PageKey dataPosition)
    {
        com.dranetor.reports.reportdefinition.SectionOptions secty = getReport().getSectionOptions();
        boolean x = (getReport().getFormatOptions().usesLayoutGroups() && secty.getCount() > 0);
        if (x)
        {
            // if it has at least one page break, put it in layout per page group
            if (secty.hasPageBreak())
            {
                return dataPosition.isLastPage() || dataPosition.isFirstPage();
            }
            else
            {
                // put it in its own layout group.
                return dataPosition.isLastPage();
            }
        }
        else
        {
            return false;
        }
    }

    protected FormatNode formatNext(PageKey dataPosition, FormatTreeManager treeManager)
            throws FormatterException
    {
        // The pending break is revised before lastLine is refreshed below, because it compares the
        // current line against the line seen on the previous call.
        this.updatePendingBreak(dataPosition);
        pageOverflow = false;

        // The field is non-null only while updateRow runs. While it is set, layoutSection uses it
        // as the key following the last item, and computeHeight sets deadSpaceOffset. Resetting it
        // afterwards stops later layout calls from treating it as a next position.
        if (sharesRows())
        {
            /* Update the row */
            this.dataPosition = dataPosition;
            updateRow();
            this.dataPosition = null;

            rowResult = computeRowResult();
            getAdjustedSize();
        }

        try
        {
            // First rows leave lastLine as it was, and a null current line does not clear it.
            if (!dataPosition.isFirstRow())
            {
                IntPath currentLine = pageManager.getCurrentLine();
                if (currentLine != null)
                {
                    lastLine = currentLine;
                }
            }
        }
        catch (DataEngineException e)
        {
            // A data engine failure is reported through the assertion, and lastLine is kept.
            com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, e.getMessage());
        }

        FormatNode rc;
        // Positions chosen by needsSpecialLayout are formatted in their own layout instead of the
        // base flow.
        if (needsSpecialLayout(dataPosition))
        {
            rc = formatInSeparateLayout(dataPosition, treeManager);
        }
        else
        {
            rc = super.formatNext(dataPosition, treeManager);
        }
        return rc;
    }

    /**
     * A page conflict can be pending only when the page manager's format position is past the
     * first row, its position field is group- or page-level, and the data manager has a format
     * position.
     */
    private boolean hasPendingRow()
    {
        PageKey pmFmtPosition = pageManager.getFormatPosition();
        if (pmFmtPosition.isFirstRow())
        {
            //can not be a conflict if this is first row
            return false;
        }
        PageKey dmFmtPosition = dataManager.getFormatPosition(false);
        if ( ! (pmFmtPosition.getPositionField().isGroupLevel() || pmFmtPosition.getPositionField().isPageLevel()))
        {
            return false;
        }
        if (dmFmtPosition == null)
        {
            return false;
        }
        return true;
    }

    /**
     * Records the position at which the page has to change when page
     * conflicts are tracked and the current line starts to differ from
     * the last one.
     * Unlike differsUpTo, lastLine may be null here.
     */
    private void updatePendingBreak(PageKey dataPosition)
    {
        if (!settings.pageNumbering.hasPageConflicts())
        {
            // With no page conflicts, nothing can happen
            return;
        }
        // Boundary rows neither set nor clear a pending break.
        if (dataPosition.isFirstRow() || dataPosition.isLastRow())
        {
            return;
        }

        IntPath currentLine = null;
        try
        {
            currentLine = pageManager.getCurrentLine();
        }
        catch (DataEngineException e)
        {
            com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, e.getMessage());
        }
        // Without a current line there is nothing to compare, so the pending state is left as it
        // is.
        if (currentLine == null)
        {
            return;
        }

        // An existing pending break survives only while the current line still matches savedLine
        // over its first savedIndex entries. Example: savedLine [3,5,2] with savedIndex 2 is kept
        // for a current line [3,5,7], but dropped for [3,6] or for the one-entry line [3].
        if (pendingPosition != null)
        {
            boolean stillOk;
            if (savedIndex <= currentLine.getLength())
            {
                boolean clear = false;
                try
                {
                    clear = differsUpTo(savedLine, currentLine, savedIndex);
                }
                catch (IndexOutOfBoundsException x)
                {
                    // If differsUpTo throws, clear stays false and the pending break is kept.
                    com.dranetor.reports.common.diagnostics.Assertions.check(false);
                }
                stillOk = !clear;
            }
            else
            {
                // latest line is now shorter than the saved position
                stillOk = false;
            }
            if (!stillOk)
            {
                pendingPosition = null;
                pendingCheckpoint = null;
                savedLine = null;
                savedIndex = 0;
            }
        }

        if (!hasPendingRow())
        {
            return;
        }

        // interrupts[k-1] says whether level k breaks pages for page conflicts. The loop stops at
        // the first enabled level where the current line is too short (no break), the last line is
        // missing or too short, or the lines differ within their first k entries; the last two
        // cases mark a fresh break at level changePage. Example: interrupts [false, true],
        // lastLine [1,4], currentLine [1,5] give a fresh break with changePage 2.
        boolean[] interrupts = settings.pageNumbering.getPageInterrupts();

        boolean freshBreak = false;
        int changePage = 1;
        for (; changePage <= interrupts.length; changePage++)
        {
            if (!interrupts[changePage - 1])
            {
                // This interrupt doesn't interrupt pages for page conflicts
                continue;
            }

            if (currentLine.getLength() < changePage)
            {
                break;
            }

            if (lastLine == null || lastLine.getLength() < changePage)
            {
                freshBreak = true; // shorter so DataPosition must be a fresh break
                break;
            }

            boolean differs = false;
            try
            {
                differs = differsUpTo(lastLine, currentLine, changePage);
            }
            catch (IndexOutOfBoundsException x)
            {
                com.dranetor.reports.common.diagnostics.Assertions.check(false);
            }
            if (differs)
            {
                freshBreak = true;
                break;
            }
        }

        // At this point changePage points to the first position to be changed
        if (!freshBreak)
        {
            return;
        }

        boolean replace = true;

        // A saved break at a lower level is kept. With saved level 1 and new level 2 the old break
        // stays, while a saved level equal to or above the new one is replaced.
        if (pendingPosition != null)
        {
            // If a break is already pending, only pick up this new one
            // if it is earlier than the current one.
            if (savedIndex < changePage)
            {
                replace = false;
            }
        }

        if (!replace)
        {
            return;
        }

        // The checkpoint is taken before the fields are set, so it reflects the data manager's
        // state at this position; subclasses may override captureState.
        captureState();
        pendingPosition = dataPosition;
        savedLine = currentLine;
        savedIndex = changePage;
    }

    protected void captureState()
    {
        pendingCheckpoint = dataManager.createCheckpoint(false, false);
    }

    /**
     * Returns true at the first of entries 1 to breakIndex where the paths disagree, and false if
     * all match or breakIndex is below 1. It throws IndexOutOfBoundsException if either path is
     * null, or if a path ends before a mismatch is found.
     */
    private boolean differsUpTo(IntPath line1, IntPath line2, int breakIndex)
            throws IndexOutOfBoundsException
    {
        if (line1 == null)
        {
            throw new IndexOutOfBoundsException();
        }
        if (line2 == null)
        {
            throw new IndexOutOfBoundsException();
        }
        for (int i = 1; i <= breakIndex; i++)
        {
            if (line1.getLength() < i)
            {
                throw new IndexOutOfBoundsException();
            }
            if (line2.getLength() < i)
            {
                throw new IndexOutOfBoundsException();
            }
            if (line1.get(i) != line2.get(i))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Inserts dead space when a new section overlaps old section.
     * The bottom of the section is recorded at each position; if a new
     * section overlaps the parts already used by the previous sections,
     * it is moved down vertically.
     */
    protected void layoutSection(FormatState state)
    {
        // Deferred items are collected afresh on each call.
        state.items = null;

        // Slot of the last page bottom; with 2 position fields it is 4.
        int lastPageHeightPosition = 1 + getReport().getPositionFieldCount() + 1;
        // Placement resumes at the offset where the previous call ended.
        state.rowIndex = lastOffset;

        int count = layoutItems.getCount();
        // Items before currentItem were placed by earlier calls and are not moved.
        for (int i = currentItem; i < count; i++)
        {
            FormatNode item = layoutItems.getItem(i);
            com.dranetor.reports.common.diagnostics.Assertions.check(item != null);
            // Drawing objects are neither placed nor counted in the extents.
            if (item instanceof FormattedDrawingObject)
            {
                continue;
            }
            PageKey itemKey = item.getEndKey(true);
            // When the state is not expanded, variable-height items and items ending in a first
            // group are deferred into state.items rather than placed at a fixed offset.
            if (!state.expanded && (item.isVariableHeight() || item.getEndKey(true).isFirstGroup()))
            {
                if (state.items == null)
                {
                    state.items = new ArrayList<FormatNode>();
                }
                state.items.add(item);
            }
            else
            {
                /* Format at fixed position */
                state.rowIndex = alignOffset(state.rowIndex, item);

                this.setItemLocation(item, new ScreenPoint(0, state.rowIndex));
                Extent rectE = item.getSize();

                // Areas record their bottom in the slot matching their end key before the spacing
                // rule runs. Example: a new page area on position field 1, placed at 40 with
                // height 10, sets slot 3 to 50.
                if ( ((FormattedObject)item).isArea())
                {
                    /* Item is an area formatter */
                    if (itemKey.isNewGroup())
                    {
                        sectionHeights[0] = state.rowIndex + rectE.getHeight();
                    }
                    else if (itemKey.isFirstColumn())
                    {
                        sectionHeights[1] = state.rowIndex + rectE.getHeight();
                    }
                    else if (itemKey.isNewPage())
                    {
                        int j = 1 + itemKey.getPositionField().getIndex() + 1;
                        sectionHeights[j] = state.rowIndex + rectE.getHeight();
                    }
                    else if (itemKey.isLastPage())
                    {
                        sectionHeights[lastPageHeightPosition] = state.rowIndex + rectE.getHeight();
                    }
                    /* 1. Area has next. */
                    boolean hasNext = ( (i + 1 < count) || (dataPosition != null));


                    if (hasNext)
                    {
                        /* Get next PageKey */
                        PageKey nextPageKey = null;

                        if (i + 1 < count)
                        {
                            nextPageKey = layoutItems.getItem(i + 1).getStartKey(true);
                        }
                        else
                        {
                            nextPageKey = dataPosition;
                        }
                        if (canBreakBefore(itemKey, nextPageKey))
                        {
                            /* Only the height of the area object is added. Any overlapping
                            * vertical dead space can be reused.
                            **/
                            state.rowIndex += rectE.getHeight();
                        }
                        else
                        {
                            /* A new page break has been observed between this area and
                            * the next. In this case we must ensure no overlap takes place.
                            **/
                            /* 2. Group breaks ensure no overlap */
                            int h = 0;
                            // The area's own key picks which bottom to clear. Example: with slots
                            // [0,0,30,60,45], an area ending at the first page of field 0 (slot 2,
                            // value 30) followed by a first page of field 1 scans slots 3 and 4
                            // and gets 60. At row 20 with height 15, the next row becomes max(60,
                            // 35) = 60.
                            if (itemKey.isLastGroup())
                            {
                                h = sectionHeights[0];
                            }
                            else if (itemKey.isFirstGroup())
                            {
                                h = sectionHeights[1];
                            }
                            /* 3. Page breaks ensure no overlap */
                            else if (itemKey.isFirstPage())
                            {
                                int v = 1 + itemKey.getPositionField().getIndex() + 1;
                                h = sectionHeights[v];
                                if (nextPageKey.isFirstPage())
                                {
                                    int w = 1 + nextPageKey.getPositionField().getIndex() + 1;
                                    for (int p = w; p < sectionHeights.length; p++)
                                    {
                                        int height = sectionHeights[p];
                                        if (h < height)
                                        {
                                            h = height;
                                        }
                                    }
                                }
                            }
                            else if (itemKey.isLastPage())
                            {
                                h = sectionHeights[lastPageHeightPosition];
                                if (nextPageKey.isFirstPage())
                                {
                                    int v = 1 + nextPageKey.getPositionField().getIndex() + 1;
                                    for (int p = v; p < sectionHeights.length; p++)
                                    {
                                        int height = sectionHeights[p];
                                        if (h < height)
                                        {
                                            h = height;
                                        }
                                    }
                                }
                            }
                            /* Take the larger of the bottom
                            * of the area and the last observed break
                            **/
                            state.rowIndex = Math.max(h, state.rowIndex + rectE.getHeight());
                        }
                    }
                    else
                    {
                        // The last item, with no pending position, just advances by its height.
                        state.rowIndex += rectE.getHeight();
                    }
                }
                else
                {
                    /* 1. Check for next position */
                    boolean hasNext = ( (i + 1 < count) || (dataPosition != null));
                    if (hasNext)
                    {
                        /* Get next PageKey */
                        PageKey nextPageKey = null;
                        if (i + 1 < count)
                        {
                            nextPageKey = layoutItems.getItem(i + 1).getStartKey(true);
                        }
                        else
                        {
                            nextPageKey = dataPosition;
                        }
                        if (canBreakBefore(itemKey, nextPageKey))
                        {
                            /* Only the height of the object is added. Any overlapping
                            * vertical dead space can be reused.
                            **/
                            state.rowIndex += rectE.getHeight();
                        }
                        else
                        {
                            /* A new page break has been observed between this object and
                            * the next. In this case we must ensure no overlap takes place.
                            **/
                            /* 2. Group breaks ensure no overlap */
                            int h = 0;
                            // For non-area items the next key, not the item's own, picks the group
                            // bottom to clear; for page breaks, the item's key picks the starting
                            // value.
                            if (nextPageKey.isLastGroup())
                            {
                                h = sectionHeights[0];
                            }
                            else if (nextPageKey.isFirstGroup())
                            {
                                h = sectionHeights[1];
                            }
                            /* 3. Page breaks ensure no overlap */
                            else if (nextPageKey.isFirstPage())
                            {
                                if (itemKey.isFirstPage())
                                {
                                    int v = 1 + itemKey.getPositionField().getIndex() + 1;
                                    h = sectionHeights[v];
                                }
                                else if (itemKey.isLastPage())
                                {
                                    h = sectionHeights[lastPageHeightPosition];
                                }
                                else if (itemKey.isLastRow())
                                {
                                    h = sectionHeights[0];
                                }
                                else if (itemKey.isFirstRow())
                                {
                                    h = sectionHeights[1];
                                }
                                if (nextPageKey.isFirstPage())
                                {
                                    int v = 1 + nextPageKey.getPositionField().getIndex() + 1;
                                    for (int p = v; p < sectionHeights.length; p++)
                                    {
                                        int height = sectionHeights[p];
                                        if (h < height)
                                        {
                                            h = height;
                                        }
                                    }
                                }
                            }
                            else if (nextPageKey.isLastPage())
                            {
                                h = sectionHeights[lastPageHeightPosition];
                                if (nextPageKey.isFirstPage())
                                {
                                    int v = 1 + nextPageKey.getPositionField().getIndex() + 1;
                                    for (int p = v; p < sectionHeights.length; p++)
                                    {
                                        int height = sectionHeights[p];
                                        if (h < height)
                                        {
                                            h = height;
                                        }
                                    }
                                }
                            }
                            // The next row is the larger of this item's bottom and h; h stays 0
                            // when no case matched, leaving just the bottom.
                            int bottom = state.rowIndex + rectE.getHeight();
                            if (bottom < h)
                            {
                                state.rowIndex = h;
                            }
                            else
                            {
                                state.rowIndex = bottom;
                            }
                        }
                    }
                    else
                    {
                        state.rowIndex += rectE.getHeight();
                    }
                }
                // state.columnIndex keeps the furthest rowIndex reached and state.count the widest
                // placed item.
                if (state.columnIndex < state.rowIndex)
                {
                    state.columnIndex = state.rowIndex;
                }
                if (state.count < rectE.getWidth())
                {
                    state.count = rectE.getWidth();
                }
            }
        }
        // The furthest extent is then raised to every recorded bottom, including those from
        // earlier calls.
        for (int index = 0; index < sectionHeights.length; index++)
        {
            if (state.columnIndex < sectionHeights[index])
            {
                state.columnIndex = sectionHeights[index];
            }
        }
        // Both values are saved so the next call starts after the items placed here.
        lastOffset = state.rowIndex;
        currentItem = count;
    }

    protected int computeHeight(FormatState state)
    {
        int height = super.computeHeight(state);
        /* Place the dead space if the page key is not null */
        if (dataPosition != null)
        {
            deadSpaceOffset = state.rowIndex + height;
        }
        return height;
    }

    /**
     * Returns true when the item before the break can be followed directly, reusing overlapping
     * dead space, and false when the caller must clear earlier section bottoms. Tests run in
     * order, and the first matching one decides.
     */
    protected boolean canBreakBefore(PageKey dtFormatPosition, PageKey nextPosition)
    {
        if (dtFormatPosition == null)
        {
            return false; // nowhere to add dead space
        }
        if (nextPosition == null)
        {
            return false;
        }

        if (!sharesRows())
        {
            return false; // no rows shared => no page conflict possible
        }

        boolean currentBreak = dtFormatPosition.getPositionField().isHeader();
        boolean nextBreak = nextPosition.getPositionField().isHeader();

        // A new group may be followed by anything but a last group, and a first column by anything
        // but a first group; a following last or first group refuses directly.
        if (dtFormatPosition.isNewGroup() && (!nextPosition.isLastGroup()))
        {
            return true;
        }
        if (nextPosition.isLastGroup())
        {
            return false;
        }

        if (dtFormatPosition.isFirstColumn() && (!nextPosition.isFirstGroup()))
        {
            return true;
        }
        if (nextPosition.isFirstGroup())
        {
            return false;
        }

        // A last page followed by a last page or a non-header refuses the break, as does a pair
        // with a header break on neither side.
        if ((dtFormatPosition.isLastPage() && (nextPosition.isLastPage() || !nextBreak))
                || (!currentBreak && !nextBreak))
        {
            return false;
        }

        // A next position before the page manager's format position is already formatted;
        // otherwise the assertion expects the two to be equal.
        if (nextPosition.compareTo(pageManager.getFormatPosition()) < 0)
        {
            return false; // next position already formatted
        }
        com.dranetor.reports.common.diagnostics.Assertions.check(pageManager.getFormatPosition().equals(nextPosition));

        IntPath currentLine = null;
        try
        {
            currentLine = pageManager.getCurrentLine();
        }
        catch (DataEngineException e)
        {
            com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, e.getMessage());
        }
        // With no line to compare, the break is allowed.
        if (lastLine == null || currentLine == null)
        {
            return true;
        }

        int i = lastLine.getLength();
        int j = currentLine.getLength();
        // Two consecutive first pages refuse when the earlier line is at least as long as the
        // current one.
        if (dtFormatPosition.isFirstPage() && nextPosition.isFirstPage() && (i >= j))
        {
            return false;
        }
        // The lines are compared over their shared length, so differsUpTo cannot throw here.
        // Example, when not both first pages: lastLine [2,7,1] with currentLine [2,7] compares two
        // entries and allows the break, [2,8] refuses, and an empty line gives j of 0 and refuses.
        j = Math.min(i, j);

        // check the page lines to see if same page
        boolean canbreak = false;
        if (j > 0)
        {
            canbreak = !differsUpTo(lastLine, currentLine, j);
        }
        return canbreak;
    }

}

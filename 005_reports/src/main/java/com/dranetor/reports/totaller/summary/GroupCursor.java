/*
 * Walks one entry of a layered summary store, where the length of the path picks the record and
 * the level picks a primary entry in it. From that entry it reaches siblings inside the parent's
 * span, children in the next deeper record, and views that summaries builds for the parent or for
 * neighbours beyond the span. The parent span (prevStart, prevCount) and the child span
 * (nextStart, nextCount) are each worked out once on first use and then cached. Siblings take a
 * copy of the parent span, since they share the same parent. setOffset changes only the relative
 * start that setWrap(true) returns.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.IntPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.totaller.CellFormat;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.context.GroupSummary;

/**
 * Manages an iterator over the visible contents in a crosstab axis.
 *
 * @exclude
 */
class GroupCursor implements CellFormat, GridInfo
{
    /** Construct new GroupCursor based on a position in the summaries. */
    public GroupCursor(SpillableSummaries summaries, int level, IntPath data)
    {
        this.summaries = summaries;
        this.level = level;
        this.data = data;
        // data must be assigned before this call, because getWidth reads data.depth() to choose
        // the record.
        this.levelNode = summaries.getRecord(getWidth());
        TotalDescriptor position = levelNode.getPrimaryRecord(level);
        // Copies the entry, so this cursor keeps its own descriptor and does not share the
        // record's instance.
        this.position = new TotalDescriptor(position);
    }

    public boolean isEmpty()
    {
        // True only when a deeper record exists below this depth, that is, when this entry can
        // have children.
        return getWidth() + 1 < summaries.getRecordCount();
    }

    public int getLevel()
    {
        if (!nextLoaded)
        {
            loadNext();
        }
        // Returns 0 when there is no deeper record, because loadNext then leaves nextCount at its
        // default.
        return nextCount;
    }

    public CellFormat withIndent(int offset)
    {
        if (offset >= getLevel())
        {
            throw new IndexOutOfBoundsException();
        }
        else
        {
            IntPath next = data.child(offset);
            // The child's level is absolute in the deeper record: nextStart plus the offset within
            // this entry's child span.
            return new GroupCursor(summaries, nextStart + offset, next);
        }
    }

    public CellFormat withPadding(int start)
    {
        int prevStart = setWrap(false);
        // start must lie in [absolute start, absolute start + alignment - 1]. For example, start 4
        // with count 3 allows 4 to 6.
        if (start < prevStart || start > prevStart + getAlignment() - 1)
        {
            throw new IndexOutOfBoundsException();
        }
        int width = getWidth();
        if (width + 1 < summaries.getRecordCount())
        {
            int absoluteStart = summaries.getRecord(width + 1).getElement(start);
            if (!nextLoaded)
            {
                loadNext();
            }
            // The child path index is relative to this entry's first child. For example, element 9
            // with nextStart 7 gives child 2.
            IntPath next = data.child(absoluteStart - nextStart);
            return new GroupCursor(summaries, absoluteStart, next);
        }
        else
        {
            return null;
        }
    }

    public boolean isVisible()
    {
        if (!prevLoaded)
        {
            loadPrevious();
        }
        // At depth 0 the defaults prevStart=0 and prevCount=1 make this false for every level, so
        // a root entry never reports a following sibling.
        if (level + 1 < prevStart + prevCount)
        {
            return true;
        }
        return false;
    }

    public CellFormat withBold()
    {
        GroupCursor inner = null;
        if (!prevLoaded)
        {
            loadPrevious();
        }
        if (level + 1 < prevStart + prevCount)
        {
            IntPath next = data.nextSibling();
            inner = new GroupCursor(summaries, level + 1, next);
            if (prevLoaded)
            {
                // Passes on the parent span it has already computed, so the sibling skips
                // loadPrevious.
                inner.setPrevious(prevStart, prevCount);
            }
        }
        return inner;
    }

    public CellFormat withItalic()
    {
        GroupCursor outer = null;
        if (!prevLoaded)
        {
            loadPrevious();
        }
        // A previous sibling exists only above the first entry of the parent's span.
        if (level > prevStart)
        {
            getWidth();
            IntPath previous;
            previous = data.previousSibling();
            outer = new GroupCursor(summaries, level - 1, previous);
            if (prevLoaded)
            {
                outer.setPrevious(prevStart, prevCount);
            }
        }
        return outer;
    }

    public CellFormat withBorder()
    {
        CellFormat border = null;
        if (!prevLoaded)
        {
            loadPrevious();
        }
        if (level + 1 < prevStart + prevCount)
        {
            // When a next sibling exists within the span, it is the result.
            border = withBold();
        }
        else
        {
            int width = getWidth();
            if (level + 1 < levelNode.getPrimaryCount())
            {
                // Past the end of the parent's span, the view starts just after this entry:
                // relative start plus count.
                int end = setWrap(true) + getAlignment();
                border = summaries.getSummaryView(width, end);
            }
        }
        return border;
    }

    public CellFormat copy()
    {
        CellFormat copy = null;
        if (!prevLoaded)
        {
            loadPrevious();
        }
        if (level > prevStart)
        {
            // Inside the span the previous sibling is the result. At the first entry of the span,
            // a view ending just before this entry is used, unless level is 0.
            copy = withItalic();
        }
        else if (level > 0)
        {
            copy = summaries.getSummaryView(getWidth(), setWrap(true) - 1);
        }
        return copy;
    }

    public CellFormat getParent()
    {
        CellFormat parent = null;
        int width = getWidth();
        if (width > 0)
        {
            IntPath previous = data.parent();
            // Null at depth 0. Otherwise the view comes from summaries for the parent path, not
            // from a new cursor.
            parent = summaries.getSummaryViewFor(previous);
        }
        return parent;
    }

    public int getAlignment()
    {
        return position.getCount();
    }

    public int getSecondaryStart()
    {
        if (position.hasFlagA())
        {
            // With flag A set, the flags value is read from the range that findRange locates,
            // rather than from the copied descriptor.
            return levelNode.findRange(position, position.getStart())
                .getFlagsValue();
        }
        else
        {
            return position.getFlagsValue();
        }
    }

    public int getLength(int offset)
    {
        CrystalAssert.check(position.hasFlagA());
        // The flags value is the first secondary index. Offsets count from it, up to
        // position.getLevel().
        int firstLevel = position.getFlagsValue();
        CrystalAssert.check(offset <= position.getLevel() - firstLevel);
        return levelNode.getSecondaryRecord(firstLevel + offset).getFlagsValue();
    }

    public int getStart(int offset)
    {
        CrystalAssert.check(position.hasFlagA());
        int firstLevel = position.getFlagsValue();
        CrystalAssert.check(offset <= position.getLevel() - firstLevel);
        return levelNode.getSecondaryRecord(firstLevel + offset).getCount();
    }

    public int getHeight()
    {
        if (position.hasFlagA())
        {
            int start = position.getFlagsValue();
            int length = position.getLevel(); //getLevel index
            CrystalAssert.check(start < levelNode.getSecondaryCount());
            CrystalAssert.check(length < levelNode.getSecondaryCount());
            CrystalAssert.check(start <= length);
            // The row count is inclusive of both ends. For example, start 2 and level 4 give 3.
            return length - start + 1;
        }
        else
        {
            return 1;
        }
    }

    public int getEnd()
    {
        return position.getLevel();
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public int setWrap(boolean relative)
    {
        int result = position.getStart();
        if (relative)
        {
            // Relative mode subtracts the offset stored by setOffset. Absolute mode (false) is
            // what navigation and loadNext use.
            result -= offset;
        }
        return result;
    }

    public int getWidth()
    {
        return data.depth();
    }

    public IntPath getFont()
    {
        return data;
    }

    public boolean isSuppressed()
    {
        return position.hasFlagB();
    }

    public boolean isSpanning()
    {
        return position.hasFlagA();
    }

    public boolean isFixed()
    {
        return false;
    }

    public String getTextValue() throws TotallerException
    {
        return levelNode.getSummaryText(level);
    }

    public String getLabel() throws TotallerException
    {
        return levelNode.getSummaryText(level);
    }

    public Value getColor(ReportObject field) throws TotallerException
    {
        if (position.hasFlagA())
        {
            TotalDescriptor range = levelNode.findRange(position, position.getStart());
            // Spanning entries are evaluated against their found range, so the field sees the
            // whole span.
            return summaries.getFieldList().evaluate(range, field);
        }
        else
        {
            return summaries.getFieldList().evaluate(position, field);
        }
    }

    public boolean isComplete()
    {
        return true;
    }

    public int getHAlign()
    {
        return 0;
    }

    public int getVAlign()
    {
        return 0;
    }

    public void setFont(String family, boolean bold, boolean italic)
    {
    }

    public CellValue getForeground()
    {
        if (getWidth() == 0)
        {
            return null;
        }
        else
        {
            // The cast expects that records below depth 0 hold a GroupSummary.
            return ((GroupSummary) levelNode.getCount()).getSecondaryField();
        }
    }

    public CellValue getBackground()
    {
        if (getWidth() == 0)
        {
            return null;
        }
        else
        {
            return ((GroupSummary) levelNode.getCount()).getGroupField();
        }
    }

    public CrossTabGrid getCellBuilder(CrossTabObject crosstab) throws TotallerException
    {
        // Passes the absolute start, so setOffset has no effect on the grid that is built.
        return summaries.createCrossTab(getWidth(), setWrap(false), crosstab);
    }

    private void loadNext()
    {
        if (!nextLoaded)
        {
            nextLoaded = true;
            int width = data.depth();
            if (width + 1 < summaries.getRecordCount())
            {
                int wrap = setWrap(false);
                SummaryIndex next = summaries.getRecord(width + 1);
                nextStart = next.getElement(wrap);
                // The child span covers every deeper entry under this entry's count entries. For
                // example, start 3 and count 2 map the span from element(3) across those two
                // entries.
                nextCount = next.getSpanLength(wrap, getAlignment());
            }
        }
    }

    private void loadPrevious()
    {
        if (!prevLoaded)
        {
            prevLoaded = true;
            int width = data.depth();
            if (width > 0)
            {
                SummaryIndex previous = summaries.getRecord(width - 1);
                // Looks up this entry's absolute start in the parent record, giving the descriptor
                // of its parent entry. The parent's start and count are then mapped into this
                // depth.
                TotalDescriptor position = previous.setCapacity(setWrap(false));
                prevStart = levelNode.getElement(position.getStart());
                prevCount = levelNode.getSpanLength(position.getStart(),
                    position.getCount());
            }
        }
    }

    private void setPrevious(int previousStart, int previousCount)
    {
        // Marks the span as loaded, so a later loadPrevious does not overwrite the values it was
        // given.
        prevLoaded = true;
        this.prevStart = previousStart;
        this.prevCount = previousCount;
    }

    // Data

    private final SpillableSummaries summaries;

    /**
     * Index of the primary entry in levelNode. Siblings differ by one.
     */
    private final int level;

    /**
     * Path from the root. Its depth selects the record, and its sibling and parent paths follow
     * the navigation.
     */
    private final IntPath data;

    private final SummaryIndex levelNode; // Start levelNode (branches may have
                                             // other values)

    private final TotalDescriptor position;

    /**
     * The parent-span fields stay at their defaults at depth 0, where no parent record exists.
     */
    private boolean prevLoaded = false;

    private int prevStart = 0;

    private int prevCount = 1;

    /**
     * Set by loadNext. nextStart and nextCount stay 0 when no deeper record exists.
     */
    private boolean nextLoaded = false;

    private int nextStart = 0;

    private int nextCount = 0;

    /**
     * Subtracted only by setWrap(true).
     */
    private int offset = 0;
}

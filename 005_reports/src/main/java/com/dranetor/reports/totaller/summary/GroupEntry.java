package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueComparator;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.totaller.CellFormat;
import com.dranetor.reports.totaller.ColorSink;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.SectionVisitor;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.AggregateDispatcher;
import com.dranetor.reports.totaller.summaries.SummaryItem;
import com.dranetor.reports.totaller.context.ReportContext;
import com.dranetor.reports.totaller.context.SummaryBuilder;
import com.dranetor.reports.totaller.context.SummaryManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * A GroupEntry holds the values and counters of a group node together with
 * its child grids and summaries.
 */
abstract class GroupEntry implements SummaryItem
{
    /**
     * Starting tabulation position, corrseponding to an EntryIndex.
     */
    protected int startIndex = -1;

    /**
     * The end index of this node
     * 
     */
    protected int endIndex = -1;

    /**
     * the number of records added to this node
     */
    protected int recordCount = 0;

    /**
     * The index, in order of appearance
     */
    private int levelIndex = -1;

    /**
     * First value of this node.
     */
    private Value firstValue = null;

    /**
     * Second value of this node.
     */
    private Value secondValue = null;

    /**
     * grid definitions beneath this one.
     */
    private List childNodes = null;

    /**
     * lower-level summary objects to be evaluated at this level
     */
    private List summaries = null;

    /**
     * The intended constructor
     * 
     * @param obj
     *            first value
     * @param obj1
     *            second value
     */
    GroupEntry(Value obj, Value obj1)
    {
        this.firstValue = obj;
        this.secondValue = obj1;
    }

    /**
     * Creates the child nodes and the summaries.
     */
    void initialize()
    {
        createChildNodes();
        createSummaries();
    }

    public abstract SummaryBase getSummaryBase();

    public AggregateDispatcher getRecordCache()
    {
        return getSummaryBase().getRecordCache();
    }

    /**
     * @return the field definition of this node
     */
    public abstract SummaryBuilder getField();

    /**
     * @return the level
     */
    public int getLevel()
    {
        return getField().getLevel();
    }

    /**
     * @return the implementor's context
     */
    public SummaryManager getContext()
    {
        return getSummaryBase().getContext();
    }

    /**
     * @return the report context of this node
     */
    abstract ReportContext createDefinition();

    /**
     * @return tabulation initiaization position
     */
    int getStartIndex()
    {
        return startIndex;
    }

    /**
     * @return number of records tabulated thus far
     */
    int getRecordCount()
    {
        return recordCount;
    }

    /**
     * @return the end index
     */
    int getEndIndex()
    {
        return endIndex;
    }

    /**
     * @return position of the last record thus far
     */
    int getLastIndex()
    {
        // With startIndex 10 and 3 records this gives 12; with no records it gives startIndex - 1.
        return startIndex + (recordCount - 1);
    }

    /**
     * @return the first value
     */
    Value getFirstValue()
    {
        return firstValue;
    }

    /**
     * @param key
     *            the new first value
     */
    void setFirstValue(final Value key)
    {
        firstValue = key;
    }

    /**
     * @return the second value
     */
    Value getSecondValue()
    {
        return secondValue;
    }

    /**
     * @return this will be ordingal in the parent
     */
    public int getIndex()
    {
        return levelIndex;
    }

    /**
     * Sets the end index
     */
    void setEndIndex(final int v1)
    {
        endIndex = v1;
    }

    /**
     * Sets the starting index for this node.
     */
    void setStartIndex(final int v1)
    {
        startIndex = v1;
    }

    /**
     * Sets the index of this node.
     */
    public void setIndex(int v1)
    {
        levelIndex = v1;
    }

    /**
     * Overridable for summary level nodes.
     */
    boolean isSummaryLevel()
    {
        return false;
    }

    /**
     * Overridable for nodes that break
     */
    boolean isBreakLevel()
    {
        return false;
    }

    /**
     * Overridable for DetailNodes
     */
    boolean isDetailLevel()
    {
        return false;
    }

    /**
     * @return obtains an categorical name for debugging this node.
     */
    abstract String getDisplayName() throws TotallerException;

    /**
     * Logs the values and counters of this node.
     */
    void logNode(String message, boolean flag, boolean problem)
    {
        Logger logger = getContext().getLogger();
        String s1 = firstValue == null ? "Null" : firstValue.toString();
        String s2 = secondValue == null ? "Null" : secondValue.toString();
        int groupLevel = getLevel();
        String margin = "";

        String marginChars = "    ";

        // Four spaces per group level, only for problem entries; level 2 gets 8 spaces.
        if (problem)
        {
            for (int j = 0; j < groupLevel; j++)
                margin += marginChars;
        }

        String content = margin + message + "  [" + groupLevel + "] " + s1;

        if (secondValue != null)
            content += " " + s2;

        // Counters are shown only when flag is false.
        if (!flag)
            content += "  SO " + startIndex + " PT " + endIndex + "  # " + recordCount;

        logger.debug(content);
    }

    /**
     * Passes this node and the color sink to the record cache.
     */
    void writeColors(ColorSink cs) throws TotallerException
    {
        getRecordCache().setContext(this, cs);
    }

    /**
     * Evaluates the object in the context of this node.
     */
    Value evaluateValue(ReportObject obj) throws TotallerException
    {
        return getRecordCache().getValue(this, obj);
    }

    /**
     * Adds a record to the context. This updates the record count.
     * 
     * @param record
     *            a value from the input set
     * @param position
     *            location of the record
     */
    public void addRecord(FieldKey record, EntryIndex position) throws TotallerException
    {

        SummaryBuilder def = getField();

        // The count is raised first so that the first record, and only the first, is added to the
        // cache with force set.
        recordCount++;
        // The cache only receives records for fields that are not partial and have details.
        if (!def.isPartial() && def.hasDetails())
        {
            boolean force = recordCount == 1;
            getRecordCache().add(this, record, force);
        }

        // accept parallel summaries stored in crosstabs.
        if (childNodes != null)
        {
            int i, count = childNodes.size();
            for (i = 0; i < count; i++)
            {
                GridDefinition cell = (GridDefinition) childNodes.get(i);
                CrystalAssert.check(cell != null);
                // Every child grid receives every record added to this node.
                cell.addCell(record);
            }
        }

        addRecordToSummaries(record);
    }

    /**
     * Closes the node. When a new position is given, it is told about this
     * node and, if newGroup is set, a new group is started. The children are
     * finished afterwards.
     * 
     * @param newPosition
     *            when non-null, initiate a new series from the previous end
     *            point.
     */
    void closeNode(EntryIndex newPosition, boolean newGroup) throws TotallerException
    {

        if (newPosition != null)
        {
            // The position is told about this node before a new group starts.
            newPosition.propagate(this);
            if (newGroup)
                startGroup();
        }
        // When startGroup has already run, this finds the child grids cleared and the summaries
        // flushed, so no work is repeated.
        finishChildren();
    }

    /**
     * Forces a begin
     */
    void startGroup() throws TotallerException
    {

        // The cache is told to begin before this node's values are cleared.
        getRecordCache().begin(this);

        // not for level 0 or in flat context.
        if (getLevel() != 0 && !getContext().isFlat())
        {
            firstValue = null;
            secondValue = null;
        }
        finishChildren();
    }

    /**
     * Clears the child grids and flushes the summaries.
     */
    private void finishChildren() throws TotallerException
    {

        // A node with no records leaves its child grids and summaries untouched.
        if (recordCount == 0)
            return;

        // Break-level nodes do not clear their child grids here.
        if (childNodes != null && !isBreakLevel())
        {
            int i, count = childNodes.size();
            for (i = 0; i < count; i++)
            {
                GridDefinition cell = (GridDefinition) childNodes.get(i);
                CrystalAssert.check(cell != null);
                cell.clear();
            }
        }

        if (summaries != null)
        {
            flushSummaries();
        }
    }

    /**
     * @return comparison of the given values with the values of this node
     */
    int compareValues(Value f, Value f2)
    {

        int comp = 0;
        Value val1 = firstValue;
        Value cosmo1 = f;
        Value val2 = secondValue;
        Value cosmo2 = f2;

        // special groups work in reverse order
        if (getField().isSpecial())
        {

            // For special groups the given and own values trade places, so the first-value result
            // has the opposite sign.
            Value swab = val1;
            val1 = cosmo1;
            cosmo1 = swab;

            swab = val2;
            val2 = cosmo2;
            cosmo2 = swab;
        }

        // A null own first value compares equal to a null given value and as 1 against any other.
        if (val1 == null)
            comp = cosmo1 == null ? 0 : 1;
        else if (cosmo1 == null)
            comp = -1;
        else
        {
            // here, we need to get the collator.
            ValueComparator collator = getField().getCache();
            // The result follows compare(given, own); second values count only when the first
            // values tie.
            comp = collator.compare(cosmo1, val1);
            if (comp == 0)
            {
                if (val2 == null)
                    comp = cosmo2 == null ? 0 : 1;
                else if (cosmo2 == null)
                    comp = -1;
                else
                    comp = collator.compare(cosmo2, val2);
            }
        }

        return comp;
    }

    /**
     * Adds summaries to this node.
     */
    void createSummaries()
    {

        SummaryBuilder def = getField();

        DetailTotaller summary;

        int i, nSummaries = def.getNullFieldCount();
        for (i = 0; i < nSummaries; i++)
        {

            // The list is created only when there is at least one entry, so summaries stays null
            // for fields without any.
            if (summaries == null)
                summaries = new ArrayList();

            summary = (DetailTotaller) TotallerFactory.createDetailTotaller(def.getNullField(i),
                    getSummaryBase().getGroupDefinitions(), getSummaryBase().getOutputSink());
            summaries.add(summary);
        }
    }

    /**
     * Accepts a record. Forwards it to the summaries.
     * 
     * @throws TotallerException
     */
    void addRecordToSummaries(FieldKey record) throws TotallerException
    {

        if (summaries != null)
        {
            int i, count = summaries.size();
            for (i = 0; i < count; i++)
            {
                DetailTotaller summary = (DetailTotaller) summaries.get(i);
                summary.addRecord(record);
            }
        }
    }

    /**
     * Releases the summary records for summaries created by this node
     */
    void flushSummaries() throws TotallerException
    {
        // After a flush summaries is null, so later records reach no summary and a second flush
        // writes nothing.
        if (recordCount == 0)
            return;

        DetailTotaller summary;
        SectionVisitor sink;
        int i, count;

        int groupLevel = getField().getLevel();

        if (summaries != null)
        {
            count = summaries.size();
            for (i = 0; i < count; i++)
            {
                summary = (DetailTotaller) summaries.get(i);
                summary.finish();
                sink = getSummaryBase().getOutputSink();

                // multi-cell summary?
                ArrayList results = summary.getRows();
                // Summaries with several rows go out as a list; otherwise only the cell at 0, 0 is
                // sent.
                if (results != null)
                    sink.visitCells(summary.getDataSource(), getLevel(), getEndIndex(), results);
                else
                {
                    CellFormat cell = summary.getCellFormat(0, 0);
                    sink.visitCell(summary.getDataSource(), getLevel(), getEndIndex(), cell);
                }
            }

            summaries = null;
        }
    }

    /**
     * Creates a grid definition for each grouped child context of the field.
     */
    void createChildNodes()
    {

        int level = getLevel();
        SummaryBuilder def = getField();
        ReportContext childContext;

        int i, count = def.getRunningSummaryCount();
        for (i = 0; i < count; i++)
        {
            childContext = def.getRunningSummaryAt(i);
            // Only grouped contexts get a grid, each attached to this node's SummaryBase.
            if (childContext.isGrouped())
            {
                if (childNodes == null)
                    childNodes = new ArrayList();

                // build in same context
                GridDefinition cell = GridDefinition.create(childContext);
                cell.attachTotaller(getSummaryBase());
                childNodes.add(cell);
            }
        }
    }

    /**
     * Returns the cached grid of the child node for the given cross tab.
     */
    CrossTabGrid findNodeFor(CrossTabObject cross)
    {
        if (childNodes != null)
        {
            int i, count = childNodes.size();
            for (i = 0; i < count; i++)
            {
                GridDefinition cell = (GridDefinition) childNodes.get(i);
                CrystalAssert.check(cell != null);
                // Cross tabs are matched by identity; the first match is returned and its grid
                // stays cached.
                if (cell.getCrossTab() == cross)
                    return cell.takeCachedNode(false);
            }

            return null;
        }
        else
            return null;
    }

    /**
     * @return number of cross tabs
     */
    int getChildCount()
    {
        if (childNodes != null)
            return childNodes.size();
        else
            return 0;
    }

    /**
     * @param i
     *            index of object
     * @param take
     *            if true, the cached grid is released
     * @return buffered grid node
     */
    CrossTabGrid getChildNode(int i, boolean take)
    {
        if (childNodes != null)
        {
            // The index must be below the child count; with no child grids, null is returned for
            // any index.
            CrystalAssert.check(i < childNodes.size());
            GridDefinition cell = (GridDefinition) childNodes.get(i);
            CrystalAssert.check(cell != null);
            return cell.takeCachedNode(take);
        }
        else
            return null;
    }
}

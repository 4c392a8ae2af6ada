package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.totaller.CellFormat;
import com.dranetor.reports.totaller.ColorSink;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.Dimensions;
import com.dranetor.reports.totaller.FormatSetter;
import com.dranetor.reports.totaller.GridLayout;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.context.ReportContext;
import com.dranetor.reports.totaller.context.SummaryManager;

import java.util.ArrayList;

/**
 * 
 * This class represents the definitions for a summary grids in a totaller
 * context.
 */

class GridDefinition implements GridLayout
{

    /**
     * A descriptor for the crosstab
     */
    private ReportContext definition;

    /**
     * The node tree; null once cleared.
     */
    private RootTotalNode nodeTree = null;

    /**
     * The grid built by clear.
     */
    private CrosstabGrid cachedNode = null;

    /**
     * The totaller this definition is attached to
     */
    private SummaryBase encapsulator = null;

    /**
     * Constructor refers to the detail definition.
     */
    private GridDefinition(ReportContext definition)
    {
        this.definition = definition;
        // A definition is required; every accessor below reads it without a null test.
        CrystalAssert.check(this.definition != null);
    }

    /**
     * factory method.
     */
    static GridDefinition create(ReportContext reportContext)
    {
        return new GridDefinition(reportContext);
    }

    /**
     * Attaches the totaller and creates the node tree.
     */
    void attachTotaller(GridLayout totaller)
    {
        CrystalAssert.check(totaller != null);
        // The totaller must be a SummaryBase, as the cast requires.
        encapsulator = (SummaryBase) totaller;
        // Each attach builds a new node tree bound to the attached totaller.
        nodeTree = RootTotalNode.create(definition.getCell());
        CrystalAssert.check(nodeTree != null);
        nodeTree.initContext(encapsulator);
    }

    public CrossTabObject getCrossTab()
    {
        return definition.getDefinition();
    }

    public SummaryManager getContext()
    {
        return definition.getLayout();
    }

    ReportContext getReportContext()
    {
        return definition;
    }

    public RootTotalNode getNodeTree()
    {
        return nodeTree;
    }

    public SummaryBase getEncapsulator()
    {
        return encapsulator;
    }

    /**
     * @return the record count of the node tree
     */
    public int getRecordCount()
    {
        // Valid only before clear, which sets nodeTree to null.
        return nodeTree.countRecords();
    }

    /**
     * @return the block count of the node tree
     */
    public int getBlockCount()
    {
        return nodeTree.countBlocks();
    }

    /**
     * Returns the cached grid node, if any.
     * 
     * @param take
     *            if true, the cached node is released
     * @return null in the absence of such a node
     */
    CrosstabGrid takeCachedNode(boolean take)
    {
        // With take false the grid stays cached for later callers; with take true later calls
        // return null.
        CrosstabGrid f = cachedNode;
        if (take)
            cachedNode = null;
        return f;
    }

    /**
     * Adds a record to the tree.
     */
    public void addCell(FieldKey record) throws TotallerException
    {
        // Records can only be added before clear releases the tree.
        nodeTree.applyFilter(record, null);
    }

    /**
     * Emits the rows of the node tree into the grid.
     */
    public void emitRows(CrosstabGrid grid)
    {
        nodeTree.emitRows(grid);
    }

    /**
     * Emits the totals of the node tree into the grid.
     */
    public void emitTotals(CrosstabGrid grid)
    {
        nodeTree.emitTotals(grid);
    }

    /**
     * Emits the records of the node tree into the grid.
     */
    public void emitRecords(CrosstabGrid grid) throws TotallerException
    {
        nodeTree.emitRecords(grid);
    }

    /**
     * Prepares the node tree.
     */
    void prepareTree() throws TotallerException
    {
        nodeTree.prepare();
    }

    /**
     * Builds the grid from the node tree and releases the tree.
     */
    public void clear() throws TotallerException
    {

        // A second clear does nothing and keeps the grid built by the first.
        if (nodeTree != null)
        {
            // The tree is prepared before the grid is built from it, and the grid steps run in the
            // order shown.
            prepareTree();

            CrossTabObject def = definition.getDefinition();
            CrystalAssert.check(def != null);

            cachedNode = new CrosstabGrid(def, definition.getCell(), this, encapsulator.getRecordCache());

            cachedNode.initGrid();
            cachedNode.finishBuild();
            cachedNode.computeSummaries();
            cachedNode.buildLayout();
            // and we get rid of it.
            nodeTree = null;
            if (cachedNode != null)
            {
                cachedNode.setDefinition(null);
            }
        }

    }

    /* Apart from createGrid, the GridLayout calls are not supported here;
     * they only assert.
     */

    public CrossTabGrid createGrid(int r, int c, CrossTabObject d) throws TotallerException
    {
        // Only the call with -1, -1 and null is expected; the cached grid is handed out but not
        // released.
        CrystalAssert.check(r == -1 && c == -1 && d == null);
        return takeCachedNode(false);
    }

    public void setOption(boolean b, IntPath a)
    {
        CrystalAssert.check(false);
    }

    public int getCount()
    {
        CrystalAssert.check(false);
        return 0;
    }

    public void setHandler(int i, FormatSetter fs) throws TotallerException
    {
        CrystalAssert.check(false);
    }

    public boolean isSet(int row, int col)
    {
        CrystalAssert.check(false);
        return false;
    }

    public void addSection(IntPath path, ColorSink sink) throws TotallerException
    {
        CrystalAssert.check(false);
    }

    public CellFormat getCellFormat(final int row, final int col)
    {
        CrystalAssert.check(false);
        return null;
    }

    public CellFormat findCellFormat(IntPath path)
    {
        CrystalAssert.check(false);
        return null;
    }

    public IntPath getSection(int row, int col)
    {
        CrystalAssert.check(false);
        return null;
    }

    public void render(ITslvOutputRecordArchive gd, IntPath ip, int level, int param, int[] dl, boolean sdb)
            throws ArchiveException
    {
        CrystalAssert.check(false);
    }

    public Dimensions getSizes()
    {
        CrystalAssert.check(false);
        return null;
    }

    public ArrayList getSections()
    {
        CrystalAssert.check(false);
        return null;
    }
}

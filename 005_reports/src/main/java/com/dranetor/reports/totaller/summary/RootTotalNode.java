package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.RecordFilter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;

/**
 * Root of the total node tree
 */
class RootTotalNode extends TotalNode {

    /**
     * summary definition
     */
    private com.dranetor.reports.totaller.definition.SummaryDefinition summaryDef = null;

    /**
     * child (detail) grid
     */
    private NodeGroup detailChild = null;

    /**
     * base root totalling context
     */
    private SummaryBase context = null;

    /**
     * initializes an empty group tree.
     * 
     * @param summaryDef
     *            summary definition
     */
    private RootTotalNode(
            com.dranetor.reports.totaller.definition.SummaryDefinition summaryDef) {
        super(null, null);
        this.summaryDef = summaryDef;
    }

    /**
     * creates a group tree
     * 
     * @param summaryDef
     *            summary definition
     * @return the new group tree
     */
    static RootTotalNode
            create(com.dranetor.reports.totaller.definition.SummaryDefinition summaryDef) {
        RootTotalNode newRoot = new RootTotalNode(summaryDef);
        return newRoot;
    }

    /**
     * set the context and build the child nodes
     * 
     * @param context
     *            total context.
     */
    void initContext(SummaryBase context) {
        CrystalAssert.assertTrue(context != null);
        this.context = context;
        // The context must be set first because child creation reads it through getContext.
        super.initialize(); // creates the row child
        // create cell sub-tree if there are column groups
        if (getGroupDefs().getDefinition().getColumnGroupCount() > 0) {
            com.dranetor.reports.totaller.definition.GroupDefinition groupDef = getGroupDefs()
                    .getItem(
                            getGroupDefs().getDefinition().getRowGroupCount());
            CrystalAssert.assertTrue(groupDef != null);
            detailChild = new LevelNode(
                    context,
                    groupDef,
                    this);
        }
    }

    /**
     * create row field child, if any
     * 
     * @return a new child group node
     */
    NodeGroup createChild() {
        GroupLevel child = null;
        int layoutLevel = getLevel();
        // No row child is built when there are no row groups, even if column groups exist.
        if (getGroupDefs().getDefinition().getRowGroupCount() != 0 &&
                getGroupDefs().getDefinition().getGroupCount() > layoutLevel) {
            com.dranetor.reports.totaller.definition.GroupDefinition groupDef = getGroupDefs()
                    .getItem(layoutLevel);
            child = new GroupLevel(
                    getContext(), groupDef, this);
        }
        return child;
    }

    /**
     * get context of this totaller.
     * 
     * @return context
     */
    public SummaryBase getContext() {
        return this.context;
    }

    /**
     * get total-format
     * 
     * @return total-format
     */
    public com.dranetor.reports.totaller.definition.TotalFormat getTotalFormat() {
        return this.summaryDef.getTotalFormat();
    }

    /**
     * get the total definition for the totaller.
     * 
     * @return the total definition
     */
    public com.dranetor.reports.totaller.definition.TotalDefinition getTotalDefinition() {
        return this.summaryDef;
    }

    /**
     * createLeafNode
     * 
     * @return null
     */
    NodeGroup createLeafNode() {
        return null;
    }

    /**
     * get group definitions
     * 
     * @return group definitions
     */
    com.dranetor.reports.totaller.context.ReportContext getGroupDefs() {
        return this.summaryDef.getReportContext();
    }

    /**
     * get subtitle
     * 
     * @return an empty string
     */
    String getSubtitle() throws TotallerException {
        return "";
    }

    /**
     * get number of records under this node
     * 
     * @return number of records
     */
    int countRecords() {
        int i = 1;
        GroupLevel cellTree = (GroupLevel) getChild();
        if (cellTree != null) {
            // identity returns its argument, so this always yields 1.
            i = cellTree.identity(i);
        }
        return i;
    }

    /**
     * countBlocks
     * 
     * @return number of blocks for all rows under this node
     */
    int countBlocks() {
        int i = 1;
        if (this.detailChild != null) {
            // The count starts at 1 for this root's own block before the column tree is added.
            i = ((LevelNode) this.detailChild).nextIndex(i);
        }
        return i;
    }

    /**
     * Method emitRows
     * 
     * @param writer
     *            - File writer.
     */
    void emitRows(GridWriter writer) {
        if (this.detailChild != null) {
            ((LevelNode) this.detailChild).emitCells(writer, 0);
        }
    }

    /**
     * Method emitTotals
     * 
     * @param writer
     *            - File writer.
     */
    void emitTotals(GridWriter writer) {
        GroupLevel cellTree = (GroupLevel) getChild();
        if (cellTree != null) {
            cellTree.emitCells(writer, 0);
        }
    }

    /**
     * Prepare the row and detail cells.
     * 
     * @throws TotallerException
     *             - if preparing fails.
     */
    void prepare() throws TotallerException {
        // prepare cell sub-tree, if any
        GroupLevel cellGroup = (GroupLevel) getChild();
        if (cellGroup != null) {
            cellGroup.prepareCells(this);
        }
        if (this.detailChild != null) {
            ((LevelNode) this.detailChild).prepareCells(null);
            // Without row groups the column tree is prepared a second time with this root as
            // owner, after the first pass with none.
            if (cellGroup == null) {
                ((GroupLevel) this.detailChild).prepareCells(this);
            }
        }
    }

    /**
     * write the records of this tree.
     * 
     * @param writer
     *            - File writer.
     * @throws TotallerException
     *             - Error while writing.
     */
    void emitRecords(GridWriter writer) throws TotallerException {
        IndexCursor firstDetail = new IndexCursor();
        IndexCursor firstChild = new IndexCursor();
        if (this.detailChild != null) {
            // Column cells start at the last index row already written by the writer.
            firstChild.value = writer.getIndexRowCount() - 1;
            ((GroupLevel) this.detailChild).accumulate(writer, null, this, firstChild,
                    firstDetail);
        }

        // The root is written after its column subtree, at the last index row and data row now
        // present.
        writer.writeNode(writer.getIndexRowCount() - 1, writer.getDataRowCount() - 1, this);

        // layout nested cells
        GroupLevel cellGroup = (GroupLevel) getChild();
        if (cellGroup != null) {
            // Row cells are numbered against the data rows written so far, with index rows
            // restarting at 0.
            firstDetail.value = writer.getDataRowCount() - 1;
            firstChild.value = 0;
            cellGroup.accumulate(writer, (LevelNode) this.detailChild, this,
                    firstChild, firstDetail);
        }
    }

    /**
     * Filter the total by the given record.
     * 
     * @param record
     *            - Record key.
     * @param visitor
     *            - Visitor object.
     * @throws TotallerException
     *             - Exception while filtering the given record.
     */
    public void applyFilter(FieldKey record, LayoutVisitor visitor)
            throws TotallerException {
        // stop as soon as one filter field rejects the record
        for (int i = 0; i < this.summaryDef.getFilterFieldCount(); i++) {
            boolean fReportContextAccepts = true;

            com.dranetor.reports.reportdefinition.CrossTabDefinition groupDef = this
                    .getGroupDefs()
                    .getDefinition();
            int columnNumber = this.summaryDef.getFilterField(i);

            // Field numbers must fit below 0xffff.
            CrystalAssert.assertTrue(columnNumber < MAX_FIELD_ID);

            RecordFilter recordFilter = groupDef.getFilter(columnNumber);

            try {
                fReportContextAccepts = recordFilter.accepts(record);
            } catch (FormatException err) {
                throw new TotallerException(TotallerResources
                        .getFactory(),
                        "Failed to filterUnspecifiedValues", err);
            }
            if (fReportContextAccepts == false) {
                return;
            }

        }

        // pass along unchanged
        super.applyFilter(record, visitor);
        // pass along depth-first
        if (this.detailChild != null) {
            this.detailChild.applyFilter(record, visitor);
        }
    }

    /**
     * traverse - does nothing for the root node.
     * 
     * @param extent
     *            - indices.
     * @param visitor
     *            - visitor
     */
    public void traverse(IndexCursor extent, LayoutVisitor visitor) {
    }

    /**
     * layout - does nothing for the root node.
     * 
     * @param extent
     *            - indices.
     * @param recordIndex
     *            - records indices.
     */
    public void layout(IndexCursor extent, IndexCursor recordIndex) {
    }

    /**
     * upper bound (exclusive) of filter field numbers
     */
    private static int MAX_FIELD_ID = 0xffff;

}

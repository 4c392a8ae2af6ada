/*
 * Holds the totalled cells of a cross-tab as an ordered list of header entries, each keeping one
 * cell per detail position, and reshapes that list after totalling. Entries are placed into
 * reserved slots or appended. buildLayout then links each entry to the nearest later entry of a
 * lower level and flattens the resulting trees into cached orders. Summary streams are copied into
 * cells entry by entry, and an enclosing entry's gaps are filled by merging the cells of the
 * entries one level deeper that precede it. computeSummaries then sorts entries within their
 * blocks, cuts each block to a count or a percentage, and accumulates running totals. Cell lookups
 * go through one shared resolver and fall back to a default totaller where no cell exists.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.collections.IntArrayMap;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.ContainerPlacement;
import com.dranetor.reports.reportdefinition.CrossTabGridModel;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.DateGroupOptions;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.GridHeader;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.SortOrder;
import com.dranetor.reports.reportdefinition.SummaryFieldDef;
import com.dranetor.reports.reportdefinition.ValueFormatter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.context.SuppressedSummary;
import com.dranetor.reports.totaller.summaries.AggregateDispatcher;
import com.dranetor.reports.totaller.summaries.SummaryItem;
import com.dranetor.reports.totaller.summaries.SummaryState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Entries of groupLevels are FieldEntryList objects reached through getColumn, each holding cells
 * by detail position; groupNodes hold SectionNode objects reached through getRow. The reshaping
 * code expects an entry's deeper entries to sit directly before it in groupLevels.
 */
class CrosstabGrid extends TotallerBase
{
    /**
     * Source of the row and column counts and of the crosstab object; it may be null at
     * construction, but initGrid and finishBuild assert that it is set.
     */
    private  GridDefinition definition;
    /**
     * Upper bound on the row and column counts that initGrid accepts; indexOfField returns the
     * same number when no summary matches.
     */
    static final int MAX_INDEX = 65535;
    /**
     * Index of the entry that setCellSummary last filled; finishBuild sets it to the last entry,
     * and setCellSummary compares new indexes against it to decide when an earlier entry is
     * complete.
     */
    private  int currentRowIndex;
    private  SuppressedSummary fieldSource;
    private  AggregateDispatcher formatModel;
    /**
     * Created on the first getCell call and repositioned on every later one, so each getCell
     * caller receives the same object.
     */
    private  TotalValueResolver cellCursor = null;
    /**
     * Matches the size of the level stack used in buildLayout.
     */
    private static final int MAX_LEVELS = 100;

    /**
     * The base constructor must already have set the report context from the section; the field
     * source and dispatcher are required, while the definition can be supplied later through
     * setDefinition.
     */
    public CrosstabGrid(GridSection section, SuppressedSummary fieldSource, GridDefinition definition, AggregateDispatcher formatModel) {
        super(section);
        this.definition = definition;
        CrystalAssert.check(this.reportContext != null);
        CrystalAssert.check(fieldSource != null);
        this.fieldSource = fieldSource;
        CrystalAssert.check(formatModel != null);
        this.formatModel = formatModel;
    }

    /**
     * Grows both lists with null placeholders so setRowField and setColumnField can address each
     * index with set, which fails at or past the list size. Note that rows go to groupLevels and
     * cols to groupNodes; the casts require both inherited lists to be ArrayList instances.
     */
    void reserveRowsAndCols(int rows, int cols) {
        ((ArrayList)this.groupLevels).ensureCapacity(rows);
        for(int r = 0; r < rows; ++r) {
            this.groupLevels.add((Object)null);
        }

        ((ArrayList)this.groupNodes).ensureCapacity(cols);

        for(int c = 0; c < cols; ++c) {
            this.groupNodes.add((Object)null);
        }

    }

    public void setFormulaHost(FieldKey host) {
        this.formulaHost = host;
    }

    /**
     * Replaces the placeholder at index in groupNodes with a new SectionNode built from the spec's
     * level, bounds and the group value; the slot must have been reserved first.
     */
    void setRowField(TotalSpec spec, Value group, int index, boolean multiple) {
        SectionNode rowValue = new SectionNode(spec.level, index, spec.lowerBound, spec.upperBound, group);
        this.groupNodes.set(index, rowValue);
        if (rowValue != null) {
            rowValue.setReady(multiple);
            rowValue.setName(spec.name);
            rowValue.setLabel(spec.label);
            rowValue.setDescription(spec.description);
        }

    }

    /**
     * Counterpart for groupLevels; the new FieldEntryList also receives this grid as its owner.
     */
    void setColumnField(TotalSpec spec, Value group, int index, boolean multiple) {
        FieldEntryList value = new FieldEntryList(spec.level, index, spec.lowerBound, spec.upperBound, group, this);
        if (value != null) {
            value.setReady(multiple);
            value.setName(spec.name);
            value.setLabel(spec.label);
            value.setDescription(spec.description);
        }

        this.groupLevels.set(index, value);
    }

    /**
     * Appends instead of replacing, passing the current list size as the node's own index so that
     * the index equals its position.
     */
    void addRowField(int level, Value key, Value upper, Value lower, boolean expand, String name, String label, String description) {
        SectionNode rowValue = new SectionNode(level, this.groupNodes.size(), key, upper, lower);
        if (rowValue != null) {
            rowValue.setReady(expand);
            rowValue.setName(name);
            rowValue.setLabel(label);
            rowValue.setDescription(description);
        }

        this.groupNodes.add(rowValue);
    }

    /**
     * Appends to groupLevels, giving the new entry its future position as its index.
     */
    void addColumnField(int level, Value key, Value upper, Value lower, boolean expand, String name, String label, String description) {
        FieldEntryList value = new FieldEntryList(level, this.groupLevels.size(), key, upper, lower, this);
        if (value != null) {
            value.setReady(expand);
            value.setName(name);
            value.setLabel(label);
            value.setDescription(description);
        }

        this.groupLevels.add(value);
    }

    /**
     * Builds the nesting trees in two passes, first over group-level entries and then over row
     * nodes, with a stack holding the latest node seen at each level. Each pass clears as many
     * stack slots as the report context has columns or rows, so those counts must fit in the 100
     * slots. Both passes feed the same two root lists, which assignFlatIndices then walks.
     */
    void buildLayout() {
        CrystalAssert.check(this.reportContext != null);
        this.detailLinks = new ArrayList();
        this.summaryLinks = new ArrayList();
        GroupNodeBase[] nodes = new GroupNodeBase[100];
        int nTiles = this.reportContext.getColumnCount();

        int row;
        for(row = 0; row < nTiles; ++row) {
            nodes[row] = null;
        }

        // Walking from the last entry backwards makes each node's enclosing node the nearest later
        // entry with a lower level, and inserting at the front of the lists keeps the original
        // order.
        for(row = this.getGroupLevelCount(); row > 0; --row) {
            FieldEntryList col = (FieldEntryList)this.getColumn(row - 1, false);
            CrystalAssert.check(col != null);
            this.linkLayoutNode(col, nodes, nTiles);
        }

        // Slots left over from the first pass are cleared up to the row count before row nodes are
        // linked.
        nTiles = this.reportContext.getRowCount();

        int col;
        for(col = 0; col < nTiles; ++col) {
            nodes[col] = null;
        }

        for(col = this.getDetailCount(); col > 0; --col) {
            SectionNode section = (SectionNode)this.getRow(col - 1, false);
            CrystalAssert.check(section != null);
            this.linkLayoutNode(section, nodes, nTiles);
        }

        this.assignFlatIndices();
    }

    /**
     * Attaches one node under the nearest filled stack slot below its level, then records it as
     * the latest node at its level. The level must be below nTiles, and for levels above zero some
     * lower slot must already be filled.
     */
    private void linkLayoutNode(GroupNodeBase node, GroupNodeBase[] nodes, int nTiles) {
        int levels = node.getColumn();
        CrystalAssert.check(levels < nTiles);
        boolean empty = false;
        if (levels > 0) {
            int n;
            // nearest enclosing node on a lower level
            for(n = levels - 1; n >= 0 && nodes[n] == null; --n) {
            }

            CrystalAssert.check(n >= 0);
            // Only an enclosing node above level zero becomes the next sibling, since
            // supportsLevel is true only for zero.
            if (!this.supportsLevel(n)) {
                node.setNextSibling(nodes[n]);
            }

            // A child that sameAs rejects goes to the pending list and a matching one to the
            // children list; flattening visits pending nodes before children.
            if (!nodes[n].sameAs(node, this.reportContext)) {
                nodes[n].getPending().add(0, node);
            } else {
                nodes[n].getChildren().add(0, node);
            }
        }

        nodes[levels] = node;
        // Level-zero nodes are tree roots, split by isRight into the list flattened into
        // cachedLevels or the one flattened into cachedNodes.
        if (levels == 0) {
            if (node.isRight()) {
                this.detailLinks.add(0, node);
            } else {
                this.summaryLinks.add(0, node);
            }
        }

        // Deeper slots are cleared so the next node cannot attach to a closed branch: after a
        // level-2 node A and a level-1 node B, a following level-3 node must hang under B, not A.
        for(int n = levels + 1; n < nTiles; ++n) {
            nodes[n] = null;
        }

    }

    /**
     * Rebuilds cachedLevels and cachedNodes at the sizes of the two lists, filled with nulls, then
     * writes each root's tree into them depth first; the running index carries over from root to
     * root, so the trees sit back to back.
     */
    private void assignFlatIndices() {
        int levels = this.groupLevels.size();
        int cols = this.groupNodes.size();
        this.cachedLevels = new ArrayList();
        this.cachedNodes = new ArrayList();
        ((ArrayList)this.cachedLevels).ensureCapacity(levels);

        int n;
        for(n = 0; n < levels; ++n) {
            this.cachedLevels.add((Object)null);
        }

        ((ArrayList)this.cachedNodes).ensureCapacity(cols);

        for(n = 0; n < cols; ++n) {
            this.cachedNodes.add((Object)null);
        }

        n = 0;
        int colIndex = 0;

        int i;
        for(i = 0; i < this.detailLinks.size(); ++i) {
            n = this.flattenRowNodes((GroupNodeBase)this.detailLinks.get(i), n);
        }

        for(i = 0; i < this.summaryLinks.size(); ++i) {
            colIndex = this.flattenColumnNodes((GroupNodeBase)this.summaryLinks.get(i), colIndex);
        }

    }

    /**
     * Writes the node at rowIndex, then its pending nodes, then its children, each recursively,
     * and returns the next free index. A root with one pending node and two children written from
     * 0 fills slots 0 to 3 and returns 4; an index past the end appends instead of failing.
     */
    protected int flattenRowNodes(GroupNodeBase node, int rowIndex) {
        if (rowIndex >= this.cachedLevels.size()) {
            this.cachedLevels.add(node);
        } else {
            this.cachedLevels.set(rowIndex, node);
        }

        ++rowIndex;
        List nested = node.getChildren();
        List pending = node.getPending();

        int i;
        for(i = 0; i < pending.size(); ++i) {
            rowIndex = this.flattenRowNodes((GroupNodeBase)pending.get(i), rowIndex);
        }

        for(i = 0; i < nested.size(); ++i) {
            rowIndex = this.flattenRowNodes((GroupNodeBase)nested.get(i), rowIndex);
        }

        return rowIndex;
    }

    /**
     * Same walk as flattenRowNodes, writing into cachedNodes.
     */
    protected int flattenColumnNodes(GroupNodeBase node, int colIndex) {
        if (colIndex >= this.cachedNodes.size()) {
            this.cachedNodes.add(node);
        } else {
            this.cachedNodes.set(colIndex, node);
        }

        ++colIndex;
        List nested = node.getChildren();
        List pending = node.getPending();

        int i;
        for(i = 0; i < pending.size(); ++i) {
            colIndex = this.flattenColumnNodes((GroupNodeBase)pending.get(i), colIndex);
        }

        for(i = 0; i < nested.size(); ++i) {
            colIndex = this.flattenColumnNodes((GroupNodeBase)nested.get(i), colIndex);
        }

        return colIndex;
    }

    /**
     * Stores the flag in the inherited initialized field.
     */
    void setShowTotals(boolean flag) {
        this.initialized = flag;
    }

    AggregateDispatcher getFormatModel() {
        return this.formatModel;
    }

    /**
     * Rejects more than 65535 rows or columns before reserving any slot, then lets the definition
     * fill the slots while this grid is attached. Afterwards the last row node and the last
     * group-level entry are overwritten with blank fields from an empty spec, the first while
     * still attached and the second after detach.
     */
    public void initGrid() throws TotallerException {
        CrystalAssert.check(this.definition != null);
        int rows = this.definition.getRowCount();
        int cols = this.definition.getColumnCount();
        if (rows <= 65535 && cols <= 65535) {
            this.reserveRowsAndCols(rows, cols);
            this.definition.attachTotaller(this);
            TotalSpec spec = new TotalSpec(0, 0, "", "", "", null, null);
            this.setRowField(spec, (Value)null, this.getDetailCount() - 1, false);
            this.definition.detach(this);
            this.setColumnField(spec, (Value)null, this.getGroupLevelCount() - 1, false);
        } else {
            throw new TotallerException(TotallerResources.getFactory(), "numRows > MaxInt16u || numCols > MaxInt16u");
        }
    }

    /**
     * Marks the last entry as current, registers with the definition, then fills gaps in the
     * second-to-last entry from its deeper entries; with fewer than two entries nothing is filled.
     */
    public void finishBuild() throws TotallerException {
        this.currentRowIndex = this.getGroupLevelCount() - 1;
        CrystalAssert.check(this.definition != null);
        this.definition.register(this);
        if (this.getGroupLevelCount() >= 2) {
            this.fillMissingCells(this.getGroupLevelCount() - 2);
        }

    }

    /**
     * Stores a copy of the stream as the cell at row in entry index. When the index moves past the
     * current one and the new entry's level differs from the entry before it, the entry last
     * worked on is completed first: with current index 2 and a call for index 3, entry 2's missing
     * cells are filled before storing.
     */
    void setCellSummary(int index, int row, SummaryItem stream) throws TotallerException {
        if (index > this.currentRowIndex && index >= 1) {
            int col0 = this.getColumn(index, false).getColumn();
            int col1 = this.getColumn(index - 1, false).getColumn();
            if (col0 != col1) {
                this.fillMissingCells(this.currentRowIndex);
            }
        }

        this.currentRowIndex = index;
        // A null stream stores nothing; it only calls getDefaultTotaller and discards the result.
        if (stream == null) {
            this.getDefaultTotaller();
        } else {
            FieldEntryList totaller = (FieldEntryList)this.getColumn(index, false);
            CrystalAssert.check(totaller != null);
            SummaryNode total = new SummaryNode(totaller, row);
            total.copyFrom(stream);
            totaller.setField(row, total);
        }

    }

    void setDefinition(GridDefinition seed) {
        this.definition = seed;
    }

    GridDefinition getDefinition() {
        return this.definition;
    }

    /**
     * Each call asks the field source again; the indexes used by getFieldAt, indexOfField and
     * getField refer to this list.
     */
    List getFieldList() {
        return this.fieldSource.getSummaries();
    }

    int getFieldCount() {
        return this.getFieldList().size();
    }

    private SummaryState getFieldAt(int index) {
        return (SummaryState)this.getFieldList().get(index);
    }

    /**
     * Linear scan comparing each summary's field with equals; when nothing matches it returns
     * 65535, not a negative value.
     */
    private int indexOfField(SummaryFieldDef field) {
        int size = this.getFieldCount();

        for(int i = 0; i < size; ++i) {
            if (((SummaryState)this.getFieldAt(i)).getField().equals(field)) {
                return i;
            }
        }

        return 65535;
    }

    SuppressedSummary getFieldSource() {
        return this.fieldSource;
    }

    /**
     * The report context is cast, so it must be a CrossTabObject for this and for the report field
     * and group counts below.
     */
    CrossTabObject getReportDefinition() {
        return (CrossTabObject)this.reportContext;
    }

    /**
     * Runs in a fixed order: sort and cut the entries of each sorted group level, then compact and
     * reset every remaining entry, then accumulate running totals over the final layout. Cutting
     * works on the order the sort leaves, so the two steps must not be swapped.
     */
    void computeSummaries() throws TotallerException {
        CrossTabObject definition = this.definition.getCrossTabObject();
        int nRowFields = definition.getColumnTotal();

        // Levels passed on are one above the loop index, so index 0 handles level 1 and level 0 is
        // never sorted or cut here.
        for(int i = 0; i < nRowFields; ++i) {
            GroupDefinition2 row = definition.getRowAt2(i);
            IntArrayMap sortField = row.getSortPairs();
            if (sortField.size() != 0) {
                boolean mergeIfRepeat = row.getSortOptions().mergeIfRepeat;
                boolean compactBlock = row.getSortOptions().compactBlock;
                int nGroupOptions = row.getSortOptions().count;
                this.orderCellsByLevel(i + 1, sortField);
                // A nonzero count takes precedence; the percentage is read only when the count is
                // zero, and a zero percentage leaves the level uncut.
                if (nGroupOptions != 0) {
                    this.applyCellsWithCount(i + 1, sortField, nGroupOptions, mergeIfRepeat, compactBlock);
                } else {
                    double percent = row.getSortOptions().percent;
                    if (percent != 0.0) {
                        this.applyPercentageGroups(i + 1, definition, sortField, percent, mergeIfRepeat, compactBlock);
                    }
                }
            }
        }

        for(int i = 0; i < this.getGroupLevelCount(); ++i) {
            FieldEntryList compactBlock = (FieldEntryList)this.getColumn(i, false);
            compactBlock.compactList();
            compactBlock.resetAll();
        }

        this.computeRunningTotals();
    }

    /**
     * For fields whose cross-tab type code is 2, each entry's cells are accumulated from the last
     * detail position to the first. For code 1, each position is accumulated from the last entry
     * to the first. The value returned by summarize feeds the next cell and restarts at zero for
     * each entry or position; other codes are skipped. Every entry must have a cell at every
     * position here, as each span is used directly.
     */
    private void computeRunningTotals() throws TotallerException {
        double rowTotal = 0.0D;

        for(int fieldIndex = 0; fieldIndex < this.getFieldCount(); ++fieldIndex) {
            SummaryState state = this.getFieldAt(fieldIndex);
            double runtime;
            if (state.getField().getCrossTabType().getCode() == 2) {
                for(int level = this.getGroupLevelCount() - 1; level >= 0; --level) {
                    runtime = 0.0D;

                    for(int rowIndex = this.getDetailCount() - 1; rowIndex >= 0; --rowIndex) {
                        int rowLevel = this.getRow(rowIndex, false).getColumn();
                        SummaryNode cell = (SummaryNode)this.getSpan(level, rowIndex);
                        runtime = cell.summarize(rowLevel, fieldIndex, runtime);
                    }
                }
            } else if (state.getField().getCrossTabType().getCode() == 1) {
                for(int rowIndex = this.getDetailCount() - 1; rowIndex >= 0; --rowIndex) {
                    runtime = 0.0D;

                    for(int level = this.getGroupLevelCount() - 1; level >= 0; --level) {
                        int columnLevel = this.getColumn(level, false).getColumn();
                        SummaryNode cell = (SummaryNode)this.getSpan(level, rowIndex);
                        runtime = cell.summarize(columnLevel, fieldIndex, runtime);
                    }
                }
            }
        }

    }

    /**
     * True only for level zero; linkLayoutNode sets the next sibling only when the enclosing level
     * is not zero.
     */
    boolean supportsLevel(int level) {
        return level == 0;
    }

    /**
     * Sorts the entries at the given level by their keys under sortField within each block bounded
     * by lower-level entries, then rebuilds groupLevels in the new order with renumbered orders.
     * Deeper entries move with the level entry they precede, and lower-level entries keep their
     * positions; level 0 leaves everything unchanged.
     */
    private void orderCellsByLevel(int index, IntArrayMap sortField) throws TotallerException {
        if (index != 0) {
            List cellList = new ArrayList();
            int lastSummary = 0;
            int nLevels = this.getGroupLevelCount();

            int i;
            TotalField mid;
            int lo;
            for(i = 0; i < nLevels; ++i) {
                mid = (TotalField)this.getSpan(i, this.getDetailCount() - 1);
                CrystalAssert.check(!mid.isSpanned());
                // Judged by the cell at the last detail position, a lower-level entry starts a new
                // block by recording where the block begins in cellList without being added
                // itself; deeper entries are skipped for now.
                if (mid.getWidth() <= index) {
                    if (mid.getWidth() < index) {
                        lastSummary = cellList.size();
                    } else if (cellList.size() != lastSummary) {
                        // binary search among the cells added since the last lower-level cell
                        lo = 0;
                        int hi = cellList.size() - lastSummary;
                        boolean found = false;

                        int mid2;
                        // The search finds the first cell whose key compares greater, so equal
                        // keys keep their arrival order. With keys 5 and 9 already in the block
                        // and a new 7: lo 0, hi 2, mid 1 holds 9, which is greater, so hi becomes
                        // 1; mid 0 holds 5, so lo becomes 1; 7 is inserted at 1.
                        for(mid2 = (lo + hi) / 2; lo < hi; mid2 = (lo + hi) / 2) {
                            TotalField middle2 = (TotalField)cellList.get(mid2 + lastSummary);
                            CrystalAssert.check(!middle2.isSpanned());
                            int cmp = ((SummaryNode)mid).compareKeys((SummaryNode)middle2, sortField);
                            if (cmp < 0) {
                                hi = mid2;
                            } else {
                                lo = mid2 + 1;
                            }
                        }

                        cellList.add(mid2 + lastSummary, mid);
                    } else {
                        cellList.add(mid);
                    }
                }
            }

            int merges;
            // Pulls in the deeper entries that directly precede each sorted entry, walking back
            // from its order until a non-deeper entry. Each one is inserted at the sorted entry's
            // old slot, so they end up in their original order before it, and i skips past them.
            for(i = 0; i < cellList.size(); ++i) {
                mid = (TotalField)cellList.get(i);
                lo = mid.getOrder();
                merges = i;

                while(lo > 0) {
                    TotalField left = (TotalField)this.getSpan(lo - 1, this.getDetailCount() - 1);
                    if (left.getWidth() <= index) {
                        break;
                    }

                    cellList.add(merges, left);
                    ++i;
                    --lo;
                }
            }

            // Lower-level entries are reinserted at their original indexes; doing this in
            // ascending order puts each one back where it was.
            for(i = 0; i < this.getGroupLevelCount(); ++i) {
                merges = ((FieldEntryList)this.getColumn(i, false)).getColumn();
                if (merges < index) {
                    TotalField cell = (TotalField)this.getSpan(i, this.getDetailCount() - 1);
                    CrystalAssert.check(!cell.isSpanned());
                    cellList.add(i, cell);
                }
            }

            // Each entry must appear exactly once after the three steps above.
            CrystalAssert.check(cellList.size() == this.getGroupLevelCount());
            int count = this.getGroupLevelCount();
            List tmp = new ArrayList(this.getGroupLevelCount());

            for(i = 0; i < count; ++i) {
                tmp.add((Object)null);
            }

            // Orders are rewritten to match list positions, since getOrder is used to find an
            // entry's neighbours.
            for(i = 0; i < this.getGroupLevelCount(); ++i) {
                TotalField cell = (TotalField)cellList.get(i);
                CrystalAssert.check(!cell.isSpanned());
                FieldEntryList field = cell.getGroup();
                tmp.set(i, field);
                field.setOrder(i);
            }

            this.groupLevels = tmp;
        }
    }

    /**
     * Cuts each block of level entries separately: a block starts at level and is cut when the
     * scan reaches the lower-level entry that ends it. Cutting removes entries, so the start of
     * the next block is recomputed with findNextBoundary from the number of blocks done instead of
     * a stored index.
     */
    private void groupCellsAtLevel(int index, IntArrayMap sortField, int maxCount, boolean mergeIfRepeat) throws TotallerException {
        int count = maxCount;
        int level = 0;
        int topLevel = 0;

        for(int i = 0; i < this.getGroupLevelCount(); ++i) {
            int col = ((FieldEntryList)this.getColumn(i, false)).getColumn();
            if (col < index) {
                // Ties with the last kept entry can raise the limit above maxCount.
                int limit = this.countMatchingRun(index, sortField, level, count);
                if (mergeIfRepeat) {
                    this.mergeCellsSimple(index, limit, level, true);
                } else {
                    this.mergeCellsOfLevel(index, limit, level, true);
                }

                i = level = this.findNextBoundary(index, topLevel++);
                count = maxCount;
            }
        }

    }

    /**
     * Returns maxCount raised by the number of level entries that directly follow the maxCount-th
     * one in the block and compare equal to it. With a limit of 2 and keys A, B, B, C, the second
     * entry B is recorded, the third B compares equal and raises the limit to 3, and C differs, so
     * 3 is returned. With fewer entries than maxCount, or at a lower-level entry ending the block,
     * the current value is returned at once.
     */
    private int countMatchingRun(int index, IntArrayMap sortField, int startRow, int maxCount) throws TotallerException {
        int nLevels = this.getGroupLevelCount();
        if (nLevels < maxCount) {
            return maxCount;
        } else {
            int count = 0;
            int limit = maxCount;
            TotalField last = null;

            for(int i = startRow; i < nLevels; ++i) {
                int col = ((FieldEntryList)this.getColumn(i, false)).getColumn();
                if (col < index) {
                    return maxCount;
                }

                if (col <= index) {
                    if (count == maxCount) {
                        int cmp = 0;
                        TotalField cell = (TotalField)this.getSpan(i, this.getDetailCount() - 1);
                        CrystalAssert.check(!cell.isSpanned());
                        cmp = ((SummaryNode)cell).compareKeys((SummaryNode)last, sortField);
                        if (cmp != 0) {
                            return maxCount;
                        }

                        ++maxCount;
                    }

                    ++count;
                    if (count == limit) {
                        last = (TotalField)this.getSpan(i, this.getDetailCount() - 1);
                        CrystalAssert.check(!last.isSpanned());
                    }
                }
            }

            return maxCount;
        }
    }

    /**
     * Keeps the first limit level entries of a block and their deeper entries. The next level
     * entry becomes a subtotal, each later level entry of the block is merged into it and removed,
     * and deeper entries past the limit are removed. With limit 2 and level entries A, B, C, D, A
     * and B stay, C is marked, and D merges into C. With stopPol the walk ends at the first
     * lower-level entry; without it, that entry starts a new block with fresh counts.
     */
    private void mergeCellsOfLevel(int index, int limit, int startRow, boolean stopPol) throws TotallerException {
        int count = 0;
        int i = startRow;
        boolean done = false;

        while(i < this.getGroupLevelCount()) {
            int col = ((FieldEntryList)this.getColumn(i, false)).getColumn();
            if (col > index) {
                if (count < limit) {
                    ++i;
                } else {
                    this.removeCell(i);
                }
            } else if (col == index) {
                if (count < limit) {
                    ++count;
                    ++i;
                } else if (!done) {
                    done = true;
                    this.markAsSubtotal(i);
                    ++i;
                } else {
                    // The merge must run before the removal, since it reads the entry at i and the
                    // one just before it.
                    this.mergeRowWithPrevious(i);
                    this.removeCell(i);
                }
            } else {
                if (stopPol) {
                    break;
                }

                ++i;
                count = 0;
                done = false;
            }
        }

    }

    /**
     * Same walk as mergeCellsOfLevel but with no subtotal: each level entry past the limit is
     * removed along with its deeper entries, so their totals are dropped rather than combined.
     */
    private void mergeCellsSimple(int index, int limit, int startRow, boolean stopPol) {
        int count = 0;
        int i = startRow;
        boolean done = false;

        while(i < this.getGroupLevelCount()) {
            int col = ((FieldEntryList)this.getColumn(i, false)).getColumn();
            if (col > index) {
                if (count < limit) {
                    ++i;
                } else {
                    this.removeCell(i);
                    done = true;
                }
            } else if (col == index) {
                if (count < limit) {
                    ++count;
                    ++i;
                } else {
                    this.removeCell(i);
                    done = true;
                }
            } else {
                if (stopPol) {
                    break;
                }

                ++i;
                count = 0;
            }
        }

    }

    /**
     * Merges the cells of the entry at index into the entry before it, position by position, and
     * leaves the combined list on the earlier entry; at index 0 nothing happens.
     */
    private void mergeRowWithPrevious(int index) throws TotallerException {
        if (index != 0) {
            CrossTabObject definition = this.definition.getCrossTabObject();
            List tmpList = new ArrayList(this.getDetailCount());

            int i;
            for(i = 0; i < this.getDetailCount(); ++i) {
                tmpList.add((Object)null);
            }

            FieldEntryList a = (FieldEntryList)this.getColumn(index - 1, false);
            FieldEntryList b = (FieldEntryList)this.getColumn(index, false);
            // The earlier entry must hold a slot for every detail position, since its cells are
            // copied out by position.
            CrystalAssert.check(a.getFieldCount() == this.getDetailCount());

            TotalField bhit;
            // Cells are removed from the earlier entry as they are copied, so the entry can take
            // the rebuilt list whole at the end.
            for(i = 0; i < a.getFieldCount(); ++i) {
                bhit = a.getFieldAt(i);
                tmpList.set(i, bhit);
                a.removeField(i);
            }

            for(i = 0; i < b.getFieldCount(); ++i) {
                bhit = b.getFieldAt(i);
                TotalField ahit = (TotalField)tmpList.get(i);
                // A cell that only the later entry has is moved across and rehomed on the earlier
                // entry; where both have one, the later cell is merged into the earlier.
                if (ahit == null && bhit != null) {
                    tmpList.set(bhit.getIndex2(), bhit);
                    b.removeField(i);
                    bhit.setContext(a, bhit.getIndex2());
                }

                if (ahit != null && bhit != null) {
                    CrystalAssert.check(!bhit.isSpanned());
                    CrystalAssert.check(!ahit.isSpanned());
                    ahit.merge(bhit);
                }
            }

            a.setFields(tmpList);
        }

    }

    /**
     * Clears the entry's sum, maximum and minimum and flags it skipped; computeSummaryValue then
     * reports -1 as the first value and passes the skipped flag to the formatter.
     */
    private void markAsSubtotal(int index) {
        CrystalAssert.check(index < this.getGroupLevelCount());
        FieldEntryList col = (FieldEntryList)this.getColumn(index, false);
        col.setSum((Value)null);
        col.setMax(null);
        col.setMin(null);
        col.setSkipped(true);
    }

    /**
     * Removing shifts later entries down, so every order is renumbered to equal the entry's new
     * position.
     */
    private void removeCell(int index) {
        CrystalAssert.check(index < this.getGroupLevelCount());
        this.groupLevels.remove(index);

        for(int i = 0; i < this.getGroupLevelCount(); ++i) {
            ((FieldEntryList)this.getColumn(i, false)).setOrder(i);
        }

    }

    /**
     * For each detail position where the entry has no cell, builds one by merging the cells of the
     * preceding entries exactly one level deeper, stopping at the first entry that is not deeper.
     * Entries two or more levels down are passed over. A level-1 entry preceded by two level-2
     * entries with cells at position 4 gets a new cell at 4 combining both; a position none of
     * them covers stays null, and entry 0 is never filled.
     */
    private void fillMissingCells(int index) throws TotallerException {
        FieldEntryList col = (FieldEntryList)this.getColumn(index, false);
        if (index != 0) {
            for(int i = 0; i < this.getDetailCount(); ++i) {
                if (col.findField(i) == null) {
                    TotalField cell = null;

                    for(int span = index; span > 0; --span) {
                        FieldEntryList child = (FieldEntryList)this.getColumn(span - 1, false);
                        if (child.getColumn() <= col.getColumn()) {
                            break;
                        }

                        if (child.getColumn() == col.getColumn() + 1) {
                            TotalField hit = child.findField(i);
                            if (hit != null) {
                                if (cell == null) {
                                    cell = new SummaryNode(col, i, true);
                                }

                                cell.merge(hit);
                            }
                        }
                    }

                    col.setField(i, cell);
                }
            }

        }
    }

    /**
     * Factory for a blank cell of this grid's cell type at the given entry and position.
     */
    protected TotalField createTotaller(FieldEntryList column, int row) {
        return new SummaryNode(column, row);
    }

    /**
     * With compactBlock the cut is made block by block with ties extended, and maxCount must be
     * positive; otherwise one pass over all entries cuts every block to maxCount, and a count of
     * zero or less does nothing.
     */
    private void applyCellsWithCount(int index, IntArrayMap sortField, int maxCount, boolean mergeIfRepeat, boolean compactBlock) throws TotallerException {
        if (compactBlock) {
            CrystalAssert.check(maxCount > 0);
            this.groupCellsAtLevel(index, sortField, maxCount, mergeIfRepeat);
        } else if (maxCount > 0) {
            if (mergeIfRepeat) {
                this.mergeCellsSimple(index, maxCount, 0, false);
            } else {
                this.mergeCellsOfLevel(index, maxCount, 0, false);
            }
        }

    }

    /**
     * Cuts each block to the entries needed to reach the percentage of the block's total of one
     * field, using the same block walk as groupCellsAtLevel. Only the first sort pair is read: its
     * key selects the field from the crosstab object and its value gives the sort order code.
     */
    private void applyPercentageGroups(int index, CrossTabObject definition, IntArrayMap sortField, double percent, boolean mergeIfRepeat, boolean compactBlock) throws TotallerException {
        int level = 0;
        int topLevel = 0;
        int limit = 0;
        int order = sortField.getValueAt(0);
        int code = sortField.getKeyAt(0);
        CrystalAssert.check(code >= 0);
        ContainerPlacement rowDef = (ContainerPlacement)definition.getFieldAt(code);
        CrystalAssert.check(rowDef != null);

        for(int i = 0; i < this.getGroupLevelCount(); ++i) {
            FieldEntryList col = (FieldEntryList)this.getColumn(i, false);
            int colLevel = col.getColumn();
            if (colLevel < index && col.getColumn() < index) {
                limit = this.computePercentageShare(index, rowDef, percent, level, SortOrder.fromCode(order));
                if (compactBlock) {
                    // Ties with the last kept entry can extend the limit.
                    limit = this.countMatchingRun(index, sortField, level, limit);
                }

                if (mergeIfRepeat) {
                    this.mergeCellsSimple(index, limit, level, true);
                } else {
                    this.mergeCellsOfLevel(index, limit, level, true);
                }

                i = level = this.findNextBoundary(index, topLevel++);
            }
        }

    }

    /**
     * Returns how many level entries from startRow, in list order, are needed for their cumulative
     * share of the block total to reach percent. Both passes stop at the first lower-level entry
     * and never reach the grid's final entry. Null values count as zero, and a zero total gives 0.
     */
    private int computePercentageShare(int index, ContainerPlacement summaryField, double percent, int startRow, SortOrder order) throws TotallerException {
        int limit = 0;
        double sum = 0.0D;
        int level = this.getGroupLevelCount() - 1;
        double total = 0.0D;
        int count = 0;
        int nulls = 0;
        double negTotal = 0.0D;
        boolean done = false;

        int i;
        FieldEntryList col;
        int colLevel;
        // first pass: total of the values on this level
        for(i = startRow; i < level; ++i) {
            col = (FieldEntryList)this.getColumn(i, false);
            colLevel = col.getColumn();
            if (colLevel < index) {
                level = i;
                break;
            }

            if (colLevel <= index) {
                Value score = col.evaluateTotal(summaryField);
                double dblScore = 0.0D;
                boolean isNull = true;
                if (score != null) {
                    CrystalAssert.check(score instanceof NumberValue);
                    isNull = false;
                    NumberValue nval = (NumberValue)score;
                    dblScore = nval.getDouble();
                }

                // negTotal becomes the first non-null value under order code 0, and under code 1
                // the last non-null value seen before the first null.
                if (!done) {
                    if (!isNull) {
                        negTotal = dblScore;
                        if (order.getCode() == 0) {
                            done = true;
                        }
                    } else if (order.getCode() == 1) {
                        done = true;
                    }
                }

                total += dblScore;
                ++count;
                if (isNull) {
                    ++nulls;
                }
            }
        }

        CrystalAssert.check(nulls <= count);
        // A negative reference shifts every non-null value up by its magnitude, raising the total
        // by that amount per non-null entry: values -5, 3 and 7 with reference -5 total 5 and
        // become 20, the sum of the shifted values 0, 8 and 12.
        if (negTotal < 0.0D) {
            total -= negTotal * (double)(count - nulls);
        }

        if (total == 0.0D) {
            return limit;
        } else {
            // second pass: count cells until their share reaches the percentage
            for(i = startRow; i < level; ++i) {
                col = (FieldEntryList)this.getColumn(i, false);
                colLevel = col.getColumn();
                if (colLevel == index) {
                    Value group = col.evaluateTotal(summaryField);
                    double value = 0.0D;
                    boolean isNull = group == null;
                    if (!isNull) {
                        CrystalAssert.check(group instanceof NumberValue);
                        NumberValue nval = (NumberValue)group;
                        value = nval.getDouble();
                    }

                    if (negTotal < 0.0D && !isNull) {
                        value -= negTotal;
                    }

                    // Each entry adds its share in percent; with shifted values 6, 3 and 1 and
                    // percent 80, the sum goes to 60 and then to 90, giving a limit of 2.
                    sum += value / total * 100.0D;
                    ++limit;
                    if (sum >= percent) {
                        break;
                    }
                }
            }

            return limit;
        }
    }

    /**
     * Finds the lower-level entry numbered position, counting from zero, and returns the first
     * level entry after it. Returns the entry count when that boundary does not exist or no level
     * entry follows it, which ends the caller's loop.
     */
    private int findNextBoundary(int index, int position) {
        int nLevels = this.getGroupLevelCount();
        int count = 0;

        for(int i = 0; i < nLevels; ++i) {
            int col = ((FieldEntryList)this.getColumn(i, false)).getColumn();
            if (col < index) {
                if (count == position) {
                    for(int j = i + 1; j < nLevels; ++j) {
                        col = ((FieldEntryList)this.getColumn(j, false)).getColumn();
                        if (col == index) {
                            return j;
                        }
                    }
                }

                ++count;
            }
        }

        return nLevels;
    }

    /**
     * Formats the node's sum, maximum, minimum and skipped flag through its header's group
     * definition and field properties, in the report's locale; the header frame is cast to
     * DateGroupOptions, so it must be of that type.
     */
    Value getGroupValue(GroupNodeBase parent) {
        Object source = null;
        GridHeader head = parent.getStyle(this.getReportContext());
        DateGroupOptions options = (DateGroupOptions)head.getFrame();
        return computeSummaryValue(options.getGroupDefinition(), parent.getSum(), parent.getMax(), parent.getMin(), parent.isSkipped(), head.getTextObject().getFieldProperties(), ((ReportDefinition)this.getReportContext().getReportDefinition()).getLocale());
    }

    /**
     * Chooses the three values given to ValueFormatter. For group type code 3, the first and
     * second are the sum and maximum. For other types the first stays null and the second is the
     * minimum if present, else the sum. The third is the minimum whenever present, and a skipped
     * node's first value is replaced by -1.
     */
    private static Value computeSummaryValue(GroupDefinition2 group, Value sum, Value max, Value min, boolean skipped, FieldProperties props, Locale locale) {
        Value firstValue = null;
        Value thirdValue = null;
        Value secondValue = null;
        if (group.getGroupType().getCode() == 3) {
            if (sum != null) {
                firstValue = sum;
            }

            if (max != null) {
                secondValue = max;
            }
        } else if (min != null) {
            secondValue = min;
        } else if (sum != null) {
            secondValue = sum;
        }

        if (min != null) {
            thirdValue = min;
        }

        NumberValue value = NumberValue.fromDouble(-1.0);
        if (skipped) {
            firstValue = value;
        }

        return ValueFormatter.format(firstValue, secondValue, thirdValue, group, true, skipped, props, locale);
    }

    /**
     * Both coordinates at -1 are rejected, while one at -1 is accepted. The same resolver is
     * returned and repositioned on each call, so a result from an earlier call must be used before
     * calling again.
     */
    public FieldKey getCell(int row, int column) {
        if (row == -1 && column == -1) {
            throw new IllegalArgumentException();
        } else {
            if (this.cellCursor == null) {
                this.cellCursor = new TotalValueResolver(this, row, column);
            } else {
                this.cellCursor.setLevels(row, column);
            }

            return this.cellCursor;
        }
    }

    /**
     * Only fieldIndex picks the field definition; a FormatException from evaluation becomes a null
     * result.
     */
    public Value getCellValue(int rowIndex, int columnIndex, int fieldIndex) {
        CellValue fieldDef = this.getField(rowIndex, columnIndex, fieldIndex);

        try {
            return this.getValue(fieldDef, rowIndex, columnIndex);
        } catch (FormatException e) {
            return null;
        }
    }

    /**
     * Evaluates the field definition on the cell at entry rowIndex and detail position
     * columnIndex; any exception from evaluation is rethrown as a FormatException carrying it as
     * the cause.
     */
    public Value getValue(CellValue fieldDef, int rowIndex, int columnIndex) throws FormatException {
        TotalField total = this.findFieldCell(rowIndex, columnIndex);
        if (total == null) {
            throw new FormatException(TotallerResources.getFactory(), "Failed to find field definition in cell");
        } else {
            SummaryNode cell = (SummaryNode)total;
            Object result = null;

            try {
                return cell.evaluateField(fieldDef);
            } catch (Exception e) {
                throw new FormatException(TotallerResources.getFactory(), "Failed to find field definition in cell", e);
            }
        }
    }

    /**
     * rowIndex selects an entry in groupLevels and columnIndex a position within it. Where no cell
     * exists, the object from getDefaultTotaller is pointed at that entry and position with
     * setContext and returned instead.
     */
    private TotalField findFieldCell(int rowIndex, int columnIndex) {
        FieldEntryList row = (FieldEntryList)this.getColumn(rowIndex, false);
        TotalField total = row.findField(columnIndex);
        if (total == null) {
            total = this.getDefaultTotaller();
            total.setContext(row, columnIndex);
        }

        return total;
    }

    /**
     * Row and column are ignored; the field comes from the summary at fieldIndex.
     */
    public CellValue getField(int rowIndex, int columnIndex, int fieldIndex) {
        return ((SummaryState)this.getFieldList().get(fieldIndex)).getField();
    }

    public int getAxisCount() {
        return 2;
    }

    public int getSourceCount() {
        return this.getFieldList().size();
    }

    public int getReportFieldCount() {
        return this.getReportDefinition().getColumnTotal();
    }

    public int getReportGroupCount() {
        return this.getReportDefinition().getRowTotal();
    }

    public CrossTabGridModel.LayoutResult getNullFormat(int rowIndex, int columnIndex) {
        return null;
    }

    public CrossTabGridModel.LayoutResult getVoidFormat(int rowIndex, int columnIndex) {
        return null;
    }
}

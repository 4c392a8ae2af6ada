/*
 * Represents one summary value in crosstab totalling and hands each step of its life to the grid's
 * aggregate dispatcher. A node built as recursive takes the builder of its own level as its scope;
 * otherwise getField() falls back to the grid's root field source. reset(), summarize() and
 * finish() drive accumulation and are skipped for spanned nodes. merge() combines two nodes, and
 * compareKeys() orders nodes across several sort fields.
 */
package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.util.IntArrayMap;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.ContainerPlacement;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.DateGroupOptions;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.totaller.ColorSink;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.context.SuppressedSummary;
import com.dranetor.reports.totaller.context.SummaryBuilder;
import com.dranetor.reports.totaller.summaries.AggregateDispatcher;
import com.dranetor.reports.totaller.summaries.SummaryItem;

class SummaryNode extends TotalField implements SummaryItem {
    private int index3;
    // builder this summary is scoped to; null means the grid's root builder
    private SummaryBuilder scope = null;

    public SummaryNode(FieldEntryList tableList, int totalFieldIndex) {
        this(tableList, totalFieldIndex, false);
    }

    public SummaryNode(FieldEntryList tableList,
                       int totalFieldIndex,
                       boolean isRecursive) {
        super(tableList, totalFieldIndex);
        // A null table list leaves scope null and skips the removal from the dispatcher.
        if (tableList == null) {
            return;
        }
        if (isRecursive) {
            initScope(tableList, totalFieldIndex);
        }
        getEvaluator().remove(this);
    }

    // picks the builder of the level this summary belongs to
    private void initScope(FieldEntryList tableList, int totalFieldIndex) {
        // The table list's level becomes zero-based here; a result below zero means level 0, where
        // the row section alone chooses the builder.
        int levelNumber = tableList.getLevel() - 1;
        CrosstabGrid grid = getContext();

        int columnTotal = grid.getReportDefinition().getColumnTotal();
        CrystalAssert.check(levelNumber < columnTotal);
        SuppressedSummary rootBuilder = grid.getFieldSource();

        // Example with columnTotal 2: list level 1 gives child builder 0; list level 2 is the last
        // column level, so a row section at level 1 moves it to child builder 2.
        if (levelNumber >= 0) {
            if (levelNumber == columnTotal - 1) {
                SectionNode sectionNode = (SectionNode)
                    grid.getRow
                    (
                           totalFieldIndex,
                           false
                    );
                levelNumber += sectionNode.getLevel();
            }
            scope = rootBuilder.getChildBuilders().get(levelNumber);
        } else {
            // Example with columnTotal 2: row level 0 scopes the node to the root builder, while
            // row level 3 gives 2 + 2, child builder 4.
            SectionNode sectionNode = (SectionNode)
                grid.getRow
                (
                    totalFieldIndex,
                    false
                );
            levelNumber = sectionNode.getLevel() - 1;
            if (levelNumber < 0) {
                scope = rootBuilder;
            } else {
                levelNumber += grid.getReportDefinition().getColumnTotal();
                scope = rootBuilder.getChildBuilders().get(levelNumber);
            }
        }
    }

    public int getIndex() {
        return index3;
    }

    public void setIndex(int level) {
        index3 = level;
    }

    /**
     * Without a scope from initScope() or copyFrom(), the grid's root field source is used.
     */
    public SummaryBuilder getField() {
        if (scope == null) {
            return getContext().getFieldSource();
        }
        return scope;
    }

    CrosstabGrid getContext() {
        return (CrosstabGrid) getGroup().getReport();
    }

    private AggregateDispatcher getEvaluator() {
        return getContext().getFormatModel();
    }

    void process() throws TotallerException {
        getEvaluator().setContext((SummaryItem) this, (ColorSink) null);
    }

    void copyFrom(SummaryItem node) {
        // Copies the other item's resolved builder rather than its raw scope, so afterwards
        // getField() returns the same builder for both.
        scope = node.getField();
        setIndex(node.getIndex());
    }

    void merge(TotalField node) throws TotallerException {
        // A null node is ignored, and the cast needs the other node to be a SummaryNode. Nodes
        // scoped to the same builder are combined with copy(), and all others with reorderGroup().
        if (node != null) {
            SummaryNode otherNode = (SummaryNode) node;
            if (getField() == otherNode.getField()) {
                getEvaluator().copy(this, otherNode);
            } else {
                getEvaluator().reorderGroup(this, otherNode);
            }
        }
    }

    void reset() throws TotallerException {
        // Spanned nodes keep no running aggregate, so begin, evaluate and end are all skipped for
        // them.
        if (isSpanned()) {
            return;
        }
        getEvaluator().begin(this);
    }

    double summarize(int level, int l, double bytes) throws TotallerException {
        // A spanned node passes the incoming value through unchanged.
        if (isSpanned()) {
            return bytes;
        }
        return getEvaluator().evaluate(this, level, l, bytes);
    }

    void finish() throws TotallerException {
        if (isSpanned()) {
            return;
        }
        getEvaluator().end(this);
    }

    private int compareValue(SummaryNode otherNode, ContainerPlacement sortField) throws TotallerException {
        return getEvaluator().compareKeys(this, otherNode, sortField);
    }

    int compareKeys(SummaryNode otherNode, IntArrayMap sortFields) throws TotallerException {
        // Sort fields are found by key in the report context and compared in the map's order, and
        // the first field that differs decides. Example: if the first field ties and the second
        // compares as 1 with direction 1, the result is -1.
        GridSection root = getContext().getReportContext();
        int fieldCount = sortFields.size();
        for (int nField = 0; nField < fieldCount; nField++) {
            int sortDirection = sortFields.getValueAt(nField);
            ContainerPlacement sortField = (ContainerPlacement)
                root.findObject
                (
                    sortFields.getKeyAt(nField)
                );
            CrystalAssert.check(sortField != null);
            int localCompare = compareValue(otherNode, sortField);
            // direction 1 reverses the order for this field
            if (sortDirection == 1) {
                localCompare = -localCompare;
            }
            if (localCompare != 0) {
                return localCompare;
            }
        }
        return 0;
    }

    Value evaluateField(CellValue field) throws TotallerException {
        CrystalAssert.check(field.isSummaryField());
        // A spanned node returns a zero of the field's type for range fields and null for all
        // others, without asking the dispatcher.
        if (isSpanned()) {
            if (field.isRange()) {
                // 7 is the currency value type
                if (field.getValueTypeCopy().getTypeCode() == 7) {
                    return CurrencyValue.zero;
                } else {
                    return NumberValue.zero;
                }
            }
            return null;
        }
        return getEvaluator().getValue(this, (ContainerPlacement) field);
    }

    Value evaluate(ContainerPlacement field) throws TotallerException {
        // Unlike evaluateField(), a spanned node returns null here for every field.
        if (isSpanned()) {
            return null;
        }
        return getEvaluator().getValue(this, field);
    }

    GroupDefinition2 getGroupFormat() {
        // Reads the date-group options stored against the report definition in this node's group
        // and returns their source; getSortFormat() does the same through getNode().
        CrossTabObject format =
            getContext().getReportDefinition();
        DateGroupOptions date = (DateGroupOptions)
            getGroup().lookup(format).getValue();
        return date.getSource();
    }

    GroupDefinition2 getSortFormat() {
        CrossTabObject format =
            getContext().getReportDefinition();
        DateGroupOptions date = (DateGroupOptions)
            getNode().lookup(format).getValue();
        return date.getSource();
    }

}

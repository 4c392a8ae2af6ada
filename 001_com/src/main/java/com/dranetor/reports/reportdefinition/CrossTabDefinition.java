package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Holds information about a CrossTab.
 */
public class CrossTabDefinition extends GridObjectDefinition {
    // style object containing the crosstab specific settings
    private CrossTabStyle   style = null;

    // contains all the Calculated Members associated with the crosstab grid
    private List<CalculatedMemberDefinition> calculatedMembers = new ArrayList<CalculatedMemberDefinition>();

    /**
     * Checks whether a row or column group (other than the first ones and
     * the ignored one) already uses the proposed name, ignoring case.
     * @param definition The definition used to check for collisions
     * @param proposedName The proposed name for a field
     * @param ignoreIndex The index of the group that is not checked
     * @param isRow Whether the ignored group is a row group (else a column group)
     * @return true if the name is already used in the crosstab
     */
    static boolean isNameTaken(CrossTabDefinition definition, String proposedName,
            int ignoreIndex, boolean isRow) {
        // Index 0 of rows and columns is never compared. ignoreIndex is a raw row or column index
        // and applies only to the side named by isRow.
        int columnLength = definition.getColumnCount();
        int rowLength = definition.getRowCount();
        for (int i = 1; i < columnLength; i++) {
            // skip the ignored column
            if (isRow || ignoreIndex != i) {
                if (definition.getColumn(i).getText()
                        .equalsIgnoreCase(proposedName)) {
                    return true;
                }
            }
        }
        for (int i = 1; i < rowLength; i++) {
            // skip the ignored row
            if (!isRow || ignoreIndex != i) {
                if (definition.getRow(i).getText()
                        .equalsIgnoreCase(proposedName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * style stays null here, so setStyle must run before any method that reads the style, such as
     * getDataRowCount, removeField or initialize.
     */
    CrossTabDefinition() {
    }

    CrossTabDefinition(CrossTabStyle _style) {
        assert _style != null;
        setStyle(_style);
    }

    void setStyle(CrossTabStyle _style) {
        style = _style;
    }

    @Override
    public GridStyle getStyle() {
        return style;
    }

    /**
     * Whether the row totals are laid out above the groups they total (a setting of the style).
     */
    boolean isTotalsOnTop() {
        return style.isRowTotalsOnTop();
    }

    @Override
    protected int mapToRowIndex(int currentGroupIndex) {
        return 0;
    }

    /**
     * The span is the whole row list whatever row is passed.
     */
    protected int getRowSpan(int currentRowNumber) {
        return rows.size();
    }

    @Override
    protected int getLevelCount() {
        return 1;
    }

    /**
     * A cross-tab has one row level, so every row is at level 0 (see isLastLevel).
     */
    @Override
    protected int getRowLevel(int currentGroupIndex) {
        return 0;
    }

    protected int getColumnSpan(int currentGroupIndex) {
        return columns.size();
    }

    protected int getColumnHeaderLevels() {
        return 1;
    }

    @Override
    protected int getColumnLevel(int currentGroupIndex) {
        return 0;
    }

    @Override
    protected int getColumnOffset(int currentRowNumber) {
        return 0;
    }

    @Override
    protected int getMaxLevel() {
        return 1;
    }

    @Override
    protected int getLevelIndex(int index) {
        return 0;
    }

    /**
     * Groups sort in the order they stand in.
     */
    @Override
    protected int getSortIndex(int index) {
        return index;
    }

    @Override
    protected int getColumnDimension() {
        return columns.size();
    }

    @Override
    protected int getRowDimension() {
        return rows.size();
    }

    /**
     * get the number of data rows for the crosstab.
     */
    @Override
    protected int getVisibleRowCount() {
        // count the row groups whose condition is not hidden
        int last_row = 0;
        int n = rows.size() - 1;
        // Group rows are rows 1 to rows.size()-1, reached through getGroupRow(i). With no rows, n
        // is -1 and the loop does not run.
        for (int i = 0; i < n; i++) {
            if (!getGroupRow(i).getCondition().isSuppressed()) {
                last_row++;
            }
        }
        // special case - impacted by crosstab style
        boolean smallNumber = style.suppressesRowTotals();
        // When every group row is hidden, one data row still counts unless row totals are
        // suppressed. Example: rows.size() 3 with both groups hidden gives 1, or 0 when totals are
        // suppressed.
        if (last_row == 0 && !smallNumber) {
            last_row = 1;
        }
        return last_row;
    }

    /**
     * get the number of data columns for the crosstab.
     */
    @Override
    protected int getVisibleColumnCount() {
        // count the column groups whose condition is not hidden
        int last_col = 0;
        int n = columns.size() - 1;
        for (int i = 0; i < n; i++) {
            if (!getGroupColumn(i).getCondition().isSuppressed()) {
                last_col++;
            }
        }
        // special case - impacted by crosstab style
        boolean small_number = style.suppressesColumnTotals();
        // Column counterpart of the rule in getDataRowCount.
        if (last_col == 0 && !small_number) {
            last_col = 1;
        }
        return last_col;
    }

    @Override
    protected GridRow getRowForColumn(GridColumn _column) {
        assert _column instanceof CrossTabColumn;
        CrossTabColumn tabColumn = (CrossTabColumn) _column;
        return new CrossTabRow(tabColumn);
    }

    @Override
    protected GridColumn getColumnForRow(GridRow _row) {
        assert _row instanceof CrossTabRow;
        // A row is built from a column and a column from a row. The cast requires the crosstab
        // subclasses, and the asserts state that before it.
        CrossTabRow tabRow = (CrossTabRow) _row;
        return new CrossTabColumn(tabRow);
    }

    void insertRow(FieldDefinition _fieldDef, int row_index) {
        CrossTabRow row = new CrossTabRow(this, (short) row_index);
        // attach any conditionFields present
        if (_fieldDef != null) {
            attachRowGroupCondition(row, _fieldDef);
        }
        insertRow(row_index, row, false);
        // move the summaries of the following groups down
        for (int i = getGroupRowCount() - 1; i >= row_index; i--) {
            // Runs from the last group down so each group's summaries move into a slot already
            // emptied. Ascending order would carry one group's summaries on through every later
            // index.
            moveGroupSummaries(i, i + 1, true);
            getGroupRow(i).getCondition().updateGroupOptions(getGroupRow(i));
        }
        // manage named group
        if (_fieldDef != null) {
            CrossTabObject crossTabObject = (CrossTabObject) this.gridObject;
            // id built from the group number and the cross tab id (getStyleIndex)
            int nHashId = row.getGroupNumber()
                    | crossTabObject.getStyleIndex() << 8;
            row.getGroupOptions()
                    .setGroupNameField(_fieldDef.getFieldManager()
                            .getOrCreateGroupNameField(GroupType.ROW_GROUP_TYPE, nHashId));
            // Calculated members are shifted only when a grouping field was given, so inserting a
            // plain row leaves their indices as they were.
            updateCalculatedMemberIndices(true, row_index);
        }
        // initialize the new row
        if (row_index != -1) {
            // An index of -1 means append, so the new row is initialized at the last position.
            initializeRow(row_index, row);
        } else {
            initializeRow(rows.size() - 1, row);
        }
    }

    private void updateCalculatedMemberIndices(boolean isRow, int rowOrColumn_index) {

        for (CalculatedMemberDefinition member : calculatedMembers) {
            if (member.isRowMember().booleanValue() != isRow)
                continue;

            int nMemberIndex = member.getGroupIndex();

            // Only members on the same side at or after the insert point shift. Example: inserting
            // at 2 turns member indices 1, 2, 3 into 1, 3, 4.
            if (nMemberIndex >= rowOrColumn_index) {
                member.setGroupIndex(nMemberIndex + 1);
            }
        }

    }

    /**
     * Gives a new row the label format of its level and, when the cross-tab labels run along the
     * rows, one summary label per summary.
     */
    void initializeRow(int index, CrossTabRow row) {
        applyGroupFormat(index, row);
        resetSummaryTag(row);
    }

    /**
     * Gives the row one summary label per summary when the cross-tab labels run along the rows and
     * it has none yet.
     */
    void resetSummaryTag(CrossTabRow row) {
        if (getArrangement().getValue() == 0 && style.showsCrossTabLabels() && !row.hasSummaryLabels()) {
            row.createSummaryLabels(null);
        }
    }

    /**
     * The column counterpart of initializeRow.
     */
    void initializeColumn(int index, CrossTabColumn column) {
        applyGroupFormat(index, column);
        resetSummaryTag(column);
    }

    /**
     * The column counterpart of resetSummaryTag(CrossTabRow).
     */
    void resetSummaryTag(CrossTabColumn column) {
        if (getArrangement().getValue() == 1 && style.showsCrossTabLabels() && !column.hasSummaryLabels()) {
            column.createSummaryLabels(null);
        }
    }

    /**
     * A cross tab is valid while every cell holds one field object per summary.
     */
    boolean isValid() {
        int summaryCount = getSummaryCount();
        for (GridCell cell : getCells()) {
            if (cell.getFieldCount() != summaryCount) {
                return false;
            }
        }
        return true;
    }

    /**
     * The summary a value grid bound to this cross tab shows by default: the first one, or null
     * without summaries.
     */
    FieldDefinition getDefaultSummaryField() {
        return getSummaryCount() > 0 ? getSummaryField(0) : null;
    }

    /**
     * A cross tab is empty while it has no summary and no row or column group.
     */
    boolean isEmpty() {
        return getSummaryCount() == 0 && getGroupRowCount() == 0 && getGroupColumnCount() == 0;
    }

    /**
     * Brings a group up to date after its options changed: its objects are renamed, its cells
     * refreshed and the grid laid out again.
     */
    void refreshGroup(GridGroup group) {
        group.updateNames();
        this.gridObject.invalidate();
    }

    /**
     * Brings the names of the given kind up to date after a change: the row groups, the column
     * groups, or (SUMMARY) every row and column, whose summary labels name the summaries. A row
     * or column percentage summary names its side, so both sides are renamed for it as well.
     */
    void updateNameField(CrossTabNameField nameField, SummaryFieldDefinitionBase.SummaryType summaryType) {
        boolean isPercentage = summaryType != null && summaryType.isPercentageType();
        boolean renameRows = isPercentage || nameField != CrossTabNameField.COLUMN;
        boolean renameColumns = isPercentage || nameField != CrossTabNameField.ROW;
        if (renameRows) {
            for (int n = 0, nRows = getRowCount(); n < nRows; n++) {
                getRow(n).updateNames();
            }
        }
        if (renameColumns) {
            for (int n = 0, nColumns = getColumnCount(); n < nColumns; n++) {
                getColumn(n).updateNames();
            }
        }
        this.gridObject.invalidate();
    }

    void attachRowGroupCondition(CrossTabRow row, FieldDefinition _condField) {
        assert _condField != null;
        // create the condition and attach it to the row
        CrossTabGroupCondition condition = new CrossTabGroupCondition(getReportDefinition());
        // attach condition field
        ((GroupOptions) condition.getGroupOptions()).setConditionField(_condField);
        row.setCondition(condition);
        // The condition field is set before the condition is attached, and the group options are
        // updated after it, so the resulting group type is crossTabRow.
        condition.updateGroupOptions(row);
        assert condition.getGroupOptions().getGroupType() == GroupType.ROW_GROUP_TYPE;
    }

    void addRow(FieldDefinition _fieldDef) {
        // An empty grid first gets a row with no condition, so the first field becomes a group row
        // at index 1 and not the leading row 0. The recursive call passes null, so it adds one row
        // and stops.
        if (rows.size() == 0 && _fieldDef != null) {
            addRow(null);
        }
        insertRow(_fieldDef, rows.size());
    }

    void insertColumn(FieldDefinition _fieldDef, int column_index) {
        CrossTabColumn column = new CrossTabColumn(this, (short) column_index);
        // attach any conditionFields present
        if (_fieldDef != null) {
            attachColumnGroupCondition(column, _fieldDef);
        }
        insertColumn(column_index, column, false);
        // move the summaries of the following groups down
        for (int i = getGroupColumnCount() - 1; i >= column_index; i--) {
            moveGroupSummaries(i, i + 1, false);
            // the following groups move down: their options and group name fields take the new number
            getGroupColumn(i).getCondition().updateGroupOptions(getGroupColumn(i));
        }
        // manage named group
        if (_fieldDef != null) {
            CrossTabObject crossTabObject = (CrossTabObject) this.gridObject;
            // id built from the group number and the cross tab id (getStyleIndex)
            int nHashId = column.getGroupNumber()
                    | crossTabObject.getStyleIndex() << 8;
            column.getGroupOptions().setGroupNameField(_fieldDef.getFieldManager()
                    .getOrCreateGroupNameField(GroupType.COL_GROUP_TYPE, nHashId));
            updateCalculatedMemberIndices(false, column_index);
        }
        // initialize the new column
        if (column_index != -1) {
            initializeColumn(column_index, column);
        } else {
            initializeColumn(columns.size() - 1, column);
        }
    }

    void attachColumnGroupCondition(CrossTabColumn column, FieldDefinition _condField) {
        assert _condField != null;
        // create the condition and attach it to the column
        CrossTabGroupCondition condition = new CrossTabGroupCondition(getReportDefinition());
        // attach condition field
        ((GroupOptions) condition.getGroupOptions()).setConditionField(_condField);
        column.setCondition(condition);
        condition.updateGroupOptions(column);
        assert condition.getGroupOptions().getGroupType() == GroupType.COL_GROUP_TYPE;
    }

    void addColumn(FieldDefinition _fieldDef) {
        if (columns.size() == 0 && _fieldDef != null) {
            addColumn(null);
        }
        insertColumn(_fieldDef, columns.size());
    }

    @Override
    protected GridCell findOrCreateCell(GridRow row, GridColumn column,
            int horz_position, int vert_position) {
        CrossTabCell cell = new CrossTabCell(this, row, column, getArrangement());
        // initialize the cell
        addCellAt(cell, row, column, horz_position, vert_position);
        return cell;
    }

    /**
     * An empty grid reports VERTICAL (summaries by row). Otherwise the first cell's arrangement stands for the whole
     * grid, which setArrangement keeps by setting every cell.
     */
    public FieldGrid.FieldGridArrangementType getArrangement() {
        // is there any cells in the grid
        if (cells.size() == 0) {
            return FieldGrid.FieldGridArrangementType.VERTICAL;
        }
        // take the arrangement of the first cell
        CrossTabCell cell = (CrossTabCell) getCell(0);
        return cell.getArrangement();
    }

    /**
     * The field definition is read from the first cell only.
     */
    /**
     * The number of summary fields: each cell holds one field object per summary field.
     */
    public int getSummaryCount() {
        return getFieldCount();
    }

    /**
     * The summary field at the given index, read from the first cell.
     */
    public FieldDefinition getSummaryField(int index) {
        return getFieldDefinition(index);
    }

    /**
     * The index of the given field among the summary fields, or -1 when it is none of them.
     */
    public int getSummaryIndex(FieldDefinition field) {
        for (int i = 0; i < getSummaryCount(); i++) {
            if (getSummaryField(i) == field) {
                return i;
            }
        }
        return -1;
    }

    public FieldDefinition getFieldDefinition(int field_index) {
        assert getCell(0) instanceof CrossTabCell;
        CrossTabCell cell = (CrossTabCell) getCell(0);
        assert cell != null;
        assert field_index < cell.getFieldCount();
        FieldObject fieldObject = cell.getFieldObject(field_index);
        assert fieldObject != null;
        return fieldObject.getFieldDefinition();
    }

    void setArrangement(FieldGrid.FieldGridArrangementType arrangement) {
        setArrangement(arrangement, true, true);
    }

    void setArrangement(FieldGrid.FieldGridArrangementType arrangment,
            boolean buildCrossTabElements, boolean cacheGroupTotals) {
        // Preconditions 
        if (arrangment.getValue() == getArrangement().getValue()) {
            return;
        }
        // Totals are detached while the old arrangement is still in effect, because detach chooses
        // rows or columns from getArrangement(). Reattaching after the cells change uses the new
        // one.
        if (cacheGroupTotals) {
            detachAllGroupTotals();
        }
        int cellCount = getCellCount();
        for (int i = 0; i < cellCount; i++) {
            CrossTabCell cell = (CrossTabCell) getCell(i);
            assert cell != null;
            cell.setArrangement(arrangment);
        }
        if (cacheGroupTotals) {
            // reattach everything
            attachAllGroupTotals();
        }
        if (buildCrossTabElements) {
            gridObject.invalidate();
        }
    }

    /**
     * A plain summary is a regular summary with summarized object index 0.
     */
    void addSummary(FieldDefinition grouping_field,
            SummaryOperation _summary_operation, FieldDefinition summarized_field,
            int placement) {

        addSummaryWithType(grouping_field, _summary_operation, summarized_field,
                placement, SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE, 0);
    }

    void addSummaryWithType(FieldDefinition grouping_field,
            SummaryOperation _summary_operation, FieldDefinition summarizing_field,
            int placement, SummaryFieldDefinitionBase.SummaryType _summaryType, int summarizedObjectIndex) {
        // get a handy pointer to the crosstabObject
        CrossTabObject crossTabObject = ((CrossTabObject) this.gridObject);
        assert crossTabObject != null;
        // get the fieldManager of the report definition
        ReportDefinitionModel itsReportDefinition = (ReportDefinitionModel) crossTabObject.getReportDefinition();
        assert itsReportDefinition != null;
        IFieldManager fieldManager = itsReportDefinition.getFieldManager();
        assert fieldManager != null;
        // create a new summary field 
        SummaryFieldDefinition summaryField = fieldManager.createCrossTabSummaryField(crossTabObject,
                grouping_field, _summary_operation, summarizing_field, placement,
                _summaryType, summarizedObjectIndex);
        insertField(summaryField, getSummaryCount());
    }

    @Override
    void insertField(FieldDefinition fieldDef, int insertIndex) {
        // After the base insert, each calculated member gets a value formula at the new index
        // built from the field's value type.
        super.insertField(fieldDef, insertIndex);
        // Update Calculated Members which may shift
        updateCalculatedMemberTypes(insertIndex, fieldDef.getFieldManager(),
                fieldDef.getFormulaValueType());
        // Update positional group info
        shiftGroupOptionPairs(true, insertIndex);
        // Get the crosstab style object     
        CrossTabStyle ctStyle = (CrossTabStyle) getStyle();
        assert ctStyle != null;
        // manage the format objects
        if (ctStyle.showsCrossTabLabels()) {
            // Format options are kept only while crosstab labels are shown. HORIZONTAL updates
            // columns and any other arrangement updates rows.
            if (getArrangement() == FieldGrid.FieldGridArrangementType.HORIZONTAL) {
                // for each column - insert format information
                for (int column = 0; column < getColumnCount(); column++) {
                    CrossTabColumn c = (CrossTabColumn) getColumn(column);
                    c.insertSummaryLabel(insertIndex, (ObjectInGridFormatOptions) null);
                }
            } else {
                // for each row - insert format information
                for (int row = 0; row < getRowCount(); row++) {
                    CrossTabRow r = (CrossTabRow) getRow(row);
                    r.insertSummaryLabel(insertIndex, null);
                }
            }
        }
    }

    /**
     * Replaces the value formula at index i in every member, using the report locale.
     */
    private void updateCalculatedMemberTypes(int i, IFieldManager fieldManager,
            FormulaValueType formulaValueType) {

        Locale locale = ((ReportDefinitionModel) getReportDefinition()).getSettings().getLocale();
        for (CalculatedMemberDefinition member : calculatedMembers) {
            member.setValueFormula(i, member.createValueFormula(fieldManager, formulaValueType,
                    locale));
        }
    }

    @Override
    protected void removeFieldAt(int field_index) {
        // crosstab styles
        if (style.showsCrossTabLabels()) {
            // Value 0 updates format options on rows and value 1 on columns, matching the
            // per-arrangement split in insertField.
            switch (getArrangement().getValue()) {
            case 0:
                // row
                for (int i = 0, n = getRowCount(); i < n; i++) {
                    CrossTabRow row = (CrossTabRow) getRow(i);
                    row.removeSummaryLabel(field_index);
                }
                break;
            case 1:
                // column
                for (int i = 0, a = getColumnCount(); i < a; i++) {
                    CrossTabColumn column = (CrossTabColumn) getColumn(i);
                    column.removeSummaryLabel(field_index);
                }
                break;
            default:
                assert false : "Unexpected crossTabStyle";
            }
        }
        // Format options are removed before the field and calculated-member value formulas after
        // it. Group pairs are shifted last, as in insertField.
        super.removeFieldAt(field_index);
        // update Calculated Members
        resetCalculatedMembers(field_index);
        // update positional group info
        shiftGroupOptionPairs(false, field_index);
    }

    private void resetCalculatedMembers(int deletedIndex) {
        for (CalculatedMemberDefinition member : calculatedMembers) {
            member.removeValueFormula(deletedIndex);
        }
    }

    @Override
    void handleUnsupportedField(FieldDefinition unsupportedField, FieldObject fieldObject) {
        // Call Super
        super.handleUnsupportedField(unsupportedField, fieldObject);

        // Update Calculated Members
        int fieldIndex = findFieldObjectIndex(fieldObject);
        CalculatedMemberDefinition member = null;
        for (int i = 0; i < calculatedMembers.size(); i++) {

            member = calculatedMembers.get(i);
            // Stops at the first member whose value formula already has the field's type. Members
            // checked before it get a rebuilt value formula.
            if (member.getValueFormula(fieldIndex).getFormulaValueType().equals(
                    unsupportedField.getFormulaValueType())) {
                // The type will not have changed.
                return;
            }

            // Recalculate Type
            else {
                member.setValueFormula(fieldIndex, member.createValueFormula(getReportDefinition().getFieldManager(),
                        unsupportedField.getFormulaValueType(),
                        ((ReportDefinitionModel) getReportDefinition()).getSettings().getLocale()));
            }
        }
    }

    /**
     * Whenever a field is inserted or removed, the field positions stored
     * in the row group options need to be adjusted.
     * @param isRow true when a field was inserted, false when one was removed
     * @param rowOrColumnIndex the index of the inserted or removed field
     */
    private void shiftGroupOptionPairs(boolean isRow, int rowOrColumnIndex) {

        // Only row group options are adjusted, and only group rows (index 1 onward) are visited.
        for (int nRowIndex = 0; nRowIndex < getGroupRowCount(); nRowIndex++) {
            CrossTabRow crossTabRow = (CrossTabRow) getGroupRow(nRowIndex);
            GroupOptions groupOptions = crossTabRow.getGroupOptions();

            IntegerPairArray existingPairs = groupOptions
                    .getGroupIndexPairs();
            IntegerPairArray newPairs = new IntegerPairArray();

            for (int n = 0; n < existingPairs.size(); n++) {
                // The second value of each pair is a field position. On removal the pair at the
                // removed position is dropped and later ones move down, and on insert later ones
                // move up. Example: removing at 1 turns positions 0, 1, 2 into 0, 1, and inserting
                // at 1 turns them into 0, 2, 3.
                int nStoredPositionIndex = existingPairs.getSecond(n);

                // toss old info
                if (isRow == false && rowOrColumnIndex == nStoredPositionIndex) {
                    continue;
                } else if (nStoredPositionIndex >= rowOrColumnIndex) {
                    newPairs.add(existingPairs.getFirst(n),
                            (isRow ? nStoredPositionIndex + 1
                                    : nStoredPositionIndex - 1));
                } else {
                    newPairs.add(existingPairs.getFirst(n),
                            nStoredPositionIndex);
                }
            }
            groupOptions.setCrosstabDirectionIndexPairs(newPairs);
            // Dropping a pair resets the sort direction to ascending. A pure shift keeps the
            // direction.
            if (newPairs.size() != existingPairs.size()) {
                groupOptions.setSortDirection(SortDirection.ascendingOrder);
            }
        }
    }

    void detachAllGroupTotals() {
        // Detach the groups based on the arrangement
        switch (getArrangement().getValue()) {
        case 0: {
            detachGroupTotals(true);
            return;
        }
        case 1: {
            detachGroupTotals(false);
            return;
        }
        // An unknown arrangement detaches nothing, while attachAllGroupTotals asserts on the same
        // case.
        default:
            break;
        }
    }

    /**
     * Detaches the group totals of every row or every column.
     */
    void detachGroupTotals(boolean byRow) {

        if (byRow) {
            for (int n = 0, nRows = getRowCount(); n < nRows; n++) {
                CrossTabRow crossTabRow = (CrossTabRow) getRow(n);
                crossTabRow.clearSummaryLabels();
            }
        } else {
            for (int nColumn = 0, nColumns = getColumnCount(); nColumn < nColumns; nColumn++) {
                CrossTabColumn crossTabColumn = (CrossTabColumn) getColumn(nColumn);
                crossTabColumn.clearSummaryLabels();
            }
        }
    }

    /**
     * Attach a group total for every Group.
     */
    void attachAllGroupTotals() {
        switch (getArrangement().getValue()) {
        case 0: {
            attachGroupTotals(true);
            return;
        }
        case 1: {
            attachGroupTotals(false);
            return;
        }
        default: {
            assert false;
        }
        }
    }

    /**
     * Updates the labels of every row or every column.
     */
    void attachGroupTotals(boolean byRow) {
        // "Attach" here renews stale labels through clearRowLabel or clearColumnLabel. Nothing is
        // detached.
        if (byRow) {
            for (int n = 0, nRows = getRowCount(); n < nRows; n++) {
                CrossTabRow crossTabRow = (CrossTabRow) getRow(n);
                clearRowLabel(crossTabRow);
            }
        } else {
            for (int nColumn = 0, nColumns = getColumnCount(); nColumn < nColumns; nColumn++) {
                CrossTabColumn crossTabColumn = (CrossTabColumn) getColumn(nColumn);
                clearColumnLabel(crossTabColumn);
            }
        }
    }

    /**
     * Creates the row's labels anew (one per summary) when crosstab labels are used in a byRow
     * arrangement and the row's label count differs from the summary count.
     */
    void clearRowLabel(CrossTabRow row) {
        // Labels are renewed only in the row arrangement with crosstab labels shown and a label
        // count different from the summary count. Matching labels are kept.
        if (getArrangement().getValue() == 0
                && style.showsCrossTabLabels() && row.getSummaryLabelCount() != getSummaryCount()) {
            row.createSummaryLabels(null);
        }
    }

    /**
     * Creates the column's labels anew (one per summary) when crosstab labels are used in a
     * byColumn arrangement and the column's label count differs from the summary count.
     */
    void clearColumnLabel(CrossTabColumn column) {
        if (getArrangement().getValue() == 1
                && style.showsCrossTabLabels() && column.getSummaryLabelCount() != getSummaryCount()) {
            column.createSummaryLabels((ObjectInGridFormatOptions) null);
        }
    }

    /**
     * Asserts that every cell has a FieldObject at the given index.
     * @param fieldIndex Index of the FieldObject in each cell
     * @param requiredFieldDefinition not used
     */
    void checkFieldObjects(int fieldIndex, boolean requiredFieldDefinition) {
        for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
            for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
                GridCell cell = getCellAt(rowIndex, columnIndex);
                FieldObject fieldObject = cell.getFieldObject(fieldIndex);
                assert fieldObject != null;
            }
        }
    }

    void applyFieldProperties(int fieldIndex, FieldProperties fieldProperties) {
        for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
            for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
                GridCell cell = getCellAt(rowIndex, columnIndex);
                FieldObject fieldObject = cell.getFieldObject(fieldIndex);
                // Cells without a field object at this index are skipped.
                if (fieldObject != null) {
                    fieldObject.setFieldProperties(fieldProperties);
                }
            }
        }
    }

    /**
     * Counts group rows plus group columns, excluding the leading row and column.
     */
    int getTotalGroupCount() {
        return getGroupRowCount() + getGroupColumnCount();
    }

    /** Return the group option at position.
     * Positions count all row group options first, then all column group options.
     */
    GroupOptions getGroupOptionsAt(int position) {
        // Positions count row groups first, then column groups, and the pre-increment skips the
        // leading non-group row. Example: rows.size() 3 and three columns give position 0 as row
        // group 0, 1 as row group 1, 2 as column group 0 and 3 as column group 1.
        if (++position < rows.size()) {
            return getRowGroupOptions(position - 1);
        }
        return getColumnGroupOptions(position - rows.size());
    }

    GroupOptions getGroupOptionsFor(int group_index, boolean byRow) {
        if (byRow) {
            return getGroupOptionsAt(group_index);
        }
        // Column-first order, the mirror of getGroupOptionsAt. Example: with three columns, index
        // 0 is column group 0, 1 is column group 1 and 2 is row group 0.
        if (++group_index < getColumnCount()) {
            return getColumnGroupOptions(group_index - 1);
        }
        return getRowGroupOptions(group_index - getColumnCount());
    }

    public int getGroupRowCount() {
        int groups = rows.size();
        // Row 0 is not a group, so a crosstab with zero or one row has no group rows. Otherwise
        // the count is rows.size()-1.
        if (groups <= 1) {
            return 0;
        }
        return --groups;
    }

    public int getGroupColumnCount() {
        int groups = columns.size();
        if (groups <= 1) {
            return 0;
        }
        return --groups;
    }

    public GridRow getGroupRow(int i) {
        // Group index i maps to row i+1, skipping the leading row.
        i++;
        assert i < rows.size();
        GridRow row = getRow(i);
        assert row != null;
        return row;
    }

    public GridColumn getFirstColumn() {
        assert columns.size() > 0;
        GridColumn column = getColumn(0);
        assert column != null;
        return column;
    }

    public GridColumn getGroupColumn(int i) {
        i++;
        assert i < columns.size();
        GridColumn column = getColumn(i);
        assert column != null;
        return column;
    }

    /**
     * Return the group option for the row group index.
     */
    GroupOptions getRowGroupOptions(int rowIndex) {
        CrossTabRow row = (CrossTabRow) getGroupRow(rowIndex);
        assert row != null;
        return row.getGroupOptions();
    }

    /**
     * Return the group option for the column group index.
     */
    GroupOptions getColumnGroupOptions(int columnIndex) {
        CrossTabColumn column = (CrossTabColumn) getGroupColumn(columnIndex);
        assert column != null;
        return column.getGroupOptions();
    }

    /**
      * The crosstab has real row headers, so it will return true in the
      * case where crosstab labels are shown and arrangement is set to columns.
      */
    boolean hasRowLabels() {
        // have row labels ?
        return style.showsCrossTabLabels()
                && getArrangement().getValue() == 1;
    }

    boolean hasColumnLabels() {
        return style.showsCrossTabLabels()
                && getArrangement().getValue() == 0;
    }

    /**
    * Returns the width of the last header row, plus its label width and the
    * row label vertical line width when it shows labels.
    */
    protected int getRowLabelWidth() {
        int nRow = getLevelCount();
        assert nRow > 0;
        // With one header level and no leading rows this always measures row 0. Label width and
        // the vertical label line are added only when that row shows labels.
        CrossTabRow row = (CrossTabRow) getRow(mapToRowIndex(nRow < 1 ? 0 : nRow - 1));
        assert row != null;
        int number = row.getOuterWidth();
        number = row.hasSummaryLabels() ? number
                + row.getLabelWidth(0) + gridObject.getLineWidth(LineInGridType.rowLabelsVerticalLines)
                : number;
        return number;
    }

    boolean hasMatchingGroupFormulas() {
        boolean found = false;
        for (int nRow = 0, nRows = getRowCount(); nRow < nRows && !found; nRow++) {
            GridRow gridRow = getRow(nRow);
            assert gridRow instanceof CrossTabRow;
            GroupOptions rowGroupOptions = ((CrossTabRow) gridRow).getGroupOptions();
            for (int nColumn = 0, nColumns = getColumnCount(); nColumn < nColumns && !found; nColumn++) {
                GridColumn gridColumn = getColumn(nColumn);
                assert gridColumn instanceof CrossTabColumn;
                GroupOptions columnGroupOptions = ((CrossTabColumn) gridColumn)
                        .getGroupOptions();

                // Every row's group order formula is compared with every column's, including the
                // leading row and column. Null column formulas never match.
                if (columnGroupOptions.getGroupOrderFormula() != null
                        && columnGroupOptions
                                .getGroupOrderFormula().equals(
                                        rowGroupOptions.getGroupOrderFormula())) {
                    found = true;
                    break;
                }
            }
            if (found) {
                return found;
            }
        }
        return found;
    }

    boolean hasFlaggedGroupField() {
        // Look at the grouping conditions...
        int rowCount = rows.size();
        for (int n = 0; n < rowCount; n++) {
            CrossTabRow row = (CrossTabRow) getRow(n);
            assert row != null;
            FieldDefinition field = row.getGroupOptions().getConditionField();
            if (field != null) {
                if (field.isFormulaField()) {
                    FormulaFieldDefinition formulaField = (FormulaFieldDefinition) field;
                    assert formulaField.getFormulaInfo() != null;
                    // Formula condition fields without valid code are skipped even when flagged.
                    // Row 0 and column 0 are checked too.
                    if (!formulaField.getFormulaInfo().hasValidCode()) {
                        // skip formulas without valid code
                        continue;
                    }
                }
                if (field.isEvaluatedWhilePrintingRecords()) {
                    return true;
                }
            }
        }
        int columnCount = columns.size();
        for (int n = 0; n < columnCount; n++) {
            CrossTabColumn col = (CrossTabColumn) getColumn(n);
            assert col != null;
            FieldDefinition field = col.getGroupOptions().getConditionField();
            if (field != null) {
                if (field.isFormulaField()) {
                    FormulaFieldDefinition formulaField = (FormulaFieldDefinition) field;
                    assert formulaField.getFormulaInfo() != null;
                    if (!formulaField.getFormulaInfo().hasValidCode()) {
                        // skip formulas without valid code
                        continue;
                    }
                }
                if (field.isEvaluatedWhilePrintingRecords()) {
                    return true;
                }
            }
        }

        // none found
        return false;
    }

    int findGroupIndex(GridGroup group) {
        for (int m = 0; m < rows.size(); m++) {
            GridGroup g = getRow(m);
            if (g.equals(group)) {
                return m;
            }
        }
        for (int k = 0; k < columns.size(); k++) {
            GridGroup gg = getColumn(k);
            if (gg.equals(group)) {
                return k;
            }
        }
        // Returns the raw row or column index, with rows searched first. A group that is not found
        // also gives 0, the same as the first row or column, so callers cannot tell the two apart.
        return 0;
    }

    boolean hasConditionTrueGroup() {
        for (int m = 0; m < rows.size(); m++) {
            GridGroup g = getRow(m);
            if (g.isConditionTrue()) {
                return true;
            }
        }
        for (int k = 0; k < columns.size(); k++) {
            GridGroup g = getColumn(k);
            if (g.isConditionTrue()) {
                return true;
            }
        }
        return false;
    }

    boolean hasIndependentSummaries() {
        // Check field/grouping conditions first
        if (hasFlaggedGroupField() || getCalculatedMemberCount() > 0) {
            return false;
        }

        int nSummaries = getSummaryCount();
        for (int i = 0; i < nSummaries; i++) {
            SummaryFieldDefinition summary = (SummaryFieldDefinition) getSummaryField(i);
            FieldDefinition summarizedField = summary.getDataField();
            if (summarizedField.isEvaluatedWhilePrintingRecords()) {
                return false;
            }

            // Also check the fields the summarized field depends on.
            Set resultSet = new HashSet();
            // The dependency set includes the summarized field itself, which the loop skips
            // because it was already checked.
            FieldDefinition.buildDependencySet(summarizedField, resultSet,
                    new DependencyFieldSetOptions());
            Iterator it = resultSet.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                assert o instanceof FieldDefinition;
                FieldDefinition field = (FieldDefinition) o;
                if (field.equals(summarizedField)) {
                    // Don't want to include itself
                    continue;
                }

                if (field.isEvaluatedWhilePrintingRecords()) {
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * Group order formulas of every row and column are marked for deletion, including the leading
     * row and column.
     */
    void markGroupFieldsDeleted() {
        for (int row = 0, rowCount = getRowCount(); row < rowCount; row++) {
            GridRow gridRow = getRow(row);
            assert gridRow instanceof CrossTabRow;
            FieldDefinition field = ((CrossTabRow) gridRow).getGroupOptions()
                    .getGroupOrderFormula();
            if (field != null) {
                field.markToBeDeleted();
            }
        }
        for (int column = 0, columnCount = getColumnCount(); column < columnCount; column++) {
            GridColumn gridColumn = getColumn(column);
            assert gridColumn instanceof CrossTabColumn;
            FieldDefinition field = ((CrossTabColumn) getColumn(column))
                    .getGroupOptions().getGroupOrderFormula();
            if (field != null) {
                field.markToBeDeleted();
            }
        }
    }

    /**
     * gets the fielddef and returns instance of its groupingfieldDefinition
     */
    @Override
    FieldDefinition findField(String fieldName) {
        // A null result from the base lookup is returned unchanged, since instanceof is false for
        // null. Only database and formula fields are wrapped.
        FieldDefinition fieldDef = super.findField(fieldName);
        // if its not a db or formula field then use it as is
        if (!(fieldDef instanceof DatabaseFieldDefinition)
                && !(fieldDef instanceof FormulaFieldDefinition)) {
            return fieldDef;
        }
        return new GridGroupingFieldDefinition(fieldDef);
    }

    /**
     * Adds a calculated member to this crosstab.
     * @param member The calculated member to add.
     */
    public void addCalculatedMember(CalculatedMemberDefinition member) {
        if (member == null) {
            throw new IllegalArgumentException("Cannot add null calculated member.");
        }

        calculatedMembers.add(member);
    }

    /**
     * Inserts a calculated member into this crosstab.
     * @param member The calculated member to add.
     * @param index The position of the calculated member.
     */
    public void insertCalculatedMember(CalculatedMemberDefinition member, int index) {
        if (member == null) {
            throw new IllegalArgumentException("Cannot add null calculated member.");
        }

        // The index must name an existing member, so an empty list always throws and appending
        // goes through addCalculatedMember.
        if (index < 0 || index >= calculatedMembers.size()) {
            throw new IllegalArgumentException("Index out of range.");
        }

        calculatedMembers.add(index, member);
    }

    /**
     * This method is called to update Calculated Members when the group
     * formula is changed
     * @param groupDefinition The Grid Group being updated
     */
    public void updateMemberType(GridGroup groupDefinition) {

        assert groupDefinition != null;

        boolean bIsRow = groupDefinition.isRow();
        // findGroupIndex gives a raw row or column index, and members are matched against it
        // together with their side.
        int nGroupIndex = findGroupIndex(groupDefinition);
        FormulaValueType type = CrossTabObject.getGroupDefaultValueType(
                groupDefinition).convertToFormulaValueType();

        // Update Formula Type
        for (CalculatedMemberDefinition member : calculatedMembers) {
            if (member.isRowMember().booleanValue() != bIsRow
                    || member.getGroupIndex() != nGroupIndex)
                continue;
            // Stops at the first matching member whose formula already has the new type. Members
            // before it get a new member formula.
            if (member.getMemberNameFormula().getFormulaValueType().equals(type)) {
                // The type will not have changed.
                return;
            }
            // Update Formula Type
            member.setMemberNameFormula(member.createMemberNameFormula(getReportDefinition().getFieldManager(), type,
                    ((ReportDefinitionModel) getReportDefinition()).getSettings().getLocale()));
        }
    }

    /**
     * Retrieves the numbers of calculated members in this crosstab.
     * @return The number of calculated members in this crosstab.
     */
    public int getCalculatedMemberCount() {
        return calculatedMembers.size();
    }

    /**
     * Retrieves the calculated member at the specified index.
     * @param index The index of the calculated member to retrieve.
     * @return The calculated member at the specified index.
     */
    public CalculatedMemberDefinition getCalculatedMember(int index) {
        if (index < 0 || index >= calculatedMembers.size()) {
            throw new IllegalArgumentException("Index out of range.");
        }

        return calculatedMembers.get(index);
    }

    /**
     * Removes the calculated member at the specified index.
     * @param index The index of the calculated member to remove.
     */
    public void removeCalculatedMember(int index) {
        if (index < 0 || index >= calculatedMembers.size()) {
            throw new IllegalArgumentException("Index out of range.");
        }

        calculatedMembers.remove(index);
    }

    /**
     * Retrieves the location of the specified calculated member.
     * @param member The calculated member to search for.
     * @return The index of the calculated member.
     */
    public int indexOfCalculatedMember(CalculatedMemberDefinition member) {
        return calculatedMembers.indexOf(member);
    }

    public int findFormulaFieldIndex(FormulaFieldDefinition formulaField) {
        int i;
        assert formulaField != null;

        // Matches by identity. For calculated-member formulas the result is the formula's position
        // inside the first member that holds it, not the member's index.
        if (formulaField.isCalculatedMemberFormula()) {
            for (int j = 0; j < getCalculatedMemberCount(); j++) {
                CalculatedMemberDefinition calculatedDef = getCalculatedMember(j);

                assert calculatedDef != null;

                for (i = 0; i < calculatedDef.getValueFormulaCount(); i++) {
                    if (formulaField == calculatedDef.getValueFormula(i)) {
                        return i;
                    }
                }
            }

            return -1;

        }

        // For a summarized formula the result is the index of the summary whose summarized field
        // is this same object.
        if (formulaField.isSummarizedFormula()) {
            for (i = 0; i < getSummaryCount(); i++) {
                SummaryFieldDefinition summaryDef = (SummaryFieldDefinition) getSummaryField(i);
                if (formulaField == summaryDef.getDataField()) {
                    return i;
                }
            }

            return -1;

        }

        // Format formulas resolve to the index of the formatted field or text object, but only
        // when that object is in a grid. Everything else gives -1.
        if (!(formulaField instanceof FormatFormulaFieldDefinition)) {
            return -1;
        }
        FormatFormulaFieldDefinition formatFormula = (FormatFormulaFieldDefinition) formulaField;
        ReportObject reportObject = formatFormula.getReportObjectBeingFormatted();
        if (reportObject == null) {
            return -1;
        }

        if (reportObject.isVisible()) {
            if (reportObject instanceof FieldObject) {
                return findFieldObjectIndex((FieldObject) reportObject);
            } else if (reportObject instanceof TextObject) {
                return findTextObjectIndex((TextObject) reportObject);
            }

        }
        return -1;
    }

    private int findFieldObjectIndex(FieldObject fieldObject) {
        if (fieldObject == null) {
            return -1;
        }

        for (int nGroup = 0; nGroup < getColumnCount(); nGroup++) {

            for (int nParentRow = 0; nParentRow < getRowCount(); nParentRow++) {

                GridCell cell = getCellAt(nParentRow, nGroup);
                for (int nField = 0; nField < getSummaryCount(); nField++) {
                    // Matches by identity across every cell. The result is the field slot within
                    // the cell, bounded by the summary count, not a row or column.
                    if (fieldObject == cell.getFieldObject(nField)) {
                        return nField;
                    }
                }
            }
        }
        return -1;
    }

    private int findTextObjectIndex(TextObject textObject) {
        if (textObject == null) {
            return -1;
        }

        int nTextIndex = -1;
        // Column labels are searched before row labels. The result is the label's position, and -1
        // when no list holds the object.
        for (int nGroup = 0; nGroup < getColumnCount(); nGroup++) {
            CrossTabColumn columnDefinition = (CrossTabColumn) getColumn(nGroup);
            List columnObjects = columnDefinition.getSummaryLabels();
            if (columnObjects != null
                    && ((nTextIndex = columnObjects.indexOf(textObject)) >= 0)) {
                {
                    return nTextIndex;
                }
            }
        }
        for (int nGroup = 0; nGroup < getRowCount(); nGroup++) {
            CrossTabRow rowDefinition = (CrossTabRow) getRow(nGroup);
            List rowObjects = rowDefinition.getSummaryLabels();
            if (rowObjects != null) {
                nTextIndex = rowObjects.indexOf(textObject);
            }
            if (nTextIndex >= 0) {
                {
                    return nTextIndex;
                }
            }
        }
        return nTextIndex;
    }

    /**
     * Prepares the style before the rows and columns are swapped and swaps the
     * row and column settings afterwards.
     */
    @Override
    protected void transpose() {
        // let the style prepare itself
        style.prepare();
        // super class
        super.transpose();
        // when crosstab labels are shown, attach them and rebuild the grid
        if (style.showsCrossTabLabels()) {
            assert getArrangement().getValue() != -1;
            // Labels are attached by rows when the arrangement value is 0 and by columns
            // otherwise, and the grid is rebuilt afterwards.
            attachGroupTotals(getArrangement().getValue() == 0);
            gridObject.invalidate();
        }
        // swap the row and column settings of the style
        boolean full_data = style.suppressesColumnTotals();
        // Both flags are read before either is written, so the row and column suppression values
        // are exchanged and not copied over each other.
        boolean short_data = style.suppressesRowTotals();
        style.setSuppressColumnTotals(short_data);
        style.setSuppressRowTotals(full_data);
        int nDefaultHeader = style.getRowHeaderSize();
        int nColumnsByDefault = style.getColumnHeaderSize();
        // The column header size takes the old row size only when it was set explicitly. The row
        // header size always takes the old column size.
        if (style.isColumnHeaderSizeSet()) {
            style.setColumnHeaderSize(nDefaultHeader);
        }
        style.setRowHeaderSize(nColumnsByDefault);
        // toggle the row/column side of all the calculated members
        for (int nMembers = 0; nMembers < getCalculatedMemberCount(); nMembers++) {
            // Every calculated member switches between the row and column side.
            CalculatedMemberDefinition memberDef = getCalculatedMember(nMembers);
            memberDef.setRowMember(Boolean.valueOf(!memberDef.isRowMember()
                    .booleanValue()));
        }
    }

    /**
     * Used when group is deleted
     */
    @Override
    protected void removeColumn(GridColumn column) {
        // gather info
        int index = findGroupIndex(column);
        // call the superclass
        super.removeColumn(column);
        // update calculated members
        removeGroupCalculatedMembers(false, index);
        // update groups
        for (; index < getColumnCount(); index++) {
            // The index is read before super.removeColumn because the removed column can no longer
            // be found afterwards, and findGroupIndex would then return 0. The ascending order
            // moves each group's summaries only once.
            moveGroupSummaries(index, index - 1, false);
            // the later groups move up: their options and group name fields take the new number
            getColumn(index).getCondition().updateGroupOptions(getColumn(index));
        }
        // move the summaries of the former last group to the first one
        moveGroupSummaries(getGroupColumnCount(), 0, false);
    }

    /**
     * Same order as removeColumn: index first, then removal, then calculated members, then summary
     * indices. Reordering these changes which summaries are renumbered.
     */
    @Override
    protected void removeRow(GridRow row) {
        // gather info
        int index = findGroupIndex(row);
        // call the superclass
        super.removeRow(row);
        // update calculated members
        removeGroupCalculatedMembers(true, index);
        // update groups
        for (; index < getRowCount(); index++) {
            moveGroupSummaries(index, index - 1, true);
            getRow(index).getCondition().updateGroupOptions(getRow(index));
        }
        // move the summaries of the former last group to the first one
        moveGroupSummaries(getGroupRowCount(), 0, true);
    }

    /**
     * Updates the Calculated Members when a group is dropped: members of
     * later groups move up, members of the dropped group are removed.
     * @param isRow whether the dropped group is a row group
     * @param groupIndex the index of the dropped group
     */
    private void removeGroupCalculatedMembers(boolean isRow, int groupIndex) {
        // Nothing to renumber or delete when there are no calculated members.
        if (calculatedMembers.size() <= 0) {
            return;
        }

        // Members to delete are collected first, because removing from the list inside its own
        // for-each loop would throw ConcurrentModificationException.
        List<CalculatedMemberDefinition> toDelete = new ArrayList<CalculatedMemberDefinition>();
        for (CalculatedMemberDefinition member : calculatedMembers) {
            if (member.isRowMember().booleanValue() != isRow)
                continue;

            int nMemberIndex = member.getGroupIndex();
            // Example: dropping group 1 keeps a member at 0, deletes and disposes the one at 1,
            // and renumbers 2 to 1.
            if (nMemberIndex > groupIndex) {
                // Update Calculated Members
                member.setGroupIndex(nMemberIndex - 1);
            } else if (nMemberIndex == groupIndex) {
                // Remember Calculated Members for deletion
                toDelete.add(member);
            }
        }

        // Each removed member is disposed after it leaves the list.
        for (CalculatedMemberDefinition member : toDelete) {
            calculatedMembers.remove(member);
            member.clearFormulas();
        }
    }

    /**
     * Moves the row or column group summaries of one group index to another.
     * @param groupIndex the current group index
     * @param newGroupIndex the new group index
     * @param isRow whether row group summaries are moved (else column ones)
     */
    private void moveGroupSummaries(int groupIndex, int newGroupIndex, boolean isRow) {
        // Only rowGroup or columnGroup summaries of the given side with a matching group index
        // move. Regular summaries are never renumbered.
        for (int s = 0; s < getSummaryCount(); s++) {
            SummaryFieldDefinition summary = (SummaryFieldDefinition) getSummaryField(s);
            if (summary.getSummaryType() == (isRow ? SummaryFieldDefinitionBase.SummaryType.ROW_PERCENTAGE_TYPE
                    : SummaryFieldDefinitionBase.SummaryType.COL_PERCENTAGE_TYPE)) {
                if (summary.getPercentageLevel() == groupIndex) {
                    summary.setPercentageLevel(newGroupIndex);
                }
            }
        }
    }

    /**
     * Has a flagged formula among the dependencies of the summaries and groups
     */
    public boolean hasFlaggedFormulaDependency() {
        // A suppressed container never reports a flagged dependency.
        if (gridObject.getSection().isSuppressed()) {
            return false;
        }

        // Check all of the dependency fields...
        Set resultSet = new HashSet();
        // The set includes each field itself, grouping conditions and running totals, and leaves
        // out summary fields, group name fields and crosstab groups.
        DependencyFieldSetOptions options = new DependencyFieldSetOptions();
        options.includeSelf = true;
        options.includeTry = false;
        options.includeGroupNameFields = false;
        options.includeGroupingConditions = true;
        options.includeCrossTabGroups = false;
        options.includeNew = true;

        // Summary fields
        for (int i = 0, length = getSummaryCount(); i < length; i++) {
            FieldDefinition field = getSummaryField(i);
            FieldDefinition.buildDependencySet(field, resultSet, options);
        }

        // Crosstab group fields
        int length = getGroupColumnCount(); // columns
        for (int i = 0; i < length; i++) {
            // Only group columns and group rows add dependencies. The leading row and column are
            // not visited.
            getColumnGroupOptions(i).collectDependencies(resultSet, options);
        }

        length = getGroupRowCount(); // rows
        for (int i = 0; i < length; i++) {
            getRowGroupOptions(i).collectDependencies(resultSet, options);
        }

        Iterator it = resultSet.iterator();
        while (it.hasNext()) {
            FieldDefinition field = (FieldDefinition) it.next();
            // Only formula fields flagged as formulas count. Other flagged fields in the set are
            // ignored.
            if ((field instanceof FormulaFieldDefinition)
                    && ((FormulaFieldDefinition) field).isEvaluatedWhilePrintingRecords()) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Presents a formatted grid as a rectangular table of rows and columns, mapping each grid position
 * either to a header label or to a body cell taken from the formatted row and column groups.
 * Positions before the row or column header offset are header space, where labels are found
 * through a map keyed by grid coordinates that is built on first lookup. All other positions are
 * divided by the group counts to find the row group, the cell within it and the sub-object inside
 * that cell. Subclasses supply the formatted grid and its groups through the abstract accessors,
 * and every coordinate helper depends on them. Body cells become typed field adapters chosen by
 * value type and header cells become label adapters; these fall back to the grid for background
 * colour, adornments and hyperlink when they have none of their own.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridGroup;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObjectLabel;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedStringFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMBooleanField;
import com.dranetor.reports.recordcontentmodel.IRCMCurrencyField;
import com.dranetor.reports.recordcontentmodel.IRCMDateField;
import com.dranetor.reports.recordcontentmodel.IRCMDateTimeField;
import com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMGridCell;
import com.dranetor.reports.recordcontentmodel.IRCMGridObject;
import com.dranetor.reports.recordcontentmodel.IRCMNumberField;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMStringField;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;
import com.dranetor.reports.recordcontentmodel.IRCMTimeField;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.IAdornments;
import com.dranetor.reports.reportdefinition.IBooleanFormat;
import com.dranetor.reports.reportdefinition.IDateFormat;
import com.dranetor.reports.reportdefinition.IDateTimeFormat;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.dranetor.reports.reportdefinition.INumericFormat;
import com.dranetor.reports.reportdefinition.IStringFormat;
import com.dranetor.reports.reportdefinition.ITimeFormat;
import com.priterio.sdk.enums.AlignmentType;

import java.awt.Color;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link ReportObjectAdapter} specialization that adapts a formatted grid object and exposes it as
 * {@link IRCMGridObject}.
 */
abstract class AbstractGridObject extends ReportObjectAdapter implements IRCMGridObject
{
    /**
     * Set once in the constructor and returned by getFormattedObject as the object this adapter
     * stands for; sizing, suppression and cell lookup read the grid through getGridObject instead.
     */
    final FormattedGridObjectContainer container;
    /**
     * Maps grid (row, column) positions, stored as the Point's x and y, to header labels. It stays
     * null until getLabel first needs it and calls buildLabelMap; getLabelAt and setLabelAt assume
     * it is already built.
     */
    Map<Point,FormattedGridObjectLabel> labelMap = null;

    /**
     * Creates a grid cell for the specified formatted field object. Since this method does not know where
     * the specified object came from, it's up to the caller to make sure that this object belongs to this grid.
     */
    private static IRCMGridCell createCell(AbstractGridObject parent, int row, int column,
                                           FormattedReportObject fieldObject) {
        // Dispatches on the concrete formatted type: other-type fields become typed field cells
        // and string fields become string cells. Any other type trips the assertion and, with
        // assertions disabled, yields null. The row and column passed here are group indices, not
        // grid coordinates.
        if (fieldObject instanceof FormattedOtherFieldObject) {
            return createOtherFieldCell(parent, row, column, (FormattedOtherFieldObject) fieldObject);
        }
        if (fieldObject instanceof FormattedStringFieldObject) {
            return createStringFieldCell(parent, row, column, (FormattedStringFieldObject) fieldObject);
        }
        assert false;
        return null;
    }

    private static GridStringCell createStringFieldCell(AbstractGridObject parent, int row, int column,
                                                        FormattedStringFieldObject fieldObject) {
        return new GridStringCell(parent, row, column, fieldObject);
    }

    private static GridFieldBase createOtherFieldCell(AbstractGridObject parent, int row, int column,
                                                      FormattedOtherFieldObject fieldObject) {
        // Checked before the value type is read, so a special value yields null whatever its type,
        // and getCell hands that null straight to its caller.
        if (fieldObject.getNonSpecialValue() instanceof SpecialCrystalValue)
        {
            // a special value produces no cell
            return null;
        }

        GridFieldBase result = null;
        final ValueType valueType = fieldObject.getValueType();

        // Each value type maps to one cell class; a type that matches no branch leaves result
        // null, which the assertion below catches only when assertions are enabled.
        if (valueType.isNumeric()) {
            if (valueType.isNumber()) {
                result = new NumberGridField(parent, row, column, fieldObject);
            } else if (ValueType.currency == valueType) {
                result = new CurrencyGridField(parent, row, column, fieldObject);
            }
        } else if (ValueType.string == valueType) {
            result = new StringGridField(parent, row, column, fieldObject);
        } else if (ValueType.bool == valueType) {
            result = new BooleanGridField(parent, row, column, fieldObject);
        } else if (valueType.isDateOrTime()) {
            if (ValueType.date == valueType) {
                result = new DateGridField(parent, row, column, fieldObject);
            } else if (ValueType.time == valueType) {
                result = new TimeGridField(parent, row, column, fieldObject);
            } else if (ValueType.dateTime == valueType) {
                result = new DateTimeGridField(parent, row, column, fieldObject);
            }
        }
        assert null != result;
        return result;
    }

    AbstractGridObject(DataContext dataContext, FormattedGridObjectContainer container) {
        super(dataContext);
        this.container = container;
    }

    /**
     * Returns the base FormattedGridObject on which this is based.
     */
    abstract FormattedGridObject getGridObject();
    /**
     * Group accessors supplied by subclasses; callers pass only the non-negative indices produced
     * by rowGroupIndex and columnGroupIndex.
     */
    abstract FormattedGridGroup getRowGroup(int index);
    abstract FormattedGridGroup getColumnGroup(int index);
    abstract int getRowGroupCount();
    abstract int getColumnGroupCount();
    /**
     * Which axis is grouped decides how getCellSubIndex splits a body position into a cell and a
     * sub-object within it.
     */
    abstract boolean isRowGrouped();
    abstract boolean isColumnGrouped();

    // Assumes that the only possible headers is the row label and column label headers

    int getRowHeaderOffset() {
        // The label row is not counted as a header row in grid space. Example: three header rows
        // plus a label row give an offset of 3 - 1 = 2, so grid rows 0 and 1 are header rows and
        // row 2 is the first body row.
        return getGridObject().getGridDefinition().getRowHeaderRows() - getRowHeaderCount();
    }
    /**
     * At most one row label row is counted, so this is always 0 or 1.
     */
    int getRowHeaderCount() {
        return getGridObject().getGridDefinition().hasRowLabelRow() ? 1 : 0;
    }
    /**
     * Same rule for columns: the column label column, when present, is dropped from the header
     * columns counted in grid space.
     */
    int getColumnHeaderOffset() {
        return getGridObject().getGridDefinition().getColumnHeaderColumns() - getColumnHeaderCount();
    }
    int getColumnHeaderCount() {
        return getGridObject().getGridDefinition().hasColumnLabelColumn() ? 1 : 0;
    }

    public int getNRows() {
        // Each formatted row expands into getRowGroupCount grid rows. Example: offset 2, row count
        // 4 and group count 2 give 2 + 4 * 2 = 10 rows.
        return getRowHeaderOffset() + getGridObject().getRowCount() * getRowGroupCount();
    }

    public int getNColumns() {
        // Mirrors getNRows: the header offset plus the column count times the column group count.
        return getColumnHeaderOffset() + getGridObject().getColumnCount() * getColumnGroupCount();
    }

    public Color getBackgroundColour(int row, int column) {
        assert row >= 0 && column >= 0 && row < getNRows() && column < getNColumns();

        // Header positions give negative indices, which become a null group so that only the other
        // axis, or the grid itself, supplies the colour.
        final int rowGroupIndex = rowGroupIndex(row);
        final int columnGroupIndex = columnGroupIndex(column);
        return getGroupBackgroundColour(rowGroupIndex < 0 ? null : getRowGroup(rowGroupIndex),
                                        columnGroupIndex < 0 ? null : getColumnGroup(columnGroupIndex));
    }

    /**
     * Chooses which group's colour wins. The row group is consulted first only when it is non-null
     * and void while the column group is non-null and not void; in every other case the column
     * group goes first. The first group with a non-null colour supplies it, then the second, and
     * otherwise the grid's own background colour.
     */
    private Color getGroupBackgroundColour(FormattedGridGroup rowGroup, FormattedGridGroup columnGroup) {
        FormattedGridGroup g1;
        FormattedGridGroup g2;
        if (null != rowGroup && rowGroup.isVoid() && null != columnGroup && !columnGroup.isVoid() ) {
            g1 = rowGroup;
            g2 = columnGroup;
        } else {
            g2 = rowGroup;
            g1 = columnGroup;
        }

        Color result;
        if (null != g1) {
            result = g1.getBorderColor();
            if (null != result) {
                return result;
            }
        }
        if (null != g2) {
            result = g2.getBorderColor();
            if (null != result) {
                return result;
            }
        }
        return getBackgroundColour();
    }

    private int rowGroupIndex(int row) {
        // Header rows give a negative index: with offset 2, row 1 gives 1 - 2 = -1. Body rows are
        // divided by the group count, so with offset 2 and group count 2 both rows 4 and 5 give
        // group 1, since 2 / 2 and 3 / 2 are both 1.
        return isInRowHeader(row) ? row - getRowHeaderOffset() : (row - getRowHeaderOffset()) / getRowGroupCount();
    }
    private int columnGroupIndex(int column) {
        // Same as rowGroupIndex for columns; callers treat a negative result as a header position.
        return isInColumnHeader(column) ? column - getColumnHeaderOffset() : (column - getColumnHeaderOffset()) / getColumnGroupCount();
    }
    private boolean isInColumnHeader(int column) {
        return column < getColumnHeaderOffset();
    }
    private boolean isInRowHeader(int row) {
        return row < getRowHeaderOffset();
    }

    /**
     * Converts a row number from the formatted grid's label coordinates into a grid row. Rows at
     * or after the header rows land at the start of their group block; header rows keep their
     * number, except that with a label row every header row above 0 moves up by one. Example with
     * three header rows, a label row and group count 2 (offset 2): node 0 stays 0, node 2 becomes
     * 1, and node 4 becomes 2 + (4 - 3) * 2 = 4.
     */
    int toGridRow(int rowNode) {
        final int headerRows = getGridObject().getGridDefinition().getRowHeaderRows();
        return rowNode >= headerRows ? getRowHeaderOffset() + (rowNode - headerRows) * getRowGroupCount() :
                !getGridObject().getGridDefinition().hasRowLabelRow() || rowNode <= 0
                ? rowNode
                : rowNode - 1;
    }

    /**
     * Column counterpart of toGridRow, using the column header columns and the column label column
     * in place of the row ones.
     */
    int toGridColumn(int columnNode) {
        final int headerColumns = getGridObject().getGridDefinition().getColumnHeaderColumns();
        return columnNode >= headerColumns? getColumnHeaderOffset() + (columnNode - headerColumns) * getColumnGroupCount() :
                !getGridObject().getGridDefinition().hasColumnLabelColumn() || columnNode <= 0
                ? columnNode
                : columnNode - 1;
    }

    /**
     * Needs labelMap to be built first, as getLabel ensures; a position with no label returns
     * null.
     */
    FormattedGridObjectLabel getLabelAt(int row, int column) {
        return labelMap.get(new Point(row, column));
    }

    /**
     * A null label clears the position, so the map never holds null values.
     */
    void setLabelAt(int row, int column, FormattedGridObjectLabel label) {
        if (null == label) {
            labelMap.remove(new Point(row, column));
        } else {
            labelMap.put(new Point(row, column), label);
        }
    }

    /**
     * Rebuilds labelMap from scratch out of every label that carries an object. A row label is
     * placed at its start row when row labels come first and at its end row otherwise, and always
     * at its start column; a column label always uses its start row and uses its start or end
     * column by the column-labels-first flag. Positions go through toGridRow and toGridColumn, and
     * a later label at the same position replaces an earlier one.
     */
    void buildLabelMap() {
        labelMap = new HashMap<Point, FormattedGridObjectLabel>();
        final GridObject gridDefinition = getGridObject().getGridDefinition();
        final boolean rowLabelsFirst = gridDefinition.isRowLabelsFirst();
        final boolean columnLabelsFirst = gridDefinition.isColumnLabelsFirst();
        for (int i = 0, labelCount = getGridObject().getLabelCount(); i < labelCount; ++i) {
            final FormattedGridObjectLabel label = getGridObject().getLabel(i);
            if (null != label.getObject()) {
                final boolean rowLabel = label.isRowLabel();
                final int labelRow = rowLabelsFirst || !rowLabel ? label.getStartX() : label.getEndX();
                final int labelColumn = columnLabelsFirst || rowLabel ? label.getStartY() : label.getEndY();
                setLabelAt(toGridRow(labelRow), toGridColumn(labelColumn), label);
            }
        }
    }

    /**
     * Returns the {@link FormattedGridObjectLabel} that occupies the specified <code>(row, column)</code> position
     * in grid space.
     */
    private FormattedGridObjectLabel getLabel(int row, int column)
    {
        // The first lookup pays for scanning all labels; later lookups are plain map reads.
        if (null == labelMap) {
            buildLabelMap();
        }
        return getLabelAt(row, column);
    }

    /**
     * Picks the object inside a body cell. When rows are grouped the column's position within its
     * block is used, when only columns are grouped the row's position, otherwise 0. Example with
     * column offset 1 and column group count 3: column 5 gives (5 - 1) % 3 = 1.
     */
    private int getCellSubIndex(int row, int column) {
        return isRowGrouped()
               ? (column - getColumnHeaderOffset()) % getColumnGroupCount()
               : isColumnGrouped() ? (row - getRowHeaderOffset()) % getRowGroupCount() : 0;
    }

    /**
     * Valid only for body positions, since header positions give negative group indices. The row
     * group, then its cell at the column group index, then the sub-object at the cell sub-index
     * are read in turn.
     */
    private FormattedReportObject getFormattedReportObject(int row, int column) {
        return (FormattedReportObject) getRowGroup(rowGroupIndex(row)).getCell(columnGroupIndex(column)).getObject(getCellSubIndex(row, column));
    }

    /**
     * Builds a new adapter on each call. Body positions yield a typed field cell built from the
     * group indices, or null when the object holds a special value; header positions yield a label
     * cell, or null when no label sits there.
     */
    public IRCMGridCell getCell(final int row, final int column)
    {
        assert row >= 0 && column >= 0 && row < getNRows() && column < getNColumns();

        final boolean inColumnHeader = isInColumnHeader(column);
        final boolean inRowHeader = isInRowHeader(row);
        final int rowGroupIndex = rowGroupIndex(row);
        final int columnGroupIndex = columnGroupIndex(column);

        // not in the header: not a label
        if (! inColumnHeader && !inRowHeader) {
            return createCell(this, rowGroupIndex, columnGroupIndex, getFormattedReportObject(row, column));
        }
        final FormattedGridObjectLabel label = getLabel(row, column);
        if (null == label) { return null; }
        // Inside the row header the row group index is negative, so the column group is the only
        // usable one; in the column header it is the other way round.
        final FormattedGridGroup group = inRowHeader ? getColumnGroup(columnGroupIndex) : getRowGroup(rowGroupIndex);
        return new GridLabelCell(this, group, label);
    }

    /**
     * Body rows measure the object in the first body column: its top offset plus the row group's
     * outer width. Header rows scan their columns left to right for labels; the first label that
     * is not a multi-column span lying in a hidden group, or in a grid without a row label row,
     * returns its top offset at once.
     */
    public int getRowHeight(int row) {
        assert row >= 0 && row < getNRows();

        int outerRow = rowGroupIndex(row);
        // Header rows have a negative group index and are measured from their labels instead.
        if (outerRow >= 0) {
            return getFormattedReportObject(row, getColumnHeaderOffset()).getTopOffset() +
                            getRowGroup(outerRow).getOuterWidth();
        } else {
            FormattedGridObjectLabel labelWithHiddenGroup = null;
            for (int c = 0; c < getNColumns(); ++c) {
                final FormattedGridObjectLabel combinedLabel = getLabel(row, c);
                if (null != combinedLabel) {
                    // Taken from the label's X extent: start 2 and end 4 give 1 + 4 - 2 = 3.
                    int colSpan = 1 + combinedLabel.getEndX() - combinedLabel.getStartX();
                    if ((getRowHeaderCount() == 0 || combinedLabel.getGridGroup(getGridObject().getGridDefinition()).isHidden()) && colSpan != 1) {
                        if (null == labelWithHiddenGroup) { labelWithHiddenGroup = combinedLabel; }
                    } else {
                        return combinedLabel.getTopOffset();
                    }
                }
            }
            // Only spanning labels were found, so the first of them stands in; -1 means the header
            // row holds no label at all.
            if (null != labelWithHiddenGroup) { return labelWithHiddenGroup.getTopOffset(); }
            return -1;
        }
    }


    /**
     * Mirror of getRowHeight for columns: body columns add the left offset of the object in the
     * first body row to the column group's outer height, and header columns scan their rows for
     * labels, preferring one that is not a multi-row span in a hidden group or in a grid without a
     * column label column. A header column with no label fails the assertion and returns -1.
     */
    public int getColumnWidth(int column)
    {
        assert column >= 0 && column < getNColumns();

        int outerColumn = columnGroupIndex(column);
        if (outerColumn >= 0) {
            return getFormattedReportObject(getRowHeaderOffset(), column).getLeftOffset() +
                            getColumnGroup(outerColumn).getOuterHeight();
        } else {
            FormattedGridObjectLabel labelWithHiddenGroup = null;
            for (int r = 0; r < getNRows(); ++r) {
                final FormattedGridObjectLabel combinedLabel = getLabel(r, column);
                if (null != combinedLabel) {
                    int rowSpan = 1 + combinedLabel.getEndY() - combinedLabel.getStartY();
                    if ((getColumnHeaderCount() == 0 || combinedLabel.getGridGroup(getGridObject().getGridDefinition()).isHidden()) && rowSpan != 1) {
                        if (null == labelWithHiddenGroup) { labelWithHiddenGroup = combinedLabel; }
                    } else {
                        return combinedLabel.getLeftOffset();
                    }
                }
            }
            if (null != labelWithHiddenGroup) { return labelWithHiddenGroup.getLeftOffset(); }
            assert false;
            return -1;
        }
    }

    /**
     * {@link IFormattedObject} that defines the grid.
     */
    @Override
    IFormattedObject getFormattedObject() { return container; }

    /**
     * Hidden when the base adapter says so or the formatted grid has its flag set.
     */
    @Override
    public boolean suppressed() {
        return super.suppressed() || getGridObject().hasFlagSet();
    }

    /**
     * Design-time suppression comes from the base adapter or from the grid definition's
     * suppression setting.
     */
    @Override
    public boolean suppressedByDesign() {
        return super.suppressedByDesign() || getGridObject().getGridDefinition().getSuppression().isSuppressed();
    }

    @Override
    public boolean hasSuppressionFormula() {
        // use the definition to determine if one exists
        final FormatFormulaFieldDefinition ffd = getGridObject().getGridDefinition().getSuppression().getSuppressionFormula();
        // A formula counts only when it exists and has code, so an empty formula on the definition
        // does not by itself report true.
        return super.hasSuppressionFormula() || !FormulaFieldDefinition.isNullOrNoCode(ffd);
    }

    /**
     * Date-time cell: every accessor delegates to a PropertyKey built once in the constructor over
     * the cell's section and field object.
     */
    private static final class DateTimeGridField extends GridFieldBase implements IRCMDateTimeField {

        private final PropertyKey dateTimeModel;

        private DateTimeGridField(AbstractGridObject parent, int row, int column, FormattedOtherFieldObject fieldObject) {
            super(parent, row, column, fieldObject, ValueType.dateTime);
            dateTimeModel = new PropertyKey(getSection(), fieldObject);
        }

        public int getDay() {
            return dateTimeModel.getDay();
        }

        public int getHours() {
            return dateTimeModel.getHours();
        }

        public int getMinutes() {
            return dateTimeModel.getMinutes();
        }

        public int getMonth() {
            return dateTimeModel.getMonth();
        }

        public long getNanoseconds() {
            return dateTimeModel.getNanoseconds();
        }

        public int getSeconds() {
            return dateTimeModel.getSeconds();
        }

        public int getYear() {
            return dateTimeModel.getYear();
        }

        public IDateTimeFormat dateTimeProperties() {
            return dateTimeModel.dateTimeProperties();
        }

        public IDateFormat dateProperties() {
            return dateTimeModel.dateProperties();
        }

        public ITimeFormat timeProperties() {
            return dateTimeModel.timeProperties();
        }

        public double getOleDate() {
            return dateTimeModel.getOleDate();
        }
    }

    /**
     * Time cell whose accessors all delegate to a TotallerStatistics over the cell's section and
     * field object.
     */
    private static final class TimeGridField extends GridFieldBase implements IRCMTimeField {
        private final TotallerStatistics timeModel;

        private TimeGridField(AbstractGridObject parent, int row, int column, FormattedOtherFieldObject fieldObject) {
            super(parent, row, column, fieldObject, ValueType.time);
            timeModel = new TotallerStatistics(getSection(), fieldObject);
        }

        public int getHours() {
            return timeModel.getHours();
        }

        public int getMinutes() {
            return timeModel.getMinutes();
        }

        public long getNanoseconds() {
            return timeModel.getNanoseconds();
        }

        public int getSeconds() {
            return timeModel.getSeconds();
        }

        public double getOleDate() {
            return timeModel.getOleDate();
        }

        public ITimeFormat timeProperties() {
            return timeModel.timeProperties();
        }
    }

    /**
     * Date cell delegating day, month, year, OLE date and format to a DateFieldAdapter over the
     * same field object.
     */
    private static final class DateGridField extends GridFieldBase implements IRCMDateField {
        private final DateFieldAdapter dateModel;

        private DateGridField(AbstractGridObject parent, int row, int column, FormattedOtherFieldObject fieldObject) {
            super(parent, row, column, fieldObject, ValueType.date);
            dateModel = new DateFieldAdapter(getSection(), fieldObject);
        }

        public int getDay() {
            return dateModel.getDay();
        }

        public int getMonth() {
            return dateModel.getMonth();
        }

        public int getYear() {
            return dateModel.getYear();
        }

        public double getOleDate() {
            return dateModel.getOleDate();
        }

        public IDateFormat dateProperties() {
            return dateModel.dateProperties();
        }
    }

    /**
     * Boolean cell; the value and its format come from a BooleanFieldModel sharing the cell's
     * section and field object.
     */
    private static final class BooleanGridField extends GridFieldBase implements IRCMBooleanField {

        private final BooleanFieldModel booleanModel;

        private BooleanGridField(AbstractGridObject parent, int row, int column, FormattedOtherFieldObject fieldObject) {
            super(parent, row, column, fieldObject, ValueType.bool);
            booleanModel = new BooleanFieldModel(getSection(), fieldObject);
        }

        public boolean getValue() {
            return booleanModel.getValue();
        }

        public IBooleanFormat booleanProperties() {
            return booleanModel.booleanProperties();
        }
    }

    /**
     * Currency cell delegating value and numeric format to a RecordTreeBase over the same field
     * object.
     */
    private static final class CurrencyGridField extends GridFieldBase
                implements IRCMCurrencyField {
        private final RecordTreeBase currencyModel;

        private CurrencyGridField(AbstractGridObject parent, int row, int column, FormattedOtherFieldObject fieldObject) {
            super(parent, row, column, fieldObject, ValueType.currency);
            currencyModel = new RecordTreeBase(getSection(), fieldObject);
        }

        public double getValue() {
            return currencyModel.getValue();
        }

        public INumericFormat numericProperties() {
            return currencyModel.numericProperties();
        }

    }

    /**
     * Cell for non-currency numeric values; all accessors delegate to a ChartSection over the same
     * field object.
     */
    private static final class NumberGridField extends GridFieldBase implements IRCMNumberField
    {
        private final ChartSection numberModel;

        private NumberGridField(AbstractGridObject parent, int row, int column, FormattedOtherFieldObject fieldObject) {
            // No fixed value type is passed to the base adapter because this class covers every
            // numeric type except currency, as the assertion below checks.
            super(parent, row, column, fieldObject, null);
            assert fieldObject.isNumericType() && fieldObject.getValueType() != ValueType.currency;
            numberModel = new ChartSection(getSection(), fieldObject);
        }

        public double getValue() {
            return numberModel.getValue();
        }

        public double getDecimalValue() {
            return numberModel.getDecimalValue();
        }

        public long getLongValue() {
            return numberModel.getLongValue();
        }

        public double getNumberValue() {
            return numberModel.getNumberValue();
        }

        public boolean isSigned() {
            return numberModel.isSigned();
        }

        public INumericFormat numericProperties() {
            return numberModel.numericProperties();
        }
    }

    /**
     * A grid cell holding a string field.
     */
    private static final class StringGridField extends GridFieldBase implements IRCMStringField {
        private StringGridField(AbstractGridObject parent, int row, int column, FormattedOtherFieldObject fieldObject) {
            super(parent, row, column, fieldObject, ValueType.string);
        }

        /**
         * Builds a new formatted-content adapter on each call over the same formatted field.
         */
        public IRCMFormattedTextContent getFormattedContent() {
            return new FormattedFieldTextAdapter(getSection(), getFormattedOtherField());
        }

    }

    /**
     * The actual grid "data" cell implementation.
     */
    private abstract static class GridFieldBase extends SimpleTextFieldAdapter implements IRCMGridCell
    {
        /**
         * The groups containing this cell; they decide the grand-total flag and the fallback
         * background colour.
         */
        private final FormattedGridGroup rowGroup;
        private final FormattedGridGroup columnGroup;

        // a pointer to our parent is needed because many of the grid properties are actually defined
        // at the grid object level, e.g. background colour
        private final AbstractGridObject gridObject;

        private GridFieldBase(AbstractGridObject parent, int row, int column, FormattedOtherFieldObject fieldObject, ValueType valueType) {
            super(parent.getSection(), fieldObject, valueType);
            this.gridObject = parent;
            // row and column are group indices, so the formatted grid's groups are looked up once
            // here and kept for the life of the cell.
            rowGroup = parent.getGridObject().getRow(row);
            columnGroup = parent.getGridObject().getColumn(column);
        }

        public boolean isGrandTotal()
        {
            return columnGroup.isVoid() || rowGroup.isVoid();
        }

        /**
         * Fallback order: the cell's own background, then the group colour chosen as in the grid's
         * getBackgroundColour(row, column), then the grid's background.
         */
        @Override
        public Color getDisplayedBackgroundColour() {
            final Color c = getBackgroundColour();
            if (null != c) { return c; }
            return gridObject.getGroupBackgroundColour(rowGroup, columnGroup);
        }

        /**
         * A cell without adornments of its own inherits the grid's.
         */
        @Override
        public IAdornments getAdornments() {
            final IAdornments retval = super.getAdornments();
            if (null != retval) { return retval; }
            return gridObject.getAdornments();
        }

        /**
         * An empty hyperlink, not a null one, triggers the fallback to the grid; the base method
         * must return a non-null string because its length is read.
         */
        @Override
        public String getHyperlink() {
            final String retval = super.getHyperlink();
            if (0 != retval.length()) { return retval; }
            return gridObject.getHyperlink();
        }

        /**
         * String values are returned as their raw text; every other type uses the base adapter's
         * value string.
         */
        @Override
        public String getValueString()
        {
            if (ValueType.string == getCrystalValue().getValueType()) {
                return ((StringValue) getCrystalValue()).getString();
            } else {
                return super.getValueString();
            }
        }
    }

    /**
     * String-field cell with the same group lookups and fallbacks as GridFieldBase, built on a
     * formatted text adapter instead and always reporting simple content.
     */
    private static final class GridStringCell extends FormattedFieldTextAdapter implements IRCMGridCell
    {
        private final FormattedGridGroup rowGroup;
        private final FormattedGridGroup columnGroup;

        // a pointer to our parent is needed because many of the grid properties are actually defined
        // at the grid object level, e.g. background colour
        private final AbstractGridObject gridObject;

        private GridStringCell(AbstractGridObject parent, int row, int column, FormattedStringFieldObject fieldObject) {
            super(parent.getSection(), fieldObject);
            this.gridObject = parent;
            rowGroup = parent.getGridObject().getRow(row);
            columnGroup = parent.getGridObject().getColumn(column);
        }

        public boolean isGrandTotal()
        {
            return columnGroup.isVoid() || rowGroup.isVoid();
        }

        @Override
        public boolean isSimpleContent() { return true; }

        @Override
        public Color getDisplayedBackgroundColour() {
            final Color c = getBackgroundColour();
            if (null != c) { return c; }
            return gridObject.getGroupBackgroundColour(rowGroup, columnGroup);
        }

        @Override
        public IAdornments getAdornments() {
            final IAdornments retval = super.getAdornments();
            if (null != retval) { return retval; }
            return gridObject.getAdornments();
        }

        @Override
        public String getHyperlink() {
            final String retval = super.getHyperlink();
            if (0 != retval.length()) { return retval; }
            return gridObject.getHyperlink();
        }
    }


    /**
     * Implements {@link IRCMGridCell} for a grid label.
     */
    private static final class GridLabelCell extends ReportObjectAdapter
                                             implements IRCMGridCell, IRCMTextObject {
        private final FormattedGridObjectLabel label;
        /**
         * The group given by getCell, a column group for row-header labels and a row group for
         * column-header labels; only isGrandTotal reads it.
         */
        private final FormattedGridGroup group;
        private final AbstractGridObject gridObject;
        /**
         * Filled by getSimpleContent on first use and reused afterwards.
         */
        private IRCMSimpleTextContent simpleContent;

        private GridLabelCell(AbstractGridObject gridObject, FormattedGridGroup group, FormattedGridObjectLabel label) {
            super(gridObject.getSection());
            this.gridObject = gridObject;
            this.group = group;
            this.label = label;
            simpleContent = null;
        }

        /**
         * Labels skip group colours: own background first, then the label's background, then the
         * grid's.
         */
        @Override
        public Color getDisplayedBackgroundColour() {
            final Color c = getBackgroundColour();
            if (null != c) { return c; }
            final Color c2 = label.getBackground();
            if (null != c2) { return c2; }
            return gridObject.getBackgroundColour();
        }

        /**
         * Adornments fall back from the cell to the label's adornment properties and then to the
         * grid.
         */
        @Override
        public IAdornments getAdornments() {
            final IAdornments retval = super.getAdornments();
            if (null != retval) { return retval; }
            final AdornmentProperties p = label.getAdornmentProperties();
            if (null != p) { return p; }
            return gridObject.getAdornments();
        }

        @Override
        public String getHyperlink() {
            final String retval = super.getHyperlink();
            if (0 != retval.length()) { return retval; }
            return gridObject.getHyperlink();
        }

        public boolean isGrandTotal()
        {
            return group.isVoid();
        }

        public boolean isSimpleContent() { return true; }

        /**
         * String-typed field labels get a LabelTextContent; any other object is wrapped in a
         * FormattedGridComponent and its simple content is used. The result is cached, so later
         * calls return the same instance.
         */
        public IRCMSimpleTextContent getSimpleContent() throws CrystalException
        {
            if (null == simpleContent) {
                final IFormattedObject obj = getFormattedObject();
                if (obj instanceof FormattedOtherFieldObject &&
                    ((FormattedOtherFieldObject) obj).getValueType() == ValueType.string) {
                    simpleContent = new LabelTextContent((FormattedOtherFieldObject) obj);
                } else {
                    simpleContent = new FormattedGridComponent(getSection(), (FormattedReportObject) obj).getSimpleContent();
                }
            }
            return simpleContent;
        }

        public IRCMFormattedTextContent getFormattedContent() {
            // labels always have simple content
            assert false;
            throw new UnsupportedOperationException();
        }

        /**
         * The label's object, which getSimpleContent inspects to choose its content type.
         */
        @Override
        IFormattedObject getFormattedObject() {
            return label.getObject();
        }

        /**
         * Simple content for a string-valued label: the text is read once at construction and each
         * format accessor delegates to the field object.
         */
        private final class LabelTextContent implements IRCMSimpleTextContent
        {
            private final FormattedOtherFieldObject fieldObject;
            private final String valueString;

            private LabelTextContent(FormattedOtherFieldObject fieldObject) {
                this.fieldObject = fieldObject;
                // A null unwrapped value gives an empty string; any other value is cast to
                // StringValue, which getSimpleContent relies on by building this only for
                // string-typed fields.
                final CrystalValue v = SimpleTextFieldAdapter.unwrapValue(this.fieldObject.getNonSpecialValue());
                valueString = null == v ? "" : ((StringValue) v).getString();
            }

            public String getValueString()
            {
                return valueString;
            }

            public IFontInfo getFontInfo()
            {
                return fieldObject.getFontInfo();
            }

            public AlignmentType getHorizontalAlignment()
            {
                return fieldObject.getAlignment();
            }

            /**
             * Vertical alignment is fixed at the default instead of being read from the field.
             */
            public AlignmentType getVerticalAlignment()
            {
                return AlignmentType.defaultAligned;
            }

            public IStringFormat getSimpleTextProperties()
            {
                return fieldObject.getStringFormat();
            }

            public String getFixedLeft(boolean forCount)
            {
                return fieldObject.getFixedLeftText(forCount);
            }

            public String getFixedRight(boolean forCount)
            {
                return fieldObject.getFixedRightText(forCount);
            }

            public String getPrefix(boolean forCount)
            {
                return fieldObject.getPrefixText(forCount);
            }

            public String getSuffix(boolean forCount)
            {
                return fieldObject.getSuffixText(forCount);
            }
        }
    }
}

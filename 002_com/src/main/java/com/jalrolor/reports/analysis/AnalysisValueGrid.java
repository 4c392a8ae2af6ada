/*
 * Holds a two-dimensional grid of cell values with header labels, colour-and-flag formats for
 * rows, columns and single cells, and two lists of axis values, and reads and writes all of it as
 * archive records. Only level 0 is stored, and setters turn currency and date/time values into
 * numbers before they store them. load picks a subclass from the header record type, then readBody
 * or writeGrid leads into readLayout. readLayout reads counts, formats, cells and a ValueGridInfo,
 * and takes the report object from that ValueGridInfo. save writes the same records in the same
 * order. When a grid was loaded under another locale, refreshFormattedValues rebuilds the header
 * texts from the axis values.
 */
package com.jalrolor.reports.analysis;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.common.LocaleIds;
import com.jalrolor.reports.common.ReportException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.RecordHeader;
import com.jalrolor.reports.common.archive.RecordHeaderSpec;
import com.jalrolor.reports.common.archive.RecordReader;
import com.jalrolor.reports.common.archive.RecordWriter;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.DimensionFieldSet;
import com.jalrolor.reports.crosstab.FieldKind;
import com.jalrolor.reports.crosstab.FieldRole;
import com.jalrolor.reports.crosstab.FormatSettings;
import com.jalrolor.reports.crosstab.FormattedReportObject;
import com.jalrolor.reports.crosstab.FormulaFieldSet;
import com.jalrolor.reports.crosstab.GridData;
import com.jalrolor.reports.crosstab.GroupFieldSet;
import com.jalrolor.reports.crosstab.LocaleFormat;
import com.jalrolor.reports.crosstab.LocaleFormatter;
import com.jalrolor.reports.crosstab.ObjectContext;
import com.jalrolor.reports.crosstab.PlainReportObject;
import com.jalrolor.reports.crosstab.ReportFieldBase;
import com.jalrolor.reports.crosstab.ReportObject;
import com.jalrolor.reports.crosstab.SummaryFieldSet;
import com.jalrolor.reports.crosstab.ValueFormatter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Subclasses supply evaluateCell, which save uses to produce each stored cell.
 */
public abstract class AnalysisValueGrid implements GridData {

    private ReportObject reportObject_;
    private ValueGridInfo valueGrid_;

    /**
     * Set once a cell record carried the optional locale and axis-value tail; needsFormatRefresh
     * reads it.
     */
    private boolean loaded_ = false;
    /**
     * Snapshot of the map size taken by updateCachedSize; it stays stale until that method is
     * called again.
     */
    private int cachedSize_;
    /**
     * One ArrayList per row, each with one slot per column; a null slot means no value.
     * getRowCount asserts that its size equals rowCount_.
     */
    private final ArrayList values_ = new ArrayList();
    /**
     * One entry per row (and per column below); an entry stays null until a label is set.
     */
    protected final ArrayList rowHeaders_ = new ArrayList();
    protected final ArrayList columnHeaders_ = new ArrayList();
    private int rowCount_;
    private int columnCount_;
    /**
     * Reported, saved and read back, although cells above level 0 are never stored.
     */
    private int levelCount_;
    /**
     * The row and column maps are keyed by index. cellFormats_ is keyed by row and column packed
     * into one int, as in setCellFormat.
     */
    Map<Integer, GridData.CellFormat> rowFormats_ = new HashMap<Integer, GridData.CellFormat>();
    Map<Integer, GridData.CellFormat> columnFormats_ = new HashMap<Integer, GridData.CellFormat>();
    Map<Integer, GridData.CellFormat> cellFormats_ = new HashMap<Integer, GridData.CellFormat>();
    /**
     * Saved with the value field definition; formatValues turns them into header texts.
     */
    private List<CrystalValue> rowValues_ = new ArrayList<CrystalValue>();
    private List<CrystalValue> columnValues_ = new ArrayList<CrystalValue>();

    /**
     * Set by readCells when the saved locale differs from the current one, and cleared by
     * refreshFormattedValues.
     */
    private boolean formatsDirty_ = false;


    /**
     * Formatted report objects get the labeled subclass and plain ones the basic subclass. Every
     * grid starts at one row, one column and one level, with a null header and a null cell, so the
     * assertion in getRowCount holds at once.
     */
    static AnalysisValueGrid create(ReportObject reportObject)
    {
        AnalysisValueGrid source = null;
        if (reportObject instanceof FormattedReportObject)
        {
            source = new LabeledAnalysisValueGrid(reportObject);
        }
        else if (reportObject instanceof PlainReportObject)
        {
            source = new BasicAnalysisValueGrid(reportObject);
        }

        source.rowCount_ = 1;
        source.columnCount_ = 1;
        source.levelCount_ = 1;
        source.resizeRowHeaders(source.rowCount_);
        source.resizeColumnHeaders(source.columnCount_);
        source.resizeValues(source.rowCount_, source.columnCount_);
        return source;
    }

    protected AnalysisValueGrid(ReportObject reportObject)
    {
        reportObject_ = reportObject;
    }

    public ReportObject getReportObject()
    {
        return reportObject_;
    }

    ValueGridInfo getValueGrid()
    {
        return valueGrid_;
    }

    void setValueGrid(ValueGridInfo grid)
    {
        valueGrid_ = grid;
    }

    int getCachedSize()
    {
        return cachedSize_;
    }

    /**
     * Requires valueGrid_ and its map to be set, because computeSize dereferences both.
     */
    void updateCachedSize()
    {
        cachedSize_ = computeSize();
    }

    int computeSize()
    {
        return valueGrid_.getMap().getSize();
    }

    boolean isFieldBased()
    {
        return reportObject_.isFieldBased();
    }

    public int getKind()
    {
        return 2;
    }

    public int getRowCount()
    {
        // Catches any path that changes the row counter without the row lists, or the other way
        // round.
        CrystalAssert.check(values_.size() == rowCount_);
        return rowCount_;
    }

    public int getColumnCount()
    {
        return columnCount_;
    }

    public int getLevelCount()
    {
        return levelCount_;
    }

    public void setLevelCount(int levelCount)
    {
        levelCount_ = levelCount;
    }

    public int getRowHeaderCount()
    {
        return rowHeaders_.size();
    }

    public int getColumnHeaderCount()
    {
        return columnHeaders_.size();
    }

    public GridData.Header getRowHeader(int header, int index)
    {
        // Only header set 0 exists. A null slot yields StringValue.empty, and the start and end
        // index are both the position, so each header spans one cell.
        CrystalAssert.check(header == 0);
        HeaderLabel rowHeader = (HeaderLabel) rowHeaders_.get(index);
        StringValue rowHeaderValue = rowHeader == null ? StringValue.empty :
                                                         StringValue.fromString(
                                                             rowHeader.text);
        return new GridData.Header(rowHeaderValue, index, index);
    }

    public GridData.Header getColumnHeader(int header, int index)
    {
        CrystalAssert.check(header == 0);
        HeaderLabel columnHeader = (HeaderLabel) columnHeaders_.get(index);
        StringValue columnHeaderValue = columnHeader == null ? StringValue.empty :
                                                               StringValue.
                                                               fromString(
                                                                   columnHeader.
                                                                   text);
        return new GridData.Header(columnHeaderValue, index, index);
    }

    public CrystalValue getCellValue(int row, int column, int level)
    {
        // Only level 0 is stored, so every higher level reads as empty.
        if (level > 0)
            return null;

        return getStoredValue(row, column);
    }

    public CrystalValue getCellValueAt(int row, int column, int level)
    {
        return getCellValue(row, column, level);
    }

    /**
     * A row or column past the stored lists gives null rather than an exception; a negative index
     * still throws from ArrayList.get.
     */
    protected CrystalValue getStoredValue(int row, int column)
    {
        if (row >= values_.size())
        {
            return null;
        }

        ArrayList columnList = ((ArrayList)values_.get(row));
        if (column >= columnList.size())
            return null;
        return (CrystalValue)columnList.get(column);
    }

    /**
     * A column beyond the row's list is skipped without error. Values pass through
     * convertToNumber, so currency and date/time inputs are read back as NumberValue.
     */
    private void setStoredValue(int row, int column, CrystalValue value)
    {
        CrystalAssert.check(row < getRowCount());
        CrystalAssert.check(column < getColumnCount());

        ArrayList columnList = ((ArrayList)values_.get(row));
        if (column >= columnList.size())
            return;
        columnList.set(column, convertToNumber(value));
    }

    /**
     * Null passes through. The type whose case is 6 is kept as it is. Values that the cases cast
     * to currency, date, date-time and time become a NumberValue holding their double or their
     * To1900Format result.
     */
    private CrystalValue convertToNumber(CrystalValue value)
    {
        if (value == null)
        {
            return null;
        }

        switch (value.getValueType().value())
        {
            case 6:
                return value;

            case 7:
                return NumberValue.fromDouble(
                        ((CurrencyValue)value).getDouble());

            case 9:
                return NumberValue.fromDouble(
                        DateValue.To1900Format((DateValue)value));

            case 15:
                DateTimeValue dateTimeValue = (DateTimeValue)value;
                return NumberValue.fromDouble(
                        DateTimeValue.To1900Format(dateTimeValue));

            case 10:
                TimeValue timeValue = (TimeValue)value;
                return NumberValue.fromDouble(
                        TimeValue.To1900Format(timeValue));

            default:
                // Any other type fails the assertion check and, if the check returns, is stored
                // unchanged.
                CrystalAssert.check(false, "Not implemented");
        }
        return value;
    }

    private void resizeRowHeaders(int count)
    {
        // Replaces every entry with count nulls, so existing labels are lost.
        rowHeaders_.clear();
        for (int i = 0; i < count; i++)
        {
            rowHeaders_.add(null);
        }
    }

    private void resizeColumnHeaders(int count)
    {
        columnHeaders_.clear();
        for (int i = 0; i < count; i++)
        {
            columnHeaders_.add(null);
        }
    }

    private void resizeValues(int rowCount, int columnCount)
    {
        values_.clear();
        for (int i = 0; i < rowCount; i++)
        {
            ArrayList list = new ArrayList(columnCount);
            for (int j = 0; j < columnCount; j++)
            {
                list.add(null);
            }
            values_.add(list);
        }
    }

    /**
     * Discards all cells and headers and resets the level count to 1, whatever it was before.
     */
    public void setSize(int rowCount, int columnCount)
    {
        rowCount_ = rowCount;
        columnCount_ = columnCount;
        levelCount_ = 1;

        resizeValues(rowCount, columnCount);

        resizeColumnHeaders(columnCount);
        resizeRowHeaders(rowCount);
    }

    /**
     * Growing from 2 to 5 rows appends 3 row lists of columnCount_ null slots and 3 null headers,
     * and the loop leaves rowCount_ equal to 5. The new count must exceed the current one, as the
     * assertion checks.
     */
    public boolean growRows(int newRowCount)
    {
        CrystalAssert.check(newRowCount > rowCount_);
        for (; rowCount_ < newRowCount; rowCount_++)
        {
            ArrayList list = new ArrayList(columnCount_);
            for (int i = 0; i < columnCount_; i++)
            {
                list.add(null);
            }
            values_.add(list);
            rowHeaders_.add(null);
        }
        return true;
    }

    /**
     * The argument is the last column index that must exist. With columnCount_ 3 and
     * newColumnCount 5, indexes 3, 4 and 5 are added to every row and to the header list, and the
     * count becomes 6.
     */
    public boolean growColumns(int newColumnCount)
    {
        // update the new slots in the value array
        for (int i = 0; i < rowCount_; i++)
        {
            ArrayList list = (ArrayList)values_.get(i);
            for (int j = columnCount_; j <= newColumnCount; j++)
                list.add(null);
        }

        // update the new column header slots
        for (int i = columnCount_; i <= newColumnCount; i++)
        {
            columnHeaders_.add(null);
        }

        columnCount_ = newColumnCount + 1;
        return true;
    }

    public void setCellValueAt(int row, int column, int level, CrystalValue value)
    {
        // Bounds are asserted before the level check, so an out-of-range cell fails the assertion
        // even for a level that would be ignored.
        CrystalAssert.check(getColumnCount() > column);
        CrystalAssert.check(getRowCount() > row);
        if (level > 0)
        {
            return;
        }
        setStoredValue(row, column, value);
    }

    public void setCellValue(int row, int column, CrystalValue value)
    {
        setCellValueAt(row, column, 0, value);
    }


    /**
     * Replaces the slot and asserts that the row is within the header list.
     */
    public void setRowHeader(int row, String header)
    {
        CrystalAssert.check(row < rowHeaders_.size());
        rowHeaders_.set(row, new HeaderLabel(header));
    }

    /**
     * Linear scan that returns the first matching label, or -1 when none matches. The header must
     * not be null, because compareTo is called on it.
     */
    public int indexOfRowHeader(String header)
    {
        int size = rowHeaders_.size();
        for (int i = 0; i < size; i++)
        {
            HeaderLabel rowHeader = (HeaderLabel)rowHeaders_.get(i);
            if (rowHeader != null && header.compareTo(rowHeader.text) == 0)
                return i;
        }
        return -1;
    }

    public void setColumnHeader(int column, String header)
    {
        // Has no assertion; an index outside the list throws from ArrayList.set.
        columnHeaders_.set(column, new HeaderLabel(header));
    }

    public String getRowHeaderText(int r)
    {
        // The label must have been set, because a null slot throws NullPointerException when .text
        // is read.
        return ((HeaderLabel) rowHeaders_.get(r)).text;
    }

    public String getColumnHeaderText(int c)
    {
        return ((HeaderLabel) columnHeaders_.get(c)).text;
    }


    /**
     * Replaces any earlier format at the same index.
     */
    public void setAxisFormat(int index, boolean rows, Color color, int flags)
    {
        if (rows)
        {
            rowFormats_.put(index, new GridData.CellFormat(color, flags));
        }
        else
        {
            columnFormats_.put(index, new GridData.CellFormat(color, flags));
        }
    }

    /**
     * A negative row or column stores an axis-wide format keyed by the other index. Otherwise both
     * must be below 65536 and are packed with the row in the low 16 bits and the column in the
     * high 16 bits. For example, row 3 and column 2 give 3 + (2 << 16) = 131075. Columns from
     * 32768 set the sign bit, but the key stays unique.
     */
    public void setCellFormat(int row, int column, Color color, int flags)
    {
        if (row < 0)
        {
            setAxisFormat(column, true, color, flags);
            return;
        }

        if (column < 0)
        {
            setAxisFormat(row, false, color, flags);
            return;
        }

        if (row >= 65536 || column >= 65536)
            throw new IllegalArgumentException("Invalid row or column");

        cellFormats_.put(((0xffff & row) + ((0xffff & column) << 16)),
                                 new GridData.CellFormat(color, flags));
    }

    public void clearFormats()
    {
        rowFormats_.clear();
        columnFormats_.clear();
        cellFormats_.clear();
    }

    public GridData.CellFormat getColumnFormat(int column)
    {
        return columnFormats_.get(column);
    }

    public GridData.CellFormat getRowFormat(int row)
    {
        return rowFormats_.get(row);
    }

    /**
     * Uses the same packing as setCellFormat and returns null when no format was set.
     */
    public GridData.CellFormat getCellFormat(int row, int column)
    {
        return cellFormats_.get((0xffff & row) + ((0xffff & column) << 16));
    }


    /**
     * Appends without any duplicate check and always reports success.
     */
    public boolean addRowValue(CrystalValue value)
    {
        rowValues_.add(value);
        return true;
    }

    public boolean addColumnValue(CrystalValue value)
    {
        columnValues_.add(value);
        return true;
    }

    public int getRowValueCount()
    {
        return rowValues_.size();
    }

    public int getColumnValueCount()
    {
        return columnValues_.size();
    }

    /**
     * An index past the end gives null; a negative index is asserted against.
     */
    public CrystalValue getRowValue(int index)
    {
        CrystalAssert.check(index >= 0);
        if (index < rowValues_.size())
        {
            return rowValues_.get(index);
        }
        else
        {
            return null;
        }
    }

    public CrystalValue getColumnValue(int index)
    {
        CrystalAssert.check(index >= 0);
        if (index < columnValues_.size())
        {
            return columnValues_.get(index);
        }
        else
        {
            return null;
        }
    }

    private void setReportObject(ReportObject reportObject)
    {
        reportObject_ = reportObject;
    }

    /**
     * The header type selects the path: 102 builds a basic grid through readBody, and 104 builds a
     * labeled grid through writeGrid. Any other type throws. Both grids start with a null report
     * object, which readLayout replaces with the one from the loaded ValueGridInfo.
     */
    static AnalysisValueGrid load(RecordReader reader, ObjectContext objectContext)
        throws ReportException
    {
        RecordHeader header = reader.readHeader(new RecordHeaderSpec());
        AnalysisValueGrid result;
        switch (header.type)
        {
            case 102:
                result = new BasicAnalysisValueGrid(null);
                result.readBody(reader, objectContext);
                break;
            case 104:
                result = new LabeledAnalysisValueGrid(null);
                result.writeGrid(reader, objectContext);
                break;
            default:
                throw new ReportException(AnalysisResources.getInstance(),
                        "FailedToLoadAnalysisValueGrid");
        }
        return result;
    }

    /**
     * Closes the header record and consumes the empty record tagged 105. It then reads the layout
     * in versioned form, where the headers come from label cells in row 0 and column 0.
     */
    private void writeGrid(RecordReader reader, ObjectContext objectContext)
        throws ReportException
    {
        reader.endRecord();

        reader.beginRecord(105, 1793, 101);
        reader.endRecord();

        readLayout(reader, objectContext, true);
    }

    /**
     * The header record body holds a count followed by that many strings, first for the row
     * headers and then for the column headers. Each list is resized before it is filled so that
     * the bounds assertion in setRowHeader holds. An empty record tagged 103 follows, and the
     * layout is then read unversioned.
     */
    private void readBody(RecordReader reader, ObjectContext objectContext)
        throws ReportException
    {
        int rowHeaderCount = reader.readInt();
        resizeRowHeaders(rowHeaderCount);
        for (int i = 0; i < rowHeaderCount; i++)
        {
            setRowHeader(i, reader.readString());
        }

        int columnHeaderCount = reader.readInt();
        resizeColumnHeaders(columnHeaderCount);
        for (int i = 0; i < columnHeaderCount; i++)
        {
            setColumnHeader(i, reader.readString());
        }

        reader.endRecord();

        reader.beginRecord(103, 1793, 101);
        reader.endRecord();

        readLayout(reader, objectContext, false);
    }


    /**
     * A labeled grid is saved one larger on each axis, because its row 0 and column 0 carry the
     * header labels that readCells expects in versioned form. A 3 × 4 labeled grid is saved as 4 ×
     * 5. Records are written in the order readLayout reads them: counts and formats, cells, the
     * ValueGridInfo, then an empty closing record.
     */
    public void save(RecordWriter writer, ObjectContext objectContext)
        throws ReportException
    {
        int savedRowCount = getRowCount();
        int savedColumnCount = getColumnCount();
        if (this instanceof LabeledAnalysisValueGrid)
        {
            savedRowCount++;
            savedColumnCount++;
        }
        int savedLevelCount = getLevelCount();


        writer.beginRecord(100, 1793, 1);
        writer.writeShort(savedRowCount);
        writer.writeShort(savedColumnCount);
        writer.writeShort(savedLevelCount);


        // The axis formats are written twice: first with short keys and no flags, then with int
        // keys and flags, followed by the cell formats. readLayout reads each group only when
        // bytes remain. The flagged copies land on the same keys in the same maps, so they replace
        // the first ones.
        writeFormats(writer, rowFormats_, false);
        writeFormats(writer, columnFormats_, false);
        writeFormats(writer, rowFormats_, true);
        writeFormats(writer, columnFormats_, true);
        writeFormats(writer, cellFormats_, true);
        writer.endRecord();



        writeCells(writer, savedRowCount, savedColumnCount, savedLevelCount,
                   objectContext.getLocale());

        // valueGrid_ must be set before saving.
        valueGrid_.save(writer, objectContext);

        writer.beginRecord(101, 1793, 0);
        writer.endRecord();
    }

    private void writeFormats(RecordWriter writer, Map<Integer, GridData.CellFormat> map,
                                            boolean saveAsMap)
        throws ArchiveException
    {
        // The count is capped at 65535, and the loop stops after that many entries so the entries
        // match the count. HashMap iteration order varies, which does not matter because
        // readFormats stores each entry under its own key.
        int savedCount = Math.min(65535, map.size());
        writer.writeShort(savedCount);
        int index = 0;

        for (Integer i : map.keySet())
        {
            // write no more entries than the count announced above
            if (index++ >= 65535)
                break;

            GridData.CellFormat colorFlag = map.get(i);
            if (saveAsMap)
            {
                writer.writeInt(i);
            }
            else
            {
                writer.writeShort(i);
            }
            writer.writeColor(colorFlag.color);
            if (saveAsMap)
            {
                writer.writeShort(colorFlag.flags);
            }
        }
    }

    /**
     * Fills value for one position in the saved coordinates, which a labeled grid enlarges by one
     * row and one column, and returns false when there is nothing to store there.
     */
    protected abstract boolean evaluateCell(int row, int column,
                                            int level, GridCell value);


    /**
     * Cells are written level by level, then row by row, then column by column: one boolean per
     * position, followed by the cell only when it is true. A single GridCell is reused for every
     * position, so evaluateCell must overwrite it each time. The locale id and the two axis-value
     * lists follow, and readCells treats this tail as the sign that the values were loaded.
     */
    private void writeCells(RecordWriter writer, int savedRowCount, int savedColumnCount,
                            int savedLevelCount, Locale locale)
        throws ReportException
    {
        writer.beginRecord(108, 1793, 4);
        GridCell cellValue = new GridCell();
        for (int level = 0; level < savedLevelCount; level++)
        {
            for (int row = 0; row < savedRowCount; row++)
            {
                for (int col = 0; col < savedColumnCount; col++)
                {

                    boolean isValue = evaluateCell(row, col, level,
                                                   cellValue);

                    writer.writeBoolean(isValue);
                    if (isValue)
                    {
                        cellValue.save(writer);
                    }
                }
            }
        }
        writer.writeInt(LocaleIds.toLcid(locale));
        writeValues(writer, rowValues_, 0);
        writeValues(writer, columnValues_, 1);

        writer.endRecord();
    }

    /**
     * fieldIndex 0 belongs to the row values and 1 to the column values. The count is forced to 0
     * when there is no field or the values are not writable, and then nothing follows it.
     * Otherwise the field definition and then each value, encoded by the field's type, follow.
     */
    private void writeValues(RecordWriter writer, List values, int fieldIndex)
        throws ReportException
    {
        int savedCount = values.size();
        BaseFieldDef field = (savedCount > 0) ? getValueField(fieldIndex) :
                                                null;

        if (savedCount > 0 && !isValuesWritable(field, values))
            savedCount = 0;

        writer.writeShort(savedCount);

        if (savedCount > 0)
        {
            reportObject_.getDocument().getFieldDefManager().writeFieldDef(field, writer);
            ValueType valueType = field.getValueType();

            for (int i = 0; i < savedCount; i++)
            {
                CrystalValue crystalValue = (CrystalValue)values.get(i);
                if (valueType.isNumeric() || valueType.isDateOrTime())
                {
                    BaseFieldDef.writeValue(crystalValue, writer, valueType);
                }
                else
                {
                    BaseFieldDef.writeValue(null, writer, valueType);
                }
            }
        }
    }

    /**
     * Returns false when there is no field or no value, or when the value fields are a formula set
     * whose first group has the TOTAL role. Otherwise the field type must be numeric or date/time.
     */
    private boolean isValuesWritable(BaseFieldDef field, List values)
    {
        if (field == null || values.size() < 1)
        {
            return false;
        }

        ValueType valueType = field.getValueType();
        ReportFieldBase reportFieldBase = reportObject_.getValueFields();
        if (reportFieldBase.getKind() == FieldKind.FORMULA)
        {
            // no values are saved when the first group is a total
            FormulaFieldSet formulaField = (FormulaFieldSet)reportFieldBase;
            if (formulaField.getGroupCount() > 0
                && formulaField.getGroup(0).getRole() == FieldRole.TOTAL)
            {
                return false;
            }
        }

        return (valueType.isNumeric() || valueType.isDateOrTime());
    }

    /**
     * Only indexes 0 and 1 are served. A disabled summary set gives null, and a single-field
     * summary set answers only index 0. Every other case delegates to getField.
     */
    private BaseFieldDef getValueField(int index)
    {
        if (index < 0 || index > 1)
            return null;

        ReportFieldBase base = reportObject_.getValueFields();
        if (base instanceof SummaryFieldSet)
        {
            SummaryFieldSet gridField = (SummaryFieldSet)base;
            if (gridField.isDisabled())
            {
                return null;
            }
            if (gridField.hasSingleField())
            {
                if (index == 0)
                {
                    return gridField.getSingleField();
                }
                return null;
            }
        }
        return base.getField(index);
    }


    /**
     * Axis values only; header labels and formats stay.
     */
    public void clearValues()
    {
        rowValues_.clear();
        columnValues_.clear();
    }



    /**
     * The level count is read only when the record holds more bytes after the row and column
     * counts; otherwise it stays 1. In versioned form the saved counts include the header row and
     * column, so a saved 4 × 5 becomes a 3 × 4 grid and the header lists are sized to match.
     * Unversioned header lists were already sized by readBody. The values are resized before the
     * cells are read so that the bounds assertions in setCellValueAt hold.
     */
    private void readLayout(RecordReader reader, ObjectContext objectContext,
                            boolean versioned)
        throws ReportException
    {
        reader.beginRecord(100, 1793, 101);

        int savedLevelCount = 1;

        int savedRowCount = reader.readShort();
        int savedColumnCount = reader.readShort();

        if (reader.remainingBytes()> 0)
        {
            savedLevelCount = reader.readShort();
        }

        levelCount_ = savedLevelCount;
        rowCount_ = savedRowCount;
        columnCount_ = savedColumnCount;

        if (versioned)
        {
            rowCount_ = savedRowCount - 1;
            columnCount_ = savedColumnCount - 1;

            resizeRowHeaders(rowCount_);

            resizeColumnHeaders(columnCount_);
        }
        resizeValues(rowCount_, columnCount_);

        if (reader.remainingBytes() > 0)
        {
            readFormats(reader, rowFormats_, false);
            readFormats(reader, columnFormats_, false);
        }
        if (reader.remainingBytes() > 0)
        {
            readFormats(reader, rowFormats_, true);
            readFormats(reader, columnFormats_, true);
            readFormats(reader, cellFormats_, true);
        }

        reader.endRecord();

        readCells(reader, objectContext, versioned);

        ValueGridInfo valueGrid = ValueGridInfo.load(reader,
                                                  objectContext);
        setValueGrid(valueGrid);
        // Replaces the null report object given at construction.
        setReportObject(valueGrid.getReportObject());

        reader.beginRecord(101, 1793, 101);
        reader.endRecord();
    }


    /**
     * Mirrors writeFormats: without readMap the key is a short and the flags are 0. Entries are
     * added to the existing maps, which are not cleared first.
     */
    private void readFormats(RecordReader reader, Map<Integer, GridData.CellFormat> map, boolean readMap)
        throws ArchiveException
    {
        int count = reader.readShort();
        for (int i = 0; i < count; i++)
        {
            int key = readMap ? reader.readInt() : reader.readShort();

            Color jColor = reader.readColor();
            int flag = readMap ? reader.readShort() : 0;
            map.put(key, new GridData.CellFormat(jColor, flag));
        }
    }


    /**
     * Mirrors writeCells and adds the header row and column back to the counts in versioned form.
     */
    private void readCells(RecordReader reader, ObjectContext objectContext,
                           boolean versioned)
        throws ReportException
    {
        reader.beginRecord(108, 1793, 101);

        int savedCountZ = levelCount_;
        int savedCountY = rowCount_;
        int savedCountX = columnCount_;
        if (versioned)
        {
            // Header labels
            savedCountY++;
            savedCountX++;
        }

        GridCell cellValue = new GridCell();
        for (int z = 0; z < savedCountZ; z++)
        {
            for (int y = 0; y < savedCountY; y++)
            {
                for (int x = 0; x < savedCountX; x++)
                {
                    if (reader.readBoolean())
                    {
                        cellValue.load(reader);

                        // In versioned form, a label in row 0 at x = 2 becomes column header 1,
                        // and a label in column 0 becomes row header y - 1. The corner position
                        // must not hold a label.
                        if (versioned && cellValue.isLabel())
                        {
                            CrystalAssert.check(y == 0 || x == 0);
                            CrystalAssert.check(y > 0 || x > 0);
                            String label = cellValue.getLabel();
                            if (y == 0)
                            {
                                setColumnHeader(x - 1, label);
                            }
                            else
                            {
                                setRowHeader(y - 1, label);
                            }
                        }
                        else
                        {
                            CrystalAssert.check(cellValue.isValue());
                            // Versioned values shift up and left by one: the value at y = 2, x = 3
                            // becomes cell (1, 2).
                            if (versioned)
                            {
                                CrystalAssert.check(y > 0 && x > 0);
                                setCellValueAt(y - 1, x - 1, z,
                                               cellValue.getValue());
                            }
                            else
                            {
                                setCellValueAt(y, x, z,
                                               cellValue.getValue());
                            }
                        }
                    }
                }
            }
        }

        // The locale and axis-value tail is optional; reading it marks the grid as loaded.
        if (reader.remainingBytes() > 0)
        {
            loaded_ = true;
            if (reader.readInt() !=
                LocaleIds.toLcid(objectContext.getLocale())
               )
            {
                // saved with another locale: the values need reformatting
                formatsDirty_ = true;
            }
            readValues(reader, objectContext, rowValues_);
            readValues(reader, objectContext, columnValues_);
        }
        reader.endRecord();
    }

    /**
     * A count of 0 leaves the list as it was and reads no field definition. Otherwise the list is
     * cleared, the field definition is read, and count values of its type follow.
     */
    private void readValues(RecordReader reader, ObjectContext objectContext, List values)
        throws ReportException
    {
        int count = reader.readShort();
        if (count > 0)
        {
            BaseFieldDef field = objectContext.getDocument().
                                                            getFieldDefManager().readFieldDef(reader);
            values.clear();
            for (int i = 0; i < count; i++)
            {
                ValueType type = field.getValueType();
                values.add(BaseFieldDef.readValue(reader, type, true));
            }
        }
    }


    /**
     * Immutable label text. A null list entry means no label, which differs from a label with
     * empty text.
     */
    protected class HeaderLabel
    {
        public final String text;

        HeaderLabel(String text)
        {
            this.text = text;
        }
    }

    /**
     * Returns true when there is no map or the report object is not formatted. Otherwise it
     * returns true only when a legacy setting or override is on and the values did not come with
     * the loaded grid.
     */
    public boolean needsFormatRefresh()
    {
        ValueGridInfo valueGrid = getValueGrid();

        if (valueGrid.getMap() == null)
        {
            // Without a map only the legacy format can be used.
            return true;
        }

        ReportObject reportObject = valueGrid.getReportObject();
        if (!(FormattedReportObject.class.isInstance(reportObject)))
        {
            return true;
        }

        FormattedReportObject aaReportObject = (FormattedReportObject) reportObject;

        FormatSettings settings = aaReportObject.getFormatOptions().getSettings();

        // A legacy format needs a refresh unless the values were loaded
        // together with the grid.
        boolean legacyFormat = (settings.legacyFormat || settings.legacyOverride);
        return legacyFormat && !loaded_;
    }

    public void refreshFormattedValues()
    {
        // Reformats the row and column values when they were loaded
        // with another locale.

        if (!formatsDirty_)
        {
            // Reformats only when readCells saw a different locale, and clears the flag afterwards
            // so that repeated calls do nothing.
            return;
        }

        formatValues(rowValues_, true);
        formatValues(columnValues_, false);

        formatsDirty_ = false;
    }

    /**
     * Values in the list formatted with groupValues true use field 0 and become column header
     * texts by position; the others use field 1 and become row header texts. A null value gives
     * empty text. The header list must be at least as long as the value list. An empty list
     * returns before any field lookup.
     */
    private void formatValues(List<CrystalValue> values, boolean groupValues)
    {
        if (values.size() == 0)
        {
            return;
        }
        BaseFieldDef field = groupValues ? getValueField(0) :
                             getValueField(1);

        // Active only when assertions are enabled; canFormatValues also rejects a null field.
        assert field != null;

        if (!canFormatValues(field))
        {
            return;
        }

        for (int i = 0; i < values.size(); ++i)
        {
            String formattedValue = "";
            CrystalValue curValue = values.get(i);
            if (curValue != null)
            {
                // Format the text according to field properties
                Locale locale = reportObject_.getDocument().getLocale();

                ValueType valueType = field.getValueType();
                formattedValue = ValueFormatter.format(curValue,
                    valueType,
                    LocaleFormatter.resolveFormatOnly(
                    locale, valueType, new LocaleFormat()),
                    locale, true).getText();
            }

            if (groupValues)
            {
                setColumnHeader(i, formattedValue);
            }
            else
            {
                setRowHeader(i, formattedValue);
            }
        }
    }

    /**
     * Returns false for a null field, a layout field set of kind NONE, a field that is itself a
     * TOTAL-role entry of that set (compared by identity), or a type that is neither numeric nor
     * date/time. A set that is not a GroupFieldSet must be a DimensionFieldSet here, or the cast
     * throws.
     */
    private boolean canFormatValues(BaseFieldDef field)
    {
        if (field == null)
        {
            return false;
        }

        ReportFieldBase base = reportObject_.getLayout().getFieldSet();

        if (base.getKind() == FieldKind.NONE)
        {
            return false;
        }
        for (int i = 0; i < base.getFieldCount(); i++)
        {
             if ((base instanceof GroupFieldSet ?
                  ((GroupFieldSet) base).getGroup(i) :
                  ((DimensionFieldSet) base).getEntry(i)).getRole() == FieldRole.TOTAL &&
                field == base.getField(i))
             {
                 return false;
             }
        }
        ValueType valueType = field.getValueType();
        if (!valueType.isNumeric() && !valueType.isDateOrTime())
        {
            return false;
        }
        return true;
    }
}

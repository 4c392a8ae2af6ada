/*
 * Holds a two-dimensional grid of cell values with a text label per row and per column, per-row
 * colors, and separate lists of row values and unique values, and exposes them through
 * IntervalProvider and ColorSource. create, setSize and the grow methods size the cells and label
 * lists, then setValue, setCellValue and the label setters fill them, converting date, time and
 * currency values to numbers on the way in. Only layer 0 is kept in memory, although a layer count
 * is recorded and saved. save writes a dimensions-and-colors record, the cells, the layout and a
 * closing record. load picks the subclass from the first record, reads the same sequence back and
 * checks each stored size against the bytes left in its record.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.reportdefinition.ColorSource;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.IntervalProvider;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.MapObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Subclasses decide through isCellSet which cells are written when saving.
 */
public abstract class GridResult implements IntervalProvider, ColorSource
{
    /**
     * Immutable label text; a null entry in either label list means that slot has no label yet.
     */
    protected class Label
    {
        public final String text;

        Label(String text)
        {
            this.text = text;
        }
    }

    /**
     * Set by the constructor, or, for a loaded result whose constructor received null, from the
     * loaded layout.
     */
    private AnalysisObject definition;
    private GridRequest layout;
    /**
     * Cached by updateCount from the layout's source field and stale until updateCount runs again.
     */
    private int count;
    /**
     * List of rows, each an ArrayList of Value with one slot per column; only layer 0 is held.
     */
    private final ArrayList cells = new ArrayList();
    /**
     * Sized by the row count and indexed by row: create, setSize, growRows and loadCells all keep
     * it at one entry per row.
     */
    protected final ArrayList columnLabels = new ArrayList();
    /**
     * Sized by the column count and indexed by column, which growColumns and loadCells keep in
     * step.
     */
    protected final ArrayList rowLabels = new ArrayList();
    private int rowCount;
    private int columnCount;
    private int layerCount;
    /**
     * Colors keyed by the boxed row number; the wantFirst flag of setColor and getColor selects
     * between the two tables.
     */
    Hashtable firstColors = new Hashtable();
    Hashtable secondColors = new Hashtable();
    /**
     * Kept apart from the grid cells and emptied only by clearValues.
     */
    private List rowValues = new ArrayList();
    private List uniqueValues = new ArrayList();

    /**
     * Starts each new result at 1 x 1 x 1, with one empty label slot in each direction and a
     * single null cell. Only chart and map definitions are given a subclass.
     */
    static GridResult create( AnalysisObject def )
    {
        GridResult result = null;
        if( def instanceof ChartObject )
        {
            result = new FieldNameTable(def);
        }
        else if( def instanceof MapObject )
        {
            result = new ExtendedSection(def);
        }

        result.rowCount = 1;
        result.columnCount = 1;
        result.layerCount = 1;
        result.resetColumnLabels(result.rowCount);
        result.resetRowLabels(result.columnCount);
        result.resetCells(result.rowCount, result.columnCount);
        return result;
    }

    protected GridResult( AnalysisObject def ) { definition = def; }

    public AnalysisObject getDefinition() { return definition; }

    GridRequest getLayout() { return layout; }

    void setLayout( GridRequest layout ) { this.layout = layout; }

    int getCount() { return count; }

    void updateCount() { count = computeCount(); }

    /**
     * Requires setLayout to have been called first.
     */
    int computeCount() { return layout.getSourceField().getValueCount(); }

    boolean isAvailable()
    {
        return definition.hasValidGrid();
    }


    public int getRangeStart()
    {
        return 2;
    }


    /**
     * Asserts that the number of cell rows matches rowCount before reporting it.
     */
    public int getRangeEnd()
    {
        CrystalAssert.check(cells.size() == rowCount);
        return rowCount;
    }


    public int getStepCount()
    {
        return columnCount;
    }


    public int getPeriodLength()
    {
        return layerCount;
    }


    public void setLayerCount( int value )
    {
        layerCount = value;
    }


    public int getOffsetValue()
    {
        return columnLabels.size();
    }


    public int getDefaultValue()
    {
        return rowLabels.size();
    }


    /**
     * Reads the label of row valueIndex; only index 0 is supported, and an unset label gives
     * StringValue.empty. The returned range starts and ends at valueIndex.
     */
    public IntervalProvider.ValueRange createLowerRange( int index, int valueIndex )
    {
        CrystalAssert.check(index == 0);
        Label label = (Label) columnLabels.get(valueIndex);
        StringValue value = null;
        if( label == null )
            value = StringValue.empty;
        else
            value = StringValue.fromString(label.text);
        return new IntervalProvider.ValueRange(value, valueIndex, valueIndex);
    }


    /**
     * Works like createLowerRange but reads the label of column valueIndex.
     */
    public IntervalProvider.ValueRange createUpperRange( int index, int valueIndex )
    {
        CrystalAssert.check(index == 0);
        Label label = (Label) rowLabels.get(valueIndex);
        StringValue value = null;
        if( label == null )
            value = StringValue.empty;
        else
            value = StringValue.fromString(label.text);
        return new IntervalProvider.ValueRange(value, valueIndex, valueIndex);
    }


    /**
     * Only layer 0 has stored values, so any later period yields null; rows and columns past the
     * grid also give null through getCell.
     */
    public Value createRangeValue( int index, int step, int period )
    {
        if( period > 0 )
            return null;
        return getCell(index, step);
    }

    /**
     * Returns null instead of throwing for a row or column past the end; negative indexes are not
     * checked here.
     */
    protected Value getCell( int row, int column )
    {
        if( row >= cells.size() )
            return null;
        ArrayList cellRow = (ArrayList) cells.get(row);
        if( column >= cellRow.size() )
            return null;
        return (Value) cellRow.get(column);
    }

    /**
     * A column beyond this row's length is dropped without notice; otherwise the value is
     * converted before it is stored.
     */
    private void setCell( int row, int column, Value value )
    {
        CrystalAssert.check(row < getRangeEnd());
        CrystalAssert.check(column < getStepCount());
        ArrayList cellRow = (ArrayList) cells.get(row);
        if( column >= cellRow.size() )
            return;
        cellRow.set(column, convertValue(value));
    }

    /**
     * Turns time, date and date-time values into doubles through their 1900-format conversions,
     * and currency into its double, so those cells hold NumberValue. Code 6 passes through, null
     * stays null, and any other type asserts and is stored unchanged.
     */
    private Value convertValue( Value value )
    {
        if( value == null )
            return null;
        switch( value.getValueType().getTypeCode() )
        {
        case 10:
        {
            double n = TimeValue.To1900Format( (TimeValue) value);
            return NumberValue.fromDouble(n);
        }
        case 9:
        {
            double n = DateValue.To1900Format( (DateValue) value);
            return NumberValue.fromDouble(n);
        }
        case 15:
        {
            double n = DateTimeValue.To1900Format( (DateTimeValue) value);
            return NumberValue.fromDouble(n);
        }
        case 7:
        {
            double n = ( (CurrencyValue) value).getDouble();
            return NumberValue.fromDouble(n);
        }
        case 6:
            return value;
        default:
            CrystalAssert.check(false, "Not implemented");
        }
        return value;
    }

    /**
     * Fills the list with null so that each slot exists for the later set(index, ...) calls.
     */
    private void resetColumnLabels( int count )
    {
        columnLabels.clear();
        for( int i = 0; i < count; i++ )
            columnLabels.add(null);
    }

    private void resetRowLabels( int count )
    {
        rowLabels.clear();
        for( int i = 0; i < count; i++ )
            rowLabels.add(null);
    }

    private void resetCells( int rowCount, int columnCount )
    {
        cells.clear();
        for( int i = 0; i < rowCount; i++ )
        {
            ArrayList row = new ArrayList(columnCount);
            for( int j = 0; j < columnCount; j++ )
                row.add(null);
            cells.add(row);
        }
    }

    /**
     * Discards all cells and labels and sets the layer count back to 1; the colors and the value
     * lists are kept.
     */
    public void setSize( int rowCount, int columnCount )
    {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        layerCount = 1;
        resetCells(rowCount, columnCount);
        resetRowLabels(columnCount);
        resetColumnLabels(rowCount);
    }


    /**
     * Requires a larger count. Each added row gets columnCount null cells plus one more null entry
     * in columnLabels, which keeps that list at one entry per row.
     */
    public boolean growRows( int newRowCount )
    {
        CrystalAssert.check(newRowCount > rowCount);
        while( newRowCount > rowCount )
        {
            ArrayList row = new ArrayList(columnCount);
            for( int j = 0; j < columnCount; j++ )
                row.add(null);
            cells.add(row);

            // Also grow the column labels.
            columnLabels.add(null);

            rowCount++;
        }
        return true;
    }


    /**
     * Adds slots up to and including newColumnCount, so the new count is newColumnCount + 1. For
     * example, from 3 columns with newColumnCount 5, indexes 3, 4 and 5 are added to every row and
     * to rowLabels, giving 6.
     */
    public boolean growColumns( int newColumnCount )
    {
        for( int i = 0; i < rowCount; i++ )
        {
            ArrayList row = (ArrayList) cells.get(i);
            for( int j = columnCount; j <= newColumnCount; j++ )
                row.add(null);
        }

        // Also grow the row labels.
        for( int j = columnCount; j <= newColumnCount; j++ )
            rowLabels.add(null);

        columnCount = newColumnCount + 1;
        return true;
    }


    /**
     * Row and column are checked against the grid only by assertion; any period above 0 is ignored
     * because only layer 0 is stored.
     */
    public void setCellValue( int row, int column, int period,
                              Value value )
    {
        CrystalAssert.check(getStepCount() > column);
        CrystalAssert.check(getRangeEnd() > row);

        if( period > 0 )
            return;
        setCell(row, column, value);
    }


    public void setValue( int row, int column, Value value )
    {
        setCellValue(row, column, 0, value);
    }


    /**
     * The index must already exist; resetColumnLabels or growRows create the slots.
     */
    public void setColumnLabel( int column, String text )
    {
        CrystalAssert.check(column < columnLabels.size());
        columnLabels.set(column, new Label(text));
    }


    /**
     * Linear search by exact string comparison that skips unset slots and returns the first match
     * or -1; text must not be null.
     */
    public int indexOfColumnLabel( String text )
    {
        int len = columnLabels.size();
        for( int i = 0; i < len; i++ )
        {
            Label label = (Label) columnLabels.get(i);
            if( label == null )
                continue;
            if( text.compareTo(label.text) == 0 )
                return i;
        }
        return -1;
    }


    public void setRowLabel( int row, String text )
    {
        rowLabels.set(row, new Label(text));
    }


    /**
     * The label at this index must have been set, because unset slots hold null.
     */
    public String getColumnLabelText( int column )
    {
        return ( (Label) columnLabels.get(column)).text;
    }


    public String getRowLabelText( int row )
    {
        return ( (Label) rowLabels.get(row)).text;
    }

    /**
     * A later call for the same row and flag replaces the earlier color.
     */
    void setColor( int row, boolean wantFirst, Color value )
    {
        if( wantFirst )
            firstColors.put(new Integer(row), value);
        else
            secondColors.put(new Integer(row), value);
    }

    /**
     * Returns null when no color was set for the row.
     */
    public Color getColor( int row, boolean wantFirst )
    {
        Color value = null;
        if( wantFirst )
            value = (Color) firstColors.get(new Integer(row));
        else
            value = (Color) secondColors.get(new Integer(row));
        return value;
    }


    public void clearColors()
    {
        firstColors.clear();
        secondColors.clear();
    }


    public boolean addRowValue( Value value )
    {
        rowValues.add(value);
        return true;
    }


    /**
     * Linear scan with equals, so adding n values costs O(n^2) comparisons in total; a duplicate
     * is not added and the method returns false.
     */
    public boolean addUniqueValue( Value value )
    {
        for( int i = 0, len = uniqueValues.size(); i < len; i++ )
        {
            Value checkValue = (Value) uniqueValues.
                get(i);
            if( checkValue.equals(value) )
                return false;
        }
        uniqueValues.add(value);
        return true;
    }


    /**
     * A negative index asserts, and an index past the end gives null.
     */
    public Value getRowValue( int index )
    {
        CrystalAssert.check(index >= 0);
        return index < rowValues.size() ? (Value) rowValues.get(
            index) : null;
    }


    public Value getUniqueValue( int index )
    {
        CrystalAssert.check(index >= 0);
        return index < uniqueValues.size() ?
            (Value) uniqueValues.get(index) : null;
    }

    private void setDefinition( AnalysisObject def )
    {
        definition = def;
    }

    /**
     * Reports whether cell (i, j) of layer k should be written and, if so, fills s with its value
     * for saveCells.
     */
    protected abstract boolean isCellSet( int i, int j, int k,
                                          SerializedValue s );

    /**
     * The first record's id chooses the subclass and how the labels are read. With 102 the labels
     * are stored in their own lists before the grid; with 104 they sit in the grid's first row and
     * column. Any other id fails, and the definition stays null until loadGrid sets it from the
     * layout.
     */
    static GridResult load( ITslvInputRecordArchive in, ReportDocument doc ) throws
        ReportException
    {
        GridResult result = null;
        switch( in.loadAnyRecord(new RecordInfo()).id )
        {
        case 102:
            result = new ExtendedSection(null);
            result.loadLabels(in, doc);
            break;
        case 104:
            result = new FieldNameTable(null);
            result.loadHeader(in, doc);
            break;
        default:
            throw new ReportException(DataEngineResources.getFactory(),
                                      "FailedToLoadAnalysisValueGrid");
        }
        return result;
    }

    /**
     * Skips the rest of the opening record, reads record 105, then loads a grid whose first row
     * and column carry the labels.
     */
    private void loadHeader( ITslvInputRecordArchive in, ReportDocument doc ) throws
        ReportException
    {
        in.skipRestOfRecord();
        in.loadRecord(105, 1793, 101);
        in.skipRestOfRecord();
        loadGrid(in, doc, true);
    }

    /**
     * Each count is checked against the bytes left before its list is sized, so a bad count fails
     * instead of allocating a huge list. Column labels are read first, then row labels, then
     * record 103, and the grid that follows has no label row or column.
     */
    private void loadLabels( ITslvInputRecordArchive in, ReportDocument doc ) throws
        ReportException
    {
        // read the column labels
        int count = in.loadInt32();
        checkStoredCount(in, count);
        resetColumnLabels(count);
        for( int i = 0; i < count; i++ )
        {
            String label = in.loadString();
            setColumnLabel(i, label);
        }

        // read the row labels
        count = in.loadInt32();
        checkStoredCount(in, count);
        resetRowLabels(count);
        for( int i = 0; i < count; i++ )
        {
            String label = in.loadString();
            setRowLabel(i, label);
        }

        in.skipRestOfRecord();
        in.loadRecord(103, 1793, 101);

        in.skipRestOfRecord();
        loadGrid(in, doc, false);
    }

    /**
     * A FieldNameTable writes one extra row and column, so the stored sizes match what loadGrid
     * subtracts when the labels are in the grid. Each color table is written as a count followed
     * by row and color pairs. Hashtable order is not fixed, but loading stores the colors by row
     * key, so the order does not matter.
     */
    public void save( ITslvOutputRecordArchive out, ReportDocument doc ) throws
        ReportException
    {
        int rowCount = getRangeEnd();
        int columnCount = getStepCount();
        if( this instanceof FieldNameTable )
        {
            // account for the labels
            rowCount = rowCount + 1;
            columnCount = columnCount + 1;
        }
        int periodLength = getPeriodLength();

        out.startRecord(100, 1793, 1);

        // save the row, column, and layer dimensions
        out.storeInt32(rowCount);
        out.storeInt32(columnCount);
        out.storeInt32(periodLength);

        out.storeInt32(firstColors.size());
        String boxColorString = null, lineColorString = null;
        Enumeration keys = firstColors.keys();
        while( keys.hasMoreElements() )
        {
            Integer row = (Integer) keys.nextElement();
            Color color = (Color) firstColors.get(row);
            out.storeInt32(row);
            out.storeColour(color);
        }

        out.storeInt32(secondColors.size());
        keys = secondColors.keys();
        while( keys.hasMoreElements() )
        {
            Integer row = (Integer) keys.nextElement();
            Color color = (Color) secondColors.get(row);
            out.storeInt32(row);
            out.storeColour(color);
        }
        out.endRecord();

        // Passes the enlarged counts so that saveCells also covers the label row and column.
        saveCells(out, rowCount, columnCount, periodLength);

        // save the grid layout
        layout.writeTo(out, doc);

        // An empty record that loadGrid expects after the layout.
        out.startRecord(101, 1793, 0);
        out.endRecord();
    }

    /**
     * Writes layers outermost, then rows, then columns. Each cell is a flag, followed by its value
     * only when isCellSet reports it as set, and loadCells reads them in the same order. One
     * SerializedValue is reused for every cell.
     */
    private void saveCells( ITslvOutputRecordArchive out, int rowCount, int columnCount,
                            int layerCount ) throws ReportException
    {
        // write the cell data
        out.startRecord(108, 1793, 4);

        SerializedValue value = new SerializedValue();
        for( int k = 0; k < layerCount; k++ )
        {
            for( int i = 0; i < rowCount; i++ )
            {
                for( int j = 0; j < columnCount; j++ )
                {
                    boolean isSet = isCellSet(i, j, k, value);
                    out.storeBoolean(isSet);
                    if( isSet )
                        value.writeValue(out);
                }
            }
        }
        out.endRecord();
    }


    public void clearValues()
    {
        rowValues.clear();
        uniqueValues.clear();
    }

    /**
     * Reads the dimensions, then the layer count and colors only if the record still has bytes,
     * then the cells, the layout and the closing record 101.
     */
    private void loadGrid( ITslvInputRecordArchive in, ReportDocument doc,
                           boolean hasLabels ) throws ReportException
    {
        in.loadRecord(100, 1793, 101);
        int layers = 1, rows, cols;
        rows = in.loadInt32();
        cols = in.loadInt32();

        // Without a stored layer count the grid has 1 layer.
        if( in.getNBytesLeftInRecord() > 0 )
            layers = in.loadInt32();

        // When the labels are in the grid, at least one row and one column must exist to hold
        // them.
        if( rows < 0 || cols < 0 || layers < 0
            || ( hasLabels && ( rows < 1 || cols < 1 ) ) )
            throw new ReportException(DataEngineResources.getFactory(),
                                      "FailedToLoadAnalysisValueGrid");

        layerCount = layers;
        rowCount = rows;
        columnCount = cols;

        // The stored sizes include the label row and column: rows 4 and cols 3 give a 3 x 2 grid
        // of values.
        if( hasLabels )
        {
            rowCount = rows - 1;
            columnCount = cols - 1;
        }

        // The two color tables are read only when bytes remain after the dimensions.
        if( in.getNBytesLeftInRecord() > 0 )
        {
            int numItems, row = 0;
            Color color;

            // load the first colors table
            numItems = in.loadInt32();
            for( int i = 0; i < numItems; i++ )
            {
                row = in.loadInt32();
                int c = in.loadInt32();
                color = new Color(c);
                setColor(row, true, color);
            }

            // load the second colors table
            numItems = in.loadInt32();
            for( int i = 0; i < numItems; i++ )
            {
                row = in.loadInt32();
                int c = in.loadInt32();
                color = new Color(c);
                setColor(row, false, color);
            }
        }

        // Skips anything further in the dimensions record before the cell record.
        in.skipRestOfRecord();

        loadCells(in, hasLabels);

        GridRequest gridLayout = GridRequest.fromReader(in, doc);
        setLayout(gridLayout);
        // A loaded result takes its definition from the layout, because load built it with null.
        setDefinition(gridLayout.getGridObject());

        // All done!
        in.loadRecord(101, 1793, 101);
        in.skipRestOfRecord();
    }

    /**
     * Loops over the stored sizes, including the label row and column, while the in-memory grid is
     * reset to the value sizes only.
     */
    private void loadCells( ITslvInputRecordArchive in, boolean hasLabels ) throws
        ReportException
    {
        in.loadRecord(108, 1793, 101);
        SerializedValue value = null;
        int layerCount = this.layerCount;
        int rowCount = this.rowCount;
        int columnCount = this.columnCount;
        if( hasLabels )
        {
            rowCount++;
            columnCount++;
        }

        // every stored cell occupies at least its flag byte
        checkStoredCount(in, (long) rowCount * columnCount);
        // The products are computed as long so that large stored sizes cannot overflow int and
        // slip past the check.
        checkStoredCount(in, (long) rowCount * columnCount * layerCount);
        // Label lists are resized only for grids that carry their labels; otherwise the labels
        // already read by loadLabels are kept.
        if( hasLabels )
        {
            resetColumnLabels(this.rowCount);
            resetRowLabels(this.columnCount);
        }
        resetCells(this.rowCount, this.columnCount);

        value = new SerializedValue();

        for( int k = 0; k < layerCount; k++ )
        {
            for( int i = 0; i < rowCount; i++ )
            {
                for( int j = 0; j < columnCount; j++ )
                {
                    boolean isSet = in.loadBoolean();
                    if( !isSet )
                        continue;
                    value.readValue(in);
                    // With labels, a string is allowed only in row 0 or column 0 but not at (0,
                    // 0), and any other value only outside them; anything else fails the load.
                    if( hasLabels && ( value.isString() ? ( i == 0 && j == 0 )
                                       : ( i == 0 || j == 0 ) ) )
                        throw new ReportException(DataEngineResources.getFactory(),
                                                  "FailedToLoadAnalysisValueGrid");
                    if( hasLabels && value.isString() )
                    {
                        CrystalAssert.check(i == 0 || j == 0);
                        CrystalAssert.check(i > 0 || j > 0);
                        String stringValue = value.getText();
                        // Row 0 holds the labels of columns and column 0 those of rows, shifted by
                        // one: a string at (0, 2) becomes rowLabels entry 1, and one at (3, 0)
                        // becomes columnLabels entry 2.
                        if( i == 0 )
                            setRowLabel(j - 1, stringValue);
                        else
                            setColumnLabel(i - 1, stringValue);
                    }
                    else
                    {
                        CrystalAssert.check(value.isNumeric());
                        if( hasLabels )
                        {
                            CrystalAssert.check(i > 0 && j > 0);
                            // A value at (2, 3) lands in cell (1, 2). For layers above 0,
                            // setCellValue drops the value, but it has still been read from the
                            // stream.
                            setCellValue(i - 1, j - 1, k, value.getValue());
                        }
                        else
                            setCellValue(i, j, k, value.getValue());
                    }
                }
            }
        }
        in.skipRestOfRecord();
    }

    /**
     * Each item needs at least one byte, so a count below zero or above the bytes left means the
     * record cannot hold it.
     */
    private static void checkStoredCount( ITslvInputRecordArchive in, long count ) throws
        ReportException
    {
        if( count < 0 || count > in.getNBytesLeftInRecord() )
            throw new ReportException(DataEngineResources.getFactory(),
                                      "FailedToLoadAnalysisValueGrid");
    }

}

/*
 * Reads and writes serialized cross-tab grids through a GridStream and keeps them in a TotalStore.
 * getGrid asks the store for a section list's entry and returns the cached grid if there is one.
 * Otherwise it seeks to the end offset plus the entry's offset, rebuilds the grid in readGrid with
 * help from the ReportBuilder, and caches the result. writeGrid emits the same layout in the same
 * order, and writeGridMap records where the store's map was written. The data stream must be given
 * through setSpanInfo before reading or writing, and a grid offset must be set before write.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.streams.BlockReader;
import com.dranetor.reports.common.io.GridStream;
import com.dranetor.reports.common.io.RecordInput;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.DateGroupOptions;
import com.dranetor.reports.reportdefinition.GridHeader;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.GridLayout;
import com.dranetor.reports.totaller.GridWriter;
import com.dranetor.reports.totaller.PositionInfo;
import com.dranetor.reports.totaller.ReportBuilder;
import com.dranetor.reports.totaller.SectionList;
import com.dranetor.reports.totaller.SpanInfo;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.context.ReportAccessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

class GridReader implements GridWriter
{
    /**
     * Format version numbers; readGrid and writeGrid compare _formatVersion with the literal
     * values 1792, 2048 and 2054 rather than with these names.
     */
    private static final int VERSION_1536 = 1536;
    private static final int VERSION_1792 = 1792;
    private static final int VERSION_2048 = 2048;
    private static final int VERSION_2049 = 2049;
    private static final int VERSION_2054 = 2054;
    private static final int VERSION_2304 = 2304;
    static final int VERSION_2305 = 2305;
    static final int VERSION_2305_ALIAS = 2305;
    private ReportAccessor _recGetter;
    /**
     * Cache of grids keyed by section list; its lookup yields a CrossTabOffset that holds either a
     * loaded grid or a relative stream offset.
     */
    private TotalStore _gridWriter;
    /**
     * Stream position where writeGridMap began the store's map; it is -1 until setBounds or
     * writeGridMap sets it, and write asserts that it has been set.
     */
    private long _gridOffset;
    /**
     * Byte length of the map from the last writeGridMap, or the value passed to setRowCount.
     */
    private int _writtenLength = 0;
    /**
     * Base added to each entry's relative offset in getGrid to get an absolute stream position; it
     * is -1 until setBounds or setLimit sets it.
     */
    private long _endOffset;
    private int _formatFlags = 0;
    /**
     * Decides which version-dependent sections readGrid and writeGrid handle; it defaults to 2305.
     */
    private int _formatVersion;
    private GridStream _dataStream;
    /**
     * Creates grids, headers and cells while reading; it may be null at construction and is then
     * created by setLayout.
     */
    private ReportBuilder _gridFactory;
    
    /**
     * Offsets start at -1 to mark that no bounds have been set yet.
     */
    GridReader(final TotalStore gridWriter, final ReportBuilder gridFactory, final ReportAccessor recGetter) {
        this._recGetter = recGetter;
        this._gridOffset = -1L;
        this._endOffset = -1L;
        this._formatVersion = 2305;
        this._gridWriter = gridWriter;
        this._gridFactory = gridFactory;
    }
    
    /**
     * A SummaryFactory is created only when no builder was passed in, so an explicit builder is
     * kept; the layout must be a SummaryBase for the record cache cast to succeed.
     */
    public void setLayout(final GridLayout gridLayout) {
        if (this._gridFactory == null) {
            this._gridFactory = new SummaryFactory(gridLayout.getContext(), ((SummaryBase)gridLayout).getRecordCache());
        }
    }
    
    public void setSpanInfo(final GridStream dataStream) {
        this._dataStream = dataStream;
    }
    
    GridStream getDataStream() {
        return this._dataStream;
    }
    
    /**
     * The assertion requires setBounds or writeGridMap to have set the grid offset before the
     * store is loaded.
     */
    public void write(final BlockReader reader) throws TotallerException {
        CrystalAssert.check(this._gridOffset != -1L);
        this._gridWriter.load(reader);
    }
    
    public void flush() {
        this._gridWriter.clear();
    }
    
    public void setReport(final GridSection gridSection) {
        this._gridWriter.removeByField(gridSection);
    }
    
    public void writeSections(final SectionList list, final CrossTabGrid crossTabGrid, final int first, final int second) throws TotallerException {
        this._gridWriter.store(list, crossTabGrid, first, second);
    }
    
    /**
     * Records the stored layout's offsets and format and passes the entry count to the store; the
     * int offsets are widened to long.
     */
    public void setBounds(final int gridOffset, final int count, final int endOffset, final int formatFlags, final int formatVersion) {
        this._gridOffset = gridOffset;
        this._endOffset = endOffset;
        this._formatFlags = formatFlags;
        this._formatVersion = formatVersion;
        this._gridWriter.setCount(count);
    }
    
    public void setRowCount(final int writtenLength) {
        this._writtenLength = writtenLength;
    }
    
    long getGridOffset() {
        return this._gridOffset;
    }
    
    public void setLimit(final long endOffset) {
        this._endOffset = endOffset;
    }
    
    public long getOffset() {
        return this._endOffset;
    }
    
    public int getMark() {
        return this._formatFlags;
    }
    
    void setFormatFlags(final int formatFlags) {
        this._formatFlags = formatFlags;
    }
    
    public int getLevel() {
        return this._formatVersion;
    }
    
    void setFormatVersion(final int formatVersion) {
        this._formatVersion = formatVersion;
    }
    
    int getLayoutVersion() {
        return this._gridWriter.getCount();
    }
    
    void finishWrite() {
        this._gridWriter.flush();
    }
    
    /**
     * Rebuilds one grid at an absolute stream position in the order writeGrid emits it: column
     * count, row count, row headers, then each column header followed by its cell count and cells,
     * then flags, minimum values and visibility, depending on the version. Any IOException is
     * wrapped in a ReportException.
     */
    private CrossTabGrid readGrid(final GridStream gridStream, final GridSection gridSection, final boolean decodeValues, final long position) throws ReportException {
        if (gridStream == null) {
            throw new NullPointerException();
        }
        try {
            // getGrid computes this position as the end offset plus the entry's relative offset.
            gridStream.seek(position);
            gridStream.readRecordStart();
            // The column count comes first, matching writeGrid, which writes groupLevelCount
            // before detailCount.
            final int columnCount = gridStream.readInt();
            final int rowCount = gridStream.readInt();
            final CrossTabGrid grid = this._createGrid(gridSection, columnCount, rowCount);
            final boolean hasVisibility = gridSection.supportsVisibility();
            for (int i = 0; i < rowCount; ++i) {
                this._addRowRecord(grid, this._readFormatRecord(gridStream, hasVisibility, true, gridSection, decodeValues), i);
            }
            for (int i = 0; i < columnCount; ++i) {
                this._addColumnRecord(grid, this._readFormatRecord(gridStream, hasVisibility, false, gridSection, decodeValues), i);
                final int cellCount = gridStream.readInt();
                this._setCellCount(grid, i, cellCount);
                final PositionInfo column = grid.getColumn(i, false);
                for (int k = 0; k < cellCount; ++k) {
                    // Each cell starts with an int, which goes to the builder together with the
                    // stream and the column's position info.
                    this._setCell(grid, i, k, this._readCell(gridStream, column, gridStream.readInt()));
                }
            }
            // Layout is finished before values are read, because _readCellValue and _setRowValue
            // look up the grid's rows and columns.
            this._finishGridLayout(grid);
            // Format 1792 and later store a flag for every column and row.
            if (this._formatVersion >= 1792) {
                for (int i = 0; i < columnCount; ++i) {
                    CrystalAssert.check(grid.getColumn(i, false) != null);
                    // The flag is read only to advance the stream; its value is discarded.
                    gridStream.readBoolean();
                }
                for (int i = 0; i < rowCount; ++i) {
                    grid.getRow(i, false);
                    gridStream.readBoolean();
                }
            }
            // From format 2048, each row and then each column carries a minimum value, which is
            // stored through setMin on the header node.
            if (this._formatVersion >= 2048) {
                Object unusedValue = null;
                for (int i = 0; i < rowCount; ++i) {
                    this._setRowValue(grid, i, this._readCellValue(gridStream, true, i, gridSection, grid, decodeValues));
                }
                for (int i = 0; i < columnCount; ++i) {
                    this._setColumnValue(grid, i, this._readCellValue(gridStream, false, i, gridSection, grid, decodeValues));
                }
            }
            boolean visible = false;
            // Visibility is read only from format 2054 on, and only when the section supports it;
            // otherwise the grid is finished as not visible.
            if (this._formatVersion >= 2054 && hasVisibility) {
                visible = gridStream.readBoolean();
            }
            this._finishGrid(grid, visible);
            return grid;
        }
        catch (IOException ex) {
            throw new ReportException(TotallerResources.getFactory(), "readGrid failed.", ex);
        }
    }
    
    /**
     * Reads one header record: a column number; two optional values, each stored as a byte length
     * (0 means absent) followed by the bytes and a field reference; then a flags int. Name, label
     * and description are always passed as empty strings.
     */
    private HeaderRecord _readFormatRecord(final RecordInput input, final boolean hasVisibility, final boolean isRow, final GridSection gridSection, final boolean decodeValues) throws ReportException, IOException {
        int firstSize = 0;
        int secondSize = 0;
        Value firstValue = null;
        Value secondValue = null;
        Object firstField = null;
        Object secondField = null;
        int reservedIndex = 0;
        int reservedFlags = 0;
        String name = "";
        String label = "";
        String description = "";
        Object firstFormat = null;
        Object secondFormat = null;
        final int column = input.readInt();
        final int firstLength = input.readInt();
        if (firstLength != 0) {
            final byte[] array = readValueBytes(input, firstLength);
            CrystalAssert.check(array != null);
            // The field reference is consumed even when group fields replace it, so that the
            // stream stays aligned for the next item.
            CellValue field = this._recGetter.lookupField(input);
            // With group fields, the first value's type comes from the header's primary source
            // with references expanded.
            if (gridSection.usesGroupFields()) {
                field = this._resolveFormat(gridSection, column, isRow, true);
            }
            CrystalAssert.check(decodeValues);
            firstValue = Value.fromBytes(array, 0, array.length, field.getValueType(), false);
            CrystalAssert.check(firstValue != null);
        }
        final int secondLength = input.readInt();
        if (secondLength != 0) {
            final byte[] array2 = readValueBytes(input, secondLength);
            CrystalAssert.check(array2 != null);
            CellValue field2 = this._recGetter.lookupField(input);
            if (gridSection.usesGroupFields()) {
                // The second value uses the primary source without expanding references.
                field2 = this._resolveFormat(gridSection, column, isRow, false);
            }
            CrystalAssert.check(decodeValues);
            secondValue = Value.fromBytes(array2, 0, array2.length, field2.getValueType(), false);
            CrystalAssert.check(secondValue != null);
        }
        final int flags = input.readInt();
        return new HeaderRecord(column, flags, name, label, description, firstValue, secondValue);
    }
    
    /**
     * Reads exactly length bytes in chunks of at most 8192, so the buffer grows only as bytes
     * actually arrive rather than being sized from the stored length up front. For example, 20000
     * is read as 8192, 8192 and 3616. A negative length throws IOException, and zero yields an
     * empty array.
     */
    private static byte[] readValueBytes(final RecordInput input, final int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid value length: " + length);
        }
        final int chunkSize = 8192;
        final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunkSize));
        int remaining = length;
        while (remaining > 0) {
            final byte[] chunk = new byte[Math.min(remaining, chunkSize)];
            // readFully fails on a short stream, which ends the read before the full claimed
            // length is buffered.
            input.readFully(chunk);
            out.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return out.toByteArray();
    }
    
    /**
     * Finds the field that types a header value. It takes the header at one less than the stored
     * column number (column 1 maps to position 0) among the section's rows or columns; that
     * header's frame must be DateGroupOptions. It returns the frame's primary source, or, when
     * expanding references on an interactive frame, the single field the frame references.
     */
    private CellValue _resolveFormat(final GridSection gridSection, final int index, final boolean isRow, final boolean expandReferences) {
        CrystalAssert.check(gridSection instanceof CrossTabObject);
        GridHeader gridHeader = null;
        if (isRow) {
            gridHeader = gridSection.getRowAt(index - 1);
        }
        else {
            gridHeader = gridSection.getColumnAt(index - 1);
        }
        final DateGroupOptions dateGroupOptions = (DateGroupOptions)gridHeader.getFrame();
        CellValue primarySource = dateGroupOptions.getPrimarySource();
        if (!expandReferences) {
            return primarySource;
        }
        if (dateGroupOptions.isInteractive()) {
            final Set set = new HashSet();
            dateGroupOptions.collectReferences(set, true);
            // Exactly one reference replaces the primary source; any other count fails the
            // assertion and leaves the primary source in place.
            if (set.size() == 1) {
                primarySource = (CellValue)set.toArray()[0];
            }
            else {
                CrystalAssert.check(false);
            }
        }
        return primarySource;
    }
    
    /**
     * Reads one optional minimum value: a byte length (0 gives null), the bytes and a field
     * reference. With group fields, the type comes from the secondary source of the row's or
     * column's frame; if that field is null, the bytes are consumed but null is returned.
     */
    private Value _readCellValue(final RecordInput input, final boolean isRow, final int index, final GridSection gridSection, final CrossTabGrid crossTabGrid, final boolean decodeValues) throws IOException, ReportException {
        Value value = null;
        Object style = null;
        int size = 0;
        Object source = null;
        CrystalAssert.check(input != null);
        final int length = input.readInt();
        if (length != 0) {
            final byte[] array = readValueBytes(input, length);
            CrystalAssert.check(array != null);
            CellValue field = this._recGetter.lookupField(input);
            if (gridSection.usesGroupFields()) {
                GridHeader gridHeader = null;
                if (isRow) {
                    gridHeader = crossTabGrid.getRow(index, false).getStyle(gridSection);
                }
                else {
                    gridHeader = crossTabGrid.getColumn(index, false).getStyle(gridSection);
                }
                field = gridHeader.getFrame().getSecondarySource();
            }
            if (field != null) {
                CrystalAssert.check(decodeValues);
                value = Value.fromBytes(array, 0, array.length, field.getValueType(), false);
                CrystalAssert.check(value != null);
            }
            else {
                value = null;
            }
        }
        return value;
    }
    
    /**
     * Returns null when the store has no entry, or when the entry has neither a grid nor an offset
     * other than -1. Otherwise it returns the cached grid, or reads the grid, caches it with -1
     * indices and returns it. Any failure while reading becomes a TotallerException.
     */
    public CrossTabGrid getGrid(final SectionList list) throws TotallerException {
        CrystalAssert.check(list.getSectionFormat() instanceof GridSection);
        final GridSection gridSection = (GridSection)list.getSectionFormat();
        final CrossTabOffset lookup = this._gridWriter.lookup(list);
        if (lookup == null) {
            return null;
        }
        if (lookup.crossTab != null) {
            return lookup.crossTab;
        }
        CrossTabGrid crossTab = null;
        if (lookup.offset != -1L) {
            // For example, with an end offset of 4096 and an entry offset of 120, reading starts
            // at 4216.
            final long position = this.getOffset() + lookup.offset;
            try {
                crossTab = this.readGrid(this.getDataStream(), gridSection, true, position);
            }
            catch (Exception ex) {
                throw new TotallerException(TotallerResources.getFactory(), "Failed to readGrid", ex);
            }
            // Once cached, later calls return this grid without touching the stream.
            this._gridWriter.store(list, crossTab, -1, -1);
        }
        return crossTab;
    }
    
    private SpanInfo _readCell(final GridStream gridStream, final PositionInfo positionInfo, final int index) throws ReportException {
        return this._gridFactory.createSpan(gridStream, positionInfo, index);
    }
    
    private CrossTabGrid _createGrid(final GridSection gridSection, final int columnCount, final int rowCount) throws ReportException {
        return this._gridFactory.createCrossTab(gridSection, columnCount, rowCount, this._dataStream);
    }
    
    /**
     * Row headers go through applyFormat, while column headers go through applyStyle.
     */
    private void _addRowRecord(final CrossTabGrid crossTabGrid, final HeaderRecord headerRecord, final int index) {
        this._gridFactory.applyFormat(crossTabGrid, headerRecord, index);
    }
    
    private void _addColumnRecord(final CrossTabGrid crossTabGrid, final HeaderRecord headerRecord, final int index) {
        this._gridFactory.applyStyle(crossTabGrid, headerRecord, index);
    }
    
    private void _setCellCount(final CrossTabGrid crossTabGrid, final int column, final int cellCount) {
        this._gridFactory.setSize(crossTabGrid, column, cellCount);
    }
    
    private void _setCell(final CrossTabGrid crossTabGrid, final int column, final int cell, final SpanInfo spanInfo) {
        this._gridFactory.setSpan(crossTabGrid, column, cell, spanInfo);
    }
    
    private void _finishGrid(final CrossTabGrid crossTabGrid, final boolean visible) {
        this._gridFactory.setVisible(crossTabGrid, visible);
    }
    
    private void _finishGridLayout(final CrossTabGrid crossTabGrid) {
        this._gridFactory.finish(crossTabGrid);
    }
    
    private void _setRowValue(final CrossTabGrid crossTabGrid, final int index, final Value value) {
        ((GroupNodeBase)crossTabGrid.getRow(index, false)).setMin(value);
    }
    
    private void _setColumnValue(final CrossTabGrid crossTabGrid, final int index, final Value value) {
        ((GroupNodeBase)crossTabGrid.getColumn(index, false)).setMin(value);
    }
    
    /**
     * Writes a grid in the layout readGrid expects. The record start carries countEntries,
     * followed by the column and row counts and every row header. Each column header is followed
     * by its field count and field indices. Then comes a false flag for every column and then
     * every row, and, from format 2048, minimum values for rows and then columns.
     */
    void writeGrid(final CrossTabGrid crossTabGrid) throws IOException, TotallerException {
        final TotallerBase totallerBase = (TotallerBase)crossTabGrid;
        final int groupLevelCount = totallerBase.getGroupLevelCount();
        final int detailCount = totallerBase.getDetailCount();
        final int countEntries = this.countEntries(totallerBase);
        this._dataStream.startRecord(countEntries);
        // groupLevelCount is written as the column count and detailCount as the row count, in
        // readGrid's order.
        this._dataStream.writeInt(groupLevelCount);
        this._dataStream.writeInt(detailCount);
        final GridSection reportContext = totallerBase.getReportContext();
        for (int i = 0; i < detailCount; ++i) {
            this.writeHeader((GroupNodeBase)totallerBase.getRow(i, false), reportContext, true);
        }
        final TotalField defaultTotaller = totallerBase.getDefaultTotaller();
        for (int i = 0; i < groupLevelCount; ++i) {
            final GroupNodeBase groupNodeBase = (GroupNodeBase)totallerBase.getColumn(i, false);
            this.writeHeader(groupNodeBase, reportContext, false);
            final int fieldCount = ((FieldEntryList)groupNodeBase).getFieldCount();
            this._dataStream.writeInt(fieldCount);
            for (int k = 0; k < fieldCount; ++k) {
                final TotalField fieldAt = ((FieldEntryList)groupNodeBase).getFieldAt(k);
                // The grid's default totaller must never appear among a column's fields.
                CrystalAssert.check(fieldAt != defaultTotaller);
                final int index = fieldAt.getIndex2();
                this._dataStream.writeInt(index);
                // Each field is finished right after its index is written.
                this._finishField(fieldAt);
            }
        }
        for (int i = 0; i < groupLevelCount; ++i) {
            totallerBase.getColumn(i, false);
            this._dataStream.writeBoolean(false);
        }
        for (int i = 0; i < detailCount; ++i) {
            totallerBase.getRow(i, false);
            this._dataStream.writeBoolean(false);
        }
        if (this._formatVersion >= 2048) {
            for (int i = 0; i < detailCount; ++i) {
                this.writeMinValue((GroupNodeBase)totallerBase.getRow(i, false), reportContext);
            }
            for (int i = 0; i < groupLevelCount; ++i) {
                this.writeMinValue((GroupNodeBase)totallerBase.getColumn(i, false), reportContext);
            }
            return;
        }
    }
    
    /**
     * Writes one header record in the form _readFormatRecord reads: the column number, the node's
     * sum as first value, its max as second value, then its flags. A value is written with its
     * field only when group fields supply a field of nonzero size; otherwise a 0 length is
     * written, so without group fields both values read back as absent.
     */
    private void writeHeader(final GroupNodeBase groupNodeBase, final GridSection gridSection, final boolean isRow) throws IOException {
        int column = groupNodeBase.getColumn();
        final int flags = groupNodeBase.getFlags();
        groupNodeBase.getName();
        groupNodeBase.getLabel();
        groupNodeBase.getDescription();
        int size = 0;
        int size2 = 0;
        Value firstValue = null;
        Value secondValue = null;
        CellValue cellValue = null;
        CellValue cellValue2 = null;
        final Value sum = groupNodeBase.getSum();
        if (sum != null) {
            firstValue = sum;
            cellValue = null;
            if (gridSection.usesGroupFields()) {
                cellValue = this._resolveFormat(gridSection, column, isRow, true);
            }
            if (cellValue != null) {
                size = cellValue.getSize();
            }
        }
        final Value max = groupNodeBase.getMax();
        if (max != null) {
            secondValue = max;
            cellValue2 = null;
            if (gridSection.usesGroupFields()) {
                cellValue2 = this._resolveFormat(gridSection, column, isRow, false);
            }
            if (cellValue2 != null) {
                size2 = cellValue2.getSize();
            }
        }
        this._dataStream.writeInt(column);
        if (size != 0) {
            CrystalAssert.check(firstValue != null);
            this._dataStream.writeValue(cellValue.getValueType(), firstValue, size);
            this._recGetter.writeField(cellValue, this._dataStream);
        }
        else {
            this._dataStream.writeInt(size);
        }
        if (size2 != 0) {
            CrystalAssert.check(secondValue != null);
            this._dataStream.writeValue(cellValue2.getValueType(), secondValue, size2);
            this._recGetter.writeField(cellValue2, this._dataStream);
        }
        else {
            this._dataStream.writeInt(size2);
        }
        this._dataStream.writeInt(flags);
        gridSection.supportsVisibility();
    }
    
    /**
     * Writes the node's minimum in the form _readCellValue reads. With a nonzero-size field from
     * the frame's secondary source, it writes the value and its field; otherwise it writes a 0
     * length, which reads back as null.
     */
    private void writeMinValue(final GroupNodeBase groupNodeBase, final GridSection gridSection) throws IOException {
        Value value = null;
        CellValue cellValue = null;
        int size = 0;
        final Value min = groupNodeBase.getMin();
        if (min != null) {
            value = min;
            if (gridSection.usesGroupFields()) {
                cellValue = groupNodeBase.getStyle(gridSection).getFrame().getSecondarySource();
            }
            if (cellValue != null) {
                size = cellValue.getSize();
            }
        }
        if (size != 0) {
            CrystalAssert.check(value != null);
            this._dataStream.writeValue(cellValue.getValueType(), value, size);
            this._recGetter.writeField(cellValue, this._dataStream);
        }
        else {
            this._dataStream.writeInt(size);
        }
    }
    
    private void _finishField(final TotalField totalField) throws TotallerException {
        ((SummaryNode)totalField).finish();
    }
    
    /**
     * Only a CrosstabGrid contributes a count, taken from the accessor for its report definition;
     * any other grid yields 0. writeGrid opens its record with this count.
     */
    private int countEntries(final TotallerBase totallerBase) {
        CrystalAssert.check(totallerBase != null);
        if (totallerBase instanceof CrosstabGrid) {
            final CrossTabObject reportDefinition = ((CrosstabGrid)totallerBase).getReportDefinition();
            CrystalAssert.check(reportDefinition != null);
            return this._recGetter.getOffset(reportDefinition);
        }
        return 0;
    }
    
    /**
     * Lets the store write its map at the current stream position and records both that start and
     * the bytes written. For example, a start of 1000 and an end of 1400 give a length of 400.
     */
    void writeGridMap() throws TotallerException {
        try {
            this._gridOffset = this._dataStream.getPosition();
            this._gridWriter.onChanged(this._dataStream);
            this._writtenLength = (int)(this._dataStream.getPosition() - this._gridOffset);
        }
        catch (IOException ex) {
            throw new TotallerException(TotallerResources.getFactory(), "Failed to writeGridMap", ex);
        }
    }
}

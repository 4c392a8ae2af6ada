/*
 * Reads and writes cross-tab grids in a binary stream layout and tracks where the grid map and the
 * block of grids sit in that stream. A GridStorage keeps the grid entries and cached grids, a
 * GridFactory builds grids while reading and writes cell bodies, and a ValueSerializer writes and
 * reads the field definition that follows each typed value. Reading starts at getGridFormat, which
 * seeks to gridsPos plus the entry's offset; readGrid then decodes counts, columns, rows with
 * cells, per-line flags, line values and later optional sections. writeGridTo and writeValueGrid
 * emit the same leading sections in the same order. formatVersion decides which optional sections
 * exist, so reader and writer must agree on it.
 */
package com.jalrolor.reports.grid;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.grid.GridContext;
import com.jalrolor.reports.grid.GridException;
import com.jalrolor.reports.grid.GridFactory;
import com.jalrolor.reports.grid.GridIO;
import com.jalrolor.reports.grid.ErrorCode;
import com.jalrolor.reports.grid.GridCell;
import com.jalrolor.reports.grid.GridCellValue;
import com.jalrolor.reports.grid.GridLineRef;
import com.jalrolor.reports.grid.GridOwner;
import com.jalrolor.reports.grid.Grid;
import com.jalrolor.reports.grid.value.ValueSerializer;
import com.jalrolor.reports.core.BitUtil;
import com.jalrolor.reports.core.DataException;
import com.jalrolor.reports.core.field.FieldLoadException;
import com.jalrolor.reports.core.stream.DataReader;
import com.jalrolor.reports.core.stream.DataStream;
import com.jalrolor.reports.core.stream.GridRecord;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.valuecodec.ValueCodec;
import com.jalrolor.reports.crosstab.AggregateStats;
import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.CrossTabBase;
import com.jalrolor.reports.crosstab.CrossTabItem;
import com.jalrolor.reports.crosstab.FieldList;
import com.jalrolor.reports.crosstab.FieldOrigin;
import com.jalrolor.reports.crosstab.FieldSpec;
import com.jalrolor.reports.crosstab.FieldValueRef;
import com.jalrolor.reports.crosstab.GridDimensionOwner;
import com.jalrolor.reports.crosstab.GridLayout;
import com.jalrolor.reports.crosstab.GridOptions;
import com.jalrolor.reports.crosstab.GroupDefinition;
import com.jalrolor.reports.crosstab.SummaryCrossTab;
import com.jalrolor.reports.crosstab.SummaryValue;
import com.jalrolor.reports.crosstab.GroupData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Implements GridIO on top of a storage object; every position and length kept here is measured in
 * bytes on the DataStream passed to the write methods or set through setStream.
 */
class GridSerializer implements GridIO {
	
	private static final Logger logger = Logger.getLogger("com.jalrolor.reports.totaller.toller90.SpilledValueGridManager");
	/**
	 * Format thresholds compared with formatVersion; each gates one optional section of a grid
	 * record, and DEFAULT_VERSION has the same value as VERSION_2816.
	 */
	private static final int VERSION_1536 = 1536;
	private static final int VERSION_1792 = 1792;
	private static final int VERSION_2048 = 2048;
	private static final int VERSION_2049 = 2049;
	private static final int VERSION_2054 = 2054;
	private static final int VERSION_2304 = 2304;
	static final int VERSION_2305 = 2305;
	static final int VERSION_2816 = 2816;
	static final int VERSION_2817 = 2817;
	static final int VERSION_2818 = 2818;
	static final int DEFAULT_VERSION = 2816;
	private static final int DEFAULT_BUFFER_SIZE = 100;
	
	// Internal data.
	private long gridMapPos;
	/**
	 * Bytes written by the last writeMapTo, measured from gridMapPos to the stream position
	 * afterwards.
	 */
	private int gridMapLength = 0;
	/**
	 * Base offset added to each stored entry offset in getGridFormat; -1 until setPositions,
	 * setGridsPos or writeGridsTo sets it.
	 */
	private long gridsPos;
	private int gridsLength = 0;
	
	// Persisted data.
	private int formatVersion;
	
	// Members
	private GridStorage store;
	private DataStream stream;
	private GridFactory factory;
	private ValueSerializer valueSerializer;
	/**
	 * Scratch buffer shared by readCell and readCellValue; each value is decoded from it before
	 * the next ensureBuffer call, because a growing call replaces the array.
	 */
	private byte[] buffer = null;
	
	/**
	 * Positions start at -1 to mean not yet known, which writeRecord checks for the map position.
	 */
	GridSerializer(GridStorage storage, GridFactory gridFactory, ValueSerializer serializer) {
		
		// The value serializer is optional; attach to it when present.
		this.valueSerializer = serializer;
		if (this.valueSerializer != null) {
			this.valueSerializer.attach(this);
		}
		
		// Initial positions.
		this.gridMapPos = -1;
		this.gridsPos = -1;
		
		// Default format version until one is set.
		this.formatVersion = DEFAULT_VERSION;
		
		this.store = storage;
		this.factory = gridFactory;
	}
	
	/**
	 * Only builds a DefaultGridFactory when none was given to the constructor; the context must
	 * also be a ReportContext, since it is cast to read the options.
	 */
	public void attachFactory(GridContext m) {
		
		// Create a default factory if none was supplied.
		if (this.factory == null) {
			this.factory = new DefaultGridFactory(m.getSource(), ((ReportContext)m).getOptions());
		}
	}
	
	public void setStream(DataStream b) {
		this.stream = b;
	}
	
	DataStream getStream() {
		return this.stream;
	}
	
	/**
	 * Requires the grid map position to be known first, through setPositions or writeMapTo.
	 */
	public void writeRecord(GridRecord p) throws GridException {
		CrystalAssert.assertTrue(this.gridMapPos != -1);
		this.store.writeRecord(p);
	}
	
	public void writeGridMap(DataStream b) throws GridException {
		writeMapTo(b);
	}
	
	public void writeGrids(DataStream b) throws GridException {
		// Grid blocks can only be written when the storage is a StreamStorage; other storage types
		// only support the map.
		CrystalAssert.assertTrue(this.store instanceof StreamStorage);
		writeGridsTo(b);
	}
	
	/**
	 * Positions and lengths are left as they are; only the storage and the format version return
	 * to their starting state.
	 */
	public void reset() {
		this.store.reset();
		this.formatVersion = DEFAULT_VERSION;
	}
	
	public void setDataSource(CrossTabBase ib) {
		this.store.setDataSource(ib);
	}
	
	public void setGridCell(GridOwner h, Grid k1, int i1, int i2) throws GridException {
		this.store.cacheGrid(h, k1, i1, i2);
	}
	
	/**
	 * Argument order is map position, grid count handed to the storage, grids position, grids
	 * length and format version; the map length is not among them and is set through
	 * setGridMapLength.
	 */
	public void setPositions(int i1, int i2, int i3, int i4, int i5) {
		// Seek positions.
		this.gridMapPos = i1;
		this.gridsPos = i3;
		
		// Lengths and other data.
		this.gridsLength = i4;
		this.formatVersion = i5;
		this.store.setCount(i2);
	}
	
	public void setGridMapLength(int i1) {
		this.gridMapLength = i1;
	}
	
	public int getGridMapLength() {
		return this.gridMapLength;
	}
	
	public long getGridMapPos() {
		return this.gridMapPos;
	}
	
	public void setGridsPos(long l1) {
		this.gridsPos = l1;
	}
	
	public long getGridsPos() {
		return this.gridsPos;
	}
	
	public int getGridsLength() {
		return this.gridsLength;
	}
	
	void setGridsLength(int i1) {
		this.gridsLength = i1;
	}
	
	public int getFormatVersion() {
		return this.formatVersion;
	}
	
	public void setFormatVersion(int i1) {
		this.formatVersion = i1;
	}
	
	public int getSize() {
		return this.store.getCount();
	}
	
	void finish() {
		this.store.flush();
	}
	
	/**
	 * Record layout: header int, row count, column count, column records, then per row a row
	 * record, a cell count and that many (int, cell) pairs, then the optional sections. Example at
	 * version 2048 with 2 rows and 3 columns: three column records and two rows with their cells,
	 * then 2 row flags and 3 column flags, then 3 column values and 2 row values; nothing follows,
	 * because both later sections need at least 2054 or 2816.
	 */
	private Grid readGrid(DataStream b, CrossTabBase crossTab, long l1) throws DataException {
		
		// Validate arguments.
		if (b == null) throw new NullPointerException();
		
		try {
			b.seek(l1);
			if (logger.isDebugEnabled()) logger.debug("readGrid - start pos " + b.getPosition());
			
			// Header value is read and skipped.
			b.readInt();
			
			// Read values from the stream.
			int i2 = b.readInt();
			int i3 = b.readInt();
			if (logger.isDebugEnabled()) logger.debug("readGrid - after info pos " + b.getPosition());
			// The grid is created with its final row and column counts before any line is read, so
			// the setters below fill slots that already exist.
			Grid k1 = createGrid(crossTab, i2, i3);
			// This flag also decides whether readCell reads the three strings and whether the
			// trailing flag is read at 2054.
			boolean rowFlags = crossTab.hasRowFlags();
			
			// Columns.
			for (int i4 = 0; i4 < i3; i4++) {
				// Columns come before rows in the stream; the true argument makes field-bound
				// lookups use the cross-tab's columns.
				GridDimension u1 = readCell(b, rowFlags, true, crossTab);
				if (logger.isDebugEnabled()) logger.debug("readGrid - after col " + i4 + " pos - " + b.getPosition());
				setColumnInfo(k1, u1, i4);
			}
			
			// Rows.
			for (int i4 = 0; i4 < i2; i4++) {
				GridDimension u1 = readCell(b, rowFlags, false, crossTab);
				if (logger.isDebugEnabled()) logger.debug("readGrid - after row " + i4 + " pos - " + b.getPosition());
				
				setRowInfo(k1, u1, i4);
				// Each row stores only its written cells: a count, then for each cell an int that
				// is handed to the factory with the row line, and the result is placed at position
				// i7 in the row.
				int i5 = b.readInt();
				setGroupCount(k1, i4, i5);
				GridLineRef i6 = k1.getRow(i4, false);
				for (int i7 = 0; i7 < i5; i7++) {
					setCellValue(k1, i4, i7, readCellData(b, i6, b.readInt()));
				}
				
				if (logger.isDebugEnabled()) logger.debug("readGrid - after cells pos - " + b.getPosition());
			}
			// Runs after all rows exist and before the trailing sections, which look lines up with
			// getRow and getColumn.
			finalizeGrid(k1);
			
			// Per-line flags; read and ignored.
			if (formatVersion >= VERSION_1792) {
				// Row flags precede column flags, the same order the writers use.
				for (int i4 = 0; i4 < i2; i4++) {
					CrystalAssert.assertTrue(k1.getRow(i4, false) != null);
					b.readBoolean();
				}
				for (int i4 = 0; i4 < i3; i4++) {
					k1.getColumn(i4, false);
					b.readBoolean();
				}
			}
			
			// Line values.
			if (formatVersion >= VERSION_2048) {
				// Line values need the lines already set, because readCellValue resolves a
				// field-bound field through the line's item.
				for (int i4 = 0; i4 < i3; i4++) {
					setColumnValue(k1, i4, readCellValue(b, true, i4, crossTab, k1));
				}
				for (int i4 = 0; i4 < i2; i4++) {
					setRowValue(k1, i4, readCellValue(b, false, i4, crossTab, k1));
				}
			}
			
			// Defaults to false when the section is absent, so setFlagValue is called for every
			// grid.
			boolean z = false;
			if (formatVersion >= VERSION_2054 && rowFlags) {
				z = b.readBoolean();
			}
			setFlagValue(k1, z);
			readGridIndexes(crossTab, b, k1);
			if (logger.isDebugEnabled()) logger.debug("readGrid - end pos " + b.getPosition());
			
			// Allow the grid implementation to finish up.
			finishGrid(k1);
			return k1;
		}
		catch (IOException e) {
			throw new DataException(ErrorCode.getCode(), "readGrid failed.", e);
		}
	}
	
	/**
	 * Layout: a count, then (row index, group count) pairs, then a second count with (column
	 * index, group count) pairs. Example: ints 1, 4, 2, 0 give row 4 a group count of 2 and touch
	 * no column. On any early return nothing is read, so the stream stays right after the
	 * preceding flag.
	 */
	private void readGridIndexes(CrossTabBase crossTab, DataReader c1, Grid k1) throws DataException, IOException {
		
		// Only present in newer formats for field-bound cross-tabs.
		if (this.formatVersion < VERSION_2816) return;
		if (!crossTab.isFieldBound()) return;
		
		GridLayout gl = (GridLayout)crossTab.getGrid();
		if (gl.getCount() == 0) return;
		
		int setCount = c1.readInt();
		for (int i = 0; i < setCount; i++) {
			int rowIndex = c1.readInt();
			int groupCount = c1.readInt();
			((GroupedRow)k1.getRow(rowIndex, false)).setGroupCount(groupCount);
		}
		
		int columnSetCount = c1.readInt();
		for (int j = 0; j < columnSetCount; j++) {
			int columnIndex = c1.readInt();
			int groupCount2 = c1.readInt();
			((GroupedColumn)k1.getColumn(columnIndex, false)).setGroupCount(groupCount2);
		}
	}
	
	/**
	 * Grows only when the current array is too small; requests up to 500 get 50% headroom and
	 * larger ones an exact size. Example: a first request of 100 allocates 150, a later 120 reuses
	 * it, and 600 allocates exactly 600.
	 */
	private byte[] ensureBuffer(int i1) {
		if (this.buffer == null || this.buffer.length < i1) {
			this.buffer = new byte[i1 > 500 ? i1 : (int)(i1 * 1.5)];
		}
		
		return this.buffer;
	}
	
	/**
	 * Reads one row or column record: index, first value (length, bytes, field definition), second
	 * value in the same form, span, optional strings, then at 2818 an optional hierarchy and a
	 * group path. A zero length means no value and no field definition follows. The index is a
	 * 1-based level, which resolveValueType turns into position index minus one.
	 */
	private GridDimension readCell(DataReader c1, boolean z, boolean z1, CrossTabBase crossTab) throws DataException, IOException {
		int i1 = 0;
		int i2 = 0;
		CrystalValue value = null;
		CrystalValue value1 = null;
		int i3 = 0;
		int i4 = 0;
		String s = "";
		String s1 = "";
		String s2 = "";
		BaseFieldDef g = null;
		i1 = c1.readInt();
		i2 = c1.readInt();
		if (i2 != 0) {
			byte[] bs = this.ensureBuffer(i2);
			CrystalAssert.assertTrue(bs != null);
			c1.readBytes(bs, 0, i2);
			
			try {
				// The field definition is always consumed to keep the stream in step; for a
				// field-bound cross-tab a load failure is tolerated because the field is then
				// resolved from the cross-tab instead.
				g = this.valueSerializer.readField(c1);
			}
			catch (FieldLoadException y) {
				if (!crossTab.isFieldBound()) {
					throw y;
				}
			}
			
			if (crossTab.isFieldBound()) {
				g = this.resolveValueType(crossTab, i1, z1, true);
			}
			// The value's bytes are decoded only after the field is known, since its value type
			// drives the decoding.
			value = ValueCodec.readValue(bs, 0, i2, g.getValueType(), false, c1.getCharset());
			CrystalAssert.assertTrue(value != null);
		}
		
		i4 = c1.readInt();
		if (i4 != 0) {
			byte[] bs = this.ensureBuffer(i4);
			CrystalAssert.assertTrue(bs != null);
			c1.readBytes(bs, 0, i4);
			// Unlike the first value, a failure to load this field definition is not caught, so it
			// propagates even for field-bound cross-tabs.
			BaseFieldDef g1 = this.valueSerializer.readField(c1);
			if (crossTab.isFieldBound()) {
				g1 = this.resolveValueType(crossTab, i1, z1, false);
			}
			value1 = ValueCodec.readValue(bs, 0, i4, g1.getValueType(), false, c1.getCharset());
			CrystalAssert.assertTrue(value1 != null);
		}
		
		// Span of the line; writeGroupInfo always writes 0 here.
		i3 = c1.readInt();
		if (this.formatVersion >= VERSION_2054 && z) {
			s = this.readString(c1);
			s1 = this.readString(c1);
			s2 = this.readString(c1);
		}
		
		GroupData.Hierarchy o2 = null;
		GroupPath path = null;
		if (this.getFormatVersion() >= VERSION_2818) {
			
			// Group hierarchy.
			if (c1.readBoolean()) {
				final int level = c1.readVarInt();
				final int nChildren = c1.readVarInt();
				final int nDescendants = c1.readVarInt();
				final int nRows = c1.readVarInt();
				// The anonymous Hierarchy captures the four counts read just above as final
				// locals.
				o2 = new GroupData.Hierarchy() {
					public int getLevel() {
						return level;
					}
					
					public int getNChildren() {
						return nChildren;
					}
					
					public int getNDescendants() {
						return nDescendants;
					}
					
					public int getNRows() {
						return nRows;
					}
				};
			}
			
			// Group path.
			int i9 = c1.readVarInt();
			int[] is = new int[i9];
			for (int i10 = 0; i10 < i9; ++i10) {
				is[i10] = c1.readVarInt();
			}
			path = new GroupPath(is);
		}
		// Strings stay "" and values stay null when their sections were absent or had zero length.
		GridDimension u1 = new GridDimension(i1, i3, s, s1, s2, value, value1);
		if (o2 != null) {
			u1.hierarchy = o2;
		}
		if (path != null) {
			u1.groupPath = path;
		}
		return u1;
	}
	
	/**
	 * Length-prefixed bytes; a length of 0 or less yields "". Two trailing zero bytes are dropped
	 * before decoding, so 6 bytes ending in two zeros decode as 4 bytes.
	 */
	private String readString(DataReader c1) throws IOException {
		String s = "";
		int i1 = c1.readInt();
		if (i1 > 0) {
			byte[] bs = new byte[i1];
			c1.readBytes(bs);
			int length = bs.length;
			if (length >= 2 && bs[length - 1] == 0 && bs[length - 2] == 0) {
				length -= 2;
			}
			if (length > 0) {
				s = c1.getCharset().decode(bs, 0, length);
			}
		}
		return s;
	}
	
	/**
	 * Finds the group definition at level i1 (1-based) on the columns when z is true, otherwise on
	 * the rows. With z1 false the definition's own field is returned; with z1 true and a grouped
	 * definition, the single field gathered by collectFields is returned instead, and exactly one
	 * such field is expected.
	 */
	private BaseFieldDef resolveValueType(CrossTabBase crossTab, int i1, boolean z, boolean z1) {
		CrystalAssert.assertTrue (crossTab instanceof SummaryCrossTab);
		BaseFieldDef g;
		CrossTabItem i2;
		if (z) {
			i2 = crossTab.columnAt(i1 - 1);
		}
		else {
			i2 = crossTab.rowAt(i1 - 1);
		}
		GroupDefinition c1 = (GroupDefinition)i2.getDefinition();
		g = c1.getField();
		if (!z1) {
			return g;
		}
		if (c1.isGrouped()) {
			Set set = new HashSet();
			c1.collectFields(set, true);
			if (set.size() == 1) {
				g = (BaseFieldDef)set.toArray()[0];
			}
			else {
				CrystalAssert.assertTrue(false);
			}
		}
		return g;
	}
	
	/**
	 * Reads one length-prefixed line value followed by its field definition. For a field-bound
	 * cross-tab the field comes from the base field of the line's item, so the line must already
	 * be set. Returns null when the length is 0 or no field is resolved; the bytes are consumed in
	 * both cases.
	 */
	private CrystalValue readCellValue(DataReader c1, boolean z, int i1, CrossTabBase crossTab, Grid k1) throws IOException, DataException {
		CrystalValue value = null;
		int i2 = 0;
		BaseFieldDef g = null;
		CrystalAssert.assertTrue(c1 != null);
		i2 = c1.readInt();
		if (i2 != 0) {
			byte[] bs = this.ensureBuffer(i2);
			CrystalAssert.assertTrue(bs != null);
			c1.readBytes(bs, 0, i2);
			try {
				g = this.valueSerializer.readField(c1);
			}
			catch (FieldLoadException y) {
				if (!crossTab.isFieldBound()) {
					throw y;
				}
			}
			if (crossTab.isFieldBound()) {
				CrossTabItem i3;
				if (z) {
					i3 = k1.getColumn(i1, false).getItem(crossTab);
				}
				else {
					i3 = k1.getRow(i1, false).getItem(crossTab);
				}
				g = i3.getDefinition().getBaseField();
			}
			if (g != null) {
				value = ValueCodec.readValue(bs, 0, i2, g.getValueType(), false, c1.getCharset());
				CrystalAssert.assertTrue(value != null);
			}
			else {
				value = null;
			}
		}
		return value;
	}
	
	public Collection<GridCell> listFields(FieldList e) throws GridException {
		return this.store.listFields(e);
	}
	
	/**
	 * Returns null when the storage has no entry or the entry's offset is -1, and in that case
	 * nothing is cached. Otherwise the grid is read once at gridsPos plus offset, for example 4096
	 * + 120 = 4216, and cached with -1 for both position arguments, so later calls return the
	 * cached grid. Any failure while reading is wrapped in a GridException.
	 */
	public Grid getGridFormat(GridOwner h) throws GridException {
		CrystalAssert.assertTrue(h.getObject() instanceof CrossTabBase);
		CrossTabBase crossTab = (CrossTabBase)h.getObject();
		
		// Ensure we have an entry to work off of.
		GridEntry k1 = this.store.lookup(h);
		if (k1 == null) return null;
		if (k1.grid != null) return k1.grid;
		
		// Read the grid from the stream.
		Grid k2 = null;
		if (k1.offset != -1L) {
			long l1 = this.getGridsPos() + k1.offset;
			try {
				k2 = this.readGrid(this.getStream(), crossTab, l1);
			}
			catch (Exception e) {
				throw new GridException(ErrorCode.getCode(), "Failed to readGrid", e);
			}
			this.store.cacheGrid(h, k2, -1, -1);
		}
		return k2;
	}
	
	// Thin wrappers over the grid factory and the grid lines.
	private GridCellValue readCellData(final DataStream b, final GridLineRef gridLineRef, final int n) throws DataException { return this.factory.readCellData(b, gridLineRef, n); }
	/**
	 * The factory receives this serializer's own stream, which is also the stream getGridFormat
	 * reads from.
	 */
	private Grid createGrid(final CrossTabBase ib, final int i, final int j) throws DataException { return this.factory.createGrid(ib, i, j, this.stream); }
	private void setColumnInfo(final Grid k, final GridDimension u, final int n) { this.factory.setColumnInfo(k, u, n); }
	private void setRowInfo(final Grid k, final GridDimension u, final int n) { this.factory.setRowInfo(k, u, n); }
	private void setGroupCount(final Grid k, final int n, final int n2) { this.factory.setGroupCount(k, n, n2); }
	private void setCellValue(final Grid k, final int n, final int n2, final GridCellValue n3) { this.factory.setCellValue(k, n, n2, n3); }
	private void setFlagValue(final Grid k, final boolean arg2) { this.factory.setFlagValue(k, arg2); }
	private void finishGrid(final Grid k) { this.factory.finishGrid(k); }
	private void finalizeGrid(final Grid k) { this.factory.finalizeGrid(k); }
	/**
	 * Line values are set directly on the lines, which must be GridLine instances.
	 */
	private void setColumnValue(final Grid k, final int n, final CrystalValue l) { ((GridLine)k.getColumn(n, false)).setValue(l); }
	private void setRowValue(final Grid k, final int n, final CrystalValue l) { ((GridLine)k.getRow(n, false)).setValue(l); }
	
	// Writes the grid to the default stream.
	public void writeGrid(final Grid k) throws IOException, GridException {
		this.writeGridTo(k, this.stream);
	}
	
	/**
	 * Writes the header int, row count and column count, then lines and cells in the order
	 * readGrid expects, and ends after the line values. The grid must be a GridImpl, whose owner
	 * decides the header value and the field-bound lookups.
	 */
	public void writeGridTo(final Grid k, final DataStream b) throws IOException, GridException {
		final GridImpl r1 = (GridImpl)k;
		if (GridSerializer.logger.isDebugEnabled()) GridSerializer.logger.debug("WriteGrid - startPos " + b.getPosition());
		final int w = r1.getRowCount();
		final int x = r1.getColumnCount();
		
		// New binary header.
		b.writeHeader(this.getGridHeader(r1));
		b.writeInt(w);
		b.writeInt(x);
		if (GridSerializer.logger.isDebugEnabled()) GridSerializer.logger.debug("WriteGrid - after info pos " + b.getPosition());
		final CrossTabBase ib = r1.getOwner();
		
		// Columns.
		for (int i = 0; i < x; ++i) {
			this.writeColumnHeader(b, (GridLine)r1.getColumn(i, false), ib, true);
			if (GridSerializer.logger.isDebugEnabled()) GridSerializer.logger.debug("WriteGrid - after col " + i + " - pos " + b.getPosition());
		}
		
		// Rows and cells.
		final RowCell f = r1.getEmptyCell();
		for (int i = 0; i < w; ++i) {
			final GridLine g = (GridLine)r1.getRow(i, false);
			this.writeColumnHeader(b, g, ib, false);
			if (GridSerializer.logger.isDebugEnabled()) GridSerializer.logger.debug("WriteGrid - after row " + i + " - pos " + b.getPosition());
			
			// Write the cells for this row.
			final int j = ((GroupedRow)g).getCellCount();
			b.writeInt(j);
			for (int k2 = 0; k2 < j; ++k2) {
				final RowCell f2 = ((GroupedRow)g).getCell(k2);
				CrystalAssert.assertTrue(f2 != f);
				b.writeInt(f2.getOrder());
				this.writeCell(b, f2);
			}
			if (GridSerializer.logger.isDebugEnabled()) GridSerializer.logger.debug("WriteGrid - after cells pos " + b.getPosition());
		}
		
		// Per-line flags, always false.
		for (int i = 0; i < w; ++i) {
			r1.getRow(i, false);
			b.writeBoolean(false);
		}
		// Flags are written here at every format version; the reader expects them from 1792 on.
		for (int i = 0; i < x; ++i) {
			r1.getColumn(i, false);
			b.writeBoolean(false);
		}
		
		// Line values.
		if (this.formatVersion >= GridSerializer.VERSION_2048) {
			for (int i = 0; i < x; ++i) {
				this.writeCellHeader(b, (GridLine)r1.getColumn(i, false), ib);
			}
			for (int i = 0; i < w; ++i) {
				this.writeCellHeader(b, (GridLine)r1.getRow(i, false), ib);
			}
		}
		if (GridSerializer.logger.isDebugEnabled()) GridSerializer.logger.debug("WriteGrid - end pos " + b.getPosition());
	}
	
	/**
	 * Writes one line record in the layout readCell reads: index, first value, second value, span.
	 * refresh, update and validate run on the line before its values are taken. A value is written
	 * only when a field-bound cross-tab resolves a field with a non-zero byte length; in every
	 * other case a 0 length is written, which the reader treats as no value.
	 */
	private void writeColumnHeader(final DataStream b, final GridLine g, final CrossTabBase ib, final boolean z) throws IOException {
		final int i1 = g.getIndex();
		final int i2 = g.getSpan();
		
		g.refresh();
		g.update();
		g.validate();
		
		// Serialized data for this item.
		int i3 = 0;
		int i4 = 0;
		CrystalValue value = null;
		CrystalValue value1 = null;
		BaseFieldDef g1 = null;
		BaseFieldDef g2 = null;
		
		// First column/row field.
		final CrystalValue tempv1 = g.getValue();
		if (tempv1 != null) {
			value = tempv1;
			g1 = null;
			if (ib.isFieldBound()) {
				g1 = this.resolveValueType(ib, i1, z, true);
			}
			if (g1 != null) {
				i3 = g1.getByteLength();
			}
		}
		
		// Second column/row field.
		final CrystalValue tempv2 = g.getSecondValue();
		if (tempv2 != null) {
			value1 = tempv2;
			g2 = null;
			if (ib.isFieldBound()) {
				g2 = this.resolveValueType(ib, i1, z, false);
			}
			if (g2 != null) {
				i4 = g2.getByteLength();
			}
		}
		
		// Write index and first value.
		b.writeInt(i1);
		if (i3 != 0) {
			CrystalAssert.assertTrue(value != null);
			// Writes the value with the field's byte length, then the field definition, the pair
			// readCell decodes in that order.
			b.writeTypedValue(g1.getValueType(), value, i3);
			this.valueSerializer.writeField(g1, b);
		}
		else {
			b.writeInt(i3);
		}
		
		// Write second value.
		if (i4 != 0) {
			CrystalAssert.assertTrue(value1 != null);
			b.writeTypedValue(g2.getValueType(), value1, i4);
			this.valueSerializer.writeField(g2, b);
		}
		else {
			b.writeInt(i4);
		}
		b.writeInt(i2);
	}
	
	/**
	 * Writes a line's total in the layout readCellValue reads, with the same rule: no field-bound
	 * field or a zero byte length writes a single 0.
	 */
	private void writeCellHeader(final DataStream b, final GridLine g, final CrossTabBase ib) throws IOException {
		int i1 = 0;
		CrystalValue value = null;
		BaseFieldDef g1 = null;
		final CrystalValue tempv1 = g.getTotal();
		if (tempv1 != null) {
			value = tempv1;
			if (ib.isFieldBound()) {
				g1 = g.getItem(ib).getDefinition().getBaseField();
			}
			if (g1 != null) {
				i1 = g1.getByteLength();
			}
		}
		if (i1 != 0) {
			CrystalAssert.assertTrue(value != null);
			b.writeTypedValue(g1.getValueType(), value, i1);
			this.valueSerializer.writeField(g1, b);
		}
		else {
			b.writeInt(i1);
		}
	}
	
	private void writeCell(final DataStream b, final RowCell f) throws GridException {
		this.factory.writeCell(b, f);
	}
	
	/**
	 * Produces the header int that readGrid reads and discards: the serializer's header length for
	 * a summary cross-tab, otherwise the owner's flags.
	 */
	private int getGridHeader(final GridImpl r1) {
		CrystalAssert.assertTrue(r1 != null);
		final CrossTabBase ib = r1.getOwner();
		int n;
		if (ib instanceof SummaryCrossTab) {
			final SummaryCrossTab eh = (SummaryCrossTab)ib;
			CrystalAssert.assertTrue(eh != null);
			n = this.valueSerializer.getHeaderLength(eh);
		}
		else {
			CrystalAssert.assertTrue(ib instanceof GridDimensionOwner);
			n = ib.getFlags();
		}
		return n;
	}
	
	/**
	 * Writes grid map to the default stream
	 * @throws GridException
	 */
	void writeGridMapToStream() throws GridException {
		this.writeMapTo(this.stream);
	}
	
	/**
	 * Writes grid map to specified stream
	 * 
	 * @throws GridException
	 */
	void writeMapTo(final DataStream b) throws GridException {
		try {
		    this.gridMapPos = b.getPosition();
			this.store.writeGridMap(b);
			this.gridMapLength = (int)(b.getPosition() - this.gridMapPos);
		}
		catch (IOException e) {
			throw new GridException(ErrorCode.getCode(), "Failed to writeGridMap", e);
		}
	}

	/**
	 * Writes grid data to specified stream
	 * 
	 * @throws GridException
	 */
	void writeGridsTo(final DataStream b) throws GridException {
		CrystalAssert.assertTrue(b != null);
		CrystalAssert.assertTrue(this.store instanceof StreamStorage);
		try {
			this.gridsPos = b.getPosition();
			CrystalAssert.assertTrue(((StreamStorage)this.store).writeGrids(b) == this.getSize());
			this.gridsLength = (int)(b.getPosition() - this.gridsPos);
		}
		catch (IOException e) {
			throw new GridException(ErrorCode.getCode(), "Failed to writeGrids", e);
		}
	}
	
	// Orders line indexes so that each group's children precede the group itself.
	static class GroupIndexer {
		
		private final GroupData.ValueGrid source;
		private final int[] indices;
		private final int count;
		private final boolean byRows;
		
		private GroupIndexer(final GroupData.ValueGrid i, final boolean byRows) {
			this.source = i;
			this.byRows = byRows;
			this.count = (this.byRows ? i.getNRows() : i.getNColumns());
			this.indices = new int[this.count];
		}
		
		private int fillIndices(final int n, final int n2, int n3) {
			int n4 = n3;
			int n5;
			for (int i = n; i < this.count; i += n5 + 1) {
				final GroupPath groupPath = this.byRows ? this.source.getRowGroupPath(i) : this.source.getColumnGroupPath(i);
				final int groupLevel = groupPath.getGroupLevel();
				if (groupLevel <= n2) {
					break;
				}
				n5 = this.fillIndices(i + 1, groupLevel, n3);
				n3 += n5;
				this.indices[n3] = i;
				++n3;
			}
			return n3 - n4;
		}
		
		private int[] computeIndices() {
			this.fillIndices(0, -1, 0);
			return this.indices;
		}
		
		/**
		 * Returns a permutation of every row or column index, with each group after its deeper
		 * children.
		 */
		static int[] of(final GroupData.ValueGrid grid, final boolean b) {
			return new GroupIndexer(grid, b).computeIndices();
		}
	}
	
	/**
	 * Writes a summary value grid in the layout readGrid reads. When the options have row or
	 * column groups, the grid is first wrapped in FilteredGridData with the orders from
	 * GroupIndexer; an axis without groups gets null. Only columns holding at least one kept value
	 * are written for each row, each as its index, a 2-bit-per-value mask and the present values.
	 */
	public void writeValueGrid(GroupData.ValueGrid i1, final SummaryCrossTab eh) throws IOException, GridException {
		final GridOptions b = eh.getGrid().getOptions();
		if (b.hasRowGroups() || b.hasColumnGroups()) {
			int[] indices = null;
			if (b.hasRowGroups()) {
				indices = GroupIndexer.of(i1, true);
			}
			int[] indices2 = null;
			if (b.hasColumnGroups()) {
				indices2 = GroupIndexer.of(i1, false);
			}
			i1 = new FilteredGridData(i1, indices, indices2);
		}
		final DataStream b2 = this.stream;
		if (GridSerializer.logger.isDebugEnabled()) GridSerializer.logger.debug("WriteValueGrid - startPos " + b2.getPosition());
		final int w = i1.getNRows();
		final int x = i1.getNColumns();
		final int i2 = i1.getNValuesPerCell();
		b2.writeHeader(this.valueSerializer.getHeaderLength(eh));
		b2.writeInt(w);
		b2.writeInt(x);
		if (GridSerializer.logger.isDebugEnabled()) GridSerializer.logger.debug("WriteValueGrid - after info pos " + b2.getPosition());
		for (int i3 = 0; i3 < x; ++i3) {
			this.writeGroupInfo(b2, i1, eh, i3, true);
			if (GridSerializer.logger.isDebugEnabled()) GridSerializer.logger.debug("WriteValueGrid  - after col " + i3 + " - pos " + b2.getPosition());
		}
		final boolean[] array = new boolean[x];
		// Two bits per value rounded up to whole bytes; for example 3 values need (6 + 7) / 8 = 1
		// byte.
		byte[] array2 = new byte[(2 * i2 + 7) / 8];
		byte[] array3 = new byte[256];
		final int[] array4 = new int[i2];
		final List list = new ArrayList();
		int n = 0;
		// Maps each value slot to an output index. Slots within the column slot count whose label
		// already appeared get -1 and are never written. Example: 3 values with 2 column slots
		// labelled A, A give [0, -1, 1].
		for (int i4 = 0; i4 < i2; ++i4) {
			if (i4 < eh.getColumnSlotCount()) {
				final BaseFieldDef label = eh.getLabelAt(i4);
				if (list.contains(label)) {
					array4[i4] = -1;
				}
				else {
					list.add(label);
					array4[i4] = n;
					++n;
				}
			}
			else {
				array4[i4] = n;
				++n;
			}
		}
		final ValueType[] array5 = new ValueType[i2];
		final int[] array6 = new int[i2];
		int n2 = 0;
		// Value types and byte lengths are taken per summary in the order getSummaries returns
		// them, and are indexed by value slot below.
		for (final SummaryValue de : eh.getGrid().getSummaries()) {
			array5[n2] = de.getValueType();
			array6[n2] = de.getByteLength();
			++n2;
		}
		for (int i4 = 0; i4 < w; ++i4) {
			this.writeGroupInfo(b2, i1, eh, i4, false);
			if (GridSerializer.logger.isDebugEnabled()) GridSerializer.logger.debug("WriteValueGrid - after row " + i4 + " - pos " + b2.getPosition());
			int n3 = 0;
			// A column counts as written for this row when any kept slot is not UNINITIALIZED;
			// null values also count here.
			for (int j = 0; j < x; ++j) {
				array[j] = false;
				for (int k = 0; k < i2; ++k) {
					if (array4[k] >= 0 && (CrystalValue)i1.fetchCellValue(i4, j, k) != SpecialCrystalValue.UNINITIALIZED) {
						array[j] = true;
					}
				}
				if (array[j]) {
					++n3;
				}
			}
			b2.writeInt(n3);
			for (int l = 0; l < x; ++l) {
				if (array[l]) {
					b2.writeInt(l);
					// For each kept slot, bit 2j+1 is always set and bit 2j is set only when the
					// value is present, that is neither null nor UNINITIALIZED.
					for (int j = 0; j < i2; ++j) {
						if (array4[j] >= 0) {
							final CrystalValue crystalValue = (CrystalValue)i1.fetchCellValue(i4, l, j);
							if (crystalValue != null && crystalValue != SpecialCrystalValue.UNINITIALIZED) {
								BitUtil.setBit(array2, j * 2);
								BitUtil.setBit(array2, j * 2 + 1);
							}
							else {
								BitUtil.clearBit(array2, j * 2);
								BitUtil.setBit(array2, j * 2 + 1);
							}
						}
					}
					b2.writeBytes(array2);
					for (int j = 0; j < i2; ++j) {
						if (array4[j] >= 0) {
							final CrystalValue crystalValue = (CrystalValue)i1.fetchCellValue(i4, l, j);
							if (crystalValue != null && crystalValue != SpecialCrystalValue.UNINITIALIZED) {
								// Values whose type code is 11 are cast to StringValue, and the
								// scratch buffer is grown to fit (length + 1) * 2 bytes. Example:
								// length 200 needs 402 bytes, more than 256, so a 466-byte buffer
								// replaces it.
								if (array5[j].value() == 11) {
									final int n4 = (((StringValue)crystalValue).getLength() + 1) * 2;
									if (n4 > array3.length) {
										array3 = new byte[n4 + 64];
									}
								}
								DataStream.writeValue(array5[j], crystalValue, b2.getSink(), array3, 0, array6[j], false);
							}
						}
					}
				}
			}
			if (GridSerializer.logger.isDebugEnabled()) GridSerializer.logger.debug("WriteValueGrid - after cells pos " + b2.getPosition());
		}
		// Per-line flags are all false, rows before columns, as readGrid reads them.
		for (int i4 = 0; i4 < w; ++i4) {
			b2.writeBoolean(false);
		}
		for (int i4 = 0; i4 < x; ++i4) {
			b2.writeBoolean(false);
		}
		if (this.formatVersion >= GridSerializer.VERSION_2048) {
			for (int i4 = 0; i4 < x; ++i4) {
				this.writeGroupValue(b2, i1, eh, i4, true);
			}
			for (int i4 = 0; i4 < w; ++i4) {
				this.writeGroupValue(b2, i1, eh, i4, false);
			}
		}
		if (GridSerializer.logger.isDebugEnabled()) GridSerializer.logger.debug("WriteValueGrid - end pos " + b2.getPosition());
	}
	
	/**
	 * Treats any two numeric value types as compatible, so a numeric value can be written with
	 * another numeric field's type.
	 */
	private static boolean isCompatibleType(final ValueType valueType, final ValueType valueType2) {
		return valueType == valueType2 || (valueType.isNumeric() && valueType2.isNumeric());
	}
	
	/**
	 * Writes a single 0 when there is no field, no value, a special value, or a value whose type
	 * does not fit the field. Otherwise it writes the value with the field's byte length and then
	 * the field definition.
	 */
	private static void writeValue(final DataStream b, final ValueSerializer e, final BaseFieldDef g, final CrystalValue value) throws IOException {
		if (g == null || value == null || value instanceof SpecialCrystalValue || !isCompatibleType(g.getValueType(), value.getValueType())) {
			b.writeInt(0);
		}
		else {
			final int n = g.getByteLength();
			b.writeTypedValue(g.getValueType(), value, n);
			e.writeField(g, b);
		}
	}
	
	/**
	 * Writes one line record in the layout readCell reads: level as the index, first value, second
	 * value, span 0, then at 2818 the optional hierarchy and the group path. For a grouped
	 * definition, the first value becomes NumberValue.two with the collected field, and the
	 * associated value moves to the second value with the definition's own field.
	 */
	private void writeGroupInfo(final DataStream b, final GroupData.ValueGrid i, final SummaryCrossTab eh, final int n, final boolean b2) throws IOException, GridException {
		final GroupPath path = b2 ? i.getColumnGroupPath(n) : i.getRowGroupPath(n);
		final int groupLevel = path.getGroupLevel();
		b.writeInt(groupLevel);
		final BaseFieldDef g = this.resolveValueType(eh, groupLevel, b2, true);
		CrystalValue value = (CrystalValue)(CrystalValue)(b2 ? i.fetchColumnAssociatedValue(path) : i.fetchRowAssociatedValue(path));
		BaseFieldDef g2 = null;
		CrystalValue value2 = null;
		if (((GroupDefinition)(b2 ? eh.columnAt(groupLevel - 1) : eh.rowAt(groupLevel - 1)).getDefinition()).isGrouped()) {
			g2 = this.resolveValueType(eh, groupLevel, b2, false);
			value2 = value;
			value = NumberValue.two;
		}
		writeValue(b, this.valueSerializer, g, value);
		writeValue(b, this.valueSerializer, g2, value2);
		// Zero span.
		b.writeInt(0);
		if (this.getFormatVersion() >= GridSerializer.VERSION_2818) {
			final GroupData.Hierarchy k = b2 ? i.fetchColumnHierarchyInfo(path) : i.fetchRowHierarchyInfo(path);
			if (k == null) {
				b.writeBoolean(false);
			}
			else {
				b.writeBoolean(true);
				b.writeVarInt(k.getLevel());
				b.writeVarInt(k.getNChildren());
				b.writeVarInt(k.getNDescendants());
				b.writeVarInt(k.getNRows());
			}
			b.writeVarInt(path.getGroupLevel());
			// Writes the path's level followed by one index per level, 1 through level; for
			// example, level 2 writes 2, then index 1 and index 2.
			for (int i3 = 1; i3 <= path.getGroupLevel(); ++i3) {
				b.writeVarInt(path.getGroupIndex(i3));
			}
		}
	}
	
	/**
	 * Null counts as empty; otherwise any non-zero count or sum makes the statistics non-empty.
	 */
	private static boolean isNonEmpty(final AggregateStats qf) {
		return qf != null && (qf.getCount() != 0 || qf.getSum() != 0.0);
	}
	
	/**
	 * Writes a line value in the layout readCellValue reads, with n2 as the zero-based field
	 * position. The associated value is kept only when the field's kind code is 3, its aggregate
	 * is non-empty, or its origin is not DEFAULT, and only if that value is a StringValue. Every
	 * other case reaches writeValue with null and writes a single 0.
	 */
	private void writeGroupValue(final DataStream b, final GroupData.ValueGrid i, final SummaryCrossTab eh, final int n, final boolean b2) throws IOException, GridException {
		final GroupPath path = b2 ? i.getColumnGroupPath(n) : i.getRowGroupPath(n);
		final int n2 = path.getGroupLevel() - 1;
		FieldValueRef h = null;
		CrystalValue value = null;
		final FieldSpec e = b2 ? eh.getColumnField(n2) : eh.getRowField(n2);
		if (e.getKind().getCode() == 3 || isNonEmpty(e.getAggregate()) || e.getOrigin() != FieldOrigin.DEFAULT) {
			value = (CrystalValue)(CrystalValue)(b2 ? i.fetchColumnAssociatedValue(path) : i.fetchRowAssociatedValue(path));
			if (!(value instanceof StringValue)) {
				value = null;
			}
			if (value != null) {
				h = e.getValueRef();
			}
		}
		writeValue(b, this.valueSerializer, h, value);
	}
}

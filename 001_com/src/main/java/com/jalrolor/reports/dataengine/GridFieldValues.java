/*
 * Value grid for OLAP grid objects whose cells are ac instances. Field values are served through
 * one reusable fetcher that byte_ moves to each requested row and column. Every cell lookup ends
 * in getCellValue, which reads the value for the field from the cell. The nested creator builds
 * grids, reads and writes each cell value as ac.A bytes of ValueType.aF, and on finalizing marks
 * the grid finalized and records its last row index.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IGridValues;
import com.jalrolor.reports.reportdefinition.OlapGenerationFieldDefinition;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.jalrolor.reports.reportdefinition.OlapGridSummaryFieldDefinition;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IValueGridCell;
import com.jalrolor.reports.totaller.IValueGridCreator;
import com.jalrolor.reports.totaller.IValueGridGroup;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.totaller90.ValueGrid;
import com.jalrolor.reports.totaller.totaller90.ValueGridCell;
import com.jalrolor.reports.totaller.totaller90.ValueGridCreator;
import com.jalrolor.reports.totaller.totaller90.ValueGridFetchFieldValues;
import com.jalrolor.reports.totaller.totaller90.ValueGridGroup;
import com.jalrolor.reports.totaller.totaller90.ValueGridRow;

import java.io.IOException;

class GridFieldValues extends ValueGrid {
	/**
	 * finalized and lastRowIndex are set only through the creator's finalizing method in this
	 * class.
	 */
	private boolean finalized = false;
	private int lastRowIndex = 0;

	@Override
	public boolean h(int index) {
		return false;
	}

	GridFieldValues(GridObject gridObj) {
		super(gridObj);
	}

	void setFinalized(boolean b) {
		this.finalized = b;
	}

	boolean isFinalized() {
		return this.finalized;
	}

	void setLastRowIndex(int i) {
		this.lastRowIndex = i;
	}

	int getLastRowIndex() {
		return this.lastRowIndex;
	}

	@Override
	public IFetchFieldValues byte_(int r, int c) {
		// Row and column may not both be -1; one of them may be -1, which the fetcher's generation
		// lookup relies on.
		CrystalAssert.a(r != -1 || c != -1);
		// A single fetcher is created on first use and moved by later calls, so an object returned
		// earlier points at the newest row and column.
		if (this.aw == null) {
			this.aw = new GridFieldValues.OlapFetchFieldValues(this,
					r, c);
		} else {
			this.aw.a(r, c);
		}

		return this.aw;
	}

	@Override
	protected CrystalValue a(FieldDefinition def, int r, int c,
			boolean partial) throws FieldFetchException {
		ValueGridCell cell = this.a(r, c, partial);
		return this.getCellValue(cell, def, r, c);
	}

	@Override
	public CrystalValue a(FieldDefinition def, int r, int c)
			throws FieldFetchException {
		ValueGridCell cell = this.case__2(r, c);
		return this.getCellValue(cell, def, r, c);
	}

	@Override
	public CrystalValue a(FieldDefinition def, IValueGridCell cell)
			throws FieldFetchException {
		// The 0, 0 coordinates do not matter, because getCellValue does not use r or c.
		return this.getCellValue((ValueGridCell) cell, def, 0, 0);
	}

	public CrystalValue getCellValue(ValueGridCell cell, FieldDefinition def,
			int r, int c) throws FieldFetchException {
		// A missing cell and a TotallerException from the cell both surface as FieldFetchException
		// with the same message; non-null cells must be ac instances.
		if (cell == null) {
			throw new FieldFetchException(TotallerResources.getFactory(),
					"Failed to find field definition in cell");
		} else {
			ac gridCell = (ac) cell;
			CrystalValue value = null;

			try {
				value = gridCell.a(def);
				return value;
			} catch (TotallerException e) {
				throw new FieldFetchException(TotallerResources.getFactory(),
						"Failed to find field definition in cell", e);
			}
		}
	}

	@Override
	public FieldDefinition do__2(int rowGroupIndex,
			int columnGroupIndex, int level) {
		// Only level 0 is accepted; the field is taken from the grid object through the for_()
		// values of the row group and the column group.
		CrystalAssert.a(level == 0);
		IValueGridGroup rowGroup = this.a(rowGroupIndex, false);
		IValueGridGroup columnGroup = this.if__3(columnGroupIndex, false);
		return this.ap
				.long_(rowGroup.for_(), columnGroup.for_()).int__2(
						level).by();
	}

	@Override
	public int J() {
		CrystalAssert.a(false, "to be implemented");
		return 0;
	}

	@Override
	public int H() {
		return 1;
	}

	@Override
	public int G() {
		CrystalAssert.a(false, "to be implemented");
		return 0;
	}

	@Override
	public int M() {
		CrystalAssert.a(false, "to be implemented");
		return 0;
	}

	@Override
	public IGridValues.GridHeadingInfo a(int level, int index) {
		CrystalAssert.a(false, "to be implemented");
		return null;
	}

	@Override
	public IGridValues.GridHeadingInfo if__2(int level, int index) {
		CrystalAssert.a(false, "to be implemented");
		return null;
	}

	OlapGridObject getOlapGridObject() {
		// The cast holds for grids built by GridFieldValuesInit, which asserts an OlapGridObject
		// before construction.
		return (OlapGridObject) this.ap;
	}

	@Override
	protected void Z() {
		this.new_(true);
	}

	@Override
	protected void ag() {
		this.int_(false);
	}

	@Override
	protected int if__7(ValueGridGroup rowGroup, int index) {
		return this.a(rowGroup, index, false);
	}

	@Override
	protected int a(ValueGridGroup colGroup, int index) {
		return this.if__5(colGroup, index, false);
	}

	@Override
	protected ValueGridCell a(ValueGridRow rowGroup, int columnIndex) {
		// Every cell made here is an ac, which the casts in getCellValue and the cell writer
		// depend on.
		return new ac(rowGroup, columnIndex);
	}

	static class GridFieldValuesInit extends ValueGridCreator implements
			IValueGridCreator {

		@Override
		public IGridFieldValues a(GridObject gridObject,
				int numberOfRows, int rowDefaultCapacity,
				LEBufferedRandomAccessFile spillfile) throws SaveLoadException {
			CrystalAssert.a(gridObject instanceof OlapGridObject);
			GridFieldValues fieldValues = new GridFieldValues(gridObject);
			fieldValues.char__2(numberOfRows, rowDefaultCapacity);
			return fieldValues;
		}

		@Override
		public IValueGridCell a(LEBufferedRandomAccessFile inFile,
				IValueGridGroup parent, int index) throws SaveLoadException {
			// parent must be a ValueGridRow; exactly ac.A bytes are read and decoded as
			// ValueType.aF, and an IOException becomes a SaveLoadException.
			ValueGridRow rowGroup = (ValueGridRow) parent;
			ac cell = new ac(rowGroup, index);

			try {
				byte[] valBytes = new byte[ac.A];
				inFile.a(valBytes);
				cell.if_(CrystalValue.a(valBytes, 0,
						ac.A, ValueType.aF, false,
						inFile.do_()));
				return cell;
			} catch (IOException e) {
				throw new SaveLoadException(e);
			}
		}

		@Override
		public void a(LEBufferedRandomAccessFile outFile, ValueGridCell cell)
				throws TotallerException {
			ac gridCell = (ac) cell;

			try {
				// Writes with the same type and width that the reader uses, so a saved cell reads
				// back in the same layout.
				outFile.a(ValueType.aF, gridCell.ai(),
						ac.A);
			} catch (IOException e) {
				throw new TotallerException(DataEngineResources.getFactory(),
						"ErrorWriteOlapCellValues", e);
			}
		}

		@Override
		public void a(IGridFieldValues fieldValues) {
			GridFieldValues gridFieldValues = (GridFieldValues) fieldValues;
			gridFieldValues.setFinalized(true);
			// The last row index is aa() minus one: an aa() of 5 gives 4, and an aa() of 0 gives
			// -1.
			int count = gridFieldValues.aa();
			gridFieldValues.setLastRowIndex(count - 1);
		}
	}

	/**
	 * Summary definitions are read from the grid at the current coordinates, generation
	 * definitions from a row or column group, and all other fields go to the base fetcher.
	 */
	static class OlapFetchFieldValues extends ValueGridFetchFieldValues {
		OlapFetchFieldValues(GridFieldValues grid, int row, int column) {
			super(grid, row, column);
		}

		@Override
		public CrystalValue a(FieldDefinition field)
				throws FieldFetchException {
			if (field instanceof OlapGridSummaryFieldDefinition) {
				return this.getSummaryValue(field);
			} else {
				return field instanceof OlapGenerationFieldDefinition ? this
						.getGenerationValue(field) : super.a(field);
			}
		}

		private CrystalValue getSummaryValue(FieldDefinition field)
				throws FieldFetchException {
			return this.h.a(field, this.f, this.g);
		}

		private CrystalValue getGenerationValue(FieldDefinition field)
				throws FieldFetchException {
			ValueGridGroup group;
			// When g is -1 the group comes from h.a(f, false); otherwise f must be -1 and the
			// group comes from h.if__3(g, false). In both branches h must be a GridFieldValues for
			// the cast.
			if (this.g == -1) {
				group = (ValueGridGroup) this.h.a(this.f,
						false);
				return ((GridFieldValues) this.h).a(group);
			} else {
				CrystalAssert.a(this.f == -1);
				group = (ValueGridGroup) this.h.if__3(this.g, false);
				return ((GridFieldValues) this.h).a(group);
			}
		}
	}
}

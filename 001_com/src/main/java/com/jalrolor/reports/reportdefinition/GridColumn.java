package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.List;

/**
 * Vertical group of cells. Its content height is the sum of the cell heights plus the row-label
 * lines between cells.
 */
public abstract class GridColumn extends GridGroup {

	protected GridColumn() {

	}
	/*package*/GridColumn(GridObjectDefinition definition, short index) {
		super(definition, index);
	}

	@Override
	public boolean isColumn() {
		return true;
	}

	@Override
	protected GridCell findCellFor(GridGroup row) {
		// A null row gives null. Otherwise the result is the first cell whose row equals the given
		// one.
		if (row == null)
			return null;
		CrystalAssert.assertTrue(row.isRow());
		for (int i = 0, len = this.getCellCount(); i < len; i++) {
			GridCell gc = getCell(i);
			if (gc != null && gc.getRow().equals(row)) {
				return gc;
			}
		}
		return null;
	}

	/* package*/void attachCells() {
		// After loading, every cell in this column gets its column reference pointed back to this
		// object.
		for (int i = 0, len = this.cells.size(); i < len; i++) {
			((GridCell)this.cells.get(i)).setColumn(this);
		}
	}
	@Override
    protected void updateLayout() {
		this.size = TwipSize.ZERO_SIZE;
		int width = 0;
		int height = 0;
		int len = this.cells.size();
		for (int i = 0; i < len; i++) {
			GridCell gc = (GridCell)this.cells.get(i);
			CrystalAssert.assertTrue(gc != null);
			gc.layout();
			// Width comes from the first cell whose width is non-zero.
			if (width == 0) {
				width = gc.getSize().getWidth();
			}
			height += gc.getSize().getHeight();
		}
		// With no cells or zero total height, size stays ZERO_SIZE.
		if (height <= 0)
			return;
		CrystalAssert.assertTrue(this.definition != null && len > 0);
		GridObject gridObject = this.definition.getGridObject();
		CrystalAssert.assertTrue(gridObject != null);
		// one horizontal line between each pair of adjacent cells
		height = height
			+ gridObject.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_HORIZONTAL_LINES_TYPE)
				* (len - 1);

		this.size = new TwipSize(width, height);
	}

	/**
	 * Looks for the first cell which yields a row/column pair for the given report object, then positions all cells of the column
	 * using that pair.
	 */
	@Override
	protected boolean placeObjectInBounds(ReportObject reportObject, TwipRect parentRect) {
		RowColNumberPair cellPair = null;
		boolean found = false;
		for (int i = 0, len = this.cells.size(); i < len; i++) {
			GridCell gc = (GridCell)this.cells.get(i);
			CrystalAssert.assertTrue(gc != null);
			// The first cell that yields a pair wins. Every cell is given its row and column
			// number, in that order, as GridRow gives them.
			cellPair = gc.findCellAt(reportObject, parentRect);
			if (cellPair != null) {
				found = true;
				break;
			}
		}
		if (found) {
			for (int i = 0, len = this.cells.size(); i < len; i++) {
				GridCell gc = (GridCell)this.cells.get(i);
				CrystalAssert.assertTrue(gc != null);
				gc.positionFields(parentRect, cellPair.getRowNumber(), cellPair.getColumnNumber(), false);
			}
		}
		return found;
	}

	@Override
	protected void setBounds(TwipRect boundingRect) {
		// boundingRect: the rectangle that contains this column object
		// it is used for its size and top left corner which can be used to
		// position the individual items in the column.
		// all cells are positioned at the same relative offset.
		int relativeLeft = 0;
		int relativeTop = 0;
		int len = this.cells.size();
		for (int i = 0; i < len; i++) {
			GridCell gc = (GridCell)this.cells.get(i);
			CrystalAssert.assertTrue(gc != null);
			gc.positionFields(boundingRect, relativeLeft, relativeTop, false);
		}
	}

	@Override
	protected void setX(int x) {
		super.setX(x);
		for (int i = 0, len = this.cells.size(); i < len; i++) {
			GridCell gc = (GridCell)this.cells.get(i);
			CrystalAssert.assertTrue(gc != null);
			// Cells take the column's x, and their y is unchanged.
			gc.setPositionX(x);
		}
	}

	/* package */void resizeContent(int newWidth) {
		super.recalculate();
		if (textObject != null) {
			// For example, a width of 2000 with left and right padding of 50 gives 2000 - 100 -
			// 100 = 1800.
			this.textObject.setWidth(newWidth - 2 * this.getLeftPadding()
					- 2 * this.getRightPadding());
		}
	}

	@Override
	protected void setPosition(TwipPoint origin) {
		CrystalAssert.assertTrue(this.definition != null);
		GridObject gridObject = this.definition.getGridObject();
		CrystalAssert.assertTrue(gridObject != null);

		int borderWidth = this.getOffset();
		int topAdj = this.getLabelHeight();
		int horizontalLineWidth = gridObject
				.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_HORIZONTAL_LINES_TYPE);
		if (textObject != null) {
			int base = origin.y - borderWidth + this.getTopPadding()
					+ this.getBottomPadding();
			// Unless the label offset is disabled, the label moves up by the line offset, and also
			// by the horizontal line width when there is a border.
			if (!this.definition.getStyle().isFixedLabelPosition()) {
				base -= topAdj;
				if (borderWidth != 0) {
					base -= horizontalLineWidth;
				}
			}
			this.textObject.setLeft(origin.x + this.getLeftPadding()
					+ this.getRightPadding());
			this.textObject.setTop(base);
		}
		if (fieldObject != null) {
			this.fieldObject.setTop(origin.y - borderWidth + this.getTopPadding()
					+ this.getBottomPadding());
			// Uses contentOffset.x, not origin.x.
			this.fieldObject.setLeft(this.position.x + this.getLeftPadding()
					+ this.getRightPadding());
		}
	}

	@Override
	protected GridGroup getParentGroup() {
		List groups = this.definition.getColumns();
		int myPosition = groups.indexOf(this);
		int nextPosition = myPosition + 1;
		// indexOf returns -1 for a column not in the list, which makes nextPosition 0. The last
		// column also gets null.
		if (nextPosition == 0) {
			return null;
		}
		if (nextPosition < groups.size()) {
			return ((GridGroup)groups.get(nextPosition));
		}
		return null;
	}


	@Override
	void writeRecord(ITslvOutputRecordArchive oar, ReportDefinition rd)
			throws SaveLoadException, ArchiveException {

		// Tag 0xCC wraps the GridGroup record, and readRecord must expect the same tag.
		oar.writeRecordInfo(0xCC, 0x700, 1);
		super.writeRecord(oar, rd);
		oar.endRecord();

	}


	@Override
	void readRecord(ITslvInputRecordArchive iar) throws SaveLoadException,
			ArchiveException {

		iar.readRecordInfoAt(0xCC, 0x700, 101);
		super.readRecord(iar);
		iar.endRecord();
	}


	@Override
	public boolean isSortable() {
		boolean result = false;
		// which column are we?
		if (this.equals(this.definition.getColumn(0))) {
			result = true;
		}
		return result;
	}

}

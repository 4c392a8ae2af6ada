package com.dranetor.reports.formatter.formatter.grid;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.modeldump.LayoutItem;
import com.dranetor.reports.formatter.formatter.modeldump.ListSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class GridLayout implements GridNode {
	private List cells = new ArrayList();
	private List columns = new ArrayList();
	private List pendingCells = new ArrayList();
	private List hiddenCells = new ArrayList(); 
	
	private List keys = new ArrayList();
	private Map columnsByKey = new TreeMap();
	private TreeSet pinnedIndices = new TreeSet();
	private TreeSet flowIndices = new TreeSet();
	
	private GridOptions options;
	private int position;
	private int generation;
	private boolean frozen;
	private int totalSize;
	private Bounds mergedSpan = new Bounds();
	private Bounds committedSpan = new Bounds();
	private CellAllocator allocator;
	private int flaggedCount;

	private static final int STAGE_FREEZE = 1;
	private static final int STAGE_COLUMNS = 2;
	private static final int STAGE_POSITION = 3;
	private static final int STAGE_SPLIT = 4;
	private static final int STAGE_FINISH = 5;

	public static GridLayout create() {
		return new GridLayout();
	}

	protected GridLayout() {
		options = new GridOptions();
		generation = 1; 
		position = 0;
		frozen = false;
		allocator = new CellAllocator(this, generation);
		totalSize = 0;
		flaggedCount = 0;
	}

	/**
	 * Returns true if this layout is frozen.
	 * @return Returns true if this layout is frozen.
	 */
	public final boolean isFrozen() {
		return frozen;
	}

	/**
	 * Returns true if a cell is flagged at a specified position.
	 * 
	 * @param position The position to check.
	 */
	public final boolean isFlagged(int position) {
		return (position >= 0) && (position < cells.size()) && ((GridCell) cells.get(position)).isFlagged();
	}

	/**
	 * Returns the total size of this layout.
	 * @return The total size of this layout.
	 */
	public final int getTotalSize() {
		return totalSize;
	}

	/**
	 * Returns the option settings for this layout.
	 * 
	 * @return The option settings for this layout.
	 */
	public final GridOptions getOptions() {
		return options;
	}

	/**
	 * Sets the options for this layout.
	 * 
	 * @param options The option settings.
	 */
	public void setOptions(GridOptions options) {

		if (null == options) {
			CrystalAssert.check(false, "Why null?");
			return;
		}

		// Options can only be replaced while no columns exist, because the columns are built from
		// the option values in effect at the time.
		if (columns.size() != 0) {
			CrystalAssert.check(false, "model options should be set only when no model has been created");
			return;
		}

		// The caller's object is copied field by field, so later changes to it do not reach this
		// layout.
		this.options.copyFrom(options);
	}

	/**
	 * Returns the number of visible cells.
	 * 
	 * @return The number of visible cells.
	 */
	public int getVisibleCount() {
		return cells.size() - hiddenCells.size();
	}

	/**
	 * Returns the number of hidden cells.
	 * 
	 * @return The number of hidden cells.
	 */
	public int getHiddenCount() {
		return hiddenCells.size();
	}

	/**
	 * Adds a cell.
	 * 
	 * @param bounds The cell bounds to add.
	 * @param flagged True if the cell is flagged.
	 */
	public GridCell addCell(Bounds bounds, boolean flagged) {
		return addCell(bounds, null, flagged);
	}

	/**
	 * Adds a cell.
	 * 
	 * @param bounds The cell bounds to add.
	 * @param item The layout item.
	 * @param flagged True if the cell is flagged.
	 */
	public GridCell addCell(Bounds bounds, LayoutItem item, boolean flagged) {
		GridCell cell = (GridCell) allocator.acquire();
		cell.setBounds(bounds);
		cell.setLayoutBounds(bounds);
		cell.setFlagged(flagged);
		cell.setItem(item);
		cells.add(cell);
		return cell;
	}

	/**
	 * Adds a cell.
	 * 
	 * @param start The cell start position.
	 * @param end The cell end position.
	 * @param offset The cell offset position.
	 * @param span The cell span.
	 * @param flagged True if this cell is flagged.
	 */
	public GridCell addCell(int start, int end, int offset, int span, boolean flagged) {
		return addCell(new Bounds(start, end, offset, span), flagged);
	}

	/**
	 * Adds a cell.
	 * 
	 * @param start The cell start position.
	 * @param end The cell end position.
	 * @param offset The cell offset position.
	 * @param span The cell span.
	 * @param item The layout item.
	 * @param flagged True if this cell is flagged.
	 */
	public GridCell addCell(int start, int end, int offset, int span, LayoutItem item, boolean flagged) {
		return addCell(new Bounds(start, end, offset, span), item, flagged);
	}

	/**
	 * Creates a new pending cell.
	 * 
	 * @return The new pending cell.
	 */
	public GridCell newPendingCell() {
		// Pending cells do not come from the allocator and are not added to the cell list, so they
		// never take part in layout.
		GridCell cell = new GridCell(position, this);
		pendingCells.add(cell);
		return cell;
	}

	/**
	 * Removes a cell.
	 * 
	 * @param cell The cell being removed.
	 */
	public void removeCell(GridCell cell) {

		// Removing a cell requires an unfrozen layout; the cell must belong to this layout,
		// otherwise nothing is removed.
		CrystalAssert.check(false == frozen);

		if (null != cell) {

			if (this != cell.getOwner()) {
				CrystalAssert.check(false);
				return;
			}
			final int size = cells.size();
			for (int i = 0; i < size; ++i) {
				if (cells.get(i) == cell) {
					cells.remove(i);
					break;
				}
			}
			try {
				// The cell goes back to the allocator even if it was not found in the list; a
				// failure there is only reported as an assertion.
				allocator.release(cell);
			} catch (Exception ex) {
				CrystalAssert.check(false, ex.getMessage());
			}
		}
	}

	/**
	 * Returns the number of cells in the layout.
	 * 
	 * @return The number of cells in the layout.
	 */
	public final int getCellCount() {
		return cells.size();
	}

	/**
	 * Retrieves a cell.
	 * 
	 * @param index The cell position.
	 * @return The specified cell.
	 */
	public GridCell getCell(int index) {
		// After a failed assertion the lookup still runs, so an index past the end throws
		// IndexOutOfBoundsException from the list.
		if (index >= cells.size()) {
			CrystalAssert.check(false);
		}
		return (GridCell) cells.get(index);
	}

	/**
	 * Returns the number of pending cells.
	 * 
	 * @return The number of pending cells.
	 */
	public final int getPendingCount() {
		return pendingCells.size();
	}

	/**
	 * Retrieves a pending cell.
	 * 
	 * @param index The pending cell position.
	 * @return The pending cell.
	 */
	public GridCell getPendingCell(int index) {
		if (index >= pendingCells.size()) {
			CrystalAssert.check(false);
		}
		return (GridCell) pendingCells.get(index);
	}

	/**
	 * Returns the current column count.
	 * 
	 * @return The current column count.
	 */
	public final int getColumnCount() {
		return columns.size();
	}

	/**
	 * Retrieves a column.
	 * 
	 * @param index The column position.
	 * @return The specified column.
	 */
	public GridColumn getColumn(int index) {
		if (index >= columns.size()) {
			CrystalAssert.check(false);
		}
		return (GridColumn) columns.get(index);
	}

	/**
	 * Unfreezes the layout.
	 */
	public void unfreeze() {
		frozen = false;
		// Unfreezing drops every column and all key lookups, so any later layout rebuilds them
		// from the cells.
		clearColumns();
		committedSpan.reset();
	}

	/**
	 * Resets the layout.
	 */
	public void reset() {
		clearAll();
		unfreeze();
	}

	private void clearColumns() {
		keys.clear();
		columns.clear();
		columnsByKey.clear();
	}

	private void clearAll() {
		final int size = cells.size();
		GridCell cell = null;
		for (int i = 0; i < size; ++i) {
			cell = (GridCell) cells.get(i);
			try {
				allocator.release(cell);
			} catch (Exception ex) {
				CrystalAssert.check(false, ex.getMessage());
			}
		}
		cells.clear();
		pendingCells.clear();
		generation = 1;
		hiddenCells.clear();
		flowIndices.clear();
		pinnedIndices.clear();
		mergedSpan.reset();
		flaggedCount = 0;
	}

	/**
	 * Gets the values committed to a frozen layout.
	 * 
	 * @return A copy of the committed span.
	 */
	public final Bounds getCommittedSpan() {
		// The committed span is only meaningful after a freeze, so reading it while unfrozen
		// throws. A copy is returned.
		if (!frozen) {
			CrystalAssert.check(false);
			throw new IllegalStateException();
		}
		return new Bounds(committedSpan);
	}

	/**
	 * Returns the union of the layout bounds.
	 * 
	 * @return The union of the layout bounds.
	 */
	public final Bounds getMergedSpan() {
		// The merged span is only valid before a freeze, which is the opposite rule from the
		// committed span.
		if (frozen) {
			CrystalAssert.check(false);
			throw new IllegalStateException();
		}
		return new Bounds(mergedSpan);
	}

	/**
	 * Shifts the columns.
	 * 
	 * @param offset The offset boundary.
	 * @param distance The amount to shift the columns.
	 */
	public void shiftColumns(int offset, int distance) {

		// Columns exist only on a frozen layout, so shifting them requires the frozen state;
		// shifting cells requires the unfrozen state.
		if (!frozen) {
			CrystalAssert.check(false);
			throw new IllegalStateException();
		}

		final int size = columns.size();
		GridColumn column = null;

		for (int i = 0; i < size; ++i) {
			column = (GridColumn) columns.get(i);
			column.shiftBy(offset, distance);
		}
	}

	/**
	 * Shifts cells.
	 * 
	 * @param offset The offset boundary.
	 * @param distance The distance to shift the cells.
	 */
	public void shiftCells(int offset, int distance) {

		if (frozen) {
			CrystalAssert.check(false);
			throw new IllegalStateException();
		}

		final int size = cells.size();
		GridCell cell = null;

		for (int i = 0; i < size; ++i) {
			cell = (GridCell) cells.get(i);
			cell.shift(offset, distance, false);
		}
	}

	/**
	 * Prepares the layout for adjustments.
	 */
	public void prepareLayout() {

		unfreeze();

		final int size = cells.size();

		// With no cells, the previous merged span, flag count and index sets are left as they
		// were.
		if (0 == size) {
			return;
		}
		mergedSpan.reset();
		flaggedCount = 0;
		flowIndices.clear();
		pinnedIndices.clear();

		GridCell cell = null;
		Bounds bounds = null;
		int minimum = Integer.MAX_VALUE;

		// Sort all cells first; the indices recorded below refer to the
		// sorted order.
		Collections.sort(cells, new GridCell.CellComparator());

		// add the first cell.....
		cell = (GridCell) cells.get(0);

		if (cell.isFixed()) {
			pinnedIndices.add(new Integer(0));
		} else {
			flowIndices.add(new Integer(0));
		}
		if (cell.isFlagged()) {
			flaggedCount += 1;
		}
		// The minimum starts from the first cell's length even if that cell is not flagged; after
		// that, only flagged cells can lower it.
		minimum = cell.getBounds().getLength();
		mergedSpan.set(cell.getBounds());

		// loop for other cells.....
		for (int i = 1; i < size; ++i) {
			cell = (GridCell) cells.get(i);
			if (cell.isFixed()) {
				pinnedIndices.add(new Integer(i));
			} else {
				flowIndices.add(new Integer(i));
			}

			bounds = cell.getBounds();

			if (cell.isFlagged()) {
				flaggedCount += 1;
				if (bounds.getLength() < minimum) {
					minimum = bounds.getLength();
				}
			}
			mergedSpan.union(bounds);
		}

		// auto-adjust the gap size?
		if (options.isAutoGap()) {
			// The gap becomes half of the shortest length plus one. For example, a minimum of 10
			// gives a gap of 6, and a minimum of 1 gives 1.
			options.setGapSize((minimum / 2) + 1);
		}

		// The total size is reset to the tolerance on every preparation, not accumulated from the
		// cells.
		totalSize = options.getTolerance();

		// link the cells.....
		linkCells();
	}

	/**
	 * Links each pinned cell to a flow cell found by the pinned cell's start.
	 */
	public void linkCells() {

		if (!options.isEnabled()) {
			return;
		}

		final int countFlow = flowIndices.size();

		// Linking needs at least one pinned cell and one flow cell; otherwise no anchors are set.
		if ((0 == pinnedIndices.size()) || (0 == countFlow)) {
			return;
		}
		GridColumn column = null;
		SortKey flowKey = null;

		List flows = new ArrayList();

		for (Integer x : (TreeSet<Integer>) flowIndices) {
			GridCell cell = (GridCell) cells.get(x);
			flowKey = new SortKey();
			// Flow cells are keyed by their end and sorted, so a pinned cell's start can be binary
			// searched against them.
			flowKey.key = cell.getBounds().getEnd();
			flowKey.cell = cell;
			flows.add(flowKey);
		}

		// sort the values...
		SortKey.SortKeyComparator comparator = new SortKey.SortKeyComparator();
		Collections.sort(flows, comparator);

		// a workspace...
		SortKey workKey = new SortKey();
		new SortKey();

		for (Integer y : (TreeSet<Integer>) pinnedIndices) {

			GridCell cell = (GridCell) cells.get(y);

			workKey.key = cell.getBounds().getStart();
			int index = Collections.binarySearch(flows, workKey, comparator);
			if (index < 0) {
				index = -index - 2;
			}

			if (index != -1) {
				cell.setAnchor(((SortKey) flows.get(index)).cell);
			}
		}
	}

	/**
	 * Rebuild the keys.
	 */
	public void rebuildKeys() {

		columnsByKey.clear();
		keys.clear();

		// sort ascending by the starting coordinate...
		Collections.sort(columns, new GridColumn.ColumnComparator());

		// rebuld the lookups...
		GridColumn column = null;
		for (Iterator sc = columns.iterator(); sc.hasNext();) {
			column = (GridColumn) sc.next();
			keys.add(new Integer(column.getStart()));
			columnsByKey.put(new Integer(column.getStart()), column);
		}
	}

	/**
	 * Copy values from another layout into this one.
	 * 
	 * @param source The source layout.
	 * @param pending True to copy the layout items along with the bounds.
	 */
	public void copyFrom(GridLayout source, boolean pending) {

		if (source == null) {
			CrystalAssert.check(false);
			throw new IllegalArgumentException();
		}

		// The copy starts from a reset, so every existing cell, column and index in this layout is
		// discarded first.
		reset();

		final int pendingCount = source.pendingCells.size();
		GridCell cell = null;
		GridCell workCell = null;
		GridCell subCell = null;
		Bounds bounds = null;
		int subCount = 0;

		for (int i = 0; i < pendingCount; ++i) {

			workCell = (GridCell) source.pendingCells.get(i);

			if (null != workCell) {
				cell = newPendingCell();
				if (pending) {
					cell.setItem(workCell.getItem());
				}
				subCount = workCell.getSubCount();

				for (int k = 0; k < subCount; ++k) {
					subCell = workCell.getSubCell(k);
					if (pending) {
						cell.setBoundsAndItem(subCell.getBounds(), subCell.getItem());
					} else {
						cell.setBoundsAndItem(subCell.getBounds(), null);
					}
				}
			} else {
				CrystalAssert.check(false);
			}
		}

		// Add the posted cells.
		final int postedCount = source.cells.size();

		for (int i = 0; i < postedCount; ++i) {
			workCell = (GridCell) source.cells.get(i);
			if (null == workCell) {
				CrystalAssert.check(false);
			} else if (!workCell.isHidden()) {
				if (pending) {
					// Hidden source cells are skipped, and every copied cell is added as flagged,
					// whatever its flag was in the source.
					addCell(workCell.getBounds(), workCell.getItem(), true);
				} else {
					addCell(workCell.getBounds(), null, true);
				}
			}
		}
	}

	/**
	 * Layout the cells.
	 * 
	 * @param stage The layout stage.
	 */
	public void layout(int stage) {

		prepareLayout();
		int count = cells.size();

		// Without cells or without any flagged cell, the layout returns unfrozen and leaves the
		// columns cleared.
		if ((count <= 0) || (flaggedCount <= 0)) {
			return; // not layed out, not frozen!
		}
		placeFlowCells();
		// The layout is frozen before the staged steps because shiftFrom and the other helpers
		// pick their frozen or unfrozen behaviour from this flag.
		frozen = true;

		if (STAGE_FREEZE == stage) {
			return;
		}
		count = columns.size();

		GridColumn columnAt = null;

		for (int i = 0; i < count; ++i) {
			columnAt = (GridColumn) columns.get(i);
			if (null == columnAt) {
				CrystalAssert.check(false);
			} else {
				columnAt.measure();
				columnAt.normalize();
			}
		}
		if (STAGE_COLUMNS == stage) {
			return;
		}
		// Offsets are computed before the keys are rebuilt, since the rebuild sorts columns by
		// their shifted starts.
		computeOffsets();
		rebuildKeys();

		if (STAGE_POSITION == stage) {
			return;
		}
		if (options.isMergeEnabled()) {
			placeMergedCells();
		}
		if (STAGE_SPLIT == stage) {
			return;
		}
		count = columns.size();
		committedSpan.reset();

		for (int i = 0; i < count; ++i) {

			columnAt = (GridColumn) columns.get(i);
			if (null == columnAt) {
				CrystalAssert.check(false);
			} else {
				// Each column's offset is set before its start and end are read, so the committed
				// span reflects the offset positions.
				columnAt.setOffset(options.getColumnOffset());
				final int start = columnAt.getStart();
				final int size = columnAt.getSize();
				final int end = columnAt.getEnd();
				if (0 == i) {
					committedSpan.setStart(end);
					committedSpan.setEnd(start);
				} else {
					// The span's start tracks the smallest column end and
					// its end the largest column start.
					if (end < committedSpan.getStart()) {
						committedSpan.setStart(end);
					}
					if (start > committedSpan.getEnd()) {
						committedSpan.setEnd(start);
					}
				}
			}
		}
		// Splitting runs last and can only narrow the committed span further.
		splitColumns();
	}

	private void placeFlowCells() {

		if (flowIndices.size() <= 0) {
			return;
		}
		GridColumn column = null;
		GridCell workCell = null;

		for (Integer flow : (TreeSet<Integer>) flowIndices) {

			workCell = (GridCell) cells.get(flow.intValue());
			column = placeCell(workCell);
		}
	}

	private void placeMergedCells() {

		if (!options.isMergedPlacement()) {
			return;
		}
		if (0 == pinnedIndices.size()) {
			return;
		}

		GridCell cell = null;
		Placement placement = null;
		GridColumn currentColumn = null;
		boolean inSpan = false;

		for (Integer pinned : (TreeSet<Integer>) pinnedIndices) {

			cell = (GridCell) cells.get(pinned.intValue());

			if (cell.isFloating()) {
				cell.resetPosition();
			}

			placement = new Placement(cell);
			// assignColumn appends a new column's key without sorting, so the keys are rebuilt
			// after each pinned cell before the next search.
			assignColumn(placement);
			currentColumn = placement.column;

			if (placement.createdColumn) {
				currentColumn.normalize();

				final int offset = currentColumn.getStart();
				final int size = currentColumn.getSize();

				final int end = offset + size;
				GridColumn columnAt = findColumnAfter(offset);

				if (columnAt != null) {
					final int columnEnd = columnAt.getEnd();
					if (columnEnd < end) {
						// When the following column ends before the new column does, content from
						// that end onward is pushed out by the overlap, and the new column is
						// moved back to its original start if that shift moved it.
						shiftFrom(columnEnd, end - columnEnd);
						if (currentColumn.getStart() != offset) {
							currentColumn.shiftBy(0, offset - currentColumn.getStart());
						}
					}
				}
				// A newly created column is moved past its own width, so the following cells sit
				// after it.
				currentColumn.shiftBy(0, size);
			} else {
				final int size = currentColumn.getSize();
				final int end = currentColumn.getEnd();
				currentColumn.normalize();
				// An existing column that grows on normalizing pushes everything after its old end
				// forward by the growth.
				shiftFrom(end, (currentColumn.getSize() - size));
			}
			rebuildKeys();
		}
	}

	private void assignColumn(Placement placement) {

		int count = columns.size();
		boolean searching = false;

		GridColumn thisColumn = null;

		if (count > 0) {

			ListSearch.SearchResult result = ListSearch.find(keys, new Integer(placement.cell.getBounds().getStart()), false, false);

			Integer columnKey = (Integer) result.value;
			int index = result.index;

			if (null != columnKey) {

				if (index < (count - 1)) {
					thisColumn = getColumnByIndex(index + 1);

					CrystalAssert.check(thisColumn != null);

					// A match on the key leads to a check of the column after it, and only when
					// that column lies within tolerance of the cell's start.
					if (thisColumn.accepts(placement.cell.getBounds().getStart(), options.getTolerance())) {
						searching = true;
					}
				}
			} else {

				GridColumn first = (GridColumn) columns.get(0);

				// if the first column is past the current cell
				// then indicate we should be placed there.
				if (first.getEnd() <= placement.cell.getBounds().getStart()) {
					thisColumn = first;
					searching = true;
				}
			}
		}

		if (searching) {

			// check if this guy is inside...
			if (thisColumn.canAccept(placement.cell.getBounds().getOffset(), placement.cell.getBounds().getSpan())) {

				thisColumn.addCell(placement.cell);

			} else {
				// try an insert operation.
				GridColumn.ColumnSplit split = new GridColumn.ColumnSplit();
				final int gap = options.getMinGap();
				if (thisColumn.tryInsert(placement.cell, gap, gap, split)) {
					// A successful insert rewrites the cell's bounds from the split result before
					// the cell is added.
					placement.cell.getBounds().copyRange(split.index, 0, split.bounds, 0);
					thisColumn.addCell(placement.cell);
				} else {
					searching = false;
					thisColumn = null;
				}
			}
		}

		if (!searching) {

			int offset = placement.cell.getBounds().getStart();
			GridColumn test = null;
			test = findColumnAt(offset);
			if (null != test) {
				// Starting one past an existing column keeps the new key distinct, so the map
				// entry for that column is not replaced.
				offset = test.getStart() + 1;
			}
			thisColumn = new GridColumn(offset, 0);

			placement.createdColumn = true;
			thisColumn.setAutoSized(true);

			Integer columnKey = new Integer(thisColumn.getStart());

			columns.add(thisColumn);

			keys.add(columnKey);
			columnsByKey.put(columnKey, thisColumn);

			thisColumn.addCell(placement.cell);
		}
		placement.column = thisColumn;
	}

	private void shiftFrom(int offset, int distance) {

		GridCell cell = null;
		int count = 0;

		// shift all cells/columns/etc from 'offset'.
		if (frozen) {
			count = columns.size();
			GridColumn column = null;

			for (int i = 0; i < count; ++i) {
				column = (GridColumn) columns.get(i);
				// When frozen, a column moves if either edge lies past the offset. Pinned cells
				// move only when their start is past it.
				if ((column.getEnd() > offset) || (column.getStart() > offset)) {
					column.shiftBy(0, distance);
				}
			}

			for (Integer pinned : (TreeSet<Integer>) pinnedIndices) {
				cell = (GridCell) cells.get(pinned.intValue());
				if (cell.getBounds().getStart() > offset) {
					cell.shift(0, distance, false);
				}
			}
		} else {

			count = cells.size();

			for (int i = 0; i < count; ++i) {
				cell = (GridCell) cells.get(i);
				// When unfrozen, a cell moves as soon as its end passes the offset, so cells that
				// straddle the offset move too.
				if (cell.getBounds().getEnd() > offset) {
					cell.shift(0, distance, false);
				}
			}
		}

		// also process any cells that are in a hidden state: shift each one
		// that ends past the offset.
		final int size = hiddenCells.size();
		for (int i = 0; i < size; ++i) {
			cell = (GridCell) hiddenCells.get(i);
			if (cell.getBounds().getEnd() > offset) {
				cell.shift(0, distance, false);
			}
		}
	}

	private GridColumn placeCell(GridCell cell) {

		if (cell == null) {
			CrystalAssert.check(false);
			throw new IllegalArgumentException();
		}
		GridColumn column = null;
		int offset = cell.getBounds().getEnd();

		Integer columnKey = findNearbyKey(offset);

		if (null != columnKey) {
			column = (GridColumn) columnsByKey.get(columnKey);

			if (column == null) {
				CrystalAssert.check(false);
				return null;
			}

			if (options.isSharingEnabled()) {
				if (column.canAccept(cell.getBounds().getOffset(), cell.getBounds().getSpan())) {
					column.addCell(cell);
				} else {
					GridColumn.ColumnSplit split = new GridColumn.ColumnSplit();
					final int gap = options.getMinGap();

					if (column.tryInsert(cell, gap, gap, split)) {
						cell.getBounds().copyRange(split.index, 0, split.bounds, 0);
						column.addCell(cell);
					} else {
						// A cell that fits neither way gets a new column keyed one below the
						// conflicting column's start, so the two keys stay distinct.
						offset = column.getStart() - 1;
						column = new GridColumn(offset, 0);
						columnKey = new Integer(column.getStart());
						columns.add(column);
						keys.add(columnKey);
						columnsByKey.put(columnKey, column);
						column.addCell(cell);
					}
				}
			} else {
				// just add it if sharing is disabled.
				column.addCell(cell);
			}
		} else {

			column = findColumnInRange(cell);

			if (null == column) {
				column = new GridColumn(offset, 0);
				columnKey = new Integer(column.getStart());
				columns.add(column);
				keys.add(columnKey);
				columnsByKey.put(columnKey, column);
			}
			column.addCell(cell);
		}
		return column;
	}

	/**
	 * Search around a specified location to see if an existing column can be found nearby.
	 * 
	 * @param position The location.
	 * @return Returns the key of the column at that location, otherwise 'null' is returned.
	 */
	private Integer findNearbyKey(int position) {

		Integer searchKey = new Integer(position);

		Integer previous = (Integer) ListSearch.find(keys, searchKey, false, false).value;

		if (previous != null) {
			// Both sides use a strict comparison with the tolerance, and the lower key is tried
			// first. For example, with a tolerance of 5 and position 100, a key of 96 matches and
			// a key of 95 does not.
			if (position - previous.intValue() < options.getTolerance()) {
				return previous;
			}
		}
		Integer next = (Integer) ListSearch.search(keys, searchKey, false, false).value;

		if (next != null) {
			if (next.intValue() - position < options.getTolerance()) {
				return next;
			}
		}
		return null;
	}

	private GridColumn findColumnInRange(GridCell cell) {

		if (null == cell) {
			CrystalAssert.check(false);
		}

		int offset = 0;
		int count = keys.size();
		GridColumn column = null;
		GridColumn.ColumnSplit split = null;

		final int gap = options.getMinGap();

		ListSearch.SearchResult result = ListSearch.find(keys, new Integer(cell.getBounds().getEnd()), false, false);

		Integer key = (Integer) result.value;
		int position = result.index;

		if (null == key) {
			return null;
		}

		// the first value is the value we will be looking for...
		offset = key.intValue();
		// The scan stops once a key drops below the cell's end minus half its length. For example,
		// an end of 200 and a length of 40 give a limit of 180.
		int limit = cell.getBounds().getEnd() - (cell.getBounds().getLength() / 2);

		while (offset >= limit) {

			column = (GridColumn) columnsByKey.get(new Integer(offset));

			if (column != null) {

				// If we can accept the cell as it is then accept it
				if (column.canAccept(cell.getBounds().getOffset(), cell.getBounds().getSpan())) {
					return column;
				}
				// If we can insert the cell we can accept it
				split = new GridColumn.ColumnSplit();
				if (column.tryInsert(cell, gap, gap, split)) {
					cell.getBounds().copyRange(split.index, 0, split.bounds, 0);
					return column;
				}
			}
			// Running past the last key ends the search with no column.
			position += 1;
			if (position >= count) {
				return null;
			}
			offset = ((Integer) keys.get(position)).intValue();
		}
		return null;
	}

	private void computeOffsets() {

		int count = columns.size(); // current count...

		if (count == 0) {
			return;
		}
		int offset = 0;

		GridColumn thisColumn = null;
		GridColumn nextColumn = null;

		int start = 0;
		int end = 0;
		int size = 0;
		int delta = 0;
		int span = 0;

		// first specialized check...
		if (1 == count) {

			thisColumn = (GridColumn) columns.get(0);

			start = thisColumn.getStart();
			size = thisColumn.getSize();
			delta = 0;

			if (thisColumn.isAutoSized()) {
				delta += start;
			}
			// For example, an auto-sized column starting at 30 with size 50 moves by 30 + 20 = 50.
			if (size > start) {
				delta += (size - start);
			}
			thisColumn.shiftBy(0, delta);
			return;
		}

		// the normal case is this:
		Collections.sort(columns, new GridColumn.ColumnComparator());

		for (int i = 0; i < count; ++i) {

			thisColumn = (GridColumn) columns.get(i);

			start = thisColumn.getStart();
			size = thisColumn.getSize();
			end = thisColumn.getEnd();

			if ((i + 1) < count) {
				nextColumn = (GridColumn) columns.get(i + 1);

				final int nextStart = nextColumn.getStart();
				nextColumn.getSize();
				final int nextEnd = nextColumn.getEnd();

				if (nextColumn.isAutoSized()) {
					// An auto-sized next column is measured by its start only; any other next
					// column is measured by its end, and by zero if its end is not past this
					// column's start.
					span = nextStart - start;
				} else if (nextEnd > start) {
					span = nextEnd - start;
				} else {
					span = 0;
				}
			} else {
				span = 0;
			}
			delta = 0;

			// For example, with a running offset of 40, a column starting at 30 with size 10 moves
			// by 10 + 10 = 20.
			if (start < offset) {
				delta = size + (offset - start);
			} else if (start == offset) {
				delta = size;
			} else if (end < offset) {
				delta = offset - end;
			}
			thisColumn.shiftBy(0, delta);

			// The running offset follows each column's shifted start, so later columns are placed
			// relative to earlier ones.
			offset = thisColumn.getStart() + span;
		}
	}

	private void splitColumns() {

		if (!options.isAligned()) {
			return;
		}
		final int count = columns.size();
		if (0 == count) {
			return;
		}
		int start = 0;
		int end = 0;
		int size = 0;
		int delta = 0;

		// sort ascending by the starting coordinate...
		Collections.sort(columns, new GridColumn.ColumnComparator());

		GridColumn thisColumn = null;
		GridColumn nextColumn = null;
		List newColumns = new ArrayList();
		GridColumn newColumn = null;

		int i = 0;

		// scan forwards....
		thisColumn = (GridColumn) columns.get(0);
		start = thisColumn.getStart();
		size = thisColumn.getSize();
		end = thisColumn.getEnd();
		// The first column is measured from coordinate zero, so a first column that ends beyond
		// the lead-in gets a split column at its end.
		delta = end - 0;

		if (delta > options.getLeadIn()) {
			newColumns.add(new GridColumn(end, end));
		}
		while (i < (count - 1)) {
			nextColumn = (GridColumn) columns.get(i + 1);

			start = nextColumn.getStart();
			size = nextColumn.getSize();
			end = nextColumn.getEnd();
			// The distance runs from the previous column's start to this column's end, and a split
			// is added only when it exceeds the lead-in.
			delta = end - thisColumn.getStart();

			if (delta > options.getLeadIn()) {
				// here we permit a lead in before we split the column.
				newColumns.add(new GridColumn(end, delta));
			}
			thisColumn = nextColumn;
			nextColumn = null;
			i += 1;
		}

		// add the new columns!
		final int columnCount = newColumns.size();

		Integer columnKey = null;

		for (i = 0; i < columnCount; ++i) {
			newColumn = (GridColumn) newColumns.get(i);
			columnKey = new Integer(newColumn.getStart());
			keys.add(columnKey);
			columnsByKey.put(columnKey, newColumn);
			columns.add(newColumn);
		}
		newColumns.clear();

		// Split columns are appended during the scan, so the list is sorted again before the span
		// is corrected.
		Collections.sort(columns, new GridColumn.ColumnComparator());

		// we now correct the band extent...
		final int lastItem = columns.size();
		if (lastItem > 0) {
			thisColumn = (GridColumn) columns.get(0);
			nextColumn = (GridColumn) columns.get(lastItem - 1);

			if (thisColumn.getEnd() < committedSpan.getStart()) {
				committedSpan.setStart(thisColumn.getEnd());
			}
			if (nextColumn.getStart() < committedSpan.getEnd()) {
				committedSpan.setEnd(nextColumn.getStart());
			}
		}
	}

	GridColumn findColumnAt(int offset) {

		GridColumn column = null;

		int count = 0;
		ListSearch.SearchResult result = ListSearch.search(keys, new Integer(offset), false, false);

		if (result.value == null) {
			return null;
		}

		column = (GridColumn) columnsByKey.get((Integer) result.value);
		if (null == column) {
			CrystalAssert.check(false);
			return null;
		}

		if (column.covers(offset)) {
			return column;
		}
		return null;
	}

	GridColumn findColumnAfter(int offset) {

		GridColumn column = null;

		// Keys may have been appended out of order, so they are sorted before searching.
		Collections.sort(keys);

		ListSearch.SearchResult result = ListSearch.search(keys, new Integer(offset), false, true);

		// if not found, then exit with null...
		if (result.value == null) {
			return null;
		}
		column = null;

		column = (GridColumn) columnsByKey.get((Integer) result.value);

		if (null == column) {
			CrystalAssert.check(false);
			return null;
		}
		return column;
	}

	GridColumn getColumnByIndex(int index) {

		// An index past the keys gives null instead of throwing.
		if (index >= keys.size()) {
			return null;
		}
		Integer columnKey = (Integer) keys.get(index);
		return (GridColumn) columnsByKey.get(columnKey);
	}

	private final class Placement {

		public GridCell cell;
		public GridColumn column;
		public boolean createdColumn;

		public Placement(GridCell cell) {
			this.cell = cell;
			this.column = null;
			this.createdColumn = false;
		}
	}
}

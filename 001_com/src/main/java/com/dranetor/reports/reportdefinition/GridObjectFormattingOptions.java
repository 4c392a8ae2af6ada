/*
 * Holds one LineInGridObjectOptions entry per LineInGridType, indexed by the type's index, plus an
 * enabled flag, and answers the grid's questions about each line's visibility, colour, style and
 * width. The static relatedLineTypes table links line types that must share a width.
 * setObjectOptions copies the new entry's rotation value to every linked entry, and
 * getEffectiveWidth counts that width once any line in the group is visible. Visibility is coupled
 * separately: setLineVisible switches the horizontal and vertical lines of a label area together.
 * The entries are persisted either through the plain archives, in type order, or through the
 * record archive between a header record and a closing record.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;
import java.util.Arrays;

public class GridObjectFormattingOptions
{
	// Per line type: number of linked line types, followed by up to three linked type indices (-1 when unused).
	private static int[][] relatedLineTypes = {
		{0, -1,-1,-1},
		{3, LineInGridType.cellsHorizontalLines.getIndex(), LineInGridType.columnGrandTotalLabel.getIndex(), LineInGridType.columnGrandTotalCell.getIndex()},
		{1, LineInGridType.columnLabelsBottomBorder.getIndex(), -1,-1},
		{1, LineInGridType.cellsBottomBorder.getIndex(), -1,-1},
		{0, -1,-1,-1},
		{1, LineInGridType.columnLabelsLeftBorder.getIndex(), -1,-1},
		{3, LineInGridType.cellsVerticalLines.getIndex(), LineInGridType.rowGrandTotalLabel.getIndex(), LineInGridType.rowGrandTotalCell.getIndex()},
		{0, -1,-1,-1},
		{0, -1,-1,-1},
		{1, LineInGridType.rowLabelsTopBorder.getIndex(), -1,-1},
		{1, LineInGridType.rowLabelsRightBorder.getIndex(), -1,-1},
		{1, LineInGridType.cellsRightBorder.getIndex(), -1,-1},
		{3, LineInGridType.columnLabelsVerticalLines.getIndex(), LineInGridType.rowGrandTotalLabel.getIndex(), LineInGridType.rowGrandTotalCell.getIndex()},
		{3, LineInGridType.rowLabelsHorizontalLines.getIndex(), LineInGridType.columnGrandTotalCell.getIndex(), LineInGridType.columnGrandTotalLabel.getIndex()},
		{1, LineInGridType.rowLabelsBottomBorder.getIndex(), -1,-1},
		{1, LineInGridType.columnLabelsRightBorder.getIndex(), -1,-1},
		{3, LineInGridType.rowGrandTotalLabel.getIndex(), LineInGridType.cellsVerticalLines.getIndex(), LineInGridType.columnLabelsVerticalLines.getIndex()},
		{3, LineInGridType.rowGrandTotalCell.getIndex(), LineInGridType.cellsVerticalLines.getIndex(), LineInGridType.columnLabelsVerticalLines.getIndex()},
		{3, LineInGridType.columnGrandTotalLabel.getIndex(), LineInGridType.cellsHorizontalLines.getIndex(), LineInGridType.rowLabelsHorizontalLines.getIndex()},
		{3, LineInGridType.columnGrandTotalCell.getIndex(), LineInGridType.cellsHorizontalLines.getIndex(), LineInGridType.rowLabelsHorizontalLines.getIndex()}
	};
	
	private boolean enabled = false;
	/**
	 * Sized to the number of line types, so getIndex() of any type is a valid slot. Both
	 * constructors fill every slot, so lookups start with no null entries.
	 */
	private final LineInGridObjectOptions[] objectOptions = new LineInGridObjectOptions[LineInGridType.getAllTypes().length];

	public GridObjectFormattingOptions()
	{
		// Start from the beginning and go all the way through, ensuring that there's no nulls in there.
		for (int i=0; i<objectOptions.length; i++)
		{
			objectOptions[i] = new LineInGridObjectOptions();
		}

		// Hides the grand-total lines by default. The loop walks the indices from
		// rowGrandTotalCell to columnGrandTotalLabel inclusive, so it relies on those types being
		// numbered contiguously with rowGrandTotalCell first. None of these types is in
		// setLineVisible's switch, so only their own entries change.
		for (int i=LineInGridType.rowGrandTotalCell.getIndex(); i<=LineInGridType.columnGrandTotalLabel.getIndex(); ++i)
		{
			setLineVisible(LineInGridType.fromIndex(i), false);
		}
	}

	/**
	 * Copies the enabled flag and builds a new entry from each source entry, so the two objects
	 * share no entry references. Unlike the default constructor, it does not re-hide the
	 * grand-total lines; it keeps whatever the source had.
	 */
	public GridObjectFormattingOptions(GridObjectFormattingOptions copyFrom)
	{
		enabled = copyFrom.enabled;
		for (int i=0; i<objectOptions.length; i++)
		{
			objectOptions[i] = new LineInGridObjectOptions(copyFrom.objectOptions[i]);
		}
	}

	/**
	 * Sets the entry's enabled flag. For the horizontal and vertical lines inside the row-label
	 * and column-label areas, the other direction follows: hiding rowLabelsHorizontalLines also
	 * hides rowLabelsVerticalLines. Other types, including those linked in relatedLineTypes, are
	 * left alone.
	 */
	void setLineVisible(LineInGridType linesInGridType, boolean visible)
	{
		getObjectOptions(linesInGridType).setEnabled(visible);
		
		// handle subboxes
		switch(linesInGridType)
		{
		case rowLabelsHorizontalLines:
			getObjectOptions(LineInGridType.rowLabelsVerticalLines).setEnabled(visible);
			break;
		case rowLabelsVerticalLines:
			getObjectOptions(LineInGridType.rowLabelsHorizontalLines).setEnabled(visible);
			break;
		case columnLabelsHorizontalLines:
			getObjectOptions(LineInGridType.columnLabelsVerticalLines).setEnabled(visible);
			break;
		case columnLabelsVerticalLines:
			getObjectOptions(LineInGridType.columnLabelsHorizontalLines).setEnabled(visible);
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up by the type's index. A null type trips the assertion when assertions are on;
	 * otherwise getIndex throws NullPointerException.
	 */
	public LineInGridObjectOptions getObjectOptions(LineInGridType linesInGridType)
	{
		assert(linesInGridType != null);
		return objectOptions[linesInGridType.getIndex()];
	}
	
	/**
	 * Stores the given object itself rather than a copy, so later changes by the caller show here.
	 * options must not be null, because its rotation is read right after.
	 */
	public void setObjectOptions(LineInGridType linesInGridType, LineInGridObjectOptions options)
	{
		assert(linesInGridType != null);
		objectOptions[linesInGridType.getIndex()] = options;
		
		// Its width is passed as the line style to propagate; the linked entries receive it
		// through setRotation.
		propagateLineStyle(linesInGridType, options.getRotation());
	}
	
	/**
	 * Writes lineStyle through setRotation into every type linked to linesInGridType; the given
	 * type's own entry is not touched. Types whose table row has a count of 0 change nothing.
	 */
	private void propagateLineStyle(LineInGridType linesInGridType, int lineStyle)
	{
		int count = getLinkedCount(linesInGridType);
		for (int i=0; i<count; i++)
		{
			LineInGridObjectOptions options = getObjectOptions(getLinkedType(linesInGridType, i));
			options.setRotation(lineStyle);
		}		
	}
	
	/**
	 * Reads column 0 of the table row at the type's index. For a row of the form {3, a, b, c} this
	 * gives 3.
	 */
	private static int getLinkedCount(LineInGridType linesInGridType)
	{
		assert(linesInGridType != null);
		return relatedLineTypes[linesInGridType.getIndex()][0];
	}

	/**
	 * index is zero-based over the linked types, so index 0 reads column 1. With a count of 1,
	 * only index 0 passes the assertion, so the -1 padding is not reached.
	 */
	private static LineInGridType getLinkedType(LineInGridType linesInGridType, int index)
	{
		assert(index < getLinkedCount(linesInGridType));
		return LineInGridType.fromIndex(relatedLineTypes[linesInGridType.getIndex()][index+1]);
	}

	public Color getLineColor(LineInGridType linesInGridType)
	{
		LineInGridObjectOptions options = getObjectOptions(linesInGridType);
		return options.getColor();
	}
	
	void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * The width is kept in the entry's rotation field, the same value propagateLineStyle writes
	 * into linked entries.
	 */
	public int getLineWidth(LineInGridType linesInGridType)
	{
		LineInGridObjectOptions options = getObjectOptions(linesInGridType);
		return options.getRotation();
	}

	/* the width counts when the line or any of its linked lines is visible */
	int getEffectiveWidth(LineInGridType linesInGridType)
	{
		LineInGridObjectOptions options = getObjectOptions(linesInGridType);
		int width = options.getRotation();
		boolean visible = options.isEnabled();

		// Any enabled linked line makes the shared width count. The assertion checks that the
		// linked widths were kept equal by setObjectOptions.
		int linkedLineCount = getLinkedCount(linesInGridType);
		for (int i=0; i<linkedLineCount; i++)
		{
			options = getObjectOptions(getLinkedType(linesInGridType, i));
			visible |= options.isEnabled();
			assert(options.getRotation() == width);
		}
		
		// Example: own width 20 with this line disabled and one linked line enabled returns 20.
		// With the line and all linked lines disabled it returns 0.
		return visible ? width : 0;
	}
	
	public LineStyle getLineStyle(LineInGridType linesInGridType)
	{
		LineInGridObjectOptions options = getObjectOptions(linesInGridType);
		return options.getLineStyle();
	}
	
	public boolean isLineVisible(LineInGridType linesInGridType)
	{
		LineInGridObjectOptions options = getObjectOptions(linesInGridType);
		return options.isEnabled();
	}

	/**
	 * Entries are compared slot by slot with Arrays.equals, which calls
	 * LineInGridObjectOptions.equals. The exact class check means a subclass instance never equals
	 * a base instance.
	 */
	@Override
	public boolean equals(Object other)
	{
		if (other == this)
			return true;
		
		if (other == null || getClass() != other.getClass())
			return false;
		
		GridObjectFormattingOptions y = (GridObjectFormattingOptions)other;
		if (enabled != y.enabled)
			return false;
		
		if (!Arrays.equals(objectOptions, y.objectOptions))
			return false;
		
		return true;
	}

	@Override
	public int hashCode()
	{
		// Starts from a seed of 19 and folds in the flag, then each entry in slot order, with
		// multiplier 37. These are the same fields equals compares, and a null entry would throw
		// here.
		int hash = 19;
		hash = 37 * hash + EqualsUtil.getHashCode(enabled);
		for (LineInGridObjectOptions subObject : objectOptions)
		{
			hash = 37 * hash + subObject.hashCode();
		}
		return hash;
	}

	/**
	 * Exchanges each row-side line type's entry with its column-side counterpart, for example
	 * rowLabelsTopBorder with columnLabelsLeftBorder and cellsVerticalLines with
	 * cellsHorizontalLines. The ten pairs name twenty distinct types, so calling this twice
	 * restores the original layout. The relatedLineTypes table itself does not move.
	 */
	void swapLineOptionPairs()
	{
		swapOptions(LineInGridType.rowLabelsTopBorder.getIndex(), LineInGridType.columnLabelsLeftBorder.getIndex());
		swapOptions(LineInGridType.rowLabelsBottomBorder.getIndex(), LineInGridType.columnLabelsRightBorder.getIndex());
		swapOptions(LineInGridType.rowLabelsLeftBorder.getIndex(), LineInGridType.columnLabelsTopBorder.getIndex());
		swapOptions(LineInGridType.rowLabelsRightBorder.getIndex(), LineInGridType.columnLabelsBottomBorder.getIndex());

		swapOptions(LineInGridType.rowLabelsVerticalLines.getIndex(), LineInGridType.columnLabelsHorizontalLines.getIndex());
		swapOptions(LineInGridType.rowLabelsHorizontalLines.getIndex(), LineInGridType.columnLabelsVerticalLines.getIndex());
		swapOptions(LineInGridType.cellsVerticalLines.getIndex(), LineInGridType.cellsHorizontalLines.getIndex());

		swapOptions(LineInGridType.cellsBottomBorder.getIndex(), LineInGridType.cellsRightBorder.getIndex());
		swapOptions(LineInGridType.rowGrandTotalCell.getIndex(), LineInGridType.columnGrandTotalCell.getIndex());
		swapOptions(LineInGridType.rowGrandTotalLabel.getIndex(), LineInGridType.columnGrandTotalLabel.getIndex());
	}
	
	/**
	 * Swaps the object references held in the two slots; the entries themselves are not changed.
	 */
	private final void swapOptions(int a, int b)
	{
		LineInGridObjectOptions saved;
		saved = objectOptions[b];
		objectOptions[b] = objectOptions[a];
		objectOptions[a] = saved;
	}
	
	/**
	 * Writes every entry in the order of LineInGridType.getAllTypes(), and load reads in the same
	 * order, so that order must match between the two. The enabled flag is not written.
	 */
	public void save(IOutputArchive archive) throws SaveLoadException, ArchiveException
	{
		LineInGridType[] linesInGridTypes = LineInGridType.getAllTypes();
		for (LineInGridType linesInGridType : linesInGridTypes)
		{
			LineInGridObjectOptions options = getObjectOptions(linesInGridType);
			options.save(archive);
		}
	}
	
	/**
	 * Loads into the existing entries in place, so they must be non-null, as the constructors
	 * leave them.
	 */
	void load(IInputArchive archive) throws ArchiveException, SaveLoadException
	{
		LineInGridType[] linesInGridTypes = LineInGridType.getAllTypes();
		for (LineInGridType linesInGridType : linesInGridTypes)
		{
			LineInGridObjectOptions options = getObjectOptions(linesInGridType);
			options.load(archive);
		}
	}

	void saveRecords(ITslvOutputRecordArchive record) throws SaveLoadException, ArchiveException
	{
		// Sequence: a header record holding the type count, then each entry's records in
		// getAllTypes() order, then an empty closing record. loadRecords expects exactly this
		// sequence with the same record ids.
		record.startRecord(8684, 3072, 1);
		final int count = LineInGridType.getAllTypes().length;
		// The count goes out as an unsigned 16-bit value, and the assertion fixes the expected
		// number of types at 20.
		assert(count == 20);
		record.storeInt16u(count);
		record.endRecord();
		
		LineInGridType[] LineInGridTypes = LineInGridType.getAllTypes();
		for (LineInGridType LineInGridType : LineInGridTypes)
		{
			LineInGridObjectOptions io = getObjectOptions(LineInGridType);
			io.saveRecord(record);
		}
		
		record.startRecord(8685, 3072, 0);
		record.endRecord();

	}
	
	/**
	 * Reads the header, skipping anything after the count. It then replaces every slot with a
	 * freshly loaded entry rather than loading in place, and finally consumes the closing record.
	 * version is passed through to each entry's loadRecord.
	 */
	void loadRecords(ITslvInputRecordArchive ra, int version) throws SaveLoadException, ArchiveException
	{
		ra.loadNextRecord(8684, 3072, version);
		int count = ra.loadInt16u();
		assert(count == 20);
		ra.skipRestOfRecord();
		
		LineInGridType[] lineInGridTypes = LineInGridType.getAllTypes();		
		for (LineInGridType lineInGridType : lineInGridTypes)
		{
			LineInGridObjectOptions io = new LineInGridObjectOptions();
			io.loadRecord(ra, version);
			objectOptions[lineInGridType.getIndex()] = io;
		}
		
		ra.loadNextRecord(8685, 3072, version);
		ra.skipRestOfRecord();
		
	}
}

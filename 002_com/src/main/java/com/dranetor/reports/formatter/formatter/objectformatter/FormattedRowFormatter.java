package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataPosition;

/**
 * This class formats a FormattedRow
 */
class FormattedRowFormatter extends ContainerObjectFormatter
{
	
	/**
	 * This is a FormattedRow
	 */
	protected FormattedRow row = null;
	
	/**
	 * The width of a column
	 */
	private final int columnWidth;
	
	/**
	 * The gap between one column and the next
	 */
	private final int columnGap;
	
	/**
	 * The maximum column count
	 */
	private final int columnCount;
	
	/**
	 * True if the formatted row is full
	 */
	protected boolean containerFull = false;
	
	/**
	 * Cut offset this container has, in twips
	 */
	private final int initialCutOffset;
    
    /**
     * Data position range that can be printed on the row.
     */
    protected final RepeatingState dataRange;
    
	/**
	 * Constructor
	 * @param formatter The object formatter
	 * @param objectFormattingOptions The formatting options for the row formatter
	 * @param width The column width
	 * @param gap The distance between columns
	 * @param range The range of data that can be formatted on this row
	 */
	public FormattedRowFormatter(IObjectFormatter formatter, ObjectFormattingOptions objectFormattingOptions, int width, int gap, RepeatingState range)
	{
		// computeColumnCount reads options, columnWidth and columnGap, so it must run after
		// super() and after the width and gap are stored.
		super(formatter, objectFormattingOptions);
		this.columnWidth = width;
		this.columnGap = gap;
		this.columnCount = computeColumnCount();
        this.dataRange = range;
		// On a page continued horizontally, every column slot is shifted left by the cut already
		// consumed. Otherwise the shift is 0.
		this.initialCutOffset = objectFormattingOptions.hasKeepState() ? objectFormattingOptions.keepState.getTotalCutPosition() : 0;
	}


	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.BaseObjectFormatter#computeSize()
	 */
	@Override
	protected TwipSize computeMaxSize()
	{
		// The size is the visible part of the next free column slot, with the slot index equal to
		// the child count, clamped to [0, maximum width]. Example: width 1000, gap 100, 2
		// children, no cut, maximum width 3000 gives left 2200 and right 3200 clamped to 3000, so
		// the size is 800 wide.
		int left = row.getChildCount() * (columnWidth + columnGap) - initialCutOffset;
		int right = left + columnWidth;

		if (left < 0)
		{
			left = 0;
		}
		else if (left > options.getMaximumWidth())
		{
			left = options.getMaximumWidth();
		}
		if (right < 0)
		{
			right = 0;
		}
		else if (right > options.getMaximumWidth())
		{
			right = options.getMaximumWidth();
		}
		// A slot lying wholly left of 0 or wholly right of the maximum width yields width 0.
		return new TwipSize(right - left, options.getMaximumHeight());
	}
	
	
	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.BaseObjectFormatter#onObjectAdded(IFormattedObject)
	 */
	@Override
	protected void onObjectAdded(IFormattedObject addedObject)
	{
	}
	
	
	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.BaseObjectFormatter#onObjectRemoved(IFormattedObject)
	 */
	@Override
	protected void removeRepeatedHeader(IFormattedObject removedObject)
	{
	}
	
	
	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.BaseObjectFormatter#formatContents()
	 */
	@Override
	protected void prepareFormat() throws GeneralException
	{
		// The row is built once and kept, so later passes add to the same row.
		if (row == null)
		{
			row = new FormattedRow(options.hiddenState, options.keepState);
		}
		
		// The base formatting works on container, so it must point at the row first.
		container = row;
		super.prepareFormat();

		// The override of insertVerticalBreak only records containerFull. The base full flag is
		// raised here, after the base pass, and never once the end of the report is reached.
		if (!isForced() && containerFull && !isFinished())
		{
			setForced(true);
			// Any recorded break position must be the last data position already on the row.
			CrystalAssert.ASSERT(getBreakPosition() == null || getBreakPosition().equals(container.findLastDataPosition(false)));
		}
		if (isForced() && !isFinished())
		{
			// This calls the base implementation directly, because this class's override only sets
			// the local flag.
			super.insertVerticalBreak();
		}
	}

	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.BaseObjectFormatter#isFull()
	 */
	@Override
	protected boolean canBreakOnPage()
	{
		CrystalAssert.ASSERT(row.getChildCount() < columnCount, "Failed Assert: formattedRow.getNContainedObjects () < nColumns,");
		// The row counts as full while one slot is still free. Example: with 3 columns it is full
		// at 2 children, and with 1 column it is full while empty.
		return row.getChildCount() >= columnCount - 1;
	}

	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.BaseObjectFormatter#tryAddObject(IFormattedObject, ObjectFormattingResults)
	 */
	@Override
	protected boolean addObjectToContainer(IFormattedObject object, ObjectFormattingResults objectFormattingResults) throws GeneralException
	{
		boolean objectAdded = super.addObjectToContainer(object, objectFormattingResults);
		if (objectAdded && state != objectFormattingResults.state)
		{
			// The only change of continued state expected from an added column is clearing it.
			CrystalAssert.ASSERT(objectFormattingResults.state == null);
			state = objectFormattingResults.state;
		}

		return objectAdded;
	}

	/**
	 * canAcceptPosition
	 *
	 * @param newPos the position to check
	 * @return boolean
	 */
	@Override
	protected boolean isPositionAllowed(DataPosition newPos)
	{
		if (!super.isPositionAllowed(newPos))
			return false;
		CrystalAssert.ASSERT(row.getChildCount() <= columnCount, "Failed Assert: formattedRow.getNContainedObjects () <= nColumns");
		// No position is taken once every column slot holds an object.
		if (row.getChildCount() >= columnCount)
			return false;
		if (needsNewPage)
			return false;
		return true;
	}

	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.BaseObjectFormatter#markContainerFull()
	 */
	@Override
	protected void insertVerticalBreak()
	{
		// This only records the request. formatContents turns it into the base full state.
		containerFull = true;
	}

	/**
	 * Whether two group paths differ at any of the levels 1 to level. A path shorter than level
	 * throws ArrayIndexOutOfBoundsException, which the section tracker catches.
	 */
	static boolean pathsDiffer(GroupPath first, GroupPath second, int level)
	{
		for (int i = 1; i <= level; i++)
		{
			if (first.getGroupIndex(i) != second.getGroupIndex(i))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * computeColumnCount
	 * @return int
	 */
	private int computeColumnCount()
	{
		int nMaximumWidth = options.getMaximumWidth();
		if (options.distanceToHorizontalBreak > 0)
			nMaximumWidth = options.distanceToHorizontalBreak;
		// The gap is added to the space because the last column needs no trailing gap. Example:
		// space 5000, column 1000, gap 100 gives 5100 / 1100 = 4, because 4 columns need 4300 and
		// 5 need 5400.
		int nColumns = (nMaximumWidth + columnGap) / (columnWidth + columnGap);
		// At least one column is used even when a single column is wider than the space.
		if (nColumns < 1)
			nColumns = 1;
		return nColumns;
	}

	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.BaseObjectFormatter#layoutColumns()
	 */
	@Override
	protected void finishFormatting()
	{
		TwipSize formattedRowSize = row.getSize();
		int rowRight = formattedRowSize.getWidth();
		int rowHeight = formattedRowSize.getHeight();

		int nColumnsPopulated = row.getChildCount();

		// Compute the new right edge of the row from the populated columns.
		if (nColumnsPopulated > 0)
		{
			// This is the right edge of the last populated column, less the cut. Example: 3
			// columns of 1000 with gap 100 and no cut give 3300.
			rowRight = nColumnsPopulated * columnWidth + (nColumnsPopulated - 1) * columnGap - initialCutOffset;
			if (rowRight > options.getMaximumWidth())
				rowRight = options.getMaximumWidth();
		}

		for (int i = 0; i < nColumnsPopulated; i++)
		{
			IFormattedObject object = row.getChild(i);
			if (object instanceof FormattedDrawingObject)
			{
				// drawing objects are not positioned as columns
				continue;
			}
			TwipSize objectSize = object.getSize();
			int yPos = 0;
			if (object.isPrintedAtBottom())
			{
				// Bottom-of-page objects stretch the row to the maximum height and sit against its
				// bottom.
				int maxHeight = options.getMaximumHeight();
				if (rowHeight < maxHeight)
					rowHeight = maxHeight;
				yPos = rowHeight - objectSize.cy;
			}
			// Columns wholly left of the cut keep a negative x. Only a column straddling 0 is
			// moved to 0.
			int xPos = i * (columnWidth + columnGap) - initialCutOffset;
			if (xPos < 0 && xPos + columnWidth > 0)
				xPos = 0; // This is a formatted object that is cut, so it is positioned at 0.
			TwipPoint pos = new TwipPoint(xPos, yPos);
			row.setPosition(object, pos);
			TwipSize fullSize = object.getNaturalSize();
			// Row height follows each object's full size, not its visible size.
			if (rowHeight < fullSize.getHeight())
				rowHeight = fullSize.getHeight();
		}

		// The row never becomes smaller than its current size.
		if (rowRight < formattedRowSize.getWidth())
		{
			rowRight = formattedRowSize.getWidth();
		}

		if (rowHeight < formattedRowSize.getHeight())
		{
			rowHeight = formattedRowSize.getHeight();
		}
		// The size is set only when it changed.
		if (rowRight != formattedRowSize.getWidth() || rowHeight != formattedRowSize.getHeight())
		{
			row.setSize(new TwipSize(rowRight, rowHeight));
		}

	}

	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.BaseObjectFormatter#allowsPartialColumns()
	 */
	@Override
	protected boolean FormatHeader()
	{
		return true;
	}
	

	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.BaseObjectFormatter#handleLastColumn(IFormattedObject, ObjectFormattingResults)
	 */
	@Override
	protected void updateHorizontalState(IFormattedObject newObject, ObjectFormattingResults objectFormattingResults)
	{
		// The new object has already been added, so its slot is childCount - 1. The base handling
		// runs only when that column starts inside the maximum width and ends past it.
		int xofNewObject = (row.getChildCount() - 1) * (columnWidth + columnGap) - initialCutOffset;
		int rightOfNewObject = xofNewObject + columnWidth; 
		if (xofNewObject < options.getMaximumWidth() && rightOfNewObject > options.getMaximumWidth())
		{
			super.updateHorizontalState(newObject, objectFormattingResults);
		}
	}

	/**
	 * @see BaseObjectFormatter#createContinuation(BaseObjectFormatter, ObjectFormattingResults)
	 */
	@Override
	protected IFormattedObject applyChildResult(ContainerObjectFormatter formatter, ObjectFormattingResults objectFormattingResults) throws GeneralException
	{
		// The continuation starts a fresh row, so a pending full request is dropped before it is
		// built.
		containerFull = false;
		return super.applyChildResult(formatter, objectFormattingResults);
	}


    /**
     * @see com.dranetor.reports.formatter.formatter.objectformatter.BaseObjectFormatter#getDataRange()
     */
    @Override
    protected RepeatingState getRepeater()
    {
        return this.dataRange;
    }


    /**
     * @see com.dranetor.reports.formatter.formatter.objectformatter.BaseObjectFormatter#canUseFullPage(boolean)
     */
    @Override
    protected boolean shouldRepeatHeader(boolean lastObject)
    {
        return options.isFullPageAvailable();
    }
    

    /**
     * @see com.dranetor.reports.formatter.formatter.objectformatter.BaseObjectFormatter#allowsBreakAt(com.dranetor.reports.dataengine.DataPosition) 
     */
    @Override
    protected boolean hasStateAt(DataPosition position)
    {
        return true;
    }


	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.BaseObjectFormatter#getHorizontalState(DataPosition)
	 */
	@Override
	protected FormattedContainerHorizontalState getStateAt(DataPosition dataPosition)
	{
		// A horizontal state is only created when the next item on the row is cut.
		int xofNewObject = row.getChildCount() * (columnWidth + columnGap) - initialCutOffset;
		int rightOfNewObject = xofNewObject + columnWidth; 
		// Here the next slot starts left of 0 and ends right of it, which means initialCutOffset
		// splits it.
		if (xofNewObject < 0 && rightOfNewObject > 0)
		{
			return super.getStateAt(dataPosition);
		}
		else
		{
			return null;
		}		
	}
}

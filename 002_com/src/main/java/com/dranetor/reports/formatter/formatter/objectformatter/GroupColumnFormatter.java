package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CrystalIndexOutOfBoundsException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.reportdefinition.ReportHelper;

/**
 * This class represents the layout of objects in a column.
 * 
 */
class GroupColumnFormatter extends ColumnFormatter
{

	/**
	 * The current group path.
	 */
	protected GroupPath currentGroupPath = null;

	/**
	 * Position up to which children are laid out.
	 * 
	 * If this object is not null, then we should stop at this data position.
	 */
	private DataPosition layoutPosition = null;

	/**
	 * Height of different group levels, used for figuring if there are underlayed sections.
	 */
	private int[] groupAreaHeights = new int[2 + ReportHelper.getGroupAreaPairs(getReportDefinition()).size()
		+ 1]; // report header + page header + group areas + detail area 

	/**
	 * The top position at which we are already measured.
	 */
	private int savedColumnTop = 0;
	
	/**
	 * Number of children whose size has been measured.
	 * <i>processedChildCount</i> children are measured and the top position
	 * at which the measured is saved in <i>savedColumnTop</i>.
	 */
	private int processedChildCount = 0;
	
    /**
     * Range of data covered by this column
     */
    protected final DataPositionRange range;

	/**
	 * Constructor 
	 * 
	 * @param formatter the report object formatter
	 * @param objectFormattingOptions options for a specific object
	 * @param columnIndex the index of the column 
	 * @param range the range of data covered by this column
	 */
	public GroupColumnFormatter(IObjectFormatter formatter, ObjectFormattingOptions objectFormattingOptions, int columnIndex, DataPositionRange range)
	{
		super(formatter, objectFormattingOptions, columnIndex);
		this.range = range;
	}

	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.ColumnObjectFormatter#formatAt(DataPosition, ObjectFormattingResults)
	 */
	@Override
	protected IFormattedObject formatAt(DataPosition dataPosition, ObjectFormattingResults objectFormattingResults) throws GeneralException
	{
		// A break request left by an earlier position must not carry into this one.
		this.breakPending = false;
		updateGroupPath(dataPosition);
		return super.formatAt(dataPosition, objectFormattingResults);
	}

	/**
	 * Method updateGroupPath
	 * @param dataPosition
	 */
	final void updateGroupPath(DataPosition dataPosition) throws GeneralException
	{
		// During group layout, layoutPosition makes the last child count as followed by
		// dataPosition, both in getNextPosition and in accumulateHeight. It is cleared right
		// after, so normal layout treats the last child as last.
		if (usesGroupLayout())
		{
			// Note the position to lay out up to.
			layoutPosition = dataPosition;
			
			layoutColumns();
			
			// Layout is done, clear the position again.
			layoutPosition = null;

			computedSize = computeSize();
		}
		try
		{
			// The group path changes only outside page areas and only to a non-null path.
			// Otherwise, including after a data engine failure, the previous path is kept.
			if (!dataPosition.isPageArea())
			{
				GroupPath groupPath = formattingDataSource.getGroupPath();
				if (groupPath != null)
				{
					currentGroupPath = groupPath;
				}
			}
		}
		catch (DataEngineException e)
		{
			CrystalAssert.ASSERT(false, e.getMessage());
		}
	}

	/**
	 * Method positionChildren
	 * @param positioningInfo
	 */
	@Override
	protected void positionChildren(ColumnFormatterPositioningInfo positioningInfo)
	{
		positioningInfo.bodyObjects = null;
		// Layout is incremental: children already measured keep their positions, and only children
		// from processedChildCount on are placed, starting at savedColumnTop.
		positioningInfo.currentTop = savedColumnTop;
		int length = formattedColumn.getChildCount();
		for(int i=processedChildCount; i<length; i++)
		{
			positionChild(positioningInfo, i);
		}
		
		// Now we know the group area (table) heights. We have to save those to figure out
		// where the underlays are.
		for(int i=0; i<groupAreaHeights.length; i++)
		{
			// The column is at least as tall as any recorded group area, so underlays fit.
			if (positioningInfo.columnHeight < groupAreaHeights[i])
			{
				positioningInfo.columnHeight = groupAreaHeights[i];
			}
		}
		// These values are saved so the next call resumes after the children placed here.
		savedColumnTop = positioningInfo.currentTop;
		processedChildCount = length;
	}

	/**
	 * Method getNextPosition
	 * @param index
	 * @param childCount
	 * @return DataPosition
	 */
	protected DataPosition getNextPosition(int index, int childCount)
	{
		DataPosition nextPosition = null;
		if (index + 1 < childCount)
		{
			// For the last child the next position is the pending layoutPosition, which is null
			// outside group layout.
			nextPosition = formattedColumn.getChild(index + 1).getFirstDataPosition(true);
		}
		else
		{
			nextPosition = layoutPosition;
		}
		return nextPosition;
	}
	
	/**
	 * Method accumulateHeight
	 * @param heightSoFar
	 * @param previousObject
	 * @param index
	 * @return int
	 */
	@Override
	protected int accumulateHeight(int heightSoFar, IFormattedObject previousObject, int index)
	{
		DataPosition previousPosition = previousObject.getLastDataPosition(true);
		// By default the gap left by the previous object is its own height. With an underlayed
		// section, the bottom is recorded per area and the gap becomes the underlayed area height.
		int groupShim = previousObject.getHeight();
		
		// If the current object has an underlay section, then we might need to consider the size
		// of that as well.
		if (((FormattedObjectContainer) previousObject).hasUnderlayedSection())
		{
			final int REPORT_HEADER_INDEX = 1;		// ReportHeader at 1
			final int PAGE_HEADER_INDEX = 0;		// PageHeader at 0
			// Slots: 0 page header, 1 report header, then the group areas at 2 + group number, and
			// the detail area after them.
			final int DETAIL_AREA_INDEX = 1 + ReportHelper.getGroupAreaPairs(getReportDefinition()).size() + 1; // DetailArea after groups, at the end of list

			if (previousPosition.isReportHeader())
			{
				groupAreaHeights[REPORT_HEADER_INDEX] = heightSoFar + previousObject.getHeight();
			}
			else if (previousPosition.isPageHeader())
			{
				groupAreaHeights[PAGE_HEADER_INDEX] = heightSoFar + previousObject.getHeight();
			}
			else if (previousPosition.isGroupHeader())
			{
				final int groupAreaOffset = REPORT_HEADER_INDEX + 1; // Group Areas are between Report Header and Detail Area.
				int index2 = groupAreaOffset + previousPosition.getSectionCode().getGroupN();
				groupAreaHeights[index2] = heightSoFar + previousObject.getHeight();
			}
			else if (previousPosition.isDetailArea())
			{
				groupAreaHeights[DETAIL_AREA_INDEX] = heightSoFar + previousObject.getHeight();
			}
			groupShim = ((FormattedArea)previousObject).getUnderlayedAreaHeight();
		}
		
		int childCount = currentContainer.getChildCount();
		// An object is also treated as not last while a layout position is pending.
		boolean isNotLastObject = (index + 1 < childCount) || (layoutPosition != null);
		if (isNotLastObject)
		{
			DataPosition nextPosition = getNextPosition(index, childCount);
			boolean groupShiningOptionOn = true;

			int bottomPosition = heightSoFar + previousObject.getHeight();
			boolean canBreakBetweenvalues = canBreakBetween(previousPosition, nextPosition,
				currentGroupPath);
			if (canBreakBetweenvalues)
			{
				// Before a report footer the break bottom uses the gap but is still raised to the
				// recorded area heights. Any other breakable boundary just advances by the gap.
				if (nextPosition.isReportFooter())
				{
					bottomPosition = heightSoFar + groupShim;
				}
				else
				{
					groupShiningOptionOn = false;
					heightSoFar = heightSoFar + groupShim;
				}				
			}

			if (groupShiningOptionOn)
			{
				// Objects are pushed below the tallest area recorded from the next position's
				// level down.
				heightSoFar = Math.max(maxHeightBetween(previousPosition, nextPosition),
					bottomPosition);
			}
		}
		else
		{
			heightSoFar = heightSoFar + previousObject.getHeight();
		}
		return heightSoFar;
	}

	/**
	 * Method maxHeightFrom
	 * @param index
	 * @return int
	 */
	private int maxHeightFrom(int index)
	{
		int maxHeight = 0;
		for (int k = index, length = groupAreaHeights.length; k < length; k++)
		{
			if (groupAreaHeights[k] > maxHeight)
			{
				maxHeight = groupAreaHeights[k];
			}
		}
		return maxHeight;
	}

	/**
	 * Method maxHeightBetween
	 * @param currentPosition
	 * @param nextPosition
	 */
	private int maxHeightBetween(DataPosition currentPosition, DataPosition nextPosition)
	{
		final int REPORT_HEADER_INDEX = 1; 		// ReportHeader at 1
		final int PAGE_HEADER_INDEX = 0;		// PageHeader at 0

		int maxHeight = 0;
		final int DETAIL_AREA_INDEX = 1 + ReportHelper.getGroupAreaPairs(getReportDefinition()).size() + 1; // DetailArea after groups, at the end of list
		// Report footers clear everything from the report header on, page footers clear every
		// slot, group areas clear from their own level, and details clear only the detail slot.
		// Any other case gives 0.
		if (nextPosition.isReportFooter())
		{
			maxHeight = maxHeightFrom(REPORT_HEADER_INDEX);
		}
		else if (nextPosition.isPageFooter())
		{
			maxHeight = maxHeightFrom(PAGE_HEADER_INDEX);
		}
		else if (nextPosition.isGroupArea())
		{
			final int groupAreaOffset = REPORT_HEADER_INDEX + 1; // Group Areas are between Report Header and Detail Area.
			int nextGroupLevel = groupAreaOffset + nextPosition.getSectionCode().getGroupN();

			if (currentPosition.isGroupArea())
			{
				maxHeight = maxHeightFrom(nextGroupLevel);
			}
			else if (currentPosition.isDetailArea())
			{
				maxHeight = maxHeightFrom(nextGroupLevel);
			}
			else if (currentPosition.isReportArea())
			{
				maxHeight = maxHeightFrom(REPORT_HEADER_INDEX);
			}
			else if (currentPosition.isPageArea())
			{
				maxHeight = maxHeightFrom(PAGE_HEADER_INDEX);
			}
		}
		else if (nextPosition.isDetailArea())
		{
			maxHeight = maxHeightFrom(DETAIL_AREA_INDEX);
		}
		return maxHeight;
	}

	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.ColumnObjectFormatter#positionAndMeasure(ColumnFormatterPositioningInfo)
	 */
	@Override
	protected int positionAndMeasure(ColumnFormatterPositioningInfo positioningInfo)
	{
		int affectedHeight = super.positionAndMeasure(positioningInfo);
		
		if (layoutPosition != null)
		{
			// measuredHeight follows the layout only while a group layout pass is running.
			measuredHeight = positioningInfo.currentTop + affectedHeight;
		}
		
		return affectedHeight;
	}
	
	/**
	 * canBreakBetween 
	 * Do not pass null for currently used groups.
	 * @param previousPosition
	 * @param currentPosition
	 * @param currentGroupPath
	 * @return boolean
	 */
	protected boolean canBreakBetween(DataPosition previousPosition, DataPosition currentPosition,
		GroupPath currentGroupPath)
	{
		if (previousPosition == null)
			return false;

		if (currentPosition == null)
			return false;

		if (!usesGroupLayout())
			return false;

		// These flags hold whether each section is a header, despite their names.
		boolean laterDetailsOnPage = previousPosition.getSectionCode().isHeader();
		boolean currentDetailsOnPage = currentPosition.getSectionCode().isHeader();

		if (currentPosition.isPageFooter())
		{
			return false;
		}
		else if (previousPosition.isReportHeader() && !currentPosition.isReportFooter())
		{
			return true;
		}
		else if (previousPosition.isPageHeader() && !currentPosition.isPageFooter())
		{
			return true;
		}
		else if (currentPosition.isReportFooter())
		{
			return false;
		}
		else if (previousPosition.isDetailArea())
		{
			if (currentPosition.isDetailArea() || !currentDetailsOnPage)
			{
				return false;
			}
		}
		else if (!laterDetailsOnPage && !currentDetailsOnPage)
		{
			return false;
		}

		// Next we need to verify that the data source is not past the current position.
		if (currentPosition.compareTo(formattingDataSource.getDataPosition()) < 0)
		{
			// If the data source has already moved past currentPosition, no group break is allowed
			// there.
			return false;
		}
		else
		{
            CrystalAssert.ASSERT(formattingDataSource.getDataPosition().equals(currentPosition));
		}

		GroupPath passedInGroupPath = null;
		try
		{
			passedInGroupPath = formattingDataSource.getGroupPath();
		}
		catch (DataEngineException e)
		{
			// We could not get the group path correctly.
			CrystalAssert.ASSERT(false, e.getMessage());
		}

		if (currentGroupPath == null || passedInGroupPath == null)
		{
			// When either group path is unknown, the break is allowed.
			return true;
		}
		int currentGroupLevel = currentGroupPath.getGroupLevel();
		int passedInGroupLevel = passedInGroupPath.getGroupLevel();

		if (previousPosition.isGroupArea() && currentPosition.isGroupArea()
			&& currentGroupLevel >= passedInGroupLevel)
		{
			// Between two group areas, no break is allowed unless the data source's path is deeper
			// than the current one.
			return false;
		}
		// The paths are compared only up to the shallower level. The result is true only when they
		// agree at every level from 1 to that level, and it is false at level 0.
		int smallerGroupLevelToTest = Math.min(currentGroupLevel, passedInGroupLevel);
		boolean crossedGroupBoundary = false;
		if (smallerGroupLevelToTest > 0)
		{
			crossedGroupBoundary = !groupPathsDiffer(currentGroupPath,
				passedInGroupPath, smallerGroupLevelToTest);
		}
		return crossedGroupBoundary;
	}

	/**
	 * Method groupPathsDiffer
	 * @param currentGroupPath1
	 * @param currentGroupPath2
	 * @param index
	 * @return boolean
	 * @throws IndexOutOfBoundsException
	 */
	static boolean groupPathsDiffer(GroupPath currentGroupPath1,
		GroupPath currentGroupPath2, int index)
		throws IndexOutOfBoundsException
	{
		// Group indices are compared at levels 1 to index. A null path or a path shallower than
		// index throws, and index 0 returns false.
		if (currentGroupPath1 == null)
		{
			throw new CrystalIndexOutOfBoundsException("JRC00005043");
		}
		if (currentGroupPath2 == null)
		{
			throw new CrystalIndexOutOfBoundsException("JRC00005044");
		}

		for (int i = 1; i <= index; i++)
		{
			if (currentGroupPath1.getGroupLevel() < i)
			{
				throw new CrystalIndexOutOfBoundsException("JRC00005045");
			}
			if (currentGroupPath2.getGroupLevel() < i)
			{
				throw new CrystalIndexOutOfBoundsException("JRC00005046");
			}
			if (currentGroupPath1.getGroupIndex(i) != currentGroupPath2
				.getGroupIndex(i))
			{
				return true;
			}
		}
		return false;
	}

    /**
     * @see com.dranetor.reports.formatter.formatter.objectformatter.ColumnObjectFormatter#getDataRange()
     */
    @Override
    protected DataPositionRange getDataRange()
    {
        return this.range;
    }
    
    
    /**
     * @see com.dranetor.reports.formatter.formatter.objectformatter.ColumnObjectFormatter#fitsBeforePosition(com.dranetor.reports.dataengine.DataPosition) 
     */
    @Override
    protected boolean fitsBeforePosition(DataPosition dataPosition)
    {
        if (super.fitsBeforePosition(dataPosition))
        {
            return true;
        }
        
        // This sums the full heights plus spacing of the children ending at or before
        // dataPosition. At the first child ending later, the position fits when that sum exceeds
        // half of measuredHeight plus the computed height. If no child ends later, it fits.
        int offset = 0;
        for (int i = 0; i < currentContainer.getChildCount(); i++) 
        {
            IFormattedObject o = currentContainer.getChild(i);
            DataPosition lastDP = o.getLastDataPosition(true);
            if (lastDP== null || lastDP.compareTo(dataPosition)<=0)
            {
                offset += o.getNaturalSize().getHeight() + childSpacing;
            }
            else
            {
                if (offset > (measuredHeight + computeSize().getHeight())/2) 
                    return true;
                else
                    return false;
            }
        }
        
        return true;
    }

}

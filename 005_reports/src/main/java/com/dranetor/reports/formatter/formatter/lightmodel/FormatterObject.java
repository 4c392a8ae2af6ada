package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.IFCMCellContents;
import com.dranetor.reports.formattedcontentmodel.IFCMLineContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.CutTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutItemList;
import com.dranetor.reports.formatter.formatter.objectformatter.BorderObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedDrawingObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatNode;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedAreaObject;
import com.dranetor.reports.formatter.formatter.objectformatter.AreaObject;
import com.dranetor.reports.formatter.formatter.objectformatter.SubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ChecksummedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ContainerFormatter2;
import com.dranetor.reports.formatter.formatter.paginator.FormattedPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Base class for all object formatter implementation of FCM object.
 */
class FormatterObject extends FormattedCell implements IFCMCellContents
{
	/**
	 * Children laid out inside this cell; layout sorts this list by location. Drawing objects go
	 * to containerLevelContents instead and are never laid out here.
	 */
	protected List contents = new ArrayList();
	protected List containerLevelContents = new ArrayList();
	
	
	public FormatterObject(FormatNode sourceObject, ScreenPoint location, ILoggerService logger)
	{
		super(sourceObject, location, logger);
	}
	
	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMCellContents#getObjectInfo()
	 */
	public IFCMObjectInfo getObjectInfo()
	{
		return this;
	}

	public IFCMObjectInfo getContainedObjectByIndex(int i)
	{
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().clear().append("FCM object info: getting contained object with index ").append(i));
        }
		// An index outside 0 to count minus one throws IndexOutOfBoundsException.
		return (IFCMObjectInfo)contents.get(i);
	}

	/**
	 * Add a child that should be considered to be at the report/FCM container level rather than Section/Area/GridCell etc. 
	 * at the moment this is just drawing objects.
	 * @param object
	 */
	public void addContainerLevelObject(IFCMObjectInfo object)
	{
		containerLevelContents.add(object);
	}

	/**
	 * Add a contained object.
	 * @param object
	 */
	public void addContainedObject(IFCMObjectInfo object)
	{
		// The child takes this cell's visibility at the moment it is added. It must be a
		// FormattedCell or the cast throws.
		contents.add(object);
		((FormattedCell)object).setVisible(visible);
	}

	public int getContainedObjectCount()
	{
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().clear().append("FCM object info: number of contained objects: ").append(contents.size()));
        }
		
		return contents.size();
	}

	public int getContainerLevelObjectCount()
	{
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().clear().append("FCM object info: number of container level objects: ").append(containerLevelContents.size()));
        }
		
		return containerLevelContents.size();
	}


	public IFCMObjectInfo getContainerLevelObjectByIndex(int i)
	{
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().clear().append("FCM object info: getting container level object with index ").append(i));
        }
		return (IFCMObjectInfo)containerLevelContents.get(i);
	}

	/**
	 * Remove all children and lines.
	 */
	protected void clearContents()
	{
		// Lines are cleared along with children, so each layout pass starts with an empty line
		// map.
		containerLevelContents.clear();
		contents.clear();
		lines.clear();
	}

	public IFCMLineContents layout(SortedMap parentLines, SortedMap secondaryLines, int tolerance, int parentDepth, int parentOverflow)
	{
		SortedMap cached;

		// clear children
		clearContents();

		// do standard layout
		super.layout(parentLines, secondaryLines, tolerance, parentDepth, parentOverflow);

		// create contents on demand
		buildContents((LayoutItemList)sourceObject);
		// The offsets build up child by child, so they start from zero.
		verticalOffset = 0;
		horizontalOffset = 0;

		// order contents
		Collections.sort(contents, new LocationComparator(tolerance));

		// layout children
		cached = new TreeMap();
		for (int index = 0; index < contents.size(); index++)
		{
			FormattedCell child = (FormattedCell)contents.get(index);
			
			child.setNewFlag(newFlag);
			
			SortedMap preceding;
		
			// find horizontal offset
			preceding = cached.headMap(new Integer(child.getOrigin().x + tolerance));
			if (preceding.size() > 0)
			{
				horizontalOffset = ((Integer)cached.get((Integer)preceding.lastKey())).intValue();
			}
			else
			{
				horizontalOffset = 0;
			}
		
			IFCMLineContents newLines = child.layout(lines, secondaryLines, tolerance, verticalOffset, horizontalOffset);
			// The cell grows by the child's overflow plus any change in offsets. Width 100,
			// overflow 4, offset going from 6 to 10 gives 108. Height 50, vertical offset going
			// from 12 to 20 gives 58.
			cellSize = new TwipSize(
				getCellSize().cx + ((FormattedCell)newLines).getOverflow() +
					((FormattedCell)newLines).getHorizontalOffset() - horizontalOffset,
				getCellSize().cy + ((FormattedCell)newLines).getVerticalOffset() - verticalOffset);
			verticalOffset = ((FormattedCell)newLines).getVerticalOffset();

			// cache offset for column
			cached.put(new Integer(child.getOrigin().x), new Integer(((FormattedCell)newLines).getHorizontalOffset()));
		}
		extendColumns(secondaryLines, tolerance);

		// shift cells and lines based on parent offset
		verticalOffset += parentDepth;
		horizontalOffset = parentOverflow;

		// recalculate lines after overflow fixed
		SortedMap newLines = lines.subMap(new Integer(location.y),
			new Integer(location.y + getCellSize().cy + tolerance));;
		if (newLines.size() == 0) // no cells or empty cells
		{
			// keep a line spanning the full cell height
			placeLine(new ContentLine(location.y, getCellSize().cy), tolerance, false);
		}
		else
		{
			Integer firstKey = (Integer)newLines.firstKey();
			Integer lastKey = (Integer)newLines.lastKey();
			ContentLine firstLine = (ContentLine)lines.get(firstKey);

			// A gap at the top wider than tolerance gets a filler line. With y=100, first key 130
			// and tolerance 2, the filler starts at 100 with height 30.
			if (firstKey.intValue() - location.y > tolerance)
			{
				// add a line to take up space at beginning of block
				firstLine = new ContentLine(location.y, firstKey.intValue() - location.y);
				placeLine(firstLine, tolerance, false);
			}

			ContentLine lastLine = (ContentLine)lines.get(lastKey);

			// stretch last line to match cell size
			int delta = lastKey.intValue() + lastLine.getHeight() - firstLine.getYOffset();
			if (delta < getCellSize().cy)
			{
				lastLine.setHeight(lastLine.getHeight() + getCellSize().cy - delta);
			}
		}

		return this;
	}

	/**
	 * Create children from source children definition.
	 * @param itemList source children
	 */
	protected void buildContents(LayoutItemList itemList)
	{
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage("FCM: building object contents");
        }
		
    	// Once the source's own list has been built this returns immediately and adds nothing.
    	if (!enabled)
    	{
    		return;
    	}

        for (int index = 0; index < itemList.getCount(); index++)
        {
			FormatNode formatNode = itemList.getItem(index);
            CrystalAssert.assertTrue(formatNode != null);
            ScreenPoint formatNodeSpan = itemList.getSpan(formatNode);

            // Drawing objects are not recursed into; their own children are never added.
            if (formatNode instanceof FormattedDrawingObject)
            {
                // drawing objects are associated with the container level
				addContainerLevelObject(createObjectInfo(formatNode, new ScreenPoint(location.x + formatNodeSpan.x, location.y + formatNodeSpan.y)));                
			}
			else
			{            	
				// create child: areas and grid containers are skipped; other children are added when
				// building the source's own list or a border object's contents; border objects inside
				// an area source are always added
				if ((!(formatNode instanceof FormattedAreaObject) && !(formatNode instanceof FormattedGridContainer)
						&& (itemList == sourceObject || sourceObject instanceof BorderObject))
						|| (formatNode instanceof BorderObject && sourceObject instanceof AreaObject))
				{
					addContainedObject(createObjectInfo(formatNode, new ScreenPoint(location.x + formatNodeSpan.x, location.y + formatNodeSpan.y)));
				}
    
				// Subreport contents are not pulled into this cell, even when the subreport is an
				// ObjectContainer.
				if (!(formatNode instanceof FormattedSubreportObject) && (formatNode instanceof ObjectContainer))
				{
					// create children of child
					LayoutItemList currentItems = (LayoutItemList)formatNode;
					// location is shifted while the nested list is built, so the children get
					// positions relative to the whole report, then it is restored.
					ScreenPoint currentOffset = location;
    
					// add parents location to current offset
					if ((formatNodeSpan.x != 0) || (formatNodeSpan.y != 0))
					{
						location = new ScreenPoint(currentOffset.x + formatNodeSpan.x, currentOffset.y + formatNodeSpan.y);
					}
    
					// create child who are children of child
					buildContents(currentItems);
					location = currentOffset;
				}
			}
		}
		// Only the top-level call clears enabled; recursive calls on nested lists leave it set.
		if (itemList == sourceObject)
		{
			// the source object's contents are built only once
			enabled = false;
		}
		
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage("FCM: finished building object contents");
        }
	}
    /**
     * Create a IFCMObjectInfo implementation for a child.
     * @param child
	 * @param childlocation the child's location
     * @return the implementation of IFCMObjectInfo associated with the child
     */
    protected IFCMObjectInfo createObjectInfo(FormatNode child, ScreenPoint childlocation)
    {
    	// The first matching instanceof test wins, so a type that extends another type in this
    	// list must be tested before it.
    	if (child instanceof SubreportObject)
		{
			return new OnDemandSubreportObjectAdapter((SubreportObject)child, childlocation, logger);
		}
    	else if (child instanceof CutTextObject)
    	{
    		return new TextObject((CutTextObject)child, childlocation, logger);
    	}
    	else if (child instanceof FormattedOtherFieldObject)
    	{
    		return new FieldObjectAdapter((FormattedOtherFieldObject)child, childlocation, logger);
    	}
        else if (child instanceof FormattedSubreportObject)
    	{
            return new SubreportObjectAdapter((FormattedSubreportObject)child, childlocation, logger);
    	}
    	else if (child instanceof FormattedBoxObject)
    	{
    		return new BoxObject((FormattedBoxObject)child, childlocation, logger);
    	}
        else if (child instanceof FormattedLineObject)
    	{
    		return new LineObject((FormattedLineObject)child, childlocation, logger);
    	}
    	else if (child instanceof ChecksummedObject)
    	{
    		return new GraphicObject((ChecksummedObject)child, childlocation, logger);
    	}
    	else if (child instanceof BorderObject)
    	{
    		return new SectionAdapter((BorderObject)child, childlocation, logger);
    	}
    	else if (child instanceof FormattedPage)
    	{
    		return new PageObject((FormattedPage)child, childlocation, logger);
    	}
    	else if (child instanceof ContainerFormatter2)
    	{
    		return new CrosstabObject((ContainerFormatter2)child, childlocation, logger);
    	}
		// other types get a plain cell at the child's location
    	return new FormattedCell(child, childlocation, logger);
    }

}

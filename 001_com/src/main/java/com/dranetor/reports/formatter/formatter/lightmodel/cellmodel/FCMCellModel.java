package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.TwipPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellModel;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellRow;
import com.dranetor.reports.formatter.formatter.objectformatter.AbstractFormattedTextualObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedArea;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBlobFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedFlashObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedInPlaceSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOleObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedRow;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedVisualizationObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedSection;
import com.dranetor.reports.formatter.formatter.paginator.FormattedPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FCMCellModel implements ICMCellModel
{
	private final List<CMReportColumn> columns;
	
	private final List<SectionCellModel> sections = new ArrayList<SectionCellModel>();
	private final List<CMPageLine> rows = new ArrayList<CMPageLine>();
    private final List<CMCellObject> cellObjects = new ArrayList<CMCellObject>();
	private FormattedPage page = null;
	
	private int minGapTwips = 100;
	private final ILoggerService logger;
	private final int pageWidthTwips;
	
		
	// this variable is used to handle the page footers and headers that are not modelled:
	// if a header is turned off then the following sections increase their offset by the
	// amount of twips removed with it
	private int sectionOffsetTwips = 0;
	private int sectionCount = 0;
	
// ---------------------------- public methods ----------------------------
	
	/**
	 * constructor
	 * @param page
	 * @param columnOffsets
	 * @param pageWidthTwips
	 * @param options
	 * @param logger
	 */
	public FCMCellModel(FormattedPage page, int[] columnOffsets, int pageWidthTwips, CMCellModelOptions options, ILoggerService logger)
	{	
		// The logger is used before any argument check, so it must not be null.
		this.logger = logger;
        this.logger.setLogger(this.getClass());
        
		// Page widths below 10 twips are rejected before anything is built.
		if(pageWidthTwips < 10)
		{
			throw new IllegalArgumentException();
		}
		this.page = page;
		this.pageWidthTwips = pageWidthTwips;
		
		// options is dereferenced only when offsets are given. Without offsets or columns, the
		// list starts empty and assignColumns creates every column.
		if(null != columnOffsets && options.getNColumns() > 0)
		{
			this.columns = new ArrayList<CMReportColumn>(columnOffsets.length);
			
			for(int i = 1; i < columnOffsets.length; i++)
			{
				// Each column's width is the gap to the next offset, so the offsets must strictly
				// increase. A zero or negative width makes CMReportColumn throw. For example,
				// offsets {0, 1440, 2880} give columns at 0 and 1440, each 1440 wide.
				CMReportColumn column = new CMReportColumn(i - 1, columnOffsets[i-1], columnOffsets[i] - columnOffsets[i-1]);
				this.columns.add(column);
			}
			// The last column takes the full page width, not the space remaining after its offset.
			CMReportColumn column = new CMReportColumn(columnOffsets.length - 1, columnOffsets[columnOffsets.length - 1], this.pageWidthTwips);
			this.columns.add(column);
		}
		else
		{
			this.columns = new ArrayList<CMReportColumn>();
		}
		
		build(this.page, options);
		
	}
	
	/**
	 * forwards the request to the cell columns
	 * 
	 * @return a list
	 */
	public List<? extends ICMColumnInfo> getColumnInformation()
	{
		return Collections.unmodifiableList(this.columns);
	}
	
	/**
	 * forwards the request to the rows list
	 */
	public List<? extends ICMCellRow> getRows()
	{
		return Collections.unmodifiableList(rows);
	}
	
	/** 
	 * builds the cell line model
	 * @param page
	 * @param options
	 */
	private void build(FormattedPage page, CMCellModelOptions options)
	{
		processPage(page, options);
		
		// computeMinHeight must follow processPage, since it reads cell objects, and precede
		// assignColumns, which depends on minGapTwips.
		computeMinHeight();
		
		// assign each object to the corresponding column
		assignColumns(this.columns, this.pageWidthTwips);
	}
	
	/**
	 * process this page and break it down into rows and a list of objects
	 *
	 * @param page
	 * @param options
	 */
	private void processPage(FormattedPage page, CMCellModelOptions options)
	{
		
		logger.logInfo("page start ===========");
		
		// used for header, footer and row objects
		this.sectionOffsetTwips = 0;
		this.sectionCount = 0;
    
		// scan the page sections (these sections correspond to the regular sections or the
		// area type sections)
		for(int i = 0, length = page.getObjectCount(); i < length; i++)
		{	
			IFormattedObject object = page.getObject(i);
			
			// supported: row, column and area
			if(!(object instanceof FormattedArea) && !(object instanceof FormattedColumn) && !(object instanceof FormattedRow))
			{
				String className = object.getClass().getName();
				logger.logError("FCMCellModel log: page contains " + className);
			}
			else
			{	
				TwipPoint offset = page.getChildOffset(object);
				
				if(object instanceof FormattedArea)
				{
					this.processArea(object, options, offset);
				}
				else if(object instanceof FormattedColumn) // page splits
				{
					this.processColumn(object, options, offset);
				}	
				else // row (page splits)
				{
					this.processRow(object, options, offset);
				}
			}
		}
		
		// 
		// fill the blanks between the objects on the cede lines
		layoutRows(rows, cellObjects, options);
		
	}
	
	/**
	 * process the area
	 * @param object
	 * @param options
	 * @param offset
	 */
	private void processArea(IFormattedObject object, CMCellModelOptions options, TwipPoint offset)
	{
		AreaCellContext areaObject = new AreaCellContext((FormattedArea)object, offset);
		
		// sections within area
		for(int i = 0, length = areaObject.getSectionCount(); i < length - 0; i++)
		{	
			// get the section within the area 
			SectionCellModel sectionObject= areaObject.getSectionCell(i);
			
			// the header and the footer are optional
			boolean proceedWithModel = true;

			// A header or footer that is not modelled still counts in sectionCount. Its height
			// moves the sections that follow up through sectionOffsetTwips.
			if(!options.getModelPageFooter() && sectionObject.isPageFooter())
			{
				proceedWithModel = false;
			}
			
			if(!options.getModelPageHeader() && sectionObject.isPageHeader())
			{
				proceedWithModel = false;
			}
			
			// relay the object to the section for further processing
			//
			if(proceedWithModel)
			{
				// used when popping up elements from the page footer 
				final boolean footerAsDetail = false;
							
				this.sections.add(sectionObject);
				// Sections are built in page order, and they append to the shared rows list.
				sectionObject.layoutCells(this.rows, options, footerAsDetail, sectionOffsetTwips);
				
				if(sectionObject.isPageHeader())
				{
					options.setPageHeaderFinished();
				}
				if(sectionObject.isPageFooter())
				{
					options.setPageFooterFinished();
				}
			}
			else
			{
				sectionOffsetTwips += sectionObject.getSectionSize().cy; 
			}
			
			this.sectionCount ++;
		}
	}
	
	/**
	 * process the column
	 * @param object
	 * @param options
	 * @param offset
	 */
	private void processColumn(IFormattedObject object, CMCellModelOptions options, TwipPoint offset)
	{
		FormattedColumn fmtColumn = (FormattedColumn)object;
		for(int i = 0, length = fmtColumn.getObjectCount(); i < length - 0; i++)
		{
			IFormattedObject child = fmtColumn.getObject(i);
			TwipPoint tp = fmtColumn.getChildOffset(child);
			// Child offsets are relative to their container, so the container's page offset is
			// added. Children of other types are skipped without logging.
			tp = tp.addOffset(offset.x, offset.y);
			if(child instanceof FormattedArea)
			{
				this.processArea(child, options, tp);
			}
			else if(child instanceof FormattedRow)
			{
				this.processRow(child, options, tp);
			}
		}
	}
	
	/**
	 * process the row
	 * @param object
	 * @param options
	 * @param offset
	 */
	private void processRow(IFormattedObject object, CMCellModelOptions options, TwipPoint offset)
	{
		FormattedRow fmtRow = (FormattedRow)object;
		for(int i = 0, length = fmtRow.getObjectCount(); i < length - 0; i++)
		{
			IFormattedObject child = fmtRow.getObject(i);
			TwipPoint tp = fmtRow.getChildOffset(child);
			tp = tp.addOffset(offset.x, offset.y);
			if(child instanceof FormattedArea)
			{
				this.processArea(child, options, tp);
			}
			else if(child instanceof FormattedColumn)
			{
				this.processColumn(child, options, tp);
			}
		}
		
	}

	/**
	 * convert the light page object into a cede page object
	 * 
	 * @param object
	 * @param section
	 * @return the cell object, or null if the object type is not modelled
	 */
	static AbstractCellModel createCellModel(IFormattedObject object, SectionCellModel section)
	{
		// This returns null for lines, boxes and unknown types, so callers must check the result.
		AbstractCellModel cellObject = null;
	
		if(object instanceof FormattedReportObject)
		{
			// any regular object is an IFormattedSection
			
			CrystalAssert.ASSERT(section.getSection() instanceof IFormattedSection);
			
			if(object instanceof FormattedOtherFieldObject)
			{
				cellObject = new FieldCellModel((FormattedOtherFieldObject)object, section);				
			}
			else if(object instanceof AbstractFormattedTextualObject)
			{
				cellObject = new CMFormattedTextualObject((AbstractFormattedTextualObject) object, section);
			}
			else if(object instanceof FormattedInPlaceSubreportObject)
			{
				cellObject = new SubreportCellModel((FormattedInPlaceSubreportObject) object, section);
			}
			else if(object instanceof FormattedBlobFieldObject)
			{
				cellObject = new GraphicCell((FormattedBlobFieldObject) object, section);
			}
			else if(object instanceof FormattedOleObject)
			{
				cellObject = new CMOleObject((FormattedOleObject) object, section);
			}
			else if(object instanceof FormattedVisualizationObject)
			{
				cellObject = new CMChartObject((FormattedVisualizationObject) object, section);
			}
			else if(object instanceof FormattedLineObject ||  object instanceof FormattedBoxObject)
			{
				// lines and boxes are not modelled as cells
			}
			else if(object instanceof FormattedFlashObject)
			{
				cellObject = new CMFlashObject((FormattedFlashObject)object, section);
			}
			else
			{
				String className = object.getClass().getName();
				className = className.substring(className.lastIndexOf('.') + 1);
				
				System.out.println("FCMCellModel: unhandled object type: " + className);
			}
		}
		else if(object instanceof FormattedGridObjectContainer)
		{
			FormattedGridObjectContainer gridObject = (FormattedGridObjectContainer)object;
			cellObject = new CMGridObject(gridObject, section);
		}
		else
		{
			String className = object.getClass().getName();
			className = className.substring(className.lastIndexOf('.') + 1);
			
			System.out.println("FCMCellModel: unhandled object type: " + className);
		}

		return cellObject;
	}
	
	/**
	 * this method assumes that both lines and objects accept growing operations
	 *  
	 * @param pageLines
	 * @param pageObjects
	 * @param options
	 */
	private void layoutRows(List<CMPageLine> pageLines, List<CMCellObject> pageObjects, CMCellModelOptions options)
	{
		// this list keeps tracks of the objects that needs to be react with 
		// the layout performed by "growing" the lines
		List<CMCellObject> activeObjects = new ArrayList<CMCellObject>();
		
		// help us to keep track of the state (used to break state and move to another 
		// row creation)
		PushDownInfo pushDownInfo = new PushDownInfo();
		
		// used for the row spacing (this is not a section because we might decide how to adjust and remove
		// unused or blank lines)
		CMPageLine cedeLinePrevious = null;
		
		// used to set the row index
		int rowIndex = 0;
		
		// pageLines.size() is read again on every pass because the helpers below insert lines into
		// the list while it is being iterated. Inserted lines get their own rowIndex on a later
		// pass.
		for(rowIndex = 0; rowIndex < pageLines.size(); rowIndex ++) // row loop
		{	
			List<CMCellObject> pageObjectsAffected = new ArrayList<CMCellObject>();			

			CMPageLine newLine = null;
			CMPageLine cedeLine = pageLines.get(rowIndex);
			int currentOffset = cedeLine.getYOffset();
			
			// maxBottom only holds while the current line is still above the lowest pushed bottom.
			// Past it, the push-down run is over.
			if(currentOffset >= pushDownInfo.maxBottom)
			{
				pushDownInfo.maxBottom = 0;
			}
			
			cedeLine.ignoreIndex(rowIndex);
			
			// fix the row spacing when the previous line is height is unknown 
			if(null != cedeLinePrevious)
			{
				int spacing = currentOffset - cedeLinePrevious.getYOffset();
				cedeLinePrevious.setHeight(spacing);
			}
			
			// extract the cells for history 
			List<CMCellObject> historyCellObjects = collectBelow(currentOffset, rowIndex, activeObjects);
			
			// we need to create a new line if the current line holds cell objects
			if(cedeLine.getCellCount() > 0)
			{
				pushDownInfo.reset();
				newLine = fillLine(cedeLine, pushDownInfo, activeObjects, pageObjectsAffected, newLine, rowIndex);
			}
			
			// we performed some layout, now we need to realign affected cells 
			if(newLine != null)
			{				
				insertLine(pageLines, cedeLine, newLine, pushDownInfo);
				adjustOverlaps(activeObjects, newLine);
				
			}			

			// we might need to create additional row lines if the above line has a height set by 
			// a border object
			addLinesBelow(cedeLine, pageLines, currentOffset, options);
			
			// collect the different objects with &current line references and add a new line
			// just below the current object if cedeLine can grow.
			addLinesAfter(historyCellObjects, cedeLine, pageLines, options);

			// fix the object locations now that we know the actual layout
			moveCells(pageObjectsAffected, activeObjects, pageObjects);
			
			// next
			cedeLinePrevious = cedeLine;
		}
		
		
		// fix the height of the last page line
		if(pageLines.size() > 0)
		{
			pageLines.remove(pageLines.size() - 1);
		}
			
		// fix the last line reference for all the cell objects that are still active
		for(CMCellObject cedeObject : activeObjects)
		{
			final int range = ((rowIndex - cedeObject.getStartRow()) - 1);
			cedeObject.setRowSpan(range);
		}
	}

	/**
	 * fill the current line with cells, do not add a line if no growing are available 
	 *  
	 * @param cedeLine
	 * @param pushDownInfo
	 * @param activeObjects
	 * @param pageObjectsAffected
	 * @param newLine
	 * @param rowIndex 
	 */
	private CMPageLine fillLine(CMPageLine cedeLine, PushDownInfo pushDownInfo, List<CMCellObject> activeObjects, 
			List<CMCellObject> pageObjectsAffected, CMPageLine newLine, int rowIndex)
	{
		CMCellObject overlappingObject = null;
		
		// cell create
		List<CMCellObject> cellObjects = cedeLine.getCellList();
		// Cells are processed in line order. The push-down flags depend on the objects handled
		// before each one.
		Collections.sort(cellObjects, CMCellObject.pushDownComparator);
		
		// iterator to loop through the object
		for(Iterator<CMCellObject> iterator = cellObjects.iterator(); iterator.hasNext(); )
		{	
			boolean newObjectLine = false;
			
			CMCellObject newCellObject = iterator.next();
			newCellObject.setY(cedeLine.getYOffset());
			
			// Once the line has been pushed or closed, the objects that follow are checked against
			// the pending objects first, then against the active ones.
			if(pushDownInfo.pushed || pushDownInfo.closed)
			{ 
				CMCellObject overlappingPageAlignment = newCellObject.findOverlappingCell(pageObjectsAffected);
				if(overlappingPageAlignment == null)
				{
					CMCellObject overlappingObject2 = newCellObject.findOverlappingCell(activeObjects);
					if(overlappingObject2 == null)
					{
						newObjectLine = newCellObject.isOverlapped(cellObjects);
					}
					else
					{
						overlappingObject = overlappingObject2;
						pushDownInfo.pushed = true;
					}
				}
				else
				{
					overlappingObject = overlappingPageAlignment;
				}
			}
			else // fresh page line
			{
				CMCellObject overlappingObjectActive = newCellObject.findOverlappingCell(activeObjects);
				if(overlappingObjectActive != null)
				{
					overlappingObject = overlappingObjectActive;
					pushDownInfo.pushed = true;	
				}
				
				if(!pushDownInfo.pushed)
				{
					CMCellObject overlappingObjectAffected = newCellObject.findOverlappingCell(pageObjectsAffected);
					if(overlappingObjectAffected != null)
					{
						overlappingObject = overlappingObjectAffected;
						
						if(pushDownInfo.closed)
						{
							pushDownInfo.newLine = false;
						}
						else
						{
							pushDownInfo.closed = true;
						}
					}
				}
				
				// A growable line can absorb an overlap, so the push becomes a plain close and no
				// active objects are flushed for it.
				if(cedeLine.isSuppressed() && pushDownInfo.pushed) // this line might be trimmed
				{
					pushDownInfo.pushed = false;
					pushDownInfo.closed = true;
				}
			
				if( !(pushDownInfo.closed || pushDownInfo.pushed) )
				{
					newObjectLine = newCellObject.isOverlapped(cellObjects);
				}
			}

			if(newObjectLine)
			{
				newCellObject.setConsumed(true);
			}
			
			if( (pushDownInfo.closed || pushDownInfo.pushed) && !newObjectLine) // object overlaps an existing one or previous one
			{
				pushDownInfo.cellCount ++;
				// The new line starts at the bottom of the overlapping object, and is never above
				// the largest bottom reached so far. For example, with an overlap at top 800 and
				// height 400, the bottom is 1200. If maxBottom is 1500, the line sits at 1500.
				pushDownInfo.bottom = overlappingObject.getTop() + overlappingObject.getSize().cy;
				if(pushDownInfo.maxBottom > 0)
				{
					if(pushDownInfo.bottom <= pushDownInfo.maxBottom)
					{
						pushDownInfo.bottom = pushDownInfo.maxBottom;
					}
					else
					{ 
						pushDownInfo.maxBottom = pushDownInfo.bottom; 
						pushDownInfo.newLine = true;
					}
				}
				else
				{
					pushDownInfo.maxBottom = pushDownInfo.bottom;
				}
			
				if(pushDownInfo.newLine)
				{	
				
					if(newLine != null)
					{
						newLine.setYOffset(pushDownInfo.maxBottom);
					}
					else
					{
						newLine = new CMPageLine(0, pushDownInfo.bottom, 0, cedeLine.getBackColour(), cedeLine.getLineType());
						newLine.setInserted(true);
					}
				}
			
				// adjust the current new line height with the current new element
				// if necessary
				growLine(newLine, newCellObject, overlappingObject);

				// an object that overlaps an active one closes the line and moves the
				// pending affected objects onto the new line
				if(pushDownInfo.pushed)
				{
					pushDownInfo.closed = true;

					// the new line is created, we need to empty the page alignment info objects	
					flushCells(pageObjectsAffected, newLine, pushDownInfo.cellCount, pushDownInfo.bottom);
				}				
				
				// reset the flags that drives the algorithm, this is really important to ensure 
				// we catch up every page and Line alignment objects
				pushDownInfo.newLine = false;
			
				// used for the row alignment
				newCellObject.setLayer(pushDownInfo.cellCount);
			
				if(newLine != null)
				{
					// adjust the cell row, index and the line offset 
					newLine.addCell(newCellObject);
				}
				
				// set which line the object belongs to 
				newCellObject.setY(newLine.getYOffset());
				
				// iterator pops out the reference
				iterator.remove();
			}
			else
			{
				// Objects that stay on this line start here and are queued in pageObjectsAffected.
				// A page alignment cell is also queued but is taken off the line's own cell list.
				newCellObject.setStartingRow(rowIndex);
				pageObjectsAffected.add(newCellObject);
				
				// remove the page alignment object that has no effects
				if(newCellObject.getCellType() == CMCellTypeEnum.AlignmentPageCell)
				{
					iterator.remove();
				}
			}
		}
		
		return newLine;
	}
	
	/**
	 * Moves the list of affected and pending cell objects to the ones passed as params
	 *  
	 * @param sourceList
	 * @param row
	 * @param activeObjects
	 */
	private static void moveCells(List<CMCellObject> sourceList, List<CMCellObject> row, List<CMCellObject> activeObjects)
	{
        // Despite the parameter names, layoutRows passes the active list second and cellObjects
        // third. Each object is therefore added both to the active list and to the model's cell
        // list.
        for( final CMCellObject cellObject : sourceList )
        {
            row.add(cellObject);
            activeObjects.add(cellObject);
        }
	}
	
	/** 
	 * grow the current line if a border needs to be  
	 * 
	 * @param cedeLine
	 * @param newCellObject
	 * @param overlappingObject
	 */
	private static void growLine(CMPageLine cedeLine, CMCellObject newCellObject, CMCellObject overlappingObject)
	{
		// Alignment, virtual and empty cells only grow the line by the part of the overlapping
		// object below their own top. Other cells set the line to their full height.
		if(cedeLine.getHeight() < newCellObject.getSize().cy)
		{
			// most likely, the height of this object will fix the height of the page align one
			if(newCellObject.getCellType() == CMCellTypeEnum.AlignmentPageCell || newCellObject.getCellType() == CMCellTypeEnum.VirtualPageCell 
					|| newCellObject.getCellType() == CMCellTypeEnum.EmptyPageCell)
			{
				if(cedeLine.getHeight() < overlappingObject.getTop() + overlappingObject.getSize().cy - newCellObject.getTop())
				{
					cedeLine.setHeight(overlappingObject.getTop() + overlappingObject.getSize().cy - newCellObject.getTop());
				}
			}
			else
			{
				// set the height of the current line (we need to make the line the biggest 
				// height, all the rest will be processed at rendering time)
				cedeLine.setHeight(newCellObject.getSize().cy);
			}
		}
	}
	
	/**
	 * reset the affected cells using the reference information (top of the current
	 * hight of the new line, the row and the index) 
	 * 
	 * @param pageObjectsAffected
	 * @param newRow
	 * @param rowIndex
	 * @param rowOffset
	 */
	private static void flushCells(List<CMCellObject> pageObjectsAffected, CMPageLine newRow, int rowIndex, int rowOffset)
	{
        for( final Iterator<CMCellObject> iterator = pageObjectsAffected.iterator(); iterator.hasNext(); )
        {
            final CMCellObject cedeObject = iterator.next();

            // align this object in the row with the heights and offsets available
            if( !cedeObject.isConsumed() )
            {
                // Alignment and virtual cells, and cells already aligned, stay pending. The others
                // move to the new row and can raise its height. Empty cells never do.
                if( !(cedeObject.getCellType() == CMCellTypeEnum.AlignmentPageCell || cedeObject.getCellType() == CMCellTypeEnum.VirtualPageCell) )
                {
					
					// set the index of the row in the list
                    cedeObject.setLayer(rowIndex);
					
					// set the offset of the row
                    cedeObject.setY(rowOffset);
                    
					
					newRow.addCell(cedeObject);
                    iterator.remove();
                    
					// check if the height is valid
					if(newRow.getHeight() < cedeObject.getSize().cy && cedeObject.getCellType() != CMCellTypeEnum.EmptyPageCell)
					{
						newRow.setHeight(cedeObject.getSize().cy);
					}
                }
            }
        }
	}
	
	/**
	 * insert the line into the row list (pageLines) at the correct position and adjust the offsets of the 
	 * needed ones
	 * 
	 * @param pageLines
	 * @param origLine
	 * @param newLine
	 * @param pushDownInfo
	 */
	private static void insertLine(List<CMPageLine> pageLines, CMPageLine origLine, CMPageLine newLine, PushDownInfo pushDownInfo)
	{
		// The new line goes before the first line at or below its offset. A line with the same
		// offset ends up before the existing one.
		int index = indexForYOffset(pageLines, newLine);
		
		if (index != pageLines.size())
		{
			// we know that index will never == -1
			CMPageLine nextCedeLine = pageLines.get(index);
			
			// pushes the height down if the height of one row that has a 
			// config overlaps, that needs to be pushed down as well.
			for ( ; index < pageLines.size() && !origLine.isSuppressed() && (nextCedeLine = pageLines.get(index)).isSuppressed(); index++)
			{
				pushDownInfo.maxBottom = newLine.getYOffset() + nextCedeLine.getHeight();
				newLine.setYOffset(pushDownInfo.maxBottom);
			}

			pageLines.add(index, newLine);
		}
		else
		{
			pageLines.add(newLine);
		}
		
		// now update all the other rows if any
		for(int i = index + 1; i < pageLines.size(); i++)
		{
			CMPageLine line = pageLines.get(i);
				
			int offset = line.getYOffset();
			offset += newLine.getHeight();
			line.setYOffset(offset);
		}
	}
	
	/**
	 * this method corrects the height of the elements that cross the current line that has been pushed down.
	 *  
	 * @param activeObjects
	 * @param newLine
	 */
	private static void adjustOverlaps(List<CMCellObject> activeObjects, CMPageLine newLine)
	{
        for( final CMCellObject cellObject : activeObjects )
        {
            if( cellObject.getCellType() == CMCellTypeEnum.AlignmentPageCell || cellObject.getCellType() == CMCellTypeEnum.VirtualPageCell )
            {
                // Alignment and virtual cells that cross the inserted line grow by its height so
                // they still cover the same content.
                if( (cellObject.getTop() + cellObject.getSize().cy) > newLine.getYOffset() ) // crossing line
                {
                    cellObject.setHeight(cellObject.getSize().cy + newLine.getHeight());
                }
            }
        }
	}
	
	/**
	 * add a line below each object of a growable line, unless the next line is too close
	 *  
	 * @param cedeLine
	 * @param pageLines
	 * @param currentOffset
	 * @param options
	 */
	private static void addLinesBelow(CMPageLine cedeLine, List<CMPageLine> pageLines, int currentOffset, CMCellModelOptions options)
	{		
		// this page line can grow, now we need to find a position for this line
		if(cedeLine.isSuppressed() && cedeLine.getCellCount() > 0)
		{
      int offset;
      final List<CMCellObject> pageObjects = cedeLine.getCellList();
      
      for( final CMCellObject pageObject : pageObjects )
      {
        offset = currentOffset + pageObject.getSize().cy;
        final CMPageLine newLine = new CMPageLine(0, offset, 0, cedeLine.getBackColour(), cedeLine.getLineType());
        final int index = FCMCellModel.indexForYOffset(pageLines, newLine);
        
        if(index != pageLines.size())
        {
          CMPageLine nextCedeObject = pageLines.get(index);
          
          final int nextObjectJPoint = nextCedeObject.getYOffset();
          final int currentObjectPoint = currentOffset + pageObject.getSize().cy;
          
          // A line is only added below an object if the next line starts more than the minimum
          // object height lower. For example, with the current offset 1000, an object height of
          // 300, the next line at 1500 and a minimum of 100, 1500 > 1400, so a line is added at
          // 1300.
          if(nextObjectJPoint > currentObjectPoint + options.getMinObjectHeight())
          {
            pageLines.add(index, newLine);
          }
        }
        else
        {
          pageLines.add(newLine);
        }
      }
      
			return;
		}
	}
	
	/**
	 * calculate the padding between a list of cede objects (they overlap an existing line already) and add a line accordingly 
	 * 
	 * @param overlapObjects
	 * @param cedeLine
	 * @param pageLines
	 * @param options
	 */
	private static void addLinesAfter(List<CMCellObject> overlapObjects, CMPageLine cedeLine, List<CMPageLine> pageLines, CMCellModelOptions options)
	{
		int offset = 0;
        for( final CMCellObject cedeObject : overlapObjects )
        {
            // Crossing objects from earlier lines are attached to this line. If the line can grow,
            // a line is also proposed at each object's bottom, using the same minimum-gap rule as
            // addLinesBelow.
            cedeLine.addCell(cedeObject);
            if( cedeLine.isSuppressed() && cedeLine.getCellCount() > 0 )
            {
                offset = cedeObject.getTop() + cedeObject.getSize().cy;
                final CMPageLine newCedeLine = new CMPageLine(0, offset, 0, cedeLine.getBackColour(), cedeLine.getLineType());
                final int index = indexForYOffset(pageLines, newCedeLine);

                if( index < pageLines.size() )
                {
                	final CMPageLine nextCedeObject = pageLines.get(index);
                	final int nextObjectJPoint = nextCedeObject.getYOffset();
                	final int currentObjectPoint = offset;

                    // make sure we do not add something which can mess around the layout
                    if(nextObjectJPoint > (currentObjectPoint + options.getMinObjectHeight()))
                    {
                        pageLines.add(index, newCedeLine);
                    }
                }
                else
                {
                    pageLines.add(newCedeLine);
                }
            }
        }
	}
	
	/**
	 * closes the active objects that end above the given offset and returns the remaining ones
	 * that still cross it (page alignment and virtual cells excluded)
	 * 
	 * @param currentOffset
	 * @param rowIndex
	 * @param activeObjects
	 * @return the objects crossing the offset
	 */
	private static List<CMCellObject> collectBelow(int currentOffset, int rowIndex, List<CMCellObject> activeObjects)
	{
		List<CMCellObject> crossingObjects = new ArrayList<CMCellObject>();
		
        for( final Iterator<CMCellObject> iterator = activeObjects.iterator(); iterator.hasNext(); )
        {
            final CMCellObject cedeObject = iterator.next();
            
            // the object ends above the current line
            if( currentOffset >= cedeObject.getTop() + cedeObject.getSize().cy )
            {
                // The span counts the rows from the start row up to, but not including, the
                // current one. For example, an object that starts at row 2 and is closed at row 5
                // spans 3 rows.
                cedeObject.setRowSpan(rowIndex - cedeObject.getStartRow());
                iterator.remove();
                continue;
            }
            
            // Alignment and virtual cells stay active so they can still be stretched, but they are
            // never re-attached to lines.
            if( cedeObject.getCellType() != CMCellTypeEnum.AlignmentPageCell && cedeObject.getCellType() != CMCellTypeEnum.VirtualPageCell )
            {
                crossingObjects.add(cedeObject);
            }
        }
        
		return crossingObjects;
	}
	
	/**
	 * this method will generate all the cell objects based on a list of offsets that represents the report columns
	 * 
	 * @param jcolumns
	 * @param jpointColumnWidth
	 */
	private void assignColumns(List<CMReportColumn> jcolumns, int jpointColumnWidth)
	{
		int minGapTwipsAdjustment = 0;
		int jimglpointColumnWidth2 = 0;
		CMReportColumn firstMatch = null;
		List<CMCellObject> pageAlignObjects = new ArrayList<CMCellObject>();
		
		// For each row, this holds the first column index still free to the right of the objects
		// placed so far. An object spanning several rows must start at or beyond the largest value
		// over those rows. Java zero-fills the array, so the loop below only restates that.
		int[] rowsMaxInfo = new int[this.rows.size()];
		for(int i = 0; i < rowsMaxInfo.length; i ++) 
		{
			rowsMaxInfo[i] = 0;
		}
		
		// the offset right after the last known column
		int adjustedColumnWidth = 0;
		if(jcolumns.size() > 0)
		{
			CMReportColumn last = jcolumns.get(jcolumns.size() - 1);
			adjustedColumnWidth = last.offset + last.getColumnWidthInTwips();
		}

		// list must be sorted based on the page offset
		Collections.sort(this.cellObjects, CMCellObject.COLUMN_ORDER_COMPARATOR);
		
		int o = 0;
		while(o < this.cellObjects.size())
		{
			CMCellObject pageObject = this.cellObjects.get(o);
			int jpointColumnStart = 0;
			
			// track which column offset this object is pointing to
			int jpointTiming = 0; 
			int jpointWidth = jpointColumnWidth >> 1;
			
			// check for object that starts under the river
			CMReportColumn fake = new CMReportColumn();
			
			int currentColumnIndex;
			int mSaveJPixels = pageObject.getLeft();
			
			fake.setColumnOffsetInTwips(mSaveJPixels);
			
			// find out how many alignment have been saved
			int rowMaxIndex = 0;
			for(int i = pageObject.getStartRow(); i < pageObject.getStartRow() + pageObject.getRowSpan(); i++)
			{
				if(rowMaxIndex < rowsMaxInfo[i]) 
				{
					rowMaxIndex = rowsMaxInfo[i];
				}
			}

			int fakeIndex = indexForColumnOffset(jcolumns, fake);
			
			int columnIndex;
			
			if(fakeIndex < jcolumns.size())
			{
				CMReportColumn columnMatch = jcolumns.get(fakeIndex);
				// The first column at or right of the object's left edge still counts as a match
				// if it starts no more than minGapTwips to the right. Further away, the column to
				// its left is used. For example, with minGapTwips 100, an object at 1400 matches a
				// column at 1440 but not one at 1600. An object left of the first column (continued
				// from the previous horizontal page) takes the first column.
				if(columnMatch.getColumnOffsetInTwips() > pageObject.getLeft() + minGapTwips && fakeIndex > 0)
				{
					columnMatch = jcolumns.get(--fakeIndex);
				}
				
				int jpointTest = columnMatch.getColumnWidthInTwips() >> 1;
					
				// whoops, we've got the wrong offset here
				if(pageObject.getLeft() >= columnMatch.getColumnOffsetInTwips() + jpointTest)
				{
					// check for the width of the current object, if is bigger then the total
					// width of the column then jump of another step.
					if(pageObject.getSize().cx > columnMatch.getColumnWidthInTwips())
					{
						columnMatch = jcolumns.get(++fakeIndex);
					}
				}
				
				columnIndex = columnMatch.getIndex();
			}
			// should we create a new column ?
			else if(jcolumns.size() > 0)
			{
				columnIndex = jcolumns.size() - 1;
				int jpointTest = jcolumns.get(columnIndex).getColumnWidthInTwips() >> 1;
			}
			else
			{
				columnIndex = 0;
			}
			
			// do we need a new column ?
			if(fakeIndex >= jcolumns.size() || columnIndex < rowMaxIndex)
			{
				// This loop both moves past columns that earlier objects in the same rows already
				// occupy (rowMaxIndex) and appends page-width columns when the object starts
				// beyond the last one. The loop only stops once the column index is usable and the
				// appended columns reach to within minGapTwips of the object's left edge.
				while(adjustedColumnWidth <= mSaveJPixels - minGapTwips || columnIndex < rowMaxIndex || columnIndex >= jcolumns.size())
				{
					// Once the existing columns reach the object, the loop only steps the index
					// right instead of creating a column. This keeps it from appending columns an
					// existing one could hold.
					if(adjustedColumnWidth > mSaveJPixels - minGapTwips && columnIndex < jcolumns.size())
					{
						columnIndex ++;
						continue;
					}
					
					// Appended columns start at the running right edge and use jpointColumnWidth,
					// which build passes as pageWidthTwips. Each one therefore spans a whole page
					// width. For example, with a last column ending at 12000 and a page width of
					// 12240, the next column covers 12000 to 24240.
					CMReportColumn g = new CMReportColumn(jcolumns.size(), adjustedColumnWidth, jpointColumnWidth);
					
					if(columnIndex < jcolumns.size())
					{
						columnIndex ++;
					}
					
					jcolumns.add(g);
					adjustedColumnWidth += jpointColumnWidth;
					jpointColumnStart += (jpointColumnWidth >> 1);
				}
				
				pageObject.setStartingColumn(columnIndex);
				
				currentColumnIndex = columnIndex;
			}
			else
			{
				pageObject.setStartingColumn(columnIndex);
				
				currentColumnIndex = columnIndex;
			}

			// check if we need to handle a page alignment virtual cede object
			if(pageObject.getCellType() == CMCellTypeEnum.AlignmentPageCell)
			{
				// read the new max row line
				for(int i = pageObject.getStartRow(); i < pageObject.getStartRow() + pageObject.getRowSpan(); i++)
				{
					rowsMaxInfo[i] = currentColumnIndex;
				}

				// this object we do not need anymore, is just an instruction to realign the
				// next set of rows
				this.cellObjects.remove(o);

				continue;
			}
			
			// find the column where the object ends, creating new columns if it goes
			// beyond the last one
			mSaveJPixels = jcolumns.get(columnIndex).getColumnOffsetInTwips() + pageObject.getWidth();
			fake.setColumnOffsetInTwips(mSaveJPixels);
			// The end column is the last column whose offset is at or left of the object's right
			// edge. If that column's right boundary lies beyond the edge, the object ends inside
			// it. Otherwise columns are appended until they cover the edge.
			CMReportColumn tmp = jcolumns.get(lastIndexForColumnOffset(jcolumns, fake));
			
			if(tmp.getColumnWidthInTwips() + tmp.getColumnOffsetInTwips() > mSaveJPixels)
			{
				columnIndex = tmp.getIndex();
			}
			else
			{
				while(adjustedColumnWidth <= mSaveJPixels)
				{
					CMReportColumn g = new CMReportColumn(jcolumns.size(), adjustedColumnWidth, jpointColumnWidth);
					
					jcolumns.add(g);
					adjustedColumnWidth += jpointColumnWidth;
				}
				
				columnIndex = jcolumns.size() - 1;
			}
			
			// check if this object its too small (i.e. does not reach the next column)
			CMReportColumn measureColumn = jcolumns.get(columnIndex);
			int offset = mSaveJPixels -  measureColumn.getColumnOffsetInTwips();
			
			// An end overhang of minGapTwips or less into the last column is not worth a column,
			// so the span drops by one. It never drops below the start column.
			if(offset <= minGapTwips && columnIndex > currentColumnIndex)
			{
				columnIndex = columnIndex - 1;
			}
			
			// The span is inclusive. For example, a start column of 2 and an end column of 4 give
			// a span of 3.
			pageObject.setColumnSpan(columnIndex - currentColumnIndex + 1);

			// save the new position an advance the columns
			if(pageObject.getCellType() == CMCellTypeEnum.EmptyPageCell || pageObject.getCellType() == CMCellTypeEnum.DataPageCell)
			{

				// Only empty and data cells reserve their columns in rowsMaxInfo. Virtual cells do
				// not block later objects in the same rows.
				for(int i = pageObject.getStartRow(); i < pageObject.getStartRow() + pageObject.getRowSpan(); i++)
				{
					rowsMaxInfo[i] = columnIndex + 1;
				}
			}
			
			if(pageObject.getCellType() == CMCellTypeEnum.VirtualPageCell)
			{
				pageAlignObjects.add(pageObject);
			}
			else
			{
				// widen the virtual cells that contain this object
				int i = 0;
				for(CMCellObject check : pageAlignObjects)
				{
					if(check.getLeft() <= pageObject.getLeft() && 
						(check.getLeft() + check.getSize().cx >= pageObject.getLeft() + pageObject.getSize().cx) && 
						(check.getStartRow() <= pageObject.getStartRow()) && 
							(check.getStartRow() + check.getRowSpan() >= pageObject.getStartRow() + pageObject.getRowSpan()))
					{
						int maxRight = pageObject.getColumnIndex() + pageObject.getColumnSpan();
						
						if((check.getColumnIndex() + check.getColumnSpan()) < maxRight)
						{
							check.setColumnSpan(maxRight - check.getColumnIndex());
						}
					}					
					i ++;
				}
			}
			
			o++;
		}
	
		// pageAlignObjects only lives for this pass.
		pageAlignObjects.clear();
	}
	
	/**
	 * find the page line using the offset returning the index in the List<PageLine> rows, which is updated
	 *  based on the current layout 
	 * 
	 * @param pageLines
	 * @param pageLine
	 * @return 
	 */
	private static int indexForYOffset(List pageLines, CMPageLine pageLine)
	{
		// This scan is linear. It relies on the lines being sorted by offset and returns the size
		// of the list when every line lies above the offset.
		int pageLinesSize = pageLines.size();
		
		if(0 == pageLinesSize)
		{
			return pageLinesSize;
		}
		
		int offset = pageLine.getYOffset();
		
		int i;
		for(i = 0; i < pageLinesSize; i++)
		{	
			final CMPageLine line = (CMPageLine)pageLines.get(i);
            if(line.getYOffset() >= offset)
            {
            	// we found it
            	return i;
            }
		}
			
		return pageLinesSize;
	}
	
	/**
	* find a column of the list of column passed as parameter should be sorted you 
	* just have to specify a column offset. 
	* 
	* @see CMReportColumn
	* 
	* @param columnList
	* @param reportColumn
	*/
	private static int indexForColumnOffset(List columnList, CMReportColumn reportColumn)
	{
		int listSize = columnList.size();
		
		if(0 == listSize)
		{
			return listSize;
		}
		
		int offset = reportColumn.getColumnOffsetInTwips();
		
		for(int i = 0; i < listSize; i++)
		{	
			CMReportColumn column = (CMReportColumn)columnList.get(i);
			if(column.getColumnOffsetInTwips() >= offset)
			{
				// we found it
				return i;
			}
		}
			
		return listSize;
	}

	/**
	 * find the last column of the list of column passed as parameter should be sorted you 
	 * just have to specify a column offset. 
	 * 
	 * @see CMReportColumn
	 * 
	 * @param columnList
	 * @param reportColumn
	 */
	private static int lastIndexForColumnOffset(List columnList, CMReportColumn reportColumn)
	{
		int listSize = columnList.size();
		
		if(0 == listSize)
		{
			return listSize;
		}
		
		int offset = reportColumn.getColumnOffsetInTwips();
		for(int i = listSize - 1; i >= 0; i--)
		{	
			final CMReportColumn columnObject = (CMReportColumn)columnList.get(i);
            if(columnObject.getColumnOffsetInTwips() <= offset)
            {
                // we found it
                return i;
            }
		}
		
		// If every column starts right of the offset, index 0 is returned rather than a not-found
		// value.
		return 0;
	}
	
	/**
	 * estimate the smallest height of which a data object can have, starting from the default gap.
	 */
	private void computeMinHeight()
	{
		// minGapTwips starts at 100 and only ever shrinks, down to the smallest positive data cell
		// height. It must run before assignColumns, which uses it as the column matching
		// tolerance.
		for(int i = 0; i < this.cellObjects.size(); i++)
		{
			CMCellObject cell = this.cellObjects.get(i);
			if(cell.getCellType() == CMCellTypeEnum.DataPageCell)
			{
				int h = cell.getSize().cy;
				if(this.minGapTwips > h && h > 0)
				{
					this.minGapTwips = h;
				}
			}
		}		
	}
	
// ---------------------------- utility classes and enums --------------------------------  -----------------
	
	/**
	 * header and footer flags of a section
	 */
	class SectionFlags
	{
		final boolean headerFlag, footerFlag;
		boolean done = false, active = false;
		
		SectionFlags(boolean isHeader, boolean isFooter)
		{
			this.headerFlag = isHeader;
			this.footerFlag = isFooter;
		}
	}
	
	/**
	 * data structure to keep updated information about the current page line  
	 */
	public static final class PushDownInfo
	{
		/**
		 * reset leaves cellCount and maxBottom untouched, so both carry over from one line to the
		 * next within a layout pass.
		 */
		public boolean pushed = false, closed = false, newLine = true;
		public int bottom = 0, cellCount = 0, maxBottom = 0;
		
		public void reset() 
		{
			this.pushed = false;
			this.closed = false;
			this.newLine = true;
			this.bottom = 0;
		}
	}
	
	/**
	 * class defining a column on a report, the column data are measured in Twips
	 * 
	 * @see ICMColumnInfo
	 */
	class CMReportColumn implements ICMCellModel.ICMColumnInfo
	{
		private int index = -1, offset = -1, width = -1;  
		
		/**
		 * Columns made with this constructor keep -1 fields. They serve only as an offset probe
		 * for the index searches.
		 */
		CMReportColumn()
		{
			
		}
		
		CMReportColumn(int index, int jPointColumnOffset, int jPointColumnWidth)
		{
			if(jPointColumnWidth <= 0)
			{ 
				throw new IllegalArgumentException();
			}
			
			this.index = index;
			this.offset = jPointColumnOffset;
			this.width = jPointColumnWidth;
		}
		
		public int getColumnOffsetInTwips()
		{
			return this.offset;
		}

		public int getColumnWidthInTwips()
		{
			return this.width;
		}

		public int getIndex()
		{
			return this.index;
		}

		public void setColumnOffsetInTwips(int offset)
		{
			this.offset = offset;
		}

		public void setColumnWidthInTwips(int width)
		{
			this.width = width;
		}

		public void setIndex(int index)
		{
			this.index = index;
		}
	}
}

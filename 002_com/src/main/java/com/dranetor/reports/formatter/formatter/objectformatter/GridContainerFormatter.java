package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.dpom.IHandleDataRequest;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.LineInGridType;
import com.dranetor.reports.valuegrid.IValueGrid;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Formats a grid object into a container that holds the grid and,
 * when it is cut horizontally, its continuations side by side.
 */
class GridContainerFormatter extends BaseObjectFormatter
{

	/**
	 * Logger instance
	 */
	private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.e");


	/**
	 * Grid object to be formatted
	 */
	private final GridObject gridObject;
		
	/**
	 * Handler to get datafrom DP
	 */
	private final IHandleDataRequest dataRequestHandler;

	/**
	 * Position to format at
	 */
	private final DataPosition dataPosition;

	/**
	 * The grid to be formatted
	 */
	private final IValueGrid valueGrid;

	/**
	 * The container that we format in
	 */
	private FormattedGridObjectContainer gridContainer = null;

	/**
	 * The padding value to use between grids, in twips
	 */
	static int cellPadding = 60;

	/**
	 * The object formatter.
	 */
	private IObjectFormatter objectFormatter;

	/**
	 * Flags of the last piece formatted, copied back into the caller's results.
	 */
	private boolean interruptedByPlaceholder = false;
	private boolean rollbackForKeepTogether = false;

	/**
	 * Constructor
	 */
	protected GridContainerFormatter(GridObject grid, IHandleDataRequest dataRequest, DataPosition pos, ObjectFormattingOptions options, IObjectFormatter formatter, IValueGrid values)
	{
		super(options);
		this.dataRequestHandler = dataRequest;
		this.gridObject = grid;
		this.dataPosition = pos;
		this.valueGrid = values;
		this.objectFormatter = formatter;
	}


	/**
	 * The main implementation of the class, combining column and row logic, if any.
	 * @see BaseGridFormatter#formatContents()
	 */
	@Override
	protected void prepareFormat() throws GeneralException
	{
		// Without a value grid, no container is created here.
		if (valueGrid == null)
		{
			// Nothing to format without a value grid.
			return;
		}

		FormattedContainerHorizontalState containerHorizontalState;
		// Only a container state can carry the grid's state from the previous page. Any other
		// state is ignored.
		if (options.keepState instanceof FormattedContainerHorizontalState)
			containerHorizontalState = (FormattedContainerHorizontalState)options.keepState;
		else
			containerHorizontalState = null;
		
		gridContainer = new FormattedGridObjectContainer(options.hiddenState, containerHorizontalState);

		ObjectFormattingResults objectFormattingResults = null;
		Object formattedGrid = null;
		Map horizontalAlignmentMap = null;

		int requiredWidth = getRequiredWidth();
		int availableHeight = getAvailableHeight();

		// Each pass places one piece of the grid to the right of the last one. When
		// useSingleWidePage is set the required width is Integer.MAX_VALUE, so only a break ends
		// the loop.
		while ( gridContainer.getWidth() < requiredWidth)
		{
			FormattedGridObjectState containerHorizontalObjectState = containerHorizontalState == null ? null : (FormattedGridObjectState) containerHorizontalState.getStateForObject(gridObject); 
			boolean firstGrid = gridContainer.getChildCount() == 0;
			
			// The first piece resumes from the state carried in from the previous page. Later
			// pieces resume from the horizontal continuation of the piece before.
			FormattedObjectState startingState = firstGrid ? containerHorizontalObjectState : cachedState;
			
			//  Compute the starting position for the next grid.
			TwipPoint startingPosition = computeStartPosition(startingState);

			//  Compute the size of the area where we need to paint the grid, if not cut.
			TwipSize availableSize = new TwipSize(requiredWidth - startingPosition.x, availableHeight - startingPosition.y);

			// Holds the actual size available for our grid.
        	int maxWidth = computeAvailableWidth(firstGrid, startingPosition.x);
			// availableSize is the area left after the start point. maxWidth is the width the
			// piece may actually use before it is cut.
			ObjectFormattingOptions formattingOptions = objectFormatter.createOptions(
				options.formatContext,
				availableSize,
				options.newPage,
				options.sectionIndex,
				options.depth,
				options.hiddenState,
                startingState,
				options.isFullPageAvailable(),
				options.fixedHeight,
                maxWidth,
				options.objects,
                options.isDetail);

			objectFormattingResults = new ObjectFormattingResults();

			GridObjectFormatter gridObjectFormatter = GridObjectFormatter.create(gridObject, dataRequestHandler, dataPosition, formattingOptions, objectFormatter, valueGrid, horizontalAlignmentMap);
			FormattedGridObject fgrid = (FormattedGridObject) gridObjectFormatter.format(objectFormattingResults);
            addGridObject(fgrid, firstGrid);
				gridContainer.addChild(fgrid);
			 
				gridContainer.setPosition(fgrid, startingPosition);
			// The container ends at the latest piece, because pieces are placed left to right.
			gridContainer.setSize(new TwipSize(startingPosition.x + fgrid.getWidth(), startingPosition.y + fgrid.getHeight()));
				formattedGrid = fgrid;
            if (objectFormattingResults.rollbackForKeepTogether)
            {
                // On a keep-together rollback the loop stops before any continuation state of this
                // piece is taken.
                break;
            }

            // Only the first piece supplies the vertical continuation.
            if (firstGrid) 
				state = objectFormattingResults.state;
				 

			cachedState = objectFormattingResults.cachedState;
			if (cachedState == null)
			{
				// Good -- we have successfully printed the grid
				break;
			}

			// This piece's alignment map is passed to the formatter of the next piece.
			horizontalAlignmentMap = gridObjectFormatter.getCellFormattedObjects();
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("Formatted grids in container: " + gridContainer.getChildCount());
		}

        // Copy grid results back into caller's object
		interruptedByPlaceholder = objectFormattingResults.interruptedByPlaceholder;
        // These flags come from the last piece formatted. requiredWidth is always positive, so at
        // least one piece is formatted when the container starts at width 0.
        rollbackForKeepTogether = objectFormattingResults.rollbackForKeepTogether;
        if (rollbackForKeepTogether)
        {
            // Nothing else can be done after this point.
            return;
        }

		// The grid continues horizontally: wrap its state in a container state.
		if (cachedState != null)
		{
			Map horizontalStates = new HashMap(1);
			horizontalStates.put(gridObject, cachedState);
			// The grid's continued state is stored under gridObject, which is the key
			// formatContents reads back on the next page. The cut position is the container width
			// plus the cut already consumed.
			cachedState = new FormattedContainerHorizontalState(gridContainer.getWidth() + gridContainer.getLeftInset(), null, horizontalStates, gridContainer.getHeight(), null);
		}
	}

	
	/**
	 * Method addGridObject
	 * @param fgrid 
	 * @param firstGrid 
	 */
	private void addGridObject(FormattedGridObject fgrid, boolean firstGrid)
	{
		// Only the first piece gives its adornment to the container. Every piece gets its own full
		// area border.
		if (firstGrid)
			gridContainer.setAdornmentProperties(fgrid.getAdornmentProperties(false));
		AdornmentProperties areaBorder = new AdornmentProperties(true, true, true, true, true, true, fgrid.getAdornmentProperties(false));
		fgrid.setAdornmentProperties(areaBorder);
	}

	
	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.BaseGridFormatter#getFormattedObject()
	 */

    /** This formatter's object is the one it keeps, built in prepareFormat. */
    @Override
    protected FormattedObject createObject() {
        return getFormattedObject();
    }

	@Override
	protected FormattedObject getFormattedObject()
	{
		return gridContainer;
	}

	/**
	 * The container's results also carry the last piece's placeholder and keep-together flags.
	 */
	@Override
	protected void copyResultState(ObjectFormattingResults results)
	{
		super.copyResultState(results);
		results.interruptedByPlaceholder = interruptedByPlaceholder;
		results.rollbackForKeepTogether = rollbackForKeepTogether;
	}


	/**
	 * Method adjustContainerSize
	 * @param container 
	 * @param gridObject 
	 * @param firstGrid 
	 */
	static void adjustContainerSize(FormattedGridObjectContainer container, GridObject gridObject, boolean firstGrid)
	{

		int right = container.getWidth();
		int bottom = container.getHeight();

		boolean bottomLineOnContainer = gridObject.getLineInGridObjectEffectiveWidth(LineInGridType.cellsBottomBorder) == 0;
		if (bottomLineOnContainer)
		{
			// This adds 20 twips to the bottom when the grid draws no bottom cell line of its own.
			bottom = bottom + 20;
		}

		boolean rightLineOnContainer = gridObject.getLineInGridObjectEffectiveWidth(LineInGridType.cellsRightBorder) == 0;
		// The extra 20 twips on the right apply only to the first grid.
		if (rightLineOnContainer && firstGrid)
		{
			right = right + 20;
		}
		
		if (right != container.getWidth() || bottom != container.getHeight())
		{
			container.setSize(new TwipSize(right, bottom));
		}
	}
	
	/**
	 * Method computeAvailableWidth
	 * @param firstGrid 
	 * @param xofCurrentGrid 
	 */
	private int computeAvailableWidth(boolean firstGrid, int xofCurrentGrid)
	{
        final int maxWidth;
		
		// The first piece may run up to the next horizontal break. A non-positive break distance
		// is advanced by whole section widths until it is positive. Example: -3000 with section
		// width 8000 gives 5000, minus the piece's x.
		if (firstGrid)
		{
            int nextBreakPosition;
			int nextBreakOffset = 0;

			if (options.pageNumber > 0)
			{
				nextBreakPosition = options.pageNumber;
			}
			else
			{
				nextBreakPosition = options.pageNumber;
				while (nextBreakPosition <= 0)
				{
                    nextBreakPosition = nextBreakPosition + gridObject.getSection().getWidth();
				}
			}
            maxWidth = nextBreakPosition - xofCurrentGrid;
		}
		else
		{
            // Later pieces get a whole section width less the padding. They are expected only when
            // columns are kept together.
            CrystalAssert.ASSERT(gridObject.getKeepColsTogetherOnPageBreak());
			maxWidth = gridObject.getSection().getWidth() - cellPadding;
		}
        return maxWidth;
	}
	
	/**
	 * Method computeStartPosition
	 * @param containerHorizontalObjectState 
	 * @return TwipPoint
	 */
	private TwipPoint computeStartPosition(FormattedObjectState containerHorizontalObjectState)
	{
		int xOfTableObject;
		if (containerHorizontalObjectState == null)
		{
			xOfTableObject = 0;
		}
		else
		{
			// The start x is the container width minus the cut already consumed. Padding is added
			// only when no cut remains. Example: width 4000 gives 4060 with cut 0, and 2500 with
			// cut 1500.
			int containerCutState = -containerHorizontalObjectState.getTotalCutPosition();
			if (containerCutState >= 0)
			{
				containerCutState += cellPadding;
			}
			xOfTableObject = gridContainer.getWidth() + containerCutState;
		}
		
		TwipPoint startingPosition;
		if (xOfTableObject != 0)
		{
			startingPosition = new TwipPoint(xOfTableObject, 0);
		}
		else
		{
			// x 0 reuses the shared zero point.
			startingPosition = TwipPoint.ZERO_POSITION;
		}
		return startingPosition;
	}
	
	/**
	 * Method getRequiredWidth
	 * @return int
	 */
	private int getRequiredWidth()
	{
		int requiredWidth;
		if (options.fixedHeight)
		{
			requiredWidth = Integer.MAX_VALUE;
		}
		else
		{
			// A non-positive maximum width is raised by whole section widths until it is positive,
			// so the loop in formatContents has a positive target.
			if (options.getMaximumWidth() > 0)
			{
				requiredWidth = options.getMaximumWidth();
			}
			else
			{
				requiredWidth = options.getMaximumWidth();
				while (requiredWidth <= 0)
				{
                    requiredWidth = requiredWidth + gridObject.getSection().getWidth();
				}
			}
		}
		return requiredWidth;
	}


	/**
	 * Method getAvailableHeight
	 * @return int
	 */
	private int getAvailableHeight()
	{
		int availableHeight;
		// A continued grid keeps the container height from the previous page. Otherwise the height
		// is what lies above the areas below the detail, never below 0.
		if (options.keepState instanceof FormattedContainerHorizontalState)
		{
			availableHeight = ((FormattedContainerHorizontalState)options.keepState).getContainerHeight();
		}
		else
		{
			availableHeight = options.getMaximumHeight();

			// subtract off height of areas below detail
			availableHeight = availableHeight - SectionFormatter.getObjectMargins(objectFormatter, gridObject).getBottom();

			if (availableHeight < 0)  // don't let available height be negative!
				availableHeight = 0;
		}
		return availableHeight;
	}
 
}

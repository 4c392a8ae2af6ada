package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.Utilities.Extent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.GridRowSection;
import com.dranetor.reports.reportdefinition.GroupSection;

/**
 * Formatter that formats a group into a grid.
 */
class GridLabelFormatter2 extends BaseFormatter 
{
    /**
     * The grid.
     */
    private final GroupSection gridDef;
    
    /**
     * The context that is used to format the grid.
     */
    private final com.dranetor.reports.dataengine.DataContext dataHandle;

    /**
     * The context to use for evaluations for the grid.
     */
    private final ChangeContext gridContext;
    
    /**
     * The currently active layout. Null if no layout has began.
     */
    private GroupObjectFormatter currentLayout;
    
    /**
     * Bottom of the rows placed so far, which is the vertical offset given to the next row; it
     * starts at the grid's vertical gap.
     */
    private int maxRowHeight = 0;

    /**
     * Constructor.
     * 
     * @param gridDef The grid.
     * @param params The object format parameters of the grid formatter.
     * @param dataHandle The context that is used to format the grid.
     * @param gridContext The context to use for evaluations for the grid.
     * @param formatter The formatter.
     */
    public GridLabelFormatter2( GroupSection gridDef, ObjectFormatParams params, com.dranetor.reports.dataengine.DataContext dataHandle,
        ChangeContext gridContext, FormatterContext formatter )
    {
        super ( params, formatter );

        this.gridDef = gridDef;
        this.dataHandle = dataHandle;
        this.gridContext = gridContext;
        this.maxRowHeight = this.gridDef.getVerticalGap();
    }
    
    
    protected LayoutSection getCurrentSection()
    {
        return currentLayout;
    }

    protected void layoutContent() throws FormatException
    {
        currentLayout = (GroupObjectFormatter)ReportObjectFormatter.create( params.previous, params.next, 
            gridDef, gridContext, dataHandle );
        
        // When there is not even room for one vertical gap and no object follows, formatting
        // stops, or it fails if keep-together is requested.
        if ( getAvailableHeight() < gridDef.getVerticalGap() &&
             !params.hasNextObject() )
        {
            if( params.isKeepTogether() )
            {
                throw new FormatException(FormatterResources.getFactory(),"GridLabelTooLarge");
            }
            stopped = true;
            return;
        }
        
        // Deferring is preferred over placing a grid below its minimum height, when deferring is
        // allowed.
        if ( getAvailableHeight() < gridDef.getMinimumHeight() &&
                canDefer() )
        {
            stopped = true;
            return;
        }        

        super.layoutContent();
    }    
        
    /**
     * Lays out the rows of the grid.
     */ 
    void layoutGridRows()
        throws FormatException
    {
        CompositeFormatState prevResult = 
            (CompositeFormatState)params.previous;
        CompositeFormatState nextResult =
            (CompositeFormatState)params.next;

        int startRow = 0;
        // When continuing a layout, resumes at the first row that has a saved state in the
        // previous layout.
        if ( prevResult != null )
        {
            int rowCount = gridDef.getRowCount();
            for ( ; startRow < rowCount; startRow++ )
            {
                GridRowSection sectionToPlace = gridDef.getRow(startRow);
                FormatState layout = prevResult.getState(sectionToPlace);
                if ( layout != null )
                {
                    break;
                }
            }
        }

        int rowCount = gridDef.getRowCount();        
        for ( int j = startRow ; 
              j < rowCount && !stopped; 
              j++ )
        {
            GridRowSection rowSection = gridDef.getRow(j);
            FormatState nextLayout = (nextResult == null ? null : nextResult.getState(rowSection) );
            FormatState prevLayout = (prevResult == null ? null : prevResult.getState(rowSection) );
            
            Extent rowSize = getRowSize(prevLayout);
            
            // A row that cannot be placed ends this pass and is formatted again in the next layout.
            if ( !canPlaceRow( nextResult, rowSize ) )
            {
                addOverflow( rowSection, new CompositeFormatState( 0, null, null ) );
                return;
            }
                               
            final TwipSize contextSize = new TwipSize(
                params.getWidth() - rowSize.width,
                getAvailableHeight() - rowSize.height );
            
            // only the first row placed keeps the keep-together request
            boolean rowKeepTogether = (params.isKeepTogether() && j == startRow );
            ObjectFormatParams rowParams = context.createParagraphWithLimit(
                params.formatter,
                contextSize,
                params.keepTogether,
                params.leftOffset,
                params.topOffset,
                prevLayout,
                nextLayout,
                rowKeepTogether,
                params.allowCut,
                params.cutLimit,
                params.pendingObjects,
                params.isFinal );
            
            LayoutOutcome layoutOutcome = new LayoutOutcome();
            ObjectLayouter rowLayouter = 
                new ObjectLayouter( 
                    rowSection,
                    context, 
                    rowParams, 
                    gridDef.getVerticalGap(),
                    gridDef.isSuppressed() );
            FormattedObject rowObject = rowLayouter.layout( layoutOutcome );
            
            if ( layoutOutcome.overflowed )
            {
                // If the very first row overflows, nothing can be shown; keep-together turns this
                // into an error.
                if ( currentLayout.getChildCount() == 0 )
                {
                    if( params.isKeepTogether() )
                    {
                        throw new FormatException(FormatterResources.getFactory(),"GridLabelTooLarge");
                    }
                    stopped = true;
                    return;
                }
                // the row did not fit: record an empty state for it so it is formatted again
                addOverflow( rowSection, new CompositeFormatState( 0, null, null ) );
                return;
            }
            else if ( rowObject != null )
            {
                currentLayout.addChild(rowObject);
                currentLayout.setChildPosition( rowObject, rowSize );

                maxRowHeight = rowSize.height + currentLayout.getChildBounds( rowObject ).getHeight();
            }
            
            // A pending state is recorded even for a row that placed normally.
            if ( layoutOutcome.pendingState != null )
                addPending( rowSection, layoutOutcome.pendingState );

            // An overflow state ends this pass so the remaining rows continue in the next layout.
            if ( layoutOutcome.overflowState != null )
            {
                addOverflow( rowSection, layoutOutcome.overflowState );
                return;
            }
        }
    }

    /**
     * Returns the offset of the next row; the running row height is reset
     * when the row continues a previous layout.
     */
    private Extent getRowSize(FormatState nestedLayout) 
    		throws FormatException
    {
        if (nestedLayout != null)
        {
            // A row that continues a previous layout starts again at offset zero.
            maxRowHeight = 0;
        }
        return new Extent(0, maxRowHeight);
    }

    /**
     * The row can be placed if there is enough room.
     */
    private boolean canPlaceRow( FormatState nextLayout, Extent rowSize )
    {
        if ( rowSize.height > getAvailableHeight() )
        {
            return false;
        }
        else if ( !isRowFit( nextLayout, rowSize) )
        {
            return false;
        }
        return true;
    }

    private boolean isRowFit ( FormatState nextLayout, Extent rowSize )
    {
        if ( nextLayout != null )
        {
            // A following layout already as tall as the grid leaves no room for this row.
            if ( nextLayout.getHeight() >= gridDef.getGridHeight() )
            {
                return false;
            }
        }
        
        return true;
    }


    void fillRemaining() throws FormatException
    {
        // The space is the grid height less the height already used by the following layout,
        // capped at the available height.
        int spaceUsed = ( params.next == null ? 0 : params.next.getHeight() );
        int spaceRemaining = gridDef.getGridHeight()- spaceUsed;
        
        if ( spaceRemaining > getAvailableHeight() )
        {
            spaceRemaining = getAvailableHeight();
        }
                    
        BaseFormatter.distributeSpace( 
            currentLayout.getChildList(), 
             spaceRemaining, 
             currentLayout.getContentHeight() );
             
        currentLayout.setSize( currentLayout.getChildList().getTotalSize() );
    }


    void appendOverflow() throws FormatException
    {
        int pageHeight = getAvailableHeight();
        // The content is expected to fit the page; the clamp below still limits the overflow
        // height.
        com.dranetor.reports.common.diagnostics.Assertions.check( currentLayout.getContentHeight() <= pageHeight );
        
        // An overflow state is built only when there are pending children to carry into it.
        if ( pendingChildren != null )
        {
            int overflowHeight = currentLayout.getContentHeight();
            if ( overflowHeight > pageHeight )
            {
                overflowHeight = pageHeight;
            }
            
            overflowResult = new CompositeFormatState(
                            overflowHeight, 
                            params.previous, 
                            pendingChildren );

            currentLayout.truncate( overflowHeight );
        }
    }


    void finishLayout() throws FormatException
    {
        completeLayout( gridDef.getGridHeight() );
    }
}

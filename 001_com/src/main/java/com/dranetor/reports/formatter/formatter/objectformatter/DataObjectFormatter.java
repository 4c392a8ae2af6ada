/*
 * Formats one report object for one row and data position. prepareFormat works out the visible and
 * finished flags and tries to reuse a cached format from the object's format info. Otherwise it
 * creates and formats a new FormattedReportObject against the option limits. An object that is too
 * tall is cut through findState or else suppressed, and one that fits may be cached. createObject
 * returns only what prepareFormat last stored, and is null before any call.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.Margins;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.IDataProcessor;
import com.dranetor.reports.formatter.formatter.ReportObjectFormatInfo;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.ReportObject;

import org.apache.log4j.Logger;

class DataObjectFormatter extends BaseObjectFormatter
{
    private static final Logger log;
    protected final ReportObject reportObject;
    protected final IRow row;
    protected final DataPosition dataPosition;
    /**
     * Written only by prepareFormat, from the cache or freshly created. exceedsBounds and
     * createObject read it.
     */
    private FormattedReportObject formattedReportObject = null;
    
    static 
    {
    	log = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.sectionformatter.object");
    }

    public DataObjectFormatter (ReportObject reportObject, IRow row, DataPosition dataPosition, ObjectFormattingOptions options)
    {
        super(options);
        
        this.reportObject = reportObject;
        this.row = row;
        this.dataPosition = dataPosition;
        
    }
    
    @Override
    protected FormattedObject createObject() 
    {
        return formattedReportObject;
    }

    @Override
    protected void prepareFormat() throws GeneralException
    {
        int initialSiblingCount;
        ReportObjectFormatInfo formatInfo = options.getObjectFormatInfo (reportObject);
        
        boolean visible = true;
        
        // Field visibility is checked only when the isDetail slot is set (the final pass); else visible.
        if ((reportObject instanceof FieldObject) && options.isDetail)
        {
        	visible = isFieldVisible((FieldObject)reportObject, row);
        }
        // True when the row is a data processor that reports this instance as not visible. It must
        // match the cached object's finished flag for reuse.
        boolean finished = isObjectHidden(reportObject, row);
        
        // A cached result is used only if it still fits the limits, is complete, is not kept
        // together, and has the same visible and finished flags.
        if (isFormatReusable(formatInfo))
        {
	        formattedReportObject = formatInfo.getCachedObject (row);
	        // Reuse the cached format while it still fits and matches the current state.
	        if (formattedReportObject != null
	        		&& formattedReportObject.getMinimumSize().getHeight() <= options.getHeightLimit()
	        		&& (formattedReportObject.getMinimumSize().getWidth() <= options.getWidthLimit() || options.fixedHeight)
	        		&& formattedReportObject.isComplete()
	        		&& !options.isCollapsed()
	        		&& formattedReportObject.isEnabled() == visible
	        		&& formattedReportObject.isFinished() == finished)
	        {
	        	return;
	        }
        }
        // No reusable cached object was found, so a new one is built from the hidden and keep
        // states of the options.
        formattedReportObject= FormattedReportObject.create (
				options.hiddenState,
				options.keepState, 
				reportObject, 
				row, 
				dataPosition);
        
        // Both flags are set before format runs, so a later cache comparison sees the values this
        // pass computed.
        formattedReportObject.visible = visible;
        formattedReportObject.finished = finished;
        
        // For laying out, size unknown, ignore any further processing.
        if (options.newPage && !exceedsBounds() && !options.isFixedSize() && !reportObject.canGrow())
        {
            if (log.isDebugEnabled())
            {
                log.debug ("Min formatted: " + formattedReportObject.toString());
            }
            return;
        }
        
        // options.objects is shared with sibling formatters. Recording its size lets the code
        // detect whether format added any objects to it.
        initialSiblingCount = options.objects.size();
        
        formattedReportObject.format(row, options.newPage, options.objects, options.getOverrideSize());
     
        if (formattedReportObject.getInnerBounds().getHeight() > options.getHeightLimit())
    	{
        	// The object does not fit: try to cut it.
        	int initialHeight = formattedReportObject.getMinimumSize().getHeight();

	        // findState is tried only when isReusable is false. Otherwise state is read below
	        // exactly as it already stands.
	        if (!isReusable())
	        {
	            try 
	            {
			        // On CutPositionException, state keeps its earlier value, so the null check
			        // below decides whether the object is suppressed.
			        state = formattedReportObject.findState(options.getHeightLimit(), options.isCollapsed(), options.hiddenState);

				}
				catch (CutPositionException e)
				{
					// the object cannot be cut at this position
				}
	        }				
        	
	        // Suppress the object when it could not be cut.
        	if (state == null)
			{
	            if ( log.isDebugEnabled() )
	                log.debug( "Unable to cut object: "+ formattedReportObject.toString() ); 

				suppressed = true;
			} 
			else
			{
				if ( log.isDebugEnabled() )
					log.debug( "Cut object: "+ formattedReportObject.toString() + 
							", " + " height before = " + initialHeight +
							", height after = " + formattedReportObject.getMinimumSize().getHeight());
			}
		} 
        else
		{
    		// This branch runs when the inner height is within the limit.
    		CrystalAssert.ASSERT(formattedReportObject.isClosedAtBottom(), "Failed Assert: formattedObject.isClosedAtBottom ()");

            // Only cache the result if no sibling elements were accepted.
            if (isFormatReusable(formatInfo) && 
    			initialSiblingCount == options.objects.size()       &&
    			isReusable()
              )
            {
                // The cache is keyed by row, and the same row is used for lookup at the start of
                // prepareFormat.
                formatInfo.cacheObject (row, formattedReportObject);
            }
		}
    }
    
    /**
     * Returns false for deferrable objects. Otherwise it needs format info, no fixed size and no
     * hidden state, and the same test gates both the cache lookup and the caching.
     */
    private boolean isFormatReusable(ReportObjectFormatInfo formatInfo)
    {
    	if (MinSectionFormatter.isDeferrable(reportObject))
    		return false;
    	
        return (formatInfo != null && !options.isFixedSize() && !options.hasHiddenState ());
    }

    /**
     * Compares the object's rectangle plus the closed margins with the option limits. With no
     * formatted object yet, zero margins are used. Example: a bottom of 1000 plus a bottom margin
     * of 50 against a height limit of 1000 gives true.
     */
    protected boolean exceedsBounds()
    {
    	boolean exceedsBounds = false;
    	
		Margins margins  = (formattedReportObject == null? Margins.ZERO_MARGINS :formattedReportObject.getClosedMargins());
		int bottomSize = margins.getBottom();
		int rightSize = margins.getRight();

        if ( (reportObject.getRect().getBottom() + bottomSize) > options.getHeightLimit())
        {
            exceedsBounds = true;
        }
  
        if ((reportObject.getRect().getRight() + rightSize) > options.getWidthLimit())
		{
			exceedsBounds = true;
		}

		return exceedsBounds;
    }

	ReportObject getReportObject()
	{
		return reportObject;
	}

	private static boolean isFieldVisible(FieldObject fieldObject, IRow row)
	{
		// For data-processor rows, both the field definition and the processor must allow the
		// field. On DataEngineException the definition's hidden flag alone decides.
		boolean visible = !fieldObject.getFieldDefinition().isHidden();
		
		if (row instanceof IDataProcessor)
		{
			try
			{
				// The non-short-circuit & still asks the processor even when the definition
				// already hides the field.
				visible = visible & ((IDataProcessor)row).isObjectInstanceVisible(fieldObject);
			}
			catch (DataEngineException e)
			{
				CrystalAssert.ASSERT(false);
			}
		}
		
		return visible;
	}
	
	/**
	 * Rows that are not data processors are never hidden. A DataEngineException also leaves the
	 * result false, unless assertions are enabled.
	 */
	private static boolean isObjectHidden(ReportObject reportObject, IRow row)
	{
		boolean hidden = false;
		
		if (row instanceof IDataProcessor)
		{
			try
			{
				hidden = !((IDataProcessor)row).isObjectInstanceVisible(reportObject);
			}
			catch (DataEngineException e)
			{
				assert false;
			}
		}
		
		return hidden;
	}
}

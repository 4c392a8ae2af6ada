package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.reportdefinition.LayoutInfo;
import com.dranetor.reports.reportdefinition.LayoutType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is an implementation helper. It factors out functionality
 * that is common to both Horizontal and Vertical Layout.
 */
abstract class ContainerFormatter extends BaseFormatter {

    private static final Logger containerLogger =
            Logger.getLogger(ContainerFormatter.class
            .getPackage().getName() + ".containerformatter");
    private static final Logger objectLogger =
            Logger.getLogger(containerLogger.getName() + ".object");


    // Strategy object to do various interesting stuff
    protected final ObjectFormatterContext context;

    // The container associated with this object.
    protected FormattedObjectContainer container = null;

    // Current maximum size of the next formatted object generated.
    // No object should be sized larger than this.
    protected TwipSize maxSize = TwipSize.ZERO_SIZE;
    
    // Used to indicate that the container should be finished.
    protected boolean finished = false;
    
    // Used to indicate that the formatter
    // needs to set the clean start/end positions.
    protected boolean forcedPosition = false;
    
    // Set when a paging section is done formatting,
    //  but has forced children that have only formatted
    //  partially..
    protected boolean needsBreak = false;
    
    // Set when formatting has to stop at the next position.
    protected boolean pendingBreak = false;
    
    // The start and end positions based on the readstream.
    // If a paging section is broken, the object array in
    //  the container will contain objects past the end position
    protected DataPosition startPosition = null;
    protected DataPosition endPosition = null;
    
    // The positions used to continue formatting where
    //  we left off.
    protected DataPosition continuedPosition=null;
    protected DataPosition continuedEndPosition = null;
    
    // This is true if the section has been broken on the previous vertical
    //  slice.
    protected boolean hasContinued = false;
    
    // Forces a break on a paging section
    protected boolean forceBreak = false;
    
    // Keep track of if the last thing we processed was a horizontal
    //  break.
    protected boolean lastWasHorizontal = false;
    
    // Keep track if we've seen a break but we haven't rolled back
    protected boolean breakPending = false;
    
    // Set when a vertical break has to be inserted after the current object.
    private boolean restoreFlag = false;
    
    // Set when this formatter could not format at the current position
    //  and has to wait for the next one.
    protected boolean waitingForData = false;
    
    // The cached results of objects in this container.
    private Map objectResults = null;

    /**
     * Constructs a new container formatter for the objects in the section or
     * the sub section.
     * @param	context			The context used for formatting.
     * @param	initialInfo		The formatting information inherited at the start
     */
    public ContainerFormatter(ObjectFormatterContext context, FormatContext initialInfo) 
    {
        super(initialInfo);

        this.context = context;
        if (context == null)
            throw new NullPointerException();
    }

    /**
     * Returns the current container associated with this object
     */
    protected FormattedContainer getContainer()
    {
        return this.container;
    }
    /**
     * Determines if the container that we've formatted requires a further
     * reposition stage.
     */
    public boolean isForcedPosition()
    {
        return this.forcedPosition;
    }

    /**
     * Used to indicate that formatting for this section is finished.
     */
    public boolean isFinished ()
    {
        return this.finished;
    }

    /**
     * Let's the caller set the isFinished property
     * @param	finished	The new finished state of the paging formatter
     */
    protected void setFinished(boolean finished)
    {
        this.finished = finished;
    }

    /**
     * Returns the start position of the next object to be formatted
     */
    public DataPosition getStartPosition()
    {
        return this.startPosition;
    }

    /**
     * Returns the end position of the next object to be formatted
     */
    public DataPosition getEndPosition()
    {
        return this.endPosition;
    }

    /**
     * Formats objects into the container until it is finished.
     */
    protected void formatObjects() throws FormatterException
    {
        if (container == null)
            throw new NullPointerException();

        // Loops until the container is complete or finished; a null object ends the loop unless
        // the formatter is waiting for data, in which case the next position is tried.
        while (!complete && !finished)
        {
            FormatResult result = new FormatResult ();

            DataPosition positionBefore = context.getCurrentPosition();
            FormattedObject nextObject=nextObject (result);

            if (nextObject == null)
            {
                if (waitingForData
                        && !positionBefore.equals(context.getCurrentPosition()))
                    continue;

                // If we have a null formatted object, then we can't create
                // any more objects and we're stuck on a break
                break;
            }
            if (result.hitBreak)
            {
                // If we have a break
                this.pendingBreak =true;
                this.breakPending = true;


                // Move the suppressed children out of the container
                for (int i = this.container.getChildCount () - 1; i >= 0; i--)
                {
                    FormattedObject tmp = this.container.getChild (i);
                    if (!tmp.isSuppressed()
                        || tmp.getFirstDataPosition(true).isPastEnd() )
                            continue;

                    this.container.removeChild (i);
                    addSubObject (tmp);
                }
            }
            else
            {
                if (!hasBegun())
                    begin(result.beginState);

                if (objectLogger.isDebugEnabled())
                   objectLogger.debug
                    ("Next Object is: " + nextObject.toString ());

                if (nextObject.isContinuable ()
                        && shouldPageBreak (nextObject))
                    needsBreak = true;

                boolean added = addFormattedObject(nextObject, result);
                
                if(added){				
					if(!ignoresForcedBreaks()){
						// Only the first object causing a break turns on the forced break, and
						// only when the container does not already cause one itself.
						if ( nextObject.causesBreak()  && !this.container.causesBreak() )
						{
							needsBreak = true;
							forceBreak = true;
						}
					}					
					if(result.results!=null){
						if(objectResults==null)
							objectResults=new HashMap();				
						// Cached results are keyed by the first data position of the object, which
						// applyResult uses later to find them again.
						objectResults.put(nextObject.getFirstDataPosition(true), result.results);
					}
                }
                if (!stopped)
                {
                    if (nextObject.isContinuableHorizontally()
                        && canContinueAfter (nextObject))
                    {

                            needsBreak = true;
                    }

                    // A vertical break requested while adding or running a sub-formatter is
                    // applied once the object is in place, then cleared.
                    if (restoreFlag)
                    {
                        insertVerticalBreak(startPosition, endPosition);
                        restoreFlag = false;
                    }
                }
                else
                {
                    break;
                }
            }

        }

        // Once stopped, neither layout nor finishing happens, so a stopped container keeps its
        // children unplaced.
        if (!stopped)
        {
            layoutChildren ();
            finishContainer ();
        }
    }

    
    /**
     * Stores the cached results of the objects on the container.
     */
    protected void finishContainer()
    {	
		// if we have walked through the objects and cached what their size was
		if(!broken){
			// Results are only kept for a container that was not broken and has cached entries;
			// its height is recorded as the forced height for continuation.
			if(objectResults!=null && !objectResults.isEmpty()){
				int containerForcedHeight = container.getSize().getHeight();
				if(initialInfo.continuation!=null){
					Assertions.checkWithMessage(containerForcedHeight == initialInfo.getPrescribedHeight(),
						"For a container continued horizontally from previous page, "
						+"its height should be the same as prescribed");
				}
	            // the results only need to be kept on the container
	            // if there are conditional formulas
	            List fs = getSectionDefinition().getConditionalFormulas();
                if(fs.size()>0)
                {
	                   container.setResults(objectResults);				
                }
				results = new FormattedResults(container.getSize().getWidth(),initialInfo.continuation, objectResults,containerForcedHeight); 
			}
		}
    }

    /**
     * This is the actual layout code.
     */
    protected abstract void layoutChildren () throws FormatterException;
    
    
    /**
     * Applies the position of an object to its cached result, if any.
     */
	protected void applyResult(final FormattedObject obj, final ScreenPoint pen){
		
		if(objectResults!=null){
			final FormattedResults result = (FormattedResults)objectResults.get(obj.getFirstDataPosition(true));
			if(result!=null){
				result.setPosition(pen.y);
			}
		}
	}	

    /**
     * Retrieves the next object to be formatted.
     * @return	null
     *				if no more objects exist, or no objects can be formatted anymore
     * @return	nextObject
     *				if the next object was formattable
     */
    private FormattedObject nextObject(FormatResult result) throws FormatterException
    {
        FormattedObject something;
        
        // Stop if our break has been encountered and
        //  the context has nothing more to offer.
        if (pendingBreak 
                && !context.hasMoreObjects())
        {
            finished = true;
            return null;
        }

        // Start Working on next object
        maxSize = getSizeFor ();

        // See if we can format it
        DataPosition fixedNextPosition = context.getCurrentPosition();
        if (containerLogger.isDebugEnabled ())
            containerLogger.debug ("Current DataPosition: "
                    + fixedNextPosition.toString());

        // A position that cannot be formatted clears the waiting state, so the caller stops rather
        // than looping.
        if (!canFormatAt (fixedNextPosition))
        {
            waitingForData = false;
            return null;
        }
            
        something = formatNextObject(fixedNextPosition, result);
                                        
        return something;
    }
    
    /**
     * Formats an object given the next position to format
     * @param	fixedNextPosition	The position to format
     * @return	The formatted object
     */
    protected FormattedObject formatNextObject (DataPosition fixedNextPosition, FormatResult result) throws FormatterException
    {
        pendingBreak = false;
        return formatAt (result, fixedNextPosition);
    }   
        
	/**
	 * Decides if we can format at the next position.
	 * @param	fixedNextPosition		The start position of the
	 *			object to be formatted.
	 * @returns	True if the object can be formatted, false otherwise.	
	 */
    protected boolean canFormatAt(DataPosition fixedNextPosition) throws FormatterException
    {
		// Once a position has been forced, containers that allow overflow format nothing more.
		if (forcedPosition && allowsOverflow())
			return false;
       	
        if (fixedNextPosition.getRecordIndex () > initialInfo.lastRecordIndex)
            return false;

        return true;
    }
    
    /**
	 * By default, objects are allowed to over-flow.
	 */    
    protected boolean allowsOverflow (){
    	return true;
    }

    /**
     * Formats the next object in a sub-container.
     * @return	Returns a non-null value representing the object that
     *			was formatted in the sub-container
     * @return  null if the object could not be formatted in the sub-container
     */
    protected FormattedObject formatInSubContainer(
        DataPosition fixedNextPosition, FormatResult result)
        throws FormatterException
    {
        // Without continuation results for this position the formatter waits and marks a break, as
        // in formatAt.
        if (!canFormatPosition (fixedNextPosition))
        {
            waitingForData = true;
            pendingBreak = true;
            return null;
        }

        // Only the first object of the container starts from the initial instance and may be
        // continued horizontally; later ones continue from the last instance.
        boolean firstForContainer = container.getFirstDataPosition(false) == null; 

        FormatState2 lastInstance = (firstForContainer) ? initialInfo.startInstance : this.lastInstance;
        boolean continuedHorizontally = initialInfo.isContinuedHorizontally() && firstForContainer;

        FormatState2 lastInstanceOfFooter=null; // we are not testing for footers so null

        boolean lastWasHorizontal = false;

        // The sub-formatter is either a paging or a brick section formatter.
        LayoutInfo typeID = getSectionDefinition().getLayoutInfo();

        ContainerFormatter runner;
        // create a context for the sub-container
        FormatContext subInfo = new FormatContext(
                                        initialInfo.engine,
                                        this.getCurrentMaxSize (),
                                        initialInfo.pageIndex,
                                        initialInfo.lastRecordIndex,
                                        initialInfo.pageInfo,
                                        lastInstance, // start
                                        lastInstanceOfFooter, // footer
                                        continuedHorizontally,
                                        lastWasHorizontal,
                                        initialInfo.settings);


        if (typeID.getLayoutType() == LayoutType.PAGING)
            runner = new PagingSectionFormatter (context, subInfo, typeID);
        else
            runner=new BrickSectionFormatter(context, subInfo, typeID);

        return runSubFormatter(runner, result);
    }


    /**
     * Formats the object at the given position.
     * @param	fixedNextPosition	The next start position to format.
     * @return The formatted object, or null if it could not be formatted.
     */
    private FormattedObject formatAt(FormatResult result,
        DataPosition fixedNextPosition) throws FormatterException
    {
        // Formatting waits when the position has no continuation results, or when a horizontal
        // break is reached while a break is already pending.
        if (!canFormatPosition (fixedNextPosition)
                || (context.isAtHorizontalBreak()
                        && breakPending))
        {
            waitingForData = true;
            pendingBreak = true;
            return null;
        }

        // Create a Context for object to be formatted into the
        // container
        boolean notinstanceOfHeader = !fixedNextPosition.isPageHeader()
                         &&  container.getFirstDataPosition(false) == null
                         &&  !waitingForData;

        boolean isFirst =   container.getChildCount() == 0
                        &&  !waitingForData;

        FormatState2 lastInstance =
                (notinstanceOfHeader)
                ? initialInfo.startInstance : this.lastInstance;

        boolean continuedHorizontally =
                                       initialInfo.isContinuedHorizontally()

                                       && (
                                           isFirst

                                       ||  notinstanceOfHeader	// if not part of header

                                       ||  lastWasHorizontal); // previous object terminated

        // After a horizontal break with no last instance, formatting restarts from the initial
        // instance and the flag is cleared.
        if (lastWasHorizontal
                &&  null == lastInstance)
        {
            lastInstance = initialInfo.startInstance;
            lastWasHorizontal=false;
        }

        if (context.isAtHorizontalBreak())
            lastWasHorizontal =true;

        // A vertically continued position in a container that cannot continue vertically is
        // treated as continued horizontally instead.
        if (!continuedHorizontally && (continuedPosition != null)
                 && !isContinuableVertically ())
        {
            continuedHorizontally =true;
        }

        FormattedResults continuationSize = null;
        ContinuationResults grck = (ContinuationResults)initialInfo.continuation;
        if (null != grck)
            continuationSize = (FormattedResults)grck.getResults (fixedNextPosition);


        FormatContext subInfo = new FormatContext(
                                        initialInfo.engine,
                                        this.getSizeForContinuation (continuationSize),
                                        initialInfo.pageIndex,
                                        initialInfo.lastRecordIndex,
                                        initialInfo.pageInfo,
                                        lastInstance,
                                        continuationSize,
                                        continuedHorizontally,
                                        initialInfo.lastWasHorizontal,
                                        initialInfo.settings);

        ObjectSectionFormatter runner;

        runner = createFormatter(context, subInfo, fixedNextPosition);

        // A continued end position marks the sub-formatter as continuing a section broken on the
        // previous slice.
        if( continuedEndPosition!=null )
            runner.hasContinued=true;

        return runSubFormatter(runner, result);
    }

    protected ObjectSectionFormatter createFormatter
                (ObjectFormatterContext contxt,
                FormatContext subInfo,
                DataPosition nextPos) throws FormatterException
    {
        return new ObjectSectionFormatter(contxt, subInfo, nextPos);
    }


    /**
     * Determines if we can format at the given position when
     * continuing horizontally.
     */
    protected boolean canFormatPosition(DataPosition nextPosition)
    {
        if (nextPosition == null)
            throw new NullPointerException();

        // Without continuation every position can be formatted; page headers and footers always
        // can; otherwise only positions with stored results.
        if (initialInfo.continuation == null)
            return true;

        if (nextPosition.getArea().isPageHeader()
            || nextPosition.getArea().isPageFooter())
            return true;

        ContinuationResults grouping = (ContinuationResults)
                            initialInfo.continuation;

        if (grouping != null)
        {
            if (null != grouping.getResults (nextPosition))
                return true;

            return false;
        }
        return true;
    }

    /**
     * Given a runner, go through the process of formatting
     * it as a sub-section.
     * @param	runner		The runner previously set up.
     * @return	The object contained in the other section
     */
    protected FormattedObject runSubFormatter(
                    ContainerFormatter runner,
                    FormatResult result) throws FormatterException
    {
        runner.format(result);
        finished = runner.isFinished();

        // A forced position in the sub-formatter is taken over here; when it gives no start, the
        // last position of this container is used and marked as forced.
        if (runner.isForcedPosition())
        {
            this.lastInstance = result.lastInstance;

            startPosition = runner.getStartPosition();

            if (startPosition == null)
            {
                startPosition = container.getLastDataPosition (true);
                forcedPosition = true;
            }
            endPosition = runner.getEndPosition();

            restoreFlag = true;
        }
        return runner.getContainer();
    }

    /**
     * Adds the formatted object to the container if it still fits.
     * @return Returns true if the object was added to the container.
     */
    protected boolean addFormattedObject (FormattedObject formattedObject, FormatResult result)
            throws FormatterException
    {
        boolean removeAReferenceToIt = false;

        // An object that does not fit is either refused outright when suppressed, which stops this
        // container, or used to set up a roll back.
        if (!canKeepObject(formattedObject, result))
        {
            if (formattedObject.isSuppressed())
            {
                restoreFlag=false;  // the item does not fit
                stopped=true;           // page container should stop formatting now

                return false;
            }

            removeAReferenceToIt =
                        prepareLastPosition (formattedObject, result);

            if (!removeAReferenceToIt)
            {
                if (null==this.lastInstance)
                    this.lastInstance = result.lastInstance;
                
                startPosition = context.getCurrentPosition();
            }
            else
            {
                this.lastInstance = null;
            }
            restoreFlag=true;

            // A roll back ending in a page header cannot be restored by a vertical break, so the
            // position is forced instead.
            if (endPosition.isPageHeader ())
            {
                restoreFlag = false;
                forcedPosition = true;
            }

        }

        if (!removeAReferenceToIt)
        {
            container.addChild (formattedObject);

            if (containerLogger.isDebugEnabled ())
                containerLogger.debug
                          ("ADDING FORMATTED OBJECT TO CONTAINER : "
                           + formattedObject.toString ());

            addToContainer(formattedObject);
            if (result.stop)
                complete =true;
        }

        return !removeAReferenceToIt;
    }

    /**
     * Returns the size that the container should be formatting
     * into.
     */
    protected abstract TwipSize getSizeFor();

    protected TwipSize getCurrentMaxSize ()
    {
        if (objectLogger.isDebugEnabled ())
           objectLogger.debug
            ("Maximum Size For Current Object: "
             + maxSize);
        return maxSize;
    }

    protected TwipSize getSizeForContinuation (FormattedResults continuedSize)
    {
        TwipSize res = null;
        // With stored continuation results the object gets the available width and exactly the
        // height formatted before.
        if (continuedSize == null)
            res=getCurrentMaxSize ();
        else
            res= new TwipSize(
                                    initialInfo.getAvailableWidth(),
                                    continuedSize.getHeight());

        return res;
    }


    protected boolean canBreak()
    {
        return true;
    }

    /**
     * Tells us if the container is full or not. This is used
     * for paging sections.
     */
    protected boolean isFull()
    {
        // Only a horizontally continued container can be full, and it is full when it has no free
        // area left.
        return initialInfo.isContinuedHorizontally()
            && container.getNextFreeArea(false, false)==null;
    }

    /**
     * Determines if the given object should cause a page break.
     */
    protected boolean shouldPageBreak(FormattedObject obj)
    {
        DataPosition DP
                    = obj.getFirstDataPosition(true);

        int bb = container.getChildCount ();

        // An object at the very end, or at the start of an empty container, never causes a page
        // break; neither does one following a suppressed child.
        if (null != DP)
         if (DP.isPastEnd()
         || DP.isAtStart() && 0 == bb)
            return false;

        if (this.isFull())
            return false;

        if (bb > 0
                && container.getChild(bb - 1).isSuppressed())
            return false;

        return true;
    }

    /**
     * A call to determine if we can continue after a certain point.
     */
    protected boolean canContinueAfter(FormattedObject obj)
    {
        DataPosition DP
                    = obj.getFirstDataPosition(true);

        int bb = container.getChildCount ();

        if (null != DP)
            if (DP.isPastEnd()
             || DP.isAtStart()
                    && 0 == bb)
                return false;


        if (this.isFull())
            return false;

        if (obj.isSuppressed())
            return false;

        return true;
    }

    /**
     * This method takes a given formatted object and adds it to
     * a container depending on how it needs to
     */
    protected abstract void addToContainer(FormattedObject obj);
    protected abstract void addSubObject (FormattedObject obj);


    /**
     * Decides if the object can be kept in this container.
     */
    protected boolean canKeepObject(FormattedObject obj, FormatResult result)
    {
        DataPosition nextPosition = obj.getFirstDataPosition(true);

        // A page footer is always kept, before any break or size check.
        boolean lastStop = null != nextPosition && nextPosition.isPageFooter();

        if (lastStop)
            return true;

        // If we have a forced break ...
        if (needsBreak)
            return false;

        if (forcedPosition)
            return false;

        if (result.requiresBreak())
            return false;
            
		// An object taller than the space left is refused; on a horizontally continued container
		// this is not expected, since the stored heights were made to fit.
		if (obj.getFullSize().getHeight() >
				getCurrentMaxSize().getHeight()){
			Assertions.checkWithMessage(initialInfo.continuation == null, "There should be " +
					"enough room for a formatted object on horizontally continued container.");
			return false;
		}
        
        return true;
    }


    /**
     * Called during addFormattedObject, it will try to
     * sort out what the end position of the formatted
     * object should be.
     * @return	True if we have to remove a reference to the
     *				object.
     */
    private boolean prepareLastPosition(FormattedObject obj, FormatResult result)
        throws FormatterException
    {
        Assertions.checkWithMessage(null == obj.getFirstDataPosition(true)
            || !obj.getFirstDataPosition(true).isPageFooter(),
            "Failed Assert:  formattedObject.getFirstDataPosition (true) == null || !formattedObject.getFirstDataPosition (true).isPageFooter ()");
        
        endPosition = context.getCurrentPosition();

        // In a full container the object is kept and the break cleared; a page header that does
        // not fit is an error since no break can make room for it.
        if (isFull())
        {
            Assertions.check(!result.pending);
            needsBreak = false;
            if (obj.getFirstDataPosition(true) != null
                    && obj.getFirstDataPosition(true).isPageHeader())
                throw new FormatterException 
                (FormatterResources.getFactory(), "PageAreaTooLarge");
            return false;
        }

        if (!forceBreak
                && continuePreviousFormat ())
        {
            return true;
        }

        if (needsBreak)
        {
            startPosition =
                container.getLastDataPosition (false);

            endPosition=obj.getFirstDataPosition(true);
            if (endPosition == null)
                endPosition=context.getCurrentPosition();

            return true;
        }
        boolean wasPending = hasFormattingPending (result);
        // A required break, or a section continued before but not now horizontally, rolls back to
        // the first position of this container, dropping all its children.
        if (isBreakRequired ()
         || hasContinued
                && !initialInfo.isContinuedHorizontally ())
        {
            broken =true;


            endPosition = getContainer().getFirstDataPosition(false);
            if (endPosition == null)
                endPosition=context.getCurrentPosition();
            startPosition=null;


            return true;
        }

        if (wasPending
                && (obj.isPartial () || obj.isTruncated ()))
        {
            endPosition = null;
            endPosition = obj.getFirstDataPosition(false);
            if (endPosition == null)
                endPosition = context.getCurrentPosition();
        }

        // Pending formatting with a partial or truncated object, or a pending result or forced
        // position, rolls back to the last position this container finished.
        if (obj.isPartial ()
                && wasPending
            || result.pending
            || forcedPosition
            || obj.isTruncated() && wasPending)
        {
            // we really have to roll back to the last go
            startPosition=getDefaultEndPosition ();


            return true;
        }


        return false;
    }
    protected DataPosition getDefaultEndPosition()
    {
        return container.getLastDataPosition(false);
    }
    private boolean hasFormattingPending(FormatResult result)
    {
        if (result.pending)
            return true;
        else if (result.lastInstance == null)
            return false;

        return result.lastInstance.hasPendingFormatting();
    }
    private boolean continuePreviousFormat()
        throws FormatterException
    {
        if (continuedPosition != null
                && isContinuableVertically())
        {

            startPosition=continuedPosition;
            endPosition = continuedEndPosition;
            restoreFlag=true;
            return true;
        }
        return false;
    }

    protected abstract boolean isContinuableVertically();

    /**
     * Rolls the container back to the start position and moves the
     * context to the new position.
     */
    protected void insertVerticalBreak(
            DataPosition startPosition,
            DataPosition endPosition)
            throws FormatterException
    {
        finished = false;

        // A roll back is needed when the start differs from the end, or when there is only an end;
        // equal positions leave the container as it is.
        boolean needsRollBack = ((startPosition != null)
                                && !startPosition.equals(endPosition))
                            || (startPosition == null
                                && endPosition != null);

        DataPosition newPosition = (startPosition == null)
                    ? endPosition : startPosition;

		if(needsRollBack){
			 rollbackContainer();
			 if (!(context.moveTo(newPosition)))
			 {
				 Assertions.checkWithMessage(false, "UnexpectedFormattingError @ insertVerticalBreak");
				 throw new FormatterException(FormatterResources.getFactory(), 
						   "UnexpectedFormattingError");
			 }
		}
				
        // A break stays pending only when formatting restarts at the start position rather than at
        // the end position.
        pendingBreak = needsRollBack &&
                        newPosition != endPosition;
    }
    private void rollbackContainer()
        throws FormatterException
    {
        // With no start position every child is removed; otherwise children are removed from the
        // end until one ends at or before the start position.
        if (startPosition == null && endPosition != null)
        {            
            if (containerLogger.isDebugEnabled ())
                containerLogger.debug("Rolling back all items in container.");
            while (container.getChildCount() > 0 )
            {
                container.removeChild(0);
            }
            return;
        }
        if (containerLogger.isDebugEnabled ())
           containerLogger.debug("Rolling back to position " +
                          startPosition.toString());

        int lastIndex = container.getChildCount () - 1;
        for (int i = lastIndex; i >= 0; i--)
        {
            FormattedObject tmp = container.getChild (i);
            DataPosition lastDataPosition
                          = tmp.getLastDataPosition(true);

            Assertions.checkWithMessage(!lastDataPosition.isPageFooter (), "Failed Assert: !lastDataPosition.isPageFooter ()");

            if (lastDataPosition.compareTo(startPosition) <= 0)
                break;

            if (containerLogger.isDebugEnabled ())
                containerLogger.debug("ROLLING BACK: "
                           + tmp.toString());
            container.removeChild (i);
        }
    }


    protected void applyFinalLayout ()
        throws FormatterException
    {
        (new FinalLayout (initialInfo.engine, this.container)).apply ();
    }
    
	/**
	 * @return True if objects that cause a break should not force one here.
	 */
	protected boolean ignoresForcedBreaks() {
		return false;
	}	
}

package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.FormatterResources;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Lays out formatted objects within a container, inserting vertical breaks
 * and rolling back the contents of the container when an object does not fit.
 */
abstract class ContainerFormatter2 extends BaseFormattedObject
{
	/**
	 * The logger used by the container formatter for diagnostic messages.
	 */
	private static final Logger containerLog = Logger.getLogger ("com.dranetor.reports.formatter.formatter.objectformatter.containerformatter");

	/**
	 * The logger used for messages about the objects added to the container.
	 */
	private static final Logger objectLog = Logger.getLogger ("com.dranetor.reports.formatter.formatter.objectformatter.containerformatter.object");

   /**
	* A reference to the overall formatter that is being used to format
	* the document.
	*/
	protected final FormatterContext formatter;

	/**
	 * The formatted container that the objects are added to.
	 */
	protected CompositeFormatter currentContainer = null;

	/**
	 * Records the outcome of the layout of each object.
	 */
	protected LayoutOutcome layoutState = null;

	/**
	 * A collection of parameters used when constructing the next
	 * formatted object.
	 */
	protected ObjectFormatParams pendingFormat = null;

	/**
	 * Indicates if the layout of the contents has completed.
	 */
	protected boolean finished = false;
   
	/**
	 * Indicates if the container cannot fit any more content.
	 */
	protected boolean containerFull = false;

	/**
	 * Set once a header or a fixed-height object has been placed; later
	 * objects are then treated as not fitting into the container.
	 */
	protected boolean headerInserted = false;

	/**
	 * Indicates that formatting at the current position was skipped, so the
	 * layout stops unless the formatter can format more.
	 */
	protected boolean formattingSkipped = false;

	/**
	 * The data position to roll back to when performing a vertical break.
	 */
	protected DataContext breakPosition = null;

	/**
	 * The last data position reached before a vertical break.
	 */
	protected DataContext lastPosition = null;

	/**
	 * The position saved by the pending break.  When it is restored, it
	 * replaces the break position.
	 */
	protected DataContext pendingPosition = null;

	/**
	 * The position saved together with the pending position.  When it is
	 * restored, it replaces the last position.
	 */
	protected DataContext pendingObject = null;

	/**
	 * Indicates that a fixed-height object was placed while no pending
	 * break was available.
	 */
	protected boolean deferred = false;

	/**
	 * Indicates that a repeated header was encountered; formatting is then
	 * skipped once the formatter is done.
	 */
	protected boolean skipping = false;
	
	/**
    * Indicates that a vertical break is to be inserted after the current object.
    */
   private boolean verticalBreakPending = false;
   
	/**
	 * The maximum size permitted for the next object.
	 */
	protected TwipSize maxSize = TwipSize.ZERO_SIZE;

	/**
	 * Indicates that no object was formatted at the current position but the
	 * layout may continue with the next position.
	 */
	protected boolean overflowed = false;
   
	static final boolean ENABLED = true;

	/**
	 * Initializes the fields common to all container layout implementations.
	 *
	 * <p><STRONG>Pre-conditions: </STRONG><UL><LI>formatter != null</UL></p>
	 */
	public ContainerFormatter2 (FormatterContext formatter, ObjectFormatParams params)
	{
		super (params);

		if (formatter == null)
		{
			throw new NullPointerException ();
		}
		
		this.formatter = formatter;
	}

	/**
	 * Obtains the container that holds the elements being laid out.
	 */
	protected LayoutSection getContainer ()
	{
		return currentContainer;
	}

	/**
	 * Indicates if the container cannot fit any more content.
	 */
	public boolean isContainerFull ()
	{
		return containerFull;
	}
	
	/**
	 * Indicates if the layout of the contents has completed.
	 */
	public boolean isFinished ()
	{
		return finished;
	}

	/**
	 * Sets whether the layout of the contents has completed.
	 */
	protected void setFinished (boolean finished)
	{
		this.finished = finished;
	}

	/**
	 * Returns the position to roll back to for the vertical break.  This
	 * may be null.
	 */
	public DataContext getBreakPosition ()
	{
		return breakPosition;
	}

	/**
	 * Returns the last position reached before the vertical break.
	 */
	public DataContext getLastPosition ()
	{
		return lastPosition;
	}
   
	/**
	 * This is the main loop where the specific working of the formatter takes place.
	 * At a high level, it looks like this:
	 * <ol>
	 * <li>Obtain the next formatted object to add.
	 * <li>Try to add the object to the container.
	 * <li>If it does not fit, determine the position to roll back to and
	 *      insert a vertical break.
	 * </ol>
	 *
	 * <p><STRONG>Pre-conditions: </STRONG><UL>
	 * <LI>currentContainer != null
	 * </UL></p>
	 */
	protected void formatObjects () throws FormatException
	{
		if (currentContainer == null)
		{
			throw new NullPointerException ();
		}

		// The loop ends when a child sets stopped after being added, when the layout is marked
		// finished, or through the breaks and halt checks below.
		while (!stopped && !finished)
		{
			// Allocate the local layout state object so it is available.
			if (layoutState == null)
			{
				// The outcome object is created once and reused for every object, so flags from an
				// earlier object stay set unless the next layout overwrites them.
				layoutState = new LayoutOutcome ();
			}

         // Figure out the correct object to attempt to add.
			FormattedObject formattedObject = nextObject (layoutState);
			if (formattedObject == null)
			{
				// Nothing was formatted at this position; continue with the next one.
				if (overflowed)
				{
					// Overflowed means this position was skipped but later positions may still
					// fit, so the loop tries again rather than ending the layout.
					continue;
				}

				break;
			}

			// If a repeated header was identified, the repeated headers already
			// in the container are removed, except for page headers.
			if (layoutState.repeatHeader)
			{
				formattingSkipped = true;
				skipping = true;
				
				// The loop walks backwards so that removing child i leaves the indexes of the
				// children still to be visited unchanged.
				for (int i = currentContainer.getChildCount () - 1; i >= 0; i--)
				{
					FormattedObject child = currentContainer.getChild(i);
            	if (child.isSuppressedAll() &&
            		!child.findFirstDataPosition(true).isPageHeader())
					{
						currentContainer.removeChild(i);
                  onRepeatedHeaderRemoved(child);
                  if (containerLog.isDebugEnabled())
                  {
                  	containerLog.debug("REMOVED REPEATED HEADER FROM CONTAINER: " + child);
                  }
                 }
				}
				// The repeated header itself is never added; skipping stays set, so once the
				// formatter is done formatWithinContainer returns null for the remaining
				// positions.
				continue;
			}
			
			// Output a debugging statement about the new object.
			if (objectLog.isDebugEnabled ())
			{
				objectLog.debug ("Next Object is: " + formattedObject.toString ());
			}
         
			// A starting child that can be inserted as a header marks the header as inserted.
			if (   formattedObject.isStartingChild() 
				&& !formatter.hasPendingBreak()
				&& canInsertHeader(formattedObject))
			{
				headerInserted = true;
			}

			// Attempt to place the formatted object.
			if (tryAddObject(formattedObject, layoutState))
			{
				// A fixed-height object in a container that is not fixed height
				// releases the pending break.
				if (   !isForcedPageBreak()
					&& formattedObject.isFixedHeight() 
					&& !currentContainer.isFixedHeight())
				{
					headerInserted = true;
					// This runs only after the object was actually added, so the pending break is
					// released only for an object that is in the container.
					releasePending(formattedObject);
				}

				// Record the data position of the object unless forced.
				if (layoutState.dataPosition != null && !forced)
				{
					// A forced break discards the stored layout in commitRecords, so no positions
					// are recorded once forced is set.
					recordObjectData(formattedObject, layoutState);
				}

            // Remember the positions of a pending break reported for the object.
				if (layoutState.pendingBreak != null)
				{
					pendingPosition = layoutState.pendingBreak.position;
					pendingObject = layoutState.pendingBreak.object;
				}
			}

			// Halted is set when a repeated header does not fit; the loop ends immediately and
			// skips finishContainer and commitRecords below.
			if (halted)	break;

			// An ending child that can be inserted also marks the header as inserted.
			if (   formattedObject.isEndingChild()
				&& !formatter.hasPendingBreak()
				&& canInsertObject(formattedObject))
			{
				headerInserted = true;
			}

			// Perform the vertical break requested while adding the object.
			if (verticalBreakPending)
			{
            // Vertical breaks are requested only when the formatter reports no pending break, so
            // this check catches a break requested while paging is ignored.
            Assertions.checkWithMessage(!formatter.hasPendingBreak(),
								"Should not be inserting vertical break if paging is ignored.");
            applyVerticalBreak();
				// The flag is cleared after the break, so each request causes exactly one break.
				verticalBreakPending = false;
         }
		}

		if (!halted)
		{
			// The container is finished before the records are committed, because commitRecords
			// reads the final layout height and the last data position of the container.
			finishContainer ();
			commitRecords ();
		}
	}

	/**
	 * Releases the pending break if the object ends at its position.  Without
	 * a pending break, the formatter is marked as deferred.
	 *
	 * @param formattedObject The object that was placed.
	 */
	private void releasePending (final FormattedObject formattedObject)
	{
		// Nothing to do without an object.
		if (formattedObject == null)
			return;
		
		final PendingBreak pendingBreak = getPendingBreak ();
		if (pendingBreak != null)
		{
			if (formattedObject.findLastDataPosition (true).equals (pendingBreak.getPosition ()))
			{
				pendingBreak.setActive (false);
				pendingPosition = null;
				pendingObject = null;
			}
		}
		else
		{
			deferred = true;
		}
	}

	/**
	 * Records the data position reported for the object in the stored layout.
	 *
	 * @param formattedObject The object that was added.
	 * @param layoutState The outcome of the layout of the object.
	 */
	protected void recordObjectData (final FormattedObject formattedObject, final LayoutOutcome layoutState)
	{
		// Construct the stored layout, if we don't yet have it.
		if (layout == null)
		{
			layout = new ContainerLayout (currentContainer.getLayoutStates (), params.next,
					new HashMap<Object, Object>(), currentContainer.getLayoutHeight(), null);
		}

		// Store the data position under the first data position of the object.
		((CompositeFormatState) layout).putState (formattedObject.findFirstDataPosition (true),
				layoutState.dataPosition);
	}

	/**
	 * Completes the stored layout of the container, or discards it if
	 * there is nothing to keep.
	 */
	protected void commitRecords ()
	{
		// Put the states away only if there is actually something to store.
		if (layout != null)
		{
			// The stored layout is dropped after a forced break, when it holds no states, or when
			// it is empty and keepsEmptyRecords returns false.
			if (forced || ((ContainerLayout) layout).getStates ().isEmpty () || !(keepsEmptyRecords () || !((ContainerLayout) layout).isEmpty ()))
			{
				layout = null;
			}
			else
			{
				((ContainerLayout) layout).setContainerHeight (currentContainer.getLayoutHeight ());
				((ContainerLayout) layout).allChildrenEmpty (currentContainer.getLayoutStates ());
				((ContainerLayout) layout).setLastPosition (currentContainer.findLastDataPosition (true));
			}
		}
	}

	/**
	 * Indicates if the stored layout is kept even when it is empty.
	 */
	protected boolean keepsEmptyRecords ()
	{
		return true;
	}

	/**
	 * Completes the container once the layout of its objects has ended
	 * without being halted.
	 */
	protected abstract void finishContainer () throws FormatException;
   
	/**
	 * Indicates if more formatting can be done on the current section.
	 */
	protected boolean canFormatMore () throws FormatException
	{
		return formatter.isAtStart ();
	}
   
	/**
	 * Returns the next formatted object to add to the container.
	 *
	 * @param result An object in which to record any flags that may
	 *               control the layout.  If this is returned as null,
	 *               the flags in this object are not always valid.
	 * @return The object to add to the container, if within the containers limits.
	 * @see #isWithinLimit
	 * @see #hasRecord
	 */
	protected FormattedObject nextObject (final LayoutOutcome result) throws FormatException
	{
		// Once formatting was skipped, stop unless more can be formatted.
		if (formattingSkipped && !canFormatMore ())
		{
			// Once a skip happens and no more can be formatted, finished ends the main loop;
			// overflowed keeps its previous value.
			finished = true;
			return null;
		}
		
		// Update the maximum size for the next object.
		maxSize = computeMaxSize ();

		// Obtain the current data position.
		final DataContext currentPosition = formatter.getPosition ();
		if (containerLog.isDebugEnabled ())
		{
			containerLog.debug ("Current DataPosition: " + currentPosition.toString ());
		}
		// A position on a page before leftOffset should never be reached; later pages are rejected
		// by isWithinLimit.
		Assertions.check (currentPosition.getPageIndex () >= params.leftOffset);

		// Leave if the position is beyond the limits of this container.
		if (!isWithinLimit (currentPosition))
		{
			// Overflowed is cleared so that the main loop stops instead of trying again at the
			// next position.
			overflowed = false;
			return null;
		}
		
		// Skip the position if there is no stored record for it.
		if (!hasRecord (currentPosition))
		{
			// Both flags are set, so the main loop continues to the next position while the next
			// call to nextObject checks canFormatMore.
			overflowed = true;
			formattingSkipped = true;
			return null;
		}

		// Format the next object at the current position.
		return formatAtPosition (currentPosition, result);
	}
   
	/**
	 * Clears the skipped flag and formats the next object at the current position.
	 *
	 * @param currentPosition The current data position.
	 * @param layoutState The flags that are used to determine what to do next.
	 */
	protected FormattedObject formatAtPosition (final DataContext currentPosition, final LayoutOutcome layoutState) throws FormatException
	{
		formattingSkipped = false;
		return formatWithinContainer (layoutState, currentPosition);
	}

	/**
	 * Indicates if the current position is within the limits of this container.
	 *
	 * @return False if the container is full, the position lies on a later page
	 *         or beyond the last position of the stored layout.
	 * @see #nextObject
	 */
	protected boolean isWithinLimit (final DataContext currentPosition) throws FormatException
	{
		// A full container rejects every position only when overflow is allowed; otherwise the
		// page and last-position limits still decide.
		if (containerFull && allowsOverflow())
		{
			return false;
		}
		else if (currentPosition.getPageIndex () > params.leftOffset)
		{
			return false;
		}
		else if (params.next instanceof ContainerLayout)
		{
			ContainerLayout layoutNext = ((ContainerLayout) params.next);

			// A position after the last position recorded in the stored layout belongs to a later
			// part, so the layout stops there.
			if (layoutNext.getLastPosition () != null && currentPosition.compareTo (((ContainerLayout) params.next).getLastPosition ()) > 0)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Indicates if a full container rejects further positions.  By default,
	 * this is true.
	 */
	protected boolean allowsOverflow ()
	{
		return true;
	}

	/**
	 * Prepares the parameters of the next object and formats it within
	 * the container.
	 */
	private FormattedObject formatWithinContainer (final LayoutOutcome layoutState,
		   final DataContext currentPosition) throws FormatException
	{
		// Skip formatting once the formatter is done and a repeated header was found.
		if (formatter.isDone() && skipping)
		{
         if (containerLog.isDebugEnabled())
         {
            containerLog.debug("SKIPPED FORMATTING: "+currentPosition);
         }
			overflowed = true;
			formattingSkipped = true;
			return null;
		}
	
		// Use the previous state of the parameters while the container has
		// no data position yet.
		final boolean ignorePrev = (!currentPosition.isEmpty ()) && (currentContainer.findDataPosition (false, false) == null);
		final boolean keepTogether = currentContainer.getChildCount() == 0;
		final FormatState previous = ignorePrev ? params.previous : limit;
		final boolean keep = canStartBlock(ignorePrev);

		// Look up the stored layout for the current position.
		final ContainerLayout containerState = getRecordFor(currentPosition);

		// Assign the local data fields describing the object to create.
		if (pendingFormat == null)
			pendingFormat = new ObjectFormatParams ();
		// The parameters object is reused between calls, so every field must be set here each
		// time.
		pendingFormat.configure (
			params.formatter, getSizeFor(containerState),
			params.keepTogether, params.leftOffset, params.topOffset,
			previous, containerState, keep, params.allowCut, 
			0, params.pendingObjects, params.keepTogether, params.isFinal);

		// Construct the object and adopt the result of its layout.
		final PagingSectionFormatter formattedObject =
				createFormattedObject (formatter, pendingFormat, currentPosition);
		return adoptChild (formattedObject, layoutState);
	}

	
	/**
	 * Returns the stored layout for the position, or null if there is none.
	 *
	 * @param currentPosition The position to look up.
	 */
	protected ContainerLayout getRecordFor (final DataContext currentPosition)
	{
		// Extract the current layout for this container.
		ContainerLayout containerState = null;
		// The cast assumes that a non-null params.next is a composite state, and the state found
		// for a position is cast to ContainerLayout.
		final CompositeFormatState compositeState = (CompositeFormatState) params.next;
		if (compositeState != null)
			containerState = (ContainerLayout) compositeState.getState (currentPosition);
		return containerState;
	}

	/**
	 * Indicates if the next object starts a block that is kept together.
	 *
	 * @param ignorePreviousBreaks True if the container has no data position yet.
	 */
	protected boolean canStartBlock (final boolean ignorePreviousBreaks)
	{
		boolean keepTogether;
		keepTogether = currentContainer.getChildCount () == 0;
		return params.isKeepTogether () && (keepTogether || ignorePreviousBreaks);
	}

	/**
	 * Creates the formatter for the next object.
	 * @param formatter The formatter being used to format the document.
	 * @param pendingFormat The format parameters for the object.
	 * @param currentPosition The current data position.
	 * @return The formatter of the object.
	 * @throws FormatException Something went wrong formatting.
	 * @see #formatWithinContainer
	 */
	protected PagingSectionFormatter createFormattedObject (final FormatterContext formatter,
		final ObjectFormatParams pendingFormat,
		final DataContext currentPosition) throws FormatException
	{
		return new PagingSectionFormatter (formatter, pendingFormat, currentPosition);
	}

	/**
	 * Indicates if there is no stored layout or the stored layout has a
	 * record for the position.
	 */
	protected boolean hasRecord (final DataContext currentPosition)
	{
		if (currentPosition == null)
		{
			throw new NullPointerException ();
		}

		// Without a stored layout every position counts as having a record; with one, only
		// positions that have a stored state do.
		if (params.next == null)
		{
			return true;
		}
		final CompositeFormatState previousContainer = (CompositeFormatState) params.next;
		if (previousContainer != null)
		{
			if (previousContainer.getState (currentPosition) != null)
			{
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Lets the child formatter lay out its contents, takes over its break
	 * state and returns its container.
	 */
	protected LayoutSection adoptChild (final ContainerFormatter2 childObject, final LayoutOutcome layoutState) throws FormatException
	{
		final PendingBreak breakpoint = getPendingBreak();
		if (breakpoint != null)
		{
			breakpoint.bind (formatter, currentContainer);
			// Object and position are assigned the same way as in populateState and the
			// PendingBreak.Entry fields; changing either side changes which value is restored as
			// the break position.
			pendingPosition = breakpoint.getPosition();
			pendingObject = breakpoint.getObject();
		}
		
		childObject.applyOutcome (layoutState);
		finished = childObject.isFinished ();

		if (childObject.isContainerFull ())
		{
			if (layoutState.limit != null)
			{
				limit = layoutState.limit;
			}
			
			// Take over the break position of the child.
			breakPosition = childObject.getBreakPosition ();
			// A child that became full without a break position breaks after the current contents,
			// and only then is this container marked full.
			if (breakPosition == null)
			{
				// Without a break position, break after the current contents.
				breakPosition = currentContainer.findLastDataPosition(true);
				
				containerFull = true;
			}
			
			lastPosition = childObject.getLastPosition ();
			verticalBreakPending = true;
			Assertions.checkWithMessage(!formatter.hasPendingBreak(),
							"Should not be requiring a vertical break if paging is ignored");
		}
		
		// Release the pending break if the child deferred it.
		LayoutSection resultContainer = childObject.getContainer ();
		if (childObject.deferred)
		{
			releasePending(resultContainer);
		}

		return resultContainer;
	}
	
	/**
	 * Attempts to add the object to the container, returning true if that was
	 * able to happen.
	 *
	 * @param formattedObject The object to insert.
	 * @param layoutState The outcome of the layout of the object.
	 * @return True if object was added to the container.
	 */
	protected boolean tryAddObject (final FormattedObject formattedObject, final LayoutOutcome layoutState) throws FormatException
	{
		boolean breakPerformed = false;

		if (!fitsInContainer(formattedObject, layoutState))
		{
            // An object that does not fit is only possible when there is no pending break;
            // fitsInContainer returns true in that case.
            Assertions.checkWithMessage(!formatter.hasPendingBreak(), "How does an object not fit on a huge page?");
			
			// A repeated header that does not fit halts the layout.
			if (formattedObject.isSuppressedAll())
			{
				if (containerLog.isDebugEnabled())
				{
					containerLog.debug("REPEATED HEADER NOT FIT IN CONTAINER: "+formattedObject);
				}
				verticalBreakPending = false;
				// Halting skips finishContainer and commitRecords in formatObjects, so the
				// container is left as it is.
				halted = true;
				return false;
			}

			// Determine whether to break before the object.
			breakPerformed = placeOrBreak(formattedObject, layoutState);

	  		// Without a break, break at the current position.
    		if (!breakPerformed)
    		{
    			if (limit == null)
    			{
					limit = layoutState.limit;
    			}
    			
				// Without a break before the object, the object is still added and the layout
				// breaks at the current position after it.
				breakPosition = formatter.getPosition ();
    		}

			verticalBreakPending = true;
					
      // With an empty last position, the container is full and no break is inserted.
			if (lastPosition.isEmpty ())
			{
				verticalBreakPending = false;
				containerFull = true;
			}
		}
		
		// Add the object unless a break is made before it.
		boolean objectInserted = false;
		if (!breakPerformed)
		{
			currentContainer.addChild(formattedObject);
			objectInserted = true;
			
			if (containerLog.isDebugEnabled())
			{
				containerLog.debug("ADDING FORMATTED OBJECT TO CONTAINER : "+formattedObject.toString());
			}
			
			onObjectAdded (formattedObject);
			
			if (layoutState.stopAfter)
			{
				// Stopped is set only after the object has been added, so the object that asks to
				// stop is still kept.
				stopped = true;
			}
		}
		
		return objectInserted;
	}
	
	/**
	 * Returns the largest size permitted for the next object.
	 */
	protected abstract TwipSize computeMaxSize ();

	/**
	 * Obtains the maximum size for the next object to format.
	 */
	protected TwipSize getMaxSize ()
	{
		if (objectLog.isDebugEnabled())
		{
			 objectLog.debug ("Maximum Size For Current Object: " + this.maxSize);
		}

		return maxSize;
	}

	/**
	 * Obtains the size of the area to format into.  This is the maximum size,
	 * with the height of the stored layout if there is one.
	 */
	protected TwipSize getSizeFor (ContainerLayout containerState)
	{
		Object layoutSize = null;
		TwipSize size = getMaxSize ();
		// Use the height of the stored layout if it differs from the current height.
		if (containerState != null && size.getHeight () != containerState.getContainerHeight ())
		{
			size = new TwipSize (size.getWidth (), containerState.getContainerHeight ());
		}
		return size;
	}

	/**
	 * @return True if breaking on a vertical breakPosition is allowed.
	 */
	protected boolean isBreakAllowed ()
	{
		return true;
	}
	
	/**
	 * Returns true if the parameters keep the contents together and the
	 * container has no data position yet.
	 */
	protected boolean isPlacementBlocked ()
	{
		boolean block = params.isKeepTogether ()
			&& currentContainer.findDataPosition (false, false) == null;
			
		return block;
	}

	/**
	 * Helper method that returns true if we can insert the header.
	 *
	 * @param formattedObject The object that starts a child.
	 * @return True if the header can be inserted.
	 */
	protected boolean canInsertHeader(FormattedObject formattedObject)
	{
		DataContext dataContext = formattedObject.findFirstDataPosition(true);
		int childCount = currentContainer.getChildCount();
		if (   dataContext != null
			&& (dataContext.isPageHeader() || dataContext.isRowStart() && childCount == 0))
		{
			return false;
		}
		
		if (isPlacementBlocked())
		{
			return false;
		}
			
		if (   childCount > 0
			&& currentContainer.getChild(childCount - 1).isSuppressedAll ())
		{
			return false;
		}

		return true;
	}

	/**
	 * Helper method that returns true if we can insert the object.  This is the
	 * counterpart to {@link #canInsertHeader}.
	 *
	 * @param formattedObject The object that ends a child.
	 * @return True if the object can be inserted.
	 */
	protected boolean canInsertObject(FormattedObject formattedObject)
	{
		DataContext dataContext = formattedObject.findFirstDataPosition(true);
		int childCount = currentContainer.getChildCount();
		if (   dataContext != null
			&& (dataContext.isPageHeader() || dataContext.isRowStart() && childCount == 0))
		{
			return false;
		}
			
		if (isPlacementBlocked())
		{
			return false;
		}
			
		if (formattedObject.isSuppressedAll ())
		{
			return false;
		}

		return true;
	}
	
	/**
	 * Called after an object was added to the container.
	 *
	 * @param addedObject The object that was added.
	 */
	protected abstract void onObjectAdded (final FormattedObject addedObject);

    /**
     * Called after a repeated header was removed from the container.
     *
     * @param objectRemoved The object that was removed.
     */
    protected abstract void onRepeatedHeaderRemoved(final FormattedObject objectRemoved);

	/**
	 * Indicates if the specified object fits within the container, given
	 * the current "layoutState" of the object.
	 *
	 * @param formattedObject The object to check for.
	 * @param layoutState     The proposed layout state of the object.  If this
	 *                        is an overflow, the object does not fit.
	 * @return true if the object will fit.
	 */
	protected boolean fitsInContainer (final FormattedObject formattedObject, final LayoutOutcome layoutState)
	{
		// Objects always fit when paging is ignored.
		if (formatter.hasPendingBreak ())
		{
			return true;
		}

		// Page footers always fit.
		final DataContext firstPosition = formattedObject.findFirstDataPosition (true);
		boolean isFooter = firstPosition != null && firstPosition.isPageFooter ();
		if (isFooter)
		{
			return true;
		}

		// Nothing more fits once a header was inserted.
		if (headerInserted)
    {
			Assertions.checkWithMessage (!formatter.hasPendingBreak (), "When paging is ignored, objects should always fit in their containers.");
			return false;
		}
		
		// Don't allow fitting once we know that the end of the container
		// has been reached
		if (containerFull)
      {
			Assertions.checkWithMessage (!formatter.hasPendingBreak (), "When paging is ignored, objects should always fit in their containers.");
			return false;
		}
      
        // An overflow does not fit.
        if (layoutState.isOverflow())
        {
            Assertions.checkWithMessage (!formatter.hasPendingBreak (), "When paging is ignored, objects should always fit in their containers.");
			return false;
		}

		// An object higher than the maximum size does not fit.
		if (formattedObject.getSize().getHeight () > getMaxSize ().getHeight())
		{
			Assertions.checkWithMessage (!formatter.hasPendingBreak (), "When paging is ignored, objects should always fit in their containers.");
			Assertions.checkWithMessage (params.next == null, "There should be enough room for a formatted object on horizontally continued container.");
			return false;
		}

		return true;
	}

	/**
	 * Based on the state of the fields, determines whether to break before
	 * the object and the positions of the break.
	 *
	 * @param formattedObject The object to insert or to break on.
	 * @param layoutState The outcome of the layout of the object.
	 * @return True if a break was found.
	 */
	private boolean placeOrBreak (final FormattedObject formattedObject, final LayoutOutcome layoutState) throws FormatException
	{
		Assertions.checkWithMessage (formattedObject.findFirstDataPosition (true) == null || !formattedObject.findFirstDataPosition (true).isPageFooter (),
				"Failed Assert:  formattedObject.getFirstDataPosition (true) == null || !formattedObject.getFirstDataPosition (true).isPageFooter ()");

		// Remember the current location as the "last" position.
		lastPosition = formatter.getPosition ();

		// No break is possible in this case.
		if (formatter.hasPendingBreak () || isPlacementBlocked ())
		{
			Assertions.check (!layoutState.forced);
			headerInserted = false;
			// When no break is possible and the object has an empty first position, a retry cannot
			// fit it, so a PageAreaTooLarge exception is thrown.
			final DataContext firstPosition = formattedObject.findFirstDataPosition (true);
			if (firstPosition != null && firstPosition.isEmpty ())
			{
				throw new FormatException (FormatterResources.getFactory (), "PageAreaTooLarge");
			}
			
			return false;
		}
		else if (headerInserted)
		{
			// Break after the current contents of the container.
			breakPosition = currentContainer.findLastDataPosition (false);
			lastPosition = formattedObject.findFirstDataPosition (true);
			// Each fallback to the current position keeps lastPosition non-null, which
			// tryAddObject relies on.
			if (lastPosition == null) lastPosition = formatter.getPosition ();
			return true;
		}

		boolean pendingBreak = isForcedBreak (layoutState);

		// A forced break discards the break position.
		if (isForced ())
		{
			forced = true;

			lastPosition = getContainer ().findFirstDataPosition (false);
			if (lastPosition == null) lastPosition = formatter.getPosition ();
			// A null break position with a non-null last position makes rollBack remove all
			// children and the stored layout.
			breakPosition = null;
			return true;
		}

		// Continue at the start of the object if it is to be broken before.
		if (pendingBreak && (formattedObject.isSuppressible () || formattedObject.hasPendingBreak ()))
		{
			lastPosition = null;
			lastPosition = formattedObject.findFirstDataPosition (false);
			if (lastPosition == null) lastPosition = formatter.getPosition ();
		}

		// Exit if the object did not need to break as per the rules.
		if (!(layoutState.forced || formattedObject.isSuppressible () && pendingBreak) && !containerFull &&
			!(formattedObject.hasPendingBreak () && pendingBreak))
		{
			return false;
		}

		breakPosition = getBreakCandidate ();
		return true;
	}

	/**
	 * Gets the data position that can be broken at.
	 */
	protected DataContext getBreakCandidate ()
	{
		return currentContainer.findLastDataPosition (false);
	}

	/**
	 * Indicates if the layout state forces a break or its limit is a
	 * page footer.
	 * 
	 * @param layoutState The outcome of the layout of the object.
	 */
	private boolean isForcedBreak (final LayoutOutcome layoutState)
	{
		if (layoutState.forced)
		{
			return true;
		}

		if (layoutState.limit == null)
		{
			return false;
		}
		
		return layoutState.limit.isPageFooter ();
	}

	/**
	 * Indicates if the saved pending position may replace the calculated
	 * vertical break position.
	 *
	 * @param pendingPosition The saved pending position.
	 * @return False on the first page if the report options do not allow
	 *         splitting, true otherwise.
	 */
	protected boolean canUseSavedPosition (final DataContext pendingPosition)
	{
		// On the page at offset 1, the saved position is refused when the report options do not
		// allow splitting.
		if (params.leftOffset == 1 && !getReport ().getOptions ().isSplittable ())
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Returns the current pending break object for this object or null if
	 * this object is not interested in it.  By default no objects are interested.
	 */
	protected PendingBreak getPendingBreak ()
	{
		return null;
	}

	/**
	 * Restores the pending breakpoint, if still available.
	 */
	private void restorePendingBreak ()
	{
		if (pendingPosition != null)
		{
			DataContext endPosition = currentContainer.findDataPosition (false, false);
			if (endPosition != null)
			{
				// Use the saved positions if the pending position is at or after
				// the position of the container.
				if (pendingPosition.compareTo(endPosition) >= 0)
				{
					if (canUseSavedPosition(pendingPosition))
					{
						breakPosition = pendingPosition;
						lastPosition = pendingObject;
						// The limit is cleared because it was computed for the replaced break
						// position.
						limit = null;
					}
				}
			}
		}
	}

	/**
	 * Inserts a vertical break, rolling the container back to the break
	 * position when needed.
	 */
	protected void applyVerticalBreak () throws FormatException
	{
		finished = false;

		restorePendingBreak ();
		// A rollback is needed when the break and last positions differ, or when only the last
		// position is set, which removes everything.
		boolean rollbackRequired = breakPosition != null && !breakPosition.equals (lastPosition) ||
								   breakPosition == null && lastPosition != null;

        DataContext position = (breakPosition != null)? breakPosition : lastPosition;
        if (rollbackRequired)
		{
			rollBack ();
            // After a rollback the formatter must accept skipping to the position; if it does not,
            // the layout cannot continue and an exception is thrown.
            if(!formatter.shouldSkip(position))
            {
                Assertions.checkWithMessage (false, "UnexpectedFormattingError @ insertVerticalBreak");
                throw new FormatException (FormatterResources.getFactory (), "UnexpectedFormattingError");
            }
		}


		// Formatting is skipped when the layout continues at the break position.
		formattingSkipped = rollbackRequired && position != lastPosition;
	}

	/**
	 * Rolls back to the defined break position.  If no break position is
	 * defined, throws away all content.
	 *
	 * @see #applyVerticalBreak
	 */
	private void rollBack () throws FormatException
	{
		// Dump all of the content if there's no position to which to roll back to.
		if (breakPosition == null && lastPosition != null)
		{
			if (containerLog.isDebugEnabled ())
			{
				containerLog.debug ("Rolling back all items in container.");
			}
			
			while (currentContainer.getChildCount () > 0)
			{
				currentContainer.removeChild (0);
			}
			
			layout = null;
			return;
		}

		// Roll back.
		if (containerLog.isDebugEnabled ())
		{
			containerLog.debug ("Rolling back to position " + breakPosition.toString ());
		}
		
		rollBackTo (breakPosition, (CompositeFormatState) layout, currentContainer);
	}

	/**
	 * Removes all states and items with a position larger than the specified
	 * position from the container.  If containers are encountered within the
	 * hierarchy, they are rolled back as well.
	 *
	 * @param breakPosition The position to roll back to.
	 * @param compositeState The stored states of the container, if any.
	 * @param compositeItem The container to roll back.
	 */
	private static void rollBackTo (final DataContext breakPosition, final CompositeFormatState compositeState, final CompositeFormatter compositeItem)
	{
		// DataContext.NONE is compared by reference and, like null, leaves the container
		// unchanged.
		if (breakPosition == null || breakPosition == DataContext.NONE)
			return;

		boolean rolledBack = false;

		// Walk backwards through the children until the break position is reached.
		for (int i = compositeItem.getChildCount () - 1; i >= 0; i--)
		{
			// Get the current object and data context.
			final FormattedObject contained = compositeItem.getChild (i);
			final DataContext lastDataPosition = contained.findLastDataPosition (true);

			Assertions.check (!lastDataPosition.isPageFooter (), "Failed Assert: !lastDataPosition.isPageFooter ()");

			// Stop once the object ends at or before the break position.
			if (lastDataPosition.compareTo (breakPosition) <= 0)
			{
				// Children are assumed to be in position order, so the first child ending at or
				// before the break ends the walk.
				break;
			}

			rolledBack = true;

			// An object starting after the break position is removed with its state.
			final DataContext firstDataPosition = contained.findFirstDataPosition (false);
			if (firstDataPosition != null)
			{
				if (firstDataPosition.compareTo (breakPosition) > 0)
				{
					compositeItem.removeChild (i);

					if (compositeState != null)
					{
						compositeState.removeState (firstDataPosition);
					}
				}
				// A container spanning the break position is rolled back as well.
				else if (contained instanceof CompositeFormatter)
				{
					final CompositeFormatter compositeContained = (CompositeFormatter) contained;
					CompositeFormatState compositeStored = null;
					if (compositeState != null)
					{
						compositeStored = (CompositeFormatState) compositeState.getState (firstDataPosition);
					}

					// Roll back.
					rollBackTo (breakPosition, compositeStored, compositeContained);

					// Remove the stored state if it has become empty.
					if (compositeStored != null && compositeStored.getStates ().isEmpty ())
					{
						// This runs only when compositeStored is non-null, which requires
						// compositeState to be non-null.
						compositeState.removeState (firstDataPosition);
					}
				}
			}
		}

		// Update the height and the stored layout after a roll back.
		if (rolledBack)
		{
			compositeItem.updateHeight ();
			if (compositeState instanceof ContainerLayout)
			{
				final ContainerLayout layoutState = (ContainerLayout) compositeState;
				// Height and last position are written only when they changed; the last position
				// is updated only if one was already stored.
				if (layoutState.getContainerHeight () != compositeItem.getLayoutHeight ()) layoutState.setContainerHeight (compositeItem.getLayoutHeight ());
				final DataContext lastPosition = compositeItem.findLastDataPosition (true);
				if (layoutState.getLastPosition () != null && !layoutState.getLastPosition ().equals (lastPosition)) layoutState.setLastPosition (lastPosition);
			}
		}
	}

	/**
	 * Formats the container with a line and box formatter.
	 */
	protected void formatSubContainer () throws FormatException
	{
		final LineAndBoxFormatter border = new LineAndBoxFormatter (params.formatter, currentContainer, formatter);
		border.format ();
	}
	
	/**
	 * Indicates if fixed-height objects leave the pending break in place.
	 * By default, this is false.
	 */
	protected boolean isForcedPageBreak ()
	{
		return false;
	}

	/**
	 * Adds the positions of the pending break to the layout state if this
	 * formatter uses a pending break.
	 *
	 * @param layoutState The layout state to populate.
	 */
	protected void populateState (final LayoutOutcome layoutState)
	{
		super.populateState (layoutState);
		if (getPendingBreak () != null)
		{
			// The entry takes the current pending fields, so an adoptChild call made earlier
			// affects what is saved here.
			layoutState.pendingBreak = new PendingBreak.Entry (pendingPosition, pendingObject);
		}
	}
}

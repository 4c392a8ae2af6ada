/*
 * Fills a container with child objects one at a time, each formatted at the shared formatter's
 * current data position, and decides where a page break falls when a child does not fit.
 * runFormattingLoop drives the work: formatNextObject picks the position, formatChild and
 * applyChildResult run a child formatter, and addObjectToContainer checks the fit. On overflow,
 * handleOverflow sets the break and last-fit positions, and insertVerticalBreak rolls the
 * container back and seeks the formatter to the break. The flags, positions and breakState live
 * across loop passes, and copyResultState hands them to the parent. A subclass must set container
 * before prepareFormat runs.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.FormatterResources;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

abstract class ContainerObjectFormatter extends BaseObjectFormatter
{
    /**
     * Container-level events (removals, adds, rollbacks) go to this logger; per-object tracing
     * goes to objectLogger below.
     */
    private static final Logger containerLogger = LogManager.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.containerformatter");
    private static final Logger objectLogger = LogManager.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.containerformatter.object");
    /**
     * Shared formatter that supplies the current and next data positions, room on the page and
     * seeking; the constructor rejects null with a NullPointerException.
     */
    protected final IObjectFormatter formatter;
    /**
     * Must be set by the subclass before the loop runs; runFormattingLoop throws
     * NullPointerException while it is null.
     */
    protected FormattedObjectContainer container = null;
    /**
     * Created on the first loop pass and then reused for every child, so flags such as
     * pendingBreak and repeatRange carry over between children.
     */
    ObjectFormattingResults formattingResults = null;
    /**
     * Copied from each child's finished flag in applyChildResult, or set when a suspended
     * container has no room left; either one ends the loop.
     */
    private boolean finished = false;
    /**
     * Once set, isPositionAllowed refuses further positions (while breaks are allowed) and
     * fitsInContainer reports every later non-footer object as not fitting.
     */
    private boolean forced = false;
    /**
     * Once set, every later object except a page footer fails fitsInContainer, so the next
     * overflow takes the new-page path of handleOverflow.
     */
    protected boolean needsNewPage = false;
    protected boolean suspended = false;
    /**
     * Position the formatter seeks back to when a vertical break is inserted; null means the whole
     * container is rolled back to lastFitPosition.
     */
    private DataPosition breakPosition = null;
    private DataPosition lastFitPosition = null;
    private DataPosition repeatStart = null;
    private DataPosition repeatEnd = null;
    /**
     * Set when a repeatable object is cleared with no repeater; a parent reads it in
     * applyChildResult and clears the object in turn.
     */
    private boolean headerPending = false;
    /**
     * After the first repeat-header result, formatChild skips children while the formatter still
     * has pending objects.
     */
    private boolean headerSeen = false;
    /**
     * Set on overflow or when a child was forced; the loop then calls insertVerticalBreak once and
     * clears it.
     */
    private boolean verticalBreakPending = false;
    /**
     * Recomputed by computeMaxSize before each child, so getMaxSize always reflects the room left
     * for the current child.
     */
    protected TwipSize currentMaxSize = TwipSize.ZERO_SIZE;
    /**
     * Tells the loop that a null child is a skip, so it tries again, rather than the end of the
     * data.
     */
    private boolean skipped = false;
    /** Set when an object could not be added; the formatting loop stops. */
    private boolean stopped = false;
    /** Set when a repeated header does not fit; the loop ends without the finishing steps. */
    private boolean complete = false;
    /** Set once a vertical break has been inserted; later children give no horizontal state. */
    private boolean breakDone = false;
    /** State the children after the first start from: the break left by an earlier child, or null. */
    protected FormattedObjectState breakState = null;
    static final boolean ENABLED = true;
    
    /**
     * super runs first, so the null check on formatter follows it; a null formatter throws
     * NullPointerException.
     */
    public ContainerObjectFormatter(final IObjectFormatter formatter, final ObjectFormattingOptions objectFormattingOptions) {
        super(objectFormattingOptions);
        this.formatter = formatter;
        if (formatter == null) {
            throw new NullPointerException();
        }
    }
    

    /** This formatter's object is the one it keeps, built in prepareFormat. */
    @Override
    protected FormattedObject createObject() {
        return getFormattedObject();
    }

    @Override
    protected FormattedObject getFormattedObject() {
        return this.container;
    }
    
    public boolean isForced() {
        return this.forced;
    }
    
    protected void setForced(final boolean forced) {
        this.forced = forced;
    }
    
    public void setSuspended(final boolean suspended) {
        this.suspended = suspended;
    }
    
    public boolean isFinished() {
        return this.finished;
    }
    
    protected void setFinished(final boolean finished) {
        this.finished = finished;
    }
    
    /** Marks the container as ended without the finishing steps (see runFormattingLoop). */
    protected void setComplete(final boolean complete) {
        this.complete = complete;
    }
    
    public DataPosition getBreakPosition() {
        return this.breakPosition;
    }
    
    public DataPosition getLastFitPosition() {
        return this.lastFitPosition;
    }
    
    /** Formatting this container is running its loop; subclasses set the container first. */
    @Override
    protected void prepareFormat() throws GeneralException {
        this.runFormattingLoop();
    }

    /**
     * Each pass formats one child and then adds it, breaks or skips. The loop ends on stopped, on
     * finished, on a null child that was not a skip, or on complete. The finishing steps and
     * horizontal-state cleanup run only when complete was not set.
     */
    protected void runFormattingLoop() throws GeneralException {
        if (this.container == null) {
            throw new NullPointerException();
        }
        while (!this.stopped && !this.finished) {
            if (this.formattingResults == null) {
                this.formattingResults = new ObjectFormattingResults();
            }
            final IFormattedObject formatNextObject = this.formatNextObject(this.formattingResults);
            if (formatNextObject == null) {
                // A skip (a position without kept state, or pending objects after a header) keeps
                // the loop going; any other null ends it.
                if (this.skipped) {
                    continue;
                }
                break;
            }
            else {
                // A child asked for its header to be repeated: earlier repeated headers are
                // dropped so the header is not doubled, and the container is suspended so the next
                // pass first checks for room.
                if (this.formattingResults.repeatHeader) {
                    this.suspended = true;
                    this.headerSeen = true;
                    // Walks from the last index down so that removing one object does not shift
                    // the indexes still to be visited; headers at the report footer are kept.
                    for (int i = this.container.getObjectCount() - 1; i >= 0; --i) {
                        final IFormattedObject object = this.container.getObject(i);
                        if (object.isRepeatedHeader() && !object.getDataPosition(true).isReportFooter()) {
                            this.container.removeObject(i);
                            this.removeRepeatedHeader(object);
                            if (ContainerObjectFormatter.containerLogger.isDebugEnabled()) {
                                ContainerObjectFormatter.containerLogger.debug("REMOVED REPEATED HEADER FROM CONTAINER: " + object);
                            }
                        }
                    }
                    continue;
                }
                if (ContainerObjectFormatter.objectLogger.isDebugEnabled()) {
                    ContainerObjectFormatter.objectLogger.debug("Next Object is: " + formatNextObject.toString());
                }
                // Breaking before the object is allowed only when paging is on and
                // canPageBreakBefore agrees; the flag then makes this object fail fitsInContainer.
                if (formatNextObject.isPageBreakCandidate() && !this.formatter.ignoresPaging() && this.canPageBreakBefore(formatNextObject)) {
                    this.needsNewPage = true;
                }
                if (this.addObjectToContainer(formatNextObject, this.formattingResults)) {
                    // A repeatable object in a container that is not repeatable (and not
                    // formatting its header) forces a new page after it and ends its repeat.
                    if (!this.FormatHeader() && formatNextObject.isRepeatable() && !this.container.isRepeatable()) {
                        this.needsNewPage = true;
                        this.clearRepeatedObject(formatNextObject);
                    }
                    // Child data is recorded only until a vertical break has ended horizontal
                    // continuation (breakDone).
                    if (this.formattingResults.childData != null && !this.breakDone) {
                        this.updateHorizontalState(formatNextObject, this.formattingResults);
                    }
                    // Keeps the latest repeat range reported by a child, so applyRepeatBreak can
                    // move a later break back to its start.
                    if (this.formattingResults.repeatRange != null) {
                        this.repeatStart = this.formattingResults.repeatRange.getStartPosition();
                        this.repeatEnd = this.formattingResults.repeatRange.getEndPosition();
                    }
                }
                // A repeated header that did not fit ends the loop at once, with no page-break or
                // vertical-break handling.
                if (this.complete) {
                    break;
                }
                // With a pending break the child already carries its own break, so no extra page
                // break is asked for after it.
                if (formatNextObject.isPageBreakAfter() && this.formattingResults.pendingBreak == null && !this.formatter.ignoresPaging() && this.canInsertPageBreak(formatNextObject)) {
                    this.needsNewPage = true;
                }
                if (this.verticalBreakPending) {
                    assert !this.formatter.ignoresPaging() : "Should not be inserting vertical break if paging is ignored.";
                    this.insertVerticalBreak();
                    this.verticalBreakPending = false;
                }
            }
        }
        // complete means the container ended at a repeated header that did not fit, and so it is
        // left unfinished.
        if (!this.complete) {
            this.finishFormatting();
            this.finalizeHorizontalState();
        }
    }
    
    /**
     * With a repeater, repeating stops only when the object ends exactly at the repeater's end
     * position, and the kept repeat range is then cleared. With no repeater, headerPending passes
     * the job to the parent.
     */
    private void clearRepeatedObject(final IFormattedObject formattedObject) {
        if (formattedObject == null) {
            return;
        }
        final RepeatingState repeater = this.getRepeater();
        if (repeater != null) {
            if (formattedObject.getEndPosition(true).equals(repeater.getEndPosition())) {
                repeater.setRepeating(false);
                this.repeatStart = null;
                this.repeatEnd = null;
            }
        }
        else {
            this.headerPending = true;
        }
    }
    
    /**
     * Creates the state on first use from the container's current content width and height,
     * keepState and an empty child map. Each child's data is then stored under the child's first
     * data position.
     */
    protected void updateHorizontalState(final IFormattedObject formattedObject, final ObjectFormattingResults objectFormattingResults) {
        if (this.horizontalState == null) {
            this.horizontalState = new FormattedContainerHorizontalState(this.container.getContentWidth(), this.options.keepState, new HashMap<>(), this.container.getContentHeight(), null);
        }
        ((FormattedContainerStateObject)this.horizontalState).addChildState(formattedObject.getDataPosition(true), objectFormattingResults.childData);
    }
    
    /**
     * Horizontal state is dropped when a vertical break was done, when no child recorded any data,
     * or when the container can neither continue nor must continue. Otherwise its height, width
     * and limit are refreshed to what the container holds now. isPositionAllowed compares
     * positions against that limit when such a state is the keepState.
     */
    protected void finalizeHorizontalState() {
        if (this.horizontalState != null) {
            if (this.breakDone || ((FormattedContainerHorizontalState)this.horizontalState).getChildStates().isEmpty() || (!this.canContinueHorizontally() && !((FormattedContainerHorizontalState)this.horizontalState).mustContinue())) {
                this.horizontalState = null;
            }
            else {
                ((FormattedContainerHorizontalState)this.horizontalState).setHeight(this.container.getContentHeight());
                ((FormattedContainerHorizontalState)this.horizontalState).setContentWidth(this.container.getContentWidth());
                ((FormattedContainerHorizontalState)this.horizontalState).setLimitPosition(this.container.getEndPosition(true));
            }
        }
    }
    
    /**
     * Default allows horizontal continuation; finalizeHorizontalState consults it.
     */
    protected boolean canContinueHorizontally() {
        return true;
    }
    
    protected abstract void finishFormatting() throws GeneralException;
    
    /**
     * Consulted only for a suspended container, before each new child.
     */
    protected boolean canContinueFormatting() throws GeneralException {
        return this.formatter.hasRoomOnPage();
    }
    
    /**
     * Order matters: room is checked only when suspended, and the max size is refreshed before any
     * child formats so getMaxSize sees this child's room. A disallowed position ends the loop
     * (skipped is cleared). A position with no kept child state sets skipped and suspended, so the
     * next pass checks for room first.
     */
    protected IFormattedObject formatNextObject(final ObjectFormattingResults objectFormattingResults) throws GeneralException {
        if (this.suspended && !this.canContinueFormatting()) {
            this.setFinished(true);
            return null;
        }
        this.currentMaxSize = this.computeMaxSize();
        final DataPosition position = this.formatter.getCurrentPosition();
        if (ContainerObjectFormatter.containerLogger.isDebugEnabled()) {
            ContainerObjectFormatter.containerLogger.debug("Current DataPosition: " + position.toString());
        }
        assert position.getPageNumber() >= this.options.sectionIndex;
        if (!this.isPositionAllowed(position)) {
            this.skipped = false;
            return null;
        }
        if (!this.hasStateAt(position)) {
            this.skipped = true;
            this.suspended = true;
            return null;
        }
        return this.formatObjectAt(position, objectFormattingResults);
    }
    
    /**
     * Clears suspended and registers the child with the formatter before handing it to the loop.
     */
    protected IFormattedObject formatObjectAt(final DataPosition dataPosition, final ObjectFormattingResults objectFormattingResults) throws GeneralException {
        this.suspended = false;
        final IFormattedObject formattedObject = this.formatChild(objectFormattingResults, dataPosition);
        this.formatter.addChildObject(formattedObject);
        return formattedObject;
    }
    
    /**
     * A position is allowed only when all three hold: the container is not in a forced break that
     * breaks may end, the page number is at most sectionIndex (the assertion in formatNextObject
     * requires at least), and a horizontal keepState with a limit has not been passed.
     */
    protected boolean isPositionAllowed(final DataPosition dataPosition) {
        return (!this.isForced() || !this.isBreakAllowed()) && dataPosition.getPageNumber() <= this.options.sectionIndex && (!(this.options.keepState instanceof FormattedContainerHorizontalState) || ((FormattedContainerHorizontalState)this.options.keepState).getLimitPosition() == null || dataPosition.compareTo(((FormattedContainerHorizontalState)this.options.keepState).getLimitPosition()) <= 0);
    }
    
    protected boolean isBreakAllowed() {
        return true;
    }
    
    private IFormattedObject formatChild(final ObjectFormattingResults objectFormattingResults, final DataPosition dataPosition) throws GeneralException {
        // Once a repeated header has been seen, children wait until the formatter's pending
        // objects are gone; the null is treated as a skip.
        if (this.formatter.hasPendingObjects() && this.headerSeen) {
            if (ContainerObjectFormatter.containerLogger.isDebugEnabled()) {
                ContainerObjectFormatter.containerLogger.debug("SKIPPED FORMATTING: " + dataPosition);
            }
            this.suspended = (this.skipped = true);
            return null;
        }
        // Only the first child below the page header uses the initial state (the state the page
        // goes on from). Later children resume from the break state left by an earlier overflow;
        // not the page footer, which follows the break but goes on from nothing (the break state
        // is the next page's).
        final boolean isFirst = !dataPosition.isPageHeader() && this.container.findFirstPosition(false, false) == null;
        final FormattedObjectState state = isFirst ? this.options.hiddenState : dataPosition.isPageFooter() ? null : this.breakState;
        // isFirst is computed before the child is added, so only a child going into a container
        // with no first position can repeat the header.
        final boolean repeatHeader = this.shouldRepeatHeader(isFirst);
        final FormattedContainerHorizontalState stateAt = this.getStateAt(dataPosition);
        // The child's options copy this container's own, with the child's max size, starting
        // state, kept horizontal state and repeat-header flag put in.
        final ObjectFormatterBase child = this.createChildFormatter(this.formatter, new ObjectFormattingOptions(this.options.formatInfo, this.getMaxSizeFor(stateAt), this.options.newPage, this.options.sectionIndex, this.options.depth, state, stateAt, repeatHeader, this.options.fixedHeight, 0, this.options.objects, this.options.suppressBlank, this.options.isDetail), dataPosition);
        return this.applyChildResult(child, objectFormattingResults);
    }
    
    /**
     * Looks up the kept child state for the position; returns null when there is no keepState or
     * no entry for it.
     */
    protected FormattedContainerHorizontalState getStateAt(final DataPosition dataPosition) {
        FormattedContainerHorizontalState formattedContainerHorizontalState = null;
        final FormattedContainerStateObject stateObject;
        if ((stateObject = (FormattedContainerStateObject)this.options.keepState) != null) {
            formattedContainerHorizontalState = (FormattedContainerHorizontalState)stateObject.getChildState(dataPosition);
        }
        return formattedContainerHorizontalState;
    }
    
    /**
     * Only a collapsed container repeats headers, and then only for its first child or while
     * empty; for example, a collapsed container already holding two objects gives false unless
     * isFirst is true.
     */
    protected boolean shouldRepeatHeader(final boolean isFirst) {
        final boolean isEmpty = this.container.getObjectCount() == 0;
        return this.options.isCollapsed() && (isEmpty || isFirst);
    }
    
    protected ObjectFormatterBase createChildFormatter(final IObjectFormatter objectFormatter, final ObjectFormattingOptions objectFormattingOptions, final DataPosition dataPosition) throws GeneralException {
        return new ObjectFormatterBase(objectFormatter, objectFormattingOptions, dataPosition);
    }
    
    /**
     * Without keepState every position has state. With keepState, only positions that recorded a
     * child state on the earlier pass are formatted; the others are skipped.
     */
    protected boolean hasStateAt(final DataPosition dataPosition) {
        if (dataPosition == null) {
            throw new NullPointerException();
        }
        if (this.options.keepState == null) {
            return true;
        }
        final FormattedContainerStateObject stateObject;
        return (stateObject = (FormattedContainerStateObject)this.options.keepState) != null && stateObject.getChildState(dataPosition) != null;
    }
    
    /**
     * The repeater is prepared before the child formats, so the repeat range is current for it. A
     * forced child passes its pending break, break position and last-fit position up to this
     * container. When the child had no break position, this container breaks at its own end and
     * becomes forced itself, so its parent sees the break too.
     */
    protected IFormattedObject applyChildResult(final ContainerObjectFormatter childFormatter, final ObjectFormattingResults objectFormattingResults) throws GeneralException {
        final RepeatingState repeater = this.getRepeater();
        if (repeater != null) {
            repeater.prepareRepeat(this.formatter, this.container);
            this.repeatStart = repeater.getStartPosition();
            this.repeatEnd = repeater.getEndPosition();
        }
        childFormatter.format(objectFormattingResults);
        this.setFinished(childFormatter.isFinished());
        if (childFormatter.isForced()) {
            if (objectFormattingResults.pendingBreak != null) {
                this.breakState = objectFormattingResults.pendingBreak;
            }
            if ((this.breakPosition = childFormatter.getBreakPosition()) == null) {
                this.breakPosition = this.container.getEndPosition(true);
                this.setForced(true);
            }
            this.lastFitPosition = childFormatter.getLastFitPosition();
            this.verticalBreakPending = true;
            assert !this.formatter.ignoresPaging() : "Should not be requiring a vertical break if paging is ignored";
        }
        final FormattedObject formattedObject = childFormatter.getFormattedObject();
        if (childFormatter.headerPending) {
            this.clearRepeatedObject(formattedObject);
        }
        return formattedObject;
    }
    
    /**
     * The child's pending objects, lines and boxes move up before the fit check, so they are kept
     * even when the child itself is left out. Returns true only when the object was added.
     */
    protected boolean addObjectToContainer(final IFormattedObject formattedObject, final ObjectFormattingResults objectFormattingResults) throws GeneralException {
        final FormattedObjectContainer formattedObjectContainer = (FormattedObjectContainer)formattedObject;
        this.container.addPendingObjects(formattedObjectContainer.getPendingObjects());
        this.container.addPendingLines(formattedObjectContainer.getPendingLines());
        this.container.addPendingBoxes(formattedObjectContainer.getPendingBoxes());
        boolean notAdded = false;
        if (!this.fitsInContainer(formattedObject, objectFormattingResults)) {
            assert !this.formatter.ignoresPaging() : "How does an object not fit on a huge page?";
            if (formattedObject.isRepeatedHeader()) {
                if (ContainerObjectFormatter.containerLogger.isDebugEnabled()) {
                    ContainerObjectFormatter.containerLogger.debug("REPEATED HEADER NOT FIT IN CONTAINER: " + formattedObject);
                }
                this.complete = true;
                // The assignment clears the pending vertical break and returns false in one step.
                return this.verticalBreakPending = false;
            }
            notAdded = this.handleOverflow(formattedObject, objectFormattingResults);
            if (!notAdded) {
                // The first overflow's pending break wins; later overflows do not replace it.
                if (this.breakState == null) {
                    this.breakState = objectFormattingResults.pendingBreak;
                }
                this.breakPosition = this.formatter.getCurrentPosition();
            }
            this.verticalBreakPending = true;
            // lastFitPosition is set by handleOverflow just above. When it is a page header, the
            // break is cancelled and the header is kept (the page header after a report header
            // with new page after): the break falls after it, before the next object.
            if (this.lastFitPosition.isPageHeader()) {
                this.setForced(this.verticalBreakPending = notAdded = false);
            }
        }
        boolean added = false;
        // After an add, stopFormatting in the child's results ends the loop on the next pass.
        if (!notAdded) {
            this.container.addChild(formattedObject);
            added = true;
            if (ContainerObjectFormatter.containerLogger.isDebugEnabled()) {
                ContainerObjectFormatter.containerLogger.debug("ADDING FORMATTED OBJECT TO CONTAINER : " + formattedObject.toString());
            }
            this.onObjectAdded(formattedObject);
            if (objectFormattingResults.stopFormatting) {
                this.stopped = true;
            }
        }
        return added;
    }
    
    protected abstract TwipSize computeMaxSize();
    
    /**
     * Returns the value cached by formatNextObject; it is not recomputed here.
     */
    protected TwipSize getMaxSize() {
        if (ContainerObjectFormatter.objectLogger.isDebugEnabled()) {
            ContainerObjectFormatter.objectLogger.debug("Maximum Size For Current Object: " + this.currentMaxSize);
        }
        return this.currentMaxSize;
    }
    
    /**
     * Keeps the width and takes the height from the kept state; for example, a max of 14400 by
     * 5000 with a state height of 3000 gives 14400 by 3000.
     */
    protected TwipSize getMaxSizeFor(final FormattedContainerHorizontalState formattedContainerState) {
        TwipSize twipSize = this.getMaxSize();
        if (formattedContainerState != null && twipSize.getHeight() != formattedContainerState.getHeight()) {
            twipSize = new TwipSize(twipSize.getWidth(), formattedContainerState.getHeight());
        }
        return twipSize;
    }
    
    protected boolean canBreakOnPage() {
        return true;
    }
    
    protected boolean isUnbreakable() {
        // A container first on its page (collapsed) that holds nothing past the page header yet
        // must not be broken: a break would give no more room.
        return this.options.isCollapsed() && this.container.findFirstPosition(false, false) == null;
    }
    
    /**
     * Forbids a break before a report footer, before a report header while the container is empty,
     * in an unbreakable container, and right after a repeated header; an object with no position
     * passes the position test.
     */
    protected boolean canPageBreakBefore(final IFormattedObject formattedObject) {
        final DataPosition dataPosition = formattedObject.getDataPosition(true);
        final int objectCount = this.container.getObjectCount();
        return (dataPosition == null || (!dataPosition.isReportFooter() && (!dataPosition.isReportHeader() || objectCount != 0))) && !this.isUnbreakable() && (objectCount <= 0 || !this.container.getObject(objectCount - 1).isRepeatedHeader());
    }
    
    /**
     * Same rules as canPageBreakBefore, except that the object itself, not the one before it, must
     * not be a repeated header.
     */
    protected boolean canInsertPageBreak(final IFormattedObject formattedObject) {
        final DataPosition dataPosition = formattedObject.getDataPosition(true);
        final int objectCount = this.container.getObjectCount();
        return (dataPosition == null || (!dataPosition.isReportFooter() && (!dataPosition.isReportHeader() || objectCount != 0))) && !this.isUnbreakable() && !formattedObject.isRepeatedHeader();
    }
    
    protected abstract void onObjectAdded(final IFormattedObject p0);
    
    protected abstract void removeRepeatedHeader(final IFormattedObject p0);
    
    /**
     * Checks run in order: with paging ignored, or for a page footer, the object always fits. A
     * pending new page, a forced container or stopped results always fail. Otherwise the heights
     * are compared; for example, a height of 2000 against a max of 1500 does not fit.
     */
    protected boolean fitsInContainer(final IFormattedObject formattedObject, final ObjectFormattingResults objectFormattingResults) {
        if (this.formatter.ignoresPaging()) {
            return true;
        }
        final DataPosition dataPosition = formattedObject.getDataPosition(true);
        if (dataPosition != null && dataPosition.isPageFooter()) {
            return true;
        }
        if (this.needsNewPage) {
            assert !this.formatter.ignoresPaging() : "When paging is ignored, objects should always fit in their containers.";
            return false;
        }
        if (this.isForced()) {
            assert !this.formatter.ignoresPaging() : "When paging is ignored, objects should always fit in their containers.";
            return false;
        }
        if (objectFormattingResults.isStopped()) {
            assert !this.formatter.ignoresPaging() : "When paging is ignored, objects should always fit in their containers.";
            return false;
        }
        if (formattedObject.getSize().getHeight() <= this.getMaxSize().getHeight()) {
            return true;
        }
        assert !this.formatter.ignoresPaging() : "When paging is ignored, objects should always fit in their containers.";
        assert this.options.keepState == null : "There should be enough room for a formatted object on horizontally continued container.";
        return false;
    }
    
    /**
     * Keeps the earliest position seen, except that a report-footer value is always replaced; for
     * example, holding P5 and given P3 gives P3, while given P7 keeps P5. Null input changes
     * nothing.
     */
    private void updateLastFitPosition(final DataPosition lastFitPosition) {
        if (lastFitPosition == null) {
            return;
        }
        if (this.lastFitPosition == null || this.lastFitPosition.isReportFooter()) {
            this.lastFitPosition = lastFitPosition;
        }
        else if (lastFitPosition.compareTo(this.lastFitPosition) < 0) {
            this.lastFitPosition = lastFitPosition;
        }
    }
    
    // Returns true when the object that did not fit is left out of this container.
    private boolean handleOverflow(final IFormattedObject formattedObject, final ObjectFormattingResults objectFormattingResults) throws GeneralException {
        assert formattedObject.getDataPosition(true) == null || !formattedObject.getDataPosition(true).isPageFooter() : "Failed Assert:  formattedObject.getFirstDataPosition (true) == null || !formattedObject.getFirstDataPosition (true).isPageFooter ()";
        // The current position is always a candidate for last fit, whatever path follows.
        this.updateLastFitPosition(this.formatter.getCurrentPosition());
        if (!this.formatter.ignoresPaging() && !this.isUnbreakable()) {
            // A pending new page leaves the object out and breaks at the container's end; last fit
            // becomes the earliest of the object's start and the next position, falling back to
            // the current one.
            if (this.needsNewPage) {
                this.breakPosition = this.container.getEndPosition(false);
                this.lastFitPosition = formattedObject.getDataPosition(true);
                this.updateLastFitPosition(this.formatter.getNextPosition());
                if (this.lastFitPosition == null) {
                    this.lastFitPosition = this.formatter.getCurrentPosition();
                }
                return true;
            }
            final boolean forcedBreak = this.hasForcedBreak(objectFormattingResults);
            // A container holding only repeated headers breaks entirely: last fit moves back to
            // its start, breakPosition is cleared (so the rollback empties it), and breakDone
            // stops horizontal state.
            if (this.shouldStopAtHeader()) {
                this.breakDone = true;
                this.updateLastFitPosition(this.getFormattedObject().getDataPosition(false));
                if (this.lastFitPosition == null) {
                    this.lastFitPosition = this.formatter.getCurrentPosition();
                }
                this.breakPosition = null;
                return true;
            }
            // With a forced break, a splittable or continued object moves last fit back to where
            // the object starts.
            if (forcedBreak && (formattedObject.isSplittable() || formattedObject.isContinued())) {
                this.updateLastFitPosition(formattedObject.getDataPosition(false));
                if (this.lastFitPosition == null) {
                    this.lastFitPosition = this.formatter.getCurrentPosition();
                }
            }
            // With no forced break in the results, no forced container, and no forced break for a
            // splittable or continued object, the object is kept despite the overflow; otherwise
            // it is left out and the break falls at the container's end.
            if (!objectFormattingResults.forcedBreak && (!formattedObject.isSplittable() || !forcedBreak) && !this.isForced() && (!formattedObject.isContinued() || !forcedBreak)) {
                return false;
            }
            this.breakPosition = this.getContainerEndPosition();
            return true;
        }
        else {
            // With paging ignored or an unbreakable container, the object is always kept; only a
            // page header too large for the page is reported as an error.
            assert !objectFormattingResults.forcedBreak;
            this.needsNewPage = false;
            if (formattedObject.getDataPosition(true) != null && formattedObject.getDataPosition(true).isPageHeader()) {
                throw new GeneralException("JRC00002164", "", FormatterResources.getFactory(), "PageAreaTooLarge");
            }
            return false;
        }
    }
    
    /**
     * Whether the page stops at this container's headers: it holds nothing but repeated headers, so
     * a break after them would leave the headers alone at the bottom of the page (as
     * canPageBreakBefore allows no break right after a repeated header). The container then moves
     * to the next page whole; not when it is the first on its page (collapsed), where moving it
     * would not make room.
     */
    protected boolean shouldStopAtHeader() {
        // An empty container or a collapsed one never stops here; one object that is not a
        // repeated header is enough to return false.
        final int objectCount = this.container.getObjectCount();
        if (this.options.isCollapsed() || objectCount == 0) {
            return false;
        }
        for (int i = 0; i < objectCount; ++i) {
            if (!this.container.getObject(i).isRepeatedHeader()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * End position used by handleOverflow for a forced break; subclasses may override it.
     */
    protected DataPosition getContainerEndPosition() {
        return this.container.getEndPosition(false);
    }
    
    /**
     * A break is forced either by the results' flag or by a pending break that says it requires
     * one; with neither, none is forced.
     */
    private boolean hasForcedBreak(final ObjectFormattingResults objectFormattingResults) {
        if (objectFormattingResults.forcedBreak) {
            return true;
        }
        if (objectFormattingResults.pendingBreak == null) {
            return false;
        }
        return objectFormattingResults.pendingBreak.requiresBreak();
    }
    
    /**
     * On the first page the break is moved back to the group start only when the report options
     * respect keep-group-together on the first page.
     */
    protected boolean isPositionValid(final DataPosition dataPosition) {
        return this.options.sectionIndex != 1 || this.getReportDefinition().getReportOptions().getRespectKeepGroupTogetherOnFirstPage();
    }
    
    /**
     * Default has no repeater, so repeat ranges are neither prepared nor reported.
     */
    protected RepeatingState getRepeater() {
        return null;
    }
    
    /**
     * Moves the break back to the start of the repeated range, but only when that start is at or
     * after the container's first position and isPositionValid allows it. breakState is cleared so
     * the rerun range starts with no carried state.
     */
    private void applyRepeatBreak() {
        if (this.repeatStart != null) {
            final DataPosition firstPosition;
            if ((firstPosition = this.container.findFirstPosition(false, false)) != null && this.repeatStart.compareTo(firstPosition) >= 0 && this.isPositionValid(this.repeatStart)) {
                this.breakPosition = this.repeatStart;
                this.updateLastFitPosition(this.repeatEnd);
                this.breakState = null;
            }
        }
    }
    
    /**
     * A move is needed when a break position differs from last fit, or when there is only a last
     * fit. For example, breakPosition null with last fit P empties the container and seeks to P. A
     * failed seek is an error.
     */
    protected void insertVerticalBreak() throws GeneralException {
        this.setFinished(false);
        this.applyRepeatBreak();
        final boolean needsMove = (this.breakPosition != null && !this.breakPosition.equals(this.lastFitPosition)) || (this.breakPosition == null && this.lastFitPosition != null);
        DataPosition breakPosition = (this.breakPosition != null) ? this.breakPosition : this.lastFitPosition;
        if (needsMove) {
            final DataPosition rollbackToBreak;
            if ((rollbackToBreak = this.rollbackToBreak()) != null) {
                this.breakPosition = (breakPosition = rollbackToBreak);
            }
            if (!this.formatter.seekAndSetRunning(breakPosition, true)) {
                assert false : "UnexpectedFormattingError @ insertVerticalBreak";
                throw new GeneralException("JRC00002165", "", FormatterResources.getFactory(), "UnexpectedFormattingError");
            }
        }
        // Suspended only when the formatter was moved to a position other than the last-fit object
        // itself (compared by reference), so the next pass checks for room first.
        this.suspended = (needsMove && breakPosition != this.lastFitPosition);
    }
    
    /**
     * With no break position but a last fit, every object and the horizontal state are dropped;
     * otherwise objects after breakPosition are removed.
     */
    private DataPosition rollbackToBreak() {
        if (this.breakPosition == null && this.lastFitPosition != null) {
            if (ContainerObjectFormatter.containerLogger.isDebugEnabled()) {
                ContainerObjectFormatter.containerLogger.debug("Rolling back all items in container.");
            }
            while (this.container.getObjectCount() > 0) {
                this.container.removeObject(0);
            }
            this.horizontalState = null;
            return null;
        }
        if (ContainerObjectFormatter.containerLogger.isDebugEnabled()) {
            ContainerObjectFormatter.containerLogger.debug("Rolling back to position " + this.breakPosition.toString());
        }
        return rollbackContainer(this.breakPosition, (FormattedContainerStateObject)this.horizontalState, this.container);
    }
    
    // Removes the objects that lie after the given position, descending into nested containers.
    private static DataPosition rollbackContainer(final DataPosition dataPosition, final FormattedContainerStateObject formattedContainerStateObject, final FormattedObjectContainer formattedObjectContainer) {
        // Walks from the last child backwards and stops at the first one ending at or before the
        // position. Children starting after it are removed along with their state; containers that
        // straddle it are rolled back recursively, and their state entry goes once it is empty.
        // The container's height and the horizontal state's height and limit are then refreshed.
        // START or null removes nothing.
        if (dataPosition == null || dataPosition == DataPosition.START) {
            return null;
        }
        boolean rolledBack = false;
        boolean keepLast = false;
        for (int i = formattedObjectContainer.getObjectCount() - 1; i >= 0; --i) {
            final IFormattedObject formattedObject = formattedObjectContainer.getObject(i);
            final DataPosition lastPosition = formattedObject.getEndPosition(true);
            assert !lastPosition.isPageFooter() : "Failed Assert: !lastDataPosition.isPageFooter ()";
            if (lastPosition.compareTo(dataPosition) <= 0) {
                break;
            }
            rolledBack = true;
            final DataPosition firstPosition;
            if ((firstPosition = formattedObject.getDataPosition(false)) == null) {
                continue;
            }
            if (firstPosition.compareTo(dataPosition) > 0) {
                formattedObjectContainer.removeObject(i);
                if (formattedContainerStateObject != null) {
                    formattedContainerStateObject.removeChildState(firstPosition);
                }
            }
            else {
                if (!(formattedObject instanceof FormattedObjectContainer)) {
                    continue;
                }
                final FormattedObjectContainer childContainer = (FormattedObjectContainer)formattedObject;
                FormattedContainerStateObject childState = null;
                if (formattedContainerStateObject != null) {
                    childState = (FormattedContainerStateObject)formattedContainerStateObject.getChildState(firstPosition);
                }
                rollbackContainer(dataPosition, childState, childContainer);
                if (childState == null || !childState.getChildStates().isEmpty()) {
                    continue;
                }
                formattedContainerStateObject.removeChildState(firstPosition);
            }
        }
        if (rolledBack) {
            formattedObjectContainer.updateHeight();
            if (formattedContainerStateObject instanceof FormattedContainerHorizontalState) {
                final FormattedContainerHorizontalState formattedContainerHorizontalState = (FormattedContainerHorizontalState)formattedContainerStateObject;
                if (formattedContainerHorizontalState.getHeight() != formattedObjectContainer.getContentHeight()) {
                    formattedContainerHorizontalState.setHeight(formattedObjectContainer.getContentHeight());
                }
                final DataPosition endPosition = formattedObjectContainer.getEndPosition(true);
                if (formattedContainerHorizontalState.getLimitPosition() != null && !formattedContainerHorizontalState.getLimitPosition().equals(endPosition)) {
                    formattedContainerHorizontalState.setLimitPosition(endPosition);
                }
            }
        }
        final int objectCount = formattedObjectContainer.getObjectCount();
        return (keepLast && objectCount > 0) ? formattedObjectContainer.getObject(objectCount - 1).getEndPosition(false) : null;
    }
    
    /**
     * Lines and boxes are laid out over the container's current content by a separate formatter.
     */
    protected void formatLinesAndBoxes() throws GeneralException {
        new LineAndBoxFormatter2(this.options.formatInfo, this.container, this.formatter).format();
    }
    
    /**
     * Default false; in runFormattingLoop a repeatable child in a container that is not repeatable
     * then forces a new page.
     */
    protected boolean FormatHeader() {
        return false;
    }
    
    @Override
    protected void copyResultState(final ObjectFormattingResults objectFormattingResults) {
        super.copyResultState(objectFormattingResults);
        // A container goes on from the state of the child it broke in (breakState).
        objectFormattingResults.pendingBreak = this.breakState;
        // A repeat range is reported only when a repeater exists; without one, repeatRange is left
        // as the parent set it.
        if (this.getRepeater() != null) {
            objectFormattingResults.repeatRange = new DataPositionRange(this.repeatStart, this.repeatEnd);
        }
    }
}

/*
 * Formats a section whose objects are bounded by the width in params, and records a FormatState in
 * overflowMap for each report object that runs past that width. tryPlaceObject and fitsMinSection
 * decide for each object whether it fits or overflows, and whether it is collected into
 * minSectionObjects for repetition. After super.formatObjects, placeMinObjects places copies of
 * each collected object at every default-height step inside the width. After
 * super.formatContainedObjects, placeTrailingObjects cuts or drops children past the width. When
 * overflow remains, it builds a ContainerLayout from overflowMap and params.next.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.Span;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formatter.formatter.FieldFormatter;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.SectionFormatter;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ConnectionTarget;
import com.dranetor.reports.reportdefinition.Formatting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class MinSectionFormatter extends SectionObjectFormatter
{

    /**
     * Maps a report object to its overflow FormatState. putOverflowPosition creates it lazily, so
     * it stays null when nothing overflowed, and placeTrailingObjects relies on that null to skip
     * building a layout.
     */
    protected Map overflowMap = null;
    /**
     * Repeatable objects collected by tryPlaceObject; placeMinObjects reads them in insertion
     * order.
     */
    private List minSectionObjects = new ArrayList();

    public MinSectionFormatter(Formatting sectionDefinition, FormatterContext formatterContext, ChangeContext changeContext, ObjectFormatParams params)
    {
        super(sectionDefinition, formatterContext, changeContext, params);
    }

    /**
     * With a next object, formatting is skipped when that object's composite state holds no
     * entries; without one, it is skipped when hasRoomLeft is true.
     */
    protected boolean shouldSkipFormatting(SectionFormatter output)
    {
        if (params.hasNextObject())
        {
            // params.next must be a CompositeFormatState here, or the cast fails.
            return ((CompositeFormatState)params.next).getStates().isEmpty();
        }
        else
        {
            return hasRoomLeft(output);
        }
    }

    protected Span getAdjustedPosition(ConnectionTarget object, int pageLeft, FormatState previousState)
        throws FormatException
    {
        Span fs = super.getAdjustedPosition(object, pageLeft, previousState);
        // With a previous state, the position becomes the negated absolute position of that state.
        // For example, an absolute position of -200 gives 200, and 300 gives -300, which is
        // clamped to 0 for formattable objects and kept as -300 otherwise.
        if (previousState != null)
        {
            int x = -previousState.getAbsolutePosition();
            if (x < 0 && ReportObjectFormatter.isFormattable(object))
            {
                x = 0;
            }
            fs = new Span(x, fs.length);
        }
        return fs;
    }

    /**
     * @return true if the output does not require layout and the section's default height
     * does not exceed the available width.
     */
    protected boolean hasRoomLeft(SectionFormatter output)
    {
        return !output.requiresLayout() && sectionDefinition.getDefaultHeight() <= params.getWidth();
    }

    protected boolean fitsMinSection(ConnectionTarget object, FormatState previousState, Span fs)
    {
        // Returning true makes the caller leave this object without measuring it.
        if (shouldSkipFormatting(params.formatter.acceptsSection(this.sectionDefinition)))
        {
            if (sectionLogger.isDebugEnabled())
            {
                sectionLogger.debug("Exiting min Section early, skipping [" + object.toString() + "]");
            }
            return true;
        }
        // The start is fs.position on a first pass, otherwise the negated previous absolute
        // position, before the clamping that getAdjustedPosition applies.
        int length = previousState == null ? fs.position : -previousState.getAbsolutePosition();
        Margins m = getMargins(object);
        int adjustedPosition = length + object.getPositionX() + (m == null ? 0 : m.getSpacing());
        // Overflow is recorded only beyond a tolerance of 20 past the width. For example, width
        // 5000, start 1000, X 4200 and spacing 0 give 5200, which exceeds 5020, so the overflow
        // state is 5000 - 1000 = 4000.
        if (adjustedPosition > params.getWidth() + 20)
        {
            putOverflowPosition(object, new FormatState(params.getWidth() - length));
        }
        // Returns false whether or not an overflow was recorded.
        return false;
    }

    protected boolean tryPlaceObject(ConnectionTarget object, FormatState previousState, Span fs) 
    {
        if (super.tryPlaceObject(object, previousState, fs))
        {
            return true;
        }
        else if (isPastLimit(fs) && !allowsOverflow())
        {
            // Past the width while a next object exists: the stored value, width minus position,
            // is zero or negative because isPastLimit holds.
            putOverflowPosition(object, new FormatState(params.getWidth() - fs.position));
            return false;
        }
        else
        {
            // Only objects that start inside the width, in a format that is not interrupted, are
            // collected for repetition.
            if (!isPastLimit(fs) && isNotInterrupted())
            {
                if (isMinPageEligible(object))
                {
                    minSectionObjects.add(object);
                }
            }

            // A first-pass object (no previous state) returns false when a next object exists;
            // every other path here returns true.
            if (params.hasNextObject() && previousState == null)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * Overflow is allowed only when there is no next object.
     */
    protected boolean allowsOverflow()
    {
        return !params.hasNextObject();
    }

    private void putOverflowPosition(Object o, FormatState state)
    {
        if (this.overflowMap == null)
        {
            this.overflowMap = new HashMap();
        }
        // A second put for the same object replaces its earlier state.
        this.overflowMap.put(o, state);
    }

    protected void applyState(ConnectionTarget object, LayoutOutcome devState)
    {
        super.applyState(object, devState);
        // After the base class applies the outcome, a non-null resultPosition becomes the object's
        // overflow state; null leaves the map untouched.
        FormatState position = devState.resultPosition;
        if (position != null)
        {
            putOverflowPosition(object, position);
        }
    }

    protected int adjustTop(int top, TwipRect b, FormattedObject formattedObject)
        throws FormatException
    {
        // Returns top unchanged whatever the bounds or object.
        return top;
    }

    protected boolean exceedsPage(Span fs)
    {
        boolean exceeds = super.exceedsPage(fs);
        // Starting at or past the width also counts as exceeding the page, even when the base
        // check says it fits.
        if (!exceeds && isPastLimit(fs))
        {
            exceeds = true;
        }
        return exceeds;
    }

    protected boolean isPastLimit(Span fs)
    {
        // The bound is inclusive: position 5000 with width 5000 is already past the limit.
        return fs.position >= params.getWidth();
    }

    protected void removeOverflowingTail() throws FormatException
    {
        FormatSection fmtSection = (FormatSection)current();
        // The walk goes from last to first so that removeChild(i) does not shift indices still to
        // be visited. When the format is interrupted, it stops at the first child inside the
        // limit; otherwise every child is checked.
        for (int i = fmtSection.getChildCount() - 1; i >= 0; i--)
        {
            FormattedObject nextObject = fmtSection.getChild(i);
            if (isPastLimit(fmtSection.getPosition(nextObject)))
            {
                fmtSection.removeChild(i);
            }
            else if (sectionDefinition.getFormat().isInterrupted())
            {
                return;
            }
        }
    }

    protected Map getObjectList()
    {
        // Returns the map itself, which is null when nothing has overflowed.
        return this.overflowMap;
    }

    protected void removeContainedObject(ConnectionTarget object)
    {
        super.removeContainedObject(object);
        if (this.overflowMap != null)
        {
            // Keeps overflowMap consistent with the base removal, so a removed object cannot reach
            // the layout built later.
            this.overflowMap.remove(object);
        }
    }

    protected void formatContainedObjects()
        throws FormatException
    {
        super.formatContainedObjects();
        // Runs only after the base has formatted the contained children, because it inspects and
        // removes those children.
        placeTrailingObjects();
    }

    private void placeTrailingObjects()
        throws FormatException
    {
        // Does nothing once the section is already laid out.
        if (laidOut)
            return;

        FormatSection fmtSection = (FormatSection)current();
        int sectionWidth = fmtSection.getWidth();
        // The walk runs backwards so that removals do not shift the indices still to be visited.
        for (int i = fmtSection.getChildCount() - 1; i >= 0; i--)
        {
            FormattedObject child = fmtSection.getChild(i);
            Assertions.check(child != null);
            TwipRect endBounds = fmtSection.getEndBounds(child);
            Span childPosition = fmtSection.getPosition(child);
            // A child whose end bottom is more than 20 beyond the section width is cut at the
            // width, measured from its own start. For example, width 5000 and start 4000 cut it at
            // 1000; any remainder returned is stored under the child's report object.
            if (endBounds.getBottom() > (sectionWidth + 20))
            {
                FormatState cut = child.cut(sectionWidth - childPosition.position);
                if (cut != null)
                {
                    putOverflowPosition(child.getReportObject(), cut);
                }
            }
            // A child starting at or past the width is removed even if it was just cut.
            if (isPastLimit(childPosition))
            {
                fmtSection.removeChild(i);
            }
        }
        int nextWidth = this.params.next == null ? 0 : this.params.next.getHeight();
        // Layout is skipped only when the default height minus the next object's height fits the
        // width and nothing overflowed; if either condition fails, a layout is built.
        if (
            (sectionDefinition.getDefaultHeight() - nextWidth <= params.getWidth()) &&
            overflowMap == null)
        {
            return;
        }
        // allOverflowFits is evaluated here, after the loop above has added any cut remainders to
        // overflowMap.
        this.layout = new ContainerLayout(fmtSection.getWidth(), this.params.next, overflowMap, fmtSection.getHeight(), new Boolean(allOverflowFits()));

        ((ContainerLayout)this.layout).setLastPosition(fmtSection.findLastDataPosition(true));
    }

    protected int adjustForFloat(int delta)
    {
        int remainder = 0;
        // With no next object, the result is the full floatLeft. Otherwise, floatLeft is reduced
        // by the next height modulo floatLeft: for default height 100 and delta 30, floatLeft is
        // 70; a next height of 150 steps 80, 10, -60, adds back 70 to get 10, and returns 60.
        int floatLeft = sectionDefinition.getDefaultHeight() - delta;
        if (floatLeft > 0)
        {
            if (params.hasNextObject())
            {
                remainder = this.params.next.getHeight();
                // Repeated subtraction leaves the first negative value; adding floatLeft back
                // gives the non-negative remainder. The loop ends because floatLeft is positive.
                while (remainder >= 0)
                {
                    remainder -= floatLeft;
                }
                remainder += floatLeft;
            }
        }
        return floatLeft - remainder;
    }

    protected void updateSectionHeight(boolean isForExtendedSection)
        throws FormatException
    {
        super.updateSectionHeight(isForExtendedSection);

        FormatSection fmtSection = (FormatSection)current();
        int curHeight = fmtSection.getHeight();
        // Only when a next object exists is the height raised to at least params height; the
        // height is never lowered here.
        if (params.hasNextObject())
        {
            if (curHeight < this.params.getHeight())
            {
                curHeight = this.params.getHeight();
            }
        }
        if (curHeight != fmtSection.getHeight())
        {
            fmtSection.setSize(new TwipSize(fmtSection.getWidth(), curHeight));
        }
    }

    protected void formatObjects()
        throws FormatException
    {
        super.formatObjects();
        placeMinObjects();
    }

    private void placeMinObjects()
        throws FormatException
    {
        // With nothing collected, no positions are computed and no children are inserted.
        if (minSectionObjects.size() == 0)
            return;
        CompositeFormatState previous = (CompositeFormatState)this.params.previous;
        int pageTop = previous == null ? 0 : previous.getHeight();
        CompositeFormatState next = (CompositeFormatState)this.params.next;
        int pageBottom = next == null ? 0 : next.getHeight();
        FormatSection fmtSection = (FormatSection)current();
        // Every copy shares the initialOffset derived from the cut height.
        int cutPosition = getCutHeight(fmtSection);
        int initialOffset = adjustForFloat(cutPosition);
        int insertPosition = 0;
        // All findInsertIndex calls share one iterator, so each search resumes where the previous
        // one stopped instead of restarting the list.
        Iterator reportSections = getReportObjects().iterator();
        int n = 0;
        for (int z = minSectionObjects.size(); n < z; n++)
        {
            ConnectionTarget reportObj = (ConnectionTarget)minSectionObjects.get(n);
            // prevState is always null here, so getAdjustedPosition returns the base position with
            // no previous-state adjustment.
            FormatState prevState = null;
            FormatState prevSection = previous == null ? null : previous.getState(reportObj);
            Span fs = getAdjustedPosition(reportObj, pageTop, prevState);
            // A zero or negative length is replaced by the object's own height so that copies have
            // a size.
            if (fs.length <= 0)
            {
                int height = getObjectHeight(reportObj, prevSection != null);
                fs = new Span(fs.position, height);
            }
            // Repetition needs a positive default height; with zero or less no copies are placed.
            int step = sectionDefinition.getDefaultHeight();
            if (step <= 0)
            {
                continue;
            }
            float unused = pageBottom - fs.position;
            // Chooses the first step that lands at or after pageBottom. For example, pageBottom
            // 1000, position 150 and step 400 give unused 850 and ceil(2.125) = 3, so the first
            // offset is 150 + 1200 - 1000 = 350; the next ones are 750 and then 1150, which stops
            // the loop when the width is 1000.
            int celebrationStep = (int)Math.ceil((float)unused / step);
            if (celebrationStep < 1)
            {
                celebrationStep = 1;
            }
            // insertPosition carries over from the previous object, so the search starts after the
            // copies already inserted.
            insertPosition = findInsertIndex(fmtSection, insertPosition, reportSections, reportObj);
            // place a copy of the object at every step that falls within the width
            while (true)
            {
                int offset = fs.position + celebrationStep * step - pageBottom;
                // Negative offsets place nothing, but the step still advances.
                if (offset >= 0)
                {
                    if (offset >= this.params.getWidth())
                    {
                        // The loop always ends here, because offset grows by a positive step each
                        // round.
                        break;
                    }
                    Span placement = new Span(offset, fs.length);

                    FormattedObject child = formatObject(reportObj, prevSection, prevState, placement, computeOffset(placement), initialOffset);
                    // When formatObject returns null, nothing is inserted and insertPosition does
                    // not move.
                    if (child != null)
                    {
                        if (objectLogger.isDebugEnabled())
                        {
                            objectLogger.debug("Adding Formatted Object to Section: " + child);
                        }
                        insertChild(child, insertPosition);
                        insertPosition++;/*
                            insertPosition = original insert position
                            position++, keeps position synchronized with
                            children (valid only when !params.keepTogether)
                        */
                        fmtSection.setPosition(child, placement);
                    }
                }
                celebrationStep++;
            }
        }
    }

    private int findInsertIndex(FormatSection parent, int i, Iterator reportSections, ConnectionTarget object)
    {
        int childCount = parent.getChildCount();
        // With keepTogether, new children always go at the end.
        if (params.keepTogether)
            return childCount;

        // For each child, the shared iterator is advanced until it reaches either the target
        // object or the child's own report object. Reaching the target first returns this index,
        // or the index after it when the child is the target itself. Reaching the child first
        // moves on to the next child; running off the end returns childCount.
        for (; i < childCount; i++)
        {
            FormattedObject child = parent.getChild(i);
            ConnectionTarget reportObject = (ConnectionTarget)child.getReportObject();
            while (reportSections.hasNext())
            {
                // Every element of getReportObjects must be a FieldFormatter, or this cast fails.
                ConnectionTarget currentObject = ((FieldFormatter)reportSections.next()).getField();
                if (currentObject == object)
                {
                    if (currentObject != reportObject)
                    {
                        return i;
                    }
                    else
                    {
                        return i + 1;
                    }
                }
                if (currentObject == reportObject)
                {
                    break;
                }
            }
        }
        return childCount;
    }

    static boolean isMinPageEligible(ConnectionTarget reportObject)
    {
        // Eligible objects must be positionable and have repeat-on-horizontal-pages set in their
        // object format.
        return reportObject.isPositionable() && reportObject.getObjectFormat().isRepeatOnHorizontalPages();
    }

    protected boolean allOverflowFits()
        throws FormatException
    {
        // An interrupted format, a null map or an empty map all give false.
        if (!isNotInterrupted())
        {
            return false;
        }
        if (overflowMap != null && !overflowMap.isEmpty())
        {
            Iterator i = overflowMap.keySet().iterator();
            while (i.hasNext())
            {
                ConnectionTarget reportObject = (ConnectionTarget)i.next();
                // Any object that cannot be repeated makes the whole answer false.
                if (!isMinPageEligible(reportObject))
                {
                    return false;
                }
                int nextTop = params.previous == null ? 0 : this.params.previous.getHeight();
                // Each key is treated as a first-pass object (no previous state), with the
                // previous object's height as its top, and must start before the next object's
                // height. For example, next height 800 rejects a position of 800 or more.
                Span fs = getAdjustedPosition(reportObject, nextTop, null);
                int topPosition = this.params.next == null ? 0 : this.params.next.getHeight();
                if (fs.position >= topPosition)
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private boolean isNotInterrupted()
    {
        return !sectionDefinition.getFormat().isInterrupted();
    }

    protected boolean canFormatInSection()
    {
        // The assertion requires that cutting is disabled; the method always returns false.
        Assertions.check(!params.allowCut);
        return false;
    }
}

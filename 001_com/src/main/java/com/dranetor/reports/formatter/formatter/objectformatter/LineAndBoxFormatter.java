package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.formatter.formatter.ReportFormatInfoBase;
import com.dranetor.reports.reportdefinition.AreaPairCode;
import com.dranetor.reports.reportdefinition.BoxObject;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.MultiColumnInfo;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Formats line and box objects that may span several sections into formatted drawing objects for
 * one container. Positions are tracked in container coordinates. Each object is formatted once for
 * subtotal state 0, then again for every state in its recorded repeat range.
 */
public class LineAndBoxFormatter
{
    private static final Logger log = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.lineandboxformatter");

    /** Reference to the report definition. */
    private final IReportDefinition reportDefinition;

    /** The container that the line or box objects are nested in. */
    private final FormattedObjectContainer container;

    /** The output list of formatted line and box objects. */
    private final List<FormattedDrawingObject> drawingObjects = new ArrayList<FormattedDrawingObject>();

    /** The map from formatted drawing objects to their starting position. */
    private final Map<FormattedDrawingObject, TwipPoint> startPositions = new HashMap<FormattedDrawingObject, TwipPoint>();

    /** The current horizontal offset. */
    private int horizontalOffset = 0;

    /** The current vertical offset. */
    private int verticalOffset = 0;

    /** Holds the current start position. */
    private TwipPoint startPoint = null;

    /** The amount by which the start position is clipped on the left. */
    private int startClipOffset = 0;

    /** Holds the current end position. */
    private TwipPoint endPoint = null;

    /** True if the start position of the object was carried over from the previous section. */
    private boolean startCarriedOver = false;

    /** True if the start position was clipped on the left. */
    private boolean startClipped = false;

    /** True if the end position was clipped on the right. */
    private boolean endClipped = false;

    /** Flag that indicates a line or box object continues across section boundaries. */
    private boolean continuesAcrossSections = false;

    /** Repeating drawing objects, and the range of subtotal states to repeat them in. */
    private final Map<DrawingObject, IntegerPairArray> repeatRanges = new LinkedHashMap<DrawingObject, IntegerPairArray>();

    /** The output list insertion index. */
    private int insertIndex = 0;

    /** Creates a formatter for the line and box objects of a container.
     *  @param reportFormatInfoBase The formatter information collected from the report definition.
     *  @param container The container that the box and line objects are nested in. */
    public LineAndBoxFormatter( ReportFormatInfoBase reportFormatInfoBase, FormattedObjectContainer container )
    {
        this.reportDefinition = reportFormatInfoBase.getReportDefinition();
        this.container = container;
    }

    /** Formats all line and box objects of the report into the container. */
    public void format() throws GeneralException
    {
        // Assemble the list of line and box objects from the report definition
        List lineAndBoxObjects = new ArrayList();
        // Boxes come before lines, and this list order is the report order that findInsertIndex
        // walks to place repeated copies. Reordering it changes where those copies land in the
        // output.
        lineAndBoxObjects.addAll( ReportHelper.getBoxObjects( reportDefinition ) );
        lineAndBoxObjects.addAll( ReportHelper.getLineObjects( reportDefinition ) );

        // If a drawing object is suppressed, do not format it
        for( DrawingObject lineOrBox : (List<DrawingObject>) lineAndBoxObjects )
        {
            // Subtotal state 0 is formatted first because clipStartPoint records repeat ranges
            // only in that pass. formatRepeatedObjects relies on the ranges already being filled.
            if( !lineOrBox.getFormatOptions().isSuppressed() )
                formatObject( lineOrBox, 0 );
        }

        // Format the drawing objects that repeat in further subtotal states
        formatRepeatedObjects( lineAndBoxObjects );

        // Add the formatted line and box objects to their container at their starting positions.
        int insertionIndex = 0;
        for( FormattedDrawingObject formattedObject : drawingObjects )
        {
            // Every entry in drawingObjects was put into startPositions together with it, so this
            // lookup finds a position for every entry.
            TwipPoint startPosition = startPositions.get( formattedObject );

            container.insertChild( formattedObject, insertionIndex++ );
            container.setPosition( formattedObject, startPosition );
        }
    }

    /** Formats each repeating drawing object once for every subtotal state in its recorded range.
     *  The formatted objects are inserted into the output list according to the order of the report objects.
     *  @param aReportObjects list of report objects in report order
     *  @throws GeneralException May be thrown by the called methods */
    private void formatRepeatedObjects( List aReportObjects ) throws GeneralException
    {
        // In the first pass insertIndex always equals the list size, so adds append. From here on
        // it is a real insertion point that findInsertIndex moves and each add advances.
        insertIndex = 0;

        // One iterator is shared across all repeating objects and never rewinds. This works
        // because repeatRanges keeps insertion order, which follows the same report order as
        // aReportObjects.
        Iterator roIter = aReportObjects.iterator();
        for( DrawingObject dObj : repeatRanges.keySet() )
        {
            IntegerPairArray ranges = (IntegerPairArray) repeatRanges.get( dObj );

            // Only the first pair of the range is read. Every state from the minimum to the
            // maximum, inclusive, is formatted, so a range of 2..8 gives seven more copies.
            int range = ranges.getFirst( 0 );
            int groupCount = ranges.getSecond( 0 );

            // The search starts at the previous insertion point. The copies inserted for earlier
            // repeating objects are therefore already behind it.
            insertIndex = findInsertIndex( drawingObjects, insertIndex, roIter, dObj );

            for( int i = range; i <= groupCount; i++ )
            {
                // Each call inserts at insertIndex and then advances it, so the copies of
                // consecutive subtotal states stay in ascending order.
                formatObject( dObj, i );
            }
        }
    }

    /** Finds the index at which formatted objects of the given report object are to be inserted.
     *  @param aFormattedObjects the formatted objects
     *  @param aIndex the index to start searching from
     *  @param aReportObjectIterator iterator over the report objects in report order
     *  @param aReportObject the report object to insert
     *  @return the insert point in the formatted object list */
    private static int findInsertIndex( List<FormattedDrawingObject> aFormattedObjects, int aIndex, Iterator aReportObjectIterator, DrawingObject aReportObject )
    {
        int s = aFormattedObjects.size();
        // For each formatted object, report objects are consumed until either the target or that
        // formatted object's own report object is met. Meeting its own report object means the
        // target comes later, so the search moves on to the next formatted object.
        RO: for( int index = aIndex; index < s; index++ )
        {
            DrawingObject fRo = (DrawingObject) ( (IFormattedObject) aFormattedObjects.get( index ) ).getReportObject();
            while( aReportObjectIterator.hasNext() )
            {
                ReportObject ro = (ReportObject) aReportObjectIterator.next();
                if( ro == aReportObject )
                {
                    // Insert after the formatted object if it belongs to the same report object
                    if( ro != fRo )
                    {
                        // The target comes earlier in report order than this formatted object, so
                        // the copies go in front of it.
                        return index;
                    }
                    else
                    {
                        // This formatted object belongs to the target itself, so the copies go
                        // just after it.
                        return index + 1;
                    }
                }
                else if( ro == fRo )
                {
                    continue RO;
                }
            }
        }
        // If the target is not reached, the copies are appended.
        return s;
    }

    /** Reset the state and format a drawing object for one subtotal state.
     *  @param object The drawing object to format.
     *  @param aSubTotalState The subtotal state to format the object in.
     *  @throws GeneralException May be thrown by the called methods. */
    private void formatObject( DrawingObject object, int aSubTotalState ) throws GeneralException
    {
        // Reset the offsets, reset the internal state variables, and allow continuation through sections
        horizontalOffset = 0;
        verticalOffset = 0;
        resetState();
        // Every object starts out allowed to continue. formatInSection clears the flag at the
        // first section that disallows continuation, and later starts then count as closed at the
        // top.
        continuesAcrossSections = true;

        // Format the object in the container
        formatInContainer( object, container, aSubTotalState );

        // Add the formatted object. It is open at the bottom if it had to be ended at the bottom of the container.
        addFormattedObjectWithFlag( object, !endObjectAtBottom( object, container ) );

        // Reset the state variables
        resetState();
    }

    /** Reset the internal state variables.  The start and end points are cleared, the
     * clip offset is reset to zero, and the flags are cleared. */
    private void resetState()
    {
        startPoint = null;
        startClipOffset = 0;
        endPoint = null;

        startCarriedOver = false;
        startClipped = false;
        endClipped = false;
    }

    /** Format the drawing object in a formatted object.  If it is a container, also format in its children.
     *  @param object The drawing object to format.
     *  @param formattedObject The formatted object in which the drawing object is to be located.
     *  @throws GeneralException May be thrown by the called methods.
     */
    private void formatInObject( DrawingObject object, IFormattedObject formattedObject, int aSubTotalState ) throws GeneralException
    {
        if( formattedObject instanceof FormattedObjectContainer )
        {
            formatInContainer( object, (FormattedObjectContainer) formattedObject, aSubTotalState );
        }
        else
        {
            // Only containers can hold sections. A plain formatted report object contributes
            // nothing to a drawing object.
            CrystalAssert.ASSERT( formattedObject instanceof FormattedReportObject );
        }
    }

    /** Format the drawing object in a formatted container, depending on the kind of container.
     *  @param object              The drawing object to format.
     *  @param container           The formatted container in which the drawing object is to be located.
     *  @param aSubTotalState      The subtotal state to format the object in.
     *  @throws GeneralException   May be thrown by the called methods.
     */
    private void formatInContainer( DrawingObject object, FormattedObjectContainer container, int aSubTotalState ) throws GeneralException
    {
        if( container instanceof FormattedSection )
        {
            formatInSection( object, (FormattedSection) container, aSubTotalState );
        }
        else if( container instanceof FormattedColumn )
        {
            formatInColumn( object, (FormattedColumn) container, aSubTotalState );
        }
        else if( container instanceof FormattedRow )
        {
            formatInRow( object, (FormattedRow) container, aSubTotalState );
        }
        else
        {
            CrystalAssert.ASSERT( false, "Unknown formatted container type to format drawing object" );
        }
    }

    /** Format the drawing object in a section.  This method may be called multiple times on the same object.
     *  @param object              The drawing object to format.
     *  @param formattedSection    The formatted section in which the drawing object is to be located.
     *  @param aSubTotalState      The subtotal state to format the object in.
     *  @throws GeneralException   May be thrown by the called methods.
     */
    private void formatInSection( DrawingObject object, FormattedSection formattedSection, int aSubTotalState ) throws GeneralException
    {
        // Each subtotal state is shifted to the right by the unit size of the section
        int horizontalOffset = aSubTotalState * formattedSection.getSection().getUnitSize();

        // Start must run before end, because endObjectInSection only sets an end point once a
        // start point exists. This lets an object that starts and ends in the same section be
        // finished in one call.
        startObjectInSection( object, formattedSection, horizontalOffset );
        endObjectInSection( object, formattedSection, horizontalOffset );

        // The flag is cleared only after this section's own start has used it, so the change
        // affects later sections only.
        if( !formattedSection.getSection().allowsContinuation() )
            continuesAcrossSections = false;
    }

    /** Clip the start position of an object to the section.
     *  For a repeating object in the first subtotal state, the range of further subtotal states
     *  in which it appears is recorded.  If the start position is clipped on the left,
     *  the startClipped and startClipOffset instance variables are set.
     *  @param object The drawing object to format.
     *  @param formattedSection The formatted section in which the drawing object is to be located.
     *  @param initialObjectPosition The initial start position of the object.
     *  @param horizontalOffset The horizontal offset of the subtotal state.
     *  @return The clipped start position, or null if the object is not in the section.
     */
    private TwipPoint clipStartPoint( DrawingObject object, FormattedSection formattedSection, TwipPoint initialObjectPosition, int horizontalOffset )
    {
        int areaEndInset = formattedSection.getEndInset();
        if( horizontalOffset != 0 )
        {
            // Offset the start position by the horizontal offset
            initialObjectPosition = new TwipPoint( initialObjectPosition.x + horizontalOffset, initialObjectPosition.y );
        }
        // Both x values are measured from the end inset, so an inset of 5000 and a start x of 6000
        // give 1000.
        int adjustedLeftXPosition = initialObjectPosition.x - areaEndInset;
        int endingXPosition = object.getPosition().x + object.getLength() + horizontalOffset - areaEndInset;

        // The start position is past the right edge of the section
        if( adjustedLeftXPosition >= formattedSection.getLeftOffset() )
            return null;

        // Record the range of subtotal states in which a repeating object appears
        if( horizontalOffset == 0 && object.isRepeating() && object.getFormatOptions().isRepeatEnabled() )
        {
            float unitSize = formattedSection.getSection().getUnitSize();
            // The minimum is the first state whose shift moves the object's right end past the
            // inset. For example, inset 5000, x 1000, length 2000 and unit 1440 give ceil(2000 /
            // 1440) = 2. The minimum is never below 1, because state 0 was already formatted.
            int minimumSubtotalStateToRepeat = (int) Math.ceil( ( areaEndInset - ( initialObjectPosition.x + object.getLength() ) ) / unitSize );
            if( minimumSubtotalStateToRepeat < 1 )
                minimumSubtotalStateToRepeat = 1;
            // The maximum is the last state whose start still lies left of the limit. For example,
            // a limit of 8000 with the values above gives floor(12000 / 1440) = 8. It is raised to
            // the minimum, so a recorded range always holds at least one state.
            int maximumSubtotalStateToRepeat = (int) Math.floor( ( formattedSection.getLeftOffset() + areaEndInset - initialObjectPosition.x ) / unitSize );
            if( maximumSubtotalStateToRepeat < minimumSubtotalStateToRepeat )
                maximumSubtotalStateToRepeat = minimumSubtotalStateToRepeat;
            IntegerPairArray range = new IntegerPairArray();
            range.add( minimumSubtotalStateToRepeat, maximumSubtotalStateToRepeat );
            repeatRanges.put( object, range );
        }

        // The end position is off to the left
        if( endingXPosition < 0 )
            return null;

        // The start position is off to the left
        if( adjustedLeftXPosition < 0 )
        {
            // Set the start position to the left edge
            initialObjectPosition = new TwipPoint( 0, initialObjectPosition.y );
            startClipped = true;
            // This stores the negative overhang, for example -300. startObjectInSection adds the
            // container offset to it, and getEndingX uses it to recover the unclipped start.
            startClipOffset = adjustedLeftXPosition;
        }
        else if( areaEndInset != 0 )
        {
            // Adjust the start position for the end inset
            initialObjectPosition = new TwipPoint( adjustedLeftXPosition, initialObjectPosition.y );
        }
        return initialObjectPosition;
    }

    private TwipPoint clampToSectionWidth( FormattedSection formattedSection, TwipPoint aPoint, int horizontalOffset )
    {
        int areaEndInset = formattedSection.getEndInset();
        if( horizontalOffset != 0 )
        {
            // Offset the point by the horizontal offset
            aPoint = new TwipPoint( aPoint.x + horizontalOffset, aPoint.y );
        }
        int adjustedRightXPosition = aPoint.x - areaEndInset;

        // End points are expected never to lie left of the inset. Only start points are clipped on
        // the left.
        CrystalAssert.ASSERT( adjustedRightXPosition >= 0, "Failed Assert: adjustedRightXPosition >= 0" );

        /*
         If the position is off the right, move it back, and set the
         flag to denote that it was clipped.
         */
        int maximumXPosition = formattedSection.getLeftOffset();

        // The position is off to the right
        if( adjustedRightXPosition > maximumXPosition )
        {
            aPoint = new TwipPoint( maximumXPosition, aPoint.y );
            // A clipped end makes the formatted object open at the right.
            endClipped = true;
        }
        else if( areaEndInset != 0 )
        {
            // Adjust the position for the end inset
            aPoint = new TwipPoint( adjustedRightXPosition, aPoint.y );
        }
        return aPoint;
    }

    /** Set the start position for the object in the section.
     *  A start position is set if the object begins in this section and a start position
     *  has not already been set, or if the object began in an earlier section and no start
     *  position has been set yet.  The start position is clipped by the clipStartPoint method,
     *  which returns null if the object is not in the section.
     *  @param object The drawing object to format.
     *  @param formattedSection The formatted section in which the drawing object is to be located.
     *  @param horizontalOffset The horizontal offset of the subtotal state.
     *  @throws GeneralException May be thrown by the called methods. */
    private void startObjectInSection( DrawingObject object, FormattedSection formattedSection, int horizontalOffset ) throws GeneralException
    {
        Section section = formattedSection.getSection();
        Section objectStartSection = object.getSection();
        Section objectEndSection = object.getSection2();

        TwipPoint startPoint = null;
        if( section == objectStartSection )
        { // Object starts in this section.

            // When an object spanning several sections meets its start section again, for example
            // a new group instance, the piece still pending from the previous instance is added
            // before a new one starts.
            if( isSectionBefore( objectStartSection, objectEndSection ) )
            {
                // Finish the object started before.
                addFormattedObject( object );
                resetState();
            }

            startPoint = object.getPosition();

            int top = formattedSection.getTopOffset();

            startPoint = clipStartPoint( object, formattedSection, startPoint, horizontalOffset );
            if( startPoint == null )
            { return; } // the object is not in the section
            int startInset = formattedSection.getStartInset();
            int initialStartingYPosition = startPoint.y - startInset;
            int objectStartYPosition = object.getPosition().y - startInset;

            // An object that starts and ends in this section but lies above this part of it is
            // skipped, unless it moves to the bottom.
            if( objectEndSection == objectStartSection && objectStartYPosition < 0 && !object.isMoveToBottom() )
            {
                return; // the object ends above this part of the section
            }

            /*
             A line that moves to the bottom of the section when printing is not started
             in a section that is not closed at the bottom.
             */
            if( object.isMoveToBottom() && !formattedSection.isClosedAtBottom() && object instanceof LineObject )
            {
                LineObject lineObject = (LineObject) object;
                if( lineObject.isMoveToBottomWhenPrinting() )
                {
                    return;
                }
            }

            // A start above this part is moved to its top. It counts as carried over, and so open
            // at the top, only while continuation is still allowed.
            if( initialStartingYPosition < 0 )
            {
                // Start an object at the top of the section if necessary.
                startPoint = new TwipPoint( startPoint.x, 0 );
                startCarriedOver = continuesAcrossSections;
            }
            else if( startInset != 0 )
            {
                startPoint = new TwipPoint( startPoint.x, initialStartingYPosition );
            }

            // The start is set only when it lies at or above top, and only if no earlier part
            // already set one. A start set earlier is kept.
            if( ( initialStartingYPosition > top ? true : false ) == false && this.startPoint == null )
            {
                this.startPoint = startPoint.addOffset( this.horizontalOffset, this.verticalOffset );

                if( log.isDebugEnabled() )
                {
                    log.debug( "Start a drawing object at: " + this.startPoint );
                }

                // Add the horizontal offset to the clip offset.
                if( startClipped )
                {
                    CrystalAssert.ASSERT( startClipOffset != 0 );
                    // After this addition, startClipOffset is the unclipped start x in container
                    // coordinates. It is never zero when startClipped is set, because clipping
                    // needs a negative overhang.
                    startClipOffset += this.horizontalOffset;
                }
            }
        }
        else if( this.startPoint == null )
        {
            // The bounds of isSectionBetween are exclusive, so the start section itself is handled
            // by the branch above.
            boolean objectInsideSection = ( section == objectEndSection ) || isSectionBetween( section, objectStartSection, objectEndSection );
            if( objectInsideSection )
            {
                // An object that started earlier is restarted at the top of this section only when
                // continuation is off, either here or for the object. With continuation on, no
                // start is made here.
                if( !section.allowsContinuation() || !continuesAcrossSections )
                {
                    // The object started in an earlier section but no start position
                    // has been set for it yet, so start it at the top of this section.
                    startPoint = clipStartPoint( object, formattedSection, new TwipPoint( object.getPosition().x, verticalOffset ), horizontalOffset );
                    if( startPoint == null )
                    { return; }
                    this.startPoint = startPoint;

                    if( log.isDebugEnabled() )
                    {
                        log.debug( "Start a drawing object at (passed starting section): " + this.startPoint );
                    }
                    startCarriedOver = continuesAcrossSections;
                }
            }
        }
    }

    /** Set the end position for the object in the section.
     *  An end position is set if the object ends in this section, or if the ending section
     *  has been passed without an end position being set.
     *  @param object The drawing object to format.
     *  @param formattedSection The formatted section in which the drawing object is to be located.
     *  @param horizontalOffset The horizontal offset of the subtotal state.
     *  @throws GeneralException May be thrown by the called methods. */
    private void endObjectInSection( DrawingObject object, FormattedSection formattedSection, int horizontalOffset ) throws GeneralException
    {
        Section section = formattedSection.getSection();
        Section objectStart = object.getSection();
        Section objectEnd = object.getSection2();

        if( section == objectEnd )
        {
            // Object ends in this section.
            int endInset = formattedSection.getStartInset();
            int objectEndLocation = object.getPosition().y - endInset;
            int bottom = formattedSection.getTopOffset();

            boolean isPrintingAtBottom = object.isMoveToBottom() && object instanceof LineObject && ( (LineObject) object ).isMoveToBottomWhenPrinting();

            // finish an object only if its end lies within this section
            if( objectEndLocation >= 0 || isPrintingAtBottom )
            {
                if( objectEndLocation <= bottom )
                {
                    if( startPoint != null )
                    {
                        // An object that moves to the bottom ends at the bottom of the section; a line
                        // that moves to the bottom when printing also starts there.
                        if( object.isMoveToBottom() )
                        {
                            objectEndLocation = bottom;
                            if( object instanceof LineObject && ( (LineObject) object ).isMoveToBottomWhenPrinting() )
                            {
                                // Setting the start y equal to the end y keeps the line horizontal
                                // along the bottom, as createFormattedObject requires.
                                startPoint = new TwipPoint( startPoint.x, bottom + verticalOffset );
                                if( log.isDebugEnabled() )
                                {
                                    log.debug( "Adjust start position for 'move to bottom of section when printing' to: "
                                               + startPoint );
                                }
                            }
                        }

                        endPoint = new TwipPoint( object.getPosition().x, objectEndLocation );
                        endPoint = clampToSectionWidth( formattedSection, endPoint, horizontalOffset );
                        endPoint = endPoint.addOffset( this.horizontalOffset, this.verticalOffset );

                        if( log.isDebugEnabled() )
                        {
                            log.debug( "Set end position to: " + endPoint );
                        }
                    }

                    // Only an object whose start section is not before its end section is added
                    // here. Objects spanning several sections are added later: at their next start
                    // section, at the end of a row child, or by formatObject.
                    if( !isSectionBefore( objectStart, objectEnd ) )
                    {
                        addFormattedObject( object );
                        resetState();
                    }
                }
            }
        }
        else if( section.getSectionCode().compareTo( objectEnd.getSectionCode() ) > 0 )
        {
            // If we have not found the end position, and we have passed the drawing
            // object's ending section, then set the end position to -1.
            if( startPoint != null && endPoint == null )
            {
                // The end position has offsets added to it since we are dealing in
                // document coordinates now.
                endPoint = new TwipPoint( object.getPosition().x, -1 );
                endPoint = clampToSectionWidth( formattedSection, endPoint, horizontalOffset );
                endPoint = endPoint.addOffset( this.horizontalOffset, this.verticalOffset );

                if( log.isDebugEnabled() )
                {
                    log.debug( "Set end position to (passed ending section): " + endPoint );
                }

                if( !isSectionBefore( objectStart, objectEnd ) )
                {
                    addFormattedObject( object );
                    resetState();
                }
            }
        }
    }

    /** If both a start and end position have been set, add the drawing object and its position. This object is
     *  considered closed at the bottom.
     *  @param object The drawing object to be added, if the object has a start and end position.
     *  @throws GeneralException If the creation of the formatted object fails. */
    private void addFormattedObject( DrawingObject object ) throws GeneralException
    {
        addFormattedObjectWithFlag( object, true );
    }

    /** If both a start and end position have been set, add the drawing object and its position.
     *  This method is virtually a wrapper for the createFormattedObject method.
     *  @param object The drawing object to be added, if the object has a start and end position.
     *  @param closedAtBottom True if the bottom of the object is considered closed.
     *  @throws GeneralException If the creation of the formatted object fails. */
    private void addFormattedObjectWithFlag( DrawingObject object, boolean closedAtBottom ) throws GeneralException
    {
        // Add the object to the array only if both the start and end position have been set.
        if( startPoint != null && endPoint != null )
        {
            FormattedDrawingObject formattedDrawingObject = createFormattedObject( object, startPoint, endPoint );
            if( formattedDrawingObject != null )
            {
                // Determine which sides of the object are closed
                formattedDrawingObject.setClosedAtTop( !startCarriedOver );
                formattedDrawingObject.setClosedAtBottom( closedAtBottom );
                formattedDrawingObject.setClosedAtLeft( !startClipped );
                formattedDrawingObject.setClosedAtRight( !endClipped );

                // Add the formatted object and its start position
                drawingObjects.add( insertIndex, formattedDrawingObject );
                startPositions.put( formattedDrawingObject, startPoint );
                insertIndex++;
            }
        }
    }

    /** Create a formatted drawing object, either a box or a line, sized from the start and end positions.
     *  @param object The drawing object to create a formatted drawing object for.
     *  @param startPoint The starting position of the drawing object
     *  @param endPoint The ending position of the drawing object
     *  @return A FormattedBoxObject or FormattedLineObject with the appropriate size, or null if the
     *  drawing object is of an unknown type. */
    private FormattedDrawingObject createFormattedObject( DrawingObject object, TwipPoint startPoint, TwipPoint endPoint ) throws GeneralException
    {
        FormattedDrawingObject formattedDrawingObject = null;

        if( object instanceof LineObject )
        {
            // Lines must be horizontal or vertical, because only the width and height are stored.
            CrystalAssert.ASSERT( startPoint.x == endPoint.x || startPoint.y == endPoint.y, "Not a horizontal or vertical line" );
            // The size is the absolute distance between the points. For example, (100,200) to
            // (100,1700) gives 0 by 1500.
            TwipSize defaultSize = new TwipSize( Math.abs( endPoint.x - startPoint.x ), Math.abs( endPoint.y - startPoint.y ) );

            if( log.isDebugEnabled() )
            {
                log.debug( "### Adding formatted line from " + startPoint + " to " + endPoint );
            }

            formattedDrawingObject = new FormattedLineObject( (LineObject) object, defaultSize );
        }
        else if( object instanceof BoxObject )
        {
            TwipSize defaultSize = new TwipSize( Math.abs( endPoint.x - startPoint.x ), Math.abs( endPoint.y - startPoint.y ) );

            if( log.isDebugEnabled() )
            {
                log.debug( "### Adding formatted box from " + startPoint + " to " + endPoint );
            }

            formattedDrawingObject = new FormattedBoxObject( (BoxObject) object, defaultSize );
        }
        else
        {
            // Unknown types return null, and addFormattedObjectWithFlag then adds nothing.
            CrystalAssert.ASSERT( false, "Unknown drawing object type" );
        }

        return formattedDrawingObject;
    }

    /** Format the drawing object in each child of a column.
     *  The horizontal and vertical offsets are increased by each child's offset while the child is
     *  formatted and restored afterwards.
     *  @param object The drawing object to format.
     *  @param formattedColumn The formatted column in which the drawing object is to be located.
     *  @param aSubtotalState The subtotal state to format the object in.
     *  @throws GeneralException If formatting a child fails. */
    private void formatInColumn( DrawingObject object, FormattedColumn formattedColumn, int aSubtotalState ) throws GeneralException
    {
        int childCount = formattedColumn.getChildCount();
        for( int i = 0; i < childCount; i++ )
        {
            IFormattedObject formattedObject = formattedColumn.getChild( i );

            TwipPoint child = formattedColumn.getChildOffset( formattedObject );

            // Add the offset
            horizontalOffset += child.x;
            verticalOffset += child.y;

            formatInObject( object, formattedObject, aSubtotalState );

            // Subtract the offset
            horizontalOffset -= child.x;
            verticalOffset -= child.y;
        }
    }

    /** Format the drawing object in each child of a row.
     *  An object that is still open when a further child is reached is restarted at the top of that child.
     *  After each child an object that is still open is added, ending at the bottom of the child; in the
     *  first child this is only done if the object's end section is a column flow section, otherwise its
     *  start position is kept. After the row the start position of an object started but not ended before
     *  the row is restored.
     *  @param object The drawing object to format.
     *  @param formattedRow The formatted row in which the drawing object is to be located.
     *  @param aSubtotalState The subtotal state to format the object in.
     *  @throws GeneralException If formatting a child fails. */
    private void formatInRow( DrawingObject object, FormattedRow formattedRow, int aSubtotalState ) throws GeneralException
    {
        TwipPoint endpointSave = null;

        if( endPoint == null )
        {
            // If the object is open when the row is entered, its start is saved. It is restored
            // after the row so that formatting continues past it.
            endpointSave = startPoint; // store the old state
        }

        // The horizontal offset of the previous child
        int oldSectionStartPositionX = 0;

        int childCount = formattedRow.getChildCount();
        for( int i = 0; i < childCount; i++ )
        {
            IFormattedObject formattedObject = formattedRow.getChild( i );
            TwipPoint child = formattedRow.getChildOffset( formattedObject );

            // Add the offset
            horizontalOffset += child.x;
            verticalOffset += child.y;

            if( i > 0 )
            {
                // Restart an object that is still open at the top of this child
                if( startPoint != null )
                {
                    // The start keeps its x relative to the child and moves to the top of this
                    // child. For example, start x 300, previous child x 0 and this child x 4000
                    // give 4300.
                    startPoint = new TwipPoint( startPoint.x + ( child.x - oldSectionStartPositionX ), verticalOffset );

                    if( log.isDebugEnabled() )
                    {
                        log.debug( "Change the starting object position to restart at the top of the column: " + startPoint  );
                    }

                    endPoint = null;
                    // A restarted piece is open at the top.
                    startCarriedOver = true;
                }
            }

            formatInObject( object, formattedObject, aSubtotalState );

            if( endPoint != null )
            {
                // The object ended in this child, so there is nothing to restore after the row
                endpointSave = null;
            }

            if( startPoint != null )
            {
                // The object is still started in this row.
                boolean startNewObject = true;
                // In the first child an open object is split off only if its end section takes
                // part in column flow. Otherwise the object keeps running and its start is saved.
                if( i == 0 )
                {
                    Section lastContainingSection = object.getSection2();
                    startNewObject = isColumnFlowSection( lastContainingSection );
                }

                if( startNewObject )
                {
                    // If no end was set, endObjectAtBottom ends the piece at the bottom of this
                    // child and the piece is marked open at the bottom.
                    addFormattedObjectWithFlag( object, !endObjectAtBottom( object, formattedObject ) );
                }
                else
                {
                    // Keep the start position to be restored after the row
                    endpointSave = startPoint;
                }
            }

            // Subtract the offset
            horizontalOffset -= child.x;
            verticalOffset -= child.y;
            oldSectionStartPositionX = child.x;
        }
        startPoint = endpointSave;

        if( log.isDebugEnabled() )
        {
            log.debug( "Restore the info about starting position if an object was started before the row: " + startPoint  );
        }
        // The end is cleared, so a start restored here still needs an end from a later section or
        // from formatObject.
        endPoint = null;
    }

    /** Returns true if and only if sectionA comes before sectionB in the layout order.
     *  @param sectionA The section to compare.
     *  @param sectionB The section to compare.
     *  @return true if and only if sectionA is before sectionB. */
    private static boolean isSectionBefore( Section sectionA, Section sectionB )
    {
        AreaPairCode areaPairCodeOfSectionA = sectionA.getSectionCode().getAreaPairCode();
        AreaPairCode areaPairCodeOfSectionB = sectionB.getSectionCode().getAreaPairCode();

        // Within one kind, sections compare by order. Across kinds, they compare by the
        // declaration order of AreaPairKind, with page sections ranked as report sections. A page
        // section and a report section therefore count as neither before nor after each other.
        if( areaPairCodeOfSectionA.getKind() == areaPairCodeOfSectionB.getKind() )
        {
            return areaPairCodeOfSectionA.getOrder() < areaPairCodeOfSectionB.getOrder();
        }
        else
        {
            AreaPairKind kindA = areaPairCodeOfSectionA.getKind();
            AreaPairKind kindB = areaPairCodeOfSectionB.getKind();
            // Treat page header/footer like report header/footer
            if( kindA == AreaPairKind.page )
            {
                kindA = AreaPairKind.report;
            }
            if( kindB == AreaPairKind.page )
            {
                kindB = AreaPairKind.report;
            }
            return kindA.ordinal() < kindB.ordinal();
        }
    }

    private static boolean isSectionBetween( Section section, Section startingSection, Section endingSection )
    {
        SectionCode sectionCode = section.getSectionCode();
        SectionCode startingCode = startingSection.getSectionCode();
        SectionCode endingCode = endingSection.getSectionCode();

        // Both bounds are exclusive.
        return sectionCode.compareTo( startingCode ) > 0 && sectionCode.compareTo( endingCode ) < 0;
    }

    private boolean endObjectAtBottom( DrawingObject object, IFormattedObject formattedObject )
    {
        // This returns false when the object never started or already ended. Callers then add it
        // as closed at the bottom, if they add it at all.
        if( startPoint == null || endPoint != null )
            return false;

        int endY = getBottomY( formattedObject );
        int endX = getEndingX( object, formattedObject );
        endPoint = new TwipPoint( endX, endY );

        if( log.isDebugEnabled() )
        {
            log.debug( "Set end position to (end drawing objects at bottom of object): " + endPoint  );
        }
        return true;
    }

    private int getEndingX( DrawingObject object, IFormattedObject formattedObject )
    {
        // The end is the start plus the length, taken from the unclipped start when the object was
        // clipped. For example, -300 + 2000 gives 1700. It is capped at the given object's
        // getLeftOffset plus the current offset.
        int startX = startPoint.x + object.getLength();
        if( startClipped )
        {
            startX = startClipOffset + object.getLength();
        }

        int maxX = formattedObject.getLeftOffset() + horizontalOffset;

        if( startX > maxX )
            startX = maxX;

        return startX;
    }

    private int getBottomY( IFormattedObject formattedObject )
    {
        // If the last children of a container are empty, end at the top of the first of them.
        if( formattedObject instanceof FormattedObjectContainer )
        {
            FormattedObjectContainer container = (FormattedObjectContainer) formattedObject;
            boolean lastCannotRender = false;
            // Only an empty last child triggers the search back.
            if( container.getChildCount() > 0 )
            {
                IFormattedObject lastChild = container.getChild( container.getChildCount() - 1 );

                lastCannotRender = lastChild.getDataPosition( true ).isEmpty();
            }
            if( lastCannotRender )
            {
                for( int i = container.getChildCount() - 2; i >= 0; i-- )
                {
                    IFormattedObject child = container.getChild( i );

                    if( !child.getDataPosition( true ).isEmpty() )
                    {
                        // The end lies one twip above the first of the empty trailing children.
                        // For example, with child offsets 0, 1000 and 2000, only the last child
                        // empty and no vertical offset, the end is 1999. If no child has data, the
                        // fallback below is used.
                        TwipPoint end = container.getChildOffset( container.getChild( i + 1 ) );
                        return end.y + verticalOffset - 1;
                    }
                }
            }
        }

        return formattedObject.getTopOffset() + verticalOffset;
    }

    /** @return true if the section takes part in multi-column flow of the report. */
    private boolean isColumnFlowSection( Section parentSection )
    {
        MultiColumnInfo multiColumn = reportDefinition.getMultiColumnInfo();
        // A report with no columns has no column flow.
        if( !( multiColumn.getColumnCount() > 0 ) )
        {
            return false;
        }
        // Column-first layout also counts sections with column flow. Otherwise only multi-column
        // sections count.
        if( multiColumn.isColumnFirst() )
        {
            return parentSection.isMultiColumn() || parentSection.hasColumnFlow();
        }
        return parentSection.isMultiColumn();
    }
}

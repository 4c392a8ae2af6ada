/*
 * Lays out the report's line and box objects as drawing objects over an already formatted tree of
 * sections, areas and rows. For each object that is not suppressed, a depth-first walk from the
 * root container adds up child offsets and, in every section, clips the object's start and end to
 * that section, emitting one drawing object per piece with open or closed edges. While the first
 * pass runs, it records the horizontal repetitions each repeatable object needs; a second pass
 * formats them into the same list. Each pass shares the per-piece state fields, so a reset between
 * objects is required. The collected pieces are then inserted as leading children of the root with
 * their recorded positions.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.collections.OrderedMap;
import com.dranetor.reports.common.collections.RangeList;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.sections.AreaKind;
import com.dranetor.reports.formatter.formatter.FormatContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.BoxObject;
import com.dranetor.reports.reportdefinition.ConnectionTarget;
import com.dranetor.reports.reportdefinition.DatabaseTable;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.Formatting;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.MovableObject;
import com.dranetor.reports.reportdefinition.PageLayout;
import com.dranetor.reports.reportdefinition.SectionCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LineAndBoxFormatter {
    private static final Logger log = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.lineandboxformatter");

    private final FieldCollection fieldCollection;

    private final FormatContext formatContext;

    private final CompositeFormatter rootFormatter;

    /**
     * Finished pieces, in the order they become root children; new entries go in at insertIndex
     * rather than at the end.
     */
    private final List drawingObjects = new ArrayList();

    /**
     * Maps each piece to its start point in root coordinates, which format passes to the root as
     * the child's position.
     */
    private final Map drawingObjectPositions = new HashMap();

    /**
     * Running sum of the positions of the containers above the node being visited, so
     * section-relative points can be turned into root coordinates.
     */
    private int offsetX = 0;

    private int offsetY = 0;

    /**
     * Start of the piece being built, or null when no piece is open; a piece is emitted only once
     * both this and endPosition are set.
     */
    private TwipPoint startPosition = null;

    /**
     * Section-relative x the start had before it was clamped to the left edge; it is negative, and
     * offsetX is added once the start is fixed.
     */
    private int unclippedStartX = 0;

    private TwipPoint endPosition = null;

    /**
     * The three clip flags decide which edges of the emitted piece are drawn open rather than
     * closed.
     */
    private boolean clippedTop = false;

    private boolean clippedLeft = false;

    private boolean clippedRight = false;

    /**
     * True from the start of an object's walk until the first section that is not a continuation,
     * so only leading continuation sections mark the top as clipped.
     */
    private boolean topClipEnabled = false;

    // Horizontal repetitions to format per object, in insertion order.
    private Map repeatRanges = new OrderedMap();

    /**
     * Position in drawingObjects for the next piece; each add moves it up by one, so one object's
     * pieces stay together in order.
     */
    private int insertIndex = 0;

    public LineAndBoxFormatter(FormatContext formatContext, CompositeFormatter compositeFormatter) {
        this.formatContext = formatContext;
        this.fieldCollection = this.formatContext.getFieldCollection();
        this.rootFormatter = compositeFormatter;
    }

    /**
     * Lines come first, then boxes, and that combined order is also what findInsertIndex walks to
     * place repetitions.
     */
    public void format() throws FormatException {
        List objects = this.fieldCollection.getLines();
        objects.addAll(this.fieldCollection.getBoxes());
        for (MovableObject movableObject : (List<MovableObject>) objects) {
            if (movableObject.getObjectFormat().isSuppressed()) {
                continue;
            }
            // Repetition 0 is the object at its own position, and this pass is also where
            // repeatRanges gets filled.
            formatObject(movableObject, 0);
        }
        formatRepetitions(objects);
        int i = 0;
        for (FormattedObject formattedObject : (List<FormattedObject>) this.drawingObjects) {
            TwipPoint formatState = (TwipPoint) this.drawingObjectPositions.get(formattedObject);
            // Inserting at i puts the pieces ahead of the root's existing children, in list order.
            this.rootFormatter.insertChild(formattedObject, i);
            this.rootFormatter.setPosition(formattedObject, formatState);
            i++;
        }
    }

    /**
     * The offsets and piece state are cleared first, because a previous object's walk may have
     * left a piece open. If the walk ends with a start but no end, endAtBottomOf closes the piece
     * at the root's bottom and returns true, so the piece is marked as not closed at its end.
     */
    private void formatObject(MovableObject movableObject, int i) throws FormatException {
        this.offsetX = 0;
        this.offsetY = 0;
        resetState();
        this.topClipEnabled = true;
        visitContainer(movableObject, this.rootFormatter, i);
        addDrawingObject(movableObject, !endAtBottomOf(movableObject, this.rootFormatter));
        resetState();
    }

    /**
     * Walks the recorded objects in the order they were recorded. Only the first range of each
     * RangeList is read. The objects iterator is shared across all keys, so each search resumes
     * where the last one stopped.
     */
    private void formatRepetitions(List list) throws FormatException {
        this.insertIndex = 0;
        Iterator objectIterator = list.iterator();
        Iterator keyIterator = this.repeatRanges.keySet().iterator();
        while (keyIterator.hasNext()) {
            MovableObject movableObject = (MovableObject) keyIterator.next();
            RangeList ranges = (RangeList) this.repeatRanges.get(movableObject);
            int first = ranges.getStart(0);
            int last = ranges.getEnd(0);
            // Later pieces are inserted from this index, so the repetitions follow the object's
            // own first piece or come before the next object's pieces.
            this.insertIndex = findInsertIndex(this.drawingObjects, this.insertIndex, objectIterator, movableObject);
            for (int i = first; i <= last; i++) {
                formatObject(movableObject, i);
            }
        }
    }

    // Walks the report objects in order to find where the repetitions of movableObject go in the list.
    static int findInsertIndex(List list, int i, Iterator it, MovableObject movableObject) {
        int size = list.size();
        for (int index = i; index < size; index++) {
            MovableObject reportObject = (MovableObject) ((FormattedObject) list.get(index)).getReportObject();
            while (it.hasNext()) {
                ConnectionTarget connectionTarget = (ConnectionTarget) it.next();
                if (connectionTarget == movableObject) {
                    return connectionTarget == reportObject ? index + 1 : index;
                }
                if (connectionTarget == reportObject) {
                    break;
                }
            }
        }
        return size;
    }

    private void resetState() {
        this.startPosition = null;
        this.unclippedStartX = 0;
        this.endPosition = null;
        this.clippedTop = false;
        this.clippedLeft = false;
        this.clippedRight = false;
    }

    /**
     * Only containers can hold sections, so a leaf report object adds nothing to a drawing
     * object's path.
     */
    private void visitObject(MovableObject movableObject, FormattedObject formattedObject, int i) throws FormatException {
        if (formattedObject instanceof CompositeFormatter) {
            visitContainer(movableObject, (CompositeFormatter) formattedObject, i);
        } else {
            Assertions.check(formattedObject instanceof ReportObjectFormatter);
        }
    }

    private void visitContainer(MovableObject movableObject, CompositeFormatter compositeFormatter, int i) throws FormatException {
        if (compositeFormatter instanceof FormatSection) {
            visitSection(movableObject, (FormatSection) compositeFormatter, i);
        } else if (compositeFormatter instanceof AreaFormatter) {
            visitArea(movableObject, (AreaFormatter) compositeFormatter, i);
        } else if (compositeFormatter instanceof FormattedRowObject) {
            visitRow(movableObject, (FormattedRowObject) compositeFormatter, i);
        } else {
            Assertions.check(false, "Unknown formatted container type to format drawing object");
        }
    }

    /**
     * The repetition number becomes a twip shift. For example, repetition 2 with a repeat width of
     * 3000 shifts x by 6000. Start is handled before end, so an object that starts and ends in the
     * same section can be emitted within one visit.
     */
    private void visitSection(MovableObject movableObject, FormatSection formatSection, int i) throws FormatException {
        int repeatOffset = i * formatSection.getFormatting().getRepeatWidth();
        startInSection(movableObject, formatSection, repeatOffset);
        endInSection(movableObject, formatSection, repeatOffset);
        if (!formatSection.getFormatting().isContinuation()) {
            this.topClipEnabled = false;
        }
    }

    /**
     * Here i is the twip shift from visitSection, not a count. The start is moved by that shift
     * and made relative to the section's left edge. The method returns null when the piece lies
     * wholly to the right or left of the section. It also clamps a start that lies left of the
     * edge to x = 0.
     */
    private TwipPoint adjustStartPosition(MovableObject movableObject, FormatSection formatSection, TwipPoint formatState, int i) {
        int sectionX = formatSection.getXOffset();
        if (i != 0) {
            formatState = new TwipPoint(formatState.x + i, formatState.y);
        }
        int adjustedX = formatState.x - sectionX;
        int adjustedEndX = (movableObject.getEndPosition().x + i) - sectionX;
        if (adjustedX >= formatSection.getWidth()) {
            return null;
        }
        // This runs before the left-of-section test, so an object ending left of this section
        // still records repetitions that may land inside it. If the object meets the test in more
        // than one section, the record from the last of those sections replaces the earlier ones.
        if (i == 0 && movableObject.canRepeatHorizontally() && movableObject.getObjectFormat().isRepeatedOnHorizontalPages()) {
            // Records which horizontal repetitions of the object fall within this section.
            float repeatWidth = formatSection.getFormatting().getRepeatWidth();
            // Example: with sectionX 0, section width 10000, x 1000, object width 2000 and repeat
            // width 3000, first is ceil(-3000/3000) = -1, which is raised to 1. Last is
            // floor(9000/3000) = 3, so repetitions 1 to 3 are recorded.
            int firstRepetition = (int) Math.ceil((sectionX - (formatState.x + movableObject.getWidth())) / repeatWidth);
            if (firstRepetition < 1) {
                firstRepetition = 1;
            }
            int lastRepetition = (int) Math.floor(((formatSection.getWidth() + sectionX) - formatState.x) / repeatWidth);
            if (lastRepetition < firstRepetition) {
                lastRepetition = firstRepetition;
            }
            RangeList ranges = new RangeList();
            ranges.addRange(firstRepetition, lastRepetition);
            this.repeatRanges.put(movableObject, ranges);
        }
        if (adjustedEndX < 0) {
            return null;
        }
        if (adjustedX < 0) {
            formatState = new TwipPoint(0, formatState.y);
            this.clippedLeft = true;
            this.unclippedStartX = adjustedX;
        } else if (sectionX != 0) {
            formatState = new TwipPoint(adjustedX, formatState.y);
        }
        return formatState;
    }

    /**
     * The end is moved by the same twip shift as the start and made section-relative. An end past
     * the right edge is clamped to the section width and marks the piece as clipped on the right.
     */
    private TwipPoint adjustEndPosition(FormatSection formatSection, TwipPoint formatState, int i) {
        int sectionX = formatSection.getXOffset();
        if (i != 0) {
            formatState = new TwipPoint(formatState.x + i, formatState.y);
        }
        int adjustedX = formatState.x - sectionX;
        Assertions.check(adjustedX >= 0, "Failed Assert: adjustedRightXPosition >= 0");
        int sectionWidth = formatSection.getWidth();
        if (adjustedX > sectionWidth) {
            formatState = new TwipPoint(sectionWidth, formatState.y);
            this.clippedRight = true;
        } else if (sectionX != 0) {
            formatState = new TwipPoint(adjustedX, formatState.y);
        }
        return formatState;
    }

    /**
     * This method handles two cases. The first is the object's own start section. The second is a
     * later section, up to the end section, reached while no piece is open; that piece then begins
     * at the top of the section.
     */
    private void startInSection(MovableObject movableObject, FormatSection formatSection, int i) throws FormatException {
        Formatting sectionFormatting = formatSection.getFormatting();
        Formatting startSection = movableObject.getStartSection();
        Formatting endSection = movableObject.getEndSection();
        if (sectionFormatting == startSection) {
            // When the object spans into a later section, a repeated start section starts a new
            // piece. Any piece from an earlier visit that already has both ends is emitted first.
            if (precedes(startSection, endSection)) {
                addDrawingObject(movableObject);
                resetState();
            }
            TwipPoint start = adjustStartPosition(movableObject, formatSection, movableObject.getStartPosition(), i);
            if (start == null) {
                return;
            }
            int sectionY = formatSection.getYOffset();
            int adjustedY = start.y - sectionY;
            int adjustedEndY = movableObject.getEndPosition().y - sectionY;
            if (endSection == startSection && adjustedEndY < 0 && !movableObject.isExtendedToBottomOfSection()) {
                return;
            }
            // A horizontal line moved to the section bottom is skipped when the section is not
            // closed at its bottom.
            if (movableObject.isExtendedToBottomOfSection() && !formatSection.isClosedAtBottom() && (movableObject instanceof LineObject) && ((LineObject) movableObject).isHorizontal()) {
                return;
            }
            if (adjustedY < 0) {
                start = new TwipPoint(start.x, 0);
                this.clippedTop = this.topClipEnabled;
            } else if (sectionY != 0) {
                start = new TwipPoint(start.x, adjustedY);
            }
            // Only the first start found is kept, and a start below the section's height is
            // ignored.
            if ((adjustedY > formatSection.getHeight()) || this.startPosition != null) {
                return;
            }
            this.startPosition = start.addOffset(this.offsetX, this.offsetY);
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("Start a drawing object at: ").append(this.startPosition).toString());
            }
            if (this.clippedLeft) {
                Assertions.check(this.unclippedStartX != 0);
                // This moves the unclipped x into the same root coordinates as startPosition, so
                // endAtBottomOf can work out the true right end.
                this.unclippedStartX += this.offsetX;
                return;
            }
            return;
        }
        if (this.startPosition == null && (sectionFormatting == endSection || isBetween(sectionFormatting, startSection, endSection))) {
            // A leading continuation section does not open a piece for an object that started
            // earlier.
            if (sectionFormatting.isContinuation() && this.topClipEnabled) {
                return;
            }
            // The y value is offsetY itself, which is the top of the current section in
            // accumulated coordinates.
            TwipPoint start = adjustStartPosition(movableObject, formatSection, new TwipPoint(movableObject.getStartPosition().x, this.offsetY), i);
            if (start == null) {
                return;
            }
            this.startPosition = start;
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("Start a drawing object at (passed starting section): ").append(this.startPosition).toString());
            }
            this.clippedTop = this.topClipEnabled;
        }
    }

    /**
     * Either this is the object's end section, where the end is fixed from the object's end point,
     * or it is the first later section while a piece is still open, where the end is fixed just
     * above that section.
     */
    private void endInSection(MovableObject movableObject, FormatSection formatSection, int i) throws FormatException {
        Formatting sectionFormatting = formatSection.getFormatting();
        Formatting startSection = movableObject.getStartSection();
        Formatting endSection = movableObject.getEndSection();
        if (sectionFormatting == endSection) {
            int sectionY = formatSection.getYOffset();
            int adjustedEndY = movableObject.getEndPosition().y - sectionY;
            int sectionHeight = formatSection.getHeight();
            // A horizontal line moved to the section bottom may have an end above the section top
            // and still be placed.
            boolean horizontalAtBottom = movableObject.isExtendedToBottomOfSection() && (movableObject instanceof LineObject) && ((LineObject) movableObject).isHorizontal();
            if (adjustedEndY < 0 && !horizontalAtBottom) {
                return;
            }
            if (adjustedEndY > sectionHeight) {
                return;
            }
            if (this.startPosition != null) {
                // Moving to the bottom sets the end y to the section height. For a horizontal line
                // it also moves the start to that height, so the line runs along the section's
                // bottom.
                if (movableObject.isExtendedToBottomOfSection()) {
                    adjustedEndY = sectionHeight;
                    if ((movableObject instanceof LineObject) && ((LineObject) movableObject).isHorizontal()) {
                        this.startPosition = new TwipPoint(this.startPosition.x, sectionHeight + this.offsetY);
                        if (log.isDebugEnabled()) {
                            log.debug(new StringBuffer().append("Adjust start position for 'move to bottom of section when printing' to: ").append(this.startPosition).toString());
                        }
                    }
                }
                this.endPosition = new TwipPoint(movableObject.getEndPosition().x, adjustedEndY);
                this.endPosition = adjustEndPosition(formatSection, this.endPosition, i);
                this.endPosition = this.endPosition.addOffset(this.offsetX, this.offsetY);
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer().append("Set end position to: ").append(this.endPosition).toString());
                }
            }
            // When start and end sections are the same, or the end comes first, the piece is
            // complete now. Otherwise it stays pending until the start section comes round again,
            // a row closes it, or the walk ends.
            if (!precedes(startSection, endSection)) {
                addDrawingObject(movableObject);
                resetState();
                return;
            }
            return;
        }
        if (sectionFormatting.getSectionCode().compareTo(endSection.getSectionCode()) > 0 && this.startPosition != null && this.endPosition == null) {
            // A y of -1 puts the end one twip above this section. For example, with offsetY 5000
            // the end y becomes 4999.
            this.endPosition = new TwipPoint(movableObject.getEndPosition().x, -1);
            this.endPosition = adjustEndPosition(formatSection, this.endPosition, i);
            this.endPosition = this.endPosition.addOffset(this.offsetX, this.offsetY);
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("Set end position to (passed ending section): ").append(this.endPosition).toString());
            }
            if (!precedes(startSection, endSection)) {
                addDrawingObject(movableObject);
                resetState();
            }
        }
    }

    private void addDrawingObject(MovableObject movableObject) throws FormatException {
        addDrawingObject(movableObject, true);
    }

    /**
     * Does nothing unless both ends are set. closedAtEnd is false when the end was forced to a
     * container bottom rather than reached.
     */
    private void addDrawingObject(MovableObject movableObject, boolean closedAtEnd) throws FormatException {
        if (this.startPosition == null || this.endPosition == null) {
            return;
        }
        DrawingObjectFormatter drawingObject = createDrawingObject(movableObject, this.startPosition, this.endPosition);
        if (drawingObject != null) {
            drawingObject.setStartOpen(!this.clippedTop);
            drawingObject.setEndClosed(closedAtEnd);
            drawingObject.setTopOpen(!this.clippedLeft);
            drawingObject.setRightOpen(!this.clippedRight);
            this.drawingObjects.add(this.insertIndex, drawingObject);
            this.drawingObjectPositions.put(drawingObject, this.startPosition);
            this.insertIndex++;
        }
    }

    private DrawingObjectFormatter createDrawingObject(MovableObject movableObject, TwipPoint start, TwipPoint end) throws FormatException {
        if (movableObject instanceof LineObject) {
            // A line must be vertical or horizontal. For example, a start of (100,200) and an end
            // of (100,900) give a size of (0,700).
            Assertions.check((start.x == end.x) || (start.y == end.y), "Not a horizontal or vertical line");
            TwipSize size = new TwipSize(Math.abs(end.x - start.x), Math.abs(end.y - start.y));
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("### Adding formatted line from ").append(start).append(" to ").append(end).toString());
            }
            return new FormattedLineObject((LineObject) movableObject, size);
        }
        if (movableObject instanceof BoxObject) {
            TwipSize size = new TwipSize(Math.abs(end.x - start.x), Math.abs(end.y - start.y));
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("### Adding formatted box from ").append(start).append(" to ").append(end).toString());
            }
            return new FormattedBoxObject((BoxObject) movableObject, size);
        }
        Assertions.check(false, "Unknown drawing object type");
        return null;
    }

    /**
     * Each child's position is added to the offsets before the child is visited and taken away
     * afterwards, so siblings share the same base.
     */
    private void visitArea(MovableObject movableObject, AreaFormatter areaFormatter, int i) throws FormatException {
        int childCount = areaFormatter.getChildCount();
        for (int index = 0; index < childCount; index++) {
            FormattedObject child = areaFormatter.getChild(index);
            TwipPoint position = areaFormatter.getPosition(child);
            this.offsetX += position.x;
            this.offsetY += position.y;
            visitObject(movableObject, child, i);
            this.offsetX -= position.x;
            this.offsetY -= position.y;
        }
    }

    /**
     * A start that is still open when the row begins is kept, so the walk can continue past the
     * row if no column closes it.
     */
    private void visitRow(MovableObject movableObject, FormattedRowObject formattedRowObject, int i) throws FormatException {
        TwipPoint savedStart = this.endPosition == null ? this.startPosition : null;
        int previousColumnX = 0;
        int childCount = formattedRowObject.getChildCount();
        for (int column = 0; column < childCount; column++) {
            FormattedObject child = formattedRowObject.getChild(column);
            TwipPoint position = formattedRowObject.getPosition(child);
            this.offsetX += position.x;
            this.offsetY += position.y;
            // In each later column, an open piece restarts at the top of that column. It moves
            // right by the gap between the columns and its top is marked as clipped.
            if (column > 0 && this.startPosition != null) {
                this.startPosition = new TwipPoint(this.startPosition.x + (position.x - previousColumnX), this.offsetY);
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer().append("Change the starting object position to restart at the top of the column: ").append(this.startPosition).toString());
                }
                this.endPosition = null;
                this.clippedTop = true;
            }
            visitObject(movableObject, child, i);
            if (this.endPosition != null) {
                savedStart = null;
            }
            if (this.startPosition != null) {
                boolean endInColumn;
                // In the first column a piece is closed inside the column only when its end
                // section is laid out in columns; otherwise its start is kept for after the row.
                // Later columns always close the piece.
                if (column == 0) {
                    endInColumn = canSpanSections(movableObject.getEndSection());
                } else {
                    endInColumn = true;
                }
                if (endInColumn) {
                    // endAtBottomOf only forces an end when none was found, so the piece is open
                    // at the end exactly when the column cuts it off.
                    addDrawingObject(movableObject, !endAtBottomOf(movableObject, child));
                } else {
                    savedStart = this.startPosition;
                }
            }
            this.offsetX -= position.x;
            this.offsetY -= position.y;
            previousColumnX = position.x;
        }
        // After the row, only a start kept by the rules above stays open, and any end is cleared.
        this.startPosition = savedStart;
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append("Restore the info about starting position if an object was started before the row: ").append(this.startPosition).toString());
        }
        this.endPosition = null;
    }

    /**
     * Compares the database tables behind the two section codes. Within one area kind, the lower
     * index comes first. Otherwise ALIAS counts as CANONICAL and the area kinds' order values are
     * compared, so an alias against a canonical table gives false.
     */
    private static boolean precedes(Formatting formatting, Formatting formatting2) {
        DatabaseTable first = formatting.getSectionCode().getDatabaseTable();
        DatabaseTable second = formatting2.getSectionCode().getDatabaseTable();
        if (first.getAreaKind() == second.getAreaKind()) {
            return first.getIndex() < second.getIndex();
        }
        AreaKind firstKind = first.getAreaKind();
        AreaKind secondKind = second.getAreaKind();
        if (firstKind == AreaKind.ALIAS) {
            firstKind = AreaKind.CANONICAL;
        }
        if (secondKind == AreaKind.ALIAS) {
            secondKind = AreaKind.CANONICAL;
        }
        return firstKind.getOrder() < secondKind.getOrder();
    }

    /**
     * True only when the first code is strictly between the other two.
     */
    private static boolean isBetween(Formatting formatting, Formatting formatting2, Formatting formatting3) {
        SectionCode sectionCode = formatting.getSectionCode();
        SectionCode lowerCode = formatting2.getSectionCode();
        SectionCode upperCode = formatting3.getSectionCode();
        return sectionCode.compareTo(lowerCode) > 0 && sectionCode.compareTo(upperCode) < 0;
    }

    /**
     * Acts only on a piece with a start but no end. It sets the end at the object's bottom,
     * returns true, and leaves the end there for the caller. The right edge is start plus the
     * object's width, using the unclipped x when the start was clamped, and it is kept within the
     * object's right edge. For example, an unclipped x of -300 with width 1000 gives 700.
     */
    private boolean endAtBottomOf(MovableObject movableObject, FormattedObject formattedObject) throws FormatException {
        int endX;
        if (this.startPosition == null || this.endPosition != null) {
            return false;
        }
        int bottom = getBottom(formattedObject);
        if (this.clippedLeft) {
            endX = this.unclippedStartX + movableObject.getWidth();
        } else {
            endX = this.startPosition.x + movableObject.getWidth();
        }
        if (endX > formattedObject.getWidth() + this.offsetX) {
            endX = formattedObject.getWidth() + this.offsetX;
        }
        this.endPosition = new TwipPoint(endX, bottom);
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append("Set end position to (end drawing objects at bottom of object): ").append(this.endPosition).toString());
        }
        return true;
    }

    /**
     * For a container whose last child is empty, the bottom is one twip above the first child in
     * the trailing run of empty children. For example, with children at y 0, 400 and 800 and the
     * last two empty, the result is 399 + offsetY. If every child is empty, the full height is
     * used.
     */
    private int getBottom(FormattedObject formattedObject) {
        if (formattedObject instanceof CompositeFormatter) {
            CompositeFormatter compositeFormatter = (CompositeFormatter) formattedObject;
            boolean lastChildEmpty = false;
            if (compositeFormatter.getChildCount() > 0) {
                lastChildEmpty = compositeFormatter.getChild(compositeFormatter.getChildCount() - 1).getContentState(true).isEmpty();
            }
            if (lastChildEmpty) {
                // Ends just above the trailing run of empty children.
                for (int index = compositeFormatter.getChildCount() - 2; index >= 0; index--) {
                    if (!compositeFormatter.getChild(index).getContentState(true).isEmpty()) {
                        return compositeFormatter.getPosition(compositeFormatter.getChild(index + 1)).y + this.offsetY - 1;
                    }
                }
            }
        }
        return formattedObject.getHeight() + this.offsetY;
    }

    /**
     * Without page columns, nothing is formatted in columns. When groups are formatted in columns,
     * the group flag counts as well.
     */
    private boolean canSpanSections(Formatting formatting) {
        PageLayout pageLayout = this.fieldCollection.getPageLayout();
        if (!(pageLayout.getColumnCount() > 0)) {
            return false;
        }
        if (pageLayout.formatsGroupsInColumns()) {
            return formatting.isFormattedInColumns() || formatting.isGroupFormattedInColumns();
        }
        return formatting.isFormattedInColumns();
    }
}

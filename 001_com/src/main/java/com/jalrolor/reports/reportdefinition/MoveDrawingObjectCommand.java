/*
 * Moves a drawing object, a line or a box, that runs from a start section and point to an end
 * section and point. create rejects an end section whose index is before the start section's.
 * prepare records the current end section, end point and position for undo. If no end was given,
 * it computes one by walking down from the start section, and it prepares the commands that change
 * section height. redo first applies the end-section height change, then sets the end and start,
 * then runs the base move. undo runs the base undo, restores the recorded end and position, and
 * then reverts the height change. prepare must run before redo and undo, since it fills
 * targetSectionIndex, targetPoint and the original fields.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

class MoveDrawingObjectCommand extends MoveObjectCommand
{
    /**
     * The index of the end section before the move, recorded in prepare and restored by undo.
     */
    private int originalSectionIndex;
    private int targetSectionIndex;
    /**
     * The end point before the move, recorded in prepare and restored by undo.
     */
    private TwipPoint originalPoint2;
    private TwipPoint targetPoint;
    /**
     * A height change for the end section, made only for boxes whose end point would sit above the
     * line width. redo applies it before moving, and undo reverts it last.
     */
    private ReportCommand sectionHeightCommand;

    public static MoveObjectCommand create(ReportDocument reportDocument, DrawingObject drawingObject, Section section, TwipPoint twipPoint, Section section3, TwipPoint twipPoint2) throws InvalidArgumentException
    {
        if(reportDocument == null || drawingObject == null || section == null || twipPoint == null)
        {
            throw new InvalidArgumentException();
        }
        ReportDefinition reportDefinition2 = reportDocument.getReportDefinition();
        // Compares section order by index, so a move whose end section comes before its start
        // section is refused.
        if(reportDefinition2.getSectionIndex(section) > reportDefinition2.getSectionIndex(section3))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "TopLeftSectionGTBottomRightSection");
        }
        MoveDrawingObjectCommand moveDrawingObjectCommand = new MoveDrawingObjectCommand(reportDocument, drawingObject, section, twipPoint, section3, twipPoint2);
        moveDrawingObjectCommand.validate();
        return moveDrawingObjectCommand;
    }

    private MoveDrawingObjectCommand(ReportDocument reportDocument, DrawingObject drawingObject, Section section, TwipPoint twipPoint, Section section3, TwipPoint twipPoint2)
    {
        super("MoveDrawingObjectCommand", reportDocument, drawingObject, section, twipPoint);
        this.targetSectionIndex = this.getSectionIndex(section3);
        this.targetPoint = twipPoint2;
        this.sectionHeightCommand = null;
    }

    @Override
    protected void release()
    {
        this.originalPoint2 = null;
        this.targetPoint = null;
        if(this.sectionHeightCommand != null)
        {
            this.sectionHeightCommand.release();
            this.sectionHeightCommand = null;
        }
        super.release();
    }

    @Override
    protected void prepare() throws CrystalException
    {
        DrawingObject drawingObject = (DrawingObject)this.getReportObject();
        AdornmentProperties adornmentProperties = drawingObject.getAdornmentProperties();
        Section section = this.getSection(this.sectionIndex);
        // Full extent of the object at its new start point, including any extra space that the
        // adornment properties add around the plain size.
        TwipRect twipRect = adornmentProperties.calcFullRect(new TwipRect(this.point, drawingObject.getSize()));
        Section section2 = drawingObject.getEndSection();
        CrystalAssert.assertTrue(section2 != null);
        this.originalPoint = drawingObject.getPosition();
        this.originalSectionIndex = this.getSectionIndex(section2);
        this.originalPoint2 = drawingObject.getEndPoint();
        // The caller gave no end position, so one is derived from the object's height.
        if(this.targetSectionIndex < 0 || null == this.targetPoint)
        {
            // height of the object that extends below its start section
            int remaining = twipRect.getHeight() - (section.getHeight() - this.point.y);
            // Worked example: a start section of height 1000, point.y of 800 and a full height of
            // 1500 give remaining = 1300. The next section (height 1000) does not hold it, leaving
            // 300. The one after (height 500) does, so y = 300 and the end is there. If remaining
            // starts at or below zero, the loop is skipped, the end stays in the start section,
            // and y = point.y plus the full height.
            int targetSectionIndex = this.getSectionIndex(section);
            this.targetSectionIndex = targetSectionIndex;
            int sectionCount = this.getCurrentReportDefinition().getSectionCount();
            int i = targetSectionIndex + 1;
            int y = section.getHeight() + remaining;
            // walk down the following sections until the remaining height fits
            while(remaining > 0 && i < sectionCount)
            {
                final Section nextSection = this.getSection(i);
                if(remaining <= nextSection.getHeight())
                {
                    y = remaining;
                }
                remaining -= nextSection.getHeight();
                ++i;
            }
            // The loop advances i one past the last section it looked at, so i - 1 is the end
            // section. If it ran past the last section, that last section holds the end.
            this.targetSectionIndex = i - 1;
            final Section lastSection = this.getSection(this.targetSectionIndex);
            if(remaining > 0)
            {
                // The object is taller than all the sections below it, so the end is pinned to the
                // bottom of the last section.
                y = lastSection.getHeight();
            }
            // A line object keeps its left edge as the end x, while a box uses its right edge.
            // Either is clamped to the end section's available width.
            int right = drawingObject.isLineObject() ? twipRect.getLeft() : twipRect.getRight();
            if(right > lastSection.getAvailableWidth())
            {
                right = lastSection.getAvailableWidth();
            }
            this.targetPoint = new TwipPoint(right, y);
        }
        if(drawingObject.isLineObject())
        {
            if(((LineObject)drawingObject).usesTopLine())
            {
                // Only a line that uses its top line gets a start-section height change, sized to
                // the object's full height.
                this.heightCommand = ChangeSectionHeightCommand.create(this.getReportDocument(), section, twipRect.getHeight());
            }
        }
        else if(drawingObject.isBoxObject())
        {
            final int lineWidth = adornmentProperties.getLineWidth();
            int innerTop = (twipRect.getHeight() > 2 * lineWidth) ? (twipRect.getTop() + lineWidth) : twipRect.getBottom();
            // A box requires its start section to fit at least its line width.
            this.heightCommand = ChangeSectionHeightCommand.create(this.getReportDocument(), section, lineWidth);
            // An end point above the line width is pushed down to the line width, and the end
            // section gets its own height change.
            if(this.targetPoint.y < lineWidth)
            {
                var section3 = this.getSection(this.targetSectionIndex);
                this.targetPoint = new TwipPoint(this.targetPoint.x, lineWidth);
                twipRect.growByAmounts(0, lineWidth - this.targetPoint.y);
                this.sectionHeightCommand = ChangeSectionHeightCommand.create(this.getReportDocument(), section3, lineWidth);
            }
        }
        else
        {
            CrystalAssert.assertWithMessage(false, "unknown drawing object?");
        }
    }

    @Override
    protected void redo() throws CrystalException
    {
        if(this.sectionHeightCommand != null)
        {
            this.sectionHeightCommand.redo();
        }
        DrawingObject drawingObject = (DrawingObject)this.getReportObject();
        Section section = this.getSection(this.sectionIndex);
        Section section2 = this.getSection(this.targetSectionIndex);
        CrystalAssert.assertTrue(section != null && section2 != null);
        // The end section and point are set before the start section and position, and then the
        // base redo performs the move itself.
        drawingObject.setEndSection(section2);
        drawingObject.setEndPoint(this.targetPoint);
        drawingObject.setSection(section);
        drawingObject.setPosition(this.point);
        super.redo();
    }

    @Override
    protected void undo() throws CrystalException
    {
        super.undo();
        DrawingObject drawingObject = (DrawingObject)this.getReportObject();
        final var section = this.getSection(this.originalSectionIndex);
        CrystalAssert.assertTrue(section != null);
        drawingObject.setEndPoint(this.originalPoint2);
        drawingObject.setEndSection(section);
        drawingObject.setPosition(this.originalPoint);
        if(this.sectionHeightCommand != null)
        {
            this.sectionHeightCommand.undo();
        }
    }
}

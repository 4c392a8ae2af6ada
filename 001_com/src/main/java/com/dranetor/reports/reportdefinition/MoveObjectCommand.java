/*
 * Moves a report object to a new position, possibly in another section, as a command that can be
 * undone. create dispatches on the object's runtime type to specialised commands and builds this
 * class directly only for other objects; only the drawing-object branch uses the second section
 * and point. prepare records the original position, snaps x into the first column of a
 * multi-column section and builds a height change if one is needed. execute applies the height
 * change and then moves the object, keeping a reference to its new place. undo moves the object
 * back first and then reverses the height change.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;

public class MoveObjectCommand extends ChangeObjectCommand
{
    /**
     * The target section is kept as an index and resolved with getSectionByIndex at each step.
     */
    protected int sectionIndex;
    protected TwipPoint originalPosition;
    protected TwipPoint newPosition;
    /**
     * Null when the section's height needs no change, so execute and undo skip it.
     */
    protected ReportCommand heightCommand;
    /**
     * Where the object sits after execute; undo uses it to find the object.
     */
    protected ReportObjectReference movedObjectReference;

    public static ReportCommand create(ReportDocument document, ReportObject reportObject, Section section, TwipPoint newPosition, Section newSection2, TwipPoint newPosition2)
    {
        assert document != null && reportObject != null && section != null && newPosition != null;
        Object result = null;
        if(reportObject instanceof DrawingObject)
            result = MoveDrawingObjectCommand.create(document, (DrawingObject)reportObject, section, newPosition, newSection2, newPosition2);
        else
        if(reportObject instanceof GridObject)
            result = MoveGridObjectWithAnalysisCommand.create(document, (GridObject)reportObject, section, newPosition, false);
        else
        if(reportObject instanceof FieldObject)
            result = MoveFieldObjectCommand.create(document, (FieldObject)reportObject, section, newPosition);
        else
        if(reportObject instanceof TextObject)
            result = MoveTextObjectCommand.create(document, (TextObject)reportObject, section, newPosition);
        else
        {
            MoveObjectCommand result2 = new MoveObjectCommand("MoveObjectCommand", document, reportObject, section, newPosition);
            result2.validateTargetExists();
            result = result2;
        }
        return (ReportCommand)result;
    }

    MoveObjectCommand(String commandName, ReportDocument document, ReportObject reportObject, Section section, TwipPoint point)
    {
        super(document, commandName, reportObject);
        this.newPosition = point;
        sectionIndex = getSectionIndex(section);
        movedObjectReference = null;
    }

    @Override
    protected void cleanup()
    {
        originalPosition = null;
        newPosition = null;
        if(heightCommand != null)
        {
            // The height command is released before the reference is dropped.
            heightCommand.release();
            heightCommand = null;
        }
        movedObjectReference = null;
        heightCommand = null;
        super.cleanup();
    }

    /**
     * Checks at creation that the move is allowed; a plain object may go to any section, so
     * nothing is checked here. Subclasses that restrict the target section override this.
     */
    void validateMove() {
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    protected void prepare()
    {
        ReportObject reportObject = getTargetObject();
        assert reportObject != null;
        Section section = getSectionByIndex(sectionIndex);
        assert section != null;
        // calcFullRect widens the object's rectangle by its adornments, so the height check covers
        // the whole drawn extent.
        TwipRect twipRect = new TwipRect(newPosition, reportObject.getSize());
        AdornmentProperties adornmentProperties = reportObject.getAdornmentProperties();
        originalPosition = reportObject.getPosition();
        placeInSection(section, adornmentProperties.calcFullRect(twipRect));
    }

    private void placeInSection(Section section, TwipRect twipRect)
    {
        ReportDefinitionModel model = getModel();
        if(section.isMultiColumn())
        {
            MultiColumnInfo multiColumnInfo = model.getMultiColumnInfo();
            int columnWidth = multiColumnInfo.getDetailWidth();
            int hGap = multiColumnInfo.getHorizontalGap();
            assert newPosition != null;
            int xLeft = newPosition.x;
            // Steps back one column plus its gap until x falls inside the first column. Example:
            // with width 2000, gap 200 and x 4500, the steps give 2300 and then 100, so the
            // adjustment is 4400 and the new x is 100.
            for(; xLeft >= columnWidth; xLeft -= columnWidth + hGap);
            // A negative x is clamped to 0, which gives a negative adjustment and shifts the
            // position right. For example, x of -50 becomes 0.
            if(xLeft < 0)
                xLeft = 0;
            int adjustment = newPosition.x - xLeft;
            newPosition = newPosition.addOffset(-adjustment, 0);
        }
        // The height command uses the bottom of the full rectangle, including adornments.
        heightCommand = ChangeSectionHeightCommand.createIfChanged(getDocument(), section, twipRect.getBottom());
    }

    @Override
    protected void execute()
    {
        ReportObject reportObject = getTargetObject();
        Section section = getSectionByIndex(sectionIndex);
        assert section != null;
        reportObject.clearConnections();
        // The section is resized before the move, so the object is placed into a section that can
        // already hold it.
        if(heightCommand != null)
            heightCommand.execute();
        getModel().moveObject(reportObject, section, newPosition, -1);
        assert reportObject.getSection() == section;
        // The reference is taken after the move, so it records the object's new section and slot.
        movedObjectReference = getReference(reportObject);
    }

    @Override
    protected void undo()
    {
        ReportObject reportObject = getObject(movedObjectReference);
        // objectReference holds the original section and slot, which are used to put the object
        // back where it was.
        Section section = getSectionByIndex(objectReference.sectionNumber);
        assert section != null;
        Section section2 = getSectionByIndex(movedObjectReference.sectionNumber);
        assert section2 != null;
        // Passing the original object number restores the object's previous slot, not just its
        // section.
        getModel().moveObject(reportObject, section, originalPosition, objectReference.objectNumber);
        if(heightCommand != null)
            heightCommand.undo();
        // The target is pointed at the object just moved back, so later steps act on it.
        setTargetObject(reportObject);
        // The section index is taken again from the section object looked up before the height
        // change was undone.
        movedObjectReference.sectionNumber = getSectionIndex(section2);
    }
}

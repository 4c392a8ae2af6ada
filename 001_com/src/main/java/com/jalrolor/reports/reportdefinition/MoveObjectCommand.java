package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * This command moves report objects to a section and location.
 */
public class MoveObjectCommand extends ChangeObjectCommand
{
    /**
     * Creates a new move object command.
     *
     * @param reportDocument The report document.
     * @param ro The object to move.
     * @param newSection The new section.
     * @param newLocation The new location.
     * @param origSection The original section.
     * @param origLocation The original location.
     *
     * @return The command to execute.
     *
     * @throws InvalidArgumentException If any argument is invalid.
     */
    public static ReportCommand create(ReportDocument reportDocument, ReportObject ro, Section newSection, TwipPoint newLocation,
                                       Section origSection, TwipPoint origLocation) throws InvalidArgumentException
    {
        // origSection and origLocation are not checked here. They are only passed on for drawing
        // objects.
        if (reportDocument == null || ro == null || newSection == null || newLocation == null)
            throw new InvalidArgumentException();

        MoveObjectCommand command;
        // Pick a move command by object kind. Only the fallback branch runs checkTargetExists in
        // this method.
        if (ro instanceof DrawingObject)
        {
            command = MoveDrawingObjectCommand.create(reportDocument,
                                                      (DrawingObject)ro,
                                                      newSection,
                                                      newLocation,
                                                      origSection,
                                                      origLocation);
        }
        else if (ro.isAnalysisObject())
        {
            command = MoveAnalysisObjectCommand.create(reportDocument,
                                                      (AnalysisObject)ro,
                                                      newSection,
                                                      newLocation);
        }
        else if (ro.isGridLike())
        {
            command = MoveGridObjectWithRepositionCommand.create(reportDocument,
                                                              (GridObject)ro,
                                                              newSection,
                                                              newLocation,
                                                              false);
        }
        else if (ro.isFieldObject())
        {
            command = MoveFieldObjectCommand.create(reportDocument,
                                                    (FieldObject)ro,
                                                    newSection,
                                                    newLocation);
        }
        else if (ro.isTextObject())
        {
            command = MoveTextObjectCommand.create(reportDocument,
                                                   (TextObject)ro,
                                                   newSection,
                                                   newLocation);
        }
        else
        {
            // Plain move for any object kind without special handling.
            command = new MoveObjectCommand("MoveObjectCommand",
                                            reportDocument,
                                            ro,
                                            newSection,
                                            newLocation);
            command.checkTargetExists();
        }
        return command;
    }

    /**
     * Creates a new move object command.
     *
     * @param name The command name.
     * @param reportDocument The report document.
     * @param ro The object to move.
     * @param origSection The target section.
     * @param origLocation The target location.
    */
    MoveObjectCommand(String name, ReportDocument reportDocument, ReportObject ro, Section origSection, TwipPoint origLocation)
    {
        super(reportDocument, name, ro);
        point = origLocation;
        // The target section is kept as an index and looked up again with getSection whenever it
        // is needed.
        sectionIndex = getSectionIndex(origSection);
        // Set by redo to where the object landed. Undo reads it, so undo needs a prior redo.
        movedObjectReference = null;
    }

    @Override
    protected void release()
    {
        originalPoint = null;
        point = null;
        // The nested height command is released with this one.
        if (heightCommand != null) {
            heightCommand.release();
            heightCommand = null;
        }
        movedObjectReference = null;
        heightCommand = null;
        super.release();
    }


    /**
     * This command can always execute.
     */
    @Override
    public boolean canExecute()
    {
        return true;
    }


    /**
     * Prepare the command.
     */
    @Override
    protected void prepare() throws CrystalException
    {
        ReportObject ro = getReportObject();

        CrystalAssert.assertTrue(ro != null);

        Section section = getSection(sectionIndex);

        CrystalAssert.assertTrue(section != null);

        // Bounds are taken at the target point, not the current location. The adornments are then
        // added, so the section height fits the full drawn rectangle.
        TwipRect bounds = new TwipRect(point, ro.getSize());
        AdornmentProperties roap = ro.getAdornmentProperties();

        TwipRect objectAdornedBounds = roap.calcFullRect(bounds);
        // Captured before anything moves, so undo can put the object back.
        originalPoint = ro.getPosition();

        moveWithinSection(section, objectAdornedBounds);
    }


    /**
     * For a multi-column section, shifts point back into the first column. It then prepares a
     * height change that fits the bottom of the adorned bounds.
     */
    private void moveWithinSection(Section section, TwipRect objectAdornedBounds) throws CrystalException
    {
        ReportDefinition doc = getCurrentReportDefinition();

        if (section.isMultiColumn())
        {
            MultiColumnInfo multiColumnInfo = doc.getMultiColumnInfo();

            int sectionWidth = section.getAvailableWidth();
            int horizontalGap = multiColumnInfo.getHorizontalGap();

            CrystalAssert.assertTrue(point != null);

            // Translate px back into the first column, one repeated section width at a time.
            int px;
            // Each step removes one section width plus the gap. Example: width 2000, gap 100, x
            // 4500 gives 4500, then 2400, then 300, so translateLeft is 4200.
            for (px = point.x; px >= sectionWidth; px -= sectionWidth + horizontalGap)
            {
            }

            // A negative x skips the loop and is clamped to 0. Example: x -50 gives translateLeft
            // -50.
            if (px < 0)
                px = 0;

            int translateLeft = point.x - px;

            point = point.translate(-translateLeft, 0);
        }

        // redo and undo both tolerate a null heightCommand and then leave the section height
        // alone.
        heightCommand = ChangeSectionHeightCommand.
                        createIfGreater(getReportDocument(),
                                       section,
                                       objectAdornedBounds.getBottom());
    }


    /**
     * Perform the command.
     */
    @Override
    protected void redo() throws CrystalException
    {
        ReportObject reportObject = getReportObject();
        Section section = getSection(sectionIndex);

        CrystalAssert.assertTrue(section != null);

        reportObject.clearConnections();

        // The section height is changed before the object is placed. On undo it is restored only
        // after the object has left the section.
        if (heightCommand != null)
        {
            heightCommand.redo();
        }


        ReportDefinition doc = getCurrentReportDefinition();
        // Undo passes the original object number here instead of -1, so the object returns to its
        // old slot.
        doc.moveObject(reportObject, section, point, -1);

        CrystalAssert.assertTrue(reportObject.getSection() == section);

        // Undo finds the moved object through this reference, not through the one captured at
        // construction.
        movedObjectReference = getReportObjectReference(reportObject);
    }


    /**
     * Perform the reverse command.
     */
    @Override
    protected void undo() throws CrystalException
    {
        // objectReference still holds the original section and object number; movedObjectReference
        // holds where redo placed the object.
        ReportObject reportObject = getReportObject(movedObjectReference);
        Section origSection = getSection(objectReference.sectionNumber);

        CrystalAssert.assertTrue(origSection != null);
        Section newSection = getSection(movedObjectReference.sectionNumber);
        CrystalAssert.assertTrue(newSection != null);

        ReportDefinition doc = getCurrentReportDefinition();
        doc.moveObject(reportObject, origSection, originalPoint, objectReference.objectNumber);

        if (heightCommand != null)
        {
            heightCommand.undo();
        }

        // Rebind the command to the object instance that was actually moved back.
        setReportObject(reportObject);

        // The new section was looked up before the move back, and its index is stored again here.
        movedObjectReference.sectionNumber = getSectionIndex(newSection);
    }


    /**
     * The target section index.
     */
    protected int sectionIndex;

    /**
     * The original point.
     */
    protected TwipPoint originalPoint;

    /**
     * The new point.
     */
    protected TwipPoint point;

    /**
     * The height command.
     */
    protected ReportCommand heightCommand;

    /**
     * The reference to the moved object.
     */
    protected ReportObjectReference movedObjectReference;
}

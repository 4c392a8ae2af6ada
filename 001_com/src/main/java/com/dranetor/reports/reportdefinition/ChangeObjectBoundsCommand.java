/*
 * Moves or resizes one report object as an undoable command and adjusts what depends on its
 * bounds: its section's height, a matching field heading, and for drawing objects the end section
 * and end point. createCommand reshapes the requested rectangle for drawing objects, and the
 * constructor turns the end section into an index. prepare records the old bounds and builds
 * optional sub-commands for the heading and the section heights. redo replays the sub-commands and
 * then sets the new bounds; undo restores the old bounds and then undoes the sub-commands.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeObjectBoundsCommand extends AggregatableChangeObjectCommand
{

    /**
     * New bounding rectangle, in the new section
     */
    private TwipRect newBounds;

    /**
     * Saved out old bounding rectangle
     */
    private TwipRect oldBounds;

    /**
     * Optional. Specifies the new end section of a DrawingObject by index.
     */
    private int newSectionIndex;
    /**
     * Index of the drawing object's end section before the change. updateDrawingBounds captures it
     * and undo restores it.
     */
    private int oldSectionIndex;

    /**
     * Optional. Specifies the new end point for a drawing object
     */
    private TwipPoint newEndPoint;
    /**
     * Drawing object's end point before the change, captured together with oldSectionIndex.
     */
    private TwipPoint oldEndPoint;

    /**
     * Height change of the object's section
     */
    private ReportCommand sectionHeightCommand = null;


    /**
     * Height change for the drawing object's end section. It is built only when a box's end point
     * lies above its line width.
     */
    private ReportCommand secondSectionHeightCommand = null;

    /**
     * Bounds change of the matching field heading
     */
    private ReportCommand headingCommand = null;

    private static String commandName = "ChangeObjectBoundsCommand";

    private static Logger logger
            = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand."
                                   + commandName);

    /**
     * Drawing objects must come with both an end section and an end point. Other objects may pass
     * null for either, and then newSectionIndex stays -1.
     */
    public static AggregatableChangeObjectCommand createCommand(ReportDocument document,
                                                                ReportObject reportObject,
                                                                TwipRect newBounds,
                                                                Section newEndSection,
                                                                TwipPoint newEndPoint,
                                                                boolean fromCurrentOperation)
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] args = new Object[] { "reportObject=" + reportObject,
                                           "newBounds=" + newBounds,
                                           "newEndSection=" + newEndSection,
                                           "newEndPoint=" + newEndPoint
            };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, document, args);
        }

        //Argument validation
        assert document != null && reportObject != null && newBounds != null;

        if (reportObject instanceof DrawingObject &&
            (newEndSection == null || newEndPoint == null))
        {
            throw new GeneralException("JRC00000958",
                                       "",
                                       ReportDefinitionResources.getFactory(),
                                       "DrawingObjectRequiresEndSectionAndPoint"
            );
        }

        // Scoot drawing objects with equal sections; ones with inequal sections keep their top and
        // bottom, and take their right edge from the end point
        TwipRect normNewBounds = newBounds;
        // Example: bounds left 100, top 200, right 900, bottom 400 with end point (600,350). In
        // the same section they become (100,200) to (600,350). With a different end section they
        // keep top 200 and bottom 400 and get right 600.
        if (reportObject instanceof DrawingObject
            && reportObject.getSection() == newEndSection)
        {

            normNewBounds = new TwipRect(newBounds.topLeft(), newEndPoint);
        }
        else if (reportObject instanceof DrawingObject)
        {
            normNewBounds = new TwipRect(newBounds.getLeft(), newBounds.getTop(), newEndPoint.x, newBounds.getBottom());
        }

        ChangeObjectBoundsCommand command
                = new ChangeObjectBoundsCommand(document, reportObject, normNewBounds, newEndSection, newEndPoint, fromCurrentOperation);

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, document, null);
        }

        return command;
    }



    private ChangeObjectBoundsCommand(ReportDocument document,
                                      ReportObject reportObject,
                                      TwipRect newBounds,
                                      Section newEndSection,
                                      TwipPoint newEndPoint,
                                      boolean fromCurrentOperation)
    {
        super(document, commandName, reportObject, fromCurrentOperation);
        this.newBounds = newBounds;
        // -1 stands for no end section. Only drawing objects read it back in redo, and
        // createCommand requires them to supply one.
        this.newSectionIndex = -1;
        this.newEndPoint = newEndPoint;

        if (newEndSection != null)
        {
            this.newSectionIndex = getSectionIndex(newEndSection);
        }
    }


    /**
     * Drops the sub-commands.
     */
    @Override
    protected void dispose()
    {
        sectionHeightCommand = null;
        secondSectionHeightCommand = null;
        headingCommand = null;
    }

    @Override
    protected void prepare()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getDocument());
        }

        ReportObject reportObject = getTargetObject();
        assert reportObject != null;

        // A heading is looked for only when the target is not itself a heading and is not visible.
        if (   !(reportObject instanceof FieldHeadingObject)
            && !reportObject.isVisible())
        {
            addHeadingCommand();
        }
        // The heading command, when one was built, is set up here during this command's prepare,
        // so it is ready before redo replays it.
        if (headingCommand != null)
        {
            headingCommand.setup();
        }

        // Captured before any new bounds are applied; undo writes it back.
        oldBounds = reportObject.getRect();

        // Grid move: equal bounds but a different top
        boolean isGridMove = newBounds.equals(oldBounds)
                             && oldBounds.top != newBounds.top;

        // Exactly one height rule applies: drawing objects use their own rules, visible objects go
        // through their grid container, and all others use their own section. Each rule may leave
        // its sub-command null.
        if (reportObject instanceof DrawingObject)
        {
            assert reportObject instanceof DrawingObject;
            updateDrawingBounds((DrawingObject) reportObject);
        }
        else if (reportObject.isVisible())
        {
            updateContainerSectionHeight(reportObject);
        }
        else if (!(reportObject instanceof DrawingObject))
        {
            updateSectionHeight(reportObject, isGridMove);
        }

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getDocument());
        }

    }


    @Override
    void finishPrepare()
    {
    }

    /**
     * The change is made by redo, the first time as every other.
     */
    @Override
    protected void execute()
    {
        redo();
    }

    @Override
    protected void redo()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getDocument());
        }

        // Dependent changes are replayed first, heading then section heights, and only then the
        // object's own bounds.
        if (headingCommand != null)
        {
            headingCommand.redo();
        }
        if (sectionHeightCommand != null)
        {
            sectionHeightCommand.redo();
        }

        if (secondSectionHeightCommand != null)
        {
            secondSectionHeightCommand.redo();
        }

        ReportObject reportObject = getTargetObject();
        // The object keeps its current section; only its rectangle changes.
        getDefinitionModel().setObjectBounds(reportObject, reportObject.getSection(), newBounds);

        if (reportObject instanceof DrawingObject)
        {
            DrawingObject drawingObject = (DrawingObject) reportObject;
            // newEndPoint here may be the value moved down in updateDrawingBounds, not the one
            // passed to createCommand.
            drawingObject.setEndSection(
                                  getSection(newSectionIndex) );
            drawingObject.setEndPoint(newEndPoint);
        }

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
        }
    }

    @Override
    protected void undo()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());
        }

        ReportObject reportObject = getTargetObject();

        // The object's bounds are restored before the sub-commands are undone, the reverse of
        // redo's order.
        getDefinitionModel().setObjectBounds(reportObject, reportObject.getSection(), oldBounds);

        if (headingCommand != null)
        {
            headingCommand.undo();
        }
        if (sectionHeightCommand != null)
        {
            sectionHeightCommand.undo();
        }

        if (secondSectionHeightCommand != null)
        {
            secondSectionHeightCommand.undo();
        }

        // Restore members for drawing object.
        if (reportObject instanceof DrawingObject )
        {
            DrawingObject drawingObject = (DrawingObject) reportObject;
            // oldSectionIndex and oldEndPoint were captured by updateDrawingBounds during prepare,
            // so undo needs prepare to have run.
            drawingObject.setEndSection( getSection(oldSectionIndex) );
            drawingObject.setEndPoint(oldEndPoint);
        }

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
        }
    }

    protected void assertUnreachable()
    {
        assert false;
    }

    /**
     * This method is used to adjust the section height.
     */
    protected void updateSectionHeight(ReportObject reportObject, boolean isGridMove)
    {
        // Works out the section bottom that the new bounds need and records a height command for
        // it. createIfChanged may return null, and redo and undo both check for that.
        assert !(reportObject instanceof DrawingObject);

        Section reportSection = reportObject.getSection();

        ReportDefinitionModel otwDef = getDefinitionModel();
        TwipRect heightBounds = newBounds;

        // In a multi-column section, shrink the bounds by the
        // offset of the column the object lies in
        if (reportSection.isMultiColumn())
        {
            MultiColumnInfo mci = otwDef.getMultiColumnInfo();

            int colWidth = reportSection.getWidth();
            int colGap = mci.getHorizontalGap();
            int colIndex = 0;

            // The loop steps the left edge back by one column width plus gap until it falls inside
            // the first column, then clamps negatives to 0. Example: left 5000, column width 2000,
            // gap 200 gives 5000, 2800, 600, so colIndex is 600 and rightSpace is 4400.
            for (colIndex = newBounds.getLeft(); colIndex >= colWidth; )
            {
                colIndex -= (colWidth + colGap);
            }
            if (colIndex < 0)
            {
                colIndex = 0;
            }
            int rightSpace =  newBounds.getLeft() - colIndex;

            Margins margins = new Margins(rightSpace, rightSpace, 0, 0);

            // heightBounds is used only to size the section; redo still sets the object to
            // newBounds.
            heightBounds = newBounds.shrinkBy(margins);
        }

        AdornmentProperties adorns = reportObject.getAdornmentProperties();
        // calcFullRect widens the bounds by the object's adornments, and the bottom of that full
        // rect becomes the requested section height.
        TwipRect fullRect = adorns.calcFullRect(heightBounds);

        sectionHeightCommand = ChangeSectionHeightCommand.createIfChanged(getDocument(),
                                                            reportObject.getSection(), fullRect.getBottom());
    }


    protected void addHeadingCommand()
    {
        assert !(getTargetObject() instanceof FieldHeadingObject);

        ReportObject reportObject = getTargetObject();

        // The heading is matched by the field object's name. When there is no match, no heading
        // command is built.
        FieldHeadingObject headingObject
                = getDefinitionModel().findFieldHeading(reportObject.getName());

        if (headingObject == null)
        {
            return;
        }

        // Example: a heading and a field both spanning left 100 to right 900, with new bounds from
        // left 300 to right 1100. The heading moves to left 300, right 1100 and keeps its own top
        // and bottom. If the edges did not match, the heading would stay put.
        TwipRect headingRect = headingObject.getRect();
        TwipRect fieldRect = reportObject.getRect();

        // Heading moved only if same left/right as field
        if (headingRect.getLeft() != fieldRect.getLeft()
            || headingRect.getRight() != fieldRect.getRight())
        {
            return;
        }

        //Otherwise, set up to move the heading
        TwipRect newHeadingRect = new TwipRect(newBounds.getLeft(),
                                               headingRect.getTop(),
                                               newBounds.getRight(),
                                               headingRect.getBottom());

        // The heading's command has no end section and a (0,0) end point, and it takes this
        // command's aggregate flag.
        headingCommand = createCommand(getDocument(),
                                       headingObject, newHeadingRect,
                                       null, new TwipPoint(0,0),
                                       isAggregate());
    }

    protected void updateDrawingBounds(DrawingObject drawingObject )
    {
        // Saved here during prepare so that undo can put the end section and end point back.
        oldSectionIndex = getSectionIndex(drawingObject.getEndSection());
        oldEndPoint = drawingObject.getEndPoint();
        assert oldEndPoint != null;

        AdornmentProperties adornments = drawingObject.getAdornmentProperties();
        TwipRect fullRect = adornments.calcFullRect(newBounds);
        int newSectionHeight = 0;

        // Lines set the section height from the bottom of the bounding rect.
        // Boxes use the top of the bounding rect unless they are thin.

        if (drawingObject instanceof LineObject && ((LineObject) drawingObject).isHorizontal())
        {
            // A horizontal line asks for its section to reach the bottom of its full rect. Drawing
            // objects that are neither horizontal lines nor boxes get no section height command.
            sectionHeightCommand = ChangeSectionHeightCommand.createIfChanged(getDocument(),
                                                                drawingObject.getSection(), fullRect.getBottom() );

        }
        else if (drawingObject instanceof BoxObject )
        {
            // Example with line width 20: a full rect from 100 to 130 is 30 high, which is no more
            // than 40, so the height is its bottom, 130. A rect from 100 to 500 is taller, so the
            // height is 100 + 20 = 120.
            int lineWidth = adornments.getLineWidth();

            // First adjust height.
            if (fullRect.getHeight() <= lineWidth * 2)
            {
                newSectionHeight = fullRect.getBottom();
            }
            else
            {
                newSectionHeight = fullRect.getTop() + lineWidth;
            }

            sectionHeightCommand = ChangeSectionHeightCommand.createIfChanged(getDocument(),
                                                                drawingObject.getSection(), newSectionHeight);

            // An end point above the line width is moved down to the line width. The end section
            // is then asked, through a second sub-command, to be that height.
            if (newEndPoint.y < lineWidth )
            {
                Section nextSection = getSection(newSectionIndex);

                newEndPoint = new TwipPoint(newEndPoint.x, lineWidth);
                fullRect.growBy(0, lineWidth - newEndPoint.y);

                secondSectionHeightCommand
                        = ChangeSectionHeightCommand.createIfChanged(getDocument(),
                                                       nextSection, lineWidth );
            }

        }
    }

    protected void updateContainerSectionHeight(ReportObject reportObject)
    {
        if (reportObject.isVisible())
        {
            GridObject gridContainerObject = reportObject.getGridObject();
            if (gridContainerObject != null)
            {
                // Example: an object growing from 300 to 500 high inside a grid whose bottom is at
                // 2000 asks for a height of 2200. The grid's section is resized, not the object's
                // own.
                int deltaHeight = newBounds.getHeight() - reportObject.getHeight();
                int newBottom
                        = gridContainerObject.getRect().getBottom() + deltaHeight;

                sectionHeightCommand = ChangeSectionHeightCommand.createIfChanged(getDocument(),
                                                                    gridContainerObject.getSection(), newBottom);
            }
            else
            {
                // A visible object that has no grid container cannot be resized, so the command
                // fails here.
                throw new GeneralException("JRC00000960",
                                           "",
                                           ReportDefinitionResources.getFactory(),
                                           "ReportModificationError3",
                                           getCommandName());
            }
        }
    }


}

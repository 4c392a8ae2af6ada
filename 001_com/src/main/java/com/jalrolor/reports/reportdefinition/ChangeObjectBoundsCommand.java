package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Changes the bounds of a report object.
 */
public class ChangeObjectBoundsCommand extends AggregatableChangeObjectCommand
{
    private static String commandName = "ChangeObjectBoundsCommand";
    private static Logger log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand."
            + ChangeObjectBoundsCommand.commandName);

    private TwipRect newBounds;
    private TwipRect oldBounds;

    private int newSectionIndex;
    private int oldSectionIndex;
    
    private TwipPoint newEndPoint;
    private TwipPoint oldEndPoint;
    
    private ReportCommand sectionHeightCommand = null;
    private ReportCommand secondSectionHeightCommand = null;
    private ReportCommand headingCommand = null;

    /**
     *  Creates a new ChangeObjectBoundsCommand for a ReportObject
     *  parameter reportObject : must be non-null
     *  parameter newBounds : must be non-null
     *  parameter newEndSection : can be null for non-drawing objects, otherwise must be non-null
     *  parameter newEndPoint : can be null for non-drawing objects, otherwise must be non-null
     */
    public static AggregatableChangeObjectCommand create(ReportDocument reportDocument, ReportObject reportObject, TwipRect newBounds, Section newEndSection, TwipPoint newEndPoint, boolean setupAggregateCommand)
        throws InvalidArgumentException
    {
        if (log.isEnabled(logLevel))
        {
            Object[] args = { "reportObject=" + reportObject,
                              "newBounds="+newBounds,
                              "newEndSection="+newEndSection,
                              "newEndPoint="+newEndPoint};
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, null, true, reportDocument, args);
        }
        if ((reportDocument == null) || (reportObject == null) || (newBounds == null))
        {
            throw new InvalidArgumentException();
        }
        if (reportObject.isCrossTabLike() && (newEndSection == null || newEndPoint == null))
        {
            throw new InvalidArgumentException( ReportDefinitionResources.getFactory(), "DrawingObjectRequiresEndSectionAndPoint");
        }

        TwipRect bounds = newBounds;
    
        // Special case for a drawing object whose end lies in its own section:
        // the bounds run from the new top left to the new end point.
        if (reportObject.isCrossTabLike() && reportObject.getSection() == newEndSection)
        {
            bounds = new TwipRect(newBounds.topLeft(), newEndPoint);
        }

        ChangeObjectBoundsCommand cmd = new ChangeObjectBoundsCommand(reportDocument, reportObject, bounds, newEndSection, newEndPoint, setupAggregateCommand);
        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, cmd, false, reportDocument, null);
        }
        return cmd;
    }

    /**
     * Creates a new ChangeObjectBoundsCommand
     */
    private ChangeObjectBoundsCommand(ReportDocument reportDocument, ReportObject reportObject, TwipRect newBounds, Section newSection, TwipPoint newEndPoint, boolean createAggregate)
    {
        super(reportDocument, commandName, reportObject, createAggregate);
        this.newBounds = newBounds;

        // -1 stands for no end section, which is the case for non-drawing objects.
        this.newSectionIndex = -1;
        this.newEndPoint = newEndPoint;

        if (newSection != null)
        {
            this.newSectionIndex = getSectionIndex(newSection);
        }
    }


    /**
     * Releases cached information.
     */
    @Override
    protected void release()
    {
        // Drops the child commands; after this, redo and undo no longer pass changes on to them.
        this.sectionHeightCommand = null;
        this.secondSectionHeightCommand = null;
        this.headingCommand = null;
    }

    /**
     * Sets up the command.
     */
    @Override
    void prepareChange() throws CrystalException
    {
        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(log, logLevel, commandName, this, true, getReportDocument());
        }

        // get the report object.
        ReportObject rdReportObject = getReportObject();
        CrystalAssert.a(rdReportObject != null);

        // Headings and grid objects never drag along a field heading of their own.
        if (!rdReportObject.isFieldHeading() && !rdReportObject.isGridLike())
        {
            // create field heading command if needed
            createFieldHeadingCommand();
        }

        if (headingCommand != null)
        {
            headingCommand.prepare();
        }

        // get old bounds
        oldBounds = rdReportObject.getBounds();
        
        // Special case where size has not changed but y-value has.
        boolean heightOnlyChanged = (newBounds.equals(oldBounds) && oldBounds.top != newBounds.top);
        
        // if the section's height will change, we have to create the ChangeSectionHeightCommand
        if (rdReportObject.isCrossTabLike())
        {
            CrystalAssert.a(rdReportObject instanceof DrawingObject);
            updateDrawingObjectHeight((DrawingObject)rdReportObject);
        }
        else if(rdReportObject.isGridLike())
        {
            updateGridObjectHeight(rdReportObject);
        }
        else if (!rdReportObject.isCrossTabLike())
        {
            // We handle all other move types for a non-drawing item the same way here.
            updateHeightForObject(rdReportObject, heightOnlyChanged);
        }

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(log, logLevel, commandName, this, false, getReportDocument());
        }
    }

    @Override
    void prepareAggregate() {
    }

    /**
     * Executes the command.
     */
    @Override
    protected void redo()
        throws CrystalException
    {
        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(log, logLevel, commandName, this, true, getReportDocument());
        }
        // Headings and section heights are changed first, so the sections are already big enough
        // when the object is moved.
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

        // get the report object.
        ReportObject rdReportObject = getReportObject();

        // Perform the move
        getCurrentReportDefinition().setObjectBounds(rdReportObject, rdReportObject.getSection(), newBounds);
        
        // move the endSection and endPoint if we have to
        if (rdReportObject.isCrossTabLike())
        {
            DrawingObject drawingObject = (DrawingObject) rdReportObject;
            drawingObject.setEndSection(getSection(newSectionIndex));
            drawingObject.setEndPoint(newEndPoint);
        }

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(log, logLevel, commandName, this, false, getReportDocument());
        }
    }

    /**
     * Undoes the effects of the command.
     */
    @Override
    protected void undo()
        throws CrystalException
    {
        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(log, logLevel, commandName, this, true, getReportDocument());
        }
	// get the report object.
        ReportObject rdReportObject = getReportObject();
        // The object is restored before the child commands are undone, which is the reverse of the
        // order used in redo.
        getCurrentReportDefinition().setObjectBounds(rdReportObject, rdReportObject.getSection(), oldBounds);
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

        // move the endSection and endPoint if we have to
	if (rdReportObject.isCrossTabLike())
        {
            DrawingObject drawingObject = (DrawingObject) rdReportObject;
            drawingObject.setEndSection(getSection(oldSectionIndex));
            drawingObject.setEndPoint(oldEndPoint);
        }


        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(log, logLevel, commandName, this, false, getReportDocument());
        }
    }

    protected void rejectUnsupported() {
       CrystalAssert.a(false); // this method should never be called
    }
    
    /**
     * Creates a ChangeSectionHeightCommand so that the section of a non-drawing object can grow to fit the new bounds. The
     * object passed to this method must be a non-drawing object.
     */
    protected void updateHeightForObject(ReportObject rdReportObject, boolean heightOnlyChanged)
        throws CrystalException
    {
        CrystalAssert.a(!rdReportObject.isCrossTabLike());
        
        Section rdSection = rdReportObject.getSection();

        ReportDefinition rd = getCurrentReportDefinition();
        rd.clearCache();
        TwipRect heightBounds = newBounds;
        // If its a multi-column section we need to adjust the snap left if it is in the wrong column.
        if(rdSection.isMultiColumn())
        {
            MultiColumnInfo multiCol = rd.getMultiColumnInfo();
            int colWidth = rdSection.getAvailableWidth();
            int spacing = multiCol.getHorizontalGap();
            // This code will work even if the spacing for some reason is 0.
            int column = 0;
            // Subtracts one column-and-spacing stride at a time. For example, with left 2500,
            // width 1000 and spacing 200: 2500 becomes 1300, then 100, which is the offset within
            // the column.
            for (column = newBounds.getLeft(); column >= colWidth; column=column-(colWidth+spacing))
            {
                // We are just counting what column we are in.
            }
            if (column < 0)
            {
                column = 0;
            }
            // The left and right edges are both moved in by this amount for the height check only;
            // the object keeps the bounds it was given.
            int leftDiff = newBounds.getLeft() - column;
            Margins deflateAmount = new Margins(leftDiff,leftDiff,0,0); // We are only "deflating" the left and right
            heightBounds = newBounds.deflate(deflateAmount);
        }

        TwipRect objBounds = rdReportObject.getAdornmentProperties().calcFullRect(heightBounds);
        
        // Now we have the final bounds, see if the section has to grow taller
        sectionHeightCommand = ChangeSectionHeightCommand.createIfGreater(getReportDocument(), rdReportObject.getSection(), objBounds.getBottom());
        
    }

    /**
     * Creates a command that moves the field heading along with the object, if both are aligned.
     */
    protected void createFieldHeadingCommand()
        throws ReportModificationException
    {
        CrystalAssert.a(!getReportObject().isFieldHeading());

        // Determine if field heading will follow the field
        ReportObject rdReportObject = getReportObject();
        FieldHeadingObject fho = getCurrentReportDefinition().getFieldHeadingObject(rdReportObject.getName());
        if (fho == null)
        {
            return;
        }
        
        TwipRect fhoBounds = fho.getBounds();
        TwipRect objBounds = rdReportObject.getBounds();

        // The heading follows only when its left and right edges match the object's exactly.
        if ((fhoBounds.getLeft() != objBounds.getLeft()) ||
            (fhoBounds.getRight() != objBounds.getRight()))
        {
            // don't create a command that changes the field heading
            // if the object and the heading are not aligned to begin with.
            return;
        }

        TwipRect adjBounds = new TwipRect(newBounds.getLeft(), fhoBounds.getTop(),
                                          newBounds.getRight(), fhoBounds.getBottom());

        try
        {

            // The heading is never a drawing object, so the end section can be null; the (0,0) end
            // point only fills the parameter.
            headingCommand = create(getReportDocument(), fho, adjBounds, null, new TwipPoint(0,0), super.isUndoable());
        }
        catch (InvalidArgumentException iae)
        {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ChangeObjectBoundsCommandInvalidArg");
        }
    }

    /**
     * Creates the ChangeSectionHeightCommands needed for a drawing object. The object passed to this method must be a
     * drawing object.
     */
    protected void updateDrawingObjectHeight(DrawingObject rdReportObject)
        throws CrystalException
    {
        // remember the old end section and end point
        oldSectionIndex = getSectionIndex(rdReportObject.getEndSection());
        oldEndPoint = rdReportObject.getEndPoint();
        CrystalAssert.a(oldEndPoint != null);
        
        AdornmentProperties rdAdornmentProperties = rdReportObject.getAdornmentProperties();
        TwipRect objBounds = rdAdornmentProperties.calcFullRect(newBounds);
        
        // Create ChangeSectionHeightCommand if needed
        if (rdReportObject.isLineObject() && ((LineObject)rdReportObject).usesTopLine())
        {
            sectionHeightCommand = ChangeSectionHeightCommand.createIfGreater(getReportDocument(), rdReportObject.getSection(), objBounds.getBottom());
        }
        else if (rdReportObject.isBoxObject())
        {
            int lineWeight = rdAdornmentProperties.getLineWidth();
            int newHeight;
            
            // For a box taller than two line widths, only the top edge plus its line has to fit in
            // the start section. For example, with top 100 and weight 20, a height above 40 needs
            // 120.
            if (objBounds.getHeight() > 2 * lineWeight)
            {
                newHeight = objBounds.getTop() + lineWeight;
            }
            else
            {
                newHeight = objBounds.getBottom();
            }
            sectionHeightCommand = ChangeSectionHeightCommand.createIfGreater(getReportDocument(), rdReportObject.getSection(), newHeight);
            
            // Check for end section
            if (newEndPoint.y < lineWeight) 
            {
                // if we get here, ChangeSectionHeightCommand is definitely required
                Section newEndRDSection = getSection(newSectionIndex);
                
                // Force end y to be at least lineWeight
                newEndPoint = new TwipPoint(newEndPoint.x, lineWeight);
                objBounds.growByAmounts(0, lineWeight - newEndPoint.y);
                secondSectionHeightCommand = ChangeSectionHeightCommand.createIfGreater(getReportDocument(), newEndRDSection, lineWeight);
            }
        }
    }
    
    /**
     *  This method creates the dependent ChangeSectionHeightCommand for parent GridObject and stores in sectionHeightCommand
     */
    protected void updateGridObjectHeight(ReportObject rdReportObject) throws CrystalException
    {
        if(rdReportObject.isGridLike())
        {
            GridObject grid = rdReportObject.getGridObject();
            if (grid == null)
            {
                    throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", new String[] { getCommandName() });
            }
            
            // find how much the bounds of the whole grid will change
            int boundsChangedY = (newBounds.getHeight() - rdReportObject.getBaseHeight());
            int boundsChangedX = (newBounds.getWidth() - rdReportObject.getBaseWidth());

            int grid_newHeight = grid.getBounds().getBottom() + boundsChangedY;

            // Create ChangeSectionHeightCommand
            sectionHeightCommand =
                ChangeSectionHeightCommand.createIfGreater(getReportDocument(), grid.getSection(), grid_newHeight);
        }
    }

}

package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.Color;

/**
 *  Changes the background colour of the areas in a cross-tab matching the
 *  specified group-level.<p>
 *  This command operates on a report object group that must be represented by 
 *  an instance of <code>CrossTabObject</code>.
 */
public class ChangeCrossTabGroupColourCommand extends AggregatableChangeObjectCommand
{
    
    /**
     * Creates a ChangeCrossTabGroupColourCommand object.
     * 
     * @param cross_tab_box cross-tab that owns the group we wish to change.
     * @param backgroundColor the new background colour for areas.
     * @param groupIndex group level.
     * @param column true if this is a column, false for a row.
     * @param validateTarget whether the target of the command is validated.
     * @return the created command
     * @throws CrystalException thrown if the command is invalid. For example if groupIndex
     * is out of range.
     */
    public static AggregatableChangeObjectCommand create(CrossTabObject cross_tab_box,
            Color backgroundColor,
            int groupIndex, 
            boolean column, 
            boolean validateTarget)
            throws CrystalException
    {
        // make sure that invoker sent the correct values.
        if ( cross_tab_box == null)
        {
            // backgroundColor is not checked, so a null colour is passed on to the group as is.
            throw new InvalidArgumentException();
        }
        ChangeCrossTabGroupColourCommand command = new ChangeCrossTabGroupColourCommand(cross_tab_box, 
                backgroundColor, groupIndex, column, validateTarget);
        command.checkTargetExists();
        return command;
    }

    /**
     * Private constructor.
     */
    private ChangeCrossTabGroupColourCommand(CrossTabObject cross_tab_box,
            Color backgroundColor,
            int groupIndex, 
            boolean column, 
            boolean validateTarget)
    {
        super(cross_tab_box.getDocument(), "ChangeCrossTabGroupColourCommand", cross_tab_box, validateTarget);
        this.column =column;
        this.groupIndex = groupIndex;
        this.newColour = backgroundColor;
     }

    /**
     * Checks if this command can be executed.
     * An InvalidArgumentException is raised if this command is invalid.
     */
    @Override
    public void checkTargetExists() throws InvalidArgumentException
    {
        // We only need to verify that the group index is valid.
        CrossTabObject oCrossTabObject = (CrossTabObject)this.getReportObject();
        ChangeGridObjectCommand.Validator.validateGroupIndex(oCrossTabObject, this.groupIndex, this.column);
    }

    /**
     * Prepares the change for commit.
     * @throws CrystalException
     */
    @Override
    void prepareChange() throws CrystalException
    {
        //let's validate the command at this point.
        this.checkTargetExists();
    }

    /**
     * Prepares the command to be aggregated.
     * @throws CrystalException
     */
    @Override
    void prepareAggregate() throws CrystalException
    {
        // remember the old colour so that we can undo.
        this.oldColour = this.findGroup().getColor();
    }
    
    /**
     * redo a grid change
     */
    @Override
    protected void redo()
    {
        this.findGroup().setColor(this.newColour);
    }

    /**
     * undo a grid change.
     */
    @Override
    protected void undo()
    {
        this.findGroup().setColor(this.oldColour);
    }

    /**
     * @return the GridGroup object.
     */
    private GridGroup findGroup()
    {
        GridObject gridBox = (GridObject)this.getReportObject();
        GridGroup group = gridBox.getGroup (this.groupIndex, this.column);
        // The group is looked up again on each call rather than held, and must still exist at that
        // index.
        CrystalAssert.assertTrue (group != null);
        return group;
    }

    //////////////////////////////////////////////////////////////////////////////
    
    private final Color newColour;        // the new background colour
    private Color oldColour;       // old background colour
    private final int groupIndex;                 // which group we are in
    private final boolean column;          // are we horizontal or vertical?
    
}

/*
 * Sets the colour of one row or column group in a cross-tab as an aggregatable, undoable command.
 * create validates the group index, captureOldState records the group's current colour,
 * performCommand applies the new one and undoCommand restores the saved one.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.Color;

public class ChangeCrossTabGroupColourCommand extends AggregatableChangeObjectCommand
{
    private final Color newColour;
    private Color oldColour;
    private final int groupIndex;
    private final boolean isSecondary;
    
    private ChangeCrossTabGroupColourCommand(final CrossTabObject crossTabObject, final Color newColour, final int groupIndex, final boolean isSecondary, final boolean aggregate) {
        super(crossTabObject.getReportDocument(), "ChangeCrossTabGroupColourCommand", crossTabObject, aggregate);
        this.isSecondary = isSecondary;
        this.groupIndex = groupIndex;
        this.newColour = newColour;
    }
    
    /**
     * Only the cross-tab is asserted non-null, and only with assertions enabled; the index and
     * side are checked by validate before the command is returned.
     */
    public static AggregatableChangeObjectCommand create(final CrossTabObject crossTabObject, final Color colour, final int groupIndex, final boolean isSecondary, final boolean aggregate) throws CrystalException {
        assert crossTabObject != null;
        final ChangeCrossTabGroupColourCommand changeCrossTabGroupColourCommand = new ChangeCrossTabGroupColourCommand(crossTabObject, colour, groupIndex, isSecondary, aggregate);
        changeCrossTabGroupColourCommand.validate();
        return changeCrossTabGroupColourCommand;
    }
    
    @Override
    protected void validate() {
        ChangeGridObjectCommand.Validator.validateGroupIndex((CrossTabObject)this.getTargetObject(), this.groupIndex, this.isSecondary);
    }
    
    /**
     * Repeats the same group index check that ran at creation.
     */
    @Override
    void revalidate() {
        this.validate();
    }
    
    @Override
    void captureOldState() {
        this.oldColour = this.getTargetGroup().getColour();
    }
    
    @Override
    protected void performCommand() {
        this.getTargetGroup().setColour(this.newColour);
    }
    
    @Override
    protected void undoCommand() {
        this.getTargetGroup().setColour(this.oldColour);
    }
    
    /**
     * Resolves the group by index and side on each call instead of keeping a reference, so perform
     * and undo act on the group at that position when they run.
     */
    private GridGroup getTargetGroup() {
        final GridGroup group = ((GridObject)this.getTargetObject()).getGroupAt(this.groupIndex, this.isSecondary);
        CrystalAssert.ASSERT(group != null);
        return group;
    }
}

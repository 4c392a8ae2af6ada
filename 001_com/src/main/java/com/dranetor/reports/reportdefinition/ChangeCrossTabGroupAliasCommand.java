/*
 * Renames one row or column group of a cross-tab as an aggregatable, undoable command. create
 * rejects a missing cross-tab or a blank alias and then runs validate, which checks the group
 * index and whether the alias is free. captureOldState saves the group's current name,
 * performCommand sets the new one and undoCommand puts the saved name back.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.common.GeneralException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class ChangeCrossTabGroupAliasCommand extends AggregatableChangeObjectCommand
{
    private int groupIndex;
    private boolean isSecondary;
    private String newAlias;
    private String oldAlias;
    
    private ChangeCrossTabGroupAliasCommand(final CrossTabObject crossTabObject, final int groupIndex, final boolean isSecondary, final String newAlias, final boolean aggregate) {
        super(crossTabObject.getReportDocument(), "ChangeCrossTabGroupAliasCommand", crossTabObject, aggregate);
        this.groupIndex = groupIndex;
        this.isSecondary = isSecondary;
        this.newAlias = newAlias;
    }
    
    public static AggregatableChangeObjectCommand create(final CrossTabObject crossTabObject, final String alias, final int groupIndex, final boolean isSecondary, final boolean aggregate) throws CrystalException {
        // A whitespace-only alias counts as blank, but an accepted alias is stored untrimmed, so "
        // Sales " keeps its spaces.
        if (null == crossTabObject || null == alias || 0 == alias.trim().length()) {
            throw ExceptionFactory.invalidArgumentException("JRC00003213");
        }
        final ChangeCrossTabGroupAliasCommand changeCrossTabGroupAliasCommand = new ChangeCrossTabGroupAliasCommand(crossTabObject, groupIndex, isSecondary, alias, aggregate);
        changeCrossTabGroupAliasCommand.validate();
        return changeCrossTabGroupAliasCommand;
    }
    
    @Override
    void validate() {
        final CrossTabObject crossTabObject = (CrossTabObject)this.getTargetObject();
        ChangeGridObjectCommand.Validator.validateGroupIndex(crossTabObject, this.groupIndex, this.isSecondary);
        String s = null;
        Object[] array = null;
        // Beyond the shared index check, index 0 is refused outright; any other index fails when
        // isNameTaken reports the alias as used, given the group's own index and side.
        if (this.groupIndex == 0) {
            s = "InvalidGridGroupIndex";
            array = new Object[] { new Integer(0) };
        }
        else if (CrossTabDefinition.isNameTaken(crossTabObject.getGridDefinition(), this.newAlias, this.groupIndex, this.isSecondary)) {
            s = "GroupAliasAlreadyUsed";
            array = new Object[] { this.newAlias };
        }
        if (s != null) {
            throw new GeneralException("JRC00000923", "", ReportDefinitionResources.getFactory(), s, array);
        }
    }
    
    @Override
    void revalidate() {
        this.validate();
    }
    
    @Override
    void captureOldState() {
        this.oldAlias = this.getTargetGroup().getName();
    }
    
    @Override
    protected void performCommand() {
        this.getTargetGroup().setName(this.newAlias);
    }
    
    @Override
    protected void undoCommand() {
        this.getTargetGroup().setName(this.oldAlias);
    }
    
    /**
     * Looks the group up afresh from the stored index and side on every call, so it acts on
     * whatever group sits at that position at that moment.
     */
    private GridGroup getTargetGroup() {
        final GridGroup group = ((GridObject)this.getTargetObject()).getGroupAt(this.groupIndex, this.isSecondary);
        CrystalAssert.ASSERT(group != null);
        return group;
    }
}

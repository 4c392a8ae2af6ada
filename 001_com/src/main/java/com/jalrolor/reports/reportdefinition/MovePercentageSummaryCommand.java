/*
 * Undoable command that moves a percentage summary field object to another grouping level by
 * giving it a freshly built hierarchical summary definition. createCommand checks its arguments
 * and runs validate before returning the command. prepare then records the definition's default
 * index and percent base and works out the percent base to use at the target. redo and undo both
 * go through moveSummary, which rebuilds the summary from the current definition with only the
 * level and limit changed, so the other summary settings carry over in either direction.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

class MovePercentageSummaryCommand extends ChangeObjectCommand
{

    /**
     * Grouping level the summary is moved to; createCommand rejects negative values.
     */
    private int targetIndex;
    private int originalIndex;
    /**
     * Percent base used after the move. It is -1 until prepare runs, and prepare asserts that it
     * is still -1, so prepare is expected to run once per command.
     */
    private int currentIndex;
    private int originalLimit;

    static ReportCommand createCommand(ReportDocument rptDoc, FieldObject target, int newIndex) throws InvalidArgumentException
    {
        if (rptDoc == null || target == null || newIndex < 0)
        {
            throw new InvalidArgumentException();
        }

        ChangeObjectCommand command = new MovePercentageSummaryCommand(rptDoc, target, newIndex);
        command.validate();
        return command;
    }

    private MovePercentageSummaryCommand(ReportDocument rptDoc, FieldObject target, int index)
    {
        super(rptDoc, "MovePercentageSummaryCommand", target); //$NON-NLS-1$
        this.targetIndex = index;
        this.currentIndex = -1;
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    public void validate() throws InvalidArgumentException
    {
        super.validate();

        // Only summary definitions are accepted, because prepare and moveSummary cast to
        // SummaryFieldDefinition.
        FieldDefinition fieldDef = ((FieldObject) this.getReportObject()).getFieldDefinition();
        if ((fieldDef instanceof SummaryFieldDefinition) == false)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidFieldDefinition");
        }
    }

    @Override
    protected void prepare() throws CrystalException
    {
        validate();
        SummaryFieldDefinition summaryFieldDefinition = (SummaryFieldDefinition) ((FieldObject) this.getReportObject()).getFieldDefinition();
        this.originalIndex = summaryFieldDefinition.getDefaultIndex();
        this.originalLimit = summaryFieldDefinition.getPercentBase();
        CrystalAssert.assertTrue(this.originalIndex >= this.originalLimit);

        CrystalAssert.assertTrue(this.currentIndex == -1);
        CrystalAssert.assertTrue(this.targetIndex >= 0);
        // Keeps the old percent base but caps it below the target level and floors it at 0. With
        // limit 2 and target 5 the result is 2; with limit 2 and target 1 it is 0; with target 0
        // it is first -1 and then 0.
        this.currentIndex = this.originalLimit;
        if (this.currentIndex >= this.targetIndex)
        {
            this.currentIndex = this.targetIndex - 1;
        }
        if (this.currentIndex < 0)
        {
            this.currentIndex = 0;
        }
    }

    @Override
    protected void redo() throws CrystalException
    {
        this.moveSummary(this.targetIndex, this.currentIndex);
    }

    @Override
    protected void undo() throws CrystalException
    {
        // Restores both the original level and the original percent base, not the values computed
        // in prepare.
        this.moveSummary(this.originalIndex, this.originalLimit);
    }

    private void moveSummary(int index, int limit)
    {
        ReportDefinition rptDefn = this.getCurrentReportDefinition();
        CrystalAssert.assertTrue(rptDefn != null);
        IFieldManager fieldMgr = rptDefn.getFieldManager();
        CrystalAssert.assertTrue(fieldMgr != null);
        FieldObject targetFieldObject = (FieldObject) this.getReportObject();
        FieldDefinition definition = targetFieldObject.getFieldDefinition();
        CrystalAssert.assertTrue(definition instanceof SummaryFieldDefinition);
        SummaryFieldDefinition summaryDefinition = (SummaryFieldDefinition) definition;
        FieldDefinition newSummaryDef = fieldMgr.createHierarchicalSummaryField(rptDefn
            .getAreaPairFromGroupingLevel(index), summaryDefinition.getField(),
            summaryDefinition.getOperation(), summaryDefinition
                .getSecondField(), summaryDefinition.getParameter(),
            summaryDefinition.getHierarchicalType(), limit,
            summaryDefinition.isPercentage());
        // Swaps in the new definition, then marks the report's fields in use as invalid so that
        // they are recomputed for the changed definition.
        targetFieldObject.setFieldDefinition(newSummaryDef);
        this.getCurrentReportDefinition().invalidateFieldsInUse();
    }

}

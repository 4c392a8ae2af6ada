package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class GridMoveCommand extends ClearObjectCommand
{
    // New owner to set on the chart operand, if any
    private ReportGridBase target = null;


    /**
     * Registered under the name "ClearAnalysisObjectCommand".
     */
    protected GridMoveCommand(ReportDocument document, ConnectionTarget object, boolean clear)
    {
        super(document, object, "ClearAnalysisObjectCommand", clear);
    }


    /*package*/ void setTarget(ReportGridBase owner)
    {
        target = owner;
    }


    public void clearTarget()
    {
        target = null;
    }


    @Override
    public void execute() throws CrystalException
    {
        // The base clear runs first. The operand is re-pointed only when a target was set.
        super.execute();

        FieldDefinition field = (FieldDefinition) getObject();

        if (target != null)
        {
            FieldFormula formula = field.getOwnerPart();
            ReportPartBase operand = formula.getChartData();
            // THIRD needs a GroupObject operand and a ReportField target. FOURTH needs a
            // ReportElementBase2 operand and a ReportOwner target. Other kinds leave the operand
            // unchanged.
            FieldSourceKind fscode = formula.getChartSettings();

            //set the target on the operand, too
            if (fscode == FieldSourceKind.THIRD)
            {
                CrystalAssert.assertTrue(operand instanceof GroupObject);

                GroupObject groupOperand = (GroupObject)operand;

                CrystalAssert.assertTrue(target instanceof ReportField);

                ReportField newRef = (ReportField)target;
                // The container is changed before the check. When the exception is thrown, the
                // operand already refers to newRef.
                groupOperand.setContainer(newRef);
                // check that the new group object is a valid one
                if (newRef.getGroupField(groupOperand.getItemIndex()) == null)
                {
                    String[] args = { getDescription(), target.getName() };
                    throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
                }
            }
            else if (fscode == FieldSourceKind.FOURTH)
            {
                CrystalAssert.assertTrue(operand instanceof ReportElementBase2);
                ReportElementBase2 rp = (ReportElementBase2) operand;
                rp.setOwner((ReportOwner) target);
            }
        }
    }
}

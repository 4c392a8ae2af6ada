/*
 * Implements a clear command for a field that, when a target grid has been set, also moves the
 * field's chart operand to that target after the base clear has run. The owner part's chart
 * settings kind decides which operand changes: THIRD rebinds a cross-tab value grid to a cross-tab
 * target, FOURTH reassigns the owner of a grid element, and any other kind leaves the operand
 * alone.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.OlapGridObject;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class GridMoveCommand extends ClearObjectCommand
{
    // New owner to set on the chart operand, if any
    private com.jalrolor.reports.reportdefinition.GridObject target = null;


    protected GridMoveCommand(ReportDocument document, com.jalrolor.reports.reportdefinition.ReportObject object, boolean clear)
    {
        super(document, object, "ClearAnalysisObjectCommand", clear);
    }


    /*package*/ void setTarget(com.jalrolor.reports.reportdefinition.GridObject owner)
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
        super.execute();

        // The command's object must be a FieldDefinition, or this cast fails.
        FieldDefinition field = (FieldDefinition) getObject();

        // With no target set, execute performs only the base clear.
        if (target != null)
        {
            com.jalrolor.reports.reportdefinition.AnalysisObjectDefinition formula = field.getOwnerPart();
            ReportPartBase operand = formula.getChartData();
            // Kinds are compared by identity, which works because FieldSourceKind.fromCode returns
            // shared instances for known codes.
            FieldSourceKind fscode = formula.getChartSettings();

            //set the target on the operand, too
            if (fscode == FieldSourceKind.THIRD)
            {
                CrystalAssert.assertTrue(operand instanceof com.jalrolor.reports.reportdefinition.CrossTabValueGridDefinition);

                com.jalrolor.reports.reportdefinition.CrossTabValueGridDefinition groupOperand = (com.jalrolor.reports.reportdefinition.CrossTabValueGridDefinition)operand;

                CrystalAssert.assertTrue(target instanceof com.jalrolor.reports.reportdefinition.CrossTabObject);

                com.jalrolor.reports.reportdefinition.CrossTabObject newRef = (com.jalrolor.reports.reportdefinition.CrossTabObject)target;
                // The container is set before the check below, so if the check throws, the operand
                // already points at the new target.
                groupOperand.setContainer(newRef);
                // check that the new group object is a valid one
                if (newRef.getGroupField(groupOperand.getItemIndex()) == null)
                {
                    // The error message names this command's description and the target's name.
                    String[] args = { getDescription(), target.getName() };
                    throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
                }
            }
            else if (fscode == FieldSourceKind.FOURTH)
            {
                CrystalAssert.assertTrue(operand instanceof ReportElementBase2);
                ReportElementBase2 rp = (ReportElementBase2) operand;
                rp.setOwner((OlapGridObject) target);
            }
        }
    }
}

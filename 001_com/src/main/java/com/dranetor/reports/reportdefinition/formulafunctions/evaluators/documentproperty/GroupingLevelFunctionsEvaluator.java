/*
 * Computes a field's grouping level: the position of the first report group whose condition field
 * is the given field, counted from 1, or 0 when no group uses it. Argument 0 must be a field
 * reference that resolves to a FieldDefinition; any other operand is rejected as a bad argument at
 * index 0. The groups are read from the report definition reached through the environment's
 * formula client. A single instance is shared through getInstance.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.evaluators.documentproperty;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IGroupRegion;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;
import com.priterio.reportformulacomponent.FunctionEvaluator;
import com.priterio.reportformulacomponent.formulafunctions.FormulaFunctionResources;
import com.priterio.reportformulacomponent.formulafunctions.documentproperty.GroupingLevelFunctions;

public class GroupingLevelFunctionsEvaluator implements FunctionEvaluator<GroupingLevelFunctions> {
    private GroupingLevelFunctionsEvaluator()
    {

    }

    private static GroupingLevelFunctionsEvaluator instance = new GroupingLevelFunctionsEvaluator();

    public static GroupingLevelFunctionsEvaluator getInstance() {
        return instance;
    }

    public FormulaValue evaluate(FormulaValueReference[] evaluatedArgs, FormulaEnvironment formulaEnv, GroupingLevelFunctions function) throws FormulaFunctionCallException {
        // The cast requires argument 0 to arrive as an OperandFieldReference that names a field,
        // not as an already evaluated value.
        OperandField specifiedField = ((OperandFieldReference)evaluatedArgs[0]).getOperandField();
        if (!(specifiedField instanceof FieldDefinition))
        {
            throw new FormulaFunctionArgumentException("JRC00002545", "", FormulaFunctionResources.getFactory(), "FieldRequiredHere", 0);
        }

        FieldDefinition specifiedFieldDef = (FieldDefinition)specifiedField;
        IReportDefinition reportDefinition = ((ReportFormulaClient)formulaEnv.getFormulaClient()).getReportDefinition();
        int groupCount = reportDefinition.getGroupCount();
        for (int i = 0; i < groupCount; i++)
        {
            IGroupRegion groupRegion = reportDefinition.getGroupRegion(i);
            assert(groupRegion != null);
            // Identity comparison: only the very FieldDefinition object held by the group's
            // options matches, and an equal but separate object does not.
            if (specifiedFieldDef == groupRegion.getGroupOptions().getConditionField())
            {
                // Group indexes start at 0, so the level is i + 1. For example, with 3 groups and
                // the field conditioning the group at index 1, the result is 2. If several groups
                // use the field, the first match wins.
                return NumberValue.fromLong(i + 1);
            }
        }
        // The field is not a group condition field.

        return NumberValue.fromLong(0);

    }
}

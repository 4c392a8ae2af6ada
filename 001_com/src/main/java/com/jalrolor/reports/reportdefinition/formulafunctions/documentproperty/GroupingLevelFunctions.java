/*
 * Implements GroupingLevel, which maps a report field to its 1-based position among the report's
 * groups. Validation always reports a number result. Evaluation requires the argument to be a
 * FieldDefinition and scans the group area pairs in order, comparing each group's condition field
 * by identity. It returns 0 when the field groups nothing.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.documentproperty;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportFormulaClient;
import com.jalrolor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GroupingLevelFunctions extends FormulaFunctionBase
{

    /**
     * Named with the class path plus ".java"; only this logger string is defined here, and nothing
     * in this class writes to it.
     */
    private static final Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.formulafunctions.documentproperty.GroupingLevelFunctions.java");

    public GroupingLevelFunctions(String name, String id, FormulaFunctionArgumentDefinition arguments[])
    {
        super(name, id, arguments);
    }

    public boolean allowCompileTimeEvaluation()
    {
        // The result depends only on the report's group definitions, not on record data, so
        // evaluation before run time is allowed.
        return true;
    }

    public boolean allowNullArguments()
    {
        // Returning false prevents null arguments from being passed to this function.
        return false;
    }

    public boolean isFieldValue()
    {
        return false;
    }

    public boolean isVariableValue()
    {
        return false;
    }

    public FormulaValueType validate(FormulaValueReference args[], FormulaEnvironment env)
        throws FormulaFunctionCallException
    {
        // No argument checks happen here; a non-field argument is rejected only when evaluate
        // runs.
        return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference args[], FormulaEnvironment env)
        throws FormulaFunctionCallException
    {
        // The cast assumes the engine passes the field argument as an OperandFieldReference, as
        // the anyField argument definition implies.
        OperandFieldReference fieldRef = (OperandFieldReference)args[0];
        OperandField operandField = fieldRef.getOperandField();
        if(!(operandField instanceof FieldDefinition))
            throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "FieldRequiredHere", 0);
        FieldDefinition field = (FieldDefinition)operandField;
        IReportDefinition reportDef = ((ReportFormulaClient)env.getFormulaClient()).getReportDefinition();
        int nGroups = reportDef.getGroupCount();
        // Groups are checked from the outermost, index 0, inward, so the first match gives the
        // outermost group that uses the field.
        for(int i = 0; i < nGroups; i++)
        {
            AreaPair.GroupAreaPair groupAreaPair = reportDef.getGroupAreaPair(i);
            CrystalAssert.assertWithMessage(groupAreaPair != null, "The group area pair is null.");
            FieldDefinition groupCondField = groupAreaPair.getGroupOptions().getGroupField();
            // The comparison uses reference identity, so the argument must be the same
            // FieldDefinition object the group uses. For example, if it is the condition field of
            // group index 1, the result is 2.
            if(field == groupCondField)
                return NumberValue.fromLong(i + 1);
        }

        // Reached when no group uses the field, including when the report has no groups.
        return NumberValue.fromLong(0L);
    }

}

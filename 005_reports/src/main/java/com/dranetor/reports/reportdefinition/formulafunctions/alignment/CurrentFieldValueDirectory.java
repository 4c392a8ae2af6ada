/*
 * Offers a single formula function with no arguments, CurrentFieldValue, which returns the field
 * that the formula being evaluated is attached to. The function reads that formula from the
 * environment and fails with NoCurrentField when no such field exists.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FieldFormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.ConditionalFormula;
import com.dranetor.reports.reportdefinition.FormulaType;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

public class CurrentFieldValueDirectory implements FunctionGroup
{
    private static CurrentFieldValueDirectory instance;
    /**
     * Public, so other code can reach the same definition directly without going through
     * getFunction.
     */
    public static final FormulaFunctionDefinition currentFieldValueFunction;
    
    private CurrentFieldValueDirectory() {
    }
    
    public static FunctionGroup getInstance() {
        return CurrentFieldValueDirectory.instance;
    }
    
    public int getFunctionCount() {
        // Fixed at one, to match the single definition that getFunction returns.
        return 1;
    }
    
    public FormulaFunctionDefinition getFunction( final int index ) {
        // Ignores index: any value, even one past the count, returns the same function.
        return CurrentFieldValueDirectory.currentFieldValueFunction;
    }
    
    static {
        CurrentFieldValueDirectory.instance = new CurrentFieldValueDirectory();
        currentFieldValueFunction = new CurrentFieldValueFunction();
    }
    
    private static class CurrentFieldValueFunction extends FieldFormulaFunctionBase
    {
        public CurrentFieldValueFunction() {
            super( "CurrentFieldValue", "currentfieldvalue", CommonArguments.noArguments );
        }
        
        public OperandField evaluateField( final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment ) throws FormulaFunctionCallException {
            final FormulaType formulaType = ( FormulaType )formulaEnvironment.getFormula();
            // Only a ConditionalFormula carries a field. Any other formula type falls through to
            // the exception, as does a conditional formula whose field is null.
            if ( formulaType instanceof ConditionalFormula ) {
                final CellValue cv = ( ( ConditionalFormula )formulaType ).getFormulaField();
                if ( cv != null ) {
                    return cv;
                }
            }
            // Reached for a formula that is not conditional, or for a conditional formula with no
            // field.
            throw new FormulaFunctionCallException( FormulaFunctionResources.getFactory(), "NoCurrentField" );
        }
    }
}

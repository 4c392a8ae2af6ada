package com.priterio.reportformulacomponent;

import com.dranetor.reports.formulas.AdvancedFormulaFunction;
import com.dranetor.reports.formulas.FormulaClient;
import com.priterio.sdk.enums.SummaryOperation;

/**
 * This interface exposes all external services that the formula runtime requires.
 */
public interface RFCFormulaClient extends FormulaClient 
{
    /**
     * Returns the requested summary field definition
     * 
     * @param operation the summary operation
     * @param oband printing band in which the summary resides.
     * @param summary the summary
     * @param aorfd the area or group that the summary resides in ... may be null for the grand total.
     * @return the requested summary field definition
     */
    RFCSummaryFieldDefinition getSummaryField(SummaryOperation operation, int oband, RFCFieldDefinition summary, RFCFieldDefinition aorfd);

    /**
     * Returns the requested summary field definition
     * 
     * @param operation the summary operation
     * @param summaryInSpecialGroGroup indicates whether the summary was found in special groupling group, required for Var keyword support 
     * @param oband printing band in which the summary resides.
     * @param summary the summary
     * @param aorfd the area or group that the summary resides in ... may be null for the grand total.
     * @return the requested summary field definition
     */
    RFCSummaryFieldDefinition getSummaryField(SummaryOperation operation, boolean summaryInSpecialGroGroup, int oband, RFCFieldDefinition summary, RFCFieldDefinition aorfd, RFCFieldDefinition dontCareBool, int additonalSortLevels) throws NotFoundException;
    
    /**
     * Returns the requested special summary field definition
     * @param operation  The summary operation
     * @param operand The field to summarize.
     * @param aorfd the group that the previous formula resides in (prevvalue case) or the next group the value belongs to (nextvalue case)
     * @return the requested special summary field definition
     */
    RFCSummaryFieldDefinition getSummaryField(SummaryOperation operation, RFCFieldDefinition operand, RFCFieldDefinition aorfd, int group, RFCFieldDefinition isPrev, int additonalSortLevels) throws NotFoundException;
    /**
     * Returns the requested groupname field definition
     * @param field the group field definition
     * @param group the group on field to which this field relates.  This is, of course an extra parameter for group name fields.
     * @return the requested groupname field definition
     */
    RFCGroupNameFieldDefinition getGroupNameField(RFCFieldDefinition field, int group) throws NotFoundException;

    /**
     * Source of special var field definitions, looked up by SpecialVarFieldType.
     */
    RFCFieldManager getFieldManager();

    /**
     * Returns true if an alert exists with this name
     */
    boolean hasAlertWithName(String name);
    
    /**
     * Get an evaluator for a function. Can be null 
     * @param clz the concrete class that implements the AdvancedFormulaFunction interface
     * @return the evaluator for the function instance. If the function is not known to the provider, then null.
     */
    public <T extends AdvancedFormulaFunction> FunctionEvaluator<T> getFunctionEvaluator(Class<T> clz);
}

package com.dranetor.reports.reportdefinition;

/**
 * An identifier for the condition formula of a running total field. It is made
 * of the FieldID of the running total and a flag telling which of the running
 * total's two conditions holds the formula.
 */
public class RunningTotalConditionFormulaFieldID extends FormulaFieldID {
    /**
     * The owning running total's FieldID; resolve looks the running total up by it, so the ID
     * keeps meaning the same condition even if the condition objects are replaced.
     */
    private final RunningTotalFieldID fieldId;
    /**
     * true means the formula belongs to the second condition, false the first; resolve picks the
     * condition from this flag alone.
     */
    private final boolean evaluateCondition;

    private RunningTotalConditionFormulaFieldID(RunningTotalFieldID fieldId, boolean evaluateCondition) { 
        this.fieldId = fieldId; 
        this.evaluateCondition = evaluateCondition;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("RunningTotalConditionFormulaFieldID:");
        sb.append("<RunningTotalFieldID=" + fieldId + ">");
        sb.append("<isEvaluateCondition=" + evaluateCondition + ">");
        return sb.toString();
    }
    /**
     * Builds a RunningTotalConditionFormulaFieldID from the condition formula
     * field of a running total.
     * @param formulaField a condition formula of a running total
     * @return the matching RunningTotalConditionFormulaFieldID, or null if no
     * running total has this formula as a condition
     */
    public static RunningTotalConditionFormulaFieldID fromFormulaField(FormulaFieldDefinition formulaField) {
        // if caller passes in null, bale out right now 
        if (formulaField == null) {
            return null;
        }
        
        // look for the running total that has this formula as one of its conditions
        IFieldManager registry = formulaField.getFieldManager();
        RunningTotalFieldDefinition runningTotalDefn = null;
        Boolean evaluateCondition = null;
        // Stops at the first running total that uses this exact formula object; identity, not
        // equality, is compared, so an equal but distinct formula does not match.
        for (int idx = 0; idx < registry.getRunningTotalCount(); ++idx) {
            runningTotalDefn = registry.getRunningTotal(idx);
            if (runningTotalDefn == null) {
                continue;
            } 
            // The second condition is checked before the first, so if one formula were both
            // conditions of the same running total the ID would name the second.
            RunningTotalCondition secondCond = runningTotalDefn.getEndCondition();
            if (secondCond != null && secondCond.getFormula() == formulaField)  {
                evaluateCondition = Boolean.valueOf(true);
                break;
            }
            RunningTotalCondition cond1 = runningTotalDefn.getStartCondition();
            if (cond1 != null && cond1.getFormula() == formulaField) {
                evaluateCondition = Boolean.valueOf(false);
                break;
            }
        }
        // Still null when no running total uses the formula, including when the manager holds no
        // running totals; runningTotalDefn is then the last one visited and must not be used.
        if (evaluateCondition == null) {
            return null;
        }
        else {
            // Reached only after a break, so runningTotalDefn is the matching running total here.
            return new RunningTotalConditionFormulaFieldID((RunningTotalFieldID) runningTotalDefn.getFieldID(),
                    evaluateCondition.booleanValue());
        }
    }

    //
    // overrides of base methods 
    //
    
    
    /**
     * Find the FieldDefinition to which this FieldID refers.
     * @param fieldDefLookup interface to a FieldDefinition tree (such as an ReportDefinition).
     * @return  the FieldDefinition to which this FieldID refers, or null if it cannot be found
     */
    @Override
    public FieldDefinition resolve(IFieldManager fieldDefLookup) {
        // get the RunningTotal that owns this condition formula
        RunningTotalFieldDefinition runningTotalDefn = (RunningTotalFieldDefinition)fieldDefLookup.findField(fieldId);
        // The running total may have been deleted or renamed since this ID was made.
        if (runningTotalDefn == null) {
            return null;
        }
        RunningTotalCondition condition = null;
        if (evaluateCondition) {
            condition = runningTotalDefn.getEndCondition();
        }
        else {
            condition = runningTotalDefn.getStartCondition();
        }
        // A running total whose chosen condition is unset yields null rather than an exception.
        return (condition == null ? null : condition.getFormula());
    }
}

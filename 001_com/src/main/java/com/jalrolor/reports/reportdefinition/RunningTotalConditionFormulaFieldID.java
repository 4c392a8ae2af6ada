package com.jalrolor.reports.reportdefinition;

/**
 * Identifies the evaluate or reset condition formula of a running total by the running total's
 * name and which of its two conditions holds the formula.
 */
public class RunningTotalConditionFormulaFieldID extends FormulaFieldID
{
    private final String runningTotalName;
    private final boolean resetCondition;

    private RunningTotalConditionFormulaFieldID(String runningTotalName, boolean resetCondition)
    {
        this.runningTotalName = runningTotalName;
        this.resetCondition = resetCondition;
    }

    /**
     * @return the ID of the running total condition that holds the formula, or null when no running
     *         total of the formula's field manager uses it.
     */
    public static RunningTotalConditionFormulaFieldID forFormula(FormulaFieldDefinition formula)
    {
        if (formula == null)
        {
            return null;
        }
        IFieldManager fieldManager = formula.getFieldManager();
        for (int i = 0; i < fieldManager.getRunningTotalFieldCount(); ++i)
        {
            RunningTotalFieldDefinition runningTotal = fieldManager.getRunningTotalField(i);
            if (runningTotal.getEvalCondition() != null && runningTotal.getEvalCondition().getFormula() == formula)
            {
                return new RunningTotalConditionFormulaFieldID(runningTotal.getName(), false);
            }
            if (runningTotal.getResetCondition() != null && runningTotal.getResetCondition().getFormula() == formula)
            {
                return new RunningTotalConditionFormulaFieldID(runningTotal.getName(), true);
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        return "RunningTotalConditionFormulaFieldID:<runningTotal=" + runningTotalName + "><reset=" + resetCondition + ">";
    }

    @Override
    public FieldDefinition resolve(IFieldManager fieldManager)
    {
        RunningTotalFieldDefinition runningTotal = fieldManager.findRunningTotalField(runningTotalName);
        if (runningTotal == null)
        {
            return null;
        }
        RunningTotalCondition condition = resetCondition ? runningTotal.getResetCondition() : runningTotal.getEvalCondition();
        return condition == null ? null : condition.getFormula();
    }
}

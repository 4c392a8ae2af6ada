package com.dranetor.sdk.occa.report.data;

/**
 * This is the definition of the mutable object that represents running total fields
 * <p>
 * The object model is designed to allow tell-tale the value of the mutable objects
 * as outlined in the compatibility guidelines.
 */
public interface IRunningTotalField extends ISummaryFieldBase
{
    // properties

    /**
     * Gets the type of evaluation to be performed on the running total field.
     */
    public RunningTotalCondition getEvaluateConditionType();

    /**
     * Sets the type of evaluation to be performed on the running total field.
     */
    public void setEvaluateConditionType(RunningTotalCondition type);

    /**
     * Gets the type of reset to be performed on the running total field.
     */
    public RunningTotalCondition getResetConditionType();

    /**
     * Sets the type of reset to be performed on the running total field.
     */
    public void setResetConditionType(RunningTotalCondition type);

    /**
     * [This property is not applicable to the majority of interfaces and is present
     * only for compatibility with existing products or standards] Gets the field that
     * defines the custom evaluation condition.
     * <p>
     * If you set an evaluate condition, you must also set EvaluateConditionType to RunningTotalCondition.EvaluateFormula.
     */
    public Object getEvaluateCondition();

    /**
     * Sets the field that defines the custom evaluation condition.
     * <p>
     * If you set an evaluate condition, you must also set EvaluateConditionType to RunningTotalCondition.EvaluateFormula.
     */
    public void setEvaluateCondition(Object condition);

    /**
     * [This property is not applicable to the majority of interfaces and is present
     * only for compatibility with existing products or standards] Gets the field that
     * defines the custom reset condition.
     * <p>
     * If you set a reset condition, you must also set ResetConditionType to RunningTotalCondition.ResetFormula.
     */
    public Object getResetCondition();

    /**
     * Sets the field that defines the custom reset condition.
     * <p>
     * If you set a reset condition, you must also set ResetConditionType to RunningTotalCondition.ResetFormula.
     */
    public void setResetCondition(Object condition);
}

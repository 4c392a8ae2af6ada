/*
 * Extends the summary field base with running-total settings. These are an evaluate condition and
 * a reset condition, each typed as Object and paired with a separate value that gives the kind of
 * condition.
 */
package com.jalrolor.sdk.occa.report.data;

public interface IRunningTotalField extends ISummaryFieldBase {
  RunningTotalEvaluateConditionType getEvaluateConditionType();

  RunningTotalResetConditionType getResetConditionType();

  Object getEvaluateCondition();

  Object getResetCondition();

  void setEvaluateConditionType(RunningTotalEvaluateConditionType evaluateConditionType);

  void setResetConditionType(RunningTotalResetConditionType resetConditionType);

  void setEvaluateCondition(Object evaluateCondition);

  void setResetCondition(Object resetCondition);
}

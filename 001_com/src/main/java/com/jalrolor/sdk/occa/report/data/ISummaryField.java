/*
 * Extends the summary field base with the group a summary belongs to and a second group used for
 * percentages. It also adds flags for percentage summaries and for summarizing across a hierarchy.
 */
package com.jalrolor.sdk.occa.report.data;

public interface ISummaryField extends ISummaryFieldBase {
  IGroup getGroup();

  void setGroup(IGroup group);

  IGroup getSecondGroupForPercentage();

  void setSecondGroupForPercentage(IGroup secondGroup);

  boolean isPercentageSummary();

  void setPercentageSummary(boolean percentageSummary);

  boolean isSummarizedAcrossHierarchy();

  void setSummarizedAcrossHierarchy(boolean summarizedAcrossHierarchy);
}

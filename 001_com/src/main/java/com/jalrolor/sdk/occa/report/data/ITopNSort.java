/*
 * Extends ISort with top-N settings: a count of individual groups, a percentage value, whether the
 * others are discarded, and a name for those not in the top or bottom. It also covers whether ties
 * are included and a set of condition formulas.
 */
package com.jalrolor.sdk.occa.report.data;

public interface ITopNSort extends ISort {
  boolean getDiscardOthers();

  int getNIndividualGroups();

  double getPercentageValue();

  String getNotInTopBottomName();

  void setDiscardOthers(boolean discardOthers);

  void setNIndividualGroups(int nIndividualGroups);

  void setPercentageValue(double percentageValue);

  void setNotInTopBottomName(String notInTopBottomName);

  TopNConditionFormulas getConditionFormulas();

  void setConditionFormulas(TopNConditionFormulas conditionFormulas);

  boolean getWithTies();

  void setWithTies(boolean withTies);
}

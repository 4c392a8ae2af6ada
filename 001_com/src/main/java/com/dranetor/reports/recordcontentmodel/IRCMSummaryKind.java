/*
 * Typed constants for three summary kinds, coded 0 to 2, plus -1 for unknown. Each code has a
 * shared instance that keeps it in a private field, set once by the protected constructor.
 */
package com.dranetor.reports.recordcontentmodel;

public class IRCMSummaryKind

{
 public static final int _unknown=-1;
 public static final int _crossTab=0;
 public static final int _areaPair=1;
 public static final int _detailValueGrid=2;

 public static final IRCMSummaryKind unknown
  =new IRCMSummaryKind(_unknown);
 public static final IRCMSummaryKind crossTab
  =new IRCMSummaryKind(_crossTab);
 public static final IRCMSummaryKind areaPair
  =new IRCMSummaryKind(_areaPair);
 public static final IRCMSummaryKind detailValueGrid
  =new IRCMSummaryKind(_detailValueGrid);

 private int value;

 protected IRCMSummaryKind(int _value)
 {
  super();
  value=_value;
 }
}

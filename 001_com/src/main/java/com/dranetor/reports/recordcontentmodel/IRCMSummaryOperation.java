/*
 * Typed constants for summary operations. It declares int codes 0 through 19, plus -1 for unknown,
 * and a shared instance for each code that stores the same value. Callers can switch on the int
 * codes or pass the instances.
 */
package com.dranetor.reports.recordcontentmodel;

public class IRCMSummaryOperation

{
 /**
  * -1 sits apart from the contiguous range 0 to 19, so code that sizes a table by the highest code
  * does not include it.
  */
 public static final int _unknown=-1;
 public static final int _sum=0;
 public static final int _average=1;
 public static final int _variance=2;
 public static final int _standardDeviation=3;
 public static final int _maximum=4;
 public static final int _minimum=5;
 public static final int _count=6;
 public static final int _popVariance=7;
 public static final int _popStandardDeviation=8;
 public static final int _distinctCount=9;
 public static final int _correlation=10;
 public static final int _covariance=11;
 public static final int _weightedAvg=12;
 public static final int _median=13;
 public static final int _percentile=14;
 public static final int _nthLargest=15;
 public static final int _nthSmallest=16;
 public static final int _mode=17;
 public static final int _nthMostFrequent=18;
 /**
  * Highest code. With codes 0 through 19, there are 20 operations besides unknown, and a new
  * operation would take code 20.
  */
 public static final int _placeHolderOperation=19;

 /**
  * Each instance below is built from the int constant of the same name, so a code and its instance
  * always carry the same number.
  */
 public static final IRCMSummaryOperation unknown
  =new IRCMSummaryOperation(_unknown);
 public static final IRCMSummaryOperation sum
  =new IRCMSummaryOperation(_sum);
 public static final IRCMSummaryOperation average
  =new IRCMSummaryOperation(_average);
 public static final IRCMSummaryOperation variance
  =new IRCMSummaryOperation(_variance);
 public static final IRCMSummaryOperation standardDeviation
  =new IRCMSummaryOperation(_standardDeviation);
 public static final IRCMSummaryOperation maximum
  =new IRCMSummaryOperation(_maximum);
 public static final IRCMSummaryOperation minimum
  =new IRCMSummaryOperation(_minimum);
 public static final IRCMSummaryOperation count
  =new IRCMSummaryOperation(_count);
 public static final IRCMSummaryOperation popVariance
  =new IRCMSummaryOperation(_popVariance);
 public static final IRCMSummaryOperation popStandardDeviation
  =new IRCMSummaryOperation(_popStandardDeviation);
 public static final IRCMSummaryOperation distinctCount
  =new IRCMSummaryOperation(_distinctCount);
 public static final IRCMSummaryOperation correlation
  =new IRCMSummaryOperation(_correlation);
 public static final IRCMSummaryOperation covariance
  =new IRCMSummaryOperation(_covariance);
 public static final IRCMSummaryOperation weightedAvg
  =new IRCMSummaryOperation(_weightedAvg);
 public static final IRCMSummaryOperation median
  =new IRCMSummaryOperation(_median);
 public static final IRCMSummaryOperation percentile
  =new IRCMSummaryOperation(_percentile);
 public static final IRCMSummaryOperation nthLargest
  =new IRCMSummaryOperation(_nthLargest);
 public static final IRCMSummaryOperation nthSmallest
  =new IRCMSummaryOperation(_nthSmallest);
 public static final IRCMSummaryOperation mode
  =new IRCMSummaryOperation(_mode);
 public static final IRCMSummaryOperation nthMostFrequent
  =new IRCMSummaryOperation(_nthMostFrequent);
 public static final IRCMSummaryOperation placeHolderOperation
  =new IRCMSummaryOperation(_placeHolderOperation);

 /**
  * Stores the code given to the constructor. Nothing in this class writes it after construction.
  */
 private int value;

 /**
  * The explicit super() only invokes Object's constructor, which Java would call implicitly
  * anyway. The protected access limits new instances to this class, its subclasses and this
  * package.
  */
 protected IRCMSummaryOperation(int _value)
 {
  super();
  value=_value;
 }
}

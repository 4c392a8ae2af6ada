/*
 * Defines a closed set of summary operations, each a shared object holding an int code, with
 * conversions from that code, from a name string and back to a name. The constructor is private
 * and is called only for the nineteen static instances. As a result, from_int and from_string
 * always return one of those objects, and callers may compare them with ==. toString gives the
 * canonical name, while from_string accepts it plus a few aliases. A name parsed and printed again
 * may therefore change spelling but not meaning.
 */
package com.jalrolor.sdk.occa.report.data;

public final class SummaryOperation {
   
   /**
    * Codes run without gaps from 0 to 18. Each one is passed to one static instance below and
    * matched by one case in from_int and in toString. A new operation has to appear in each of
    * these places, and in from_string, to convert both ways.
    */
   public static final int _sum = 0;
   public static final int _average = 1;
   public static final int _variance = 2;
   public static final int _standardDeviation = 3;
   public static final int _maximum = 4;
   public static final int _minimum = 5;
   public static final int _count = 6;
   public static final int _popVariance = 7;
   public static final int _popStandardDeviation = 8;
   public static final int _distinctCount = 9;
   public static final int _correlation = 10;
   public static final int _covariance = 11;
   public static final int _weightedAvg = 12;
   public static final int _median = 13;
   public static final int _percentile = 14;
   public static final int _nthLargest = 15;
   public static final int _nthSmallest = 16;
   public static final int _mode = 17;
   public static final int _nthMostFrequent = 18;
   
   /**
    * These are the only instances ever built, because the constructor is private; every lookup
    * hands back one of them.
    */
   public static final SummaryOperation sum = new SummaryOperation(_sum);
   public static final SummaryOperation average = new SummaryOperation(_average);
   public static final SummaryOperation variance = new SummaryOperation(_variance);
   public static final SummaryOperation standardDeviation = new SummaryOperation(_standardDeviation);
   public static final SummaryOperation maximum = new SummaryOperation(_maximum);
   public static final SummaryOperation minimum = new SummaryOperation(_minimum);
   public static final SummaryOperation count = new SummaryOperation(_count);
   public static final SummaryOperation popVariance = new SummaryOperation(_popVariance);
   public static final SummaryOperation popStandardDeviation = new SummaryOperation(_popStandardDeviation);
   public static final SummaryOperation distinctCount = new SummaryOperation(_distinctCount);
   public static final SummaryOperation correlation = new SummaryOperation(_correlation);
   public static final SummaryOperation covariance = new SummaryOperation(_covariance);
   public static final SummaryOperation weightedAvg = new SummaryOperation(_weightedAvg);
   public static final SummaryOperation median = new SummaryOperation(_median);
   public static final SummaryOperation percentile = new SummaryOperation(_percentile);
   public static final SummaryOperation nthLargest = new SummaryOperation(_nthLargest);
   public static final SummaryOperation nthSmallest = new SummaryOperation(_nthSmallest);
   public static final SummaryOperation mode = new SummaryOperation(_mode);
   public static final SummaryOperation nthMostFrequent = new SummaryOperation(_nthMostFrequent);

   /**
    * Set once in the constructor and never changed afterwards; value() exposes it.
    */
   private int code = 0;
   private SummaryOperation(int i) {
      code = i;
   };

   /**
    * Maps a code to its shared instance by switching on the constants; e.g. from_int(3) returns
    * standardDeviation. A code outside 0..18, such as -1 or 19, matches no case and reaches the
    * IndexOutOfBoundsException below.
    */
   public static final SummaryOperation from_int(int i) {
   	switch (i) {

         case _sum :
         return sum;

         case _average :
         return average;

         case _variance :
         return variance;

         case _standardDeviation :
         return standardDeviation;

         case _maximum :
         return maximum;

         case _minimum :
         return minimum;

         case _count :
         return count;

         case _popVariance :
         return popVariance;

         case _popStandardDeviation :
            return popStandardDeviation;

            
         case _distinctCount :
         return distinctCount;

         case _correlation :
         return correlation;

         case _covariance :
         return covariance;

         case _weightedAvg :
         return weightedAvg;

         case _median :
         return median;
         
         case _percentile :
         return percentile;
         
         case _nthLargest :
            return nthLargest;
         case _nthSmallest :
            return nthSmallest;
         case _mode :
            return mode;
         case _nthMostFrequent :
            return nthMostFrequent;
    }

      throw new IndexOutOfBoundsException();
   }
   
   /**
    * Matching is exact and case-sensitive, so "sum" or " Sum" throws IndexOutOfBoundsException,
    * and a null argument throws NullPointerException from the first equals call. Three operations
    * also accept a second spelling: "StdDev", "PopulationVariance" and "PopulationStdDev".
    */
   public static final SummaryOperation from_string(String s) {
   	if (s.equals("Sum")) { 
         return sum;
	   }
   
      else if (s.equals("Average")) { 
         return average;
	   }
   
      else if (s.equals("Variance")) { 
         return variance;
	   }
   
      else if (s.equals("StandardDeviation") || s.equals("StdDev")) { 
         return standardDeviation;
	   }
   
      else if (s.equals("Maximum")) { 
         return maximum;
	   }
   
      else if (s.equals("Minimum")) { 
         return minimum;
	   }
   
      else if (s.equals("Count")) { 
         return count;
	   }
   
      else if (s.equals("PopVariance") || s.equals("PopulationVariance")) { 
         return popVariance;
	   }
   
      else if (s.equals("PopStandardDeviation") || s.equals("PopulationStdDev")) { 
         return popStandardDeviation;
	   }
      
      else if (s.equals("DistinctCount")) {
         return distinctCount;
      }
      else if (s.equals("Correlation")) {
         return correlation;
      }
      else if (s.equals("Covariance")) {
         return covariance;
      }
      else if (s.equals("WeightedAverage")) {
         return weightedAvg;
      }
      else if (s.equals("Median")) {
         return median;
      }
      else if (s.equals("PthPercentile")) {
         // The accepted name is "PthPercentile", the same text toString writes for percentile.
         return percentile;
      }
      else if (s.equals("NthLargest")) {
         return nthLargest;
      }
      else if (s.equals("NthSmallest")) {
         return nthSmallest;
      }
      else if (s.equals("Mode")) {
         return mode;
      }
      else if (s.equals("NthMostFrequent")) {
         return nthMostFrequent;
      }

      // Reached only when none of the names above matched.
      throw new IndexOutOfBoundsException();
   }
   
   /**
    * Returns the canonical name that from_string accepts, so from_string(op.toString()) yields op
    * itself. An alias is not kept: a value parsed from "StdDev" prints as "StandardDeviation".
    */
   public String toString() {
   	switch (code) {

         case _sum :
         return "Sum";

         case _average :
         return "Average";

         case _variance :
         return "Variance";

         case _standardDeviation :
         return "StandardDeviation";

         case _maximum :
         return "Maximum";

         case _minimum :
         return "Minimum";

         case _count :
         return "Count";

			case _popVariance :
         return "PopVariance";

         case _popStandardDeviation :
         return "PopStandardDeviation";

         case _distinctCount :
         return "DistinctCount";

         case _correlation :
         return "Correlation";

         case _covariance :
         return "Covariance";

         case _weightedAvg :
            return "WeightedAverage";

         case _median :
         return "Median";

         case _percentile :
         return "PthPercentile";

			case _nthLargest:
            return "NthLargest";

         case _nthSmallest: 
            return "NthSmallest";

         case _mode:
            return "Mode";

         case _nthMostFrequent:
            return "NthMostFrequent";
      }
   	return null;
   }
   
   /**
    * Returns the int code, e.g. 13 for median, which from_int maps back to the same instance.
    */
   public int value() {
   	return code;
   }
}

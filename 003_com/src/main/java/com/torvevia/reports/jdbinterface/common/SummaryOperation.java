/*
 * Maps summary codes 0 to 10 to one shared instance each; from_int turns a code into its shared
 * instance, value reads the code back, and toString gives the constant's own field name, so
 * from_int(x.value()) returns x for every listed constant.
 */
package com.torvevia.reports.jdbinterface.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Summary operations that can be applied to a field.
 *
 */
public final class SummaryOperation
{
  // 'SummaryOperation' enumeration constants
  //
  static public final int _none               = 0x0000;    // none
  /**
   * Codes run consecutively from none at 0 to popVariance at 10 (0x000a), and from_int and
   * toString both switch on exactly these eleven values.
   */
  static public final int _sum                = 0x0001;    // sum
  static public final int _average            = 0x0002;    // average
  static public final int _maximum            = 0x0003;    // maximum
  static public final int _minimum            = 0x0004;    // minimum
  static public final int _count              = 0x0005;    // count
  static public final int _distinctCount      = 0x0006;    // distinct count
  static public final int _standardDeviation  = 0x0007;    // standard deviation
  static public final int _popStandardDeviation = 0x0008;   // pop standard deviation
  static public final int _variance             = 0x0009;   // variance
  static public final int _popVariance          = 0x000a;   // pop variance
  //
  // static data
  //
  static public final SummaryOperation none               = new SummaryOperation( _none );
  /**
   * Built once at class load; SummaryFieldInfo uses sum as its default operation.
   */
  static public final SummaryOperation sum                = new SummaryOperation( _sum );
  static public final SummaryOperation average            = new SummaryOperation( _average );
  static public final SummaryOperation maximum            = new SummaryOperation( _maximum );
  static public final SummaryOperation minimum            = new SummaryOperation( _minimum );
  static public final SummaryOperation count              = new SummaryOperation( _count );
  static public final SummaryOperation distinctCount      = new SummaryOperation( _distinctCount );
  static public final SummaryOperation standardDeviation  = new SummaryOperation( _standardDeviation );
  static public final SummaryOperation popStandardDeviation  = new SummaryOperation( _popStandardDeviation );
  static public final SummaryOperation variance  = new SummaryOperation( _variance );
  static public final SummaryOperation popVariance  = new SummaryOperation( _popVariance );

  //
  // constructor made private
  //
  private SummaryOperation( int value )
  {
    code = value;
  }
  //
  //  Returns an SummaryOperation based on int
  //
  static public final SummaryOperation from_int( final int code )
  {
    // Listed codes return the shared constant itself, so callers may compare results with ==.
    switch (code)
    {
      case _none               :   return none;
      case _sum                :   return sum;
      case _average            :   return average;
      case _maximum            :   return maximum;
      case _minimum            :   return minimum;
      case _count              :   return count;
      case _distinctCount      :   return distinctCount;
      case _standardDeviation  :   return standardDeviation;
      case _popStandardDeviation  :   return popStandardDeviation;
      case _variance           :   return variance;
      case _popVariance        :   return popVariance;
      
      // Any other code, such as 11, reports an assertion failure through CrystalAssert and, if
      // that returns, yields a fresh instance with that code that is not == to any constant.
      default                  :   CrystalAssert.ASSERT(false); return new SummaryOperation(code);
    }
  }

  //
  //  Returns an SummaryOperation int value
  //
  public int value()
  {
    return code;
  }

  //
  // toString
  //
  @Override
  public String toString() {
    // Returns the name spelled as the constant's field; code 7 gives standardDeviation and code 10
    // gives popVariance.
    switch (code) {
    	case _none:              return "none";
    	case _sum:               return "sum";
    	case _average:           return "average";
    	case _maximum:           return "maximum";
    	case _minimum:           return "minimum";
    	case _count:             return "count";
    	case _distinctCount:     return "distinctCount";
    	case _standardDeviation: return "standardDeviation";
    	case _popStandardDeviation: return "popStandardDeviation";
    	case _variance: return "variance";
    	case _popVariance: return "popVariance";
    	// An unlisted code, which only from_int's default can create, asserts with a label and, if
    	// the assertion returns, prints as an empty string.
    	default:
    		{ CrystalAssert.ASSERT(false, "SummaryOperation"); return ""; }
    }
}


  //
  // Data
  //
  private int code = 0;

};

//
// end of SummaryOperation
//

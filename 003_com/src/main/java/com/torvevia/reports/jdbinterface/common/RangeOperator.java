/*
 * Maps twelve range comparison codes, 1 to 12, to one shared instance each and pairs them, each
 * odd code being a positive test and the next even code its negation. from_int turns a code into
 * its shared instance, isNegative tells which side of its pair an operator is on, and
 * getComplement returns the other member, so calling getComplement twice on a listed operator
 * gives back the same shared instance.
 */
package com.torvevia.reports.jdbinterface.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Comparison operators used in field ranges.
 *
 */
public final class RangeOperator
{
  // 'RangeOperator' enumeration constants.
  //
  static public final int _equal               = 1;   // range "equal."
  /**
   * Each negated form sits one above its positive form, e.g. equal 1 and notEqual 2, isNull 11 and
   * notIsNull 12.
   */
  static public final int _notEqual            = 2;   // range "not equal."
  static public final int _lessThan            = 3;   // range "less than."
  static public final int _notLessThan         = 4;   // range "not less than."
  static public final int _greaterThan         = 5;   // range "greater than."
  static public final int _notGreaterThan      = 6;   // range "not greater than."
  static public final int _like                = 7;   // range "like."
  static public final int _notLike             = 8;   // range "not like."
  static public final int _startingWith        = 9;   // range "starting with."
  static public final int _notStartingWith     = 10;  // range "not starting with."
  static public final int _isNull              = 11;  // range "is null."
  static public final int _notIsNull           = 12;  // range "not is null."
  //
  // static data
  //
  static public final RangeOperator equal               = new RangeOperator( _equal );
  static public final RangeOperator notEqual            = new RangeOperator( _notEqual );
  static public final RangeOperator lessThan            = new RangeOperator( _lessThan );
  static public final RangeOperator notLessThan         = new RangeOperator( _notLessThan );
  static public final RangeOperator greaterThan         = new RangeOperator( _greaterThan );
  static public final RangeOperator notGreaterThan      = new RangeOperator( _notGreaterThan );
  static public final RangeOperator like                = new RangeOperator( _like );
  static public final RangeOperator notLike             = new RangeOperator( _notLike );
  static public final RangeOperator startingWith        = new RangeOperator( _startingWith );
  static public final RangeOperator notStartingWith     = new RangeOperator( _notStartingWith );
  static public final RangeOperator isNull              = new RangeOperator( _isNull );
  static public final RangeOperator notIsNull           = new RangeOperator( _notIsNull );

  //
  // constructor made private
  //
  private RangeOperator( int value )
  {
    code = value;
  }
  //
  //  Returns an RangeOperator based on int
  //
  static public final RangeOperator from_int( final int code )
  {
    switch (code)
    {
      case _equal              :   return equal;
      case _notEqual           :   return notEqual;
      case _lessThan           :   return lessThan;
      case _notLessThan        :   return notLessThan;
      case _greaterThan        :   return greaterThan;
      case _notGreaterThan     :   return notGreaterThan;
      case _like               :   return like;
      case _notLike            :   return notLike;
      case _startingWith       :   return startingWith;
      case _notStartingWith    :   return notStartingWith;
      case _isNull             :   return isNull;
      case _notIsNull          :   return notIsNull;

      // Codes outside 1 to 12 report an assertion failure through CrystalAssert and, if that
      // returns, get a fresh instance whose isNegative and getComplement also fall into their
      // default branches.
      default                  :   CrystalAssert.ASSERT(false); return new RangeOperator(code);
    }
  }

  //
  //  Returns an RangeOperator int value
  //
  public int value()
  {
    return code;
  }
  
  // Returns a boolean to indicate whether the operator is negative
  public boolean isNegative()
  {
	// Returns false for the six positive operators and true for their six negations; for example
	// notLike gives true and like gives false.
	switch (code)
	{
	  case _equal:
	  case _lessThan:
	  case _greaterThan:
	  case _like:
	  case _startingWith:
	  case _isNull:
		return false;
	  case _notEqual:
	  case _notLessThan:
	  case _notGreaterThan:
	  case _notLike:
	  case _notStartingWith:
	  case _notIsNull:
		return true;
	  default:
		  // Only an unlisted code made by from_int's default reaches here; if the assertion
		  // returns, control leaves the switch and the method answers false.
		  CrystalAssert.ASSERT(false);
	}
	return false;
  }

  public RangeOperator getComplement()
  {
      // Swaps each listed operator with its partner in both directions, so lessThan gives
      // notLessThan and notLessThan gives lessThan; for all twelve listed codes the result has the
      // opposite isNegative value.
      switch (code)
      {
          case _equal:
              return notEqual;
          case _lessThan:
              return notLessThan;
          case _greaterThan:
              return notGreaterThan;
          case _like:
              return notLike;
          case _startingWith:
              return notStartingWith;
          case _isNull:
              return notIsNull;
          case _notEqual:
              return equal;
          case _notLessThan:
              return lessThan;
          case _notGreaterThan:
              return greaterThan;
          case _notLike:
              return like;
          case _notStartingWith:
              return startingWith;
          case _notIsNull:
              return isNull;
          default:
              // For an unlisted code, if the assertion returns, control leaves the switch and
              // notEqual is returned.
              CrystalAssert.ASSERT(false);
      }
      return notEqual;
  }

  //
  // Data
  //
  private int code = 0;

};

//
// end of RangeOperator
//

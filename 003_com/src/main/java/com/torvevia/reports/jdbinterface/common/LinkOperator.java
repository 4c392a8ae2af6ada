/*
 * Maps the integer codes of link operators (two logical, six comparison and four arithmetic, plus
 * an unknown marker) to one shared instance each, so callers can compare operators by reference.
 * from_int turns a stored code back into its shared instance and value reads the code out, so for
 * any listed code from_int(x.value()) returns x itself.
 */
package com.torvevia.reports.jdbinterface.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Operators used in table links and link expressions.
 *
 */
public final class LinkOperator
{
  /**
   * Each code is a single distinct bit from 0x0001 to 0x1000, so no two overlap; a combined code
   * such as 0x0005 (and plus equal) matches no case in from_int.
   */
  static public final int _and                = 0x0001;    // <code>and</code>
  static public final int _or                 = 0x0002;    // <code>or</code>
  static public final int _equal              = 0x0004;    // <code>=</code>
  static public final int _notEqual           = 0x0008;    // <code>&lt;&gt;</code>
  static public final int _lessThan           = 0x0010;    // <code>&lt;</code>
  static public final int _lessThanOrEqual    = 0x0020;    // <code>&lt;=</code>
  static public final int _greaterThan        = 0x0040;    // <code>&gt;</code>
  static public final int _greaterThanOrEqual = 0x0080;    // <code>&gt;=</code>
  static public final int _plus               = 0x0100;    // <code>+</code>
  static public final int _minus              = 0x0200;    // <code>-</code>
  static public final int _multiply           = 0x0400;    // <code>*</code>
  static public final int _divide             = 0x0800;    // <code>/</code>
  static public final int _unknown            = 0x1000;

  /**
   * Built once at class load; from_int hands out these objects, so code that compares operators
   * with == relies on them being the only instances for listed codes.
   */
  static public final LinkOperator and                = new LinkOperator( _and );
  static public final LinkOperator or                 = new LinkOperator( _or );
  static public final LinkOperator equal              = new LinkOperator( _equal );
  static public final LinkOperator notEqual           = new LinkOperator( _notEqual );
  static public final LinkOperator lessThan           = new LinkOperator( _lessThan );
  static public final LinkOperator lessThanOrEqual    = new LinkOperator( _lessThanOrEqual );
  static public final LinkOperator greaterThan        = new LinkOperator( _greaterThan );
  static public final LinkOperator greaterThanOrEqual = new LinkOperator( _greaterThanOrEqual );
  static public final LinkOperator plus               = new LinkOperator( _plus );
  static public final LinkOperator minus              = new LinkOperator( _minus );
  static public final LinkOperator multiply           = new LinkOperator( _multiply );
  static public final LinkOperator divide             = new LinkOperator( _divide );
  static public final LinkOperator unknown            = new LinkOperator( _unknown );

  //
  // constructor made private
  //
  private LinkOperator( int value )
  {
    code = value;
  }
  //
  //  Returns an LinkOperator based on int
  //
  static public final LinkOperator from_int( final int code )
  {
    switch (code)
    {
      case _and                :   return and;
      case _or                 :   return or;
      case _equal              :   return equal;
      case _notEqual           :   return notEqual;
      case _lessThan           :   return lessThan;
      case _lessThanOrEqual    :   return lessThanOrEqual;
      case _greaterThan        :   return greaterThan;
      case _greaterThanOrEqual :   return greaterThanOrEqual;
      case _plus               :   return plus;
      case _minus              :   return minus;
      case _multiply           :   return multiply;
      case _divide             :   return divide;
      case _unknown            :   return unknown;
      // Any other code reports an assertion failure through CrystalAssert and then, if that call
      // returns, yields a fresh instance that carries the code but is not == to any shared
      // constant.
      default                  :   CrystalAssert.ASSERT(false); return new LinkOperator(code);
    }
  }

  //
  //  Returns an LinkOperator int value
  //
  public int value()
  {
    return code;
  }

  //
  // Data
  //
  private int code = 0;

};

//
// end of LinkOperator
//

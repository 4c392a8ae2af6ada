package com.torvevia.reports.jdbinterface.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Type of a node in a range expression tree.
 *
 */
public final class RangeNodeType
{
  // 'RangeNodeType' enumeration constants.
  //
  static public final int _and             = 1;   // range AND.
  /**
   * Codes start at 1, so 0, the code field's initial value, is not a node type, and from_int(0)
   * trips the assert.
   */
  static public final int _or              = 2;   // range OR.
  static public final int _not             = 3;   // range NOT.
  static public final int _fieldRange      = 4;   // field range.
  //
  // static data
  //
  static public final RangeNodeType and             = new RangeNodeType( _and );
  static public final RangeNodeType or              = new RangeNodeType( _or );
  static public final RangeNodeType not             = new RangeNodeType( _not );
  static public final RangeNodeType fieldRange      = new RangeNodeType( _fieldRange );

  //
  // constructor made private
  //
  private RangeNodeType( int value )
  {
    code = value;
  }
  //
  //  Returns an RangeNodeType based on int
  //
  static public final RangeNodeType from_int( final int code )
  {
    switch (code)
    {
      case _and                :   return and;
      case _or                 :   return or;
      case _not                :   return not;
      case _fieldRange         :   return fieldRange;

      // An unlisted code yields a new instance that matches none of the static constants by
      // reference.
      default                  :   CrystalAssert.ASSERT(false); return new RangeNodeType(code);
    }
  }

  //
  //  Returns an RangeNodeType int value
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
// end of RangeNodeType
//

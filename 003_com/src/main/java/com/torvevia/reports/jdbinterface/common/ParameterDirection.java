/*
 * Maps the parameter direction codes 0 to 5 to one shared instance each; from_int turns a code
 * back into its shared instance and value returns the code, so for each listed code
 * from_int(x.value()) is x itself.
 */
package com.torvevia.reports.jdbinterface.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Direction of a parameter: input, output, input/output or returned value.
 *
 */
public final class ParameterDirection
{

  //
  // 'ParameterDirection' enumeration constants
  //
  static public final int  _unknown         =  0;
  /**
   * Codes run consecutively from unknown at 0 to returnColumn at 5, and from_int switches on
   * exactly these six values.
   */
  static public final int  _input           =  1;
  static public final int  _output          =  2;
  static public final int  _inputOutput     =  3;
  static public final int  _returnValue     =  4;
  static public final int  _returnColumn    =  5;

  //
  // Static instances of constants
  //
  static public final ParameterDirection unknown       = new ParameterDirection( _unknown );
  /**
   * Built once at class load; ParameterInfo uses input as its default direction.
   */
  static public final ParameterDirection input         = new ParameterDirection( _input );
  static public final ParameterDirection output        = new ParameterDirection( _output );
  static public final ParameterDirection inputOutput   = new ParameterDirection( _inputOutput );
  static public final ParameterDirection returnValue   = new ParameterDirection( _returnValue );
  static public final ParameterDirection returnColumn  = new ParameterDirection( _returnColumn );


  //
  // constructor made private
  //
  private ParameterDirection( int value )
  {
    code = value;
  }
  //
  //  Returns an ParameterDirection based on int
  //
  static public final ParameterDirection from_int( final int code )
  {
    switch (code)
    {
      case _unknown         :   return unknown;
      case _input           :   return input;
      case _output          :   return output;
      case _inputOutput     :   return inputOutput;
      case _returnValue     :   return returnValue;
      case _returnColumn    :   return returnColumn;

      // Codes outside 0 to 5, such as 6 or -1, report an assertion failure through CrystalAssert
      // and then, if that returns, get a fresh instance that is not == to any constant.
      default               :   CrystalAssert.ASSERT(false); return new ParameterDirection(code);
    }
  }

  //
  //  Returns an ParameterDirection int value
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
// end of 'ParameterDirection'
//

/*
 * A closed set of prompt object kinds, each carrying an int code, written as a class with a
 * private constructor. The two constants are therefore the only instances and can be compared by
 * identity. toString and fromString convert between these instances and the names "LOVNetwork" and
 * "LOVDS".
 */
package com.torvevia.prompting.objectmodel.common;

/**
 * Prompt Object Type "Enumeration".
 */
public class PromptObjectType
{

  //
  // Constants
  //
  static final public int _lovNetwork = 0;
  static final public int _lovDS = 1;

  //
  // Enumeration instances
  //
  static final public PromptObjectType LovNetwork = new PromptObjectType(_lovNetwork);
  static final public PromptObjectType LovDS = new PromptObjectType(_lovDS);

  //
  // Data members
  //
  private int code;

  //
  // Constructor
  //

  private PromptObjectType(int code)
  {
    this.code = code;
  }

  //
  // Access Methods
  //

  public int value()
  {
    return this.code;
  }

  //
  // String conversions
  //

  public String toString()
  {
    String result;
    switch (this.code)
    {
      case _lovNetwork:
        result = "LOVNetwork";
        break;
      case _lovDS:
        result = "LOVDS";
        break;
      // Only the two defined codes are ever passed to the private constructor, so this branch
      // gives an empty name for any other code.
      default:
        result = "";
    }
    return result;
  }

  /**
   * Uses the exact, case-sensitive names that toString produces, so fromString(x.toString())
   * returns x. Any other name throws IllegalArgumentException, and a null name fails on the equals
   * call.
   */
  static PromptObjectType fromString(String s)
  {
    if (s.equals("LOVDS"))
      return LovDS;
    else if (s.equals("LOVNetwork"))
      return LovNetwork;
    else
      throw new IllegalArgumentException();
  }
}

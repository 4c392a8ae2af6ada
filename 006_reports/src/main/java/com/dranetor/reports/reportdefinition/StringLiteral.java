/*
 * Immutable expression node holding one string, built only through create, that reports GENERIC as
 * its handle kind.
 */
package com.dranetor.reports.reportdefinition;

public class StringLiteral extends Expression
{

  public static StringLiteral create(String s)
  {
    return new StringLiteral(s);
  }

  private StringLiteral(String s)
  {
    this.value = s;

  }
  
  /**
   * @return Returns the value.
   */
  public String getValue()
  {
    return value;
  }
  
  CommandKind createHandle()
  {
    return CommandKind.GENERIC;
  }
  private final String value;
}

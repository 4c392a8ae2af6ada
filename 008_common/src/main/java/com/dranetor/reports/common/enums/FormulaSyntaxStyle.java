/*
 * Three formula syntax styles, codes 0 to 2, held as shared instances with int twins. fromInt and
 * value() convert in both directions, and toString gives the constant's name.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public class FormulaSyntaxStyle
{
  public static final int _genericFormulaStyle = 0;
  public static final int _crystalSyntaxStyle = 1;
  public static final int _basicSyntaxStyle = 2;
  
  public static final FormulaSyntaxStyle genericFormulaStyle = new FormulaSyntaxStyle(0);
  public static final FormulaSyntaxStyle crystalSyntaxStyle = new FormulaSyntaxStyle(1);
  public static final FormulaSyntaxStyle basicSyntaxStyle = new FormulaSyntaxStyle(2);
  
  private final int value;
  
  private FormulaSyntaxStyle(int value)
  {
    this.value = value;
  }
  
  /**
   * Code 1 gives crystalSyntaxStyle. An unknown code such as 3 triggers Assert.assertTrue(false)
   * and comes back as an unshared instance whose toString is "?".
   */
  public static FormulaSyntaxStyle fromInt(int value)
  {
    switch (value) {
    case 0:  return genericFormulaStyle;
    case 1:  return crystalSyntaxStyle;
    case 2:  return basicSyntaxStyle;
    }
    Assert.assertTrue(false);
    return new FormulaSyntaxStyle(value);
  }
  
  public int value()
  {
    return this.value;
  }
  
  public String toString()
  {
    switch (this.value) {
    case 0:  return "genericFormulaStyle";
    case 1:  return "crystalSyntaxStyle";
    case 2:  return "basicSyntaxStyle";
    }
    return "?";
  }
}

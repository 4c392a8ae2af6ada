/*
 * Declares the full set of display settings for a numeric formula field as matching getter and
 * setter pairs, one pair per property, 17 in all. The settings cover currency symbol and
 * placement, decimal and thousands symbols, negative and reverse-sign display, rounding, zero
 * handling, lead zeros, clipping and accounting layout. The interface also extends IClone.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
*
* includes all properties on a formula field with number data type
*/
public interface INumericFieldFormat extends IClone
{
  /**
   * Conditional rules are held in their own condition-formula object, apart from the fixed values
   * below.
   */
  NumericFieldFormatConditionFormulas getConditionFormulas();
  CurrencyPositionFormat getCurrencyPosition();
  String getCurrencySymbol();
  CurrencySymbolType getCurrencySymbolFormat();
  String getDecimalSymbol();
  boolean getDisplayReverseSign();
  boolean getEnableSuppressIfZero();
  boolean getEnableUseLeadZero();
  boolean getOneCurrencySymbolPerPage();
  /**
   * A plain int with no range stated here, so any bounds come from the implementing class.
   */
  int getNDecimalPlaces();
  NegativeType getNegativeFormat();
  RoundingType getRoundingFormat();
  /**
   * Thousands grouping is a boolean, while getThousandSymbol returns the separator as a String;
   * each is read and set on its own.
   */
  boolean getThousandsSeparator();
  String getThousandSymbol();
  String getZeroValueString();
  boolean getAllowFieldClipping();
  boolean getUseAccountingFormat();
  /*
  * property setters
  */
  void setConditionFormulas(NumericFieldFormatConditionFormulas p);
  void setCurrencyPosition(CurrencyPositionFormat p);
  void setCurrencySymbol(String p);
  void setCurrencySymbolFormat(CurrencySymbolType p);
  void setDecimalSymbol(String p);
  void setDisplayReverseSign(boolean p);
  void setEnableSuppressIfZero(boolean p);
  void setEnableUseLeadZero(boolean p);
  void setOneCurrencySymbolPerPage(boolean p);
  void setNDecimalPlaces(int p);
  void setNegativeFormat(NegativeType p);
  void setRoundingFormat(RoundingType p);
  void setThousandsSeparator(boolean p);
  void setThousandSymbol(String p);
  void setZeroValueString(String p);
  void setAllowFieldClipping(boolean p);
  void setUseAccountingFormat(boolean p);

}

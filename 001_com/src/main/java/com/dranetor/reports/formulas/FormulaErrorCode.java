/*
 * Maps numeric formula error codes from -1 to 8 onto shared instances, each holding a message
 * resource key. resolveKey then picks the key to use for a given message. Because fromCode returns
 * these shared instances, codes can be compared by identity.
 */
package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;

final class FormulaErrorCode {

  /**
   * fromCode switches on the literal values -1 to 8 that match these constants, so a new or
   * changed code must be added in both places.
   */
  private static final int userErrorCode = -1;

  private static final int noErrorCode = 0;

  private static final int noMemoryCode = 1;

  private static final int stringTooBigCode = 2;

  private static final int divisionByZeroCode = 3;

  private static final int arrayIndexTooBigCode = 4;

  private static final int stringIndexTooBigCode = 5;

  private static final int notEnoughParametersCode = 6;

  private static final int memCalcFailCode = 7;

  private static final int typeConversionErrorCode = 8;

  static final FormulaErrorCode userError = new FormulaErrorCode("UFErrorUserError");

  static final FormulaErrorCode noError = new FormulaErrorCode("UFErrorNoError");

  static final FormulaErrorCode noMemory = new FormulaErrorCode("UFErrorNoMemory");

  static final FormulaErrorCode stringTooBig = new FormulaErrorCode(
    "UFErrorStringTooBig");

  static final FormulaErrorCode divisionByZero = new FormulaErrorCode(
    "UFErrorDivisionByZero");

  static final FormulaErrorCode arrayIndexTooBig = new FormulaErrorCode(
    "UFErrorArrayIndexTooBig");

  static final FormulaErrorCode stringIndexTooBig = new FormulaErrorCode(
    "UFErrorStringIndexTooBig");

  static final FormulaErrorCode notEnoughParameters = new FormulaErrorCode(
    "UFErrorNotEnoughParameters");

  static final FormulaErrorCode memCalcFail = new FormulaErrorCode("UFErrorMemCalcFail");

  static final FormulaErrorCode typeConversionError = new FormulaErrorCode(
    "UFErrorTypeConversionError");

  private static final String defaultUserErrorKey = "UFErrorUserErrorDefault";

  /**
   * The message resource key; toString returns it unchanged.
   */
  private String code;

  private FormulaErrorCode(String code) {
    this.code = code;
  }

  /**
   * For example, 3 returns divisionByZero. Any value outside -1 to 8 fails an assertion. If
   * execution continues, it returns a new instance with an empty key, which is identical to none
   * of the shared ones.
   */
  static FormulaErrorCode fromCode(int i) {
    switch (i) {
     case -1:
       return userError;
     case 0:
       return noError;
     case 1:
       return noMemory;
     case 2:
       return stringTooBig;
     case 3:
       return divisionByZero;
     case 4:
       return arrayIndexTooBig;
     case 5:
       return stringIndexTooBig;
     case 6:
       return notEnoughParameters;
     case 7:
       return memCalcFail;
     case 8:
       return typeConversionError;
     default:
       CrystalAssert.ASSERT(false);
       return new FormulaErrorCode("");
    }
  }

  // A user error without a message falls back to the default message key.
  String resolveKey(String message) {
    // Only userError with exactly an empty message takes the default key. A null message keeps
    // UFErrorUserError, because equals is called on the literal.
    if (this == userError && "".equals(message)) {
      return "UFErrorUserErrorDefault";
    }
    return this.code;
  }

  @Override
  public String toString() {
    return this.code;
  }
}

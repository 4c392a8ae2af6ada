/*
 * Thirteen numeric display presets as shared singletons with codes 0 to 12, and the int constants
 * mirror those codes. from_int and from_string turn a code or a name into its singleton. toString
 * and value give the name and the code back, so a value survives a round trip through either form.
 */
package com.dranetor.sdk.occa.report.definition;

public final class NumberFormat
{
  public static final int _noDecimal = 0;

  public static final int _oneDecimal = 1;

  public static final int _twoDecimal = 2;

  public static final int _currencyNoDecimal = 3;

  public static final int _currencyTwoDecimal = 4;

  public static final int _percentNoDecimal = 5;

  public static final int _percentOneDecimal = 6;

  public static final int _percentTwoDecimal = 7;

  public static final int _customNumberFormat = 8;

  public static final int _thousandsNoDecimal = 9;

  public static final int _millionsNoDecimal = 10;

  public static final int _currencyThousands = 11;

  public static final int _currencyMillions = 12;

  /**
   * Each singleton's code equals its underscore constant, e.g. currencyThousands holds 11, the
   * same as _currencyThousands.
   */
  public static final NumberFormat noDecimal = new NumberFormat(0);

  public static final NumberFormat oneDecimal = new NumberFormat(1);

  public static final NumberFormat twoDecimal = new NumberFormat(2);

  public static final NumberFormat currencyNoDecimal = new NumberFormat(3);

  public static final NumberFormat currencyTwoDecimal = new NumberFormat(4);

  public static final NumberFormat percentNoDecimal = new NumberFormat(5);

  public static final NumberFormat percentOneDecimal = new NumberFormat(6);

  public static final NumberFormat percentTwoDecimal = new NumberFormat(7);

  public static final NumberFormat customNumberFormat = new NumberFormat(8);

  public static final NumberFormat thousandsNoDecimal = new NumberFormat(9);

  public static final NumberFormat millionsNoDecimal = new NumberFormat(10);

  public static final NumberFormat currencyThousands = new NumberFormat(11);

  public static final NumberFormat currencyMillions = new NumberFormat(12);

  private int code = 0;

  /**
   * Private, so only the thirteen constants exist and they can be compared with ==.
   */
  private NumberFormat(int in_code) {
    this.code = in_code;
  }

  /**
   * Accepts exactly 0 to 12, e.g. from_int(9) returns thousandsNoDecimal, whose value() is 9
   * again.
   */
  public static final NumberFormat from_int(int in_index) {
    switch (in_index) {
      case 0:
        return noDecimal;
      case 1:
        return oneDecimal;
      case 2:
        return twoDecimal;
      case 3:
        return currencyNoDecimal;
      case 4:
        return currencyTwoDecimal;
      case 5:
        return percentNoDecimal;
      case 6:
        return percentOneDecimal;
      case 7:
        return percentTwoDecimal;
      case 8:
        return customNumberFormat;
      case 9:
        return thousandsNoDecimal;
      case 10:
        return millionsNoDecimal;
      case 11:
        return currencyThousands;
      case 12:
        return currencyMillions;
    }

    // Any other code, negative or above 12, throws here instead of returning null.
    throw new IndexOutOfBoundsException();
  }

  /**
   * Matching is exact and case-sensitive against the names toString produces, so "noDecimal" is
   * rejected; a null argument throws NullPointerException at the first equals call.
   */
  public static final NumberFormat from_string(String string) {
    if (string.equals("NoDecimal")) {
      return noDecimal;
    }

    if (string.equals("OneDecimal")) {
      return oneDecimal;
    }

    if (string.equals("TwoDecimal")) {
      return twoDecimal;
    }

    if (string.equals("CurrencyNoDecimal")) {
      return currencyNoDecimal;
    }

    if (string.equals("CurrencyTwoDecimal")) {
      return currencyTwoDecimal;
    }

    if (string.equals("PercentNoDecimal")) {
      return percentNoDecimal;
    }

    if (string.equals("PercentOneDecimal")) {
      return percentOneDecimal;
    }

    if (string.equals("PercentTwoDecimal")) {
      return percentTwoDecimal;
    }

    if (string.equals("CustomNumberFormat")) {
      return customNumberFormat;
    }

    if (string.equals("ThousandsNoDecimal")) {
      return thousandsNoDecimal;
    }

    if (string.equals("MillionsNoDecimal")) {
      return millionsNoDecimal;
    }

    if (string.equals("CurrencyThousands")) {
      return currencyThousands;
    }

    if (string.equals("CurrencyMillions"))
    {
      return currencyMillions;
    }

    // Unknown names throw IllegalArgumentException, while from_int throws
    // IndexOutOfBoundsException for an unknown code.
    throw new IllegalArgumentException();
  }

  @Override
  public String toString() {
    switch (this.code) {
      case 0:
        return "NoDecimal";
      case 1:
        return "OneDecimal";
      case 2:
        return "TwoDecimal";
      case 3:
        return "CurrencyNoDecimal";
      case 4:
        return "CurrencyTwoDecimal";
      case 5:
        return "PercentNoDecimal";
      case 6:
        return "PercentOneDecimal";
      case 7:
        return "PercentTwoDecimal";
      case 8:
        return "CustomNumberFormat";
      case 9:
        return "ThousandsNoDecimal";
      case 10:
        return "MillionsNoDecimal";
      case 11:
        return "CurrencyThousands";
      case 12:
        return "CurrencyMillions";
    }

    // Only a code outside 0 to 12 reaches this, and within this class the private constructor is
    // never called with such a code.
    return null;
  }

  /**
   * Returns the code that from_int accepts, so from_int(x.value()) yields x for every constant.
   */
  public int value() {
    return this.code;
  }
}

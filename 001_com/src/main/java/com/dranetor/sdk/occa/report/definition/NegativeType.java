/*
 * Four negative-number display styles, each a shared singleton holding a code from 0 to 3.
 * from_int and from_string map a code or a name to its singleton, and toString and value map back,
 * so a value round-trips through either form.
 */
package com.dranetor.sdk.occa.report.definition;

public final class NegativeType
{
  public static final int _notNegative = 0;

  public static final int _leadingMinus = 1;

  public static final int _trailingMinus = 2;

  public static final int _bracketed = 3;

  public static final NegativeType notNegative = new NegativeType(0);

  public static final NegativeType leadingMinus = new NegativeType(1);

  public static final NegativeType trailingMinus = new NegativeType(2);

  public static final NegativeType bracketed = new NegativeType(3);

  private int code = 0;

  /**
   * Private, so the four constants are the only instances and NegativeType values can be compared
   * with ==.
   */
  private NegativeType(int in_code) {
    this.code = in_code;
  }

  public static final NegativeType from_int(int in_index) {
    switch (in_index) {
      case 0:
        return notNegative;
      case 1:
        return leadingMinus;
      case 2:
        return trailingMinus;
      case 3:
        return bracketed;
    }

    throw new IndexOutOfBoundsException();
  }

  public static final NegativeType from_string(String s) {
    if (s.equals("NotNegative"))
    {
      return notNegative;
    }

    if (s.equals("LeadingMinus"))
    {
      return leadingMinus;
    }

    if (s.equals("TrailingMinus"))
    {
      return trailingMinus;
    }

    if (s.equals("Bracketed"))
    {
      return bracketed;
    }

    // Any name but the four exact, case-sensitive names that toString returns ends here; from_int
    // throws the same way for codes outside 0 to 3.
    throw new IndexOutOfBoundsException();
  }

  @Override
  public String toString() {
    switch (this.code) {
      case 0:
        return "NotNegative";
      case 1:
        return "LeadingMinus";
      case 2:
        return "TrailingMinus";
      case 3:
        return "Bracketed";
    }

    return null;
  }

  public int value() {
    return this.code;
  }
}

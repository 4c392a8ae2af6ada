/*
 * Two-valued enumeration of alert formula kinds, message (0) and condition (1), with conversions
 * from an int or a name and back to each. The constructor is private, so from_int and from_string
 * return one of the two static instances.
 */
package com.dranetor.sdk.occa.report.data;

public final class AlertConditionFormulaType extends ConditionFormulaType
{
  private static final String ALERT_MESSAGE_NAME = "AlertMessage";
  private static final String ALERT_CONDITION_NAME = "AlertCondition";

  public static final int _alertMessage    = 0;
  public static final int _alertCondition  = 1;

  public static final AlertConditionFormulaType alertMessage   = new AlertConditionFormulaType(_alertMessage);
  public static final AlertConditionFormulaType alertCondition = new AlertConditionFormulaType(_alertCondition);

  private int value = 0;

  private AlertConditionFormulaType(int value)
  {
    this.value = value;
  }

  /**
   * Any other number, such as 2, throws IndexOutOfBoundsException.
   */
  public static final AlertConditionFormulaType from_int(int value)
  {
    switch(value)
    {
      case _alertMessage:
        return alertMessage;
      case _alertCondition:
        return alertCondition;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Matching is exact and case-sensitive. For example, alertMessage in lower camel case throws
   * IllegalArgumentException, and a null name throws NullPointerException.
   */
  public static final AlertConditionFormulaType from_string(String name)
  {
    if(name.equals(ALERT_MESSAGE_NAME))
    {
      return alertMessage;
    }
    if(name.equals(ALERT_CONDITION_NAME))
    {
      return alertCondition;
    }
    throw new IllegalArgumentException();
  }

  @Override
  public String toString()
  {
    String str = null;
    // Each of the two instances yields its name; the default branch would leave null.
    switch(value)
    {
      case _alertMessage:
        str = ALERT_MESSAGE_NAME;
        break;
      case _alertCondition:
        str = ALERT_CONDITION_NAME;
        break;
      default:
        break;
    }
    return str;
  }

  @Override
  public int value()
  {
    return value;
  }
}

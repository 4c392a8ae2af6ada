package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
 * Specifies the interface to the format of a time field.
 */
public abstract interface ITimeFieldFormat
  extends IClone
{

  /**
   * Gets the AM/PM format for the field.
   */
  public abstract AMPMFormat getAMPMFormat();

  /**
   * Gets the AM string.
   */
  public abstract String getAMString();

  /**
   *  Gets all condition formula fields for time field in  a report. 
   */
  public abstract TimeFieldFormatConditionFormulas getConditionFormulas();

  /**
   * Gets the hour format.
   */
  public abstract HourFormat getHourFormat();

  /**
   * Gets the Hour-Minute separator.
   */
  public abstract String getHourMinuteSeparator();

  /**
   * Gets the minute format.
   */
  public abstract MinuteFormat getMinuteFormat();

  /**
   * Gets the Minute-Second separator.
   */
  public abstract String getMinuteSecondSeparator();

  /**
   * Gets the PM string.
   */
  public abstract String getPMString();

  /**
   * Gets the second format.
   */
  public abstract SecondFormat getSecondFormat();

  /**
   * Gets the time base to be used in a time field.
   */
  public abstract TimeBase getTimeBase();

  // -------------- SETTER ---------------//

  /**
   * Sets the AM/PM format for a time field.
   */
  public abstract void setAMPMFormat(AMPMFormat AMPMFormat);

  /**
   * Sets the AM string.
   */
  public abstract void setAMString(String AMString);

  /**
   * Sets all the condition formula fields for a time field in an object.
   */
  public abstract void setConditionFormulas(TimeFieldFormatConditionFormulas ConditionFormulas);

  /**
   * Sets the hour format for a time field.
   */
  public abstract void setHourFormat(HourFormat HourFormat);

  /**
   * Sets the Hour-Minute separator for a time field.
   */
  public abstract void setHourMinuteSeparator(String HourMinuteSeparator);

  /**
   * Sets the minute format for a time field.
   */
  public abstract void setMinuteFormat(MinuteFormat MinuteFormat);

  /**
   * Sets the Minute-Second separator for a time field.
   */
  public abstract void setMinuteSecondSeparator(String MinuteSecondSeparator);

  /**
   * Sets the PM string.
   */
  public abstract void setPMString(String PMString);

  /**
   * Sets the second format for a time field.
   */
  public abstract void setSecondFormat(SecondFormat SecondFormat);

  /**
   * Sets the time base to be used in a time field.
   */
  public abstract void setTimeBase(TimeBase TimeBase);

}

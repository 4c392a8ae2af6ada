/*
 * Declares how a time value is shown: AM/PM format and strings, hour, minute and second formats,
 * the separators between them, a time base and condition formulas. Every property has a setter of
 * the same type.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
  *
  * Properties on a date/time field object.
  */
public interface ITimeFieldFormat extends IClone
{
  AMPMFormat getAMPMFormat();
  /**
   * The AM and PM strings are plain Strings, separate from the AM/PM format enum that is read
   * through getAMPMFormat.
   */
  String getAMString();
  TimeFieldFormatConditionFormulas getConditionFormulas();
  HourFormat getHourFormat();
  /**
   * There are two separator strings, one between hour and minute and one between minute and
   * second.
   */
  String getHourMinuteSeparator();
  MinuteFormat getMinuteFormat();
  String getMinuteSecondSeparator();
  String getPMString();
  SecondFormat getSecondFormat();
  TimeBase getTimeBase();

  /*
   * Property setters
   */
   void setAMPMFormat(AMPMFormat p);
   void setAMString(String p);
   void setConditionFormulas(TimeFieldFormatConditionFormulas p);
   void setHourFormat(HourFormat p);
   void setHourMinuteSeparator(String p);
   void setMinuteFormat(MinuteFormat p);
   void setMinuteSecondSeparator(String p);
   void setPMString(String p);
   void setSecondFormat(SecondFormat p);
   void setTimeBase(TimeBase p);

}

/*
 * Keys for the nine time-format properties, each declaring whether its value is an INT, which
 * holds an enum code, or a STRING. TimeFieldProperties answers getPropertyValueType from this
 * type.
 */
package com.dranetor.reports.reportdefinition;

public enum TimeFieldPropertiesEnum implements FormatPropertiesEnum
{
  timeBase                (FormatPropertyType.INT),
  amPMType                (FormatPropertyType.INT), 
  hourType                (FormatPropertyType.INT), 
  minuteType              (FormatPropertyType.INT), 
  secondType              (FormatPropertyType.INT), 
  amString                (FormatPropertyType.STRING),
  pmString                (FormatPropertyType.STRING),
  hourMinuteSeparator     (FormatPropertyType.STRING),
  minuteSecondSeparator   (FormatPropertyType.STRING);
  
  /**
   * Fixed per constant when it is declared and never changed afterward.
   */
  private final FormatPropertyType valueType;

  private TimeFieldPropertiesEnum( FormatPropertyType _type )
  {
      this.valueType = _type;
  }

  @Override
  public FormatPropertyType getType()
  {
      return valueType;
  }
}

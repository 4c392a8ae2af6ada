package com.dranetor.reports.reportdefinition;

/**
 * Each property declares how its value is stored: the ten layout choices as integers, and the five
 * separators as strings.
 */
public enum DateFieldPropertiesEnum implements FormatPropertiesEnum {
  windowsDefaultType(FormatPropertyType.integer), dateOrder(FormatPropertyType.integer),
  yearType(FormatPropertyType.integer), monthType(FormatPropertyType.integer),
  dayType(FormatPropertyType.integer), dayOfWeekType(FormatPropertyType.integer),
  dayOfWeekPosition(FormatPropertyType.integer),
  dayOfWeekEnclosure(FormatPropertyType.integer), eraType(FormatPropertyType.integer),
  calendarType(FormatPropertyType.integer), zeroSeparator(FormatPropertyType.string),
  firstSeparator(FormatPropertyType.string),
  secondSeparator(FormatPropertyType.string), thirdSeparator(FormatPropertyType.string),
  dayOfWeekSeparator(FormatPropertyType.string);

  private final FormatPropertyType type;

  /**
   * The type is fixed per constant and read through getType when the base class stores or fetches
   * the value.
   */
  DateFieldPropertiesEnum(FormatPropertyType type) {
    this.type = type;
  }

  @Override
  public FormatPropertyType getType() {
    return type;
  }
}

/*
 * Declares the fifteen date-format keys and the storage type of each value: INT for the ten
 * settings held as codes, and STRING for the five separators.
 */
package com.dranetor.reports.reportdefinition;

public enum DateFieldPropertiesEnum implements FormatPropertiesEnum {
  windowsDefaultType(FormatPropertyType.INT), dateOrder(FormatPropertyType.INT),
  yearType(FormatPropertyType.INT), monthType(FormatPropertyType.INT),
  dayType(FormatPropertyType.INT), dayOfWeekType(FormatPropertyType.INT),
  dayOfWeekPosition(FormatPropertyType.INT),
  dayOfWeekEnclosure(FormatPropertyType.INT), eraType(FormatPropertyType.INT),
  calendarType(FormatPropertyType.INT), zeroSeparator(FormatPropertyType.STRING),
  firstSeparator(FormatPropertyType.STRING),
  secondSeparator(FormatPropertyType.STRING), thirdSeparator(FormatPropertyType.STRING),
  dayOfWeekSeparator(FormatPropertyType.STRING);

  /**
   * Fixed per constant at declaration. getPropertyValueType in DateFieldProperties returns it
   * unchanged.
   */
  private final FormatPropertyType type;

  DateFieldPropertiesEnum(FormatPropertyType type) {
    this.type = type;
  }

  @Override
  public FormatPropertyType getType() {
    return type;
  }
}

package com.dranetor.reports.reportdefinition;

/**
 * Enumeration of {@link FieldProperties} enum values, along with their 
 * default type.
 */
public enum FieldPropertiesEnum implements FormatPropertiesEnum {

  // field properties + default type
  suppressIfDuplicate(FormatPropertyType.BOOLEAN),
  /**
   * The type given to each constant is what getPropertyValueType reports for that key.
   */
  systemDefaultFormatting(FormatPropertyType.BOOLEAN),
  multiValueSeparatorSymbol(FormatPropertyType.STRING);
  
  private final FormatPropertyType type;
  
  private FieldPropertiesEnum(FormatPropertyType type) {
    this.type = type;
  }

  @Override
  public FormatPropertyType getType() {
    return type;
  }
}

package com.dranetor.reports.reportdefinition;

/** A Format Property type.
 *
 */
public interface FormatPropertiesEnum {
  /**
   * Each constant declares its value type. setPropertyValue uses it to accept or refuse a value.
   */
  public FormatPropertyType getType();
}

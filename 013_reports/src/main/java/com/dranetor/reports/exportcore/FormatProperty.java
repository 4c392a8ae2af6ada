/*
 * Pairs a name with an untyped value and infers its ExportPropertyType from the value's runtime
 * class. FormatOptionsBase stores these objects in its property map, keyed by name.
 */
package com.dranetor.reports.exportcore;

import com.dranetor.reports.exportinterface.ExportPropertyType;
import com.dranetor.reports.exportinterface.IExportFormatProperty;

public class FormatProperty implements IExportFormatProperty {
  private String name;
  private Object value;
  private StringBuffer cachedString = null;

  public FormatProperty() {
  }

  public FormatProperty(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  /**
   * Creates a copy of <code>orig</code> property.
   */
  public static FormatProperty copy(FormatProperty orig) {
    // Copies the name and the value reference, so both properties share the same value object.
    if (orig == null)
      return null;
    return new FormatProperty(orig.getName(), orig.getValue());
  }

  /**
   * @see IExportFormatProperty#getName()
   */
  public String getName() {
    return this.name;
  }

  /**
   * @see IExportFormatProperty#getType()
   */
  public ExportPropertyType getType() {
    // A null value, or a value of any other class, falls through to unknownProperty.
    if (value instanceof Integer)
      return ExportPropertyType.intProperty;
    else if (value instanceof Double)
      return ExportPropertyType.doubleProperty;
    else if (value instanceof String)
      return ExportPropertyType.stringProperty;
    else if (value instanceof Boolean)
      return ExportPropertyType.boolProperty;
    else if (value instanceof PageRange)
      return ExportPropertyType.rangeProperty;
    else
      return ExportPropertyType.unknownProperty;
  }

  /**
   * @see IExportFormatProperty#getValue()
   */
  public Object getValue() {
    return value;
  }

  public void setValue(Object val) {
    value = val;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  public String toString() {
    if (cachedString == null) {
      cachedString = new StringBuffer();
    }
    // The buffer is emptied first, because it is reused across calls. A property named
    // "pageRangeCount" holding Integer 0 prints as "pageRangeCount=0[" followed by its type and
    // "]".
    cachedString.delete(0, cachedString.length());
    cachedString.append(name).append('=').append(value).append('[').append(getType()).append(']');
    return cachedString.toString();
  }
}

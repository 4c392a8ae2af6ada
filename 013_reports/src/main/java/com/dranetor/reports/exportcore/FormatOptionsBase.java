package com.dranetor.reports.exportcore;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exportinterface.IExportFormatProperties;
import com.dranetor.reports.exportinterface.IExportFormatProperty;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class describes common properties used for exporting.
 */
abstract class FormatOptionsBase implements IExportFormatProperties {

  /**
   * A <code>HashMap</code> of export format properties whose key is a <code>String</code> object
   * and whose value is a <code>FormatProperty</code> object.
   */
  private HashMap formatProperties = new HashMap();

  /**
   * A bit set of changed options, written only by the subclasses' updateModCount.
   */
  private int modCount;

  /** logger instance */
  protected ILoggerService logger;

  private Boolean cachedFlag;

  public void setLogger(ILoggerService logger) {
    this.logger = logger;
  }

  public ILoggerService getLogger() {
    return this.logger;
  }

  public FormatOptionsBase() {
  }

  /**
   * Copies all properties from <code>newProperties</code> argument to <code>this</code> object.
   * 
   * @param newProperties
   *          the properties to copy.
   */
  public abstract void copyFrom(FormatOptionsBase newProperties);

  /**
   * Retrieves a format property based on a name key.
   * <p>
   * 
   * @param name
   *          is the key for format property.
   * @return the format property based on name key.
   */
  public IExportFormatProperty getFormatProperty(String name) {
    // Returns null for an unknown key. Only FormatProperty objects are stored, because both
    // insertion paths take or cast to that class.
    return (FormatProperty) formatProperties.get(name);
  }

  /**
   * Adds the specified format property into the hash table. The key for the format is specified by
   * <code>name</code> argument.
   * 
   * @param name
   *          is the key for the new format property.
   * @param newFormatProperty
   *          is the newly added format property.
   */
  public void setFormatProperty(String name, IExportFormatProperty newFormatProperty) {
    // Any other IExportFormatProperty implementation throws ClassCastException here. The map key
    // is name, which need not equal the property's own getName.
    formatProperties.put(name, (FormatProperty) newFormatProperty);
  }

  /**
   * @see IExportFormatProperties#getFormatPropertyCount()
   */
  public int getFormatPropertyCount() {
    return formatProperties.size();
  }

  /**
   * @see IExportFormatProperties#getNthFormatProperty(int)
   */
  public IExportFormatProperty getNthFormatProperty(int propertyIndex) {
    // The order follows HashMap iteration, not insertion, and can change when properties are added
    // or removed. An index outside 0..count-1 throws ArrayIndexOutOfBoundsException.
    return (FormatProperty) formatProperties.values().toArray()[propertyIndex];
  }

  /**
   * Retrieves the page range property based on the <code>key</code> argument.
   * 
   * @param key
   *          is the key for page range property.
   * @return the page range object.
   */
  public PageRange getPageRange(String key) {
    IExportFormatProperty prop = getFormatProperty(key);
    // Gives null for a missing key. A value of another type stored under this key throws
    // ClassCastException.
    return prop == null ? null : (PageRange) prop.getValue();
  }

  /**
   * Sets the specified page range value.
   * 
   * @param key
   *          is the key for the page range property.
   * @param value
   *          specifies the page range value.
   */
  protected void setPageRange(String key, PageRange value) {
    // An existing property is updated in place, so a FormatProperty returned earlier sees the new
    // value.
    IExportFormatProperty property = getFormatProperty(key);
    if (property == null)
      putProperty(new FormatProperty(key, value));
    else
      property.setValue(value);
    if (logger != null) {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
            .append("ExportFormatProperties.setPageRangePropertyValue  ").append(key).append(" = ").append(value));
    }
  }

  public Object getProperty(String key) {
    IExportFormatProperty prop = getFormatProperty(key);
    return prop == null ? null : prop.getValue();
  }

  /**
   * Retrieves the integer property value.
   * 
   * @param key
   *          is the key value for the integer property value.
   * @return an integer property value based on the key.
   */
  public int getIntProperty(String key) {
    IExportFormatProperty prop = getFormatProperty(key);
    // A missing key reads as 0. A value stored under the key by a different typed setter throws
    // ClassCastException.
    return prop == null ? 0 : ((Integer) prop.getValue()).intValue();
  }

  /**
   * Sets an integer property value.
   * 
   * @param key
   *          is the key for integer property.
   * @param value
   *          is the property integer value to be set.
   */
  protected void setIntProperty(String key, int value) {
    IExportFormatProperty property = getFormatProperty(key);
    if (property == null)
      putProperty(new FormatProperty(key, new Integer(value)));
    else
      property.setValue(new Integer(value));
    if (logger != null) {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("ExportFormatProperties.setIntPropertyValue  ").append(key)
            .append(" = ").append(value));
    }
  }

  public double getDoubleProperty(String key) {
    IExportFormatProperty prop = getFormatProperty(key);
    // A missing key reads as 0.0.
    return prop == null ? 0 : ((Double) prop.getValue()).doubleValue();
  }

  /**
   * Sets the double property value.
   * 
   * @param key
   *          is the property name.
   * @param value
   *          is the double property value.
   */
  protected void setDoubleProperty(String key, double value) {
    IExportFormatProperty property = getFormatProperty(key);
    if (property == null)
      putProperty(new FormatProperty(key, new Double(value)));
    else
      property.setValue(new Double(value));
    if (logger != null) {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("ExportFormatProperties.setDoublePropertyValue  ")
            .append(key).append(" = ").append(value));
    }
  }

  /**
   * Returns the boolean property value, or false if the property does not exist.
   */
  public boolean getBooleanProperty(String key) {
    IExportFormatProperty prop = getFormatProperty(key);
    // A missing key reads as false.
    return prop == null ? false : ((Boolean) prop.getValue()).booleanValue();
  }

  /**
   * Sets the boolean property value.
   * 
   * @param key
   *          is the property name.
   * @param value
   *          is the boolean property value.
   */
  protected void setBooleanProperty(String key, boolean value) {
    IExportFormatProperty property = getFormatProperty(key);
    if (property == null)
      putProperty(new FormatProperty(key, new Boolean(value)));
    else
      property.setValue(new Boolean(value));
    if (logger != null) {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("ExportFormatProperties.setBooleanPropertyValue  ")
            .append(key).append(" = ").append(value));
    }
  }

  /**
   * Gets a string property from format property.
   * 
   * @param key
   *          is the key value for format property.
   * @return the string property based on the key value.
   */
  public String getStringProperty(String key) {
    IExportFormatProperty prop = getFormatProperty(key);
    // Gives null both for a missing key and for a stored null value.
    return prop == null ? null : (String) prop.getValue();
  }

  /**
   * Sets a string format property identified by key using specified value. If a property with the
   * specified key exists, the property value is updated, else a new property is created.
   * 
   * @param key
   *          is the unique identifier for the format property.
   * @param value
   *          is the string value for format property.
   */
  protected void setStringProperty(String key, String value) {
    IExportFormatProperty property = getFormatProperty(key);
    if (property == null)
      putProperty(new FormatProperty(key, value));
    else
      property.setValue(value);
    if (logger != null) {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("ExportFormatProperties.setStringPropertyValue  ")
            .append(key).append(" = ").append(value));
    }
  }

  public int getModCount() {
    return modCount;
  }

  void setModCount(int modCount) {
    this.modCount = modCount;
  }

  /** Put a property into the format property hashtable. */
  protected void putProperty(FormatProperty property) {
    // Keyed by the property's own name, replacing any property already stored under that name.
    formatProperties.put(property.getName(), property);
    if (logger != null) {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("ExportFormatProperties.put  ").append(property));
    }
  }

  /**
   * Removing an absent key has no effect.
   */
  void removeFormatProperty(String key) {
    formatProperties.remove(key);
  }

  /**
   * Used to create a fresh options object of the same subclass with its default values.
   */
  abstract FormatOptionsBase newInstance();

  /**
   * Compares this object with options, which must be the same subclass, and records the result
   * through setModCount.
   */
  abstract void updateModCount(FormatOptionsBase options);

  public String toString() {
    StringBuffer b = new StringBuffer();
    // Writes one "name=value[type]," entry per property in HashMap order, with a trailing comma.
    // With no properties the result is an empty string.
    for (Iterator it = formatProperties.values().iterator(); it.hasNext(); ) {
      FormatProperty prop = (FormatProperty) it.next();
      b.append(prop.toString()).append(',');
    }
    return b.toString();
  }

}

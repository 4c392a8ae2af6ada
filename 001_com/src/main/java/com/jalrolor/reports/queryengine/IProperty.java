/*
 * A named, typed setting with a description, category, length, value and nested child properties;
 * its setters may throw QueryEngineException.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.collections.IProperties;

public interface IProperty extends IQEBase {
  String getName();
  void setName(String attributeName) throws QueryEngineException;

  /** The name shown to the user. */
  String getLocalizedName();
  /** Attribute bits (Property.VISIBLE, REQUIRED, SECRET, PERSISTENT). */
  int getAttributes();
  String getDescription();
  void setDescription(String attributeDesc) throws QueryEngineException;

  String getCategory();
  void setCategory(String attributeCategory) throws QueryEngineException;

  CrystalValue getValue() throws QueryEngineException;
  void setValue(CrystalValue value) throws QueryEngineException;

  ValueType getValueType();
  void setValueType(ValueType type) throws QueryEngineException;

  int getLength();
  void setLength(int attributeLength) throws QueryEngineException;

  /**
   * A property can hold further properties, so properties form a tree.
   */
  IProperties getChildProperties();

  /**
   * The tag holds any object the caller attaches; the interface gives it no meaning.
   */
  void setTag(Object o);
  Object getTag();
}

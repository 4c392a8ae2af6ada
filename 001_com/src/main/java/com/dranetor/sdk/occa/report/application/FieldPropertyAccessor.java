/*
 * Wraps one reflected field as a property accessor, reporting its name and declared type and
 * reading its value from a given object.
 */
package com.dranetor.sdk.occa.report.application;

import java.lang.reflect.Field;

class FieldPropertyAccessor extends PropertyAccessor
{
  protected final Field field;
  
  public FieldPropertyAccessor(Field field, DomainClassInspector inspector)
  {
    super(inspector);
    if (field == null) throw new IllegalArgumentException();  
    this.field = field;
  }

  public String getMemberName()
  {
    return this.field.getName();
  }
  
  public Class getValueType()
  {
    return this.field.getType();
  }
  
  public String getDefaultName()
  {
    return this.target.getFieldName(this.field);
  }
  
  public Object convertValue(Object _object) throws Exception
  {
    // Field.get throws IllegalAccessException for an inaccessible field and
    // IllegalArgumentException for an object of the wrong class.
    return this.field.get(_object);
  }

}

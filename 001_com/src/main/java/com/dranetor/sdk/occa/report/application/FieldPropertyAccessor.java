package com.dranetor.sdk.occa.report.application;

import java.lang.reflect.Field;

class FieldPropertyAccessor extends PropertyAccessor
{
  protected final Field field;
  
  /**
   * A null field is rejected at once, so the getters never have to check it.
   */
  public FieldPropertyAccessor(Field field, ArchiveContext inspector)
  {
    super(inspector);
    if (field == null) throw new IllegalArgumentException();  
    this.field = field;
  }

  public String getName()
  {
    return this.field.getName();
  }
  
  public Class getType()
  {
    return this.field.getType();
  }
  
  public String getDescriptor()
  {
    return FontGlyphMap.getDescriptor(this.field);
  }
  
  /**
   * Reflective read. Access and argument errors are passed on to the caller as Exception.
   */
  public Object getValue(Object _object) throws Exception
  {
    return this.field.get(_object);
  }

}

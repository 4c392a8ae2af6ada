/*
 * Reads one member's metadata from a DomainClassInspector, keyed by the member name and value type
 * a subclass supplies. Names resolve through fallbacks: the localized name tries the field alias,
 * then the member alias, then the subclass's default name.
 */
package com.dranetor.sdk.occa.report.application;

abstract class PropertyAccessor
{
  protected final DomainClassInspector target;

  public PropertyAccessor(DomainClassInspector pTarget)
  {
    // Rejecting null here means target is never null afterwards.
    if (pTarget == null)
    {
      throw new IllegalArgumentException();
    }
    else
    {
      this.target = pTarget;
    }
  }

  public abstract String getMemberName();

  public abstract Class getValueType();

  public abstract String getDefaultName();

  public String getStringValue()
  {
    String memberName = null;
    if (this.target != null)
    {
      memberName = this.target.getMemberAlias(getMemberName());
    }
    if (null == memberName)
    {
      memberName = getDefaultName();
    }
    return memberName;
  }

  public String getLocalizedStringValue()
  {
    String fieldName = null;
    if (this.target != null)
    {
      fieldName = this.target.getFieldAlias(getMemberName());
    }
    if (null == fieldName)
    {
      fieldName = getStringValue();
    }
    return fieldName;
  }

  /**
   * Returns the inspector's column size; getSizeValue returns its scale and getOffsetValue its
   * radix.
   */
  public int getIntValue()
  {
    return this.target.getColumnSize(getMemberName(), getValueType());
  }

  public int getSizeValue()
  {
    return this.target.getScale(getMemberName(), getValueType());
  }

  public int getOffsetValue()
  {
    return this.target.getRadix(getMemberName(), getValueType());
  }

  public boolean getBooleanValue()
  {
    return this.target.isFlagged(getMemberName());
  }

  /**
   * Returns the SQL type code for the value type, not a size.
   */
  public int getDefaultSize()
  {
    return DomainClassInspector.getSqlType(getValueType());
  }

  public abstract Object convertValue(Object obj)
    throws Exception;
}

/*
 * Property accessor backed by a java.lang.reflect.Method. The member name and value type come from
 * the method. A value is read by calling the method on the target.
 */
package com.dranetor.sdk.occa.report.application;

import java.lang.reflect.Method;

abstract class ReflectiveMethodAccessor extends PropertyAccessor
{
  protected final Method method;

  public ReflectiveMethodAccessor(Method method, DomainClassInspector context)
  {
    super(context);
    // Rejects a null method here, so the other members never meet one.
    if (method == null)
      throw new IllegalArgumentException();
    this.method = method;
  }

  @Override
  public String getMemberName()
  {
    return this.method.getName();
  }

  @Override
  public Class getValueType()
  {
    return this.method.getReturnType();
  }

  /**
   * Invokes the method without arguments on the given object.
   */
  @Override
  public Object convertValue(Object targetObject) throws Exception
  {
    // Passes no arguments, so the method must take none; otherwise invoke throws
    // IllegalArgumentException.
    Object[] args = new Object[]{};
    return method.invoke(targetObject, args);
  }
}

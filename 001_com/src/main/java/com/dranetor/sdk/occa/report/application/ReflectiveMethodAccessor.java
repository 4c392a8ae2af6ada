package com.dranetor.sdk.occa.report.application;

import java.lang.reflect.Method;

abstract class ReflectiveMethodAccessor extends MemberAccessor
{
  protected final Method method;

  public ReflectiveMethodAccessor(Method method, ArchiveContext context)
  {
    super(context);
    // The method is required, so a null one fails at construction and not at the first invoke.
    if (method == null)
      throw new IllegalArgumentException();
    this.method = method;
  }

  @Override
  public String getMethodName()
  {
    return this.method.getName();
  }

  @Override
  public Class getReturnType()
  {
    return this.method.getReturnType();
  }

  /**
   * Invokes the method without arguments on the given object.
   */
  @Override
  public Object invoke(Object targetObject) throws Exception
  {
    Object[] args = new Object[]{};
    return method.invoke(targetObject, args);
  }
}

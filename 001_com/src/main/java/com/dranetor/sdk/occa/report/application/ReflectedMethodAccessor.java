/*
 * Wraps a reflected method as a property accessor. The member name and value type come from the
 * method, and convertValue calls the method with no arguments on the given object.
 */
package com.dranetor.sdk.occa.report.application;

import java.lang.reflect.Method;

abstract class ReflectedMethodAccessor extends PropertyAccessor
{
    protected final Method method;

    public ReflectedMethodAccessor(Method method,
                       DomainClassInspector domainclassinspector)
    {
        super(domainclassinspector);
        // A null method is rejected at construction.
        if(method == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.method = method;
            return;
        }
    }

    @Override
    public String getMemberName()
    {
        return method.getName();
    }

    @Override
    public Class getValueType()
    {
        return method.getReturnType();
    }

    @Override
    public Object convertValue(Object obj) throws Exception
    {
        // An empty argument array means a method that takes parameters makes invoke throw
        // IllegalArgumentException.
        Object aobj[] = new Object[0];
        return method.invoke(obj, aobj);
    }
}

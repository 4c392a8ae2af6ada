/*
 * Reads a column's values by calling one no-argument method on each row object through reflection.
 * The method's name and return type describe the column. The helper derives the default column
 * name from the method together with the helper's included method prefixes, so a prefix it lists
 * can be dropped from the name.
 */
package com.jalrolor.sdk.occa.report.application.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

/**
 * A POJOResultSet column read by calling a public no-argument method of the domain class.
 */
public class POJOMethodColumn extends POJOResultSetColumn
{
    final Method method;

    public POJOMethodColumn(Method method, POJOResultSetHelper helper)
    {
        super(helper);
        this.method = method;
    }

    public String getMemberName()
    {
        return this.method.getName();
    }

    public String getDefaultName()
    {
        return this.helper.defaultColumnNameOf(this.method, this.helper.getIncludedMethodPrefixes());
    }

    public Class getJavaType()
    {
        return this.method.getReturnType();
    }

    public Object getValue(Object pojo)
            throws SQLException
    {
        try
        {
            // An exception thrown inside the called method arrives wrapped in
            // InvocationTargetException. The second catch unwraps it, so the rethrown exception
            // carries the method's own message and cause rather than the reflection wrapper's.
            return this.method.invoke(pojo);
        }
        catch (IllegalAccessException e)
        {
            throw new POJOResultSetException(e.getMessage(), e);
        }
        catch (InvocationTargetException e)
        {
            throw new POJOResultSetException(e.getTargetException().getMessage(), e.getTargetException());
        }
    }
}

/*
 * Reads a column's values straight out of one public field of each row object by reflection. The
 * field supplies the column's member name and Java type, and the shared helper derives the default
 * column name from it.
 */
package com.jalrolor.sdk.occa.report.application.internal;

import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * A POJOResultSet column read from a public field of the domain class.
 */
public class POJOFieldColumn extends POJOResultSetColumn
{
    final Field field;

    public POJOFieldColumn(Field field, POJOResultSetHelper helper)
    {
        super(helper);
        this.field = field;
    }

    public String getMemberName()
    {
        return this.field.getName();
    }

    public String getDefaultName()
    {
        return this.helper.defaultColumnNameOf(this.field);
    }

    public Class getJavaType()
    {
        return this.field.getType();
    }

    public Object getValue(Object pojo)
            throws SQLException
    {
        try
        {
            // For a static field the pojo argument is ignored. An IllegalAccessException is
            // rewrapped with its message and cause, so callers only ever see the result-set
            // exception type.
            return this.field.get(pojo);
        }
        catch (IllegalAccessException e)
        {
            throw new POJOResultSetException(e.getMessage(), e);
        }
    }
}

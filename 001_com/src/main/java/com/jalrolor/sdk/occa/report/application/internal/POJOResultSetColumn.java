package com.jalrolor.sdk.occa.report.application.internal;

import java.sql.SQLException;

/**
 * One column of a POJOResultSet: a public field or a public no-argument method of the domain
 * class. The name, label, sizes and currency flag are the helper's settings for the member, or
 * the member's defaults where the helper has none.
 */
public abstract class POJOResultSetColumn
{
    protected final POJOResultSetHelper helper;

    protected POJOResultSetColumn(POJOResultSetHelper helper)
    {
        this.helper = helper;
    }

    /**
     * The name of the field or method as the domain class declares it.
     */
    public abstract String getMemberName();

    /**
     * The column name used when the helper has no name set for the member.
     */
    public abstract String getDefaultName();

    /**
     * The type of the field, or the return type of the method.
     */
    public abstract Class getJavaType();

    /**
     * Reads the member's value from one domain object.
     */
    public abstract Object getValue(Object pojo)
            throws SQLException;

    public String getName()
    {
        String name = this.helper.getMemberColumnName(getMemberName());
        return name != null ? name : getDefaultName();
    }

    public String getLabel()
    {
        String label = this.helper.getMemberColumnLabel(getMemberName());
        return label != null ? label : getName();
    }

    public boolean isCurrency()
    {
        return this.helper.isCurrencyMember(getMemberName());
    }

    public int getDisplaySize()
    {
        return this.helper.getMemberColumnDisplaySize(getMemberName(), getJavaType());
    }

    public int getPrecision()
    {
        return this.helper.getMemberColumnPrecision(getMemberName(), getJavaType());
    }

    public int getScale()
    {
        return this.helper.getMemberColumnScale(getMemberName(), getJavaType());
    }

    public int getSqlType()
    {
        return POJOResultSetHelper.sqlTypeOf(getJavaType());
    }
}

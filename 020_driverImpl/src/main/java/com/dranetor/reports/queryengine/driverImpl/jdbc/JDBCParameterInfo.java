/*
 * Extends ParameterInfo with the SQL type that a parameter maps to.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.torvevia.reports.jdbinterface.common.ParameterInfo;

public class JDBCParameterInfo extends ParameterInfo
{
    public JDBCParameterInfo()
    {
        super();
    }
    /**
     * Copies the values, direction, nullability and range settings from an existing parameter; the
     * name and data type are not copied.
     */
    public JDBCParameterInfo(ParameterInfo parameterInfo)
    {
        defaultValues = parameterInfo.defaultValues;
        currentValue = parameterInfo.currentValue;
        parameterDirection = parameterInfo.parameterDirection;
        isNullable = parameterInfo.isNullable;
        allowRanges = parameterInfo.allowRanges;
        allowMultipleValues = parameterInfo.allowMultipleValues;
    }

    /**
     * This is the sql type mapped to by the parameter.
     */
    int sqlType = 0;
}

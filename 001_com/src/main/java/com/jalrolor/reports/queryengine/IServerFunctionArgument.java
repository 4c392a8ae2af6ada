/*
 * Names one argument of a server function and gives its value type.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.value.ValueType;

public interface IServerFunctionArgument extends IQEBase
{
    String getName();
    ValueType getType();
}

/*
 * Keeps a binding's index, its value type and its SQL type, the last passed through
 * ResultSetReader.GetAdjustedSQLDataType, so it may differ from the argument; memo and the driver
 * arguments serve only that call and are not kept.
 */
package com.torvevia.reports.jdbinterface.common;

import com.dranetor.reports.common.value.ValueType;

public class RSBindingHandle
{
    final int bindingIndex;
    final int dataType;
    final ValueType valueType;

    RSBindingHandle(final int bindingIndex, int dataType, String memo, int driverType, ServerDriverType driverFactory, final ValueType valueType)
    {
        this.bindingIndex = bindingIndex;
        this.dataType = ResultSetReader.GetAdjustedSQLDataType(dataType, memo, driverType, driverFactory);
        this.valueType = valueType;
    }
}

package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.ValueType;

/**
 * A function offered by the data source. The number of arguments ranges from getMinArguments to
 * getMaxArguments, the upper end including the optional ones.
 */
public interface IServerFunction extends IQEBase
{
    String getFunctionName();
    String getDisplayName();

    ValueType getReturnType();
    ICollectionBase getArguments();
    int getMinArguments();
    ICollectionBase getOptionalArguments();
    int getMaxArguments();
}

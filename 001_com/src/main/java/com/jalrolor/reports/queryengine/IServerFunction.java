package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.ValueType;

/**
 * A function offered by the data source, listed under a category.
 */
public interface IServerFunction extends IQEBase
{
    String getName();
    String getCategoryName();

    ValueType getReturnType();
    ICollectionBase getArguments();
}

/*
 * Groups server functions under a category name as one collection.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.collection.ICollectionBase;

public interface IServerFunctionCategory extends IQEBase
{
    String getCategoryName();
    ICollectionBase getFunctions();
}

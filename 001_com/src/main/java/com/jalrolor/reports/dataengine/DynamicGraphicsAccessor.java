/*
 * Wraps a data source manager so callers can store binary values by field name in the graphics
 * cache that the manager's getFieldValueCache returns.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.reportdefinition.IDataSourceManager;

/**
 * This class lets command impls put their BinaryValues into the graphics cache.
 *
 */
public final class DynamicGraphicsAccessor
{

   private final DataSourceManagerImpl dataSourceManager;
   private final DynamicGraphicManager graphicsStore;

   public DynamicGraphicsAccessor (final IDataSourceManager impl)
   {
      // The cast throws ClassCastException unless the manager passed in is a
      // DataSourceManagerImpl.
      this.dataSourceManager = (DataSourceManagerImpl) impl;
      this.graphicsStore = this.dataSourceManager.getFieldValueCache ();
   }

   public void store (final String fieldName, final BinaryValue value)
   {
      this.graphicsStore.putInstance (fieldName, value);
   }

}

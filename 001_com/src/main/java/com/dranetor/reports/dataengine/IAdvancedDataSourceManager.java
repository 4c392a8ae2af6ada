package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.IDataSourceManager;

/**
 * Exposes data engine functions beyond those of the IDataSourceManager interface.
 *
 */
public interface IAdvancedDataSourceManager extends IDataSourceManager
  {

    /**
     * Sets the provider of grid values.
     */
    void setValueGridProvider(IValueGridProvider provider);

    /**
     * Sets the provider for dynamic instance values
     */
    void setDynamicInstanceValueProvider(IDynamicInstanceValueProvider provider);

    /**
     * Returns the RDP query.
     */
    RDPQuery getQuery();

    /**
     * Returns the data source manager coordinator.
     */
    DataSourceManagerCoordinator getCoordinator();
  }

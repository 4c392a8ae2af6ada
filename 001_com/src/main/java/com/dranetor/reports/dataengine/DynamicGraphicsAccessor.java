package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.ReportDefinitionResources;

import java.util.Collection;
import java.util.Collections;

/**
 * This class provides access to the values of dynamic graphics used in a report.
 */
public final class DynamicGraphicsAccessor
{

  private final DynamicGraphicInstanceManager instanceManager ;
  private final DataSourceManager dataSourceManager;

  public DynamicGraphicsAccessor( IDataSourceManager dataSourceManager )
  {
    // The cast requires the concrete DataSourceManager. Any other IDataSourceManager
    // implementation fails here with ClassCastException.
    this.dataSourceManager = (DataSourceManager)dataSourceManager;
    instanceManager = this.dataSourceManager.getDynamicGraphicManager();
  }

  /**
   * @return the collection of the graphics names, or an empty set if there is no instance manager.
   */
  public Collection<String> getGraphicNames()
  {
    if( instanceManager == null ) return Collections.<String>emptySet();
    return  instanceManager.getKeys();
  }
  /**
   * @param graphicReference  a name as returned from {@link #getGraphicNames}.
   *
   * @return a BinaryValue with the cached image
  */
  public BinaryValue getGraphic( final String graphicReference ) throws SaveLoadException
  {
    // getGraphicNames returns an empty set when there is no instance manager, but fetching a
    // graphic without one is an error.
    if( instanceManager == null ) throw new GeneralException("JRC99999999", "", ReportDefinitionResources.getFactory() , "DynamicGraphicInstanceManagerNotSet");
    return  instanceManager.getCachedValue( graphicReference );
  }

}

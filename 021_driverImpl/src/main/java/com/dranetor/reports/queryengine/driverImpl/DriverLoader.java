/*
 * Chooses the driver for a query engine from its driver file name. The name is compared against
 * two known names, and the matching driver's static create factory gets the engine. Any other name
 * gets the default driver.
 */
package com.dranetor.reports.queryengine.driverImpl;

import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryEngine;
import com.dranetor.reports.queryengine.driver.DriverInterface;

public class DriverLoader
{
  public static DriverInterface loadDriver(QueryEngine queryEngineService) throws QueryEngineException
  {
    DriverInterface driverInterface = null;

    String driverDllName = queryEngineService.getDriverName();

    // The match ignores case, so "CRDB_XML.DLL" also picks the XML driver. A null name from
    // getDriverName throws NullPointerException here.
    if (driverDllName.compareToIgnoreCase("crdb_javaBeans.dll") == 0)
    {
      driverInterface = com.dranetor.reports.queryengine.driverImpl.JavaBeansDriver.create(queryEngineService);
    }
    else if (driverDllName.compareToIgnoreCase("crdb_xml.dll") == 0)
    {
      driverInterface = com.dranetor.reports.queryengine.driverImpl.XmlDriver.create(queryEngineService);
    }
    else
    {
      driverInterface = com.dranetor.reports.queryengine.driverImpl.DefaultDriver.create(queryEngineService);
    }

    return driverInterface;
  }
}

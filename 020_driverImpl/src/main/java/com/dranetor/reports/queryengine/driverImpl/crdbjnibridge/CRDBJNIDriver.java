/*
 * Loads one native driver when it is constructed and shares its handle with every connection it
 * creates through CreateConnection. The native driver is started with the DLL name, the runtime
 * location and the language code of the JVM default locale; a failure there propagates as
 * DBException from the constructor.
 */
package com.dranetor.reports.queryengine.driverImpl.crdbjnibridge;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.connection.IConnection;
import com.torvevia.reports.jdbinterface.driver.ConnectionOptions;
import com.torvevia.reports.jdbinterface.driver.IDriver;

import java.util.List;
import java.util.Locale;

public class CRDBJNIDriver
  implements IDriver
{
  protected String crdbDriverName = null;
  
  protected int runtimeLocation = 0;
  
  protected long crdbDriver = 0L;
  
  protected String driveType = null;
  
  public CRDBJNIDriver(String crdbDriverName_, int runtimeLocation_)
    throws DBException
  {
    crdbDriverName = crdbDriverName_;
    runtimeLocation = runtimeLocation_;
    String langCode = Locale.getDefault().getLanguage();
    crdbDriver = CRDBJNIBridge.Initialize(crdbDriverName, runtimeLocation, langCode);
  }
  
  /**
   * The type is fetched once and cached; if the bridge throws, the field stays null, the call
   * returns null, and the next call tries again.
   */
  public String GetDriverType()
  {
    if (driveType == null) {
      try {
        driveType = CRDBJNIBridge.GetDriveType(crdbDriver);
      }
      catch (DBException dbe) {}
    }
    return driveType;
  }
  
  public IConnection CreateConnection(List<ConnectionOptions> connectionProperties)
  {
    return new CRDBJNIConnection(this, crdbDriver, connectionProperties);
  }
  
  public long getDriver()
  {
    return crdbDriver;
  }
}

/*
 * Resolves a driver name to a shared IDriver, caching it in the static drivers map under the
 * lowercased name. loadDriver first reads the routing options from the engine configuration once.
 * It then picks a built-in driver for fixed names and sends other crdb_*.dll names to either the
 * JDBC driver or a per-name JNI driver, as those options say. Any other name is instantiated as a
 * class. The XML driver class comes from the context class loader or, if that fails, from an xjar
 * class loader built from a properties resource.
 */
package com.dranetor.reports.queryengine.driverImpl;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.driver.IDriver;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.engine.config.CrystalConfiguration;
import com.dranetor.reports.queryengine.driverImpl.crdbjnibridge.CRDBJNIDriver;
import com.dranetor.reports.queryengine.driverImpl.javabean.JResultSetDriver;
import com.dranetor.reports.queryengine.driverImpl.jdbc.JDBCDriver;
import com.dranetor.reports.queryengine.driverImpl.xjar.Handler;
import com.dranetor.reports.queryengine.driverImpl.xjar.xJarClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DriverLoader {
  /**
   * Cache keyed by lowercased driver name; every access to it in loadDriver synchronizes on this
   * map.
   */
  protected static Map<String, IDriver> drivers = new HashMap<String, IDriver>();
  /**
   * Set only at the end of loadOptions, so a configuration read that throws leaves it false and
   * the next call tries again.
   */
  protected static boolean optionsLoaded = false;
  protected static boolean useJdbc = true;
  protected static Set<String> useJdbcNames = new HashSet<String>();
  protected static Set<String> useJniNames = new HashSet<String>();

  protected final static String JDBC_DRIVER_NAME = "crdb_jdbc.dll";

  protected final static ClassLoader classLoader = DriverLoader.class.getClassLoader();

  protected static String additionalClasspath = "";


  protected static synchronized void loadOptions() {
    if (optionsLoaded)
      return;
    CrystalConfiguration config = Engine.getDefault().getConfigurationManager();
    
    // Any value other than "UseJDBC", such as "UseJNI", makes JNI the default for crdb_*.dll
    // names; "UseJDBC" is passed as the fallback.
    useJdbc = config.getString("CRDBDriverOptions[@default]", "UseJDBC").equals("UseJDBC");

    String[] useJdbcArray = config.getStringArray("CRDBDriverOptions.UseJDBC");
    // Names are added as configured, but loadDriver compares lowercased names, so only lowercase
    // entries can match.
    useJdbcNames.addAll(Arrays.asList(useJdbcArray));

    String[] useJniArray = config.getStringArray("CRDBDriverOptions.UseJNI");
    useJniNames.addAll(Arrays.asList(useJniArray));

    // Read here but used only by createXmlClassLoader, which appends it as an extra file URL when
    // non-empty.
    additionalClasspath = config.getString("Javaserver-configuration.XML.AdditionalClasspath");

    optionsLoaded = true;
  }

  public static IDriver loadDriver(String driverName) throws DBException {
    loadOptions();
    // Lookups and comparisons below use the lowercased name; class-name loading uses the name as
    // passed.
    String className = driverName;
    driverName = driverName.toLowerCase();
    synchronized(drivers) {
      if (drivers.containsKey(driverName)) {
        return drivers.get(driverName);
      }
    }

    IDriver driver = null;

    //---do we have custom driver
    if (driverName.equals("crdb_javabeans.dll")) {
      synchronized(drivers) {
        driver = new JResultSetDriver();
        drivers.put(driverName, driver);
      }
    } else if (driverName.equals("crdb_xml.dll")) {

      synchronized(drivers) {
        // Any failure in this block, including one from the fallback loader inside the inner
        // catch, becomes the DBException below.
        try {
		   Class clazz = null;
		   try{
			   clazz = Thread.currentThread().getContextClassLoader().loadClass("com.dranetor.reports.queryengine.driverImpl.xml.XMLDriver");
		   }
		   catch( Exception e )
		   {
			   clazz = createXmlClassLoader().loadClass("com.dranetor.reports.queryengine.driverImpl.xml.XMLDriver");
		   }
          driver = (IDriver) clazz.newInstance();
          drivers.put(driverName, driver);
        } catch (Exception e) {
          throw new DBException("RCICRC99999999",
                                "",
                                DatabaseConnectorResources.getFactory(),
                                "FailedToLoadDatabaseConnector", driverName);
        }
      }
    } else if (driverName.equals(JDBC_DRIVER_NAME)) {
      synchronized(drivers) {
        driver = new JDBCDriver();
        drivers.put(driverName, driver);
      }
    } else if (driverName.startsWith("crdb_") && driverName.endsWith(".dll")) {

      // Use the JDBC driver unless JNI is configured for this name
      if ((useJdbc && !useJniNames.contains(driverName)) || useJdbcNames.contains(driverName)) {
        // The recursive call caches and returns the single JDBCDriver under JDBC_DRIVER_NAME; the
        // crdb_ name itself is not cached, so the options are checked on every call. Example: with
        // default UseJDBC and "crdb_odbc.dll" absent from UseJNI, the JDBC driver is returned.
        return loadDriver(JDBC_DRIVER_NAME);
      }

      synchronized(drivers) {
        driver = new CRDBJNIDriver(driverName);
        drivers.put(driverName, driver);
      }
    } else {
      try {
        // Uses the name in its original case, and the instance is not stored in drivers, so each
        // call creates a new one.
        driver = (IDriver) Class.forName(className).newInstance();
      } catch (Exception e) {
        throw new DBException("RCICRC99999999",
                              "",
                              DatabaseConnectorResources.getFactory(),
                              "FailedToLoadDatabaseConnector", className);
      }
    }
    return driver;
  }

  private static ClassLoader createXmlClassLoader() throws IOException
  {
    // Keeps everything up to and including the last slash, so ".../lib/XMLConnector.properties"
    // becomes ".../lib/" and ClassPath entries resolve beside the properties file.
    String strUrl = classLoader.getResource("XMLConnector.properties").toString();
    String startStr = strUrl.substring(0,strUrl.lastIndexOf("/") + 1);


    Properties prop = new Properties();
    InputStream in = classLoader.getResourceAsStream("XMLConnector.properties");
    try {
      prop.load(in);
    } finally {
      in.close();
    }
    String classPathValues = (String) prop.get("ClassPath");

    ArrayList list = new ArrayList();
    String[] values = classPathValues.split(" ");
    for(int i = 0; i < values.length; i++)
    {
        // Entries are split on single spaces, and entry "x.jar" becomes "<prefix>x.jar~/" as an
        // xjar URL served by the custom Handler.
        String value = startStr + values[i] + "~/";
        URL url = new URL("xjar", null, -1, value, new Handler());
        list.add(url);
    }
    if (additionalClasspath != null && additionalClasspath.length() > 0) {
      list.add(new File(additionalClasspath).toURL());
    }
    URL[] urls = new URL[list.size()];

    for(int i = 0; i < urls.length; i++)
    {
        urls[i] = (URL)list.get(i);
    }

    return new xJarClassLoader(urls,classLoader);
  }
}

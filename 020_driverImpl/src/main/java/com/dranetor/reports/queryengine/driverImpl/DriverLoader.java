package com.dranetor.reports.queryengine.driverImpl;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.RuntimeLocation;
import com.torvevia.reports.jdbinterface.common.UnsupportedDBException;
import com.torvevia.reports.jdbinterface.driver.IDriver;
import com.dranetor.reports.common.dblogoninfo.DatabaseConnectivityKind;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.engine.config.CrystalConfiguration;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSDriver;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * <p>This class loads a class that implements {@link IDriver}. It decides which actual class it is by looking a
 * the list that we have in {@link #DriverSolutions} map. Most driver names have only one class that implements the 
 * corresponding {@link IDriver}; and the value for them is an entry in the {@link DriverSolution} enum which indicates
 * what kind of implementation it is to a routine reading this map. Some driver names produce more than one kind of 
 * objects that implement {@link IDriver}; and the value for those is {@link DriverSolution#UNKNOWN}, which is not 
 * useful. </p>
 * 
 * <p>Loaded drivers are cached per driver name.</p>
 */
public class DriverLoader
{
    /**
     * <p>How an actual type of driver wraps an underlying implementation. This is useful for users trying
     * to understand the code, and also for the logic that decides which kind of driver to use. </p>
     */
    private enum DriverSolution {
        /** Native driver that implements IDriver in Java. The name may be misleading. */
        JAVA_NATIVE, 
        /** Driver that implements IDriver in Java, and connects to a C++ backend via a JNI bridge. */
        JNI_BRIDGE, 
        /** Driver that wraps an implementation of IDriver coming from COM, through the CS bridge. */
        CS_BRIDGE, 
        /** Can't concisely describe the solution. */
        UNKNOWN
    };

    /**
     * Cache keyed by the exact driver name string passed to loadDriver, and guarded by
     * synchronizing on the map itself. Entries are never removed, so a loaded driver lives for the
     * rest of the process.
     */
    protected static Map<String, IDriver> DriverMap = new HashMap<String, IDriver>();

    // Values obtained from the config file (CRDBDriverOptions node):

    protected static boolean ConfigFileRead = false;

    /**
     * Stays true unless the config file's default attribute holds something other than exactly
     * "UseJDBC".
     */
    protected static boolean defaultToJDBC = true;

    // Driver names listed under CRDBDriverOptions.UseJDBC.
    protected static Set<String> UseJDBCSet = new HashSet<String>();

    // Driver names listed under CRDBDriverOptions.UseJNI.
    protected static Set<String> UseJNISet = new HashSet<String>();

    /**
     * Source of the connector properties files and parent of every xJarClassLoader built here.
     */
    protected final static ClassLoader currClassLoader = DriverLoader.class.getClassLoader();

    /**
     * Set from the config file. A null or empty value adds no extra entry to the xjar class path.
     */
    protected static String xmlConfigClasspath = "";
    
    
    /**
     * <p>Associates a driver name with the actual type of driver this name represents. The method
     * {@link DatabaseConnectivityKind#getLegacyDriverList()} contains a further list of names which we combine with
     * the explicit list at the start of this class; names from it not listed explicitly are deemed
     * {@link DriverSolution#JNI_BRIDGE}.</p> 
     */
    protected static final Map<String,DriverSolution> DriverSolutions = new HashMap<String, DriverSolution>();
    static {
        // these are not used, since some versions of the implementation can be either in
        // java or another language
        DriverSolutions.put( "crdb_dsl.dll", DriverSolution.UNKNOWN ); 
        // With UNKNOWN, loadDriver throws UnsupportedOperationException, which the catch there
        // reports as a DBException.
        DriverSolutions.put( "crdb_bics.dll", DriverSolution.UNKNOWN ); 
        DriverSolutions.put( "crdb_pquery.dll", DriverSolution.UNKNOWN); 
        
        // various known native/java cases
        DriverSolutions.put("crdb_jdbc.dll", DriverSolution.JAVA_NATIVE );
        DriverSolutions.put("crdb_javabeans.dll", DriverSolution.JAVA_NATIVE );
        DriverSolutions.put("crdb_xml.dll", DriverSolution.JAVA_NATIVE );
        DriverSolutions.put("crdb_sforce.dll", DriverSolution.JAVA_NATIVE );
        
        // various known java/CS cases, where java implementation does not connect through JNI, but rather COM / C dlls
        DriverSolutions.put("crdb_odbc.dll", DriverSolution.CS_BRIDGE);
        // CS_BRIDGE names are built as CSDriver, and they report their connectivity kinds through
        // CSDriver rather than from the name.
        DriverSolutions.put("crdb_ado.dll", DriverSolution.CS_BRIDGE);
        DriverSolutions.put("crdb_oracle.dll", DriverSolution.CS_BRIDGE);
        DriverSolutions.put("crdb_db2cli.dll", DriverSolution.CS_BRIDGE);
        DriverSolutions.put("crdb_p2ssyb10.dll", DriverSolution.CS_BRIDGE);
        DriverSolutions.put("crdb_ManagedRelational.dll", DriverSolution.CS_BRIDGE);
         
        // the remaining legacy drivers are deemed JNI bridge
        for ( String driverName : DatabaseConnectivityKind.getLegacyDriverList() ) {
            // Entries made above take precedence. Only names not yet in the map become JNI_BRIDGE,
            // and loadDriver rejects those with UnsupportedDBException.
            if ( ! DriverSolutions.containsKey( driverName ) ) {
                DriverSolutions.put(driverName, DriverSolution.JNI_BRIDGE);
            }
        }
    }

    /**
     * <p>Reads the configuration file (only once), and sets various private and protected data members of this 
     * class. The data members needed: defaultToJDBC (initial value is true), UseJDBCSet, UseJNISet, xmlConfigClasspath,
     * ConfigFileRead (set to true after the values are read).</p>
     */
    protected static synchronized void ReadConfigFileIfNeeded() {
        // After the first run this returns at once, so later config changes are not picked up.
        if (!ConfigFileRead) {
            // The default option is UseJDBC unless the configuration says otherwise.
            CrystalConfiguration conf = Engine.getDefault().getConfigurationManager();
            String defaultOption = conf.getString( "CRDBDriverOptions[@default]", "UseJDBC" );
            // Any other value, including "UseJDBC" in a different case, turns the default off.
            defaultToJDBC = defaultOption.equals( "UseJDBC" ) ? true : false;
            
            String UseJDBCArray[] = conf.getStringArray( "CRDBDriverOptions.UseJDBC" );
            // Names are stored as given. A name listed twice is kept once.
            UseJDBCSet.addAll( Arrays.asList( UseJDBCArray ) );
            
            String [] UseJNIArray = conf.getStringArray( "CRDBDriverOptions.UseJNI" );
            UseJNISet.addAll( Arrays.asList( UseJNIArray ) );
                        
            // No default is given here, so the value may be null. createXJarClassLoader checks for
            // null and empty.
            xmlConfigClasspath = conf.getString( "Javaserver-configuration.XML.AdditionalClasspath" );
            ConfigFileRead = true;
        }
    }

    
    /**
     * Get a list of possible connectivity types supported for the driver
     * <br>many drivers support more than one connectivity type, so the returning list could have more than one item on it
     *
     * @param databaseDriverName - Name of the driver
     * @return - Collection containing the possible connectivity types, empty if no driver was loaded
     */
    public static Collection<DatabaseConnectivityKind> getSupportedConnectivityList(final String databaseDriverName, RuntimeLocation runtimeLocation)
            throws DBException {
        IDriver driver;
        Collection<DatabaseConnectivityKind> availableConns = new ArrayList<DatabaseConnectivityKind>();

        // A load failure propagates as DBException, so the list is empty only when a null driver
        // comes back.
        driver = loadDriver(databaseDriverName, runtimeLocation);
        if (driver != null) {
            if ( (DriverSolutions.get(databaseDriverName) == DriverSolution.JNI_BRIDGE)
                    || (DriverSolutions.get(databaseDriverName) == DriverSolution.JAVA_NATIVE) ) {
                // These kinds map to exactly one connectivity kind, which is derived from the name
                // itself.
                availableConns.add(DatabaseConnectivityKind.getConnectivityKind(databaseDriverName));
            } else if ( DriverSolutions.get(databaseDriverName) == DriverSolution.CS_BRIDGE ) {
                assert driver instanceof CSDriver;
                availableConns.addAll(CSDriver.getCSSupportedConnectivities(databaseDriverName));
            } else {
                // Reached for a driver loaded by class name, because such names are absent from
                // DriverSolutions and get returns null.
                throw new UnsupportedOperationException();
            }
        }

        return availableConns;
    }
    
    /**
     Should load a known driver implementation into this process.
     @param databaseDriverName The name of the driver that we know how to load. Most likely this is 
      one of the values from {@link DatabaseConnectivityKind}, but doesn't have to be, which is where things 
      become tricky...
     @param runtimeLocation The runtime we should be using.
     @exception com.torvevia.reports.jdbinterface.common.DBException
     */
    public static IDriver loadDriver(String databaseDriverName, RuntimeLocation runtimeLocation) throws DBException {
        // The config must be read before any driver is built, since createXJarClassLoader uses
        // xmlConfigClasspath.
        ReadConfigFileIfNeeded();

        // Result unused: driver names are matched with their original case.
        databaseDriverName.toLowerCase( Locale.ENGLISH );

        // Check if a driver was already loaded.   Return cached Driver class if possible.
        synchronized ( DriverMap )
        {
	        // Names that differ only in case are separate keys and load separate drivers.
	        if ( DriverMap.containsKey( databaseDriverName ) ) {
	            return DriverMap.get( databaseDriverName );
	        }
        }

        IDriver dbDriver = null;
        try {
			// Only names with both the "crdb_" prefix and the ".dll" suffix use DriverSolutions.
			// Any other string is taken as a fully qualified class name. A crdb name absent from
			// the map matches no branch and ends as DBException.
			if ( (databaseDriverName.startsWith("crdb_")) && (databaseDriverName.endsWith(".dll")) ) {
				// This is a generic/core name, not a 3rd party driver name
				if (DriverSolutions.get(databaseDriverName) == DriverSolution.JAVA_NATIVE) {
					// But it's native in Java (not JNI)
					if (databaseDriverName.equals("crdb_javabeans.dll")) {
						dbDriver = new JResultSetDriver();
					} else if (databaseDriverName.equals("crdb_sforce.dll")) {
						// The connector classes come from a separate class loader described by the
						// connector's properties file, so their jars need not be on the main class
						// path.
						ClassLoader xJarClassLoader = createXJarClassLoader( "SForceConnector.properties" );
						Class<?> className = xJarClassLoader.loadClass("com.dranetor.reports.queryengine.driverImpl.sforce.SForceDriver");
						dbDriver = (IDriver) className.newInstance();
					} else if (databaseDriverName.equals("crdb_xml.dll")) {
						ClassLoader xJarClassLoader = createXJarClassLoader( "XMLConnector.properties" );
						Class<?> className = xJarClassLoader.loadClass("com.dranetor.reports.queryengine.driverImpl.xml.XMLDriver");
						dbDriver = (IDriver) className.newInstance();
					} else if (databaseDriverName.equals("crdb_jdbc.dll")) {
	                    dbDriver = new JDBCDriver();
					}
				} else if (DriverSolutions.get(databaseDriverName) == DriverSolution.JNI_BRIDGE) {
					// This exception escapes unchanged through the first catch below instead of
					// being wrapped.
					throw new UnsupportedDBException("CRC00000335", "", DatabaseConnectorResources.getFactory(), "UnsupportedDatabaseConnector", databaseDriverName );
				} else if (DriverSolutions.get(databaseDriverName) == DriverSolution.CS_BRIDGE){
				    // runtimeLocation is dereferenced only on this path, so other names may pass
				    // null.
				    dbDriver = new CSDriver(databaseDriverName, runtimeLocation.value());
				} else {
					// Unknown kind of driver implementation
					throw new UnsupportedOperationException();
				}
			} else {
				// Any other name is taken as the class name of the driver
				Class<?> className = Class.forName(databaseDriverName);
				// The class needs an accessible no-arg constructor and must implement IDriver.
				// Otherwise the reflection error or ClassCastException is reported as DBException.
				dbDriver = (IDriver) className.newInstance();
			}
		} catch (UnsupportedDBException e) {
		    // let that particular exception thru
			throw e;
		} catch (Exception e) {
			// Every other failure becomes a generic load failure naming the driver. The caught
			// exception is not attached.
			throw new DBException("CRC00000334", "", DatabaseConnectorResources.getFactory(), "FailedToLoadDatabaseConnector", databaseDriverName );
		}

		//Store the current driver into the DriverMap.
		synchronized ( DriverMap )
		{
		    // If another thread stored a driver for the same name first, that one is kept and returned.
		    if ( DriverMap.containsKey( databaseDriverName ) ) {
		        return DriverMap.get( databaseDriverName );
		    }
		    DriverMap.put( databaseDriverName, dbDriver );
		}

        return dbDriver;
    }

    /**
     * Example: if the properties file resolves to "file:/opt/lib/XMLConnector.properties" and
     * ClassPath is "a.jar b.jar", the URLs are xjar "file:/opt/lib/a.jar~/" and
     * "file:/opt/lib/b.jar~/".
     */
    private static ClassLoader createXJarClassLoader(String propertyFileName) throws IOException {
        // If the properties file is not on the class path this throws NullPointerException, which
        // loadDriver reports as DBException.
        URL xmlPropsURL = currClassLoader.getResource(propertyFileName);
        String urlStr = xmlPropsURL.toString();
        String path = urlStr.substring(0, urlStr.lastIndexOf("/") + 1);
        Properties props = new Properties();
        InputStream in = currClassLoader.getResourceAsStream(propertyFileName);
        try {
            props.load(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        String contentStr = (String) props.get("ClassPath");
        ArrayList<URL> urllist = new ArrayList<URL>();
        // Entries are split on single spaces. Two adjacent spaces yield an empty entry that points
        // at the directory itself.
        String[] entries = contentStr.split(" ");
        for (int i = 0; i < entries.length; i++) {
            String url = path + entries[i] + "~/";
            urllist.add(new URL("xjar", null, -1, url, new Handler()));
        }

        if (xmlConfigClasspath != null && xmlConfigClasspath.length() > 0) {
            // The configured extra class path is appended after the connector jars as a plain file
            // URL.
            urllist.add((new File(xmlConfigClasspath)).toURI().toURL());
        }

        java.net.URL[] urls = new java.net.URL[urllist.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = urllist.get(i);
        }
        // The loader is parented on this class's loader, which is where IDriver itself is loaded
        // from.
        return new xJarClassLoader(urls, currClassLoader);
    }
}

/*
 * Supplies connections for the Java Bean driver and holds its static configuration.
 * initilizeParameters reads the class path and callback method name from the engine configuration,
 * then adds each class path entry to the default ClassJail. That lets JavaBeanConnection.Open load
 * bean classes through ClassJail. LogonInfo.CleanUp reads callBackFunction and invokes any public
 * bean method with that name.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean;

import com.torvevia.reports.jdbinterface.connection.IConnection;
import com.torvevia.reports.jdbinterface.driver.ConnectionOptions;
import com.torvevia.reports.jdbinterface.driver.IDriver;
import com.dranetor.reports.common.classjail.ClassJail;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.engine.config.CrystalConfiguration;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class JavaBeanDriver implements IDriver
{
    private static final Logger logger = Logger.getLogger(JavaBeanDriver.class);
    public static final String driverType = "Java Bean Connection";
    /**
     * To store the value of configuration parameter 
     * "Javaserver-configuration.JavaBeans.JavaBeansClassPath"
     */
    public static String javaBeanClassesPath = "";
    /**
     * To store the value of configuration parameter 
     * "Javaserver-configuration.JavaBeans.CallBackFunction"
     */
    public static String callBackFunction = "PriteRioLogoff";
    /**
     * This function returns the driver type.
     */
    public String GetDriverType()
    {
       return "Java Beans Connectivity";
    }
    public static void initilizeParameters()
    {
        CrystalConfiguration conf = Engine.getDefault().getConfigurationManager();
        // The current static values act as defaults, so a missing key keeps whatever an earlier
        // call or the initializer set.
        javaBeanClassesPath = conf.getString("Javaserver-configuration.JavaBeans.JavaBeansClassPath", javaBeanClassesPath);
        callBackFunction = conf.getString("Javaserver-configuration.JavaBeans.CallBackFunction", callBackFunction);
        // Runs after javaBeanClassesPath is reassigned, so it uses the newly read path.
        addToClassPath();
    }
    /**
     * This function creates and returns a connection object.
     * @return Connection
     */
    public IConnection CreateConnection(List<ConnectionOptions> connectionOptions)
    {
        // The options are ignored; each connection starts with no logon information until
        // SetLogonProperties and Open run.
        return new JavaBeanConnection();
    }
    private static void addToClassPath()
    {
        // StringTokenizer skips empty tokens, so "a;;b" yields two entries and an empty path adds
        // nothing.
        StringTokenizer tokens =
            new StringTokenizer(javaBeanClassesPath, ";");
        ClassJail classJail = ClassJail.getDefault();
        while (tokens.hasMoreTokens())
        {
            String path = tokens.nextToken();
            try
            {
                classJail.addToClassPath(new File(path).toURI().toURL());
            }
            catch (Exception exp)
            {
                // A bad entry is only logged, and the loop continues with the remaining paths.
                logger.error(exp.getLocalizedMessage(), exp);
            }
        }
    }
}

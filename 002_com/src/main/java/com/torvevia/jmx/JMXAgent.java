package com.torvevia.jmx;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Registers the runtime's monitoring beans (performance monitor, licence throttler) with the
 * platform MBean server under "domain:type=name". Reporting is on unless the system property
 * "com.torvevia.jmx.enabled" is "false"; when it is off, nothing is registered.
 */
public class JMXAgent
{
    public static final boolean ENABLE_JMX_REPORTING =
        !"false".equalsIgnoreCase(System.getProperty("com.torvevia.jmx.enabled"));

    private static final Logger logger = Logger.getLogger(JMXAgent.class);

    private static final JMXAgent agent = new JMXAgent();

    private JMXAgent()
    {
    }

    public static JMXAgent getJMXAgent()
    {
        return agent;
    }

    /**
     * Registers the bean as "domain:type=name", replacing a bean registered earlier under that
     * name. A failure is logged and leaves the caller running. Returns the name, or null when
     * nothing was registered.
     */
    public synchronized ObjectName registerMBean(Object bean, String domain, String name)
    {
        if (!ENABLE_JMX_REPORTING)
            return null;
        try
        {
            ObjectName objectName = new ObjectName(domain, "type", name);
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            try
            {
                server.registerMBean(bean, objectName);
            }
            catch (InstanceAlreadyExistsException e)
            {
                server.unregisterMBean(objectName);
                server.registerMBean(bean, objectName);
            }
            return objectName;
        }
        catch (JMException e)
        {
            logger.warn("Could not register the JMX bean " + domain + ":" + name, e);
            return null;
        }
    }
}

/*
 * Reads system properties once, when the class loads, to decide whether tracing runs, then fixes
 * the logger factory and context stack to match. With tracing on, Log4j is pointed at a
 * configuration found by name or location, and callers get Log4j-backed loggers and the
 * ThreadContext stack. Otherwise, or if setup throws, they get one shared no-op logger and a no-op
 * stack.
 */
package com.jalrolor.sdk.occa.report.lib.trace;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.dranetor.sdk.occa.report.lib.trace.ILogger;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;

public class TraceManager {
    private static LoggerFactory loggerFactory;
    /**
     * Must be set before resetAndConfigure runs, because that method returns at once while it is
     * false.
     */
    private static boolean enabled;
    private static INDC ndc;
    public static final String DEFAULT_CONFIGURATION_FOLDER = "META-INF/CrystalReportRASSDK.Trace";
    public static final String DEFAULT_CONFIGURATION = "basic";

    /**
     * Only "true", "on" or "yes" in any case enable tracing; "1", "enabled" or a missing key leave
     * it off.
     */
    private static boolean isTraceEnabled(Map traceContext) {
        String traceStr = (String)traceContext.get("crystal.report.rassdk.trace");
        if (traceStr == null) {
            return false;
        }
        if (traceStr.equalsIgnoreCase("true") || traceStr.equalsIgnoreCase("on") || traceStr.equalsIgnoreCase("yes")) {
            return true;
        }
        return false;
    }

    public static void resetAndConfigure(String configLocation) {
        if (!enabled) {
            return;
        }
        URL configUrl = null;
        // Example: "basic" becomes the resource
        // "META-INF/CrystalReportRASSDK.Trace/basic.properties". If that is absent,
        // "file:/opt/trace.xml" is taken as a URL, and a string that is not a URL, such as
        // "conf/trace.xml", is looked up as a classpath resource.
        URL filePathURL = ClassLoaderHelper.getResourceUrl("META-INF/CrystalReportRASSDK.Trace/" + configLocation + ".properties");
        if (filePathURL == null) {
            try {
                configUrl = new URL(configLocation);
            }
            catch (MalformedURLException ex) {
                configUrl = ClassLoaderHelper.getResourceUrl(configLocation);
            }
        } else {
            configUrl = filePathURL;
        }
        if (configUrl != null) {
            // setConfigLocation reloads the Log4j context; a URL that cannot become a URI is only
            // printed and the old configuration stays.
            LoggerContext log4jContext = (LoggerContext)LogManager.getContext(false);
            try {
                log4jContext.setConfigLocation(configUrl.toURI());
            }
            catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Repeats the startup checks against the current system properties and may reconfigure Log4j.
     * The logger factory and context stack chosen at class load stay as they were, and any
     * Throwable is swallowed.
     */
    public static void reInitialize() {
        Map traceContext = new HashMap(System.getProperties());
        enabled = TraceManager.isTraceEnabled(traceContext);
        if (enabled) {
            try {
                String overrideStr = (String)traceContext.get("crystal.report.rassdk.trace.override");
                if (overrideStr == null || "false".equalsIgnoreCase(overrideStr)) {
                    String config = (String)traceContext.get("crystal.report.rassdk.trace.configuration");
                    if (config == null) {
                        config = "basic";
                    }
                    TraceManager.resetAndConfigure(config);
                }
            }
            catch (Throwable t) {
            }
        }
    }

    public static ILogger getLogger(String category) {
        return loggerFactory.createLogger(category);
    }

    public static ILogger getLogger(Class category) {
        return loggerFactory.createLogger(category.getName());
    }

    public static INDC getNDC() {
        return ndc;
    }

    static {
        Properties systemProperties = System.getProperties();
        Map traceContext = new HashMap(systemProperties);
        enabled = TraceManager.isTraceEnabled(traceContext);
        if (enabled) {
            try {
                // Configuration runs only when the override key is absent or "false"; any other
                // value, such as "true", leaves Log4j's existing configuration untouched while
                // tracing stays on.
                String overrideStr = (String)traceContext.get("crystal.report.rassdk.trace.override");
                if (overrideStr == null || "false".equalsIgnoreCase(overrideStr)) {
                    String config = (String)traceContext.get("crystal.report.rassdk.trace.configuration");
                    if (config == null) {
                        config = "basic";
                    }
                    TraceManager.resetAndConfigure(config);
                }
                loggerFactory = new LoggerFactory (){

                    public ILogger createLogger(String category) {
                        return new Log4jLogger(category);
                    }
                };
                ndc = new ReportSDKNDC();
            }
            catch (Throwable t) {
                enabled = false;
                // One instance serves every category, since it keeps no state.
                final NoOpLogger noOpLogger = new NoOpLogger();
                loggerFactory = new LoggerFactory (){

                    public ILogger createLogger(String category) {
                        return noOpLogger;
                    }
                };
                ndc = new NoOpNDC();
            }
        } else {
            final NoOpLogger noOpLogger = new NoOpLogger();
            loggerFactory = new LoggerFactory (){

                public ILogger createLogger(String category) {
                    return noOpLogger;
                }
            };
            ndc = new NoOpNDC();
        }
    }

    private static interface LoggerFactory {
        public ILogger createLogger(String category);
    }

}

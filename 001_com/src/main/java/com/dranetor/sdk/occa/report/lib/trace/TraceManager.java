package com.dranetor.sdk.occa.report.lib.trace;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;

/**
 * Provides the tracing loggers and the NDC for the Report SDK.
 */
public class TraceManager {

    /**
     * Determines whether traces are on or not.
     */
    private static boolean enabled;

    /**
     * The class path folder holding the predefined configurations.
     */
    public static final String DEFAULT_CONFIGURATION_FOLDER = "META-INF/CrystalReportRASSDK.Trace";

    /**
     * The name of the predefined configuration used by default.
     */
    public static final String DEFAULT_CONFIGURATION = "basic";

    /**
     * Creates loggers for a category.
     */
    private interface LoggerFactory {
        ILogger create(String category);
    }

    /**
     * The LoggerFactory instance we actually use
     */
    private static LoggerFactory loggerFactory;

    /**
     * This static block determines what constraints have been set
     * then sets the configuration accordingly.
     */
    static {
        // Make a copy of the system properties.
        Properties properties = System.getProperties();
        // A snapshot taken so that the reads below all see the same property values.
        Map pty = new HashMap(properties);

        // Tracing is decided once, here. Later property changes reach only the Log4j configuration
        // through reInitialize; the logger factory and NDC chosen here stay fixed.
        enabled = isTraceEnabled(pty);
        if (enabled) {
            try {
                // Values must be Strings, otherwise a ClassCastException is thrown.
                String ovr = (String) pty.get(TraceContext.OVERRIDE_KEY);
                String cfg = "";
 
                // The configuration key is honoured only when override is "true"; otherwise
                // "basic" is always used, even if a configuration is given.
                if ((ovr != null) && "true".equalsIgnoreCase(ovr)) {
                    cfg = (String) pty.get(TraceContext.CONFIGURATION_KEY);

                    if (cfg == null) {
                        cfg = DEFAULT_CONFIGURATION;
                    }
                }
                else {
                    cfg = DEFAULT_CONFIGURATION;
                }

                // resetAndConfigure checks enabled, so enabled must be set before this call.
                resetAndConfigure(cfg);
                
                // Traces are captured by Log4j
                loggerFactory = new LoggerFactory() {
                    @Override
                    public ILogger create(String category) {
                        return new Log4jLogger(category);
                    }
                };
                ndc = new ReportSDKNDC();
                
            } catch (Throwable e) {
               // Any failure, such as a property value that is not a String or a log4j problem,
               // leaves tracing fully off with no-op loggers, so class initialisation never fails.
               enabled = false;
               final NullLogger nullLogger = new NullLogger();
               loggerFactory = new LoggerFactory() {
                   @Override
                   public ILogger create(String category) {
                       return nullLogger;
                   }
               };
               ndc = new NullNDC();
            }
        } else {
            // Every logger this factory returns is the same single no-op instance.
            final NullLogger nullLogger = new NullLogger();
            loggerFactory = new LoggerFactory() {
                @Override
                public ILogger create(String category) {
                    return nullLogger;
                }
            };
            ndc = new NullNDC();
        }
    }

    /**
     * Determines if a trace is "On" or "Off".
     */
    private static boolean isTraceEnabled(Map pty) {
        // A property value that is not a String throws ClassCastException here. During class
        // initialisation this lies outside the try, so it would fail the class.
        String tty = (String) pty.get(TraceContext.TRACE_KEY);
        if (tty == null) {
            return false;
        }

        // Values are compared case-insensitively.
        if ((tty.equalsIgnoreCase("true")) || (tty.equalsIgnoreCase("on")) || (tty.equalsIgnoreCase("yes"))){
            return true;
        }

        return false;
    }

    // cfg may be the name of a predefined configuration, a URL
    // or a resource name on the class path.
    public static void resetAndConfigure(String cfg) {
        // Does nothing while tracing is disabled, even when called directly from outside.
        if (enabled) {
            URL url = null;
            // Check if it's some known configuration predefined
            // by report sdk.
            url = ClassLoaderHelper.getResource2(DEFAULT_CONFIGURATION_FOLDER + "/" + cfg + ".xml");
            // Check if it's a URL
            if (url == null) {
                try {
                    url = new URL(cfg);
                } catch (MalformedURLException e1) {
                    // Not a well-formed URL, so cfg is treated as a resource name on the class
                    // path; if that is missing too, url stays null and the configuration is left
                    // unchanged.
                    url = ClassLoaderHelper.getResource2(cfg);
                }

            }
            if (url != null) {
                // Passing false asks for the context chosen for this class's caller rather than
                // the current one.
                final LoggerContext context = (LoggerContext) LogManager.getContext(false);
                try {
                    context.setConfigLocation(url.toURI());
                } catch (final URISyntaxException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Re-reads the trace system properties and reconfigures the framework.
     */
    public static void reInitialize() {
        Properties properties = System.getProperties();
        Map pty = new HashMap(properties);
        // Resets enabled from the current properties, but the logger factory and NDC chosen during
        // class initialisation are not replaced.
        enabled = isTraceEnabled(pty);
        if (enabled) {
            try {
                String ovr = (String) pty.get(TraceContext.OVERRIDE_KEY);
                // As in the static block, the configuration key
                // is applied only when override is "true".
                if ((ovr != null) && "true".equalsIgnoreCase(ovr)) {
                    String cfg = (String) pty.get(TraceContext.CONFIGURATION_KEY);

                    if (cfg == null) {
                        cfg = DEFAULT_CONFIGURATION;
                    }

                    resetAndConfigure(cfg);
                }
            } catch (Throwable e) {
                // Do nothing
            }
        }
    }

    /**
     * Returns the tracing logger based on class.
     */
    public static ILogger getLogger(Class clazz) {
        // A null clazz throws NullPointerException, even while tracing is disabled.
        return loggerFactory.create(clazz.getName());
    }

    /**
     * Returns the tracing logger based on name.
     */
    public static ILogger getLogger(String name) {
        return loggerFactory.create(name);
    }

    /**
     * The NDC framework used to identify the operation.
     */
    private static INDC ndc;

    /**
     * Returns the NDC framework class which is currently configured.
     */
    public static INDC getNDC() {
        return ndc;
    }

}

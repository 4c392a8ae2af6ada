package com.dranetor.sdk.occa.report.lib.trace;

/**
 * The <code>TraceContext</code> interface defines 3 key values in  the SDK tracing feature.
 */
public interface TraceContext {

	/**
	 * SDK TRACE ENTRANCE. A trace key which must be set in JVM properties
	 * in order to enable tracing in Report SDK. For instance:
	 * <code>-Dcrystal.report.rassdk.trace="true"</code>
	 * The accepted values (case-insensitive) are:
	 * <ul>
	 * <li> "yes" </li>
	 * <li> "true" </li>
	 * <li> "on" </li>
	 * </ul>
	 */
	static final String TRACE_KEY = "crystal.report.rassdk.trace";

	/**
	 * OVERRIDE CONFIGURATION. Whether the framework is configured from the configuration
	 * named by {@link #CONFIGURATION_KEY}.
	 * The option is available only when tracing is enabled.
	 * The accepted value is "true".
	 */
	static final String OVERRIDE_KEY = "crystal.report.rassdk.trace.override";

	/**
	 * Configuration. By default the system uses "basic.xml" to configure the framework.
	 * The value may be a key name of a configuration file in the
	 * "META-INF/CrystalReportRASSDK.Trace" folder on the class path,
	 * a URL, or a resource name on the class path.
	 * If this option is specified, the "override" option must be set to "true".
	 */
	static final String CONFIGURATION_KEY = "crystal.report.rassdk.trace.configuration";

}

//End of TraceContext.java

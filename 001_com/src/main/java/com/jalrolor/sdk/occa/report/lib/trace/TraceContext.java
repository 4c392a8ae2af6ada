/*
 * System property names for switching tracing on, skipping configuration and naming the
 * configuration; TraceManager reads the same strings.
 */
package com.jalrolor.sdk.occa.report.lib.trace;

public interface TraceContext {
    public static final String TRACE_KEY = "crystal.report.rassdk.trace";
    public static final String OVERRIDE_KEY = "crystal.report.rassdk.trace.override";
    public static final String CONFIGURATION_KEY = "crystal.report.rassdk.trace.configuration";
}

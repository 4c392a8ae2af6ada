/*
 * ILogger that discards everything: every logging and assert method does nothing and every
 * isXEnabled check returns false. TraceManager hands out a single shared instance of it when
 * tracing is off or fails to start.
 */
package com.jalrolor.sdk.occa.report.lib.trace;

import com.dranetor.sdk.occa.report.lib.trace.ILogger;

class NoOpLogger
implements ILogger {
    NoOpLogger() {
    }

    /**
     * Failed assertions are dropped silently here, while the Log4j-backed logger records them at
     * error level.
     */
    @Override
    public void assertLog(boolean condition, String msg) {
    }

    @Override
    public void assertNotNull(Object variable, String name) {
    }

    @Override
    public void assertEquals(Object expected, Object was) {
    }

    @Override
    public void assertEqualsIgnoreCase(String expected, String was) {
    }

    @Override
    public void debug(Object msg) {
    }

    @Override
    public void debug(Object msg, Throwable t) {
    }

    @Override
    public void error(Object msg) {
    }

    @Override
    public void error(Object msg, Throwable t) {
    }

    @Override
    public void fatal(Object msg) {
    }

    @Override
    public void fatal(Object msg, Throwable t) {
    }

    @Override
    public void info(Object msg) {
    }

    @Override
    public void info(Object msg, Throwable t) {
    }

    /**
     * Returning false means a log call guarded by this check is skipped, message building
     * included.
     */
    @Override
    public boolean isInfoEnabled() {
        return false;
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public void warn(Object msg) {
    }

    @Override
    public void warn(Object msg, Throwable t) {
    }

    @Override
    public boolean isWarnEnabled() {
        return false;
    }

    @Override
    public boolean isErrorEnabled() {
        return false;
    }

    @Override
    public boolean isFatalEnabled() {
        return false;
    }
}

/*
 * Accepts every ILogger call and discards it: assertion checks never log or throw, and message
 * methods ignore their arguments, null included.
 */
package com.dranetor.sdk.occa.report.lib.trace;

/**
 * Null implementation of <code>ILogger</code> interface.
 * Used when tracing is disabled; every method does nothing.
 */
class NullLogger implements ILogger {

    /**
     * Even a false condition is ignored, so no AssertionFailException is created and nothing is
     * written.
     */
    @Override
    public void assertLog(boolean condition, String message) {
        // Dummy
    }

    @Override
    public void assertNotNull(Object var, String varName) {
        // Dummy
    }

    @Override
    public void assertEquals(Object expected, Object actual) {
        // Dummy
    }

    @Override
    public void assertEqualsIgnoreCase(String expected, String actual) {
        // Dummy
    }

    @Override
    public void debug(Object message) {
        // Dummy
    }

    @Override
    public void debug(Object message, Throwable t) {
        // Dummy
    }


    @Override
    public void error(Object message) {
        // Dummy
    }

    @Override
    public void error(Object message, Throwable t) {
        // Dummy
    }

    @Override
    public void fatal(Object message) {
        // Dummy
    }

    @Override
    public void fatal(Object message, Throwable t) {
        // Dummy
    }

    @Override
    public void info(Object message) {
        // Dummy
    }

    @Override
    public void info(Object message, Throwable t) {
        // Dummy
    }

    /**
     * All five level queries return false, so anything checking a level first sees it as disabled.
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
    public void warn(Object message) {
        // Dummy
    }

    @Override
    public void warn(Object message, Throwable t) {
        // Dummy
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

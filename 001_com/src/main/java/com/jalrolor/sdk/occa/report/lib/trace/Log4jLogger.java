/*
 * ILogger backed by a Log4j 2 logger for one category, passing each logging and level-check call
 * straight through. The assert methods never throw: a failed check is written at error level with
 * a new AssertionFailException attached, so the log shows the stack of the failing call.
 */
package com.jalrolor.sdk.occa.report.lib.trace;

import com.dranetor.sdk.occa.report.lib.trace.ILogger;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class Log4jLogger
implements ILogger {
    /**
     * Looked up by category name in the constructor and used by every method.
     */
    private final Logger logger;

    Log4jLogger(String category) {
        this.logger = LogManager.getLogger(category);
    }

    /**
     * Logs only when condition is false; the exception is attached, not thrown, so its stack trace
     * records where the assertion failed.
     */
    @Override
    public void assertLog(boolean condition, String msg) {
        if (!condition) {
            this.logger.error((Object)msg, (Throwable)new AssertionFailException());
        }
    }

    @Override
    public void assertNotNull(Object variable, String name) {
        if (variable == null) {
            this.assertLog(false, "Variable " + name + " shouldn't be null");
        }
    }

    /**
     * Two nulls pass, one null fails by reference comparison, and two non-null values are compared
     * with equals; for example expected "A" and was null logs "Expected:A, but was:null".
     */
    @Override
    public void assertEquals(Object expected, Object was) {
        if (expected != null && was != null) {
            if (!expected.equals(was)) {
                this.assertLog(false, "Expected:" + expected + ", but was:" + was);
            }
        } else if (expected != was) {
            this.assertLog(false, "Expected:" + expected + ", but was:" + was);
        }
    }

    /**
     * Same null rules as assertEquals, but non-null strings match ignoring case, so "Abc" against
     * "aBC" logs nothing.
     */
    @Override
    public void assertEqualsIgnoreCase(String expected, String was) {
        if (expected != null && was != null) {
            if (!expected.equalsIgnoreCase(was)) {
                this.assertLog(false, "Expected:" + expected + ", but was:" + was);
            }
        } else if (expected != was) {
            this.assertLog(false, "Expected:" + expected + ", but was:" + was);
        }
    }

    @Override
    public void debug(Object msg) {
        this.logger.debug(msg);
    }

    @Override
    public void debug(Object msg, Throwable t) {
        this.logger.debug(msg, t);
    }

    @Override
    public void error(Object msg) {
        this.logger.error(msg);
    }

    @Override
    public void error(Object msg, Throwable t) {
        this.logger.error(msg, t);
    }

    @Override
    public void fatal(Object msg) {
        this.logger.fatal(msg);
    }

    @Override
    public void fatal(Object msg, Throwable t) {
        this.logger.fatal(msg, t);
    }

    @Override
    public void info(Object msg) {
        this.logger.info(msg);
    }

    @Override
    public void info(Object msg, Throwable t) {
        this.logger.info(msg, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return this.logger.isInfoEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return this.logger.isDebugEnabled();
    }

    @Override
    public void warn(Object msg) {
        this.logger.warn(msg);
    }

    @Override
    public void warn(Object msg, Throwable t) {
        this.logger.warn(msg, t);
    }

    /**
     * The warn, error and fatal checks go through isEnabled with an explicit Level, which follows
     * the logger's configured threshold.
     */
    @Override
    public boolean isWarnEnabled() {
        return this.logger.isEnabled(Level.WARN);
    }

    @Override
    public boolean isErrorEnabled() {
        return this.logger.isEnabled(Level.ERROR);
    }

    @Override
    public boolean isFatalEnabled() {
        return this.logger.isEnabled(Level.FATAL);
    }
}

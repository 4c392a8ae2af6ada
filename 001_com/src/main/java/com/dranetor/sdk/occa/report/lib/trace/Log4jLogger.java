package com.dranetor.sdk.occa.report.lib.trace;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Log4j implementation of <code>ILogger</code> interface.
 */
class Log4jLogger implements ILogger {

	/**
	 * Obtained once per category name in the constructor.
	 */
	private final Logger logger;

	/**
	 * Creates a new instance of Log4jLogger class
	 * based on category name.
	 *
	 * @param category Category name for which a logger
	 *                 to be created.
	 */
	Log4jLogger(String category) {
		this.logger = LogManager.getLogger(category);
	}

	/**
	 * Checks a condition.
	 * If the condition is <i>false</i> the message is written
	 * to the logger's error stream together with an
	 * <code>AssertionFailException</code>.
	 *
	 * @param condition To check, <i>true</i> means it's okay,
	 *                  <i>false</i> means an error occurred.
	 * @param message To write into the stream if an error occurred.
	 */
	@Override
	public void assertLog(boolean condition, String message) {

		// A failed assertion is only logged at error level; nothing is thrown, and execution
		// continues.
		if (!condition) {
			// make sure an exception is passing to indicate where
			// this is coming from.
			logger.error(message, new AssertionFailException());
		}

	}

	/**
	 * Checks if a variable is <code>null</code>.
	 * If the variable is <code>null</code> the assertion fails.
	 * @param var To check.
	 * @param varName Name of the variable.
	 */
	@Override
	public void assertNotNull(Object var, String varName) {

		if (var == null) {
			assertLog(false, "Variable " + varName + " shouldn't be null");
		}

	}

	/**
	 * Checks if two objects are equal.
	 * If the values are different the assertion fails.
	 *
	 * @param expected To compare.
	 * @param actual To compare.
	 */
	@Override
	public void assertEquals(Object expected, Object actual) {

		// Two nulls count as equal; exactly one null fails. Otherwise equals of expected decides.
		if (expected == null || actual == null) {
			if (expected != actual) { // do we have the same object
				assertLog(false, "Expected:" + expected + ", but was:" + actual);
			}
		}
		else if (!expected.equals(actual)) {
			assertLog(false, "Expected:" + expected + ", but was:" + actual);
		}

	}

	/**
	 * Checks if two strings are equal ignoring case.
	 * If values are different the assertion fails.
	 *
	 * @param expected To compare.
	 * @param actual To compare.
	 */
	@Override
	public void assertEqualsIgnoreCase(String expected, String actual) {

		// Same null rules as assertEquals, with case ignored. Example: "Abc" and "aBC" pass.
		if (expected == null || actual == null) {
			if (expected != actual) { // do we have the same object
				assertLog(false, "Expected:" + expected + ", but was:" + actual);
			}
		}
		else if (!expected.equalsIgnoreCase(actual)) {
			assertLog(false, "Expected:" + expected + ", but was:" + actual);
		}

	}

	@Override
	public void debug(Object message) {
		this.logger.debug(message);
	}

	@Override
	public void debug(Object message, Throwable t) {
		this.logger.debug(message, t);
	}

	@Override
	public void error(Object message) {
		this.logger.error(message);
	}

	@Override
	public void error(Object message, Throwable t) {
		this.logger.error(message, t);
	}

	@Override
	public void fatal(Object message) {
		this.logger.fatal(message);
	}

	@Override
	public void fatal(Object message, Throwable t) {
		this.logger.fatal(message, t);
	}

	@Override
	public void info(Object message) {
		this.logger.info(message);
	}

	@Override
	public void info(Object message, Throwable t) {
		this.logger.info(message, t);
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
	public void warn(Object message) {
		this.logger.warn(message);
	}

	@Override
	public void warn(Object message, Throwable t) {
		this.logger.warn(message, t);
	}

	/**
	 * These three checks ask the logger about a Level directly.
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

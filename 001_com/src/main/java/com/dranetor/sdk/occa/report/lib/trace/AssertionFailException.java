package com.dranetor.sdk.occa.report.lib.trace;

/**
 * An <code>Exception</code> which is logged when an assertion fails.
 */
public class AssertionFailException extends RuntimeException {

	/**
	 * @return The assertion failure message.
	 */
	@Override
	public String getMessage() {
		// The message is fixed and carries no detail; the caller's own message travels with the
		// log entry and this exception only marks where the failed assertion came from.
		return "ASSERTION FAILED";
	}

}

 // End of AssertionFailException.java

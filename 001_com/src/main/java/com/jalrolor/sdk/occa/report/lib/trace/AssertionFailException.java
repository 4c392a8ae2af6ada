/*
 * Unchecked exception whose message is always the fixed text ASSERTION FAILED.
 */
package com.jalrolor.sdk.occa.report.lib.trace;

public class AssertionFailException
extends RuntimeException {
    @Override
    public String getMessage() {
        return "ASSERTION FAILED";
    }
}

/*
 * Context stack held in Log4j's per-thread ThreadContext; each thread sees only its own messages.
 */
package com.jalrolor.sdk.occa.report.lib.trace;

import org.apache.logging.log4j.ThreadContext;

public class ReportSDKNDC
implements INDC {
    public String get() {
        return ThreadContext.peek();
    }

    public void push(String message) {
        ThreadContext.push(message);
    }

    /**
     * clearAll empties the thread's context map as well as its stack.
     */
    public void remove() {
        ThreadContext.clearAll();
    }

    public String pop() {
        return ThreadContext.pop();
    }
}

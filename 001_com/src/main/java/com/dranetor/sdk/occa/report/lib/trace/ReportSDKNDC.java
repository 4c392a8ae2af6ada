package com.dranetor.sdk.occa.report.lib.trace;

import org.apache.logging.log4j.ThreadContext;

/**
 * The default implementation of 
 * {@link com.dranetor.sdk.occa.report.lib.trace.INDC} which delegates
 * to the thread context stack provided by log4j.
 */
public class ReportSDKNDC implements INDC {

    /**
     * Get the last string in the NDC, or null.
     */
    @Override
    public String get() {
        // log4j's thread context stack is per thread, so values pushed on one thread are not seen
        // by another.
        return ThreadContext.peek();
    }

    /**
     * Pop the last value from the NDC.
     * @return The last value in the NDC, or null.
     */
    @Override
    public String pop() {
        return ThreadContext.pop();
    }

    /**
     * Push a context string onto the NDC.
     */
    @Override
    public void push(String uniqueID) {
        ThreadContext.push(uniqueID);
    }

    /**
     * Removes all data from the NDC.
     */
    @Override
    public void remove() {
        // clearAll empties the context map as well as the stack, not just the values pushed here.
        ThreadContext.clearAll();
    }

}

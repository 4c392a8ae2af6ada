package com.dranetor.sdk.occa.report.lib.trace;

/**
 * Provides functionality similar to log4j Nested Diagnostic Contexts (NDC).
 * An NDC is a stack of information which nested logging events inherit.
 * The purpose is to allow messages to be identified in the log by the
 * operation they belong to.
 *
 * The context information is primarily useful by the logging framework.
 */
public interface INDC {

    /**
     * Get the last string in the NDC, or null.
     */
    public String get();
	
    /**
     * Pop the last value from the NDC.
     * @return The last value in the NDC, or null.
     */
    public String pop();

    /**
     * Push a context string onto the NDC.
     * @param uniqueID The unique ID which identifies the operation.
     */
    public void push(String uniqueID);

    /**
     * Removes all data from the NDC.
     */
    public void remove();

}

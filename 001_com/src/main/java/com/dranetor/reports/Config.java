package com.dranetor.reports;

public class Config {

    /**
     * Compile time flag for the debugging version of the report processing engine.
     */
    public static final boolean DEBUG_ENABLED = true;

    /**
     * a compile time flag to indicate whether the trace code should be compiled
     */
    public static final boolean TRACE_ENABLED = true;

    /**
     * Holds only compile-time constants, so it is never instantiated.
     */
    private Config() {
    }

}

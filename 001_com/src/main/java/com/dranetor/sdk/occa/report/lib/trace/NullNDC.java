package com.dranetor.sdk.occa.report.lib.trace;

/**
 * A trivial implementation of <code>INDC</code> that
 * provides no content.
 */
class NullNDC implements INDC {

    /**
     * Always returns null.
     */
    @Override
    public String get() {
        // Tracing is off, so there is never a context to return.
        return null;
    }

    /**
     * Always returns null.
     */
    @Override
    public String pop() {
        return null;
    }

    /**
     * Does nothing.
     */
    @Override
    public void push(String uniqueID) {}

    /**
     * Does nothing.
     */
    @Override
    public void remove() {}

}

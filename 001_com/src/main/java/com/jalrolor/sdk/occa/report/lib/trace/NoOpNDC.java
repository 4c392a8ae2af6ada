/*
 * Context stack that keeps nothing: push and remove are ignored, and get and pop always return
 * null.
 */
package com.jalrolor.sdk.occa.report.lib.trace;

class NoOpNDC
implements INDC {
    NoOpNDC() {
    }

    @Override
    public String get() {
        return null;
    }

    @Override
    public void push(String message) {
    }

    @Override
    public void remove() {
    }

    @Override
    public String pop() {
        return null;
    }
}

package com.dranetor.reports.common;

/**
 * An object with transient state that must be initialized before use
 * and may be discarded afterwards.
 */
public interface Lifecycle
{
    /**
     * Prepares an object for use.
     */
    void start();

    /**
     * Discards any transient data.
     */
    void stop();
};

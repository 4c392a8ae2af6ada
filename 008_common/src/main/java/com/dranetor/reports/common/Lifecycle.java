package com.dranetor.reports.common;

/**
 * An interface for simple lifecycle methods.
 * It is up to the implementers to define what 'reset' and 'finish' actually mean.
 */
public interface Lifecycle
{
    /**
     * Bring the object back to a clean initialized state, but without freeing
     * its resources.
     */
    void reset();


    /**
     * Free the object's resources and get ready to be flushed from memory.
     */
    void finish();
}

package com.dranetor.reports.formulas;

/**
 * Implemented by objects whose internal state can be checked before use.
 */
public interface Verifiable
{
    /**
     * Indicates whether the current object is valid.
     * @return true if the object can be used as is (it has a valid
     * internal state).
     */
    boolean isValid();
}

package com.dranetor.threedg.chart;

/**
 * A data holder whose contents can be replaced by those of another holder of the same kind.
 */
public interface Assignable
{
    /**
     * Replaces this object's contents with a copy of assignFrom's.
     */
    void assign(Assignable assignFrom);
}

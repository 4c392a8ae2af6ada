package com.dranetor.reports.common.records;

/**
 * BinaryArchiveWriter writes the returned ID for objects whose type it has no code for.
 */
public interface ObjectIdResolver
{
    /**
     * Returns an ID for a given Object
     *
     * @param val the Object to resolve
     * @return an ID appropriate in the current context
     */
    public int resolveId(Object val);

}

package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ChangeContext;

/**
 * Interface that must be implemented by all streams that provide data
 * field access.
 *
 */
public interface DataStream extends ChangeContext
{
    /**
     * Seeks to a given record
     *
     * @param path     the record path
     * @param offset   the record offset
     * @throws DataEngineException  if an error occurs during the operation
     */
    void seekRecord (int path, int offset)
    throws DataEngineException;

    /**
     * Has more records ?
     *
     * @return can advance to the next record
     * @throws DataEngineException  if an error occurs during the operation
     */
    boolean hasMoreRecords()
    throws DataEngineException;

    /**
     * Advances to the next record
     *
     * @throws DataEngineException  if an error occurs during the operation
     */
    void advanceRecord ()
    throws DataEngineException;
}

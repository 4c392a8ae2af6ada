package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;

import java.util.List;

/**
 * Describes a database index on one table.
 */
public interface IIndex extends IQEBase {

    /**
     * The table that owns this index.
     */
    ITable getTable();

    /**
     * Name of the index.
     */
    String getName();

    /**
     * Fields on which the index has been created.
     *
     * @return Fields on which the index has been created.
     */
    List<IDatabaseField> getFields() throws QueryEngineException;

    /**
     * Whether the index is a clustered index or not.
     *
     * @return Whether clustered or not.
     */
    boolean isClustered();

    /**
     * Whether this index is a primary key index on the table or not.
     *
     * @return primary or not.
     */
    boolean isPrimaryKey();

    boolean hasUniqueValues();

    /**
     * Compare an index to another for equality.
     */
    boolean matches(IIndex index) throws QueryEngineException;
}

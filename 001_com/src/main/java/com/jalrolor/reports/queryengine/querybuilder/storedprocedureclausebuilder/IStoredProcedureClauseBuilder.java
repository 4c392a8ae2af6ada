/*
 * Declares the step that writes the call text for a stored procedure, given the procedure as an
 * ITable, its parameter collection and the extendable options, into the Query.
 */
package com.jalrolor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;

public interface IStoredProcedureClauseBuilder
{
    void appendStoredProcedureClause(ITable procedure,
                            ICollectionBase params,
                            ExtendableOptions extendableOptions,
                            Query query)
                            throws IllegalArgumentException, QueryEngineException;
}

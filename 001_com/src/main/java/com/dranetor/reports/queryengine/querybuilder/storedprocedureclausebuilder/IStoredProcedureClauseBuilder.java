/*
 * Declares the contract for producing the call text for a stored procedure from its table info and
 * parameter list. An implementation places the result in the Query's stored-procedure clause.
 */
package com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;

import java.util.List;

public interface IStoredProcedureClauseBuilder
{
    void buildStoredProcedureClause(TableInfo procInfo, List<ParameterInfo> tableInfoList, ExtendableOptions eo, Query query) throws IllegalArgumentException, QueryBuilderException;
}

/*
 * Contract for turning query info into SQL text. buildQuery writes the clauses into a given Query,
 * and buildValue produces the text for one value into a caller's StringBuilder, both shaped by the
 * shared ExtendableOptions.
 */
package com.jalrolor.reports.queryengine.querybuilder;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.QueryEngineException;

public interface IQueryBuilder
{
    void buildQuery(IQueryInfo queryInfo, ExtendableOptions extendableOptions, boolean nonVisualQuery, Query query) throws QueryEngineException;
    
    void buildValue(ValueType crystalValueType, int maxStringLengthAllowed, CrystalValue value, boolean carriageReturnAllowed, ExtendableOptions extendableOptions, StringBuilder valueBuilder) throws QueryEngineException;
}

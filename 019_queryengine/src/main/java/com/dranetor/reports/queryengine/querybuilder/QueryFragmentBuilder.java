package com.dranetor.reports.queryengine.querybuilder;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QuerySpec;

/**
 * Writes query text for a data source into a sink and renders literal values in that source's
 * syntax.
 */
public interface QueryFragmentBuilder
{
   public void buildQuery(QuerySpec aQuery, QueryContext info, boolean distinct, QueryTextSink buffer) throws QueryEngineException;

   public void appendValue(ValueType type, int driverType, CrystalValue param, boolean flag, QueryContext info, StringBuffer buf) throws QueryEngineException;
}

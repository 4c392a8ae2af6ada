/*
 * Contract for writing a query context as SQL text into a Query buffer, and for appending one
 * typed parameter value to a StringBuffer; both report failure through QueryEngineException.
 */
package com.dranetor.reports.queryengine.querybuilder;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryContext;

public interface QueryFragmentBuilder
{
   public void buildQuery(QueryContext aQuery, ExtendableOptions info, boolean distinct, Query buffer) throws QueryEngineException;

   public void appendValue(ValueType type, int driverType, CrystalValue param, boolean flag, ExtendableOptions info, StringBuffer buf) throws QueryEngineException;
}

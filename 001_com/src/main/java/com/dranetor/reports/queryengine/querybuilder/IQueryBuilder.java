/*
 * Turns a query definition into SQL text. GenerateQuery works on the Query it is handed, and
 * ConvertValueToString writes a value's text, with optional string quoting, into a result buffer;
 * both take ExtendableOptions and may throw QueryBuilderException.
 */
package com.dranetor.reports.queryengine.querybuilder;

import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

public abstract interface IQueryBuilder {
  public abstract void GenerateQuery(IQueryDefinition queryDefinition, ExtendableOptions extendableOptions, Query query) throws QueryBuilderException;
  
  public abstract void ConvertValueToString(ValueType valueType, int flags, CrystalValue value, boolean quoteStringValues, ExtendableOptions extendableOptions, StringBuffer result) throws QueryBuilderException;
}

/*
 * Declares a query object that pairs a query field with a value; QueryBuilder2 reads both to set
 * field values on query nodes.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.CrystalValue;

public abstract interface FilterFactory extends QueryObject
{
  public abstract QueryField getField();

  public abstract void setField(QueryField field)
    throws QueryEngineException;

  public abstract CrystalValue getValue()
    throws QueryEngineException;

  public abstract void setValue(CrystalValue value)
    throws QueryEngineException;
}

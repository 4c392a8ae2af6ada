/*
 * Declares a query object that has a name, a description, prompt text, a default value, a value
 * type and a length, each with a getter and a setter, plus a result-table range. Every setter
 * declared here, and getDefaultValue, can throw QueryEngineException. Session access comes from
 * QueryObject.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.metadata.ResultTable;

public abstract interface CommandFactory extends QueryObject
{
  public abstract String getName();

  public abstract void setName(String name)
    throws QueryEngineException;

  public abstract String getDescription();

  public abstract void setDescription(String description)
    throws QueryEngineException;

  public abstract String getPromptText();

  public abstract void setPromptText(String promptText)
    throws QueryEngineException;

  public abstract CrystalValue getDefaultValue()
    throws QueryEngineException;

  public abstract void setDefaultValue(CrystalValue value)
    throws QueryEngineException;

  public abstract ValueType getValueType();

  public abstract void setValueType(ValueType valueType)
    throws QueryEngineException;

  public abstract int getLength();

  public abstract void setLength(int length)
    throws QueryEngineException;

  /**
   * The range has no setter here, so callers can read the table but cannot replace it through this
   * interface.
   */
  public abstract ResultTable getRange();
}

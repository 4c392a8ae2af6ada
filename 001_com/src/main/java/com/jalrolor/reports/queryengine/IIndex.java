/*
 * An index of one table: its name and fields, whether it is the primary key or unique, and a
 * duplicate check against another index.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.collection.ICollectionBase;

public interface IIndex extends IQEBase {
  public ITable getTable();
  public String getName();
  public ICollectionBase getFields() throws QueryEngineException;
  public boolean isPrimaryKey();
  public boolean hasUniqueValues();
  public boolean isDuplicateOf(IIndex index) throws QueryEngineException;
}

/*
 * Untyped HashMap that stores rowsets keyed by table alias. The typed methods look tables up by
 * getAlias(), so two tables with the same alias share one entry.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.IRowset;
import com.dranetor.sdk.occa.report.data.ITable;

import java.util.HashMap;
import java.util.Map;

class RowsetMap extends HashMap
{
  public RowsetMap()
  {
    super();
  }

  public RowsetMap(int initialCapacity)
  {
    super(initialCapacity);
  }

  public RowsetMap(int initialCapacity, float loadFactor)
  {
    super(initialCapacity, loadFactor);
  }

  public RowsetMap(Map t)
  {
    super(t);
  }

  /**
   * A null table throws NullPointerException instead of looking up a null key.
   */
  public boolean containsTable(ITable t)
  {
    if (t == null)
      throw new NullPointerException();
    return containsKey(t.getAlias());
  }

  /**
   * Returns null when no entry exists for the table's alias.
   */
  public IRowset getRowset(ITable t)
  {
    if (t == null)
      throw new NullPointerException();
    IRowset rowset = null;
    Object o = get(t.getAlias());
    if (o != null)
    {
      // An entry stored under the alias that is not an IRowset throws ClassCastException instead
      // of being returned.
      if (o instanceof IRowset == false)
        throw new ClassCastException();
      rowset = (IRowset)o;
    }
    return rowset;
  }

  /**
   * Returns the rowset previously stored under the alias, or null. A null table throws
   * NullPointerException from getAlias.
   */
  public IRowset putRowset(ITable table, IRowset rowset)
  {
    Object o = put(table.getAlias(), rowset);
    // When the previous value was not an IRowset, put has already stored the new rowset before
    // this throws.
    if (o != null && o instanceof IRowset == false)
      throw new ClassCastException();
    return (IRowset)o;
  }
}

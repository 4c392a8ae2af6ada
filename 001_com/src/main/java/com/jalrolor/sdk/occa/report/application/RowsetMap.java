package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.IRowset;
import com.jalrolor.sdk.occa.report.data.ITable;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This is just a strongly typed wrapper around
 * <code>java.util.HashMap</code>.
 * </p>
 * <p>
 * The underlying <code>HashMap</code> will have the table alias as its key
 * (i.e. the value returned by <code>ITable.getAlias</code>), and an
 * <code>IRowset</code> object as its value.
 * </p>
 */
class RowsetMap extends HashMap {

  /**
   * Constructs an empty <tt>RowsetMap</tt> with the default initial capacity
   * (16) and the default load factor (0.75).
   */
  public RowsetMap() {
    super();
  }

  /**
   * Constructs an empty <tt>RowsetMap</tt> with the specified initial capacity
   * and the default load factor (0.75).
   * 
   * @param initialCapacity
   *          The initial capacity.
   * 
   * @exception IllegalArgumentException
   *              if the initial capacity is negative.
   */
  public RowsetMap(int initialCapacity) {
    super(initialCapacity);
  }

  /**
   * Constructs an empty <tt>RowsetMap</tt> with the specified initial capacity
   * and load factor.
   * 
   * @param initialCapacity
   *          The initial capacity.
   * @param loadFactor
   *          The load factor.
   * 
   * @exception IllegalArgumentException
   *              if the initial capacity is negative or the load factor is
   *              non-positive.
   */
  public RowsetMap(int initialCapacity, float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  /**
   * Constructs a new <tt>RowsetMap</tt> with the same mappings as the
   * specified Map.  The <tt>RowsetMap</tt> is created with default load factor
   * (0.75) and an initial capacity sufficient to contain the mappings in the
   * specified Map.
   * 
   * @param t
   *          The map whose mappings are to be placed in this map.
   */
  public RowsetMap(Map t) {
    // Mappings are copied without any type check; a value that is not an IRowset surfaces later in
    // getRowset or putRowset.
    super(t);
  }

  /**
   * Indicates whether this <tt>RowsetMap</tt> currently has an <tt>IRowset</tt>
   * associated with the specified <tt>ITable</tt> in its table to rowset map.
   * (Returns <tt>true</tt> if a rowset is associated with the specified
   * <tt>ITable</tt>.)
   * 
   * @param table
   *          The <tt>ITable</tt> whose presence in this <tt>RowsetMap</tt>
   *          is to be tested.
   * 
   * @return <tt>true</tt> if a rowset is associated with the
   *         specified <tt>ITable</tt>, <tt>false</tt> otherwise.
   * 
   * @exception NullPointerException
   *              if the specified <tt>table</tt> is <tt>null</tt>.
   */
  public boolean containsTable(ITable table) {
    if (table == null) {
      throw new NullPointerException();
    }
    // The key is the table alias, so two tables with the same alias share one entry.
    return containsKey(table.getAlias());
  }

  /**
   * Try and get the rowset associated with the specified <tt>ITable</tt> from
   * the table to rowset map.
   * 
   * @param table
   *          The <tt>ITable</tt>.
   * 
   * @return The <tt>IRowset</tt> associated with the <tt>ITable</tt> if one
   *         was found; <tt>null</tt> otherwise.
   * 
   * @exception NullPointerException
   *              if the specified <tt>table</tt> is <tt>null</tt>.
   * @exception ClassCastException
   *              if a non-<tt>IRowset</tt> value was found.
   */
  public IRowset getRowset(ITable table) {
    if (table == null) {
      throw new NullPointerException();
    }
    // A missing alias and an alias mapped to null both return null.
    IRowset rowset = null;
    Object value = this.get(table.getAlias());
    if (value != null) {
      if (value instanceof IRowset) {
        rowset = (IRowset) value;
      } else {
        // Values stored through the raw HashMap methods can be of any type; such a value throws
        // here instead of being returned.
        throw new ClassCastException();
      }
    }
    return rowset;
  }

  /**
   * Place an <tt>IRowset</tt> in this <tt>RowsetMap</tt>'s table to rowset
   * map, using the specified <tt>ITable</tt> as the key.
   * 
   * @param table
   *          The <tt>ITable</tt> used as the key in the table to rowset map.
   * @param rowset
   *          The <tt>IRowset</tt> to insert into the map.
   * 
   * @return The previous <tt>IRowset</tt> associated with the specified
   *         <tt>ITable</tt>, or <tt>null</tt> if there was no previous.
   * 
   * @exception NullPointerException
   *              if the specified <tt>table</tt> is <tt>null</tt>.
   * @exception ClassCastException
   *              if a non-<tt>IRowset</tt> value was found.
   */
  public IRowset putRowset(ITable table, IRowset rowset) {
    // There is no null check here, so a null table throws NullPointerException from getAlias. The
    // new rowset is stored before the old value is checked, so it stays in the map even when
    // ClassCastException is thrown.
    Object value = this.put(table.getAlias(), rowset);
    if ((value != null) && (!(value instanceof IRowset))) {
      throw new ClassCastException();
    }
    return (IRowset) value;
  }
}

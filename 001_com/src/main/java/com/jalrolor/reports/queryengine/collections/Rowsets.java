/*
 * Collection of rowsets whose findByName matches on the rowset alias, ignoring case, returning the
 * first match in iteration order or null.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.collection.CollectionBase;
import com.jalrolor.reports.queryengine.IRowset;

import java.util.Iterator;

public class Rowsets extends CollectionBase {
  @Override
  protected boolean isValid(Object item) {
    return item instanceof IRowset;
  }

  @Override
  public Object findByName(String name) {
    Iterator iterator = this.iterator();

    IRowset rowset;
    // A rowset with a null alias never matches.
    do {
      if (!iterator.hasNext()) {
        return null;
      }

      rowset = (IRowset)iterator.next();
    } while(!name.equalsIgnoreCase(rowset.getAlias()));

    return rowset;
  }
}

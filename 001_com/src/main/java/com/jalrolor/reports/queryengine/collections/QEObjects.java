/*
 * Collection that accepts only IQEBase items, with no name lookup or other behavior of its own.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.collection.CollectionBase;
import com.jalrolor.reports.queryengine.IQEBase;

public class QEObjects extends CollectionBase {
  @Override
  protected boolean isValid(Object item) {
    return item instanceof IQEBase;
  }
}

/*
 * Collection that admits only IRangeInfoNode items; storage and ordering are left entirely to
 * CollectionBase.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.collection.CollectionBase;
import com.jalrolor.reports.queryengine.IRangeInfoNode;

public class RangeInfoNodes extends CollectionBase {
  @Override
  protected boolean isValid(Object item) {
    return item instanceof IRangeInfoNode;
  }
}

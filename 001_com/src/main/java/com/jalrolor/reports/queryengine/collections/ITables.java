/*
 * Declares a table collection that can be reset.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.collection.ICollectionBase;

public abstract interface ITables extends ICollectionBase
{
  public abstract void reset();
}

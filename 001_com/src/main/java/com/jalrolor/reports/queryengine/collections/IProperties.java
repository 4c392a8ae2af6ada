/*
 * Declares a collection of named properties that can be added by name, checked by name and
 * rendered as a string.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.collection.ICollectionBase;

public abstract interface IProperties extends ICollectionBase
{
  public abstract void addProperty(String name);

  public abstract boolean hasProperty(String name);

  public abstract String toString();
}

package com.dranetor.reports.common.collection;

import java.util.Collection;

/**
 * A collection of typed items that can be read by position and, where the items have names, by
 * name. The typed form of com.jalrolor.reports.common.collection.ICollectionBase.
 */
public interface ICollectionBase<T> extends Collection<T>, Cloneable
{
    T remove(int index);
    Object clone() throws CloneNotSupportedException;
    T get(int index);
    T getByName(String theName);
    T removeByName(String theName);
}

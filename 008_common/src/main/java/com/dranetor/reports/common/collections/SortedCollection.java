/*
 * Adds ordered access to keyed collections: comparator, first, last and position lookup.
 */
package com.dranetor.reports.common.collections;

import java.util.Comparator;

public interface SortedCollection extends KeyedCollection
{

   public Comparator getComparator();

   public Object first();

   public Object last();

   public int indexOf(Object object);
}

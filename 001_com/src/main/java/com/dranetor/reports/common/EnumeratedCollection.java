/*
 * Adapts a collection's iterator, or a given iterator, to the legacy Enumeration interface; it
 * reads straight through and can be walked only once.
 */
package com.dranetor.reports.common;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class EnumeratedCollection<T> implements Enumeration<T>
{
	private final Iterator<? extends T> iterator;

	public EnumeratedCollection(Collection<? extends T> collection)
	{
		this.iterator = collection.iterator();
	}

	public EnumeratedCollection(Iterator<? extends T> iterator)
	{
		this.iterator = iterator;
	}

	public boolean hasMoreElements()
	{
		return this.iterator.hasNext();
	}

	public T nextElement()
	{
		return this.iterator.next();
	}
}

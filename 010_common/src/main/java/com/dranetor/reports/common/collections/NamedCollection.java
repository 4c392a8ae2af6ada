/*
 * Collection contract adding positional get and remove, lookup and removal by name, and a public
 * clone.
 */
package com.dranetor.reports.common.collections;

import java.util.Collection;

public interface NamedCollection extends Collection, Cloneable
{
	public Object clone() throws CloneNotSupportedException;
	public Object get(int index);
	public Object remove(int index);
	public Object getByName(String name);
	public Object removeByName(String name);
}

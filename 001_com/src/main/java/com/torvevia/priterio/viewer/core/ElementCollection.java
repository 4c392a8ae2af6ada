package com.torvevia.priterio.viewer.core;

/**
 * Read-only view of a group's elements: a count and an enumeration.
 */
interface ElementCollection
{
	/**
	 *   Get the number of elements in this group.
	 */
	public int size();

	/**
	 *   Get an enumeration of all the elements in this group.
	 */
	public java.util.Enumeration getElements();
}

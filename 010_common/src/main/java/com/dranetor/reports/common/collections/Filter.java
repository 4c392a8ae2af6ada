/*
 * Single-method predicate: accept reports whether a given object passes the test.
 */
package com.dranetor.reports.common.collections;

public interface Filter
{
	public boolean accept(Object object);
}

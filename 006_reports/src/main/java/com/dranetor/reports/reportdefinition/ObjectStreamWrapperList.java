/*
 * An ArrayList whose add methods accept only SpacingSpec elements, so getWrapper can cast without
 * checking.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;

class ObjectStreamWrapperList extends ArrayList
{
	public SpacingSpec getWrapper(int i)
	{
		return (SpacingSpec)get(i);
	}
	/**
	 * null is rejected too, since instanceof is false for null.
	 */
	public boolean add(Object o)
	{
		if (!(o instanceof SpacingSpec)) {
			throw new IllegalArgumentException("Requires an object of type ReportObjectStreamWrapper");
		}
		return super.add(o);
	}
	public void add(int i, Object o) throws IllegalArgumentException
	{
		if (!(o instanceof SpacingSpec)) {
			throw new IllegalArgumentException("Requires an object of type ReportObjectStreamWrapper");
		}
		super.add(i, o);
	}
}

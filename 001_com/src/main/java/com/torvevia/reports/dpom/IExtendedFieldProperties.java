package com.torvevia.reports.dpom;

/**
 * Public interface implemented by fields that expose extended properties.
 *
 */
public interface IExtendedFieldProperties
{
	/**
	 * Returns whether or not a field needs to be persisted.
	 */
	boolean isPersistent();
}

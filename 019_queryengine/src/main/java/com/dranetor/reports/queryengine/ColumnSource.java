/*
 * Declares a query object that describes a column: its field reference, name, values, visibility
 * and read-only state, plus a test against another source.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collection.ICollectionBase;

public interface ColumnSource extends QueryObject
{

	FieldRef getColumn();

	String getName();

	ICollectionBase getValues() throws QueryEngineException;

	boolean isVisible();

	boolean isReadOnly();

	boolean matches(ColumnSource other) throws QueryEngineException;
}

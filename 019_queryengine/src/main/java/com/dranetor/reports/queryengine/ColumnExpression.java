/*
 * Declares a column definition that also exposes a table reference and can compare its join with
 * another expression.
 */
package com.dranetor.reports.queryengine;

public interface ColumnExpression extends ColumnDefinition
{

	FieldRef getTable2();

	int compareJoin(ColumnExpression other) throws QueryEngineException;
}

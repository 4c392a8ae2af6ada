/*
 * Query object holding two ColumnExpression items, a BindFlags option and a JoinType value, each
 * with a getter and setter, plus a match test against a FieldRef.
 */
package com.dranetor.reports.queryengine;

public interface FormulaFactory extends QueryObject
{
	public abstract ColumnExpression getPrimaryItem() throws QueryEngineException;
	public abstract void setPrimaryItem(ColumnExpression item) throws QueryEngineException;
	public abstract ColumnExpression getSecondaryItem() throws QueryEngineException;
	public abstract void setSecondaryItem(ColumnExpression item) throws QueryEngineException;
	public abstract BindFlags getOption() throws QueryEngineException;
	public abstract void setOption(BindFlags value) throws QueryEngineException;
	public abstract JoinType getSortOrder() throws QueryEngineException;
	public abstract void setSortOrder(JoinType value) throws QueryEngineException;
	/**
	 * Every method here, including this boolean test for the given column, may throw
	 * QueryEngineException.
	 */
	public abstract boolean matchesCriteria(FieldRef column) throws QueryEngineException;

}

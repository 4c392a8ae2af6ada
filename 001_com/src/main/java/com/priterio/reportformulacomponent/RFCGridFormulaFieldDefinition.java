package com.priterio.reportformulacomponent;

/**
 * Represents a formula field that belongs to a grid object (a crosstab or OLAP grid), such as a
 * calculated member formula, so that the grid functions can find the grid the formula runs in.
 */
public interface RFCGridFormulaFieldDefinition
{
	/**
	 * Returns the grid object this formula belongs to.
	 * @return the grid object this formula belongs to.
	 */
	public RFCGridObject getGridObject();
}

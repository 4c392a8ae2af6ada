package com.torvevia.reports.jdbinterface.querydefinition;

/**
 * Represents whether the query component can support joins.
 * 
 * 
 */
public interface IQueryJoins {
	/**
	 * Set the joins (if any) which this client interface supports.
	 */
	void SetJoins(JoinNode joinsInfo);

	/**
	 * Get the joins (if any) which this client interface supports.
	 * 
	 * @return joinsInfo - A JoinNode tree that represents the joins. A null
	 *         tree indicates that the function could not get the joins.
	 */
	JoinNode GetJoins();

	/**
	 * Indicates whether all joins must be generated in left to right,
	 * left-deep order (ie. (table1 join table2) join table3 ....).
	 */
	void SetEnforceLinkOrder(boolean boolEnforceLinkOrder);
}

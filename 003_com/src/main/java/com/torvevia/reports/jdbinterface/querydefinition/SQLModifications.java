package com.torvevia.reports.jdbinterface.querydefinition;

/**
 * contains modifications to be applied to a generated query.
 * fromPrefix / fromSuffix: text placed before / after the from clause<br>
 * overrideFrom: if this is true, the generated from clause is replaced<br>
 * wherePrefix / whereSuffix: text placed before / after the where clause<br>
 * overrideWhere: if this is true, the generated where clause is replaced<br>
 * orderByPrefix, orderBySuffix, overrideOrderBy: the same for the order by clause<br>
 */
public class SQLModifications {

	/**
	 * The string in this member is inserted at the beginning of the 'from' clause.
	 */
	public String fromPrefix = null;
	/**
	 * follows the (primary) from clause.
	 */
	public String fromSuffix = null;
	/**
	 * if this is true, the generated from clause is overridden.
	 */
	public boolean overrideFrom = false;

	/**
	 * Prefix and suffix for where clause.
	 */
	public String wherePrefix = null;
	/**
	 * Null is the default, like every other prefix and suffix here.
	 */
	public String whereSuffix = null;
	/**
	 * if true, the generated where clause is overridden.
	 */
	public boolean overrideWhere = false;

	// order by options, as the where.
	public String orderByPrefix = null;
	/**
	 * The order by settings work like the from and where settings: prefix, suffix and an override
	 * flag.
	 */
	public String orderBySuffix = null;
	public boolean overrideOrderBy = false;
}

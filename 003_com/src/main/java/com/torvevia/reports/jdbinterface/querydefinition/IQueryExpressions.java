package com.torvevia.reports.jdbinterface.querydefinition;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.TableInfo;

import java.util.List;

/**
 * Represents whether the query component can support Crystal Syntax Expressions.
 * 
 * 
 */
public interface IQueryExpressions {
	/**
	 * Parse a formula and determine the tables it references.
	 * 
	 * @param expressionText
	 *            The formula text whose db references we want to determine.
	 * @param tblsAvailable
	 *            The list of known tables in the formula context.
	 * @return The new FieldInfo corresponding to the expression.
	 */
	FieldInfo ParseExpression(String expressionText,
			java.util.List<TableInfo> tblsAvailable) throws DBException;
}

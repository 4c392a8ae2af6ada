/*
 * A cloneable query definition that holds a group join type, sort and filter field references, and
 * a summary element. It also holds parent and next references to other definitions.
 * QuerySession.createSortFactory supplies JoinItem instances of it.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.JoinOperandType;
public interface QueryDefinition extends QueryObject, Cloneable
{
	Object clone()
		throws CloneNotSupportedException;

	JoinType getGroup();
	
	void setGroup(JoinType type);
	
	FieldRef getSort();
	
	void setSort(FieldRef name);
	
	FieldRef getFilter();
	
	void setFilter(FieldRef value);
	
	QueryDefinition getParent();
	
	void setParent(QueryDefinition link);
	
	QueryDefinition getNext();
	
	void setNext(QueryDefinition link);

	QueryElement getSummary();
	
	void setSummary(QueryElement expr);
	
	JoinOperandType getSortField();
	
	JoinOperandType getSortKey();
}

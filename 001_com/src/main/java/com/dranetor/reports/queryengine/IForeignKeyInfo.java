/*
 * Describes a foreign key between two tables: the names of both keys, the primary and foreign
 * tables with their field collections, and the join type and operator that link them.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.dranetor.reports.common.collection.ICollectionBase;

public interface IForeignKeyInfo extends IQEBase {
	String getPrimaryKeyName();
	String getForeignKeyName();
	ITable getPrimaryTable();
	ITable getForeignTable();
	ICollectionBase<IDatabaseField> getPrimaryFields();
	ICollectionBase<IDatabaseField> getForeignFields();
	JoinType getJoinType();
	LinkOperator getLinkOperator();

}

/*
 * Query object that exposes a host's alias and name, record data, result table, column statement
 * and ColumnGroup nodes, and hands out the factories, sources and options it works with. getAlias,
 * the getters from getCatalog through getValueSet, and findField declare no checked exception;
 * every other method may throw QueryEngineException.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.d.b;
import com.dranetor.reports.queryengine.metadata.ResultTable;

public interface QueryEngineHost extends QueryObject
{

	public abstract String getAlias();
	public abstract void setName(String name) throws QueryEngineException;
	
	public abstract b getRecordData() throws QueryEngineException;
	public abstract ResultTable getQueryHandle() throws QueryEngineException;
	
	public abstract QueryStatement getColumns() throws QueryEngineException;
	
    /**
     * Takes an existing ColumnGroup as the insertion point and an int target, and returns a
     * ColumnGroup.
     */
    public abstract ColumnGroup insertNode(ColumnGroup insertPoint, int targetNode) throws QueryEngineException;
	public abstract void setRowsetName(String rowsetName) throws QueryEngineException;
    public abstract ColumnGroup getRootNode() throws QueryEngineException;

	public abstract CommandFactory getCatalog();
	public abstract FieldFactory getTableList();
	public abstract QueryContext getMetadata();
	public abstract CriteriaNode getQueryProperties();
	public abstract QueryDefinition getTables();
	public abstract QueryElement getRanges();
	public abstract FormulaFactory getLinks();
	public abstract TableSource getIndexes();
	public abstract LinkFactory getBlobStore();
	public abstract FilterFactory getQualifiers();
	public abstract SqlClauseOptions getValueSet();
	/**
	 * checkRowset is passed with the column to choose how the RowsetSource lookup runs.
	 */
	public abstract RowsetSource findField(ColumnDefinition column, boolean checkRowset);
	/**
	 * Looks up an IRowset by an Object id and an int record number.
	 */
	public abstract IRowset getItemAt(Object id, int record) throws QueryEngineException;

}

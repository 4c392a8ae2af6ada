/*
 * Read and write access to a query context. Its text sections (header, footer, detail, notes,
 * label, caption) come back as ArrayLists. It also holds format and style criteria nodes, a source
 * QueryDefinition, a rowset of values, column names and layout options.
 * QuerySession.createRecordSetFactory supplies a SelectQuery as this type, and every accessor may
 * throw QueryEngineException.
 */
package com.dranetor.reports.queryengine;

import java.util.ArrayList;

public interface QueryContext extends QueryObject
{
	ArrayList getHeaderText() throws QueryEngineException;
	ArrayList getFooterText() throws QueryEngineException;
	
	ArrayList getDetailText() throws QueryEngineException;
	ArrayList getNotes() throws QueryEngineException;

	ArrayList getLabel() throws QueryEngineException;

	CriteriaNode getFormat() throws QueryEngineException;
	void setFormat(CriteriaNode value) throws QueryEngineException;
	CriteriaNode getStyle() throws QueryEngineException;
	void setStyle(CriteriaNode value) throws QueryEngineException;

	QueryDefinition getSource() throws QueryEngineException;
	void setSource(QueryDefinition value) throws QueryEngineException;
	
	ArrayList getCaption() throws QueryEngineException;
	
	IRowset getValues() throws QueryEngineException;
	
	String[] getColumnNames(boolean sink) throws QueryEngineException;

	QueryOptions getLayout() throws QueryEngineException;
}

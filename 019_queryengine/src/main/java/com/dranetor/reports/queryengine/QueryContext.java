package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collections.ObjectList;

/**
 * Text lists, format and style criteria, source definition and layout that make up a query.
 */
public interface QueryContext extends QueryObject
{
	ObjectList getHeaderText() throws QueryEngineException;
	ObjectList getFooterText() throws QueryEngineException;
	
	ObjectList getDetailText() throws QueryEngineException;
	ObjectList getNotes() throws QueryEngineException;

	ObjectList getLabel() throws QueryEngineException;

	CriteriaNode getFormat() throws QueryEngineException;
	void setFormat(CriteriaNode value) throws QueryEngineException;
	CriteriaNode getStyle() throws QueryEngineException;
	void setStyle(CriteriaNode value) throws QueryEngineException;

	QueryDefinition getSource() throws QueryEngineException;
	void setSource(QueryDefinition value) throws QueryEngineException;
	
	ObjectList getCaption() throws QueryEngineException;
	
	IRowset getValues() throws QueryEngineException;
	
	/**
	 * The flag selects which set of column names is returned; its meaning depends on the
	 * implementation.
	 */
	String[] getColumnNames(boolean sink) throws QueryEngineException;

	QueryOptions getLayout() throws QueryEngineException;
}

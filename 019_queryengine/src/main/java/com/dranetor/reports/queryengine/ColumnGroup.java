/*
 * Declares a query-object contract whose methods get and set strings and byte arrays, return
 * ResultTable and ICollectionBase objects, build LiteralItem and FieldRef objects, bind to an
 * IRowset and report a QueryFlags record. Each method declared here may throw
 * QueryEngineException.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.queryengine.metadata.ResultTable;
import com.dranetor.reports.queryengine.metadata.Resettable;

public interface ColumnGroup extends QueryObject
{
	/**
	 * getKind returns this mutable holder. The FLAG constants are distinct powers of two, so they
	 * can be combined with bitwise OR; for example, FLAG_SORT | FLAG_GROUP gives 10.
	 */
	class QueryFlags
	{
		public static final int FLAG_NONE = 0;
		public static final int FLAG_ALL = 1;
		public static final int FLAG_SORT = 2;
		public static final int FLAG_DISTINCT = 4;
		public static final int FLAG_GROUP = 8;
		public static final int FLAG_HAVING = 16;

		/**
		 * sequence starts at FLAG_NONE, which is 0 with no bits set, and rowCount starts at 0.
		 */
		public int sequence = FLAG_NONE;
		public int rowCount = 0;
	}

	String getAlias() throws QueryEngineException;
	void setAlias(String s) throws QueryEngineException;

	void setTimeout(int timeout) throws QueryEngineException;

	String getDescription() throws QueryEngineException;
	String getFormula() throws QueryEngineException;

	ResultTable getOptions() throws QueryEngineException;

	void setSql(String sql) throws QueryEngineException;
	String getSql() throws QueryEngineException;

	void discard() throws QueryEngineException;
	void reset() throws QueryEngineException;

	ConnectionState getState() throws QueryEngineException;

	Resettable getSchema() throws QueryEngineException;

	ICollectionBase getResult() throws QueryEngineException;

	LiteralItem createFilter(String rowTypeName,
                             String field,
                             QueryParameters parameters)
                             throws QueryEngineException;

	/**
	 * Both arguments are untyped Objects, so the compiler does not check what is passed.
	 */
	ICollectionBase combine(Object first, Object second) throws QueryEngineException;

	ResultTable getPlan() throws QueryEngineException;

	/**
	 * source is also an untyped Object, so the caller must pass whatever the implementation
	 * expects.
	 */
	IRowset bind(Object source,
                 QueryOptions options,
                 ICollectionBase items)
                 throws QueryEngineException;

	ResultTable insertOption(int index, String name, ResultTable table) throws QueryEngineException;

	ICollectionBase getRoot() throws QueryEngineException;

	QueryFlags getKind() throws QueryEngineException;

	FieldRef createField(String name, String colName, String tableName, String namespace, ColumnKind expType, boolean isCurrency) throws QueryEngineException;

	String getText() throws QueryEngineException;
    void setText(String text) throws QueryEngineException;

    ResultTable getColumns() throws QueryEngineException;
	boolean isCompatible(ColumnGroup other, int flags) throws QueryEngineException;

	byte[] getBytes() throws QueryEngineException;
	void setBytes(byte[] singleCaseStrings) throws QueryEngineException;

	IRowset createFromResult(ICollectionBase rowTypeName) throws QueryEngineException;
}

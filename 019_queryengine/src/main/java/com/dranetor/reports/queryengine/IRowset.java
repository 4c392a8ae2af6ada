/*
 * Declares a rowset, a cursor over rows. It can be opened, closed, rewound, flushed and moved by
 * bookmark. It reports its state: sorted, grouped, filtered, empty, before the first row or after
 * the last. It supplies column names, row values, primary keys and a row count, can copy itself,
 * formats a range of rows, and exports rows to an output stream by offset and length.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collections.ItemList;

import java.io.OutputStream;

public interface IRowset extends QueryObject
{

	void open() throws QueryEngineException;

	void close() throws QueryEngineException;

	ConnectionState getCursor() throws QueryEngineException;

	void flush() throws QueryEngineException;

	void rewind() throws QueryEngineException;

	boolean hasMore() throws QueryEngineException;

	boolean isOpen() throws QueryEngineException;

	boolean isSorted() throws QueryEngineException;

	boolean isGrouped() throws QueryEngineException;

	/**
	 * A bookmark from this method can later be handed to seek to return to the same position.
	 */
	Object getBookmark() throws QueryEngineException;

	void seek(Object bookmark) throws QueryEngineException;

	boolean isBeforeFirst() throws QueryEngineException;

	boolean isAfterLast() throws QueryEngineException;

	boolean isFiltered() throws QueryEngineException;

	boolean isEmpty() throws QueryEngineException;

	ItemList getColumnNames() throws QueryEngineException;

	ItemList getRowValues() throws QueryEngineException;

	String getTitle();

	void setTitle(String title) throws QueryEngineException;

	IRowset copy() throws QueryEngineException;

	ItemList getPrimaryKeys() throws QueryEngineException;

	int getRowCount() throws QueryEngineException;

	FieldRef getRowLink(Object row) throws QueryEngineException;

	String formatRange(int start, int end) throws QueryEngineException;

	void exportTo(OutputStream out, int offset, int length) throws QueryEngineException;

	Object exportPage(OutputStream out, int offset, int length, int mode) throws QueryEngineException;

}

package com.dranetor.reports.reportdefinition.datainterface;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;

import com.dranetor.reports.queryengine.ILink;

/**
 *          <p>
 *          Represents a reference to a table.
 *          </p>
 * 
 */
public class TableReference {

	private final DataInterface source;

	private final ILink table;

	/**
	 * Neither argument is checked; a null table is passed as is to QueryBuilder.addJoin.
	 */
	public TableReference(DataInterface source, ILink table) {
		this.source = source;
		this.table = table;
	}

	/**
	 * Get the join for the wrapped table.
	 * @return the join for the wrapped table
	 */
	public ILink getTable() {
		return table;
	}

}

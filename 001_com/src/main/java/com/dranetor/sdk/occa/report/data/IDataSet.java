package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * A data set holds rowsets, tables and their joins, each with a getter and a setter.
 */
public interface IDataSet extends IClone
{

	/**
	 * @return Rowsets The return value.
	 */
	Rowsets getRowsets();

	/**
	 * @return TableJoins The return value.
	 */
	TableJoins getTableJoins();

	/**
	 * @return Tables The return value.
	 */
	Tables getTables();

	/**
	 * @param rowsets The rowsets to set.
	 */
	void setRowsets( Rowsets rowsets );

	/**
	 * @param joins The joins to set.
	 */
	void setTableJoins( TableJoins joins );

	/**
	 * @param tables The tables to set.
	 */
	void setTables( Tables tables );

}

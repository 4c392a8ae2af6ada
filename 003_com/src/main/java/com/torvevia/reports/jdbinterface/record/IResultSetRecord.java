package com.torvevia.reports.jdbinterface.record;

import com.torvevia.reports.jdbinterface.common.ServerDriverType;
import com.dranetor.reports.common.data.CrystalResultSet;

/**
 * <p> implemented by classes which need to encapsulate a data source connection that has a resultset</p>
 */
public interface IResultSetRecord extends IRecord {

	public CrystalResultSet fetchResultSet();

	/**
	 * Lower-case close, which is separate from IRecordSet.Close.
	 */
	public void close();
	
	/**
	 * Reports the server driver type behind this record.
	 */
	public ServerDriverType getServerDriverType();
}

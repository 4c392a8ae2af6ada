package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;

/**
 * A named connection with its info, parameters, tables and joins.
 */
public interface IConnection extends IClone
{

	/**
	 * @return String The return value.
	 */
	String getName();


	void setName( String name );

	/**
	 * @return IConnectionInfo The return value.
	 */
	IConnectionInfo getConnectionInfo();


	void setConnectionInfo( IConnectionInfo info );

	/**
	 * @return String The return value.
	 */
	String getDescription();


	void setDescription( String description );

	/**
	 * @return Fields The parameter list.
	 */
	Fields getParameters();

	/**
	 * @param parameters The set of parameters.
	 */
	void setParameters( Fields parameters );

	/**
	 * @return boolean Indicates if the connection has been opened.
	 */
	boolean isOpen() throws ReportSDKExceptionBase;


	/**
	 * open, close and isOpen are the only members that declare ReportSDKExceptionBase. Expect
	 * failures from these three.
	 */
	void open() throws ReportSDKExceptionBase;


	void close() throws ReportSDKExceptionBase;

	/**
	 * @return String location
	 */
	String getLocation();

	/**
	 * @return TableJoins tablesJoins
	 */
	TableJoins getTableJoins();

	/**
	 * @return Tables The return value.
	 */
	Tables getTables();

	/**
	 * @return boolean If tables are already fetched
	 */
	boolean getTablesFetched();

	/**
	 * @param location The location to set.
	 */
	void setLocation( String location );

	/**
	 * @param tableJoins The tableJoins to set.
	 */
	void setTableJoins( TableJoins tableJoins );

	/**
	 * @param tables The tables to set.
	 */
	void setTables( Tables tables );

	/**
	 * @param tablesFetched flag indicating whether the tables have
	 *  been fetched or not
	 */
	void setTablesFetched( boolean tablesFetched );

}

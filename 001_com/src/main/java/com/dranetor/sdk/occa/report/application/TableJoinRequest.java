package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.TableJoin;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Request that reads, adds and removes table joins through the
 * DatabaseController.
 */
class TableJoinRequest extends ItemHandler {
	/**
	 * Fixes the request kind and the add and remove message ids used for table joins.
	 */
	TableJoinRequest()
	{
		status = 3;

		// set our message ids
		addId = RequestID.addTableJoinRequest;
		removeId = RequestID.removeTableJoinRequest;
	}

	/**
	 * Returns the table join at the given index.
	 * @param idx the index of the TableJoin in the TableJoins collection
	 * @return the object returned by the DatabaseController
	 * @throws ReportSDKException
	 */
	@Override
	Object getObjectAt(int idx) throws ReportSDKException
	{
		//we can only satisfy the request if we have a DatabaseController
		if( controller == null
			|| !(  controller instanceof DatabaseController) )
			ReportSDKException.throwReportSDKException( -2147215357, "");

		return ((DatabaseController) controller).getTableJoin( idx);
	}
	
	@Override
	int insertObjectAt(int idx, Object tableJoin) throws ReportSDKException
	{
		// The argument type is checked before the controller, so a wrong object type fails first
		// with IllegalArgumentException.
		if( !(tableJoin instanceof TableJoin))
			throw new IllegalArgumentException();
		
		//we can only satisfy the request if we have a DatabaseController
		if( controller == null
			|| !(  controller instanceof DatabaseController) )
			ReportSDKException.throwReportSDKException( -2147215357, "");

		// The DatabaseController inserts a copy of the join, so later changes to the argument do
		// not affect the report.
		return ((DatabaseController) controller).insertTableJoin( idx,
				 (TableJoin)tableJoin);
	}
	
	@Override
	void removeAt(int idx) throws ReportSDKException {
		//we can only satisfy the request if we have a DatabaseController
		if( controller == null
			|| !(  controller instanceof DatabaseController) )
			ReportSDKException.throwReportSDKException( -2147215357, "");

		((DatabaseController) controller).removeTableJoin( idx );
	}
	
}

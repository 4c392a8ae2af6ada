package com.torvevia.prompting.internal;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Gives access to the lov network and lov data source controllers.
 */
public interface IPromptingControllerInterface {
	public ILOVNetworkController getLOVNetworkController() throws ReportSDKException;

	public ILOVDataSourceController getLOVDataSourceController() throws ReportSDKException;

}

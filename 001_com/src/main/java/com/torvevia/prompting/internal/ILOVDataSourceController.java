package com.torvevia.prompting.internal;

import com.torvevia.lov.ILOVDataSource;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * {@link ILOVDataSourceController} interface implemented by lov datasource
 * controllers.
 */
public interface ILOVDataSourceController {
	/**
	 * Adds an lov data source in an lov data source controller.
	 * 
	 * @param pos
	 *            The position of the data source.
	 * @param lovDataSource
	 *            The data source.
	 * @return the result code of the add operation
	 * @throws ReportSDKException
	 */
	public int add(int pos, ILOVDataSource lovDataSource)
			throws ReportSDKException;


	public void remove(ILOVDataSource lovDataSource)
			throws ReportSDKException;



}

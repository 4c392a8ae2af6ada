package com.jalrolor.reports.reportdefinition;

import java.util.ArrayList;

/**
 * This interface gives information about a non-text object relative to the area or
 * section in which it's contained.
 *
 */
public interface IObjectInstance
{

	/**
	 * get the report object, cast it to correct type
	 * @return the report object
	 */
	ReportObject getReportObject();

	/**
	 * get the data source from which to retrieve field values
	 */
	IDataSource getDataSource();

	/**
	 * Raw lists. This interface fixes no element type, so callers cast the elements.
	 */
	ArrayList getFirstList();

	ArrayList getSecondList();

	ArrayList getThirdList();
}

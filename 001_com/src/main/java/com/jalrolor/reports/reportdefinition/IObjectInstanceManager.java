/*
 * Declares how an area or section lists the object instances it holds for a data source, and how
 * it creates chart instances for a chart object.
 */
package com.jalrolor.reports.reportdefinition;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * This interface gives information about an area or section
 *
 */
public interface IObjectInstanceManager
{
	List<IObjectInstance> getObjectInstances(IDataSource dataSource);

	void createChartInstances(ChartObject chartObject, IDataSource dataSource, ArrayList firstList, ArrayList secondList, ArrayList
			thirdList, Rectangle objectRect, ChartStyle chartStyle);

}

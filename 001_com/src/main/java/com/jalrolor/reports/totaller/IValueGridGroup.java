/*
 * Declares a value-grid group with a parent, children by index, a value with start and end values,
 * and a cell count. It also has first and last flags and tests for sorted, null and others groups.
 * It can compare itself with another group under a GridObject.
 */
package com.jalrolor.reports.totaller;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.GridGroup;
import com.jalrolor.reports.reportdefinition.GridObject;

public interface IValueGridGroup 
{
	GridGroup getGridGroup(GridObject go);
	
	int getGroupIndex();
	
	int getOrder();
	
	IValueGridGroup getParent();
	  IValueGridGroup getChild(int index);
	
	CrystalValue getValue();
	
	CrystalValue getStartValue();

	CrystalValue getEndValue();

	boolean isFirst();

	int getCellCount();

	IValueGridGroup getChildAt(int v);

	boolean isLast();

	boolean isSorted();

	boolean isNullGroup();

	boolean isOthersGroup();

	boolean isSameGroup(IValueGridGroup groupInfo, GridObject go);
}

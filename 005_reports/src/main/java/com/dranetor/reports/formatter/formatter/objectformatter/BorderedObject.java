package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.ObjectSource;
import com.dranetor.reports.reportdefinition.SectionFormat;

/**
 * FormatNodes that can have borders on the top and bottom of them
 * implement this interface. 
 */
public interface BorderedObject extends LayoutItemList
{
	/**
	 * @return borderStyle2
	 */
	ObjectSource getBorderStyle2();

	/**
	 * @return topBorder
	 */
	SectionFormat getTopBorder();

	/**
	 * @return bottomBorder
	 */
	SectionFormat getBottomBorder();

}

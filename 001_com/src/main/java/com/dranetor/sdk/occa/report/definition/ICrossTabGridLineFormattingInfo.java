package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

import java.util.List;

/**
 * An object that describes the grid line formatting of a CrossTab.
 *
 * @see {@link ICrossTabStyle#getGridLineFormattingInfo}
 *
 */

public interface ICrossTabGridLineFormattingInfo extends IClone
{

	/**
	 * Gets the CrossTabGridLine Options object for the gridline type in question.
	 */
	public ICrossTabGridLineOptions getGridLineOptionsByType( CrossTabGridLineType gridLineType ) ;
	/**
	 * Sets the CrossTabGridLine Options object for the gridline type in question.
	 */
	public void setGridLineOptionsByType( CrossTabGridLineType gridLineType,  ICrossTabGridLineOptions gridLineOptions )  ;

	/**
	 * Gets List object of associated CrossTab gridline options objects of the CrossTabGridLineFormattingInfo.
	 */
	public List<ICrossTabGridLineOptions> getGridLineOptionsList() ;

}

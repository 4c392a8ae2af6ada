package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * A member of a ICrossTabObject (PCrossTabObject). An object that describes various formatting properties of a CrossTabObject.
 *
 * @see {@link ICrossTabObject#getCrossTabFormat}
 *
 */
public interface ICrossTabFormat extends IClone
{
	/**
	 * Gets the properties of how the CrossTabObject (PCrossTabObject) appears.
	 */
	public ICrossTabStyle getCrossTabStyle() ;
	/**
	 * Sets the properties of how the CrossTabObject (PCrossTabObject) appears.
	 */
	public void setCrossTabStyle( ICrossTabStyle crossTabStyle  ) ;

	/**
	 * Gets the Field Object that is responsible for the document portion that appears in the crosstab matrix cell as indexed by its row and column position.
	 */
	public IFieldObject getSummaryCell( int rowIndex,  int columnIndex,  int summaryIndex)  ;
	/**
	 * Sets the Field Object that is responsible for the document portion that appears in the crosstab matrix cell as indexed by its row and column position.
	 */
	public void setSummaryCell( int rowIndex,  int columnIndex,  int summaryIndex,  IFieldObject fieldObj  )  ;

	/**
	 * Gets the CrossTab Group Format object that is responsible for the document portion that appears in the crosstab matrix row or column for the group as indexed by the given value.
	 */
	public ICrossTabGroupFormat getRowFormat( int rowIndex) ;
	/**
	 * Gets the CrossTab Group Format object that is responsible for the document portion that appears in the crosstab matrix row or column for the group as indexed by the given value.
	 */
	public ICrossTabGroupFormat getColumnFormat( int columnIndex) ;

}

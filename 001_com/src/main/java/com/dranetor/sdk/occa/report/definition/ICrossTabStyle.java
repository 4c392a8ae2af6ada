package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * An object that describes how a CrossTab appears. 
 *
 * @see {@link ICrossTabFormat#getCrossTabStyle}
 * @see {@link ICrossTabObject#getCrossTabDefinition}

 *
 */
public interface ICrossTabStyle extends IClone
{
	/**
	 * Indicates the direction that the CrossTabObject (PCrossTabObject) uses to check the intersection point between two scroll ranges.
	 */
	public SummarizedFieldDirection getSummarizedFieldDirection() ; 

	/**
	 * Indicates the direction that the CrossTabObject (PCrossTabObject) uses to check the intersection point between two scroll ranges.
	 */
	public void setSummarizedFieldDirection( SummarizedFieldDirection summarizedFieldDirection)  ; 

	/**
	 * Sets indicates if Row Labels are indented.
	 */
	public void enableIndentRowLabels( boolean indentRowLabels)  ;

	/**
	 * Returns the flag that determines if the Row Labels are indented.
	 */
	public boolean isIndentRowLabelsEnabled() ;

	/**
	 * Sets the Row Labels indent width.
	 */
	public void setRowLabelIndentWidth( int rowLabelIndentWidth)  ;

	/**
	 * Gets the Row Labels indent width.
	 */
	public int getRowLabelIndentWidth() ; 

	/**
	 * Sets the flag that determines if Column Labels are indented.
	 */
	public void enableIndentColumnLabels( boolean indentColumnLabels)  ;

	/**
	 * Returns the flag that determines if Column Labels are indented.
	 */
	public boolean isIndentColumnLabelsEnabled() ;

	/**
	 * Sets the Column Labels indent height.
	 */
	public void setColumnLabelIndentHeight( int columnLabelIndentHeight)  ;

	/**
	 * Gets the Column Labels indent height.
	 */
	public int getColumnLabelIndentHeight() ; 

	/**
	 * Returns whether to show gridlines between the cells.
	 */
	public boolean isShowGridlines()  ;

	/**
	 * Sets whether to show gridlines between the cells.
	 */
	public void setShowGridlines( boolean showGridLines)  ;

	/**
	 * Sets indicates if a margin is used which forces the CrossTabObject (PCrossTabObject) contents to appear indented within cell borders.
	 * Set to true to indicate that a 40-twip margin is used on the left side of the CrossTabObject (PCrossTabObject) contents.
	 */
	public void enableShowCellMargins( boolean showCellMargins)  ;

	/**
	 * Gets indicates if a margin is used which forces the CrossTabObject (PCrossTabObject) contents to appear indented within cell borders.
	 * Set to true to indicate that a 40-twip margin is used on the left side of the CrossTabObject (PCrossTabObject) contents.
	 */
	public boolean isShowCellMarginsEnabled() ;

	/**
	 * Sets indicates if the row labels appear when the CrossTabObject (PCrossTabObject) spans multiple pages.  
	 * Set to true to set row labels to always appear on CrossTabObject (PCrossTabObject) pages. 
	 */
	public void setRepeatRowLabels( boolean repeatRowLabels)  ;

	/**
	 * Gets indicates if the row labels appear when the CrossTabObject (PCrossTabObject) spans multiple pages.  
	 * Set to true to set row labels to always appear on CrossTabObject (PCrossTabObject) pages. 
	 */
	public boolean isRepeatRowLabelsEnabled() ;

	/**
	 * Sets a flag used to keep columns of the CrossTabObject (PCrossTabObject) from being split across pages when using layout modes that use paginated formatting engine such as Preview or Printed Form.
	 * Set it to false to indicate columns can split across pages.
	 */
	public void setKeepColumnsTogether( boolean keepColumnsTogether)  ;

	/**
	 * Gets a flag used to keep columns of the CrossTabObject (PCrossTabObject) from being split across pages when using layout modes that use paginated formatting engine such as Preview or Printed Form.
	 * Set it to false to indicate columns can split across pages.
	 */
	public boolean isKeepColumnsTogetherEnabled() ;

	/**
	 * Sets a flag used to render column totals above or below the detail values when CrossTabObject (PCrossTabObject) is rendered.
	 */
	public void setColumnTotalsOnTop( boolean columnTotalsOnTop)  ;

	/**
	 * Gets a flag used to render column totals above or below the detail values when CrossTabObject (PCrossTabObject) is rendered.
	 */
	public boolean isColumnTotalsOnTopEnabled() ;

	/**
	 * Sets a flag used to render row totals to the left or the right of the detail values when CrossTabObject (PCrossTabObject) is rendered.
	 */
	public void setRowTotalsOnLeft( boolean rowTotalsOnLeft)  ;

	/**
	 * Retrieves a flag used to render row totals to the left or the right of the detail values when CrossTabObject (PCrossTabObject) is rendered.
	 */
	public boolean isRowTotalsOnLeftEnabled() ;

	/**
	 * Sets a flag to determine whether to show rows containing only null values.
	 */
	public void setSuppressEmptyRows( boolean suppressEmptyRows)  ;

	/**
	 * Returns a flag to determine whether to show rows containing only null values.
	 */
	public boolean isSuppressEmptyRowsEnabled() ;

	/**
	 * Sets a flag to determine whether to show columns containing only null values.
	 */
	public void setSuppressEmptyColumns( boolean suppressEmptyColumns)  ;

	/**
	 * Returns a flag to determine whether to show columns containing only null values.
	 */
	public boolean isSuppressEmptyColumnsEnabled() ;

	/**
	 * Sets a flag to determine whether to show row grand totals.
	 */
	public void setSuppressRowGrandTotals( boolean suppressRowGrandTotals)  ;

	/**
	 * Returns a flag to determine whether to show row grand totals.
	 */
	public boolean isSuppressRowGrandTotalsEnabled() ;

	/**
	 * Sets a flag to determine whether to show column grand totals.
	 */
	public void setSuppressColumnGrandTotals( boolean suppressColumnGrandTotals)  ;

	/**
	 * Returns a flag to determine whether to show column grand totals.
	 */
	public boolean isSuppressColumnGrandTotalsEnabled() ;

	/**
	 * Sets a flag to determine whether to show summarized value labels.
	 */
	public void setShowSummaryLabels( boolean showSummaryLabels)  ;

	/**
	 * Returns a flag to determine whether to show summarized value labels.
	 */
	public boolean isShowSummaryLabels() ;

	/**
	 * Gets the CrossTab Gridline options object for the CrossTabObject.
	 */
	public ICrossTabGridLineFormattingInfo getGridLineFormattingInfo() ;

	/**
	 * Sets the CrossTab Gridline options object for the CrossTabObject.
	 */
	public void setGridLineFormattingInfo( ICrossTabGridLineFormattingInfo gridLineFormattingInfo)  ;

}

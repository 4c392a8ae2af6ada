package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * An object which describes various properties of a CrossTab summarized field . 
 *
 * @see {@link IFieldObject}
 */
public interface ICrossTabSummary extends IClone
{

	/**
	 * CrossTab's summarized field
	 */
	public ISummaryFieldBase getSummaryField() ;
	/**
	 * CrossTab's summarized field
	 */
	public void setSummaryField( ISummaryFieldBase summaryField )  ;

	/**
	 * CrossTab's Percentage Summary Field settings
	 */
	public SummarizedFieldDirection getPercentageFrom() ;

	/**
	 * CrossTab's Percentage Summary Field settings
	 */
	public void setPercentageFrom( SummarizedFieldDirection percentageFrom)  ;

}

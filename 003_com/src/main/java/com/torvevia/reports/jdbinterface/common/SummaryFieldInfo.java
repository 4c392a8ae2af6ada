package com.torvevia.reports.jdbinterface.common;

/**
 * This class contains information about a summary field.
 * 
 */
public class SummaryFieldInfo extends FieldInfo
{
	//
	// Data members
	//

	/// Field summarized.
	/** This member variable contains the field summarized.
	 */
    public FieldInfo summarizedField = null;

	/// Summary operation on the field.
	/** This member variable contains the summary operation on the field.
	 */
	public SummaryOperation summaryOperation = SummaryOperation.sum;

}

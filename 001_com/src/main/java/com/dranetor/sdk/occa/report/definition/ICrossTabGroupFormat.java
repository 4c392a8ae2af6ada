package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

import java.awt.Color;

/**
 * An object that describes the formatting of a CrossTab row or column group.
 *
 * @see {@link ICrossTabFormat#getRowFormat}
 * @see {@link ICrossTabFormat#getColumnFormat}
 *
 */
public interface ICrossTabGroupFormat extends IClone
{

	/**
	 * Gets the Report Object that is responsible for the document portion that contains the value of the group.
	 */
	public IReportObject getGroupLabel() ;

	/**
	 * Sets the Report Object that is responsible for the document portion that contains the value of the group.
	 */
	public void setGroupLabel( IReportObject rObjGroupLabel  )  ;

	/**
	 * Gets the Text Object that is responsible for the document portion that contains the subtotal label of the group.
	 */
	public ITextObject getGroupSubTotalLabel() ;

	/**
	 * Sets the Text Object that is responsible for the document portion that contains the subtotal label of the group.
	 */
	public void setGroupSubTotalLabel(ITextObject textObjGroupSubTotalLabel  )  ;

	/**
	 * Gets the number of Report Objects that are responsible for the document portion that contains the grouped summaries.
	 */
	public int getNumGroupSummaryLabels() ;

	/**
	 * Gets the Report Object that is responsible for the document portion that contains the grouped summaries as indexed by the position in the crosstab.
	 */
	public ITextObject getGroupSummaryLabel(int labelIndex) ;

	/**
	 * Sets the Report Object that is responsible for the document portion that contains the grouped summaries as indexed by the position in the crosstab.
	 */
	public void setGroupSummaryLabel( int labelIndex,  ITextObject textObjGroupSummaryLabel )  ;

	/**
	 * Enables or disables suppression of the subtotal for this group.
	 */
	public void enableSuppressSubtotal( boolean suppressSubtotal)  ;

	/**
	 * if returns true then Suppress Subtotal is set to be enabled for this Group  
	 */
	public boolean isSuppressSubtotalEnabled() ;

	/**
	 * Enables or disables suppression of the label for this group.
	 */
	public void enableSuppressLabel( boolean suppressLabel )  ;

	/**
	 * if returns true then Suppress Label is set to be enabled for this Group  
	 */
	public boolean isSuppressLabelEnabled( ) ;

	/**
	 * Returns the background color of this grouping.
	 */
	public Color getBackgroundColor()  ;

    /**
     * Sets the background color of this grouping.
     */
    public void setBackgroundColor( Color color )  ;

	/**
	 * The alias name of this grouping.
	 */
	public String getAliasForFormulas()  ;

    /**
     * The alias name of this grouping.
     */
    public void setAliasForFormulas( String alias )  ;

}

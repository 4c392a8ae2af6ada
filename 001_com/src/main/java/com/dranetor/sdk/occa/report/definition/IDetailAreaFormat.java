package com.dranetor.sdk.occa.report.definition;

/**
 * An object which describes various formatting properties of the detail area.
 *
 */
public interface IDetailAreaFormat extends IAreaFormat
{
	/**
	 * Returns indication of whether multiple column formatting is enabled.
	 */
	public boolean getEnableMultipleColumnFormatting() ;
	/**
	 * Sets indication of whether multiple column formatting is enabled.
	 */
	public void setEnableMultipleColumnFormatting( boolean enableMultipleColumnFormatting)  ;

	/**
	 * Returns indication of whether formatting groups while using multiple columns is enabled.
	 */
	public boolean getEnableFormatGroupWithMultipleColumn() ;
	/**
	 * Sets indication of whether formatting groups while using multiple columns is enabled.
	 */
	public void setEnableFormatGroupWithMultipleColumn( boolean enableFormatGroupWithMultipleColumn)  ;

	/**
	 * Returns the detail width.
	 */
	public int getDetailWidth() ;
	/**
	 * Sets the detail width.
	 */
	public void setDetailWidth( int detailWidth)  ;

	/**
	 * Returns the horizontal gap. 
	 */
	public int getHorizontalGap() ;
	/**
	 * Sets the horizontal gap.
	 */
	public void setHorizontalGap( int horizontalGap)  ;

	/**
	 * Returns the vertical gap.
	 */
	public int getVerticalGap() ;
	/**
	 * Sets the vertical gap.
	 */
	public void setVerticalGap( int verticalGap)  ;

	/**
	 * Returns print direction of detail section when printing multiple columns.
	 */
	public DetailPrintDirection getDetailPrintDirection() ;
	/**
	 * set print direction of detail section when printing multiple columns.
	 */
	public void setDetailPrintDirection( DetailPrintDirection detailPrintDirection)  ;


}

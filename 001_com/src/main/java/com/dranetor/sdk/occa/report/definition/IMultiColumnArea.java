package com.dranetor.sdk.occa.report.definition;

/**
 * An object which describes various properties that pertain to an Area which can hold multi-columns base on same detail.
 * 
 * @see {@link IArea}
 *
 *
 */
public interface IMultiColumnArea extends IArea
{
	
	/**
	* Retrieves the Height of Detail area defined for this collection.
	*/
	public int getDetailHeight() ;
	
	/**
	* Retrieves the Width of Detail area defined for this collection.
	*/
	public int getDetailWidth() ;

	
	/**
	 * Retrieves the Horizontal Gap for this collection.
	 */
	public int getHorizontalGap() ;

	/**
	* Sets the Height of Detail area defined for this collection.
	*/
	public void setDetailHeight(int detailHeight)  ;
	

	/**
	 * Sets the Width of Detail area defined for this collection.
	 */
	public void setDetailWidth(int detailWidth)  ;


	/**
	 * Sets the Horizontal Gap for this collection.
	 */
	public void setHorizontalGap(int horizontalGap)  ;




}

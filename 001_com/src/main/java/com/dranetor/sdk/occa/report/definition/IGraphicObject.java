package com.dranetor.sdk.occa.report.definition;

/**
 * An object which describes various properties of an embedded picture drawn
 * in a section.
 * 
 * @see {@link IPictureFormat}
 * 
 * 
 *
 */
public interface IGraphicObject extends IReportObject
{


    /**
	 * Retrieves a Picture Format object.
    */
	public IPictureFormat getPictureFormat() ;

    /**
	 * Sets a Picture Format object.
    */
	public void setPictureFormat( IPictureFormat pictureFormat) ;

    /**
	 * Returns the X Scaling of the graphic object.
    */
	public double getXscaling();


    /**
	 * Returns the Y Scaling of the graphic object.
    */
	public double getYscaling();

	/**
	 * Returns the original height of the graphic object in twips.
	 */
	public int getOriginalHeight(); 
	
	/**
	 * Returns the original width of the graphic object in twips.
	 */
	public  int getOriginalWidth();

	/**
	 * Sets the original height of the graphic object in twips.
	 */
	public void setOriginalHeight( int  height); 
	
	/**
	 * Sets the original width of the graphic object in twips.
	 */
	public void setOriginalWidth( int  width);

}

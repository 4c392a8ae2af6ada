package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

import java.awt.Color;

/**
 * An object that describes various properties of a CrossTab grid line.
 *
 * @see {@link ICrossTabGridLineFormattingInfo}
 *
 */
public interface ICrossTabGridLineOptions extends IClone
{

	/**
	 * The LineStyle.
	 */
	public LineStyle getLineStyle() ;
	/**
	 * The LineStyle.
	 */
	public void setLineStyle( LineStyle lineStyle)  ;

	/**
	 * The Color format of the gridline.
	 */
	public Color getColor() ;
	/**
	 * The Color of the gridline.
	 */
	public void setColor(Color color )  ;

	/**
	 * The Width of the gridline.
	 */
	public int getWidth() ;
	/**
	 * The Width of the gridline.
	 */
	public void setWidth( int width)  ;

	/**
	 * Tells whether drawing is enabled, also used to conditionally enable or disable drawing.
	 * Use true to enable drawing.
	 */
	public boolean getIsDraw() ;
	/**
	 * Tells whether drawing is enabled, also used to conditionally enable or disable drawing.
	 * Use true to enable drawing.
	 */
	public void setIsDraw( boolean isDraw)  ;

}

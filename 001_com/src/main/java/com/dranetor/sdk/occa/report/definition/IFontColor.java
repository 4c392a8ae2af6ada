package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.awt.Color;

/**
 * An object which describes properties of a font (as stored by the Font class) and its associated color.
 * <br>
 * @see {@link java.awt.Font}
 */
public interface IFontColor extends IClone
{
	/**
	 * Returns the Color object which holds the Color properties.
	 */
	public Color getColor() ;
	/**
	 * Sets the Color object which holds the Color properties.
	 */
	public void setColor( Color color)  ;

	/**
	 * Returns the color expressed in VB OLE Color value.
	 */
	public int getColorValue() ;
	/**
	 * Sets the color expressed in VB OLE Color value.
	 */
	public void setColorValue( int colorValue)  ;

	/**
	 * Returns the FontColorConditionFormulas collection that represents the conditional formula information of this object.
	 */
	public FontColorConditionFormulas getConditionFormulas() ;
	/**
	 * Sets the FontColorConditionFormulas collection that represents the conditional formula information of this object.
	 */
	public void setConditionFormulas( FontColorConditionFormulas conditionFormulas)  ;

	/**
	 * Returns the Font object which has the Font properties.
	 */
	public java.awt.Font getFont() throws ReportSDKException ;
	/**
	 * Sets the Font object which has the Font properties.
	 */
	public void setFont( java.awt.Font font)  ;

	/**
	 * Returns the font as an IFont, which carries charset, weight and FontStyle. Unlike getFont,
	 * this declares no ReportSDKException, so callers need no try block.
	 */
	public IFont getIFont() ;
	/**
	 * Sets the font in its IFont form. The color and condition formulas are set through their own
	 * setters.
	 */
	public void setIFont(IFont iFont)  ;


}

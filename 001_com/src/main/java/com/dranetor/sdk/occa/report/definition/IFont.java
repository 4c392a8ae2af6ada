package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * An object which describes various properties of a font as used in a particular object.
 * <br>
 * @see {@link IFontColor}
 */
public interface IFont extends IClone
{
	/**
	 * Returns the bold attribute of the font.
	 *
	 * @return bool
	 */
	public boolean getBold() ;
	/**
	 * Sets the bold attribute of the font.
	 *
	 * @param bool
	 */
	public void setBold( boolean bool)  ;

	/**
	 * Returns the character set value of the font.
	 *
	 * @return short
	 */
	public short getCharset() ;
	/**
	 * Sets the character set value of the font.
	 *
	 * @param short
	 */
	public void setCharset( short charset) ;

	/**
	 * Returns the italic attribute of the font.
	 *
	 * @return bool
	 */
	public boolean getItalic() ;
	/**
	 * Sets the italic attribute of the font.
	 *
	 * @param bool
	 */
	public void setItalic( boolean italic) ;

	/**
	 * Returns the font name.
	 *
	 * @return string
	 */
	public String getName() ;
	/**
	 * Sets the font name.
	 *
	 * @param string
	 */
	public void setName( String name) ;

	
	/**
	 * Returns the size of the font in printer points.
	 *
	 * @return float
	 */
	public float getSize() ;
	/**
	 * Sets the size of the font in printer points.
	 *
	 * @param float
	 */
	public void setSize( float size) ;

	/**
	 * Returns the strike through attribute of the font.
	 *
	 * @return bool
	 */
	public boolean getStrikethrough() ;
	/**
	 * Sets the strike through attribute of the font.
	 *
	 * @param bool
	 */
	public void setStrikethrough( boolean strikethrough) ;

	
	/**
	 * Returns the underline attribute of the font.
	 *
	 * @return bool
	 */
	public boolean getUnderline() ;
	/**
	 * Sets the underline attribute of the font.
	 *
	 * @param bool
	 */
	public void setUnderline( boolean underline) ;

	/**
	 * Returns the weight of the font (normal=400, bold=700).
	 *
	 * @return int
	 */
	public int getWeight() ;
	/**
	 * Sets the weight of the font (normal=400, bold=700).
	 *
	 * @param int
	 */
	public void setWeight( int weight) ;

	/**
	 * Returns the FontStyle of the font.
	 *
	 * @return FontStyle
	 */
	public FontStyle getFontStyle() ;
	
	/**
	 * Sets the FontStyle of the font.
	 */
	public void setFontStyle( FontStyle fontStyle ) ;

}

package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * An object that describes indent and spacing format properties.
 * <br>
 * First line indent, left indent, and right indent measured in twips.
 * A value of zero (0) corresponds to the margin. This can put the indent into negative space if this
 * is a negative value. (left indent + first line indent == <i>indentX</i>)
 * </p>
 */
public interface IIndentAndSpacingFormat extends IClone
{
	/**
	 * Returns the value of the first-line indent for a paragraph.
	 */
	public int getFirstLineIndent() ;

	/**
	 * Sets the amount of first-line indent for a paragraph.
	 */
	public void setFirstLineIndent( int firstLineIndent)  ;

	/**
	 * Returns the value of the left indent for a paragraph.
	 */
	public int getLeftIndent() ;

	/**
	 * Sets the amount of left indent for a paragraph.
	 */
	public void setLeftIndent( int leftIndent)  ;

	/**
	 * Returns the line spacing value for a paragraph. 
	 * The value set for the line spacing is multiplied by the default line spacing for the font being used
	 */
	public double getLineSpacing() ;

	/**
	 * Sets the value for the line spacing for a paragraph. 
	 * The value set for the line spacing is multiplied by the default line spacing for the font being used.
	 */
	public void setLineSpacing( double lineSpacing)  ;

	/**
	 * Returns the value of the right indent for a paragraph.
	 */
	public int getRightIndent() ;

	/**
	 * Sets the amount of right indent for a paragraph.
	 */
	public void setRightIndent( int rightIndent)  ;


	/**
	 * Returns the line spacing type, kept beside getLineSpacing. Per the class docs, that spacing
	 * is a multiplier on the font's default line spacing. For example, 1.5 on a font whose default
	 * spacing is 240 twips gives 360 twips.
	 */
	public LineSpacingType getLineSpacingType() ;
	/**
	 * Sets the line spacing type. setLineSpacing still takes the multiplier separately, so set
	 * both for a complete spacing change.
	 */
	public void   setLineSpacingType( LineSpacingType l)  ;

}

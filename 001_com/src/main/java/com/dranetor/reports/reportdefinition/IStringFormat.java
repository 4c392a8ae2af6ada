/*
 * Getters for a string format: left, right and first-line indents, trailing spacing, the line
 * spacing kind, minimum and maximum line counts, how text is interpreted, and reading order.
 */
package com.dranetor.reports.reportdefinition;

import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.TextInterpretationType;

public interface IStringFormat
{
	public int getLeftIndent ( );
	
	public int getRightIndent ();
	
	public int getFirstLineIndent ();
	
	public int getTrailingSpacing ();

	public LineSpacingType getLineSpacingType ();
	
	public int getMaxLines ();
	
	public int getMinLines ();
	
	public TextInterpretationType getTextInterpretationType ();
	
	public ReadingOrderType getReadingOrderType ();	
}

/*
 * Describes one paragraph of formatted text. It holds indent and spacing, its ParagraphElements
 * and TabStops, a paragraph-level font and colour, alignment and reading order, and is cloneable
 * through IClone.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IParagraph extends IClone
{
	IIndentAndSpacingFormat getIndentAndSpacingFormat();

	ParagraphElements getParagraphElements();

	TabStops getTabStops();

	/**
	 * The paragraph carries its own IFontColor, and each IParagraphElement also carries one.
	 */
	IFontColor getFontColor();

	void setIndentAndSpacingFormat(IIndentAndSpacingFormat p0);

	void setParagraphElements(ParagraphElements p0);

	void setTabStops(TabStops p0);

	void setFontColor(IFontColor p0);

	Alignment getAlignment();

	ReadingOrder getReadingOrder();

	void setAlignment(Alignment p0);

	void setReadingOrder(ReadingOrder p0);

}

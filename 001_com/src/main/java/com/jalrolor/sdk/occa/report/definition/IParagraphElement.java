/*
 * The base of the paragraph pieces: a ParagraphElementKind plus the piece's own font and colour.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IParagraphElement extends IClone
{
	IFontColor getFontColor();

	ParagraphElementKind getKind();

	void setFontColor(IFontColor p0);

	void setKind(ParagraphElementKind p0);

}

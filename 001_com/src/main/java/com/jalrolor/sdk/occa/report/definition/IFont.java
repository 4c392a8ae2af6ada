/*
 * Describes a report font: name, size as a float, charset as a short, and flags for bold, italic,
 * strikethrough and underline.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IFont extends IClone
{
	/**
	 * Bold is exposed both as a boolean and through an int weight, and a FontStyle value can also
	 * be set.
	 */
	boolean getBold();

	short getCharset();

	boolean getItalic();

	String getName();

	float getSize();

	boolean getStrikethrough();

	boolean getUnderline();

	int getWeight();

	FontStyle getFontStyle();

	void setBold(boolean p0);

	void setCharset(short p0);

	void setItalic(boolean p0);

	void setName(String p0);

	void setSize(float p0);

	void setStrikethrough(boolean p0);

	void setUnderline(boolean p0);

	void setWeight(int p0);

    void setFontStyle(FontStyle fontStyle);
}

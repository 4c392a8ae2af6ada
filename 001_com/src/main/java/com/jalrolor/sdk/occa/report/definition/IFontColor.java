/*
 * Combines a colour, a font and FontColorConditionFormulas into one cloneable setting. The colour
 * can be a Color or an int, and the font can be the report IFont or a java.awt.Font.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.awt.Color;

public interface IFontColor extends IClone
{
	Color getColor();

	int getColorValue();

	FontColorConditionFormulas getConditionFormulas();

	IFont getIFont();

	/**
	 * This is the only member that declares ReportSDKException, so callers asking for a
	 * java.awt.Font must handle it; setFont takes a java.awt.Font without that clause.
	 */
	java.awt.Font getFont() throws ReportSDKException;

	void setColor(Color p0);

	void setColorValue(int p0);

	void setConditionFormulas(FontColorConditionFormulas p0);

	void setFont(java.awt.Font p0);

	void setIFont(IFont p0);

}

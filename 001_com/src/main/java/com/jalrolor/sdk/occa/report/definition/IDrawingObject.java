/*
 * Describes a drawn line or shape in a report. It has a right and bottom edge, an optional end
 * section and extend-to-section-bottom flag, and line colour, style and thickness.
 */
package com.jalrolor.sdk.occa.report.definition;

import java.awt.Color;

public interface IDrawingObject extends IReportObject
{
	int getBottom();

	boolean getEnableExtendToBottomOfSection();

	/**
	 * The end section is named by a string, which lets a drawing start in one section and end in
	 * another.
	 */
	String getEndSectionName();

	/**
	 * Line colour can be read or set either as a java.awt.Color or as an int value.
	 */
	Color getLineColor();

	int getLineColorValue();

	LineStyle getLineStyle();

	int getLineThickness();

	int getRight();

	void setBottom(int p0);

	void setEnableExtendToBottomOfSection(boolean p0);

	void setEndSectionName(String p0);

	void setLineColor(Color p0);

	void setLineColorValue(int p0);

	void setLineStyle(LineStyle p0);

	void setLineThickness(int p0);

	void setRight(int p0);

}

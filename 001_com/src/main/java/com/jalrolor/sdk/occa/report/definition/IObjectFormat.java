/*
 * Holds general layout settings for a report object. These include can-grow, close at page break,
 * keep together, suppress, horizontal alignment, text rotation, repeat on horizontal pages, a CSS
 * class, a tooltip and a hyperlink. An ObjectFormatConditionFormulas holder sits beside these
 * settings, and the interface is cloneable through IClone.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IObjectFormat extends IClone
{
	ObjectFormatConditionFormulas getConditionFormulas();

	String getCssClass();

	boolean getEnableCanGrow();

	boolean getEnableCloseAtPageBreak();

	boolean getEnableKeepTogether();

	boolean getEnableSuppress();

	Alignment getHorizontalAlignment();

	/**
	 * A hyperlink is described by two members, its text and a HyperlinkType, each set on its own.
	 */
	String getHyperlinkText();

	HyperlinkType getHyperlinkType();

	String getToolTipText();

	TextRotationAngle getTextRotationAngle();

	boolean getEnableRepeatOnHorizontalPages();

	void setConditionFormulas(ObjectFormatConditionFormulas p0);

	void setCssClass(String p0);

	void setEnableCanGrow(boolean p0);

	void setEnableCloseAtPageBreak(boolean p0);

	void setEnableKeepTogether(boolean p0);

	void setEnableSuppress(boolean p0);

	void setHorizontalAlignment(Alignment p0);

	void setHyperlinkText(String p0);

	void setHyperlinkType(HyperlinkType p0);

	void setToolTipText(String p0);

	void setTextRotationAngle(TextRotationAngle p0);

	void setEnableRepeatOnHorizontalPages(boolean p0);

}

package com.dranetor.reports.recordcontentmodel;

/**
 * A superinterface for report objects (OLE objects, charts, pictures, etc) contained within the modelled content.
 * 
 */
public interface IRCMReportObject extends IRCMContentObject
{

	/**
	 * Returns the value of the hyperlink property of this object;
	 * Returns {@code null} if there is no hyperlink on this object.
	 */
	String getHyperlink();

	/**
	 * Returns the value of the tooltip property of this object.
	 */
	String getToolTip();

	/**
	 * Get the amount of rotation applied to this object.
	 */
	int getRotation();

	/**
	 * Is true if the object has clipping enabled
	 */
	boolean getClipping();

	/**
	 * Return {@code true} if the object's duplicate suppression is set
	 */
	public boolean isDuplicateSuppressed();

	/**
     * The model section object that contains this object.
	 * @return the section of which this is a member.
	 */
	IRCMSectionObject getSection();

}

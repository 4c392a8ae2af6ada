package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.AbstractCommand;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportObjectReference;

/**
 * Superclass for commands which are associated with objects in the report
 * definition.
 */
public abstract class ReportCommand3 extends AbstractCommand
{

	/**
	 * The report document upon which the change is executed.
	 */
	private final ReportDocument owner;

	/**
	 * Constructor
	 * @param document
	 *            The document which is being changed.
	 * @param description
	 *            The description of the command.
	 */
	protected ReportCommand3(ReportDocument document, String description)
	{
		super(description);
		this.owner = document;
	}

	/*
	 * Returns the description loaded from the report definition resources
	 * for the locale of the format context.
	 */
	public String getDescription()
	{
		// The locale is read from the report definition on every call, so the text follows the
		// current format context.
		return ReportDefinitionResources.loadString(
			this.getFormatContext().getLocale(),
			super.getDescription() );
	}

	////////////////////////////////////////////////////////////////////////////////
	// The routines in this group are all to get access to the document and other
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Return the Area or Section index for the passed format formatArea.
	 * 
	 * @param formatArea
	 *            the format formatArea to find the index of
	 * @return int the index of the format formatArea in the format format
	 *         collection.
	 */
	protected int getFormatIndex(com.jalrolor.reports.reportdefinition.Section formatArea)
	{
		// getSectionIndex returns -1 when the area is not found. The assertion reports that case, but
		// the -1 is still returned to the caller.
		int formatIndex = owner.getReportDefinition().getSectionIndex(formatArea);
		CrystalAssert.assertTrue( formatIndex != -1 );
		return formatIndex;
	}

	/**
	 * For a given index get the formatting object for the work.
	 * 
	 * @param index
	 *            The index of the format object desired.
	 * @return Area the format area found.
	 */
	protected com.jalrolor.reports.reportdefinition.Section getFieldByIndex(int index)
	{
		// Only -1 is asserted against; any other out-of-range index goes straight to getSection.
		CrystalAssert.assertTrue( index != -1 );
		return owner.getReportDefinition().getSection(index);
	}

	/**
	 * Return the format formatting context.
	 * 
	 * @return ReportDocument2 the report document for this format object.
	 */
	protected com.jalrolor.reports.reportdefinition.ReportDefinition getFormatContext()
	{
		return owner.getReportDefinition();
	}

	/**
	 * Return the report formatting document being formatted.
	 * 
	 * @return ReportDocument the report formatting document for the current
	 *         format formatting context.
	 */
	protected ReportDocument getOwner()
	{
		return owner;
	}

	/**
	 * Return a handle that can be used across the object.
	 * 
	 * @param target
	 *            the connection target to make into a handle.
	 * @return ReportObjectReference a handle for this target.
	 */
	protected ReportObjectReference toHandle(com.jalrolor.reports.reportdefinition.ReportObject target)
	{
		CrystalAssert.assertTrue( target != null );
		// Handles come from the report definition, and fromHandle turns one back into its target
		// through the same definition.
		return getFormatContext().getReportObjectReference(target);
	}

	/**
	 * Return the connection target for a handle.
	 * 
	 * @param handle
	 *            the handle to make into a connection target.
	 * @return ConnectionTarget the target object associated with this handle.
	 */
	protected com.jalrolor.reports.reportdefinition.ReportObject fromHandle(ReportObjectReference handle)
	{
		return getFormatContext().getReportObject(handle);
	}

}

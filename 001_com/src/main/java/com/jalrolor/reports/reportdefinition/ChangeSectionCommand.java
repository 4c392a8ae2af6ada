package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.InvalidArgumentException;

/**
 * Base class for commands that change a report section.
 * 
 *
 */
public abstract class ChangeSectionCommand extends ReportCommand
{
    /**
     * Constructs a change section command object.
     */
    ChangeSectionCommand(ReportDocument clientDoc, String commandName, Section section)
    {
        super(clientDoc, commandName);
        // Only the index is kept. getSection looks the section up again every time it is needed.
        sectionIndex = getSectionIndex(section);
    }

    /**
	 * Returns the section which this command is manipulating
	 */
    protected Section getSection() throws ReportModificationException
    {
        Section section = this.getSection(sectionIndex);
        if (section == null)
        {
			// If the index no longer names a section, this throws and puts the index in the
			// message.
			throw new ReportModificationException(ReportDefinitionResources.getFactory(), "SectionDoesNotExist",new Integer(sectionIndex).toString() );
        }
        return section;
    }

	public void validate() throws InvalidArgumentException
    {
        try
        {
            // Validation only checks that the stored index still resolves to a section.
            getSection();
        }
        catch (ReportModificationException e)
        {          
            // A InvalidArgumentException is expected when this command validates.
            throw new InvalidArgumentException(e);
        }
    }

    /**
     * The section's index within the report definition.  This number allows
     * the target of this command to be re-fetched at any time.  Used by
     * sub classes.
     */
    protected final int sectionIndex;
}

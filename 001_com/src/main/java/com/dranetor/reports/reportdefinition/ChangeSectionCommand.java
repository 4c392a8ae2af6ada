package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;

/**
 * Abstract class for commands that change a section of the report
 */
public abstract class ChangeSectionCommand extends ReportCommand
{
    /**
     * The index of the Section that we are acting upon.
     * @see getSection()
     */
    protected final int sectionIndex;

    /**
     * Construct w/ a ReportDocument to operate on, and a Section within
     * that ReportDocument.
     */
    ChangeSectionCommand(ReportDocument doc, String cmdName, Section sect)
    {
        super(doc, cmdName);
        // Only the index is kept, so getSection looks the section up again on every call and sees
        // whatever section sits at that index at that time.
        this.sectionIndex = this.indexOf(sect);
    }

    /**
     * @return the <code>Section</code> operated upon by this command.
     */
    protected Section getSection()
    {
	    Section sect = this.sectionAt(this.sectionIndex);
	    // A null from sectionAt means no section at this index; it becomes JRC00000986 with the
	    // index as argument.
	    if (sect == null)
	    {
            throw new GeneralException(
                    "JRC00000986",
                    "",
                    ReportDefinitionResources.getFactory(),
                    "SectionDoesNotExist",
                    new Integer(this.sectionIndex).toString());
	    }
        return sect;
    }

    /**
     * Test to see if the section is persistent in the ReportDocument.
     * @throws GeneralException if not.
     */
    protected void checkSectionExists()
    {
        // Called only for its exception; the section returned is discarded.
        getSection();
    }

} // end of class

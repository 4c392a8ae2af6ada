package com.dranetor.reports.reportdefinition;

/**
 * A grid section used as a line cursor.
 */
public class LineCursor extends GridSection
{
    /**
     * Create a line cursor with the given object source.
     */
    public LineCursor (ObjectSource objSrc)
    {
        // All state is held by GridSection; this class adds no behaviour.
        super (objSrc);
    } 

    /**
     * Create a line cursor section with the supplied parameters.
     * @param objSrc the object source.
     * @param format initialization value for the format object
     * @param section  the section to which this object belongs
     */
    public LineCursor (ObjectSource objSrc, SectionFormat format, ReportSection section)
    {
        // Passes the format and owning section straight to GridSection.
        super (objSrc, format, section);
    }
}

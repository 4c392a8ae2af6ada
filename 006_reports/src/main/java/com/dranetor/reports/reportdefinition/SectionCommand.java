package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

/**
 * Abstract class for commands that refer to a formatting object by index.
 */
public abstract class SectionCommand extends ReportCommand3
{

    /**
     * Index of the formatting object.
     */
    protected final int dataType;


    SectionCommand(ReportDocument document, String name, com.jalrolor.reports.reportdefinition.Section formatting)
    {
        super(document, name);
        // The index is resolved once, at construction.
        dataType = getFormatIndex(formatting);
    }

    /**
     * Get the formatting object stored at this command's index.
     *
     * @return      The Formatting object.
     */
    protected com.jalrolor.reports.reportdefinition.Section getFormat()
    {
        // Returns whatever object sits at the stored index at call time.
        return getFieldByIndex(dataType);
    }
}

package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionBounds;

/**
 * Extension of <code>SectionContainer</code> that gives access to the
 * section and its bounds.
 */
public interface SectionBuilder extends SectionContainer
{

    /**
     * The section itself; getOutputBounds and getFormattedBounds give its size on output and after
     * formatting.
     */
    Section getSection();

    /**
     * The size of the section on the output.
     */
    SectionBounds getOutputBounds();


    /**
     * The dimensions of the formatted section.
     */
    SectionBounds getFormattedBounds();


}

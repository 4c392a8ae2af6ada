/*
 * Specializes guideline commands for guidelines that belong to a section. At construction it
 * stores the section's index and the guideline's index within that section.
 */
package com.dranetor.reports.reportdefinition;

public abstract class ChangeHorizontalGuidelineCommand extends ChangeGuidelineCommand
{

    protected int sectionIndex;

    protected ChangeHorizontalGuidelineCommand(ReportDocument document,
                                               String commandName,
                                               Section section,
                                               Guideline guideline)
    {
        super(document, commandName);
        // sectionIndex must be assigned first, because getGuidelineIndex searches the section at
        // sectionIndex.
        this.sectionIndex = getSectionIndex(section);
        this.guidelineIndex = getGuidelineIndex(guideline);
    }

    protected int getGuidelineIndex(Guideline guideline)
    {
        return getSection(sectionIndex)
            .indexOfGuideline(guideline);
    }

    @Override
    protected Guideline getGuideline(int index)
    {
        // Looks up the stored guidelineIndex within the section at sectionIndex.
        return getSection(sectionIndex)
                .getGuideline(this.guidelineIndex);
    }

    protected Guideline getCurrentGuideline()
    {
        return getGuideline(this.guidelineIndex);
    }

}

/*
 * Base for commands that change a guideline inside one section. It identifies the guideline by the
 * section's index and by the guideline's position within that section instead of by object
 * reference, and works out both once in the constructor.
 */
package com.jalrolor.reports.reportdefinition;

public abstract class ChangeHorizontalGuidelineCommand extends ChangeGuidelineCommand {
    protected int sectionIndex;

    /**
     * This constructor should be used by subclasses.
     */
    protected ChangeHorizontalGuidelineCommand(final ReportDocument reportDocument, final String commandName, final Section section, final Guideline guideline) {
        super(reportDocument, commandName);
        this.sectionIndex = getSectionIndex(section);
        // This must come after sectionIndex is set, because findGuidelineIndex searches the
        // section at sectionIndex.
        this.guidelineIndex = this.findGuidelineIndex(guideline);
    }

    protected int findGuidelineIndex(final Guideline guideline) {
        return this.getSection(this.sectionIndex).indexOfGuideline(guideline);
    }

    @Override
    protected Guideline getGuideline(final int guidelineIndex) {
        return this.getSection(this.sectionIndex).getGuideline(this.guidelineIndex);
    }

    protected Guideline getCurrentGuideline() {
        return this.getGuideline(this.guidelineIndex);
    }
}

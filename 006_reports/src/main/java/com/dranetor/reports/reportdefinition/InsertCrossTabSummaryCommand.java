/*
 * Adds a summary field to a cross tab when prepareModification runs. The index fixed at creation
 * chooses between appending and inserting at an offset. If the cross tab held only group
 * summaries, their count is reset to zero first.
 */
package com.dranetor.reports.reportdefinition;

/** Inserts a summary into a CrossTab.
 */
public class InsertCrossTabSummaryCommand extends SerializedObjectCommand {

    private SummaryField2 summaryField;
    /**
     * -1 means append to the end; any other value is passed to insertObject as the position.
     */
    private int index;

    public static CommandResult create(CrossTabObject parent, SummaryField2 summaryField) {
        return new InsertCrossTabSummaryCommand(parent, summaryField, -1);
    }

    public static CommandResult create(CrossTabObject parent, SummaryField2 summaryField, int index) {
        return new InsertCrossTabSummaryCommand(parent, summaryField, index);
    }

    private InsertCrossTabSummaryCommand(CrossTabObject parentCT, SummaryField2 summaryField, int index) {
        super(parentCT.getReportContext(),  "InsertCrossTabSummaryCommand" , parentCT);
        this.summaryField = summaryField;
        this.index = index;
    }

    public boolean isReusable() {
        return true;
    }

    public void prepareModification() {
        CrossTabObject crossTab = (CrossTabObject) getOwner();
        crossTab.getCrossTabModel();

        boolean firstSummaryAreGroupSummaries = crossTab.hasOnlyGroupSummary();
        // The reset happens before the new summary is added, so the count reflects the state
        // before insertion.
        if (firstSummaryAreGroupSummaries)
            crossTab.setGroupSummariesCount(0);

        if (index == -1)
            // append to end
            crossTab.addSummaryObject(summaryField);
        else
            // insert at specified offset
            crossTab.insertObject(summaryField, index);
    }

}

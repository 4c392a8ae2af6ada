/*
 * Builds a summary manager from one area's group section instead of from the whole report's group
 * list. The factory runs the constructor, which stores the area and scans the section's
 * sub-objects for a key field, then initFromReport builds the root and group summaries from that
 * section. The manager reports itself as flat, and it is paged when the section calculates values
 * on change of record.
 */
package com.dranetor.reports.totaller.context;

import com.dranetor.reports.reportdefinition.AbstractArea;
import com.dranetor.reports.reportdefinition.GroupSection;
import com.dranetor.reports.reportdefinition.ReportDefinition;

public class ReportSummaryManager extends SummaryManager {
    private final AbstractArea area;
    private final boolean keyFields;

    public static ReportSummaryManager create(AbstractArea area, ReportDefinition definition) {
        ReportSummaryManager manager = new ReportSummaryManager(area, definition);
        manager.initFromReport(area, definition);
        return manager;
    }

    private ReportSummaryManager(AbstractArea area, ReportDefinition definition) {
        // Passes resetOnChange false and printEmpty true, which meets the base constructor's
        // assertion, with a null depth of zero.
        super(definition, false, true, 0);
        this.area = area;
        boolean found = false;
        // The area must already be stored, because getReportDefinition reads it to cast its
        // section to a group section.
        GroupSection section = this.getReportDefinition();

        // Stops at the first key field, so an empty section leaves keyFields false.
        for(int index = 0; index < section.getSubObjectTotal(); ++index) {
            if (section.getSubObjectItem(index).isKeyField()) {
                found = true;
                break;
            }
        }

        this.keyFields = found;
    }

    public AbstractArea getDataSource() {
        return this.area;
    }

    public GroupSection getReportDefinition() {
        return (GroupSection)this.area.getSectionArea();
    }

    public boolean isFlat() {
        return true;
    }

    public boolean hasKeyFields() {
        return this.keyFields;
    }

    public boolean isPaged() {
        return ((GroupSection)this.area.getSectionArea()).isCalculateValueOnChangeOfRecord();
    }
}

/*
 * Represents level 0, the top of a summary hierarchy. The two package-level factories differ only
 * in whether the builder is set up from the report layout or from a single group section, and the
 * private constructor forces callers through them.
 */
package com.dranetor.reports.totaller.context;

import com.dranetor.reports.reportdefinition.GroupSection;
import com.dranetor.reports.reportdefinition.ReportDefinition;

public class RootSection extends SummaryBuilder {
    static RootSection create(ReportDefinition definition, SummaryManager manager) {
        RootSection root = new RootSection();
        root.initFromLayout(definition, manager);
        return root;
    }

    static RootSection createFromReport(GroupSection section, ReportDefinition definition, SummaryManager manager) {
        RootSection root = new RootSection();
        root.initFromSection(section, definition, manager);
        return root;
    }

    private RootSection() {
    }

    public int getLevel() {
        return 0;
    }
}

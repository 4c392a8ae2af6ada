/*
 * Places a cross tab named "Sales" in the first section of the first area pair of a new report. It
 * then checks three things: labels left unsuppressed in the style are reported as present and
 * shown, a copied calculated member can build its group-name formula, and a report with more than
 * 255 sections still accepts a new cross tab.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.progress.Progress;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A new cross tab placed in the report header. */
class CrossTabObjectTest
{
    /**
     * The proxy returns false, 0 or null depending on each method's return type, which lets the
     * report be created with no data.
     */
    private static IDataSourceManager noData()
    {
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    /**
     * The insert goes through the document's command path, and the object is then found again by
     * its name.
     */
    private static CrossTabObject crossTab(ReportDocument doc)
    {
        Section header = doc.getReportDefinition().getAreaPairAt(0).getPrimaryArea().getSections().get(0);
        doc.addCommand(InsertCrossTabObjectCommand.createNamedCrossTabObject(doc, header, new TwipPoint(0, 0), "Sales"));
        return (CrossTabObject) doc.getObjectByName("Sales");
    }

    @Test
    void aCrossTabWhoseLabelsAreNotSuppressedHasAndShowsThem()
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        CrossTabObject crossTab = crossTab(doc);
        // These checks pin down the precondition: the style suppresses neither row nor column
        // labels, so the assertions below test presence and visibility under that style.
        assertFalse(((CrossTabStyle) crossTab.getGridDefinition().getStyle()).isRowLabelsSuppressed());
        assertFalse(((CrossTabStyle) crossTab.getGridDefinition().getStyle()).isColumnLabelsSuppressed());

        assertTrue(crossTab.hasRowLabels());
        assertTrue(crossTab.hasColumnLabels());
        assertTrue(crossTab.isRowLabelsShown());
        assertTrue(crossTab.isColumnLabelsShown());
    }

    @Test
    void aCopiedCalculatedMemberBuildsItsFormulas()
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        CrossTabObject crossTab = crossTab(doc);
        // The inner constructor builds a member from the cross tab and the outer one copies it;
        // only the copy is tested.
        CalculatedMemberDefinition copy = new CalculatedMemberDefinition(new CalculatedMemberDefinition(crossTab));

        assertNotNull(copy.createGroupNameFormula(doc.getReportDefinition().getFieldManager(), Locale.US));
    }

    @Test
    void aReportWithManySectionsButFewCrossTabsTakesANewOne()
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        ReportDefinitionModel model = doc.getDefinitionModel();
        Area details = model.getSections().get(model.getSections().size() / 2).getArea();
        // Each command adds one section to the middle section's area, and the loop stops once the
        // count reaches 256.
        while (model.getSectionCount() <= 255)
            doc.addCommand(InsertSectionCommand.create(doc, details, 1));

        // the limit counts cross tabs, not sections
        assertNotNull(crossTab(doc));
    }
}

/*
 * Inserts sections into one area of a new report, merges a section with the one below it through a
 * document command and undoes the merge through the document's history. One test checks that a
 * line ending in the lower section and a cross-tab placed in it move to the merged section, and
 * that both go back to the third section on undo. The other checks section counts and that the
 * merged height is the sum of both heights. It also checks that creating a merge for the bottom
 * section of an area throws.
 */
package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.WorkerProgress;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** Two footer sections of a new report, merged into one and split again through the document. */
class MergeSectionCommandTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    private static final WorkerProgress NO_PROGRESS = new WorkerProgress()
    {
        public void step()
        {
        }

        public void report(String message, Object value)
        {
        }
    };

    @Test
    void lineEndAndCrossTabOfTheLowerSectionMoveUp() throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        ReportDefinition rd = doc.getReportDefinition();
        Section header = null;
        for (int i = 0; i < rd.getSectionCount() && header == null; i++)
            if (rd.getSection(i).isReportHeader())
                header = rd.getSection(i);
        Area area = header.getArea();
        // Index 1 and then 2 append each new section after the last, so the area ends with three
        // sections.
        doc.addCommand(InsertSectionCommand.create(doc, area, 1));
        doc.addCommand(InsertSectionCommand.create(doc, area, 2));
        Section lower = area.getSection(2);
        // The line starts in section 0 and ends in the lower section, so it spans sections and its
        // end section must follow the merge.
        doc.addCommand(InsertLineObjectCommand.createLine(doc, area.getSection(0), new TwipRect(100, 100, 100, 100),
                lower, new TwipPoint(100, 100), "Rule"));
        doc.addCommand(InsertCrossTabObjectCommand.create(doc, lower, new TwipPoint(0, 0), "CrossTab"));
        LineObject rule = (LineObject) rd.getReportObjectByName("Rule");
        CrossTabObject crossTab = (CrossTabObject) rd.getReportObjectByName("CrossTab");
        assertSame(lower, rule.getEndSection());

        // Merging section 1 folds section 2 into it, so the rule's end and the cross-tab must now
        // point at section 1.
        doc.addCommand(MergeSectionCommand.create(doc, area.getSection(1), false));
        assertEquals(2, area.getSectionCount());
        assertSame(area.getSection(1), rule.getEndSection());
        assertSame(area.getSection(1), crossTab.getSection());

        doc.undo();
        assertEquals(3, area.getSectionCount());
        // Compared with whatever section is now third rather than with lower, so the test does not
        // require the same section object to come back.
        assertSame(area.getSection(2), rule.getEndSection());
        assertSame(area.getSection(2), crossTab.getSection());
    }

    @Test
    void sectionsAreMergedAndUndone() throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        ReportDefinition rd = doc.getReportDefinition();
        Section footer = null;
        for (int i = 0; i < rd.getSectionCount() && footer == null; i++)
            if (!rd.getSection(i).isHeaderSection())
                footer = rd.getSection(i);
        assertNotNull(footer);
        Area area = footer.getArea();
        doc.addCommand(InsertSectionCommand.create(doc, area, 1));
        assertEquals(2, area.getSectionCount());
        int count = rd.getSectionCount();
        // Heights are read before merging: with heights 300 and 200 the merged section must be
        // 500.
        int upper = area.getSection(0).getHeight();
        int lower = area.getSection(1).getHeight();
        // The second section is the last of its area, with nothing below to merge into, so create
        // itself throws and nothing is added.
        assertThrows(Exception.class, () -> MergeSectionCommand.create(doc, area.getSection(1), false));

        doc.addCommand(MergeSectionCommand.create(doc, area.getSection(0), false));
        assertEquals(1, area.getSectionCount());
        assertEquals(count - 1, rd.getSectionCount());
        assertEquals(upper + lower, area.getSection(0).getHeight());

        assertTrue(doc.canUndo());
        doc.undo();
        assertEquals(2, area.getSectionCount());
        assertEquals(count, rd.getSectionCount());
        // Only the upper section's height is checked after the undo.
        assertEquals(upper, area.getSection(0).getHeight());
    }
}

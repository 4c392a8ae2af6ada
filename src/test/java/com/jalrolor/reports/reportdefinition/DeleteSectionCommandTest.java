/*
 * Builds a report with no database behind it, adds a second section to the area of its first
 * non-header section and deletes that section by its section code through a document command. One
 * test first puts a cross-tab in the report's first section and checks that it survives the
 * deletion. The other checks the area and report section counts and that the code no longer finds
 * a section. It then checks that the document's undo puts the section back into the same area.
 */
package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.WorkerProgress;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A second footer section of a new report, deleted and brought back through its document. */
class DeleteSectionCommandTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        // Answers every call by return type alone: false for boolean, 0 for int and null for
        // anything else, so the report sees no data sources.
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    /**
     * Ignores every step and message; it holds no state, so one instance serves both tests.
     */
    private static final WorkerProgress NO_PROGRESS = new WorkerProgress()
    {
        public void step()
        {
        }

        public void report(String message, Object value)
        {
        }
    };

    /** A cross-tab is not a drawing object: deleting a later section must not treat it as one. */
    @Test
    void sectionIsDeletedBelowACrossTab() throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        ReportDefinition rd = doc.getReportDefinition();
        Section header = rd.getSection(0);
        Section footer = null;
        // Stops at the first section that is not a header; footer stays null if there is none, and
        // this test then fails at footer.getArea().
        for (int i = 0; i < rd.getSectionCount() && footer == null; i++)
            if (!rd.getSection(i).isHeaderSection())
                footer = rd.getSection(i);
        doc.addCommand(InsertCrossTabObjectCommand.create(doc, header, new TwipPoint(0, 0), "CrossTab"));
        Area area = footer.getArea();
        doc.addCommand(InsertSectionCommand.create(doc, area, 1));

        // The command takes the section code, not the section; afterwards the area is back to one
        // section and the cross-tab can still be found by name.
        doc.addCommand(DeleteSectionCommand.create(doc, area.getSection(1).getSectionCode()));
        assertEquals(1, area.getSectionCount());
        assertNotNull(rd.getReportObjectByName("CrossTab"));
    }

    @Test
    void sectionIsDeletedAndUndone() throws Exception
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
        // Taken after the insertion, so the deletion must bring it to count - 1 and the undo back
        // to count.
        int count = rd.getSectionCount();
        // Kept before deleting, since the section is gone afterwards; the code is the key for the
        // lookups below.
        SectionCode code = area.getSection(1).getSectionCode();

        doc.addCommand(DeleteSectionCommand.create(doc, code));
        assertEquals(1, area.getSectionCount());
        assertEquals(count - 1, rd.getSectionCount());
        assertNull(rd.getSection(code));

        assertTrue(doc.canUndo());
        doc.undo();
        assertEquals(count, rd.getSectionCount());
        Section restored = rd.getSection(code);
        assertNotNull(restored);
        // The section comes back into the same Area object, which again holds two sections.
        assertSame(area, restored.getArea());
        assertEquals(2, area.getSectionCount());
    }
}

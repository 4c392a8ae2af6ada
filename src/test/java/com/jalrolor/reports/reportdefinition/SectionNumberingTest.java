/*
 * Builds a blank simple report over a proxy data source manager and a silent progress callback,
 * then finds its report-header section. Insert and reorder commands are then issued through the
 * document, and each test checks the resulting section numbers, group numbers and positions within
 * the area. The static doc field is filled by newReportHeader, so each test must call that helper
 * before it touches doc.
 */
package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.WorkerProgress;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** Sections of the report header inserted and reordered: each takes its place's number and keeps its group. */
class SectionNumberingTest
{
    /**
     * Set only as a side effect of newReportHeader; the commands below need the document that owns
     * the section that helper returns.
     */
    private static ReportDocument doc;

    /** The report header's section of a new report with no data. */
    private static Section newReportHeader() throws Exception
    {
        // Answers every interface call with false for boolean returns, 0 for int returns and null
        // for anything else, so the report is built with no data sources.
        IDataSourceManager noData = (IDataSourceManager) Proxy.newProxyInstance(
                IDataSourceManager.class.getClassLoader(), new Class<?>[] { IDataSourceManager.class },
                (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE
                        : m.getReturnType() == int.class ? (Object) 0 : null);
        WorkerProgress noProgress = new WorkerProgress()
        {
            public void step()
            {
            }

            public void report(String message, Object value)
            {
            }
        };
        doc = ReportDocument.CreateSimpleReport(noData, Locale.US, noProgress);
        ReportDefinition def = doc.getReportDefinition();
        Section header = null;
        // Stops at the first section flagged as the report header, because the loop condition also
        // checks header == null.
        for (int i = 0; i < def.getSectionCount() && header == null; i++)
        {
            if (def.getSection(i).isReportHeader())
            {
                header = def.getSection(i);
            }
        }
        // Fails here with a clear assertion rather than with a null dereference later in the test.
        assertNotNull(header);
        return header;
    }

    @Test
    void insertingBeforeASectionRenumbersIt() throws Exception
    {
        Section header = newReportHeader();
        int group = header.getGroupNumber();

        // Inserting at index 0 puts the new section ahead of the header, so the header moves from
        // index 0 to index 1.
        doc.addCommand(InsertSectionCommand.create(doc, header.getArea(), 0));

        assertEquals(1, header.getSectionNumber());
        assertEquals(group, header.getGroupNumber());
        assertSame(header, header.getArea().getSection(1));
        assertEquals(0, header.getArea().getSection(0).getSectionNumber());
    }

    @Test
    void reorderingRenumbersSectionsAndKeepsTheirGroup() throws Exception
    {
        Section header = newReportHeader();
        int group = header.getGroupNumber();
        // Index 1 places the new section directly after the header, so the area holds [header,
        // added].
        doc.addCommand(InsertSectionCommand.create(doc, header.getArea(), 1));
        Section added = header.getArea().getSection(1);
        assertEquals(1, added.getSectionNumber());

        // The list gives the wanted order [added, header]; the raw ArrayList is passed as it
        // stands.
        doc.addCommand(ReorderSectionsCommand.create(doc, new ArrayList(Arrays.asList(added, header))));

        assertEquals(1, header.getSectionNumber());
        assertEquals(0, added.getSectionNumber());
        assertEquals(group, header.getGroupNumber());
        assertEquals(group, added.getGroupNumber());
        assertSame(header, header.getArea().getSection(1));
    }
}

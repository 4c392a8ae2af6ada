package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.WorkerProgress;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** Sections of the report header, reordered: each takes its new place's number and keeps its group. */
class ReorderSectionsCommandTest
{
    @Test
    void reorderingRenumbersSectionsAndKeepsTheirGroup() throws Exception
    {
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
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData, Locale.US, noProgress);
        ReportDefinition def = doc.getReportDefinition();
        Section header = null;
        for (int i = 0; i < def.getSectionCount() && header == null; i++)
        {
            if (def.getSection(i).isReportHeader())
            {
                header = def.getSection(i);
            }
        }
        assertNotNull(header);
        int group = header.getGroupNumber();
        doc.addCommand(InsertSectionCommand.create(doc, header.getArea(), 1));
        Section added = header.getArea().getSection(1);
        assertEquals(1, added.getSectionNumber());

        doc.addCommand(ReorderSectionsCommand.create(doc, new ArrayList(Arrays.asList(added, header))));

        assertEquals(1, header.getSectionNumber());
        assertEquals(0, added.getSectionNumber());
        assertEquals(group, header.getGroupNumber());
        assertEquals(group, added.getGroupNumber());
        assertSame(header, header.getArea().getSection(1));
    }
}

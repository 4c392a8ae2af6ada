package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.WorkerProgress;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A section inserted before the report header's section renumbers it within its area. */
class InsertSectionCommandTest
{
    @Test
    void insertingRenumbersLaterSectionsOfTheArea() throws Exception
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
        assertEquals(0, header.getSectionNumber());

        doc.addCommand(InsertSectionCommand.create(doc, header.getArea(), 0));

        assertEquals(1, header.getSectionNumber());
        assertEquals(group, header.getGroupNumber());
        assertSame(header, header.getArea().getSection(1));
    }
}

package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.WorkerProgress;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/**
 * A cross-tab inserted into a new report through its document, then its style changed through
 * ChangeCrossTabFormattingCommand as the SDK runs it (not aggregated). Undo is not tested: the
 * grid commands' snapshot does not read back (see the round-26 h11q notes).
 */
class ChangeCrossTabFormattingCommandTest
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

    private static CrossTabStyle styleOf(CrossTabObject crossTab)
    {
        return (CrossTabStyle) crossTab.getGridDefinition().getStyle();
    }

    @Test
    void crossTabIsInsertedAndItsStyleChanged() throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        ReportDefinition def = doc.getReportDefinition();
        Section header = null;
        for (int i = 0; i < def.getSectionCount() && header == null; i++)
        {
            if (def.getSection(i).isReportHeader())
            {
                header = def.getSection(i);
            }
        }
        doc.addCommand(InsertCrossTabObjectCommand.create(doc, header, new TwipPoint(0, 0), "CrossTab"));
        CrossTabObject crossTab = (CrossTabObject) def.getReportObjectByName("CrossTab");
        assertTrue(styleOf(crossTab).isShowBorder());
        assertEquals(0, styleOf(crossTab).getCellPadding());

        CrossTabStyle style = new CrossTabStyle(styleOf(crossTab));
        style.setShowBorder(false);
        style.setCellPadding(40);
        style.setBold(true);
        doc.addCommand(ChangeCrossTabFormattingCommand.create(doc, crossTab, style, crossTab.getArrangementType(),
                crossTab.isLabelsVisible(), false));
        crossTab = (CrossTabObject) def.getReportObjectByName("CrossTab");
        assertFalse(styleOf(crossTab).isShowBorder());
        assertEquals(40, styleOf(crossTab).getCellPadding());
        assertTrue(styleOf(crossTab).isBold());
    }
}

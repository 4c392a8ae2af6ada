/*
 * Sets a custom page size through a command and reads the usable page width. It then sets a wider
 * size and checks that the width grows by exactly the difference.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.progress.Progress;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** The usable page width of a report whose custom page size changes. */
class SetCustomPageSizeCommandTest
{
    /**
     * A data source manager with no data: its proxy handler answers false for boolean methods, 0
     * for int methods and null for everything else.
     */
    private static IDataSourceManager noData()
    {
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    @Test
    void theUsableWidthFollowsANewCustomPageSize()
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        // The first command fixes a known 12240 by 15840 twip page before the baseline width is
        // read.
        doc.addCommand(SetCustomPageSizeCommand.create(doc, new TwipSize(12240, 15840)));
        ReportDefinitionModel rpt = doc.getReportDefinitionModel();
        int before = rpt.getUsablePageWidth();

        // Only the width changes, by 14400 - 12240 = 2160 twips.
        doc.addCommand(SetCustomPageSizeCommand.create(doc, new TwipSize(14400, 15840)));

        // before: the cached width of the old page size stayed
        assertEquals(before + 2160, rpt.getUsablePageWidth());
    }
}

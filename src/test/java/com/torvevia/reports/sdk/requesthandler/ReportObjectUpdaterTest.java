/*
 * Checks that ReportObjectUpdater.createLogicalFont, given an SDK font of 10.5 points and a new
 * report, keeps the half point in the logical font's size.
 */
package com.torvevia.reports.sdk.requesthandler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.definition.Font;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class ReportObjectUpdaterTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        // Boolean calls return false and int calls return 0, since a proxy must not return null
        // for a primitive return type.
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    @Test
    void halfPointFontSizeIsKept() throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        Font font = new Font();
        font.setName("Arial");
        font.setSize(10.5f);

        LogicalFont logicalFont = ReportObjectUpdater.createLogicalFont(font, doc);

        // The expected 210 is 20 times 10.5, and a size cut to whole points first would give 200
        // or 220 instead.
        assertEquals(210, logicalFont.getSize());
    }
}

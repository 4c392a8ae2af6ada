/*
 * Exercises the saved export options kept per report document and the mapping of export properties
 * to legacy names and back, both through the shared ExportSupervisorEx instance. The options test
 * needs a ReportDocument, which it builds over a data source manager stub, so no database is
 * involved.
 */
package com.dranetor.reports.formatter.export2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.ReportDocument;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class SavedExportOptionsManagerImplTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    // Primitive return types get false or 0 because a proxy returning null for
                    // them fails on unboxing; every other method gives null.
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    @Test
    void clearedOptionsOfALegacyFormatStayCleared() throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        ISavedExportOptionsManager options = ExportSupervisorEx.getInstance().getSavedExportOptionsManager(doc);
        String pdf = "com.torvevia.priterio.exporter.PDF";

        options.saveOptions(pdf, new Properties());
        assertNotNull(options.getOptions(pdf));

        // Clearing must bring getOptions back to null, even for options that were saved as an
        // empty set.
        options.clearOptions(pdf);
        assertNull(options.getOptions(pdf));
    }

    @Test
    void pdfBookmarkOptionTurnsIntoItsLegacyNameAndBack() throws Exception
    {
        ExportSupervisorEx supervisor = ExportSupervisorEx.getInstance();
        String pdf = "com.torvevia.priterio.exporter.PDF";
        Properties props = new Properties();
        props.setProperty(pdf + ".createBookmarks", "true");

        // The qualified key, the format ID followed by .createBookmarks, maps to
        // CreateBookmarksFromGroupTree, and resolving maps it back with its value kept.
        Properties legacy = supervisor.filterLegacyProperties(pdf, props);
        assertEquals("true", legacy.getProperty("CreateBookmarksFromGroupTree"));
        assertEquals("true", supervisor.resolveLegacyProperties(pdf, legacy).getProperty(pdf + ".createBookmarks"));
    }
}

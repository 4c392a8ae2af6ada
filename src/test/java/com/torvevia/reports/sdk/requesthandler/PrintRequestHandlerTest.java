/*
 * Checks that the print handler, given a property bag holding page margins, writes them into a new
 * report's definition. It also checks that the handler returns the margins inside the print
 * options of its result bag. The report has no data sources, and a proxy data source manager
 * supplies that.
 */
package com.torvevia.reports.sdk.requesthandler;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.document.IPageMargins;
import com.dranetor.sdk.occa.report.document.IPrintOptions;
import com.dranetor.sdk.occa.report.document.PageMargins;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** An SDK "set page margins" print request run by the in-process adapter's print handler on a new report. */
class PrintRequestHandlerTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        // A proxy handler may not return null for a primitive return type, so boolean calls get
        // false and int calls get 0, while other types get null.
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    @Test
    void pageMarginsRequestSetsTheReportMargins() throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());

        PageMargins requested = new PageMargins();
        // Each side gets a different value, so margins copied to the wrong side fail the
        // assertions.
        requested.setLeft(720);
        requested.setRight(1080);
        requested.setTop(360);
        requested.setBottom(540);
        PropertyBag bag = new PropertyBag();
        bag.put("PageMargins", requested);

        PropertyBag result = PrintRequestHandler.create(doc).applyPrintRequest(bag);

        Margins margins = doc.getReportDefinition().getMargins();
        assertEquals(720, margins.getLeft());
        assertEquals(1080, margins.getRight());
        assertEquals(360, margins.getTop());
        assertEquals(540, margins.getBottom());
        // The result bag echoes the applied margins under "PrintOptions", and only left and bottom
        // are compared.
        IPageMargins returned = ((IPrintOptions) result.get("PrintOptions")).getPageMargins();
        assertEquals(720, returned.getLeft());
        assertEquals(540, returned.getBottom());
    }
}

package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.progress.Progress;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A report's data refreshed through its document. */
class ReportDocumentRefreshTest
{
    /** A data source manager without data whose refresh fails, as when the database cannot be reached. */
    private static IDataSourceManager failingRefresh()
    {
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    if (m.getName().equals("refreshDataSources"))
                        throw new IllegalStateException("the database cannot be reached");
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : t == List.class ? List.of() : null;
                });
    }

    /** A refresh that fails leaves the document no longer processing, so later work is not held back. */
    @Test
    void aFailedRefreshEndsProcessing() throws Exception
    {
        ReportDocument doc = ReportDocument.create(failingRefresh(), Locale.US, new Progress());
        assertThrows(IllegalStateException.class, () -> doc.refreshData(true));
        assertFalse(doc.isProcessing());
    }
}

package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.ReportDocument;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** "Discard saved data" run as a document command, as the page service and the refresh request do. */
class DiscardSavedDataCommandTest
{
    /** The calls the document makes on its data source manager, each as "name(arguments)". */
    private final List<String> calls = new ArrayList<String>();

    private IDataSourceManager recordingManager()
    {
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    if (m.getName().equals("resetDataSources") || m.getName().equals("dispose"))
                    {
                        calls.add(m.getName() + "(" + a[0] + ")");
                    }
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    @Test
    void discardResetsThenReleasesTheDataAndDropsTheThumbnail() throws Exception
    {
        ReportDocument doc = ReportDocument.create(recordingManager(), Locale.US, new Progress());
        doc.createSummaryInfo();
        doc.getSummaryInfo().setThumbnail(new byte[] { 1, 2, 3 });

        doc.addCommand(DiscardSavedDataCommand.create(doc, true));

        assertEquals(List.of("resetDataSources(true)", "dispose(true)"), calls);
        assertNull(doc.getSummaryInfo().getThumbnail());

        calls.clear();
        doc.addCommand(DiscardSavedDataCommand.create(doc, false));
        // Keeping the parameter values only closes the views.
        assertEquals(List.of("resetDataSources(true)", "dispose(false)"), calls);
    }
}

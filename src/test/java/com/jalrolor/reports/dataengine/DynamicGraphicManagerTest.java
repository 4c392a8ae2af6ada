package com.jalrolor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.WorkerProgress;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.reportdefinition.IDataSourceManager;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;

/** Dynamic graphics (pictures whose location comes from the data) of a report that was not saved yet. */
class DynamicGraphicManagerTest
{
    @Test
    void aPictureJustStoredIsReadBackBeforeAnySave() throws Exception
    {
        IDataSourceManager noData = (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE
                        : m.getReturnType() == int.class ? 0 : null);
        WorkerProgress none = new WorkerProgress()
        {
            public void step()
            {
            }

            public void report(String message, Object value)
            {
            }
        };
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData, Locale.US, none);
        DynamicGraphicManager manager = new DynamicGraphicManager(doc.getReportDefinition(), new POIFSFileSystem().getRoot());
        byte[] picture = { 'G', 'I', 'F', '8', '9', 'a', 1, 2, 3 };

        manager.putInstance("C:/pictures/north.gif", BinaryValue.wrapBytes(picture.clone()));

        // Before: the stored stream (none yet) was read at offset 0 instead of the picture in memory.
        assertArrayEquals(picture, manager.getValue("C:/pictures/north.gif").getBytes());
    }
}

package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.WorkerProgress;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/**
 * A group in specified order that has no value ranges (an empty range list is stored as none)
 * discards no record when the totallers ask it.
 */
class GroupOptionsSpecifiedOrderTest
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

    @Test
    void specifiedOrderWithoutRangesKeepsEveryRecord() throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        ReportDefinition def = doc.getReportDefinition();

        GroupOptions2 chartGroup = new GroupOptions2(def, null, 0, SortDirection.specifiedOrder);
        assertNull(chartGroup.getValueRangeList());
        assertTrue(chartGroup.matches(null));

        GroupSortSpec gridGroup = new GroupSortSpec(def, null, 0, SortDirection.specifiedOrder);
        assertNull(gridGroup.getValueRanges());
        assertTrue(gridGroup.hasValues(null));
        doc.dispose();
    }
}

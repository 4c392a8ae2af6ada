package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.progress.Progress;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** Format properties stored for a command's undo and read back. */
class FormatPropertiesStoreTest
{
    private static IDataSourceManager noData()
    {
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    @Test
    void storedStringFieldPropertiesAreReadBack()
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        FormatPropertiesStore store = new FormatPropertiesStore();
        store.store(new StringFieldProperties(), "test");

        // before: the string code had no case, so reading back failed its assertion
        assertTrue(store.getProperties(doc.getReportDefinition(), "test") instanceof StringFieldProperties);
    }
}

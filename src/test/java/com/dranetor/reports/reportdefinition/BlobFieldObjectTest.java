/*
 * Creates a new report over a data source manager that answers nothing, builds a blob field object
 * in the middle section, saves it through an object stream wrapper and loads it back into that
 * section. The loaded object must still have no field definition.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.progress.Progress;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A blob field object of a new report, stored and rebuilt as an undo step does. */
class BlobFieldObjectTest
{
    @Test
    void aBlobWithoutFieldIsStoredAndRebuiltWithoutField()
    {
        // The proxy returns false from every boolean method, 0 from every int method and null from
        // everything else, so a document can be built without a real data source.
        IDataSourceManager noData = (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
        ReportDocument doc = ReportDocument.create(noData, Locale.US, new Progress());
        ReportDefinitionModel model = doc.getDefinitionModel();
        // Integer division picks the middle of the section list, for example index 2 of five
        // sections.
        Section details = (Section) model.getSections().get(model.getSections().size() / 2);
        ReportObjectStreamWrapper wrapper = ReportObjectStreamWrapper.create("blob");

        wrapper.save(BlobFieldObject.create(details));

        assertNull(((BlobFieldObject) wrapper.load(details)).getFieldDefinition());
    }
}

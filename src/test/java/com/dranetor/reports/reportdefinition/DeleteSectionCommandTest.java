/*
 * Inserts a section into the area of the new report's middle section, then deletes that section by
 * its code. A second delete command asked for with the same code must be refused with a
 * GeneralException.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.progress.Progress;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A second details section of a new report, deleted through its command. */
class DeleteSectionCommandTest
{
    /**
     * The proxy returns false, 0 or null by return type, so the report is created with no data.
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
    void aSectionCodeNoLongerInTheReportIsRefusedWithTheCommandsError()
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        ReportDefinitionModel model = doc.getDefinitionModel();
        Area details = model.getSections().get(model.getSections().size() / 2).getArea();
        doc.addCommand(InsertSectionCommand.create(doc, details, 1));
        // Index 1 is the second section of the area, present only because of the insert.
        SectionCode code = ((Section) details.getSections().get(1)).getSectionCode();
        doc.addCommand(DeleteSectionCommand.create(doc, code));

        // before: a NullPointerException from the constructor
        assertThrows(GeneralException.class, () -> DeleteSectionCommand.create(doc, code));
    }
}

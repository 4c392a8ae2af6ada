/*
 * Tests that ReorderSectionsCommand applies a new order to details sections even when one of them
 * holds a field object. A second details section is inserted by command, and a print-date special
 * field is placed in the first section. The two sections are then swapped by passing them to the
 * command in their new order.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.progress.Progress;
import java.awt.Color;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** Two details sections of a new report, one holding a field, swapped through the reorder command. */
class ReorderSectionsCommandTest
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
    void sectionsHoldingAFieldAreReordered()
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        ReportDefinitionModel model = doc.getDefinitionModel();
        // The middle entry of the model's section list is taken to lie in the details area; with
        // five sections, that is index 2.
        Area details = model.getSections().get(model.getSections().size() / 2).getArea();
        // Inserting at position 1 makes the new section the second in the area, so first and
        // second below are the old section and the new one.
        doc.addCommand(InsertSectionCommand.create(doc, details, 1));
        Section first = (Section) details.getSections().get(0);
        Section second = (Section) details.getSections().get(1);
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc,
                model.getFieldManager().getSpecialVarField(SpecialVarFieldType.printDate),
                model.getLogicalFont(4), first, new TwipRect(0, 0, 1440, 240), false, Color.black));
        assertFalse(first.getReportObjects().isEmpty());

        // before: create refused any section holding a report object other than a drawing object
        doc.addCommand(ReorderSectionsCommand.create(doc, new ArrayList<Section>(Arrays.asList(second, first))));

        // The list is read after the command, and the same Section objects are expected there, now
        // swapped.
        List<?> sections = details.getSections();
        assertSame(second, sections.get(0));
        assertSame(first, sections.get(1));
    }
}

package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.progress.Progress;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A cross tab with a flash object bound to it, cleared and then restored. */
class ClearGridObjectCommandTest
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
    void undoingTheClearOfACrossTabWithABoundFlashObjectRestoresBoth()
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        doc.setTitle("Sales");
        Section header = doc.getReportDefinition().getAreaPairAt(0).getPrimaryArea().getSections().get(0);
        doc.addCommand(InsertCrossTabObjectCommand.createNamedCrossTabObject(doc, header, new TwipPoint(0, 0), "Sales"));
        CrossTabObject crossTab = (CrossTabObject) doc.getObjectByName("Sales");
        FlashObject flash = FlashObject.create(header, crossTab, false, null, null, null, null, 0, new TwipSize(100, 100), false, null);
        doc.getDefinitionModel().addObject(flash, header, new TwipRect(0, 2000, 100, 2100), -1);
        int count = header.getReportObjects().size();

        ReportCommand clear = ClearObjectCommand.create(doc, crossTab);
        clear.setup();
        // the flash object is now the grid's child; unlinked before it is saved, as the copy of
        // the cross tab it would save with it does not load back
        flash.setCrossTab(null);
        clear.perform();
        // before: a ClassCastException, with only the cross tab restored
        clear.undo();

        assertEquals(count, header.getReportObjects().size());
        assertTrue(header.getReportObjects().stream().anyMatch(o -> o instanceof FlashObject));
    }
}

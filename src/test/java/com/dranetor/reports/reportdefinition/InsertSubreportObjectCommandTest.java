/*
 * Tests that a subreport document created by NewSubreportDocumentCommand is attached to the main
 * report through InsertSubreportObjectCommand, and that undo and redo detach and reattach it. The
 * subreport is started as a columnar report so that it has a page area pair, which the insert then
 * folds away. The main report's first section receives the subreport object. findSubreportObject
 * and getSubDocuments show whether the subreport is attached.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.progress.Progress;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A new subreport placed in the main report through its command, then undone. */
class InsertSubreportObjectCommandTest
{
    private static IDataSourceManager noData()
    {
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    // a subreport's manager comes from its parent's one
                    return t == IDataSourceManager.class ? p
                            : t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    @Test
    void insertSubreportFoldsItsPageAreaAndUndoRemovesIt()
    {
        ReportDocument main = ReportDocument.create(noData(), Locale.US, new Progress());
        NewSubreportDocumentCommand newSub = (NewSubreportDocumentCommand) NewSubreportDocumentCommand.create(main, "Sub");
        main.addCommand(newSub);
        ReportDocument sub = (ReportDocument) newSub.getSubreportDocument();
        // start runs before the insert so that the page area pair exists here and its removal by
        // the insert can be observed.
        sub.start(ReportKind.columnar);
        assertNotNull(sub.getReportDefinition().getPageAreaPair());
        Section section = (Section) main.getReportDefinition().getSections().get(0);

        main.addCommand(InsertSubreportObjectCommand.createSubreportObject(main, section,
                new TwipRect(0, 0, 2880, 720), sub, false, "Subreport1", false));
        SubreportObject so = main.getReportDefinition().findSubreportObject(sub);
        assertNotNull(so);
        assertSame(sub, so.getSubreportDocument());
        // a subreport has no page header or footer: their sections move into the report area pair
        assertNull(sub.getReportDefinition().getPageAreaPair());

        main.undo();
        assertNull(main.getReportDefinition().findSubreportObject(sub));
    }

    @Test
    void redoAttachesTheSubreportAgain()
    {
        ReportDocument main = ReportDocument.create(noData(), Locale.US, new Progress());
        NewSubreportDocumentCommand newSub = (NewSubreportDocumentCommand) NewSubreportDocumentCommand.create(main, "Sub");
        main.addCommand(newSub);
        ReportDocument sub = (ReportDocument) newSub.getSubreportDocument();
        sub.start(ReportKind.columnar);
        Section section = (Section) main.getReportDefinition().getSections().get(0);
        main.addCommand(InsertSubreportObjectCommand.createSubreportObject(main, section,
                new TwipRect(0, 0, 2880, 720), sub, false, "Subreport1", false));

        // Undo drops the subreport from the main document's sub-documents. Redo must add it back
        // as well as restoring the object, and the two checks below cover both.
        main.undo();
        assertFalse(main.getSubDocuments().contains(sub));
        main.redo();
        // before: the subreport stayed detached, so the re-inserted object had no document
        assertTrue(main.getSubDocuments().contains(sub));
        assertNotNull(main.getReportDefinition().findSubreportObject(sub));
    }
}

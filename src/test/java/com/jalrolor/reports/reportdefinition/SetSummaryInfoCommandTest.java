/*
 * Creates a blank report and records its original title, author, last-saved date and last-printed
 * date. It then applies one SetSummaryInfoCommand through addCommand and checks every field the
 * command carried. Finally it undoes the command and checks that the four recorded values come
 * back. The undo step checks only those four values, not the comments, subject, keywords or
 * character count.
 */
package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.DocumentSummaryInfo;
import com.jalrolor.reports.common.WorkerProgress;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A new report's summary info, set and undone through its document. */
class SetSummaryInfoCommandTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        // Answers false for boolean returns, 0 for int returns and null otherwise, so the report
        // has no data sources to read.
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    /**
     * Progress callbacks that ignore every step and message.
     */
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
    void summaryInfoIsSetAndUndone() throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        assertNotNull(doc);
        // Captured before the command so the undo can be compared with them; assertEquals treats
        // two nulls as equal, so a blank report may leave these null.
        String title = doc.getTitle();
        String author = doc.getAuthor();
        Date lastSaved = doc.getLastSaved();
        Date lastPrinted = doc.getSummaryInfo().getLastPrinted();

        DocumentSummaryInfo info = new DocumentSummaryInfo();
        info.setTitle("Sales");
        info.setAuthor("Ann");
        info.setComments("monthly");
        info.setSubject("revenue");
        info.setKeywords("sales, month");
        info.setCharCount(1234);
        // Two fixed, different instants, so the date checks are repeatable and a mix-up between
        // printed and saved would fail.
        Date printed = new Date(1700000000000L);
        Date saved = new Date(1710000000000L);
        info.setLastPrinted(printed);
        info.setLastSaved(saved);

        // addCommand applies the command at once; the later canUndo check shows it was also
        // recorded for undo.
        doc.addCommand(SetSummaryInfoCommand.create(doc, info));
        assertEquals("Sales", doc.getTitle());
        assertEquals("Ann", doc.getAuthor());
        assertEquals("monthly", doc.getComments());
        assertEquals("revenue", doc.getSubject());
        assertEquals("sales, month", doc.getKeywords());
        assertEquals(1234, doc.getSummaryInfo().getCharCount());
        assertEquals(saved, doc.getLastSaved());
        assertEquals(printed, doc.getSummaryInfo().getLastPrinted());

        assertTrue(doc.canUndo());
        doc.undo();
        assertEquals(title, doc.getTitle());
        assertEquals(author, doc.getAuthor());
        assertEquals(lastSaved, doc.getLastSaved());
        assertEquals(lastPrinted, doc.getSummaryInfo().getLastPrinted());
    }
}

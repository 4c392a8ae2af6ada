/*
 * Builds reports with the SDK, saves them to a temporary directory and opens each file through a
 * viewer channel, then checks the viewer's text search. The first test searches from page 1 for a
 * text that only the last page holds. The second checks that a page's text includes every
 * paragraph of a multi-paragraph text object. Each test waits for page 1 to be read and ends by
 * asserting that the client was shown no errors.
 */
package com.torvevia.priterio.viewer.core;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.application.ExportReportJobTest;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.DBField;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.Paragraph;
import com.dranetor.sdk.occa.report.definition.ParagraphFieldElement;
import com.dranetor.sdk.occa.report.definition.ParagraphTextElement;
import com.dranetor.sdk.occa.report.definition.TextObject;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The viewer's Find on a report saved with its data and opened from its file: the report's own search goes on page by
 * page, past the pages the viewer has read, to the text wherever it is. */
class FindTextJobTest
{
    @Test
    @Timeout(120)
    void findsATextOnTheLastPageFromPageOne(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        Table table = new Table();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_javabeans.dll");
        table.setConnectionInfo(info);
        table.setName("people");
        table.setAlias("people");
        DBField name = new DBField();
        name.setName("name");
        name.setType(FieldValueType.stringField);
        name.setLength(20);
        table.getDataFields().add(name);
        doc.getDatabaseController().addTable(table, null);
        List<ExportReportJobTest.Person> rows = new ArrayList<>();
        // Rows are named Item00001 to Item00599 and the 600th is named Needle, so the searched
        // text sits only in the last detail row.
        for (int i = 1; i <= 600; i++)
            rows.add(new ExportReportJobTest.Person(i == 600 ? "Needle" : String.format("Item%05d", i), "A", i));
        doc.getDatabaseController().setDataSource(rows, ExportReportJobTest.Person.class, "people", "people");
        doc.getReportDefController().getReportObjectController().add("{people.name}", "Name");
        // The report is run once by an export, and its output is closed unread, before it is
        // saved.
        doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).close();
        doc.saveAs("find.rpt", dir.toString(), 1);
        doc.close();

        ReportSourceChannelTest.Client client = new ReportSourceChannelTest.Client();
        ReportChannel channel = ReportChannel.getReportChannel(client,
                new ReportChannel.Specification(null, dir.resolve("find.rpt").toString(), "Find", null, null, null), false);
        ReportDocument document = ReportDocument.getReportDocument(client, client, channel);
        ReportPage first = document.findPage(client, 1);
        // Waits at most 100 polls of 50 ms, five seconds in all, for page 1; the loop gives up
        // silently and leaves the later asserts to fail.
        for (int i = 0; i < 100 && !first.isFinished(); i++)
            Thread.sleep(50);
        ReportPage last = document.findLastPage(client);
        // More than four pages makes the search start well before the page that holds the text.
        assertTrue(last.getPageN() > 4, "pages: " + last.getPageN());
        // The search starts on page 1 and returns the page on which the text is found.
        ReportPage found = document.findPage(client, "Needle", 1);
        assertNotNull(found, "Text not found");
        assertEquals(last.getPageN(), found.getPageN());
        // A text on no page gives null.
        assertNull(document.findPage(client, "Haystack", 1));
        assertEquals(List.of(), client.errors);
    }

    /** A text object of three paragraphs with a field in the second: the viewer's page holds all three (the third was
     * left out of the page's records, one line short). */
    @Test
    @Timeout(120)
    void findsTheParagraphAfterOneWithAField(@TempDir Path dir) throws Exception
    {
        // The people report has one detail row per person, three here (Ann, Bob and Cid, as the
        // message below names them).
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        TextObject text = new TextObject("Line one");
        text.setWidth(4000);
        text.setHeight(900);
        // The text object starts with the paragraph "Line one", and two more are appended: "Kind "
        // followed by the dept field, then "Line three".
        Paragraph kind = new Paragraph(), third = new Paragraph();
        ParagraphTextElement label = new ParagraphTextElement(), last = new ParagraphTextElement();
        label.setText("Kind ");
        last.setText("Line three");
        ParagraphFieldElement dept = new ParagraphFieldElement();
        dept.setDataSource("{people.dept}");
        kind.getParagraphElements().add(label);
        kind.getParagraphElements().add(dept);
        third.getParagraphElements().add(last);
        text.getParagraphs().add(kind);
        text.getParagraphs().add(third);
        // The object is placed in the first detail section, so it repeats for every row.
        doc.getReportDefController().getReportObjectController().add(text,
                doc.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0), -1);
        doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).close();
        doc.saveAs("texts.rpt", dir.toString(), 1);
        doc.close();

        ReportSourceChannelTest.Client client = new ReportSourceChannelTest.Client();
        ReportChannel channel = ReportChannel.getReportChannel(client,
                new ReportChannel.Specification(null, dir.resolve("texts.rpt").toString(), "Texts", null, null, null), false);
        ReportPage page = ReportDocument.getReportDocument(client, client, channel).findPage(client, 1);
        for (int i = 0; i < 100 && !page.isFinished(); i++)
            Thread.sleep(50);
        // Index 2 asks for the third match, which exists only if each of the three rows shows the
        // third paragraph.
        assertNotNull(page.findString("Line three", 2), "one for each of Ann, Bob and Cid");
        // Equal results mean that the first "Kind A" (the second paragraph with the first row's
        // dept filled in) and the first "Line three" are found in the same rectangle.
        assertEquals(page.findString("Kind A", 0), page.findString("Line three", 0));
        assertEquals(List.of(), client.errors);
    }
}

/*
 * Builds reports on ExportReportJobTest's people report, changes them through the report object,
 * formula and print controllers, and checks each change in an export, in the object model, or
 * both, before and after saveAs writes a file that a second ReportClientDocument opens. Helpers
 * turn a document into comparable strings: the raw export decoded as UTF-8, a bracketed listing of
 * every text object's paragraph elements, and a text object's font with the size the PDF sets
 * before its first word. The saving document is closed in a finally block before its file is
 * reopened.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.definition.BoxObject;
import com.dranetor.sdk.occa.report.definition.IParagraph;
import com.dranetor.sdk.occa.report.definition.IParagraphTextElement;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.IDrawingObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.LineObject;
import com.dranetor.sdk.occa.report.definition.LineStyle;
import com.dranetor.sdk.occa.report.definition.Paragraph;
import com.dranetor.sdk.occa.report.definition.ParagraphElements;
import com.dranetor.sdk.occa.report.definition.ParagraphFieldElement;
import com.dranetor.sdk.occa.report.definition.ParagraphTextElement;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.TextObject;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ExportReportJobTest's people report (a group on the department with the sum of the amounts) given a formula in the
 * details and a title text object, exported before and after it is saved with saveAs and opened again. */
class ReopenedReportExportJobTest
{
    /**
     * Adds to the people report a formula doubling each amount, a field object showing it, and a
     * title text object appended to the first report header section; the caller owns the returned
     * document and must close it.
     */
    private static ReportClientDocument titledReport() throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        doc.getDataDefController().getFormulaFieldController().add("doubled", "{people.amount} * 2", FormulaSyntax.crystal);
        doc.getReportDefController().getReportObjectController().add("{@doubled}", "Doubled");
        ISection header = doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0);
        TextObject title = new TextObject("Staff list");
        title.setWidth(3000);
        doc.getReportDefController().getReportObjectController().add(title, header, -1);
        return doc;
    }

    /**
     * Reads the whole export into memory and decodes it as UTF-8, giving a string that can be
     * compared across documents.
     */
    private static String export(ReportClientDocument doc, ReportExportFormat format) throws Exception
    {
        return new String(doc.getPrintOutputController().export(format).readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The XML export (ReportExportFormat.XML, the registered XML exporter) holds the title, each row with its formula
     * value and each group's sum, before and after saveAs and open. */
    @Test
    void exportsToXmlBeforeAndAfterSaveAsAndOpen(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = titledReport();
        String before;
        try
        {
            before = export(doc, ReportExportFormat.XML);
            // Position checks: the title must come before Ann's row and Bob's before Cid's;
            // indexOf gives -1 for a missing value, so title >= 0 fails when the title is absent.
            int title = before.indexOf("<TextValue>Staff list</TextValue>"), bob = before.indexOf("<Value>Bob</Value>");
            assertTrue(title >= 0 && title < before.indexOf("<Value>Ann</Value>") && bob < before.indexOf("<Value>Cid</Value>"),
                    before);
            // The 40.00 search starts at Bob's position, so that value must print after Bob's row;
            // a miss returns -1, which is never greater than bob.
            assertTrue(before.indexOf("<Value>40.00</Value>", bob) > bob && before.contains("<Value>30.00</Value>"), before);
            doc.saveAs("people.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("people.rpt").toString(), 0);
        try
        {
            // The whole XML string is compared, so any difference in order, value or formatting
            // after the round trip fails the test.
            assertEquals(before, export(back, ReportExportFormat.XML));
        }
        finally
        {
            back.close();
        }
    }

    /** A box and a line in the report header: saveAs converts the report's saved state (where only a cross-tab is taken
     * as one) and the file opens again with one of each, in the header with their bounds, its rows exported from the
     * saved data. */
    @Test
    void aReportWithABoxAndALineIsSavedAndOpenedAgain(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            ISection header = doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0);
            BoxObject box = new BoxObject();
            box.setLineStyle(LineStyle.singleLine);
            // Only the end section is set on the box; left and top stay at their defaults, which
            // the reopened report must read back as 0.
            box.setEndSectionName(header.getName());
            box.setRight(2000);
            box.setBottom(100);
            doc.getReportDefController().getReportObjectController().add(box, header, -1);
            LineObject line = new LineObject();
            line.setLineStyle(LineStyle.singleLine);
            line.setSectionName(header.getName());
            // Only right is set, so the line runs from 0 to 3000 with top and bottom both 0, a
            // horizontal line.
            line.setEndSectionName(header.getName());
            line.setRight(3000);
            doc.getReportDefController().getReportObjectController().add(line, header, -1);
            // The export's result is discarded; the report is run once before saveAs, and only the
            // reopened report's CSV is checked for rows.
            export(doc, ReportExportFormat.characterSeparatedValues);
            doc.saveAs("drawn.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("drawn.rpt").toString(), 0);
        try
        {
            ReportObjectController objects = back.getReportDefController().getReportObjectController();
            ReportObjects boxes = objects.getReportObjectsByKind(ReportObjectKind.box);
            ReportObjects lines = objects.getReportObjectsByKind(ReportObjectKind.line);
            assertEquals(1, boxes.size());
            assertEquals(1, lines.size());
            String header = back.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0).getName();
            IDrawingObject box = (IDrawingObject) boxes.get(0), line = (IDrawingObject) lines.get(0);
            // Sections and bounds are joined into one string so that a mismatch shows all six
            // values in the failure message.
            assertEquals(header + " " + header + " 0 0 2000 100", box.getSectionName() + " " + box.getEndSectionName() + " "
                    + box.getLeft() + " " + box.getTop() + " " + box.getRight() + " " + box.getBottom());
            assertEquals(header + " " + header + " 0 0 3000 0", line.getSectionName() + " " + line.getEndSectionName() + " "
                    + line.getLeft() + " " + line.getTop() + " " + line.getRight() + " " + line.getBottom());
            String csv = export(back, ReportExportFormat.characterSeparatedValues);
            assertTrue(csv.contains("Ann") && csv.contains("Bob") && csv.contains("Cid"), csv);
        }
        finally
        {
            back.close();
        }
    }

    /** The text objects' paragraphs as "[a|{field}|b][c]", one string for each object, in the order listed. */
    private static String paragraphs(ReportClientDocument doc) throws Exception
    {
        // Each paragraph is wrapped in brackets with its elements joined by '|', and a space
        // follows each object; every element that is not a text element is cast to
        // ParagraphFieldElement and shown by its data source.
        StringBuilder all = new StringBuilder();
        ReportObjects texts = doc.getReportDefController().getReportObjectController().getReportObjectsByKind(ReportObjectKind.text);
        for (int i = 0; i < texts.size(); i++)
        {
            for (IParagraph paragraph : ((ITextObject) texts.get(i)).getParagraphs())
            {
                StringBuilder text = new StringBuilder();
                // The separator goes before an element only once the paragraph's text is
                // non-empty.
                for (Object element : paragraph.getParagraphElements())
                    text.append(text.length() > 0 ? "|" : "").append(element instanceof IParagraphTextElement
                            ? ((IParagraphTextElement) element).getText() : ((ParagraphFieldElement) element).getDataSource());
                all.append('[').append(text).append(']');
            }
            all.append(' ');
        }
        return all.toString();
    }

    /** Text objects read back from a saved report hold exactly the elements set (before: each paragraph began with an
     * extra empty element), so changing element 0 of a reopened text object replaces its text and stays so. */
    @Test
    void textObjectsOfAReopenedReportHoldTheirElementsAndTakeChanges(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            ISection header = doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0);
            TextObject item = new TextObject("Item ");
            item.setWidth(4000);
            // The constructor's text gives the first paragraph its first element, "Item "; the
            // loop appends the rest, so the paragraph lists as [Item |{people.name}| costs
            // |{people.amount}].
            ParagraphElements elements = item.getParagraphs().get(0).getParagraphElements();
            for (String part : new String[] {"{people.name}", " costs ", "{people.amount}"})
            {
                // A part in braces becomes a field element with that data source; any other part
                // becomes a literal text element.
                if (part.startsWith("{"))
                {
                    ParagraphFieldElement field = new ParagraphFieldElement();
                    field.setDataSource(part);
                    elements.add(field);
                }
                else
                {
                    ParagraphTextElement text = new ParagraphTextElement();
                    text.setText(part);
                    elements.add(text);
                }
            }
            objects.add(item, doc.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0), -1);
            TextObject lines = new TextObject("Line one");
            ParagraphFieldElement dept = new ParagraphFieldElement();
            dept.setDataSource("{people.dept}");
            // Inserting at index 0 puts the dept field before "Line one", giving
            // [{people.dept}|Line one].
            lines.getParagraphs().get(0).getParagraphElements().add(0, dept);
            Paragraph second = new Paragraph();
            ParagraphTextElement two = new ParagraphTextElement();
            two.setText("Line two");
            second.getParagraphElements().add(two);
            lines.getParagraphs().add(second);
            objects.add(lines, header, -1);
            objects.add(new TextObject("Sales"), header, -1);
            export(doc, ReportExportFormat.characterSeparatedValues);
            doc.saveAs("texts.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        // The expected listing follows getReportObjectsByKind's order: the two header objects
        // added here, the Name and Amount objects from the people report, then the detail object.
        String expected = "[{people.dept}|Line one][Line two] [Sales] [Name] [Amount] [Item |{people.name}| costs |{people.amount}] ";
        // The first pass edits texts.rpt and writes totals.rpt, which exists only from then on;
        // the second pass opens it, checks the listing and breaks before editing again.
        for (String name : new String[] {"texts.rpt", "totals.rpt"})
        {
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve(name).toString(), 0);
            try
            {
                assertEquals(expected, paragraphs(back));
                if (name.equals("totals.rpt"))
                    break;
                ReportObjectController objects = back.getReportDefController().getReportObjectController();
                ReportObjects texts = objects.getReportObjectsByKind(ReportObjectKind.text);
                // Index 1 is the Sales object, by the order of the expected listing.
                ITextObject sales = (ITextObject) texts.get(1);
                // The change is made on a deep clone and applied with modify(old, new), so it goes
                // through the controller rather than onto the found object.
                ITextObject totals = (ITextObject) sales.clone(true);
                ((IParagraphTextElement) totals.getParagraphs().get(0).getParagraphElements().get(0)).setText("Totals");
                objects.modify(sales, totals);
                String csv = export(back, ReportExportFormat.characterSeparatedValues);
                // The CSV export quotes text values, so "Totals" must appear quoted and no Sales
                // may remain.
                assertTrue(csv.contains("\"Totals\"") && !csv.contains("Sales"), csv);
                back.saveAs("totals.rpt", dir.toString(), 1);
                // The next pass reads totals.rpt, which must now list Totals in place of Sales.
                expected = expected.replace("[Sales]", "[Totals]");
            }
            finally
            {
                back.close();
            }
        }
    }

    /** The font of the text object that reads text, as "Arial italic 12.0", and the size the PDF selects for it. */
    private static String font(ReportClientDocument doc, String text) throws Exception
    {
        // When several text objects read the same text, the last one found sets the font; with
        // none, the font part stays empty.
        ReportObjects texts = doc.getReportDefController().getReportObjectController().getReportObjectsByKind(ReportObjectKind.text);
        String font = "";
        for (int i = 0; i < texts.size(); i++)
            if (((ITextObject) texts.get(i)).getText().equals(text))
            {
                java.awt.Font awt = ((ITextObject) texts.get(i)).getFontColor().getFont();
                font = awt.getName() + (awt.isItalic() ? " italic " : " ") + awt.getSize2D();
            }
        // Finds a font size operator such as "/F 12 Tf" followed, with no further '/', by "(" and
        // the text's first word; for "Added words" it looks for "(Added", and group 1 yields the
        // size, or "?" when nothing matches.
        java.util.regex.Matcher pdf = java.util.regex.Pattern.compile("/\\w+ ([\\d.]+) Tf[^/]*?\\(" + text.split(" ")[0])
                .matcher(ExportReportJobTest.pdfPages(doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes()));
        return font + ", PDF " + (pdf.find() ? pdf.group(1) : "?") + " pt";
    }

    /** A 12 pt font given to a text object, when added to a new report or through modify on a reopened one, reads back
     * and prints as 12 pt, also after saveAs and open (before: 10, the SDK font's default, as AWT's getAttributes
     * answers no SIZE for a font at its default size 12). */
    @Test
    void aTextObjectGivenA12PointFontPrintsAt12Points(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            ISection header = doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0);
            TextObject added = new TextObject("Added words");
            added.setWidth(4000);
            added.getFontColor().setFont(new java.awt.Font("Arial", java.awt.Font.ITALIC, 12));
            objects.add(added, header, -1);
            TextObject plain = new TextObject("Plain words");
            plain.setWidth(4000);
            // Moved down by 400 so that the two texts are placed apart in the same header section.
            plain.setTop(400);
            objects.add(plain, header, -1);
            // The added object must keep Arial italic 12 in the object model and print at 12 in
            // the PDF.
            assertEquals("Arial italic 12.0, PDF 12 pt", font(doc, "Added words"));
            doc.saveAs("fonts.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        // The first pass gives Plain words the same font through modify on the reopened report and
        // saves italic.rpt; the second pass opens that file and only checks, so both paths must
        // yield 12 pt.
        for (String name : new String[] {"fonts.rpt", "italic.rpt"})
        {
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve(name).toString(), 0);
            try
            {
                if (name.equals("fonts.rpt"))
                {
                    ReportObjectController objects = back.getReportDefController().getReportObjectController();
                    ReportObjects texts = objects.getReportObjectsByKind(ReportObjectKind.text);
                    for (int i = 0; i < texts.size(); i++)
                        if (((ITextObject) texts.get(i)).getText().equals("Plain words"))
                        {
                            // The clone gets the new font and replaces the original through
                            // modify, the same path a caller editing a reopened report takes.
                            ITextObject italic = (ITextObject) texts.get(i).clone(true);
                            italic.getFontColor().setFont(new java.awt.Font("Arial", java.awt.Font.ITALIC, 12));
                            objects.modify(texts.get(i), italic);
                        }
                }
                assertEquals("Arial italic 12.0, PDF 12 pt", font(back, "Plain words"), name);
                assertEquals("Arial italic 12.0, PDF 12 pt", font(back, "Added words"), name);
                if (name.equals("fonts.rpt"))
                    back.saveAs("italic.rpt", dir.toString(), 1);
            }
            finally
            {
                back.close();
            }
        }
    }

    /** A report opened with _openAsReadOnly answers isReadOnly and refuses save() with a field added, so its
     * file stays as it was (before: save overwrote it); saveAs to another file and opening without the option work. */
    @Test
    void aReportOpenedReadOnlyRefusesSave(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = titledReport();
        String before;
        try
        {
            before = export(doc, ReportExportFormat.characterSeparatedValues);
            doc.saveAs("people.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        // The saved bytes are kept to prove later that the read-only session never rewrote the
        // file.
        byte[] saved = java.nio.file.Files.readAllBytes(dir.resolve("people.rpt"));
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("people.rpt").toString(), OpenReportOptions._openAsReadOnly);
        try
        {
            assertTrue(back.isReadOnly());
            // Adding a field gives the document a pending change, so save has something it could
            // write.
            back.getReportDefController().getReportObjectController().add("{people.dept}", "Dept");
            Exception refused = assertThrows(com.dranetor.sdk.occa.report.lib.ReportSDKException.class, back::save);
            assertTrue(refused.getMessage().contains("The document is read-only."), refused.getMessage());
            assertArrayEquals(saved, java.nio.file.Files.readAllBytes(dir.resolve("people.rpt")));
            // saveAs to another name is allowed, and afterwards the document reports itself
            // writable.
            back.saveAs("copy.rpt", dir.toString(), 1);
            assertFalse(back.isReadOnly());
        }
        finally
        {
            back.close();
        }
        // Opened without the read-only option, the document is writable, and its export matches
        // the one taken before saving, so the field added in the read-only session never reached
        // people.rpt.
        back = new ReportClientDocument();
        back.open(dir.resolve("people.rpt").toString(), 0);
        try
        {
            assertFalse(back.isReadOnly());
            assertEquals(before, export(back, ReportExportFormat.characterSeparatedValues));
        }
        finally
        {
            back.close();
        }
    }

    /** The XML export gives a string formula holding a line break that one break, and a text object of two paragraphs
     * its two lines with no break after the last (before: each paragraph but the last got a second break, and the last
     * paragraph of a text object one more). */
    @Test
    void lineBreaksOfAStringFormulaAndOfATextObjectExportToXmlOnce() throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            // chr(10) joins each name and department with one line break, so Ann of department A
            // exports as "Ann\nA".
            doc.getDataDefController().getFormulaFieldController().add("twolines", "{people.name} + chr(10) + {people.dept}", FormulaSyntax.crystal);
            doc.getReportDefController().getReportObjectController().add("{@twolines}", "Two lines");
            ISection header = doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0);
            TextObject lines = new TextObject("Line one");
            lines.setWidth(3000);
            Paragraph second = new Paragraph();
            ParagraphTextElement two = new ParagraphTextElement();
            two.setText("Line two");
            second.getParagraphElements().add(two);
            lines.getParagraphs().add(second);
            doc.getReportDefController().getReportObjectController().add(lines, header, -1);
            String xml = export(doc, ReportExportFormat.XML);
            // The two paragraphs export as their texts joined by one \n, with nothing after the
            // last.
            assertTrue(xml.contains("<TextValue>Line one\nLine two</TextValue>"), xml);
            assertTrue(xml.contains("<FormattedValue>Ann\nA</FormattedValue>") && xml.contains("<FormattedValue>Cid\nB</FormattedValue>"), xml);
        }
        finally
        {
            doc.close();
        }
    }
}

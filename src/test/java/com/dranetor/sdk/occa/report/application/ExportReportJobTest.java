package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** A new report made through the SDK over the in-process adapter (inproc:jrc) on a JavaBeans table: a title, two
 * fields in the details, a group on the department with the sum of the amounts, exported to PDF, CSV and the other
 * formats the SDK offers (RTF, Word, editable RTF, text, Excel, Excel data only, the report file). */
public class ExportReportJobTest
{
    public static class Person
    {
        public String name;
        public String dept;
        public double amount;

        public Person(String name, String dept, double amount)
        {
            this.name = name;
            this.dept = dept;
            this.amount = amount;
        }
    }

    static DBField field(String name, FieldValueType type, int length)
    {
        DBField field = new DBField();
        field.setName(name);
        field.setType(type);
        field.setLength(length);
        return field;
    }

    public static ReportClientDocument peopleReport() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        Table table = new Table();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_javabeans.dll");
        table.setConnectionInfo(info);
        table.setName("people");
        table.setAlias("people");
        table.getDataFields().add(field("name", FieldValueType.stringField, 20));
        table.getDataFields().add(field("dept", FieldValueType.stringField, 20));
        table.getDataFields().add(field("amount", FieldValueType.numberField, 8));
        DatabaseController db = doc.getDatabaseController();
        db.addTable(table, null);
        db.setDataSource(Arrays.asList(new Person("Ann", "A", 10), new Person("Bob", "A", 20), new Person("Cid", "B", 5)),
                Person.class, "people", "people");

        ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
        summaryInfo.setTitle("People");
        doc.modifySummaryInfo(summaryInfo);

        doc.getReportDefController().getReportObjectController().add("{people.name}", "Name");
        doc.getReportDefController().getReportObjectController().add("{people.amount}", "Amount");
        DataDefController dataDef = doc.getDataDefController();
        dataDef.getGroupController().add(-1, "{people.dept}");
        IField amount = null;
        Fields fields = doc.getDatabase().getTables().getTable(0).getDataFields();
        for (int i = 0; i < fields.size(); i++)
            if ("amount".equals(fields.getField(i).getName()))
                amount = fields.getField(i);
        SummaryField sum = new SummaryField();
        sum.setSummarizedField(amount);
        sum.setOperation(SummaryOperation.sum);
        sum.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
        dataDef.getSummaryFieldController().add(-1, sum);
        return doc;
    }

    /** The page content streams of a PDF, inflated, each string in them read as its text (see pdfText). */
    public static String pdfPages(byte[] pdf)
    {
        String pdfText = new String(pdf, StandardCharsets.ISO_8859_1), pages = "";
        for (int at = pdfText.indexOf("stream\n"); at >= 0; at = pdfText.indexOf("stream\n", at + 1))
            pages += pdfText(pdf, inflate(pdf, at + 7));
        return pages;
    }

    /** The stream at offset, inflated ("" if it is not deflated). */
    static String inflate(byte[] pdf, int offset)
    {
        try (java.io.InputStream in = new java.util.zip.InflaterInputStream(new java.io.ByteArrayInputStream(pdf, offset, pdf.length - offset)))
        {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        catch (java.io.IOException notFlate)
        {
            return "";
        }
    }

    /** The text of object number n of a PDF, up to its endobj. */
    static String object(String raw, String n)
    {
        int at = raw.indexOf("\n" + n + " 0 obj");
        return raw.substring(at, raw.indexOf("endobj", at));
    }

    /** A page content stream with each string it shows, "(...)", read as a PDF reader extracts it: its codes mapped
     * through the ToUnicode map of the font the stream last selected (/name size Tf), a code the map lacks as '?'. */
    public static String pdfText(byte[] pdf, String page)
    {
        String raw = new String(pdf, StandardCharsets.ISO_8859_1);
        StringBuilder text = new StringBuilder();
        java.util.Map<Character, Character> toUnicode = new java.util.HashMap<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/(\\w+) [\\d.]+ Tf|\\(((?:\\\\.|[^\\\\)])*)\\)").matcher(page);
        int last = 0;
        while (m.find())
            if (m.group(1) != null)
            {
                // The font resource's object, its ToUnicode stream, and that map's "<code> <code> <unicode>" ranges.
                toUnicode.clear();
                java.util.regex.Matcher font = java.util.regex.Pattern.compile("/" + m.group(1) + " (\\d+) 0 R").matcher(raw);
                java.util.regex.Matcher map = java.util.regex.Pattern.compile("/ToUnicode (\\d+) 0 R").matcher(font.find() ? object(raw, font.group(1)) : "");
                java.util.regex.Matcher range = java.util.regex.Pattern.compile("<(\\p{XDigit}+)> <(\\p{XDigit}+)> <(\\p{XDigit}+)>")
                        .matcher(map.find() ? inflate(pdf, raw.indexOf("stream\n", raw.indexOf("\n" + map.group(1) + " 0 obj")) + 7) : "");
                while (range.find())
                    for (int c = Integer.parseInt(range.group(1), 16); c <= Integer.parseInt(range.group(2), 16); c++)
                        toUnicode.put((char) c, (char) (Integer.parseInt(range.group(3), 16) + c - Integer.parseInt(range.group(1), 16)));
            }
            else
            {
                text.append(page, last, m.start()).append('(');
                for (char c : m.group(2).replaceAll("\\\\(.)", "$1").toCharArray())
                    text.append(toUnicode.isEmpty() ? c : toUnicode.getOrDefault(c, '?'));
                text.append(')');
                last = m.end();
            }
        return text.append(page.substring(last)).toString();
    }

    /** A saved report opened again and given a red name field exports to PDF with its text in the codes of its fonts'
     * subsets (read through their ToUnicode maps it is the report's text; the plain characters showed other glyphs)
     * and the names filled red (the text colour went to the stroke colour). */
    @Test
    void aReopenedReportExportsItsTextAndColourToPdf(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception
    {
        ReportClientDocument doc = peopleReport();
        try
        {
            doc.getPrintOutputController().export(ReportExportFormat.PDF).close(); // refreshed, so the file holds the records
            doc.saveAs("people.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        doc = new ReportClientDocument();
        doc.open(dir.resolve("people.rpt").toString(), 0);
        try
        {
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            com.dranetor.sdk.occa.report.definition.ReportObjects fields = objects.getReportObjectsByKind(
                    com.dranetor.sdk.occa.report.lib.ReportObjectKind.field);
            for (int i = 0; i < fields.size(); i++)
            {
                IFieldObject name = (IFieldObject) fields.getReportObject(i);
                if ("{people.name}".equals(name.getDataSourceName()))
                {
                    IFieldObject red = (IFieldObject) name.clone(true);
                    red.getFontColor().setColor(java.awt.Color.RED);
                    objects.modify(name, red);
                }
            }
            byte[] pdf = doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes();
            // The page's content stream (its first stream) shows codes, not the characters; read as text it shows the report.
            String content = inflate(pdf, new String(pdf, StandardCharsets.ISO_8859_1).indexOf("stream\n") + 7), page = pdfText(pdf, content);
            assertFalse(content.contains("(Ann)"), content);
            for (String name : new String[] {"Ann", "Bob", "Cid"})
                assertTrue(java.util.regex.Pattern.compile("1 0 0 sc\\s[^Q]*\\(" + name + "\\)Tj").matcher(page).find(), page);
            assertTrue(page.contains("(Name)Tj") && page.contains("( 30.00)Tj") && page.contains("0 0 0 sc\n(Name)Tj"), page);
        }
        finally
        {
            doc.close();
        }
    }

    /** A 40x20 red picture imported into the report header exports to PDF as an image whose stream inflates to all of
     * its samples, 40 x 20 x 3 bytes of red (the deflater's last bytes stayed in its buffer: the stream held its header). */
    @Test
    void anImportedPictureExportsToPdfWhole(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception
    {
        java.awt.image.BufferedImage red = new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = red.createGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, 40, 20);
        g.dispose();
        javax.imageio.ImageIO.write(red, "png", dir.resolve("red.png").toFile());
        ReportClientDocument doc = peopleReport();
        try
        {
            doc.getReportDefController().getReportObjectController().importPicture(dir.resolve("red.png").toString(),
                    doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0), 0, 0);
            byte[] pdf = doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes();
            String raw = new String(pdf, StandardCharsets.ISO_8859_1);
            int image = raw.indexOf("/Subtype /Image");
            assertTrue(image >= 0, "no image in the PDF");
            String samples = inflate(pdf, raw.indexOf("stream\n", image) + 7);
            assertEquals(40 * 20 * 3, samples.length());
            assertTrue(samples.equals("\u00ff\0\0".repeat(40 * 20)), "not all red");
        }
        finally
        {
            doc.close();
        }
    }

    /** A text object 20000 twips wide in the report header, wider than the page: the text and PDF exports
     * end (before: page 1 was formatted for ever, the page-start pass having counted one horizontal page and the full
     * pass a second) and hold the text and the rows; the object goes on to a second horizontal page. The text export's
     * page 1 stops at the right margin (12240 twips less two 260 twip margins: 97 columns of 120 twips) and page 2 holds
     * the rest once (before: page 1 held the whole heading). */
    @Test
    void aTextObjectWiderThanThePageExportsToTextAndPdf() throws Exception
    {
        ReportClientDocument doc = peopleReport();
        try
        {
            String heading = "Wide heading " + ".".repeat(84) + "continued on page two";
            com.dranetor.sdk.occa.report.definition.TextObject wide = new com.dranetor.sdk.occa.report.definition.TextObject(heading);
            wide.setWidth(20000);
            wide.setHeight(300);
            doc.getReportDefController().getReportObjectController().add(wide,
                    doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0), -1);
            java.time.Duration minute = java.time.Duration.ofSeconds(60);
            String text = assertTimeoutPreemptively(minute, () -> new String(
                    doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(text.startsWith(heading.substring(0, 97) + "\n") && text.contains("Ann") && text.contains("Cid"), text);
            assertEquals(1, text.lines().filter(line -> line.contains(heading.substring(97))).count(), text);
            assertTrue(text.lines().anyMatch(heading.substring(97)::equals), text);
            byte[] pdf = assertTimeoutPreemptively(minute, () -> doc.getPrintOutputController().export(ReportExportFormat.PDF)
                    .readAllBytes());
            String pages = pdfPages(pdf);
            assertTrue(pages.contains("(" + heading + ")Tj") && pages.contains("(Ann)Tj") && pages.contains("(Cid)Tj"), pages);
            assertEquals(2, new String(pdf, StandardCharsets.ISO_8859_1).split("/Type\\s*/Page\\b").length - 1);
        }
        finally
        {
            doc.close();
        }
    }

    /** An enhanced metafile (a red rectangle, 100 x 100 pixels at 96 dpi) imported as a picture (before: "Image type
     * not supported") is kept as a metafile: the PDF draws it as a red filled path, not as an image, and the report
     * lists the picture, before and after saveAs and open. */
    @Test
    void anImportedMetafileIsDrawnInThePdf(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception
    {
        java.nio.ByteBuffer emf = java.nio.ByteBuffer.allocate(168).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        emf.putInt(1).putInt(88).putInt(0).putInt(0).putInt(99).putInt(99).putInt(0).putInt(0).putInt(2645).putInt(2645)
                .put(" EMF".getBytes(StandardCharsets.ISO_8859_1)).putInt(0x10000).putInt(168).putInt(5).putShort((short) 2)
                .putShort((short) 0).putInt(0).putInt(0).putInt(0).putInt(960).putInt(960).putInt(254).putInt(254);
        emf.putInt(39).putInt(24).putInt(1).putInt(0).putInt(0x0000ff).putInt(0); // EMR_CREATEBRUSHINDIRECT: red
        emf.putInt(37).putInt(12).putInt(1); // EMR_SELECTOBJECT
        emf.putInt(43).putInt(24).putInt(10).putInt(10).putInt(90).putInt(90); // EMR_RECTANGLE
        emf.putInt(14).putInt(20).putInt(0).putInt(16).putInt(20); // EMR_EOF
        java.nio.file.Files.write(dir.resolve("red.emf"), emf.array());
        ReportClientDocument doc = peopleReport();
        try
        {
            doc.getReportDefController().getReportObjectController().importPicture(dir.resolve("red.emf").toString(),
                    doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0), 0, 0);
            for (int pass = 0; pass < 2; pass++)
            {
                byte[] pdf = doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes();
                String pages = pdfPages(pdf);
                // the rectangle as a path, filled red, inside the 75 x 75 point picture
                assertTrue(java.util.regex.Pattern.compile("1 0 0 sc\n7\\.5 -7\\.5 m\n[^Q]*\nf\n").matcher(pages).find(), pages);
                assertFalse(new String(pdf, StandardCharsets.ISO_8859_1).contains("/Subtype /Image"), "drawn as an image");
                assertEquals(1, doc.getReportDefController().getReportObjectController().getReportObjectsByKind(
                        com.dranetor.sdk.occa.report.lib.ReportObjectKind.picture).size());
                if (pass == 0)
                {
                    doc.saveAs("metafile.rpt", dir.toString(), 1);
                    doc.close();
                    doc = new ReportClientDocument();
                    doc.open(dir.resolve("metafile.rpt").toString(), 0);
                }
            }
        }
        finally
        {
            doc.close();
        }
    }

    /** A picture in the report header exports to page-based Excel, before and after saveAs and open (the shape was
     * looked up by another id than the one it was given: the export failed): the sheet holds the rows and the
     * picture's drawing record, its shape showing the blip store's first picture (blip id property 260) anchored at
     * the first cell. */
    @Test
    void aReportWithAPictureExportsToPageBasedExcel(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception
    {
        java.awt.image.BufferedImage red = new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(red, "png", dir.resolve("red.png").toFile());
        ReportClientDocument doc = peopleReport();
        try
        {
            doc.getReportDefController().getReportObjectController().importPicture(dir.resolve("red.png").toString(),
                    doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0), 0, 0);
            for (int pass = 0; pass < 2; pass++)
            {
                byte[] xls = doc.getPrintOutputController().export(ReportExportFormat.MSExcel).readAllBytes();
                org.apache.poi.hssf.usermodel.HSSFWorkbook workbook = new org.apache.poi.hssf.usermodel.HSSFWorkbook(
                        new java.io.ByteArrayInputStream(xls));
                String cells = "";
                for (org.apache.poi.ss.usermodel.Row row : workbook.getSheetAt(0))
                    for (org.apache.poi.ss.usermodel.Cell cell : row)
                        cells += cell.toString().isEmpty() ? "" : cell + ";";
                assertTrue(cells.contains("Ann;10.0;") && cells.contains("Cid;5.0;") && cells.contains("30.0;"), cells);
                assertEquals(1, workbook.getAllPictures().size());
                // The shape's options (property 260 with the blip id flag, picture 1), then its client anchor record
                // (0xF010, 18 bytes): from column 0, row 0.
                String raw = new String(xls, StandardCharsets.ISO_8859_1);
                int options = raw.indexOf("\u0004\u0041\u0001\0\0\0");
                assertTrue(options > 0, "no picture shape in the drawing");
                assertTrue(raw.startsWith("\0\0\u0010\u00f0\u0012\0\0\0\0\0\0\0\0\0\0\0", options + 6));
                if (pass == 0)
                {
                    doc.saveAs("picture.rpt", dir.toString(), 1);
                    doc.close();
                    doc = new ReportClientDocument();
                    doc.open(dir.resolve("picture.rpt").toString(), 0);
                }
            }
        }
        finally
        {
            doc.close();
        }
    }

    public static class Wide
    {
        public String f1, f2, f3, f4, f5, f6, f7, f8;

        public Wide(String row)
        {
            f1 = row + "1"; f2 = row + "2"; f3 = row + "3"; f4 = row + "4"; f5 = row + "5"; f6 = row + "6"; f7 = row + "7"; f8 = row + "8";
        }
    }

    /** 8 fields in the details, the last one past the page's right edge, export to page-based Excel (before:
     * "Index -1 out of bounds" in the cell model's column assignment: the last field goes on to a second horizontal page,
     * starting left of its first column), each field of a row in its own column. */
    @Test
    void fieldsPastThePageEdgeExportToExcelEachInItsColumn() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            Table table = new Table();
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_javabeans.dll");
            table.setConnectionInfo(info);
            table.setName("wide_excel_rows");
            table.setAlias("wide_excel_rows");
            for (int f = 1; f <= 8; f++)
                table.getDataFields().add(field("f" + f, FieldValueType.stringField, 20));
            doc.getDatabaseController().addTable(table, null);
            doc.getDatabaseController().setDataSource(Arrays.asList(new Wide("a"), new Wide("b")), Wide.class, "wide_excel_rows", "wide_excel_rows");
            for (int f = 1; f <= 8; f++)
                doc.getReportDefController().getReportObjectController().add("{wide_excel_rows.f" + f + "}", "F" + f);
            byte[] xls = doc.getPrintOutputController().export(ReportExportFormat.MSExcel).readAllBytes();
            java.util.Map<String, Integer> columns = new java.util.HashMap<>();
            for (org.apache.poi.ss.usermodel.Row row : new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(xls)).getSheetAt(0))
                for (org.apache.poi.ss.usermodel.Cell cell : row)
                    if (cell.toString().matches("[ab]\\d"))
                        columns.putIfAbsent(cell.toString(), cell.getColumnIndex());
            assertEquals(16, columns.size(), columns.toString());
            for (int f = 1; f <= 8; f++)
            {
                assertEquals(columns.get("a" + f), columns.get("b" + f), columns.toString());
                if (f > 1)
                    assertTrue(columns.get("a" + f) > columns.get("a" + (f - 1)), columns.toString());
            }
        }
        finally
        {
            doc.close();
        }
    }

    @Test
    void exportsTheReportToPdfAndCsv() throws Exception
    {
        ReportClientDocument doc = peopleReport();
        try
        {
            assertEquals(1, doc.getDatabase().getTables().size());
            assertEquals("people", doc.getDatabase().getTables().getTable(0).getAlias());

            byte[] pdf = doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes();
            assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));
            // The page draws the names (the font files come from -DSystemFontPath, set in the pom's surefire argLine).
            String pages = pdfPages(pdf);
            assertTrue(pages.contains("(Ann)Tj"), pages);

            String csv = new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                    .readAllBytes(), StandardCharsets.UTF_8);
            // The rows in group order (A: Ann, Bob; B: Cid), each with its amount.
            int ann = csv.indexOf("Ann"), bob = csv.indexOf("Bob"), cid = csv.indexOf("Cid");
            assertTrue(ann >= 0 && ann < bob && bob < cid, csv);
            assertTrue(csv.indexOf("10", ann) > ann && csv.indexOf("20", bob) > bob && csv.indexOf("5", cid) > cid, csv);
        }
        finally
        {
            doc.close();
        }
    }

    @Test
    void exportsTheOtherListedFormatsWithTheValues() throws Exception
    {
        ReportClientDocument doc = peopleReport();
        try
        {
            for (ReportExportFormat format : new ReportExportFormat[] {ReportExportFormat.RTF, ReportExportFormat.MSWord,
                    ReportExportFormat.editableRTF, ReportExportFormat.text})
            {
                String text = new String(doc.getPrintOutputController().export(format).readAllBytes(),
                        StandardCharsets.ISO_8859_1);
                assertTrue(text.contains("Ann") && text.contains("10.00") && text.contains("30.00"), format + ": " + text);
            }
            // The workbooks and the report file are OLE files; the workbooks hold the names as UTF-16 strings.
            for (ReportExportFormat format : new ReportExportFormat[] {ReportExportFormat.MSExcel,
                    ReportExportFormat.recordToMSExcel, ReportExportFormat.priteRio})
            {
                String ole = new String(doc.getPrintOutputController().export(format).readAllBytes(),
                        StandardCharsets.ISO_8859_1);
                assertTrue(ole.startsWith("\u00d0\u00cf\u0011\u00e0") && (format == ReportExportFormat.priteRio
                        || ole.contains("A\0n\0n\0") && ole.contains("C\0i\0d\0")), format.toString());
            }
        }
        finally
        {
            doc.close();
        }
    }

    /** A CSV export of cancel_big (200,000 rows) runs in a second thread; once it reads the rows,
     * cancelProcessing from this thread returns without an exception (before: ConcurrentAccessException from the
     * document's thread guard) and stops it (the export ends with the cancel error, writing nothing); the next export
     * writes every row. */
    @Test
    void cancelProcessingFromAnotherThreadStopsALongExport() throws Exception
    {
        com.torvevia.reports.loader.OpenReportFileJobTest.sql("DROP TABLE IF EXISTS cancel_big", "CREATE TABLE cancel_big AS "
                + "SELECT g AS id, 'name ' || g AS name FROM generate_series(1, 200000) g");
        ReportClientDocument doc = com.torvevia.priterio.viewer.core.LinkedSubreportPagesJobTest.report("cancel_big", "id", "name");
        try
        {
            java.util.concurrent.CompletableFuture<byte[]> export = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
                try
                {
                    return doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes();
                }
                catch (Exception e)
                {
                    throw new java.util.concurrent.CompletionException(e);
                }
            });
            // getStatusVariables, refused before while the export ran, shows when it is reading the rows.
            while (!doc.getStatusVariables().containsKey("processed_records") && !export.isDone())
                Thread.sleep(20);
            assertFalse(export.isDone());
            doc.cancelProcessing();
            Throwable stopped = assertThrows(java.util.concurrent.ExecutionException.class, () -> export.get(60,
                    java.util.concurrent.TimeUnit.SECONDS)).getCause();
            assertTrue(stopped instanceof com.dranetor.sdk.occa.report.lib.ReportSDKCancelException, String.valueOf(stopped));
            String csv = new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                    .readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(200000, csv.split("\n").length);
            assertTrue(csv.contains("\"200,000\",\"name 200000\""), csv.substring(csv.length() - 100));
        }
        finally
        {
            doc.close();
            com.torvevia.reports.loader.OpenReportFileJobTest.sql("DROP TABLE IF EXISTS cancel_big");
        }
    }

    /** A cancel that comes while the export still opens the data source, before its first record, stops
     * it (before: the first pass reset the progress and dropped the cancel, and the export ran to its end). The query
     * of the CSV export in a second thread waits on a lock this test holds on cancel_small; cancelProcessing comes then,
     * and the lock is released: the export ends with the cancel error. A cancel while nothing runs does not stop the
     * next export, which prints every row. */
    @Test
    void cancelProcessingBeforeTheFirstRecordStopsTheExport() throws Exception
    {
        com.torvevia.reports.loader.OpenReportFileJobTest.sql("DROP TABLE IF EXISTS cancel_small", "CREATE TABLE cancel_small AS "
                + "SELECT g AS id, 'name ' || g AS name FROM generate_series(1, 3) g");
        ReportClientDocument doc = com.torvevia.priterio.viewer.core.LinkedSubreportPagesJobTest.report("cancel_small", "id", "name");
        try (java.sql.Connection lock = java.sql.DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest",
                "rpttest", "rpttest"))
        {
            lock.setAutoCommit(false);
            lock.createStatement().execute("LOCK TABLE cancel_small IN ACCESS EXCLUSIVE MODE");
            java.util.concurrent.CompletableFuture<byte[]> export = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
                try
                {
                    return doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes();
                }
                catch (Exception e)
                {
                    throw new java.util.concurrent.CompletionException(e);
                }
            });
            // Polled until the export's query waits on the lock: it has not read a record.
            java.sql.PreparedStatement waiting = lock.prepareStatement(
                    "SELECT count(*) FROM pg_locks WHERE relation = 'cancel_small'::regclass AND NOT granted");
            while (!export.isDone() && !(waiting.executeQuery().next() && waiting.getResultSet().getInt(1) > 0))
                Thread.sleep(20);
            assertFalse(export.isDone());
            doc.cancelProcessing();
            lock.rollback();
            Throwable stopped = assertThrows(java.util.concurrent.ExecutionException.class, () -> export.get(60,
                    java.util.concurrent.TimeUnit.SECONDS)).getCause();
            assertTrue(stopped instanceof com.dranetor.sdk.occa.report.lib.ReportSDKCancelException, String.valueOf(stopped));
            doc.cancelProcessing();
            assertEquals("\"id\",\"name\",1,\"name 1\"\n\"id\",\"name\",2,\"name 2\"\n\"id\",\"name\",3,\"name 3\"\n",
                    new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                            StandardCharsets.UTF_8));
        }
        finally
        {
            doc.close();
            com.torvevia.reports.loader.OpenReportFileJobTest.sql("DROP TABLE IF EXISTS cancel_small");
        }
    }
}

/*
 * Makes report edits through the SDK's controllers and checks them in the exported output. The
 * first test builds a people report over Java objects with a parameterised record filter, a
 * formula, a header text, a descending sort and a moved field, reads the CSV as the parameter
 * values change, and inflates the PDF streams to find a stroked rectangle. The box test reads
 * rectangle and text positions off the PDF page, with textY giving a string's baseline. Three
 * tests create PostgreSQL tables through OpenReportFileJobTest.sql, drop them in finally, compare
 * the CSV with rows queried over JDBC, and repeat the export after saveAs and open.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.application.ExportReportJobTest.Person;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.BoxObject;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.LineStyle;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.TextObject;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.data.FieldLinkOperator;
import com.dranetor.sdk.occa.report.data.TableJoin;
import com.dranetor.sdk.occa.report.data.TableJoinOperator;
import com.dranetor.sdk.occa.report.data.FieldLink;
import com.dranetor.sdk.occa.report.data.FieldLinks;
import com.dranetor.sdk.occa.report.definition.IParagraphTextElement;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.torvevia.priterio.viewer.core.LinkedSubreportPagesJobTest;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A new report changed through the SDK's controllers over the in-process adapter: a record filter, a formula field
 * placed in the details, a text object in the report header, a sort, and a field moved to another section; then a
 * group on the new formula and a box, seen in the PDF; and a box from the group header to the group footer. */
class ChangeReportJobTest
{
    /**
     * Rows Ann/A/10, Bob/A/20 and Cid/B/5: with the minimum at 6 Cid is filtered out, doubled
     * gives Bob 40.00 and Ann 20.00, and the descending sort on name puts Bob first.
     */
    @Test
    void filterFormulaTextSortAndMoveReachTheCsv() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        // newDocument runs before any controller is used, so the table and objects go into a new
        // empty report.
        doc.newDocument();
        try
        {
            Table table = new Table();
            ConnectionInfo info = new ConnectionInfo();
            // Marks the table's connection as the JavaBeans one, whose rows setDataSource supplies
            // below.
            info.getAttributes().put("Database DLL", "crdb_javabeans.dll");
            table.setConnectionInfo(info);
            table.setName("people");
            table.setAlias("people");
            // The fields are added in the order name, dept, amount; the sort below takes
            // getField(0), so name must stay first.
            for (String name : new String[] {"name", "dept", "amount"})
            {
                DBField field = new DBField();
                field.setName(name);
                field.setType(name.equals("amount") ? FieldValueType.numberField : FieldValueType.stringField);
                field.setLength(20);
                table.getDataFields().add(field);
            }
            doc.getDatabaseController().addTable(table, null);
            // The last two arguments name the table, matching the name and alias set on it above.
            doc.getDatabaseController().setDataSource(Arrays.asList(new Person("Ann", "A", 10), new Person("Bob", "A", 20),
                    new Person("Cid", "B", 5)), Person.class, "people", "people");
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            objects.add("{people.name}", "Name");
            DataDefController dataDef = doc.getDataDefController();
            // The record filter compares with a parameter, minimum 6.
            ParameterField minimum = new ParameterField();
            minimum.setName("minimum");
            minimum.setType(FieldValueType.numberField);
            dataDef.getParameterFieldController().add(minimum);
            // A parameter that nothing uses needs no value.
            ParameterField unused = new ParameterField();
            unused.setName("unused");
            unused.setType(FieldValueType.numberField);
            dataDef.getParameterFieldController().add(unused);
            // The filter names minimum before the parameter has a value; setCurrentValue then
            // gives it 6.0 ahead of the first export.
            dataDef.getRecordFilterController().setFormulaText("{people.amount} > {?minimum}");
            dataDef.getParameterFieldController().setCurrentValue("", "minimum", 6.0);
            dataDef.getFormulaFieldController().add("doubled", "{people.amount} * 2", FormulaSyntax.crystal);
            objects.add("{@doubled}", "Doubled");
            IReportDefinition definition = doc.getReportDefController().getReportDefinition();
            objects.add(new TextObject("Staff list"), definition.getReportHeaderArea().getSections().getSection(0), -1);
            Sort sort = new Sort();
            // Field 0 is name, so descendingOrder lists Bob ahead of Ann.
            sort.setSortField(doc.getDatabase().getTables().getTable(0).getDataFields().getField(0));
            sort.setDirection(SortDirection.descendingOrder);
            dataDef.getRecordSortController().add(-1, sort);
            // The department, last in the details, goes to the page header (its first record's value).
            objects.add("{people.dept}", "Dept");
            ReportObjects fields = objects.getReportObjectsByKind(ReportObjectKind.field);
            // Walks every field object to find the one bound to {people.dept} and moves it out of
            // the details into the page header's first section.
            for (int i = 0; i < fields.size(); i++)
                if ("{people.dept}".equals(((IFieldObject) fields.getReportObject(i)).getDataSourceName()))
                    objects.move(fields.getReportObject(i), definition.getPageHeaderArea().getSections().getSection(0), 0, 6000);

            // The export is an InputStream, read whole and decoded as UTF-8 so the checks can
            // search it as text.
            String csv = new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                    .readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(csv.contains("\"Staff list\""), csv);
            assertFalse(csv.contains("Cid"), csv);
            // indexOf gives -1 for a missing row; bob >= 0 requires Bob's row, and bob < ann fails
            // both when Ann comes first and when Ann is missing (bob < -1 cannot hold).
            int bob = csv.indexOf("\"Bob\",40.00"), ann = csv.indexOf("\"Ann\",20.00");
            assertTrue(bob >= 0 && bob < ann, csv);

            // Each new minimum queries the pushed rows again, from the first.
            for (double value : new double[] {15, 4})
            {
                dataDef.getParameterFieldController().setCurrentValue("", "minimum", value);
                csv = new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                        .readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(csv.contains("\"Bob\",40.00") && csv.contains("Ann") == (value < 10)
                        && csv.contains("Cid") == (value < 10), csv);
            }
            // A parameter added after those exports, used by the filter and given a value, applies at the next export.
            ParameterField maximum = new ParameterField();
            maximum.setName("maximum");
            maximum.setType(FieldValueType.numberField);
            dataDef.getParameterFieldController().add(maximum);
            // Minimum was last set to 4, so the filter reads amount > 4 and amount < 15: Ann (10)
            // and Cid (5) pass, Bob (20) does not.
            dataDef.getRecordFilterController().setFormulaText("{people.amount} > {?minimum} and {people.amount} < {?maximum}");
            dataDef.getParameterFieldController().setCurrentValue("", "maximum", 15.0);
            csv = new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                    .readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(csv.contains("Ann") && csv.contains("Cid") && !csv.contains("Bob"), csv);

            // The new formula can be grouped on, and a box in the report header is drawn on the PDF page (re ... S).
            dataDef.getGroupController().add(-1, "{@doubled}");
            BoxObject box = new BoxObject();
            box.setLineStyle(LineStyle.singleLine);
            // The box starts and ends in the report header's first section, 2000 wide and 100 high
            // from its origin.
            box.setEndSectionName(definition.getReportHeaderArea().getSections().getSection(0).getName());
            box.setRight(2000);
            box.setBottom(100);
            objects.add(box, definition.getReportHeaderArea().getSections().getSection(0), -1);
            // The summary info is edited on a clone and handed back through modifySummaryInfo, not
            // changed in place.
            ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
            summaryInfo.setTitle("People");
            doc.modifySummaryInfo(summaryInfo);
            byte[] pdf = doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes();
            // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets into pdf
            // and can start the inflater.
            String raw = new String(pdf, StandardCharsets.ISO_8859_1), page = "";
            // For each /FlateDecode, the data starts after the newline that follows the next
            // stream keyword; InflaterInputStream stops at the end of the deflate data, so the
            // bytes after it are not read.
            for (int at = raw.indexOf("/FlateDecode"); at >= 0; at = raw.indexOf("/FlateDecode", at + 1))
            {
                int start = raw.indexOf('\n', raw.indexOf("stream", at)) + 1;
                page += new String(new InflaterInputStream(new ByteArrayInputStream(pdf, start, pdf.length - start))
                        .readAllBytes(), StandardCharsets.ISO_8859_1);
            }
            // In PDF content, re appends a rectangle and S strokes it, so " re\nS" shows a box
            // outline was drawn.
            assertTrue(page.contains(" re\nS"), page);
        }
        finally
        {
            doc.close();
        }
    }

    /** A box given its right and bottom (no width), from the group header to the group footer, is drawn round each
     * group (before: once, zero wide, from the first group's header to the last group's footer): 4480 twips wide, its
     * 20-twip line drawn inside, so the stroked rectangle is (4480 - 20) / 20 = 223 pt wide. */
    @Test
    void aBoxFromTheGroupHeaderToTheGroupFooterIsDrawnRoundEachGroup() throws Exception
    {
        // peopleReport has group header and footer areas at index 0; the four rows make two
        // groups, A (Ann, Bob) and B (Cid, Dan).
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            doc.getDatabaseController().setDataSource(Arrays.asList(new Person("Ann", "A", 10), new Person("Bob", "A", 20),
                    new Person("Cid", "B", 5), new Person("Dan", "B", 10)), Person.class, "people", "people");
            IReportDefinition definition = doc.getReportDefController().getReportDefinition();
            ISection header = definition.getGroupHeaderArea(0).getSections().getSection(0);
            BoxObject box = new BoxObject();
            box.setLineStyle(LineStyle.singleLine);
            // The start and end sections are set apart, header to footer, so the box spans each
            // group's rows.
            box.setSectionName(header.getName());
            box.setEndSectionName(definition.getGroupFooterArea(0).getSections().getSection(0).getName());
            box.setLeft(20);
            box.setTop(20);
            box.setRight(4500);
            box.setBottom(180);
            doc.getReportDefController().getReportObjectController().add(box, header, -1);
            String page = ExportReportJobTest.pdfPages(doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes());
            // Captures x, top y, width and height of each stroked rectangle; y and height are
            // negative as the page is written, so a larger y is higher on the page.
            Matcher rect = Pattern.compile("([\\d.]+) (-[\\d.]+) (-?[\\d.]+) (-[\\d.]+) re\nS").matcher(page);
            double previousBottom = 0;
            // Each pair is the group's name and its last row as PDF literal strings, parentheses
            // included, as textY looks them up.
            for (String[] group : new String[][] { {"(A)", "(Bob)"}, {"(B)", "(Dan)"} })
            {
                assertTrue(rect.find(), page);
                assertEquals(223, Double.parseDouble(rect.group(3)), 0.01, rect.group());
                // bottom = top + height, and height is negative, so bottom lies below top.
                double top = Double.parseDouble(rect.group(2)), bottom = top + Double.parseDouble(rect.group(4));
                // From above the group's name, below the box before it, to below the group's last row.
                assertTrue(top > textY(page, group[0]) && top < previousBottom && bottom < textY(page, group[1]),
                        rect.group() + "\n" + page);
                previousBottom = bottom;
            }
            // No third rectangle: exactly one box per group.
            assertFalse(rect.find(), page);
        }
        finally
        {
            doc.close();
        }
    }

    /** With the undo manager disabled (getUndoManager().enable(false)) a record filter, a group, a text's
     * new text and a joined table are applied whole without undo units (before: each threw UnsupportedOperationException
     * from UndoManager.record, the group without its header); the CSV shows SQL's rows under their group headers, new
     * and after saveAs and open. */
    @Test
    void withUndoDisabledChangesApplyWholeAndSave(@TempDir Path dir) throws Exception
    {
        // Sales with amount > 6 are ids 1, 2, 4 and 5; the join adds Ann for East and Bob for
        // West.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS no_undo_sale", "DROP TABLE IF EXISTS no_undo_region",
            "CREATE TABLE no_undo_sale (id integer, region varchar(10), amount integer)",
            "INSERT INTO no_undo_sale VALUES (1, 'West', 10), (2, 'East', 20), (3, 'West', 5), (4, 'East', 7), (5, 'West', 30)",
            "CREATE TABLE no_undo_region (region varchar(10), manager varchar(10))",
            "INSERT INTO no_undo_region VALUES ('East', 'Ann'), ('West', 'Bob')");
        String sql = "";
        // Builds the expected CSV: each line the title text and the two quoted labels, then
        // region, id and manager, ordered by region then id as the grouped report lists them.
        try (java.sql.Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest", "rpttest", "rpttest");
                ResultSet rs = c.createStatement().executeQuery("SELECT s.region, s.id, r.manager FROM no_undo_sale s JOIN no_undo_region r"
                        + " ON r.region = s.region WHERE s.amount > 6 ORDER BY s.region, s.id"))
        {
            while (rs.next())
                sql += "\"Sales by region\",\"id\",\"Manager\",\"" + rs.getString(1) + "\"," + rs.getInt(2) + ",\"" + rs.getString(3) + "\"\n";
        }
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("no_undo_sale", "id");
        try
        {
            ISection header = doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0);
            // This text is added while undo is still on; every change after the next line is made
            // with it off.
            doc.getReportDefController().getReportObjectController().add(new TextObject("Sales"), header, -1);
            doc.getUndoManager().enable(false);
            doc.getDataDefController().getRecordFilterController().setFormulaText("{no_undo_sale.amount} > 6");
            doc.getDataDefController().getGroupController().add(-1, "{no_undo_sale.region}");
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            ITextObject title = (ITextObject) objects.getReportObjectsByKind(ReportObjectKind.text).get(0);
            // The clone's first paragraph element gets the new text and modify swaps it in for the
            // live title.
            ITextObject renamed = (ITextObject) title.clone(true);
            ((IParagraphTextElement) renamed.getParagraphs().get(0).getParagraphElements().get(0)).setText("Sales by region");
            objects.modify(title, renamed);
            Table region = new Table();
            // The joined table reuses the first table's connection, so both are read from the same
            // database.
            region.setConnectionInfo(doc.getDatabase().getTables().getTable(0).getConnectionInfo());
            region.setName("no_undo_region");
            region.setQualifiedName("public.no_undo_region");
            region.setAlias("no_undo_region");
            doc.getDatabaseController().addTable(region, null);
            FieldLink link = new FieldLink();
            // In the column order created above, sale's field 1 and region's field 0 are both
            // region, the join's equal link.
            link.setFromField(doc.getDatabase().getTables().getTable(0).getDataFields().getField(1));
            link.setToField(doc.getDatabase().getTables().getTable(1).getDataFields().getField(0));
            link.setLinkOperator(FieldLinkOperator.equalLink);
            FieldLinks links = new FieldLinks();
            links.add(link);
            TableJoin join = new TableJoin();
            join.setSourceTableAlias("no_undo_sale");
            join.setTargetTableAlias("no_undo_region");
            join.setJoinOperator(TableJoinOperator.innerJoin);
            join.setFieldLinks(links);
            doc.getDatabaseController().addTableJoin(join);
            objects.add("{no_undo_region.manager}", "Manager");
            doc.checkDatabaseAndUpdate();
            // The undo list has nothing to undo, yet getIsModified still reports the report as
            // edited.
            assertFalse(doc.getUndoManager().iterUndoable().hasNext());
            assertTrue(doc.getIsModified());
            String csv = new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                    .readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
            // trim drops the export's trailing line break, and one newline is added back to match
            // the last line of sql.
            assertEquals(sql, csv.trim() + "\n");
            doc.saveAs("no_undo.rpt", dir.toString(), 1);
            // doc is closed and reassigned to the reopened report, so the finally block closes the
            // report that is open at that point.
            doc.close();
            doc = new ReportClientDocument();
            doc.open(dir.resolve("no_undo.rpt").toString(), 0);
            assertEquals("Sales by region", ((ITextObject) doc.getReportDefController().getReportObjectController()
                    .getReportObjectsByKind(ReportObjectKind.text).get(0)).getText());
            // The reopened report must export the same CSV, so the filter, group, new text and
            // join survive the file.
            assertEquals(csv, new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                    .readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n"));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS no_undo_sale", "DROP TABLE IF EXISTS no_undo_region");
        }
    }

    /** With the undo manager disabled, DatabaseController.removeTable of a table added without a join or
     * fields removes it without an undo unit (before: UnsupportedOperationException from UndoManager.open, the table
     * kept); the CSV shows SQL's rows and the report saved with saveAs opens again with the one table. */
    @Test
    void withUndoDisabledRemoveTableRemovesItAndSaves(@TempDir Path dir) throws Exception
    {
        // The region table is only added and removed; the expected CSV holds sale's three rows
        // with the id and amount labels.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS no_undo_rm_sale", "DROP TABLE IF EXISTS no_undo_rm_region",
            "CREATE TABLE no_undo_rm_sale (id integer, amount integer)", "INSERT INTO no_undo_rm_sale VALUES (1, 10), (2, 20), (3, 5)",
            "CREATE TABLE no_undo_rm_region (region varchar(10))", "INSERT INTO no_undo_rm_region VALUES ('East')");
        String sql = "";
        try (java.sql.Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest", "rpttest", "rpttest");
                ResultSet rs = c.createStatement().executeQuery("SELECT id, amount FROM no_undo_rm_sale ORDER BY id"))
        {
            while (rs.next())
                sql += "\"id\",\"amount\"," + rs.getInt(1) + "," + rs.getInt(2) + "\n";
        }
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("no_undo_rm_sale", "id", "amount");
        try
        {
            Table region = new Table();
            region.setConnectionInfo(doc.getDatabase().getTables().getTable(0).getConnectionInfo());
            region.setName("no_undo_rm_region");
            region.setQualifiedName("public.no_undo_rm_region");
            region.setAlias("no_undo_rm_region");
            // The table is added while undo is on; only the removal below is made with undo off.
            doc.getDatabaseController().addTable(region, null);
            doc.getUndoManager().enable(false);
            doc.getDatabaseController().removeTable("no_undo_rm_region");
            // Only the sale table is left, and the CSV below must show nothing of the removed one.
            assertEquals(1, doc.getDatabase().getTables().size());
            String csv = new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                    .readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
            assertEquals(sql, csv.trim() + "\n");
            doc.saveAs("no_undo_rm.rpt", dir.toString(), 1);
            doc.close();
            doc = new ReportClientDocument();
            doc.open(dir.resolve("no_undo_rm.rpt").toString(), 0);
            // The saved file also holds the one table.
            assertEquals(1, doc.getDatabase().getTables().size());
            assertEquals(csv, new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                    .readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n"));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS no_undo_rm_sale", "DROP TABLE IF EXISTS no_undo_rm_region");
        }
    }

    /** One enableBuiltinControllers() with no disable before it leaves the controllers enabled (before: the
     * count went to -1, the controllers read disabled and the SDK's own copies went back as user edits: the add failed
     * "Object name is duplicate", undo and redo failed, the formula and the group were refused as duplicates, a live
     * edit was dropped); a field's add, undo and redo, a formula, a group and a live edit print, also after saveAs and open. */
    @Test
    void oneEnableWithNoDisableBeforeItKeepsChangesWorking(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS enabled_ctl_sale", "CREATE TABLE enabled_ctl_sale (region varchar(10), amount integer)",
            "INSERT INTO enabled_ctl_sale VALUES ('West', 10), ('East', 20)");
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("enabled_ctl_sale", "region");
        try
        {
            // A single enable with no disable before it; the adds, undo and redo below must still
            // work.
            doc.enableBuiltinControllers();
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            objects.add("{enabled_ctl_sale.amount}", "amount");
            // Undoes the field add and redoes it, so the export shows the amount column again.
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            doc.getUndoManager().redoTo(doc.getUndoManager().getLastRedoUnit());
            // fy is amount * 3: East 20 gives 60.00 and West 10 gives 30.00.
            doc.getDataDefController().getFormulaFieldController().add("fy", "{enabled_ctl_sale.amount} * 3", FormulaSyntax.crystal);
            objects.add("{@fy}", "fy");
            doc.getDataDefController().getGroupController().add(-1, "{enabled_ctl_sale.region}");
            // A live edit on the section's format, made without a controller call; the export must
            // still apply it.
            doc.getReportDefController().getReportDefinition().getPageHeaderArea().getSections().getSection(0).getFormat()
                    .setEnableSuppress(true);
            String csv = new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                    .readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
            // Each line holds region twice, then amount and fy; the region group lists East before
            // West.
            assertEquals("\"East\",\"East\",20,60.00\n\"West\",\"West\",10,30.00", csv.trim());
            doc.saveAs("enabled_ctl.rpt", dir.toString(), 1);
            doc.close();
            doc = new ReportClientDocument();
            doc.open(dir.resolve("enabled_ctl.rpt").toString(), 0);
            // Logs on to the database account before exporting the reopened report.
            doc.getDatabaseController().logon("rpttest", "rpttest");
            assertEquals(csv, new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                    .readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n"));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS enabled_ctl_sale");
        }
    }

    /** The y (baseline) of the text matrix of the first string on a page stream that starts with shown. */
    private static double textY(String page, String shown)
    {
        // The text before the first place shown appears, cut back to the last " Tm" (text matrix a
        // b c d e f Tm); its last space-separated number is f, the y. For "1 0 0 1 36 -120.5 Tm
        // (A)" this gives -120.5. A missing string makes indexOf -1 and substring throws.
        String before = page.substring(0, page.indexOf(shown));
        before = before.substring(0, before.lastIndexOf(" Tm"));
        return Double.parseDouble(before.substring(before.lastIndexOf(' ') + 1));
    }
}

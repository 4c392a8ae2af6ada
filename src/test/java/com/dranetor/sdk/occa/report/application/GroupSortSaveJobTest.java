package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.DataConditionFormula;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulaType;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.data.TopNSort;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.reportsource.RequestContext;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Group sorts changed through the SDK on a PostgreSQL report (groups A 7, B 10, C 4 by the sum of the prices), each
 * seen in the next CSV export, before and after saveAs and open; a report with two groups saves and opens again. */
class GroupSortSaveJobTest
{
    @BeforeEach
    void createData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xsort_stock",
            "CREATE TABLE xsort_stock (name varchar(20), category varchar(20), region varchar(20), price numeric(10,2))",
            "INSERT INTO xsort_stock VALUES ('pen', 'A', 'N', 2), ('cap', 'B', 'S', 1), ('ink', 'A', 'S', 5),"
                    + " ('mug', 'B', 'N', 9), ('jar', 'C', 'N', 4)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xsort_stock");
    }

    /** A new report on the PostgreSQL table of that name. */
    private static ReportClientDocument tableReport(String name) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        doc.getDatabaseController().addTable(table(name), null);
        return doc;
    }

    /** The PostgreSQL table of that name, its fields to be read from the database unless given. */
    private static Table table(String name)
    {
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName(name);
        table.setAlias(name);
        return table;
    }

    private static ReportClientDocument stockReport() throws Exception
    {
        return stockReport("xsort_stock", "{xsort_stock.category}");
    }

    private static ReportClientDocument stockReport(String tableName, String groupField) throws Exception
    {
        ReportClientDocument doc = tableReport(tableName);
        doc.getReportDefController().getReportObjectController().add("{" + tableName + ".name}", "Name");
        doc.getDataDefController().getGroupController().add(-1, groupField);
        return doc;
    }

    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                .readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The group names of the CSV's rows, in order. */
    private static String groups(ReportClientDocument doc) throws Exception
    {
        StringBuilder names = new StringBuilder();
        for (String row : csv(doc).split("\r?\n"))
            names.append(row.split(",")[1].replace("\"", ""));
        return names.toString();
    }

    private static ReportClientDocument saveAndOpen(ReportClientDocument doc, Path dir, String name) throws Exception
    {
        doc.saveAs(name, dir.toString(), 1);
        doc.close();
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve(name).toString(), 0);
        back.getDatabaseController().logon("rpttest", "rpttest");
        return back;
    }

    /** Adds the sum of the field to the footer of the group at that index (-1: the report footer, a grand total). */
    private static void addSum(ReportClientDocument doc, String field, int group) throws Exception
    {
        DataDefController dataDef = doc.getDataDefController();
        SummaryField sum = new SummaryField();
        sum.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField(
                field, FieldDisplayNameType.formulaName, Locale.ENGLISH));
        sum.setOperation(SummaryOperation.sum);
        if (group >= 0)
            sum.setGroup(dataDef.getDataDefinition().getGroups().getGroup(group));
        dataDef.getSummaryFieldController().add(-1, sum);
    }

    /** Groups on the category and the region, the sum of the prices in both group footers and a grand total: saveAs
     * saves it (before: "The saved data could not be converted", the grand total's summary info had taken the category
     * sum's field as its own) and, opened again, its saved data gives the CSV it gave before saving. */
    @Test
    void twoGroupsWithSumsAndAGrandTotalAreSavedAndOpenedAgain(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = stockReport();
        try
        {
            DataDefController dataDef = doc.getDataDefController();
            dataDef.getGroupController().add(-1, "{xsort_stock.region}");
            for (int group = -1; group < 2; group++)
                addSum(doc, "{xsort_stock.price}", group);
            String before = csv(doc);
            assertTrue(before.contains("\"A\",\"S\",\"ink\",5.00,7.00,21.00"), before);
            doc = saveAndOpen(doc, dir, "totals.rpt");
            assertEquals(before, csv(doc));
        }
        finally
        {
            doc.close();
        }
    }

    /** The page count of a new report asked through a report source that the caller lets go (getLastPageNumber), the
     * source collected and finalized (as a large report's memory use makes it): the document still exports, saves and
     * closes, and opens again with the same CSV (before: the source's finalizer closed the caller's document, whose
     * every later call failed with "The document is closed" or "closing"). */
    @Test
    void aReportSourceLetGoLeavesItsDocumentUsable(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = stockReport();
        try
        {
            assertEquals(1, doc.getReportSource().getLastPageNumber(new RequestContext()));
            System.gc();
            System.runFinalization();
            String before = csv(doc);
            doc = saveAndOpen(doc, dir, "lastpage.rpt");
            assertEquals(before, csv(doc));
        }
        finally
        {
            doc.close();
        }
    }

    /** Groups on the region (R0-R7, 500 rows each) and the city (10 a region) with the sum of the amounts in both
     * footers; the top 5 cities of each region by their sum are kept and the others discarded: each region's footer
     * still sums all its rows, as SQL gives them (before: its rows plus those of its discarded cities once more, R0
     * 34,800.00 for 24,000.00: the others group gathering the cut cities added their sums to the region again). */
    @Test
    void regionTotalsUnderATopNCityGroupCountEachRowOnce() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS top_n_city_sales", "CREATE TABLE top_n_city_sales AS SELECT 'R' || (g % 8) AS region,"
                + " 'C' || (g % 80) AS city, (g % 100)::numeric(10,2) AS amount FROM generate_series(0, 3999) g");
        ReportClientDocument doc = tableReport("top_n_city_sales");
        try
        {
            DataDefController dataDef = doc.getDataDefController();
            dataDef.getGroupController().add(-1, "{top_n_city_sales.region}");
            dataDef.getGroupController().add(-1, "{top_n_city_sales.city}");
            addSum(doc, "{top_n_city_sales.amount}", 0);
            addSum(doc, "{top_n_city_sales.amount}", 1);
            TopNSort top5 = new TopNSort();
            top5.setSortField((SummaryField) dataDef.getDataDefinition().getSummaryFields().getField(1));
            top5.setDirection(SortDirection.topNOrder);
            top5.setNIndividualGroups(5);
            top5.setDiscardOthers(true);
            dataDef.getGroupSortController().modify(1, top5);
            String csv = csv(doc);
            for (String row : csv.split("\r?\n"))
            {
                int region = row.charAt(2) - '0'; // SQL: 24,000.00 for R0 and R4, 24,500.00 for R1 and R5, ...
                assertTrue(row.endsWith(String.format(Locale.US, ",\"%,d.00\"", 24000 + 500 * (region % 4))), row);
            }
            assertTrue(csv.contains("\"R7\",\"C79\""), csv);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE top_n_city_sales");
        }
    }

    @Test
    void theGroupsSortedByTheirSumTurnAscendingAndBackToTheirNames(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = stockReport();
        try
        {
            DataDefController dataDef = doc.getDataDefController();
            SummaryField sum = new SummaryField();
            sum.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField(
                    "{xsort_stock.price}", FieldDisplayNameType.formulaName, Locale.ENGLISH));
            sum.setOperation(SummaryOperation.sum);
            sum.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
            dataDef.getSummaryFieldController().add(-1, sum);
            Sort bySum = new Sort();
            bySum.setSortField(dataDef.getDataDefinition().getSummaryFields().getField(0));
            bySum.setDirection(SortDirection.descendingOrder);
            dataDef.getGroupSortController().modify(0, bySum);
            assertEquals("BBAAC", groups(doc));

            doc = saveAndOpen(doc, dir, "bysum.rpt");
            dataDef = doc.getDataDefController();
            assertEquals("BBAAC", groups(doc));
            dataDef.getGroupSortController().modifySortDirection(0, SortDirection.ascendingOrder);
            assertEquals("CAABB", groups(doc));
            TopNSort bottomOne = new TopNSort();
            bottomOne.setSortField((SummaryField) dataDef.getDataDefinition().getSummaryFields().getField(0));
            bottomOne.setDirection(SortDirection.bottomNOrder);
            bottomOne.setNIndividualGroups(1);
            bottomOne.setDiscardOthers(true);
            dataDef.getGroupSortController().modify(0, bottomOne);
            assertEquals("C", groups(doc));
            Sort byName = new Sort();
            byName.setSortField(dataDef.getDataDefinition().getGroups().getGroup(0).getConditionField());
            byName.setDirection(SortDirection.ascendingOrder);
            dataDef.getGroupSortController().modify(0, byName);
            assertEquals("AABBC", groups(doc));
        }
        finally
        {
            doc.close();
        }
    }

    /** A group named by a group name formula saves (before: "Group #{0} Name is not found in v12
     * document") and opens again with the same names; the summary info's keywords reach the PDF (before: no /Keywords). */
    @Test
    void aCustomGroupNameFormulaIsSavedAndOpenedAndTheKeywordsReachThePdf(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = stockReport();
        try
        {
            ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
            summaryInfo.setTitle("Stock"); // the PDF export needs one
            summaryInfo.setKeywords("stock, categories");
            doc.modifySummaryInfo(summaryInfo);
            IGroup group = (IGroup) doc.getDataDefController().getDataDefinition().getGroups().getGroup(0).clone(true);
            DataConditionFormula name = new DataConditionFormula();
            name.setText("\"Category \" & {xsort_stock.category}");
            group.getOptions().getConditionFormulas().setFormula(GroupOptionsConditionFormulaType.groupName, name);
            doc.getDataDefController().getGroupController().modify(0, group);
            String before = csv(doc);
            assertTrue(before.contains("\"Category A\",\"pen\""), before);
            doc = saveAndOpen(doc, dir, "named.rpt");
            assertEquals(before, csv(doc));
            String pdf = new String(doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes(),
                    StandardCharsets.ISO_8859_1);
            assertTrue(pdf.contains("/Keywords (stock, categories)") && pdf.contains("/Title (Category C)"), pdf);
        }
        finally
        {
            doc.close();
        }
    }

    /** A group name formula removed, the next CSV names the groups by their values (before: the old names
     * stayed until a refresh). */
    @Test
    void aCustomGroupNameRemovedNamesTheGroupsByTheirValues() throws Exception
    {
        ReportClientDocument doc = stockReport();
        try
        {
            GroupController groups = doc.getDataDefController().getGroupController();
            IGroup group = (IGroup) doc.getDataDefController().getDataDefinition().getGroups().getGroup(0).clone(true);
            DataConditionFormula name = new DataConditionFormula();
            name.setText("\"Category \" & {xsort_stock.category}");
            group.getOptions().getConditionFormulas().setFormula(GroupOptionsConditionFormulaType.groupName, name);
            groups.modify(0, group);
            assertTrue(csv(doc).contains("\"Category A\",\"pen\""));
            group = (IGroup) group.clone(true);
            group.getOptions().getConditionFormulas().setFormula(GroupOptionsConditionFormulaType.groupName, null);
            groups.modify(0, group);
            String csv = csv(doc);
            assertTrue(csv.contains("\"A\",\"pen\"") && !csv.contains("Category"), csv);
        }
        finally
        {
            doc.close();
        }
    }

    @Test
    void twoGroupsReorderedAreSavedAndOpenedAgain(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = stockReport();
        try
        {
            GroupController groups = doc.getDataDefController().getGroupController();
            groups.add(-1, "{xsort_stock.region}");
            groups.move(1, 0);
            assertEquals("NNNSS", groups(doc));
            doc = saveAndOpen(doc, dir, "twogroups.rpt");
            assertEquals("NNNSS", groups(doc));
            doc.getDataDefController().getGroupController().move(1, 0);
            assertEquals("AABBC", groups(doc));
        }
        finally
        {
            doc.close();
        }
    }

    /** Sales by region (Central 300, East 180, North 80, West 80, South 10) grouped on the region with the sum of the
     * amounts, its groups sorted by the given top or bottom N sort of that sum. */
    private static ReportClientDocument salesByRegion(int n, SortDirection direction, boolean discard, boolean ties)
            throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS bottom_ties_sales",
            "CREATE TABLE bottom_ties_sales (name varchar(20), region varchar(20), amount numeric(10,2))",
            "INSERT INTO bottom_ties_sales VALUES ('a', 'Central', 200), ('b', 'Central', 100), ('c', 'East', 180),"
                    + " ('d', 'North', 80), ('e', 'West', 80), ('f', 'South', 10)");
        ReportClientDocument doc = stockReport("bottom_ties_sales", "{bottom_ties_sales.region}");
        DataDefController dataDef = doc.getDataDefController();
        SummaryField sum = new SummaryField();
        sum.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField(
                "{bottom_ties_sales.amount}", FieldDisplayNameType.formulaName, Locale.ENGLISH));
        sum.setOperation(SummaryOperation.sum);
        sum.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
        dataDef.getSummaryFieldController().add(-1, sum);
        TopNSort topN = new TopNSort();
        topN.setSortField((SummaryField) dataDef.getDataDefinition().getSummaryFields().getField(0));
        topN.setDirection(direction);
        topN.setNIndividualGroups(n);
        topN.setDiscardOthers(discard);
        topN.setWithTies(ties);
        topN.setNotInTopBottomName("Others");
        dataDef.getGroupSortController().modify(0, topN);
        return doc;
    }

    /** The group names in the text export's group headers, in order, separated by spaces. */
    private static String regions(ReportClientDocument doc) throws Exception
    {
        String text = new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                StandardCharsets.ISO_8859_1);
        StringBuilder names = new StringBuilder();
        for (String line : text.split("\r?\n"))
            if (line.trim().matches("Central|East|North|West|South|Others"))
                names.append(names.length() == 0 ? "" : " ").append(line.trim());
        return names.toString();
    }

    /** Top 2 with the others kept as "Others": the Others group stays after saveAs, open and a refresh. */
    @Test
    void theOthersGroupOfATopNStaysAfterARefresh(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = salesByRegion(2, SortDirection.topNOrder, false, false);
        try
        {
            assertEquals("Central East Others", regions(doc));
            doc = saveAndOpen(doc, dir, "top.rpt");
            assertEquals("Central East Others", regions(doc));
            doc.getRowsetController().refresh();
            assertEquals("Central East Others", regions(doc));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS bottom_ties_sales");
        }
    }

    /** Bottom 2 with ties and the others discarded keeps both groups tied at 80 and its discard setting, before
     * saving, from saved data and after a refresh. */
    @Test
    void aBottomNWithTiesKeepsEveryTiedGroupThroughSaveAndRefresh(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = salesByRegion(2, SortDirection.bottomNOrder, true, true);
        try
        {
            assertEquals("South North West", regions(doc));
            doc = saveAndOpen(doc, dir, "bottom.rpt");
            TopNSort sort = (TopNSort) doc.getDataDefController().getDataDefinition().getSorts().getSort(0);
            assertTrue(sort.getDiscardOthers() && sort.getWithTies());
            assertEquals("South North West", regions(doc));
            doc.getRowsetController().refresh();
            assertEquals("South North West", regions(doc));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS bottom_ties_sales");
        }
    }

    /** 3000 rows (several saved-data batches) with texts of varied lengths and NULLs: a record sort (id descending)
     * added to the reopened report is saved with saveAs and opened again with its rows in that order, each with its
     * own text (before: they came back in their stored order, id 1 first; the saved sort index was complete, and the
     * converter's record provider reported that as a sort still needed, so the index went unused). */
    @Test
    void aRecordSortAddedToAReopenedReportOfManyRowsKeepsItsOrderThroughSaveAs(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS many_rows_notes", "CREATE TABLE many_rows_notes AS SELECT g AS id,"
                + " CASE WHEN g % 11 > 0 THEN repeat('w' || g || ' ', g % 90) END AS notes FROM generate_series(1, 3000) g");
        ReportClientDocument doc = tableReport("many_rows_notes");
        try
        {
            doc.getReportDefController().getReportObjectController().add("{many_rows_notes.id}", "Id");
            doc.getReportDefController().getReportObjectController().add("{many_rows_notes.notes}", "Notes");
            csv(doc); // the report's saved data
            doc = saveAndOpen(doc, dir, "notes.rpt");
            Sort sort = new Sort();
            sort.setSortField(doc.getDatabase().getTables().getTable(0).getDataFields().findField("{many_rows_notes.id}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH));
            sort.setDirection(SortDirection.descendingOrder);
            doc.getDataDefController().getRecordSortController().add(-1, sort);
            String sorted = csv(doc);
            assertTrue(sorted.startsWith("\"Id\",\"Notes\",\"3,000\",\"w3000 w3000 "), sorted.substring(0, 100));
            doc = saveAndOpen(doc, dir, "sorted.rpt");
            assertEquals(sorted, csv(doc));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS many_rows_notes");
        }
    }

    /** A text column declared as a memo field, beside the id, with a long text, a short one and a NULL, and
     * a record sort on a timestamp descending: the CSV from the saved data after saveAs and open is the CSV before
     * saving, each row with its own text. */
    @Test
    void memoValuesOfEveryLengthComeBackOnTheirOwnRows(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS memo_lengths",
            "CREATE TABLE memo_lengths (id integer, ts timestamp, notes text)",
            "INSERT INTO memo_lengths VALUES (1, '2026-01-05 10:00', repeat('long text ', 41)), (2, '2026-01-20 11:00',"
                    + " 'short text'), (3, '2026-02-03 12:00', NULL), (4, '2026-02-14 13:00', 'fourth')");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            Table table = table("memo_lengths");
            String[] names = {"id", "ts", "notes"};
            FieldValueType[] types = {FieldValueType.int32sField, FieldValueType.dateTimeField,
                    FieldValueType.persistentMemoField};
            for (int i = 0; i < names.length; i++)
            {
                DBField field = new DBField();
                field.setName(names[i]);
                field.setType(types[i]);
                field.setLength(i < 2 ? 8 : 65534);
                table.getDataFields().add(field);
            }
            doc.getDatabaseController().addTable(table, null);
            doc.getReportDefController().getReportObjectController().add("{memo_lengths.id}", "Id");
            doc.getReportDefController().getReportObjectController().add("{memo_lengths.notes}", "Notes");
            Sort sort = new Sort();
            sort.setSortField(doc.getDatabase().getTables().getTable(0).getDataFields().findField("{memo_lengths.ts}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH));
            sort.setDirection(SortDirection.descendingOrder);
            doc.getDataDefController().getRecordSortController().add(-1, sort);
            String before = csv(doc);
            assertTrue(before.contains(",2,\"short text\"") && before.contains(",3,\n"), before);
            doc = saveAndOpen(doc, dir, "memo.rpt");
            assertEquals(before, csv(doc));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS memo_lengths");
        }
    }

    /** A string field declared 5 holding 5-, 4- and 2-character values beside a memo, and a string declared
     * 20 holding a value longer than that: the CSV from the saved data after saveAs and open is the CSV before saving
     * (before: saveAs failed on the odd size, or without assertions a value ran on into the fields after it). */
    @Test
    void stringsFillingOrPassingTheirDeclaredLengthComeBackFromSavedData(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS declared_len",
            "CREATE TABLE declared_len (id integer, c_vc varchar(5), c_text text, c_name varchar(20))",
            "INSERT INTO declared_len VALUES (1, 'ab', repeat('long text ', 41), 'first'), (2, 'xyzzy', 'short text',"
                    + " 'second name'), (3, 'xyzz', 'third text', 'third'), (4, 'xyzzy', NULL, 'fourth')");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            Table table = table("declared_len");
            String[] names = {"id", "c_vc", "c_text", "c_name"};
            FieldValueType[] types = {FieldValueType.int32sField, FieldValueType.stringField,
                    FieldValueType.persistentMemoField, FieldValueType.stringField};
            int[] lengths = {4, 5, 65534, 20};
            for (int i = 0; i < names.length; i++)
            {
                DBField field = new DBField();
                field.setName(names[i]);
                field.setType(types[i]);
                field.setLength(lengths[i]);
                table.getDataFields().add(field);
            }
            doc.getDatabaseController().addTable(table, null);
            for (int i = 1; i < names.length; i++)
                doc.getReportDefController().getReportObjectController().add("{declared_len." + names[i] + "}", names[i]);
            String before = csv(doc);
            assertTrue(before.contains("\"xyzzy\",\"short text\",\"second name\""), before);
            doc = saveAndOpen(doc, dir, "mm.rpt");
            assertEquals(before, csv(doc));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS declared_len");
        }
    }

    /** A record sort on a 300-character string formula: the CSV from the saved data after saveAs and open,
     * and after a second saveAs and open, is the CSV before saving (before: 'Cannot fetch the value of the field c300.',
     * the formula values' spill stream was looked for by its bare name, not the key it is written under). */
    @Test
    void aSortOnALongStringFormulaComesBackFromSavedData(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS long_sort_str", "CREATE TABLE long_sort_str (id integer, name varchar(7))",
            "INSERT INTO long_sort_str VALUES (1, 'zed'), (2, 'amy'), (3, 'kim')");
        ReportClientDocument doc = tableReport("long_sort_str");
        try
        {
            doc.getDataDefController().getFormulaFieldController().add("c300",
                    "{long_sort_str.name} & ReplicateString(\"-\", 300 - Length({long_sort_str.name}))", FormulaSyntax.crystal);
            doc.getReportDefController().getReportObjectController().add("{long_sort_str.id}", "Id");
            doc.getReportDefController().getReportObjectController().add("{@c300}", "C300");
            Sort sort = new Sort();
            sort.setSortField(doc.getDataDefController().getDataDefinition().getFormulaFields().findField("{@c300}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH));
            sort.setDirection(SortDirection.ascendingOrder);
            doc.getDataDefController().getRecordSortController().add(-1, sort);
            String before = csv(doc);
            assertTrue(before.startsWith("\"Id\",\"C300\",2,\"amy" + "-".repeat(297) + "\""), before);
            doc = saveAndOpen(doc, dir, "c300.rpt");
            assertEquals(before, csv(doc));
            doc = saveAndOpen(doc, dir, "again.rpt");
            assertEquals(before, csv(doc));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS long_sort_str");
        }
    }

    /** 130 string formulas, each a record sort, 512 bytes each in the saved formula record (over 65535 in all, the
     * database record small): after saveAs, the rows changed in the database, and open, the CSV is still the one from
     * before saving (before: the formula record length was saved in 16 bits, did not match on open and the saved data
     * was thrown out, so the CSV read the changed rows). */
    @Test
    void aFormulaRecordOver65535BytesComesBackFromSavedData(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xrec_long", "CREATE TABLE xrec_long (id integer, name varchar(7))",
            "INSERT INTO xrec_long VALUES (1, 'zed'), (2, 'amy')");
        ReportClientDocument doc = tableReport("xrec_long");
        try
        {
            for (int i = 0; i < 130; i++)
            {
                doc.getDataDefController().getFormulaFieldController().add("s" + i, "{xrec_long.name} & \"" + i + "\"",
                        FormulaSyntax.crystal);
                doc.getReportDefController().getReportObjectController().add("{@s" + i + "}", "S" + i);
                Sort sort = new Sort();
                sort.setSortField(doc.getDataDefController().getDataDefinition().getFormulaFields().findField(
                        "{@s" + i + "}", FieldDisplayNameType.formulaName, Locale.ENGLISH));
                sort.setDirection(SortDirection.ascendingOrder);
                doc.getDataDefController().getRecordSortController().add(-1, sort);
            }
            String before = csv(doc);
            assertTrue(before.contains("\"zed129\""), before);
            doc = saveAndOpen(doc, dir, "long.rpt");
            OpenReportFileJobTest.sql("UPDATE xrec_long SET name = 'new'");
            assertEquals(before, csv(doc));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xrec_long");
        }
    }

    /** The category sum that the group sort (descending) and the group filter use, changed to the minimum
     * (A 2, B 1, C 4): the groups come in the minimum's order and are filtered on it, the SDK's sort and filter name
     * it, also after saveAs and open (before: the sum's order BBAAC, B kept, the sort still on the sum). */
    @Test
    void aGroupSortAndFilterFollowTheirSummaryWhenItIsModified(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = stockReport();
        try
        {
            addSum(doc, "{xsort_stock.price}", 0);
            DataDefController dataDef = doc.getDataDefController();
            Sort bySum = new Sort();
            bySum.setSortField(dataDef.getDataDefinition().getSummaryFields().getField(0));
            bySum.setDirection(SortDirection.descendingOrder);
            dataDef.getGroupSortController().modify(0, bySum);
            dataDef.getGroupFilterController().setFormulaText("Sum ({xsort_stock.price}, {xsort_stock.category}) > 1");
            assertEquals("BBAAC", groups(doc));
            SummaryField min = (SummaryField) dataDef.getDataDefinition().getSummaryFields().getField(0).clone(true);
            min.setOperation(SummaryOperation.minimum);
            dataDef.getSummaryFieldController().modifySummaryField(0, min);
            String minimum = "Minimum ({xsort_stock.price}, {xsort_stock.category})";
            assertEquals("CAA", groups(doc));
            assertEquals(minimum, dataDef.getDataDefinition().getSorts().getSort(0).getSortField().getFormulaForm());
            assertEquals(minimum + " > 1", dataDef.getGroupFilterController().getFormulaText());
            doc = saveAndOpen(doc, dir, "bymin.rpt");
            assertEquals("CAA", groups(doc));
            assertEquals(minimum, doc.getDataDefController().getDataDefinition().getSorts().getSort(0).getSortField()
                    .getFormulaForm());
        }
        finally
        {
            doc.close();
        }
    }
}

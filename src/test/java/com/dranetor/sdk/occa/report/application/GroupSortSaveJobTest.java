package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.data.TopNSort;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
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

    private static ReportClientDocument stockReport() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName("xsort_stock");
        table.setAlias("xsort_stock");
        doc.getDatabaseController().addTable(table, null);
        doc.getReportDefController().getReportObjectController().add("{xsort_stock.name}", "Name");
        doc.getDataDefController().getGroupController().add(-1, "{xsort_stock.category}");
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
            {
                SummaryField sum = new SummaryField();
                sum.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField(
                        "{xsort_stock.price}", FieldDisplayNameType.formulaName, Locale.ENGLISH));
                sum.setOperation(SummaryOperation.sum);
                if (group >= 0)
                    sum.setGroup(dataDef.getDataDefinition().getGroups().getGroup(group));
                dataDef.getSummaryFieldController().add(-1, sum);
            }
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
}

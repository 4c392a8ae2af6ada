package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.CrossTabSummary;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A cross-tab of region by year with the sum of the amounts, added through the SDK to a new report on a JavaBeans
 * table, reaches the report the in-process adapter holds and is saved with it through the version-12 converter
 * (saveAs failed in the converter before). Not yet asserted (issue 56 still open): the CSV/text export of its cells and
 * totals (the cross-tab formatter's label layout fails) and the file opened again (the forward converter's summary
 * insert fails on the summary labels). */
class CrossTabReportJobTest
{
    public static class Sale
    {
        public String region;
        public int year;
        public double amount;

        public Sale(String region, int year, double amount)
        {
            this.region = region;
            this.year = year;
            this.amount = amount;
        }
    }

    private static DBField field(String name, FieldValueType type, int length)
    {
        DBField field = new DBField();
        field.setName(name);
        field.setType(type);
        field.setLength(length);
        return field;
    }

    /** A new report on a JavaBeans table of sales, built as ExportReportJobTest.peopleReport builds its own. */
    private static ReportClientDocument salesReport() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        Table table = new Table();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_javabeans.dll");
        table.setConnectionInfo(info);
        table.setName("sales");
        table.setAlias("sales");
        table.getDataFields().add(field("region", FieldValueType.stringField, 20));
        table.getDataFields().add(field("year", FieldValueType.numberField, 8));
        table.getDataFields().add(field("amount", FieldValueType.numberField, 8));
        doc.getDatabaseController().addTable(table, null);
        doc.getDatabaseController().setDataSource(Arrays.asList(new Sale("East", 2023, 10), new Sale("West", 2023, 7),
                new Sale("East", 2024, 5), new Sale("East", 2023, 3), new Sale("West", 2024, 1)), Sale.class, "sales",
                "sales");
        return doc;
    }

    private static IField field(ReportClientDocument doc, String name) throws Exception
    {
        Fields fields = doc.getDatabase().getTables().getTable(0).getDataFields();
        for (int i = 0; i < fields.size(); i++)
            if (name.equals(fields.getField(i).getName()))
                return fields.getField(i);
        throw new AssertionError(name);
    }

    private static Group group(ReportClientDocument doc, String name) throws Exception
    {
        Group group = new Group();
        group.setConditionField(field(doc, name));
        return group;
    }

    private static CrossTabSummary sumOfAmount(ReportClientDocument doc) throws Exception
    {
        SummaryField sum = new SummaryField();
        sum.setSummarizedField(field(doc, "amount"));
        sum.setOperation(SummaryOperation.sum);
        CrossTabSummary summary = new CrossTabSummary();
        summary.setSummaryField(sum);
        return summary;
    }

    private static ISection reportHeader(ReportClientDocument doc) throws Exception
    {
        return doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0);
    }

    @Test
    void aFilledCrossTabAddedThroughTheReportObjectControllerIsSavedWithTheReport(@TempDir Path dir)
            throws Exception
    {
        ReportClientDocument doc = salesReport();
        try
        {
            // Rows by region with the sum of the amounts, then a column by year added to the cross-tab in the report.
            CrossTabObject filled = new CrossTabObject();
            filled.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
            filled.getCrossTabDefinition().getSummaryFields().add(sumOfAmount(doc));
            doc.getReportDefController().getReportObjectController().add(filled, reportHeader(doc), -1);
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            ICrossTabObject added = (ICrossTabObject) objects.getReportObjectsByKind(
                    ReportObjectKind.crosstab).getReportObject(0);
            objects.getCrossTabObjectController().addCol(added, group(doc, "year"), -1);
            doc.saveAs("sales.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        assertTrue(Files.size(dir.resolve("sales.rpt")) > 0);
    }

    @Test
    void anEmptyCrossTabWithItsRowColumnAndSummaryIsSavedWithTheReport(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = salesReport();
        try
        {
            CrossTabObjectController crossTabs = doc.getReportDefController().getReportObjectController()
                    .getCrossTabObjectController();
            String name = crossTabs.addEmptyCrossTab(reportHeader(doc), 0, 0, -1).getName();
            ICrossTabObject crossTab = (ICrossTabObject) doc.getReportDefController().findObjectByName(name);
            crossTabs.addRow(crossTab, group(doc, "region"), -1);
            crossTabs.addCol(crossTab, group(doc, "year"), -1);
            crossTabs.addSummary(crossTab, sumOfAmount(doc), -1);
            doc.saveAs("sales.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        assertTrue(Files.size(dir.resolve("sales.rpt")) > 0);
    }
}

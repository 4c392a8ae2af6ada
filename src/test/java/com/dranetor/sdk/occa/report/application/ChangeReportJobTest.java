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
import com.dranetor.sdk.occa.report.definition.LineStyle;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.TextObject;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;
import org.junit.jupiter.api.Test;

/** A new report changed through the SDK's controllers over the in-process adapter: a record filter, a formula field
 * placed in the details, a text object in the report header, a sort, and a field moved to another section; then a
 * group on the new formula and a box, seen in the PDF. */
class ChangeReportJobTest
{
    @Test
    void filterFormulaTextSortAndMoveReachTheCsv() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            Table table = new Table();
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_javabeans.dll");
            table.setConnectionInfo(info);
            table.setName("people");
            table.setAlias("people");
            for (String name : new String[] {"name", "dept", "amount"})
            {
                DBField field = new DBField();
                field.setName(name);
                field.setType(name.equals("amount") ? FieldValueType.numberField : FieldValueType.stringField);
                field.setLength(20);
                table.getDataFields().add(field);
            }
            doc.getDatabaseController().addTable(table, null);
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
            dataDef.getRecordFilterController().setFormulaText("{people.amount} > {?minimum}");
            dataDef.getParameterFieldController().setCurrentValue("", "minimum", 6.0);
            dataDef.getFormulaFieldController().add("doubled", "{people.amount} * 2", FormulaSyntax.crystal);
            objects.add("{@doubled}", "Doubled");
            IReportDefinition definition = doc.getReportDefController().getReportDefinition();
            objects.add(new TextObject("Staff list"), definition.getReportHeaderArea().getSections().getSection(0), -1);
            Sort sort = new Sort();
            sort.setSortField(doc.getDatabase().getTables().getTable(0).getDataFields().getField(0));
            sort.setDirection(SortDirection.descendingOrder);
            dataDef.getRecordSortController().add(-1, sort);
            // The department, last in the details, goes to the page header (its first record's value).
            objects.add("{people.dept}", "Dept");
            ReportObjects fields = objects.getReportObjectsByKind(ReportObjectKind.field);
            for (int i = 0; i < fields.size(); i++)
                if ("{people.dept}".equals(((IFieldObject) fields.getReportObject(i)).getDataSourceName()))
                    objects.move(fields.getReportObject(i), definition.getPageHeaderArea().getSections().getSection(0), 0, 6000);

            String csv = new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                    .readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(csv.contains("\"Staff list\""), csv);
            assertFalse(csv.contains("Cid"), csv);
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
            dataDef.getRecordFilterController().setFormulaText("{people.amount} > {?minimum} and {people.amount} < {?maximum}");
            dataDef.getParameterFieldController().setCurrentValue("", "maximum", 15.0);
            csv = new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                    .readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(csv.contains("Ann") && csv.contains("Cid") && !csv.contains("Bob"), csv);

            // The new formula can be grouped on, and a box in the report header is drawn on the PDF page (re ... S).
            dataDef.getGroupController().add(-1, "{@doubled}");
            BoxObject box = new BoxObject();
            box.setLineStyle(LineStyle.singleLine);
            box.setEndSectionName(definition.getReportHeaderArea().getSections().getSection(0).getName());
            box.setRight(2000);
            box.setBottom(100);
            objects.add(box, definition.getReportHeaderArea().getSections().getSection(0), -1);
            ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
            summaryInfo.setTitle("People");
            doc.modifySummaryInfo(summaryInfo);
            byte[] pdf = doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes();
            String raw = new String(pdf, StandardCharsets.ISO_8859_1), page = "";
            for (int at = raw.indexOf("/FlateDecode"); at >= 0; at = raw.indexOf("/FlateDecode", at + 1))
            {
                int start = raw.indexOf('\n', raw.indexOf("stream", at)) + 1;
                page += new String(new InflaterInputStream(new ByteArrayInputStream(pdf, start, pdf.length - start))
                        .readAllBytes(), StandardCharsets.ISO_8859_1);
            }
            assertTrue(page.contains(" re\nS"), page);
        }
        finally
        {
            doc.close();
        }
    }
}

package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A new report made through the SDK on a local XML file (crdb_xml.dll, "Local XML File"): its item elements are the
 * table, their child elements the fields; the name and price in the details, a group on the category with the sum of
 * the prices, exported to CSV; saved with saveAs and opened again, the export shows the same rows and sums, and
 * refreshed after an item is added to the file, its row and the new sum. */
class XmlFileReportJobTest
{
    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                .readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Each CSV row: the heading labels, the group, the item's name and price, and its group's sum. */
    private static void assertRowsAndSums(String csv)
    {
        assertEquals("\"Name\",\"Price\",\"A\",\"pen\",2.50,7.50\n\"Name\",\"Price\",\"A\",\"ink\",5.00,7.50\n"
                + "\"Name\",\"Price\",\"B\",\"cap\",1.25,1.25\n\"Name\",\"Price\",\"C\",\"jar\",4.00,4.00",
                csv.replace("\r\n", "\n").trim());
    }

    @Test
    void itemsOfAnXmlFileAreGroupedAndSummedBeforeAndAfterSaveAs(@TempDir Path dir) throws Exception
    {
        Path xml = dir.resolve("items.xml");
        String items = "<item><name>pen</name><category>A</category><price>2.5</price></item>"
                + "<item><name>cap</name><category>B</category><price>1.25</price></item>"
                + "<item><name>ink</name><category>A</category><price>5</price></item>"
                + "<item><name>jar</name><category>C</category><price>4</price></item>";
        Files.writeString(xml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><items>" + items + "</items>");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_xml.dll");
            info.getAttributes().put("Local XML File", xml.toString());
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("item");
            table.setAlias("item");
            doc.getDatabaseController().addTable(table, null);
            doc.getReportDefController().getReportObjectController().add("{item.name}", "Name");
            doc.getReportDefController().getReportObjectController().add("{item.price}", "Price");
            DataDefController dataDef = doc.getDataDefController();
            dataDef.getGroupController().add(-1, "{item.category}");
            SummaryField sum = new SummaryField();
            sum.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField(
                    "{item.price}", FieldDisplayNameType.formulaName, Locale.ENGLISH));
            sum.setOperation(SummaryOperation.sum);
            sum.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
            dataDef.getSummaryFieldController().add(-1, sum);
            assertRowsAndSums(csv(doc));
            doc.saveAs("items.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("items.rpt").toString(), 0);
        try
        {
            String csv = csv(back);
            assertRowsAndSums(csv);
            // Its data refreshed, the reopened report reads the file again through its saved connection.
            Files.writeString(xml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><items>" + items
                    + "<item><name>cup</name><category>B</category><price>3</price></item></items>");
            back.getRowsetController().refresh();
            csv = csv(back).replace("\r\n", "\n");
            assertTrue(csv.contains("\"B\",\"cap\",1.25,4.25\n\"Name\",\"Price\",\"B\",\"cup\",3.00,4.25\n"), csv);
        }
        finally
        {
            back.close();
        }
    }
}

/*
 * Round-trips reports built from ExportReportJobTest's people report. In one path the file is
 * saved with saveAs and read back with ReportLoader, and its tables, fields, group, summary,
 * formula, parameter and field objects are checked. In the other paths the file is reopened with
 * ReportClientDocument and exported to CSV or PDF. Records come from the data saved in the file,
 * because the JavaBeans collection is not stored. A save to a web folder, a file that is no
 * report, and the names of a reopened report's objects are checked as well.
 */
package com.torvevia.reports.loader;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.DocumentAccessMode;
import com.dranetor.reports.common.InvalidReportFileException;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.sdk.occa.report.application.DataDefController;
import com.dranetor.sdk.occa.report.application.ExportReportJobTest;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.reportconverter.ReportConverter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report made through the SDK (a JavaBeans table, two fields, a group and a sum, a formula and a parameter) is saved
 * through the version-12 converter and opened again with ReportLoader; refreshed with a parameter value and saved, it
 * opens with its records and no data source, and saves and opens again; a file that is no report gives the loader's error. */
class ReportFileRoundTripJobTest
{
    /** ExportReportJobTest's people report with a formula and a parameter added. */
    private static ReportClientDocument peopleReport() throws Exception
    {
        // Adds to the shared report a formula that doubles amount and a number parameter named
        // minimum; neither is placed on the report.
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        DataDefController dataDef = doc.getDataDefController();
        dataDef.getFormulaFieldController().add("doubled", "{people.amount} * 2", FormulaSyntax.crystal);
        ParameterField minimum = new ParameterField();
        minimum.setName("minimum");
        minimum.setType(FieldValueType.numberField);
        dataDef.getParameterFieldController().add(minimum);
        return doc;
    }

    @Test
    void savesThroughTheConverterAndOpensAgain(@TempDir Path dir) throws Exception
    {
        // The save below goes through the version-12 converter, so the test requires the converter
        // to be present.
        assertTrue(ReportConverter.isV12Available());
        ReportClientDocument doc = peopleReport();
        try
        {
            doc.saveAs("people.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        File file = dir.resolve("people.rpt").toFile();
        // ReportLoader must read a version below 3 from the written file.
        assertTrue(ReportLoader.readVersion(file) < 3);

        ReportLoader.ReportLoadResult result = ReportLoader.loadReport(file, Locale.ENGLISH, DocumentAccessMode.READ_WRITE,
                false);
        // The loader's error, if any, becomes the failure message.
        assertTrue(result.isComplete(), String.valueOf(result.getError()));
        IReportDefinition def = result.getDocument().getReportDefinition();
        assertEquals("people", def.getDataFoundation().getTables().get(0).getAlias());
        // Three fields on the people table, one group and one summary; the formula and the
        // parameter are then found by name.
        assertEquals(3, def.getDataFoundation().getTables().get(0).getFields().size());
        assertEquals(1, def.getGroupCount());
        assertEquals(1, def.getFieldManager().getSummaryFieldCount());
        assertNotNull(def.getFieldManager().getFormulaField("doubled", FormulaType.reportFormula));
        assertEquals("minimum", def.getFieldManager().getParameterFieldAt(0).getName());
        List<String> shown = new ArrayList<>();
        // Collects the formula form of every field object in every section, the summary included.
        for (Section section : def.getSections())
            for (ReportObject object : section.getReportObjects())
                if (object instanceof FieldObject)
                    shown.add(((FieldObject) object).getFieldDefinition().getFormulaForm());
        assertTrue(shown.contains("{people.name}") && shown.contains("{people.amount}"), shown.toString());
        // The summary's form only has to start with Sum ({people.amount}, whatever follows for its
        // group.
        assertTrue(shown.stream().anyMatch(form -> form.startsWith("Sum ({people.amount}")), shown.toString());
    }

    /** Save-as to a web folder writes the report to a temporary local file (before: the temporary file's own path was
     * taken as the folder, so the save failed). */
    @Test
    void saveAsToAWebFolderWritesATemporaryFile() throws Exception
    {
        ReportClientDocument doc = peopleReport();
        File file;
        try
        {
            // The folder is given as a URL; the report is written to a local temporary file
            // instead.
            doc.saveAs("people.rpt", "http://localhost/reports", 1);
            // The written path is read from the document's UID before close.
            file = new File(doc.getReportDocument().getUID().getStringValue("path"));
        }
        finally
        {
            doc.close();
        }
        // The temporary file's name starts with ~sa, the file holds bytes, and it reads as a
        // report with a version below 3.
        assertTrue(file.getName().startsWith("~sa"), file.toString());
        assertTrue(file.length() > 0, file.toString());
        assertTrue(ReportLoader.readVersion(file) < 3);
    }

    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @Test
    void savedWithItsDataOpensWithItsData(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = peopleReport();
        try
        {
            // minimum gets the current value 0 before the first export, so the report is refreshed
            // with a value and saved with it.
            doc.getDataDefController().getParameterFieldController().setCurrentValue("", "minimum", 0);
            assertTrue(csv(doc).contains("\"Cid\",5.00"));
            doc.saveAs("people.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        // The JavaBeans collection is not in the file: the records come from the saved data.
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("people.rpt").toString(), 0);
        try
        {
            String csv = csv(back);
            // Each row is name, amount and the group's sum: Ann and Bob share a group, 10 + 20 =
            // 30, while Cid's group sums 5 alone.
            assertTrue(csv.contains("\"Ann\",10.00,30.00") && csv.contains("\"Bob\",20.00,30.00")
                    && csv.contains("\"Cid\",5.00,5.00"), csv);
            assertTrue(csv.startsWith("\"Name\",\"Amount\","), csv); // the headings once, as saved
            back.saveAs("again.rpt", dir.toString(), 1); // the parameter's value goes with it
        }
        finally
        {
            back.close();
        }
        ReportClientDocument again = new ReportClientDocument();
        // Saved from the reopened document and opened a third time, the report still shows the
        // same records and sums.
        again.open(dir.resolve("again.rpt").toString(), 0);
        try
        {
            String csv = csv(again);
            assertTrue(csv.contains("\"Ann\",10.00,30.00") && csv.contains("\"Cid\",5.00,5.00"), csv);
        }
        finally
        {
            again.close();
        }
    }

    @Test
    void aReopenedReportExportsToPdf(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            csv(doc); // refreshed, so that the file holds the records
            doc.saveAs("people.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        // Its fonts (Times New Roman) are on no font path here: the PDF exporter falls back to the Java runtime's
        // lib/fonts, which .ci/run fills where the runtime has none.
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("people.rpt").toString(), 0);
        try
        {
            // The assertion looks for PDF text-showing operators, (text)Tj, in what pdfPages
            // returns.
            String pages = ExportReportJobTest.pdfPages(back.getPrintOutputController().export(ReportExportFormat.PDF)
                    .readAllBytes());
            // Both Ann's name and the 30.00 group sum must be drawn.
            assertTrue(pages.contains("(Ann)Tj") && pages.contains(" 30.00)Tj"), pages);
        }
        finally
        {
            back.close();
        }
    }

    @Test
    void aFileThatIsNoReportGivesTheLoadersError(@TempDir Path dir) throws Exception
    {
        // Plain text under a report file name, so only its content makes it no report.
        File file = Files.writeString(dir.resolve("notes.rpt"), "not a report").toFile();
        InvalidReportFileException refused = assertThrows(InvalidReportFileException.class,
                () -> ReportLoader.loadReport(file, Locale.ENGLISH, DocumentAccessMode.READ_WRITE, false));
        String messages = "";
        // Walks the whole cause chain, because the expected text can sit in a wrapped cause
        // instead of the thrown exception.
        for (Throwable cause = refused; cause != null; cause = cause.getCause())
            messages += cause.getMessage() + "\n";
        assertTrue(messages.contains("Invalid report version"), messages); // the com.jalrolor common bundle's text
    }

    @Test
    void aReopenedReportNamesItsObjectsWithTheBundlesBaseName(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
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
            ReportObjects objects = back.getReportDefController().getReportObjectController().getAllReportObjects();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < objects.size(); i++)
                names.add(objects.getReportObject(i).getName());
            // At least one object is named Generic1, and no object's name starts with
            // GenericDefault.
            assertTrue(names.contains("Generic1") && names.stream().noneMatch(name -> name.startsWith("GenericDefault")),
                    names.toString());
        }
        finally
        {
            back.close();
        }
    }
}

package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.ParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.ParameterValueRangeKind;
import com.dranetor.sdk.occa.report.data.RangeValueBoundType;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report on a PostgreSQL table with a range parameter and a multi-value parameter in its record filter and a string
 * parameter with a static list of default values placed on it: exported with their values, exported again with another
 * range, saved with saveAs, opened again (the values and the list come back), given another value and saved and opened
 * again. */
class ParameterReportJobTest
{
    @BeforeEach
    void createData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xparam_stock",
            "CREATE TABLE xparam_stock (name varchar(20), price numeric(8,2))",
            "INSERT INTO xparam_stock VALUES ('pen', 2), ('ink', 5), ('cap', 9)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xparam_stock");
    }

    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    private static String text(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    private static ParameterField parameter(String name, FieldValueType type)
    {
        ParameterField field = new ParameterField();
        field.setName(name);
        field.setType(type);
        return field;
    }

    private static ParameterFieldRangeValue range(double from, double to, RangeValueBoundType upper)
    {
        ParameterFieldRangeValue range = new ParameterFieldRangeValue();
        range.setBeginValue(from);
        range.setEndValue(to);
        range.setLowerBoundType(RangeValueBoundType.inclusive);
        range.setUpperBoundType(upper);
        return range;
    }

    private static void addTable(ReportClientDocument doc, String name) throws Exception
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
        doc.getDatabaseController().addTable(table, null);
    }

    private static ParameterField find(ReportClientDocument doc, String name) throws Exception
    {
        return (ParameterField) doc.getDataDefinition().getParameterFields().findField("{?" + name + "}",
                FieldDisplayNameType.formulaName, Locale.ENGLISH);
    }

    @Test
    void rangeMultiValueAndListedParametersFilterAndSurviveSaving(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "xparam_stock");
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            objects.add("{xparam_stock.name}", "Name");
            ParameterFieldController parameters = doc.getDataDefController().getParameterFieldController();
            ParameterField band = parameter("band", FieldValueType.numberField);
            band.setValueRangeKind(ParameterValueRangeKind.range);
            parameters.add(band); // before 4d407403: IllegalArgumentException (convertToFieldValueType)
            ParameterField names = parameter("names", FieldValueType.stringField);
            names.setAllowMultiValue(true);
            parameters.add(names);
            ParameterField pick = parameter("pick", FieldValueType.stringField);
            Values listed = new Values();
            for (String value : new String[] {"low", "high"})
            {
                ParameterFieldDiscreteValue discrete = new ParameterFieldDiscreteValue();
                discrete.setValue(value);
                listed.add(discrete);
            }
            pick.setDefaultValues(listed);
            parameters.add(pick);
            doc.getDataDefController().getRecordFilterController()
                    .setFormulaText("{xparam_stock.price} in {?band} and {xparam_stock.name} in {?names}");
            objects.add("{?pick}", "Pick");
            parameters.setCurrentValue("", "band", range(3, 9, RangeValueBoundType.exclusive));
            parameters.setCurrentValues("", "names", new Object[] {"ink", "cap"});
            parameters.setCurrentValue("", "pick", "high");
            String out = csv(doc);
            assertTrue(out.contains("\"ink\",\"high\"") && !out.contains("cap") && !out.contains("pen"), out);
            parameters.setCurrentValue("", "band", range(1, 9, RangeValueBoundType.inclusive));
            out = csv(doc);
            assertTrue(out.contains("\"ink\"") && out.contains("\"cap\"") && !out.contains("pen"), out);
            doc.saveAs("param.rpt", dir.toString(), 1); // before 99f83947: AssertionError in FieldDefinition.writeValue
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("param.rpt").toString(), 0);
        try
        {
            String out = csv(back);
            assertTrue(out.contains("\"ink\",\"high\"") && out.contains("\"cap\"") && !out.contains("pen"), out);
            assertEquals(2, find(back, "names").getCurrentValues().size());
            assertEquals(9.0, ((ParameterFieldRangeValue) find(back, "band").getCurrentValues().get(0)).getEndValue());
            assertEquals(2, find(back, "pick").getDefaultValues().size());
            back.getDatabaseController().logon("rpttest", "rpttest");
            back.getDataDefController().getParameterFieldController().setCurrentValues("", "names", new Object[] {"pen"});
            out = csv(back);
            assertTrue(out.contains("\"pen\"") && !out.contains("ink") && !out.contains("cap"), out);
            back.saveAs("again.rpt", dir.toString(), 1); // before f4ab3c2c: 'The report conversion failed'
        }
        finally
        {
            back.close();
        }
        ReportClientDocument again = new ReportClientDocument();
        again.open(dir.resolve("again.rpt").toString(), 0);
        try
        {
            String out = csv(again);
            assertTrue(out.contains("\"pen\",\"high\"") && !out.contains("ink"), out);
            assertEquals(2, find(again, "pick").getDefaultValues().size());
        }
        finally
        {
            again.close();
        }
    }

    /** The range parameter's field placed in the report header shows the chosen range (each end formatted
     * with the parameter's plain number type) above the rows the filter keeps. */
    @Test
    void aRangeParameterPlacedInTheReportHeaderShowsItsRange() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS range_param_stock",
            "CREATE TABLE range_param_stock (name varchar(20), category varchar(20), price numeric(8,2))",
            "INSERT INTO range_param_stock VALUES ('Anvil', 'Heavy', 15), ('Bolt', 'Small', 1), ('Chisel', 'Hand', 4),"
                + " ('Drill', 'Power', 9), ('Eyelet', 'Small', 2), ('File', 'Hand', 10), ('Gauge', 'Hand', 11),"
                + " ('Hammer', 'Hand', 20), ('Level', 'Hand', 25), ('Mallet', 'Heavy', 30)");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "range_param_stock");
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            objects.add("{range_param_stock.name}", "Name");
            objects.add("{range_param_stock.price}", "Price");
            doc.getDataDefController().getGroupController().add(-1, "{range_param_stock.category}");
            ParameterFieldController parameters = doc.getDataDefController().getParameterFieldController();
            ParameterField band = parameter("band", FieldValueType.numberField);
            band.setValueRangeKind(ParameterValueRangeKind.range);
            parameters.add(band);
            doc.getDataDefController().getRecordFilterController().setFormulaText("{range_param_stock.price} in {?band}");
            FieldObject shown = new FieldObject();
            shown.setDataSourceName("{?band}");
            shown.setWidth(3000);
            shown.setHeight(240);
            objects.add(shown, doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections()
                    .getSection(0), -1);
            parameters.setCurrentValue("", "band", range(1, 10, RangeValueBoundType.inclusive));
            String out = csv(doc); // before: ReportSDKException 'Invalid value type' (FormattedFieldValue.formatValue)
            for (String row : new String[] {"\"Hand\",\"Chisel\",4.00", "\"Hand\",\"File\",10.00",
                    "\"Power\",\"Drill\",9.00", "\"Small\",\"Bolt\",1.00", "\"Small\",\"Eyelet\",2.00"})
                assertTrue(out.contains("\"[1.00, 10.00]\",\"Name\",\"Price\"," + row), out);
            assertEquals(5, out.split("\\[1\\.00, 10\\.00\\]", -1).length - 1, out);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS range_param_stock");
        }
    }

    /** A range from 12 with no upper bound placed in the report header shows its no-end label from the
     * formatter's bundle above the rows from 12 up. */
    @Test
    void anOpenEndedRangeParameterShowsItsNoEndLabel() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS wform_stock",
            "CREATE TABLE wform_stock (name varchar(20), price numeric(8,2))",
            "INSERT INTO wform_stock VALUES ('Anvil', 15), ('Bolt', 1), ('File', 11.99), ('Gauge', 12), ('Mallet', 30)");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "wform_stock");
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            objects.add("{wform_stock.name}", "Name");
            objects.add("{wform_stock.price}", "Price");
            ParameterFieldController parameters = doc.getDataDefController().getParameterFieldController();
            ParameterField band = parameter("band", FieldValueType.numberField);
            band.setValueRangeKind(ParameterValueRangeKind.range);
            parameters.add(band);
            doc.getDataDefController().getRecordFilterController().setFormulaText("{wform_stock.price} in {?band}");
            FieldObject shown = new FieldObject();
            shown.setDataSourceName("{?band}");
            shown.setWidth(3000);
            shown.setHeight(240);
            objects.add(shown, doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections()
                    .getSection(0), -1);
            ParameterFieldRangeValue from12 = new ParameterFieldRangeValue();
            from12.setBeginValue(12.0);
            from12.setLowerBoundType(RangeValueBoundType.inclusive);
            from12.setUpperBoundType(RangeValueBoundType.noBound);
            parameters.setCurrentValue("", "band", from12);
            String out = csv(doc); // before: "[12.00, RangeNoEnd)" (no bundle com.dranetor.reports.formatter.formatter.formatter)
            for (String row : new String[] {"\"Anvil\",15.00", "\"Gauge\",12.00", "\"Mallet\",30.00"})
                assertTrue(out.contains("\"[12.00, no upper bound)\",\"Name\",\"Price\"," + row), out);
            assertTrue(!out.contains("Bolt") && !out.contains("File"), out);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS wform_stock");
        }
    }

    /** Formulas reading a parameter ({?p} & "!", {?n} * 2, {?n} * a field) print from the saved data of the
     * opened file, with the saved parameter values, what they printed before saving (before: NullPointerException in
     * RecordFieldValues.fetchFieldValue, then empty values). */
    @Test
    void formulasReadingParametersPrintFromSavedData(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS param_formula_sales",
            "CREATE TABLE param_formula_sales (name varchar(20), amount numeric(8,2), region varchar(20))",
            "INSERT INTO param_formula_sales VALUES ('saw', 3, 'East'), ('tea', 5, 'West')");
        String expected;
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "param_formula_sales");
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            objects.add("{param_formula_sales.name}", "Name");
            ParameterFieldController parameters = doc.getDataDefController().getParameterFieldController();
            parameters.add(parameter("p", FieldValueType.stringField));
            parameters.add(parameter("n", FieldValueType.numberField));
            FormulaFieldController formulas = doc.getDataDefController().getFormulaFieldController();
            formulas.add("bang", "{?p} & \"!\"", FormulaSyntax.crystal);
            formulas.add("twice", "{?n} * 2", FormulaSyntax.crystal);
            formulas.add("times", "{?n} * {param_formula_sales.amount}", FormulaSyntax.crystal);
            objects.add("{@bang}", "Bang");
            objects.add("{@twice}", "Twice");
            objects.add("{@times}", "Times");
            formulas.add("pair", "{param_formula_sales.name} & \"-\" & {param_formula_sales.region}", FormulaSyntax.crystal);
            objects.add("{@pair}", "Pair"); // a formula reading two fields (before: "saw-" from saved data)
            parameters.setCurrentValue("", "p", "x");
            parameters.setCurrentValue("", "n", 4.0);
            expected = csv(doc);
            assertTrue(expected.contains("\"saw\",\"x!\",8.00,12.00,\"saw-East\"")
                    && expected.contains("\"tea\",\"x!\",8.00,20.00,\"tea-West\""), expected);
            doc.saveAs("param_formulas.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("param_formulas.rpt").toString(), 0);
        try
        {
            assertEquals(expected, csv(back));
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS param_formula_sales");
        }
    }

    /** A report with a print-time counter formula ({@code WhilePrintingRecords; NumberVar c := c + 1; c}) in the
     * details, exported and saved with saveAs, opens again and prints from its saved data what it printed before saving
     * (before: open failed, IndexOutOfBoundsException in FormulaVariableManager.getNthVariable: the global variables
     * were read back with other widths than written; then the counter went on from its value after printing). */
    @Test
    void printTimeCounterFormulaPrintsTheSameFromSavedData(@TempDir Path dir) throws Exception
    {
        String expected;
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "xparam_stock");
            doc.getReportDefController().getReportObjectController().add("{xparam_stock.name}", "Name");
            doc.getDataDefController().getFormulaFieldController().add("count",
                    "WhilePrintingRecords; NumberVar c := c + 1; c", FormulaSyntax.crystal);
            doc.getReportDefController().getReportObjectController().add("{@count}", "Count");
            expected = csv(doc);
            assertTrue(expected.contains("\"pen\",1.00") && expected.contains("\"ink\",2.00")
                    && expected.contains("\"cap\",3.00"), expected); // before: 1, 1, 2
            doc.saveAs("print_counter.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("print_counter.rpt").toString(), 0);
        try
        {
            assertEquals(expected, csv(back));
        }
        finally
        {
            back.close();
        }
    }

    /** Formulas on the print-state functions RecordSelection, GroupSelection, ReportTitle, FileName, DataDate
     * and DataTime print their values on a live report and after RowsetController.refresh (before: empty cells, as the
     * special fields' definitions were not read from the constant record), FileName the file's path once the report
     * is saved. */
    @Test
    void printStateFunctionsPrintOnALiveReport(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS print_state_sales",
            "CREATE TABLE print_state_sales (item varchar(20), grp varchar(5), amount numeric(8,2))",
            "INSERT INTO print_state_sales VALUES ('saw', 'A', 30), ('tea', 'A', 40), ('ink', 'B', 50), ('pen', 'C', 5)");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "print_state_sales");
            com.dranetor.sdk.occa.report.document.ISummaryInfo summaryInfo =
                    (com.dranetor.sdk.occa.report.document.ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
            summaryInfo.setTitle("Sales by group");
            doc.modifySummaryInfo(summaryInfo);
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            objects.add("{print_state_sales.item}", "Item");
            doc.getDataDefController().getGroupController().add(-1, "{print_state_sales.grp}");
            doc.getDataDefController().getRecordFilterController().setFormulaText("{print_state_sales.amount} >= 30");
            doc.getDataDefController().getGroupFilterController().setFormulaText("{print_state_sales.grp} <> \"B\"");
            String[] formulas = {"\"RS=\" & RecordSelection", "\"GS=\" & GroupSelection", "\"T=\" & ReportTitle",
                    "\"F=\" & FileName", "\"D=\" & ToText(DataDate)", "\"DT=\" & ToText(DataTime)"};
            for (int i = 0; i < formulas.length; i++)
            {
                doc.getDataDefController().getFormulaFieldController().add("ps" + i, formulas[i], FormulaSyntax.crystal);
                objects.add("{@ps" + i + "}", "PS" + i);
            }
            assertPrintState(csv(doc), ",\"saw\",\"RS={print_state_sales.amount} >= 30\",\"GS={print_state_sales.grp} <> \"\"B\"\"\",\"T=Sales by group\",,\"D=");
            doc.getRowsetController().refresh();
            assertPrintState(csv(doc), ",\"saw\",\"RS={print_state_sales.amount} >= 30\",\"GS={print_state_sales.grp} <> \"\"B\"\"\",\"T=Sales by group\",,\"D=");
            doc.saveAs("print_state.rpt", dir.toString(), 1);
            doc.getRowsetController().refresh();
            assertPrintState(csv(doc), ",\"T=Sales by group\",\"F=" + dir.resolve("print_state.rpt") + "\",\"D=");
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS print_state_sales");
        }
    }

    /** 135: a FileName formula prints from the saved data of an opened file that file's path, after saveAs to another
     * name the new file's (before: the value stored with the data, read while the report had no file or its old one).
     * The com.jalrolor saved-data source evaluates the constant formulas reading only special fields again on load,
     * after it has set the special fields (FileName the opened path). */
    @Test
    void aFileNameFormulaPrintsTheOpenedFilesPathFromSavedData(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS file_name_sales", "CREATE TABLE file_name_sales (item varchar(20))",
            "INSERT INTO file_name_sales VALUES ('saw'), ('tea')");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "file_name_sales");
            doc.getReportDefController().getReportObjectController().add("{file_name_sales.item}", "Item");
            doc.getDataDefController().getFormulaFieldController().add("f", "\"F=\" & FileName", FormulaSyntax.crystal);
            doc.getReportDefController().getReportObjectController().add("{@f}", "F");
            assertTrue(csv(doc).contains("\"saw\","), "no file yet");
            doc.saveAs("file_name_a.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        for (String[] names : new String[][] {{"file_name_a.rpt", "file_name_b.rpt"}, {"file_name_b.rpt", null}})
        {
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve(names[0]).toString(), 0);
            try
            {
                String printed = csv(back);
                assertTrue(printed.contains("\"saw\",\"F=" + dir.resolve(names[0]) + "\"")
                        && printed.contains("\"tea\",\"F=" + dir.resolve(names[0]) + "\""), printed);
                if (names[1] != null)
                {
                    back.saveAs(names[1], dir.toString(), 1);
                }
            }
            finally
            {
                back.close();
            }
        }
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS file_name_sales");
    }

    /** 135: ToText of a PostgreSQL timestamp prints from saved data after saveAs and open as on the new report (before:
     * 1/3/26  10:03:00AM for 1/3/26  10:03AM). The opened file's saved data is read by the com.jalrolor engine, which
     * evaluates the formula there with its own system time format; that took the MEDIUM time pattern (seconds), where
     * the com.dranetor twin takes the SHORT one. An hour of one digit prints after a space there, as on the new report
     * (before: 1/3/26  9:03AM for 1/3/26   9:03AM). */
    @Test
    void aDateTimeInAFormulaPrintsTheSameFromSavedData(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS dt_formula_times",
            "CREATE TABLE dt_formula_times (sold timestamp)",
            "INSERT INTO dt_formula_times VALUES ('2026-01-03 10:03:00'), ('2026-01-03 09:03:00')");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        String before;
        try
        {
            addTable(doc, "dt_formula_times");
            doc.getDataDefController().getFormulaFieldController().add("sold", "ToText({dt_formula_times.sold})", FormulaSyntax.crystal);
            doc.getReportDefController().getReportObjectController().add("{@sold}", "Sold");
            before = csv(doc);
            assertTrue(before.contains("10:03") && before.contains("\"1/3/26   9:03AM\""), before);
            doc.saveAs("dt_formula.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("dt_formula.rpt").toString(), 0);
        try
        {
            assertEquals(before, csv(back));
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS dt_formula_times");
        }
    }

    /** 135: DataTime and PrintTime formulas, saved with saveAs and opened again, print from the saved data without a
     * logon: the time the data was read at, and the print time that opening the file set (before: the export read the
     * database again and failed with dbLogonFailed, as the print time set on opening was taken for a new data time). */
    @Test
    void aDataTimeFormulaPrintsFromSavedData(@TempDir Path dir) throws Exception
    {
        String live;
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "xparam_stock");
            doc.getReportDefController().getReportObjectController().add("{xparam_stock.name}", "Name");
            FormulaFieldController formulas = doc.getDataDefController().getFormulaFieldController();
            formulas.add("dt", "\"DT=\" & ToText(DataTime, \"HH:mm:ss\")", FormulaSyntax.crystal);
            formulas.add("pt", "\"PT=\" & ToText(PrintTime, \"HH:mm:ss\")", FormulaSyntax.crystal);
            doc.getReportDefController().getReportObjectController().add("{@dt}", "DT");
            doc.getReportDefController().getReportObjectController().add("{@pt}", "PT");
            live = csv(doc);
            doc.saveAs("data_time.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        Thread.sleep(1100); // the print time set on opening is a later second
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("data_time.rpt").toString(), 0);
        try
        {
            String csv = csv(back);
            Pattern times = Pattern.compile("\"pen\",\"DT=([^\"]+)\",\"PT=([^\"]+)\"");
            Matcher before = times.matcher(live);
            Matcher after = times.matcher(csv);
            assertTrue(before.find() && after.find(), live + csv);
            assertEquals(before.group(1), after.group(1), csv);
            assertNotEquals(before.group(2), after.group(2), csv);
        }
        finally
        {
            back.close();
        }
    }

    /** After RowsetController.refresh, which discards the parameter values, the same value set again reaches
     * the next export (before: the request was taken for no change and the export failed with
     * MissingParameterValuesException). */
    @Test
    void theSameParameterValueSetAgainAfterARefreshIsUsed() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "xparam_stock");
            doc.getReportDefController().getReportObjectController().add("{xparam_stock.name}", "Name");
            ParameterFieldController parameters = doc.getDataDefController().getParameterFieldController();
            parameters.add(parameter("min", FieldValueType.numberField));
            doc.getDataDefController().getRecordFilterController().setFormulaText("{xparam_stock.price} >= {?min}");
            for (int i = 0; i < 2; i++)
            {
                parameters.setCurrentValue("", "min", 5.0);
                String out = csv(doc);
                assertTrue(out.contains("\"ink\"") && out.contains("\"cap\"") && !out.contains("pen"), out);
                doc.getRowsetController().refresh();
            }
        }
        finally
        {
            doc.close();
        }
    }

    /** A value set back to the one the held data was made with, after another with no export between,
     * filters the next export (before: ReportSDKException "NoBDPDS" in QEDataSource.getGroupPath, on every export). */
    @Test
    void aParameterSetBackToTheValueOfTheHeldDataFilters() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "xparam_stock");
            doc.getReportDefController().getReportObjectController().add("{xparam_stock.name}", "Name");
            ParameterFieldController parameters = doc.getDataDefController().getParameterFieldController();
            parameters.add(parameter("max", FieldValueType.numberField));
            doc.getDataDefController().getRecordFilterController().setFormulaText("{xparam_stock.price} <= {?max}");
            parameters.setCurrentValue("", "max", 5.0);
            String first = csv(doc);
            assertTrue(first.contains("\"ink\"") && !first.contains("cap"), first);
            parameters.setCurrentValue("", "max", 2.0);
            parameters.setCurrentValue("", "max", 5.0);
            assertEquals(first, csv(doc));
        }
        finally
        {
            doc.close();
        }
    }

    /** A subreport's parameter changed after an export filters the subreport in the next one (before:
     * "NoBDPDS"). */
    @Test
    void aSubreportsParameterChangedAfterAnExportFilters(@TempDir Path dir) throws Exception
    {
        ReportClientDocument sub = new ReportClientDocument();
        sub.newDocument();
        try
        {
            addTable(sub, "xparam_stock");
            sub.getReportDefController().getReportObjectController().add("{xparam_stock.name}", "Name");
            sub.getDataDefController().getParameterFieldController().add(parameter("max", FieldValueType.numberField));
            sub.getDataDefController().getRecordFilterController().setFormulaText("{xparam_stock.price} <= {?max}");
            sub.saveAs("priced.rpt", dir.toString(), 1);
        }
        finally
        {
            sub.close();
        }
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "xparam_stock");
            doc.getReportDefController().getReportObjectController().add("{xparam_stock.price}", "Price");
            doc.getSubreportController().importSubreport("priced", dir.resolve("priced.rpt").toString(),
                    doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0))
                    .getDatabaseController().logon("rpttest", "rpttest");
            ParameterFieldController parameters = doc.getDataDefController().getParameterFieldController();
            parameters.setCurrentValue("priced", "max", 5.0);
            String out = text(doc);
            assertTrue(out.contains("ink") && !out.contains("cap"), out);
            parameters.setCurrentValue("priced", "max", 2.0);
            out = text(doc);
            assertTrue(out.contains("pen") && !out.contains("ink"), out);
        }
        finally
        {
            doc.close();
        }
    }

    /** An optional parameter given no value (Values.setIsNoValue) after a value runs the report with
     * HasValue false (before: "Missing parameter values"), also from the saved file opened again. */
    @Test
    void anOptionalParameterWithNoValueKeepsEveryRow(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "xparam_stock");
            doc.getReportDefController().getReportObjectController().add("{xparam_stock.name}", "Name");
            ParameterFieldController parameters = doc.getDataDefController().getParameterFieldController();
            ParameterField pick = parameter("pick", FieldValueType.stringField);
            pick.setIsOptionalPrompt(true);
            parameters.add(pick);
            doc.getDataDefController().getRecordFilterController()
                    .setFormulaText("not HasValue({?pick}) or {xparam_stock.name} = {?pick}");
            assertTrue(parameters.isValidString("EF-789", ">LL-000")); // before: false (mask and text swapped)
            parameters.setCurrentValue("", "pick", "ink");
            String out = csv(doc);
            assertTrue(out.contains("ink") && !out.contains("pen"), out);
            Values none = new Values();
            none.setIsNoValue(true);
            parameters.setCurrentValues("", "pick", new Object[] {none});
            out = csv(doc);
            assertTrue(out.contains("ink") && out.contains("pen") && out.contains("cap"), out);
            doc.saveAs("optional.rpt", dir.toString(), 1); // before: ReportSDKException "NoBDPDS"
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("optional.rpt").toString(), 0);
        try
        {
            String out = csv(back);
            assertTrue(out.contains("ink") && out.contains("pen") && out.contains("cap"), out);
        }
        finally
        {
            back.close();
        }
    }

    /** An optional parameter given no value, named by a HasValue formula in the details, keeps its no value
     * through saveAs and open: the saved data exports every row with "all" (before: the saved data was dropped on load,
     * as the com.jalrolor engine, which knows no HasValue, compiled the formula; then missingParameterValueError). */
    @Test
    void anOptionalParameterWithNoValueReadByAFormulaSurvivesSaving(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS optional_param_stock",
            "CREATE TABLE optional_param_stock (name varchar(20), category varchar(20))",
            "INSERT INTO optional_param_stock VALUES ('pen', 'Office'), ('bolt', 'Parts'), ('saw', 'Tools')");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "optional_param_stock");
            doc.getReportDefController().getReportObjectController().add("{optional_param_stock.name}", "Name");
            ParameterFieldController parameters = doc.getDataDefController().getParameterFieldController();
            ParameterField cat = parameter("cat", FieldValueType.stringField);
            cat.setIsOptionalPrompt(true);
            parameters.add(cat);
            doc.getDataDefController().getRecordFilterController()
                    .setFormulaText("not HasValue({?cat}) or {optional_param_stock.category} = {?cat}");
            doc.getDataDefController().getFormulaFieldController().add("lbl",
                    "if HasValue({?cat}) then \"cat=\" & {?cat} else \"all\"", FormulaSyntax.crystal);
            doc.getReportDefController().getReportObjectController().add("{@lbl}", "Lbl");
            Values none = new Values();
            none.setIsNoValue(true);
            parameters.setCurrentValues("", "cat", new Object[] {none});
            assertEquals(3, csv(doc).split("\"all\"", -1).length - 1);
            doc.saveAs("optional_param.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("optional_param.rpt").toString(), 0);
        try
        {
            assertTrue(find(back, "cat").getCurrentValues().getIsNoValue());
            String out = csv(back);
            assertTrue(out.contains("\"pen\",\"all\"") && out.contains("\"bolt\",\"all\"")
                    && out.contains("\"saw\",\"all\""), out);
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS optional_param_stock");
        }
    }

    /** A number parameter renamed with modifyFieldName is given a value by its new name, the record filter
     * follows the name, and the file saved then opens with the parameter under its new name and its value (before:
     * "Parameter field does not exist", then IllegalArgumentException in V12ReportDefConverter on open). */
    @Test
    void aRenamedParameterTakesValuesByItsNewNameAndSurvivesSaving(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS renamed_param_sales",
            "CREATE TABLE renamed_param_sales (name varchar(20), amount numeric(8,2))",
            "INSERT INTO renamed_param_sales VALUES ('pen', 10), ('ink', 20), ('cap', 30)");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "renamed_param_sales");
            doc.getReportDefController().getReportObjectController().add("{renamed_param_sales.name}", "Name");
            ParameterFieldController parameters = doc.getDataDefController().getParameterFieldController();
            parameters.add(parameter("minAmt", FieldValueType.numberField));
            doc.getDataDefController().getRecordFilterController().setFormulaText("{renamed_param_sales.amount} >= {?minAmt}");
            parameters.setCurrentValue("", "minAmt", 10.0);
            assertTrue(csv(doc).contains("\"pen\""));
            doc.getDataDefController().modifyFieldName(find(doc, "minAmt"), "lowAmt");
            parameters.setCurrentValue("", "lowAmt", 20.0);
            String out = csv(doc);
            assertTrue(out.contains("\"ink\"") && !out.contains("pen"), out);
            doc.saveAs("renamed_param.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("renamed_param.rpt").toString(), 0);
        try
        {
            assertEquals(20.0, ((ParameterFieldDiscreteValue) find(back, "lowAmt").getCurrentValues().get(0)).getValue());
            String out = csv(back);
            assertTrue(out.contains("\"ink\"") && out.contains("\"cap\"") && !out.contains("pen"), out);
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS renamed_param_sales");
        }
    }

    /** A string parameter placed in the report header, given a value and exported, then removed: the next
     * export prints every row without it, and the report saves with saveAs and opens again (before: NullPointerException
     * in ReportDefinition.fieldIsInUse for the removed parameter's held value, on export and saveAs). */
    @Test
    void aRemovedParameterThatHeldAValueLeavesTheReportExportingAndSaving(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "xparam_stock");
            doc.getReportDefController().getReportObjectController().add("{xparam_stock.name}", "Name");
            ParameterFieldController parameters = doc.getDataDefController().getParameterFieldController();
            parameters.add(parameter("note", FieldValueType.stringField));
            FieldObject shown = new FieldObject();
            shown.setDataSourceName("{?note}");
            shown.setWidth(3000);
            shown.setHeight(240);
            doc.getReportDefController().getReportObjectController().add(shown, doc.getReportDefController()
                    .getReportDefinition().getReportHeaderArea().getSections().getSection(0), -1);
            parameters.setCurrentValue("", "note", "first run");
            assertTrue(csv(doc).contains("first run"));
            parameters.remove(find(doc, "note"));
            String out = csv(doc);
            assertTrue(out.contains("\"pen\"") && out.contains("\"ink\"") && out.contains("\"cap\"")
                    && !out.contains("first run"), out);
            doc.saveAs("removed_param.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("removed_param.rpt").toString(), 0);
        try
        {
            String out = csv(back);
            assertTrue(out.contains("\"pen\"") && out.contains("\"ink\"") && out.contains("\"cap\""), out);
        }
        finally
        {
            back.close();
        }
    }

    /** Formulas with HasValue (an optional parameter given no value) and Days360 print from the saved data
     * after saveAs and open what the new report printed (before: "Cannot fetch the value of the field": the com.jalrolor
     * engine, which evaluates the saved data, had neither function in its directories). */
    @Test
    void hasValueAndDays360FormulasPrintFromTheSavedData(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS has_value_loan",
            "CREATE TABLE has_value_loan (name varchar(20), d1 date, d2 date)",
            "INSERT INTO has_value_loan VALUES ('Anna', '2024-01-31', '2024-04-30'), ('Bo', '2024-02-28', '2024-03-01')");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        String fresh;
        try
        {
            addTable(doc, "has_value_loan");
            ParameterFieldController parameters = doc.getDataDefController().getParameterFieldController();
            ParameterField cat = parameter("cat", FieldValueType.stringField);
            cat.setIsOptionalPrompt(true);
            parameters.add(cat);
            doc.getDataDefController().getFormulaFieldController().add("who", "if HasValue({?cat}) then "
                    + "{has_value_loan.name} & \"/\" & {?cat} else {has_value_loan.name} & \"/all\"", FormulaSyntax.crystal);
            doc.getDataDefController().getFormulaFieldController().add("days",
                    "Days360(CDateTime({has_value_loan.d1}), CDateTime({has_value_loan.d2}))", FormulaSyntax.crystal);
            doc.getReportDefController().getReportObjectController().add("{@who}", "Who");
            doc.getReportDefController().getReportObjectController().add("{@days}", "Days");
            Values none = new Values();
            none.setIsNoValue(true);
            parameters.setCurrentValues("", "cat", new Object[] {none});
            fresh = csv(doc);
            assertTrue(fresh.contains("\"Anna/all\",90.00") && fresh.contains("\"Bo/all\",3.00"), fresh);
            doc.saveAs("has_value.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("has_value.rpt").toString(), 0);
        try
        {
            assertEquals(fresh, csv(back));
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS has_value_loan");
        }
    }

    /** A number parameter that nothing uses and that was never given a value: the report exported, saved with
     * saveAs and opened exports the same rows (before: saveAs failed, "Some parameters have no value"). */
    @Test
    void aReportWithAnUnusedParameterWithoutAValueSavesAfterAnExport(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        String fresh;
        try
        {
            addTable(doc, "xparam_stock");
            doc.getReportDefController().getReportObjectController().add("{xparam_stock.name}", "Name");
            doc.getDataDefController().getParameterFieldController().add(parameter("x", FieldValueType.numberField));
            fresh = csv(doc);
            assertTrue(fresh.contains("\"pen\"") && fresh.contains("\"ink\"") && fresh.contains("\"cap\""), fresh);
            doc.saveAs("unused_no_value.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("unused_no_value.rpt").toString(), 0);
        try
        {
            assertEquals(fresh, csv(back));
        }
        finally
        {
            back.close();
        }
    }

    /** Formulas of GetValueDescriptions on a string parameter whose values have descriptions and of
     * DefaultPageOrientation, placed in the details, print from the saved data after saveAs and open what the new report
     * printed (before: "Cannot fetch the value of the field gvd": the com.jalrolor engine, which evaluates them with the
     * saved records, knew neither function). */
    @Test
    void aGetValueDescriptionsFormulaPrintsFromTheSavedData(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        String fresh;
        try
        {
            addTable(doc, "xparam_stock");
            doc.getReportDefController().getReportObjectController().add("{xparam_stock.name}", "Name");
            ParameterField pick = parameter("s", FieldValueType.stringField);
            Values listed = new Values();
            for (String value : new String[] {"lo", "hi"})
            {
                ParameterFieldDiscreteValue discrete = new ParameterFieldDiscreteValue();
                discrete.setValue(value);
                discrete.setDescription(value + " band");
                listed.add(discrete);
            }
            pick.setDefaultValues(listed);
            doc.getDataDefController().getParameterFieldController().add(pick);
            doc.getDataDefController().getFormulaFieldController().add("gvd", "{?s} & \"/\" & GetValueDescriptions({?s})",
                    FormulaSyntax.crystal);
            doc.getReportDefController().getReportObjectController().add("{@gvd}", "Gvd");
            doc.getDataDefController().getFormulaFieldController().add("ori", "DefaultPageOrientation", FormulaSyntax.crystal);
            doc.getReportDefController().getReportObjectController().add("{@ori}", "Ori");
            doc.getDataDefController().getParameterFieldController().setCurrentValue("", "s", "hi");
            fresh = csv(doc);
            assertTrue(fresh.contains("\"pen\",\"hi/\",1.00") && fresh.contains("\"cap\",\"hi/\",1.00"), fresh);
            doc.saveAs("value_desc.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("value_desc.rpt").toString(), 0);
        try
        {
            assertEquals(fresh, csv(back));
        }
        finally
        {
            back.close();
        }
    }

    /** The CSV holds the row with the given cells, then a data date and time, and no rows of group B or filtered out. */
    private static void assertPrintState(String csv, String cells)
    {
        assertTrue(csv.contains(cells) && csv.matches("(?s).*\"D=[^\"]+\",\"DT=[^\"]+\".*"), csv);
        assertTrue(csv.contains("\"tea\"") && !csv.contains("\"ink\"") && !csv.contains("\"pen\""), csv);
    }
}

/*
 * Exports records through ExcelDataOnlyExportFormatter and reads the workbook back with Apache
 * POI, checking that each record becomes one row and that each field's column follows its
 * horizontal position. Each record is a modeller stub whose view has a detail area holding one
 * section of string fields. exportModeller is called once per record, in order, and writeOutput
 * then writes the workbook. The second test turns on column alignment and checks that a field
 * wider than the gap to the next field is still placed by its left edge.
 */
package com.dranetor.reports.exporters.excel.formatter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.recordcontentmodel.IRCMAreaObject;
import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMModeller;
import com.dranetor.reports.recordcontentmodel.IRCMReportView;
import com.dranetor.reports.recordcontentmodel.IRCMSectionObject;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMStringField;
import com.dranetor.reports.reportdefinition.AreaCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;

class ExcelDataOnlyExportFormatterTest
{
    /**
     * An interface instance answering from the map (a Function answer gets the call's arguments);
     * other methods give 0, false or null.
     */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Object... answers)
    {
        // Answers are given as name, value pairs; an odd count throws on the missing value.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < answers.length; i += 2)
            map.put((String) answers[i], answers[i + 1]);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            if (map.containsKey(m.getName()))
            {
                Object answer = map.get(m.getName());
                // A Function answer gets the call's argument array, which lets getContainedObject
                // pick an object by index.
                return (answer instanceof Function) ? ((Function<Object[], Object>) answer).apply(a) : answer;
            }
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == short.class) return (short) 0;
            if (r == double.class) return 0d;
            return null;
        });
    }

    /**
     * A field 1200 twips wide, which is less than the 1440 gap used between fields, so fields
     * don't overlap.
     */
    private static IRCMStringField field(String text, int x)
    {
        return field(text, x, 1200);
    }

    private static IRCMStringField field(String text, int x, int width)
    {
        IRCMSimpleTextContent content = stub(IRCMSimpleTextContent.class, "getValueString", text);
        // The name depends on the position, so fields at different x have different names.
        IRCMFieldDefinition definition = stub(IRCMFieldDefinition.class, "getName", "f" + x,
            "getValueType", ValueType.string);
        return stub(IRCMStringField.class, "getSimpleContent", content, "getFieldDefinition", definition,
            "getPosition", new TwipPoint(x, 0), "getMinimumContentSize", new TwipSize(width, 240));
    }

    /**
     * Builds one record: modeller, then report view, then detail area, then one visible section
     * holding the given fields; last marks the final record.
     */
    private static IRCMModeller record(boolean last, IRCMStringField... fields)
    {
        List<IRCMStringField> objects = List.of(fields);
        IRCMSectionObject section = stub(IRCMSectionObject.class, "isVisible", true,
            "getContainedObjectCount", objects.size(),
            "getContainedObject", (Function<Object[], Object>) a -> objects.get((Integer) a[0]),
            "getMinimumContentSize", new TwipSize(3000, 240));
        // The area answers the section for any index, and with a count of 1 only index 0 is asked
        // for.
        IRCMAreaObject details = stub(IRCMAreaObject.class, "getAreaCode", AreaCode.detailArea,
            "getContainedObjectCount", 1, "getContainedObject", section);
        IRCMReportView view = stub(IRCMReportView.class, "getDetails", details, "isLastRecord", last);
        return stub(IRCMModeller.class, "modelContent", view);
    }

    @Test
    void eachRecordBecomesOneRowWithItsFieldsInColumnsByPosition() throws Exception
    {
        IReportInfoForExportJob job = stub(IReportInfoForExportJob.class, "getLocale", Locale.US,
            "getTempDirectory", Files.createTempDirectory("xls").toString());
        ExcelDataOnlyExportFormatter formatter =
            new ExcelDataOnlyExportFormatter(job, null, new ExcelDataOnlyExportOptions());

        // First record, listed left to right: Smith at 0 and Boston at 1440.
        formatter.exportModeller(record(false, field("Smith", 0), field("Boston", 1440)));
        // listed right to left: the column follows the position, not the order
        formatter.exportModeller(record(true, field("Paris", 1440), field("Jones", 0)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The rows are written only here, after both records have been given.
        formatter.writeOutput(out, false);

        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
        // Row 0 comes from the first record and row 1 from the second, in the order they were
        // exported.
        assertEquals("Smith", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("Boston", sheet.getRow(0).getCell(1).getStringCellValue());
        assertEquals("Jones", sheet.getRow(1).getCell(0).getStringCellValue());
        assertEquals("Paris", sheet.getRow(1).getCell(1).getStringCellValue());
    }

    @Test
    void keptColumnAlignmentPlacesAWideFieldByItsLeftEdge() throws Exception
    {
        IReportInfoForExportJob job = stub(IReportInfoForExportJob.class, "getLocale", Locale.US,
            "getTempDirectory", Files.createTempDirectory("xls").toString());
        ExcelDataOnlyExportOptions options = new ExcelDataOnlyExportOptions();
        // Turns on column alignment for this formatter.
        options.setMaintainColumnAlignment(true);
        ExcelDataOnlyExportFormatter formatter = new ExcelDataOnlyExportFormatter(job, null, options);

        // the first field is wider than its column and reaches into the next one
        formatter.exportModeller(record(true, field("Smith", 0, 2000), field("Boston", 1440)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        formatter.writeOutput(out, false);

        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
        // Smith is 2000 wide, so it reaches past Boston's start at 1440; it still lands in column
        // 0 by its left edge, and Boston keeps column 1.
        assertEquals("Smith", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("Boston", sheet.getRow(0).getCell(1).getStringCellValue());
    }
}

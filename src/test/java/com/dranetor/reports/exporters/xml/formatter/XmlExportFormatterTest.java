/*
 * Tests the XML record formatter and its field writer with `stub`, a proxy that answers mapped
 * method names and gives false, 0 or null otherwise. The first test runs `formatReport` on a view
 * with one group and one empty details area, closes the formatter, and compares the XML after the
 * root opening line. The other two tests check number formatting under a German default locale and
 * attribute escaping when a field is written through `XmlFieldObjectFormatter` and
 * `XmlExportHelper`.
 */
package com.dranetor.reports.exporters.xml.formatter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMNumberField;
import com.dranetor.reports.recordcontentmodel.IRCMAreaObject;
import com.dranetor.reports.recordcontentmodel.IRCMGroup;
import com.dranetor.reports.recordcontentmodel.IRCMModeller;
import com.dranetor.reports.recordcontentmodel.IRCMReportView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

class XmlExportFormatterTest
{
    /** An interface instance answering from the map; other methods give 0, false or null. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Object... answers)
    {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < answers.length; i += 2)
            map.put((String) answers[i], answers[i + 1]);
        // `containsKey` is used, so a name mapped to null returns null. Unmapped boolean returns
        // give false, int returns give 0, and every other return type gives null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            if (map.containsKey(m.getName()))
                return map.get(m.getName());
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            return null;
        });
    }

    @Test
    void groupsNestAroundTheDetailsAndTheRootIsClosedOnTheLastRecord() throws Exception
    {
        // One empty area serves as header, footer and details; with all defaults each area
        // produces only its opening and closing tags.
        IRCMAreaObject area = stub(IRCMAreaObject.class);
        IRCMGroup group = stub(IRCMGroup.class, "getOpeningLevelCount", 1, "getClosingLevelCount", 1,
            "getHeaderArea", area, "getFooterArea", area);
        // `getGroupN` is answered by name, so it returns the same group for any index.
        // `isLastRecord` true is what closes the root element.
        IRCMReportView view = stub(IRCMReportView.class, "getGroupCount", 1, "getGroupN", group,
            "getDetails", area, "isLastRecord", true);
        IRCMModeller modeller = stub(IRCMModeller.class, "modelContent", view);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // The formatter is built with no exporter and a logger stub.
        XmlExportFormatter formatter = new XmlExportFormatter(null, out, stub(ILoggerService.class));
        formatter.formatReport(modeller);
        formatter.close(true);

        String xml = new String(out.toByteArray(), StandardCharsets.UTF_8);
        // The text after the first CRLF that follows "<CrystalReport" is kept. This drops the XML
        // declaration and the root opening line, whatever attributes it has.
        String body = xml.substring(xml.indexOf("\r\n", xml.indexOf("<CrystalReport")) + 2);
        // The group opens at level 0 and the details nest one level deeper, at 1. The header comes
        // before the details and the footer after them, inside the group.
        assertEquals("<Group Level=\"0\">\r\n<GroupHeader>\r\n</GroupHeader>\r\n<Details Level=\"1\">\r\n</Details>\r\n"
            + "<GroupFooter>\r\n</GroupFooter>\r\n</Group>\r\n</CrystalReport>\r\n", body);
    }

    @Test
    void typedNumberValuesUseAPeriodWhateverTheDefaultLocale() throws Exception
    {
        IRCMFieldDefinition def = stub(IRCMFieldDefinition.class, "getValueType", ValueType.number);
        IRCMNumberField field = stub(IRCMNumberField.class, "getFieldDefinition", def, "getValue", 3.14159);
        XmlExportFormatter formatter = new XmlExportFormatter(null, new ByteArrayOutputStream(), stub(ILoggerService.class));
        // The default locale is JVM-wide, so it is restored in `finally` even when the assertion
        // fails.
        Locale saved = Locale.getDefault();
        try
        {
            Locale.setDefault(Locale.GERMANY);
            // 3.14159 is rounded to two decimals and written with a period, although the German
            // default locale would use a comma.
            assertEquals("3.14", formatter.getTypedValue(field));
        }
        finally
        {
            Locale.setDefault(saved);
        }
    }

    @Test
    void aQuoteInAFieldNameIsEscaped() throws Exception
    {
        IRCMFieldDefinition def = stub(IRCMFieldDefinition.class, "getFormulaForm", "{T.F}");
        // `isNullValue` true means the value elements come out empty.
        IRCMFieldObject field = stub(IRCMFieldObject.class, "getObjectName", "a\"b", "getFieldDefinition", def,
            "isNullValue", true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlExportHelper helper = new XmlExportHelper(out);
        // The helper writes straight to `out`, which is read only after `helper.close(true)`.
        new XmlFieldObjectFormatter(null, helper).writeField(field);
        helper.close(true);

        // The quote becomes &quot; in the Name attribute, and FieldName carries the formula form.
        assertEquals("<Field Name=\"a&quot;b\" FieldName=\"{T.F}\"><FormattedValue></FormattedValue><Value></Value></Field>\r\n",
            new String(out.toByteArray(), StandardCharsets.UTF_8));
    }
}

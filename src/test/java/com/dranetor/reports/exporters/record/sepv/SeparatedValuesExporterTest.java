/*
 * Tests the separated-values record exporter with proxy fakes of the record content model. `rcm`
 * answers methods by name, indexes array answers by a single int argument, and defaults each
 * primitive type. `field` and `record` build one record: a view whose details area holds a single
 * section, which holds the fields. The test sets the tab-separator property, filters and applies
 * the properties, and runs initialize, `processRecordContent` and finalize on one record. It then
 * compares the output line.
 */
package com.dranetor.reports.exporters.record.sepv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.recordcontentmodel.IRCMAreaObject;
import com.dranetor.reports.recordcontentmodel.IRCMModeller;
import com.dranetor.reports.recordcontentmodel.IRCMNumberField;
import com.dranetor.reports.recordcontentmodel.IRCMReportView;
import com.dranetor.reports.recordcontentmodel.IRCMSectionObject;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMStringField;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SeparatedValuesExporterTest
{
   /** A record-content object answering the named methods from the map, the rest with defaults. */
   @SuppressWarnings("unchecked")
   private static <T> T rcm(Class<T> type, Object... nameValues)
   {
      Map<String, Object> answers = new HashMap<>();
      for (int i = 0; i < nameValues.length; i += 2)
      {
         answers.put((String)nameValues[i], nameValues[i + 1]);
      }
      return (T)Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
         Object value = answers.get(method.getName());
         // This lets `getContainedObject(i)` return the i-th entry of the array given for that
         // name.
         if (value instanceof Object[] && args != null && args.length == 1 && args[0] instanceof Integer)
         {
            return ((Object[])value)[(Integer)args[0]];
         }
         if (value != null || !method.getReturnType().isPrimitive())
         {
            return value;
         }
         Class<?> r = method.getReturnType();
         // Each primitive return type gets a zero of the matching box type, because a mismatched
         // box would make the proxy throw `ClassCastException` on unboxing.
         return r == boolean.class ? Boolean.FALSE : r == void.class ? null : r == long.class ? (Object)0L
                : r == double.class ? (Object)0.0 : r == float.class ? (Object)0f : (Object)0;
      });
   }

   private static Object field(Class<?> type, String value, int x)
   {
      // The value string is the only non-empty text; fixed left and right, prefix and suffix are
      // all empty strings, not null.
      IRCMSimpleTextContent text = rcm(IRCMSimpleTextContent.class, "getValueString", value, "getFixedLeft", "",
                                       "getPrefix", "", "getSuffix", "", "getFixedRight", "");
      return rcm(type, "getSimpleContent", text, "getPosition", new TwipPoint(x, 0),
                 "getMinimumContentSize", new TwipSize(1000, 240));
   }

   private static IRCMModeller record(Object... fields)
   {
      // The section holds the fields in the given order. The view answers only `getDetails`, so
      // every other view method gets null, false or zero.
      IRCMSectionObject section = rcm(IRCMSectionObject.class, "getContainedObjectCount", fields.length,
                                      "getContainedObject", fields, "getMinimumContentSize", new TwipSize(6000, 240));
      IRCMAreaObject details = rcm(IRCMAreaObject.class, "getContainedObjectCount", 1,
                                   "getContainedObject", new Object[] {section});
      return rcm(IRCMModeller.class, "modelContent", rcm(IRCMReportView.class, "getDetails", details));
   }

   @Test
   void exportsRecordsWithTheFormatDefaultsAndTheTabSeparatorProperty() throws Exception
   {
      SeparatedValuesExporter exporter = new SeparatedValuesExporter();
      Properties props = exporter.getFormatInfo().getDefaultProperties();
      props.setProperty(SeparatedValuesExporter.useTabSeparatorPropertyID, "true");
      exporter.validateAndFilterExportProperties(props, false);
      exporter.setExportProperties(props);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The job runs with null report info and finishes with `finalizeExportJob(true)`.
      exporter.initializeExportJob(null, out);
      // The string field is listed first but sits at x 3000; the number field is second at x 0.
      exporter.processRecordContent(record(field(IRCMStringField.class, "a,b", 3000), field(IRCMNumberField.class, "7", 0)));
      exporter.finalizeExportJob(true);

      // "7" comes first, so columns follow x position rather than list order. The values are split
      // by a tab, the string value is written in double quotes and the number is not, and the line
      // ends with "\n" on every platform.
      assertEquals("7\t\"a,b\"\n", new String(out.toByteArray(), StandardCharsets.UTF_8));
   }
}

/*
 * Feeds record-content trees built from proxies to SepvEnhancedDocumentModeller and checks the
 * separated-value text it writes. Each record is a report view whose details area holds one
 * section of fields. The calls must come in this order: open, then one writeDocument per record,
 * then endOutput. The tests show that fields are ordered by horizontal position, that a value
 * holding a quote and a comma is quoted with its inner quotes doubled, and that a configured quote
 * and separator replace the defaults.
 */
package com.dranetor.reports.exporters.format.record.sepv.dom;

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

import org.junit.jupiter.api.Test;

class SepvEnhancedDocumentModellerTest
{
   /** A record-content object answering the named methods from the map, the rest with defaults. */
   @SuppressWarnings("unchecked")
   private static <T> T rcm(Class<T> type, Object... nameValues)
   {
      // Arguments alternate between a method name and its answer. For example, ("getPrefix", "")
      // maps getPrefix to an empty string.
      Map<String, Object> answers = new HashMap<>();
      for (int i = 0; i < nameValues.length; i += 2)
      {
         answers.put((String)nameValues[i], nameValues[i + 1]);
      }
      return (T)Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
         Object value = answers.get(method.getName());
         // An array answer is indexed by a single Integer argument. For example,
         // getContainedObject(1) returns the second field of the array.
         if (value instanceof Object[] && args != null && args.length == 1 && args[0] instanceof Integer)
         {
            return ((Object[])value)[(Integer)args[0]];
         }
         // A stored value is returned as it is. A missing answer is null for reference return
         // types. Primitive return types get the zero of their type below, because a proxy cannot
         // return null for a primitive return type.
         if (value != null || !method.getReturnType().isPrimitive())
         {
            return value;
         }
         Class<?> r = method.getReturnType();
         return r == boolean.class ? Boolean.FALSE : r == void.class ? null : r == long.class ? (Object)0L
                : r == double.class ? (Object)0.0 : r == float.class ? (Object)0f : r == char.class ? (Object)'\0'
                : r == short.class ? (Object)(short)0 : r == byte.class ? (Object)(byte)0 : (Object)0;
      });
   }

   /**
    * Gives empty strings for the fixed-left, prefix, suffix and fixed-right parts, so the value
    * string is the only text the field carries.
    */
   private static IRCMSimpleTextContent text(String value)
   {
      return rcm(IRCMSimpleTextContent.class, "getValueString", value, "getFixedLeft", "", "getPrefix", "",
                 "getSuffix", "", "getFixedRight", "");
   }

   private static IRCMModeller record(Object... fields)
   {
      // The section holds the given fields in argument order and reports a minimum content size of
      // 6000 by 240 twips.
      IRCMSectionObject section = rcm(IRCMSectionObject.class, "getContainedObjectCount", fields.length,
                                      "getContainedObject", fields, "getMinimumContentSize", new TwipSize(6000, 240));
      // The details area holds just that section, at index 0.
      IRCMAreaObject details = rcm(IRCMAreaObject.class, "getContainedObjectCount", 1,
                                   "getContainedObject", new Object[] {section});
      IRCMReportView view = rcm(IRCMReportView.class, "getDetails", details);
      return rcm(IRCMModeller.class, "modelContent", view);
   }

   private static Object field(Class<?> type, String value, int x)
   {
      // Places the field at horizontal position x on the top edge, with a 1000 by 240 twip minimum
      // size.
      return rcm(type, "getSimpleContent", text(value), "getPosition", new TwipPoint(x, 0),
                 "getMinimumContentSize", new TwipSize(1000, 240));
   }

   /**
    * In the first record the string field comes first in the section, at x=3000, and the number
    * field comes second, at x=0. The row still starts with the number, written as 12 without the
    * surrounding spaces. The string holds quotes and a comma, so it is wrapped in quotes with each
    * inner quote doubled. In the second record the empty string leaves an empty field after the
    * comma. Each row ends with \n.
    */
   @Test
   void writesEachRecordAsASeparatedRowInLeftToRightOrder() throws Exception
   {
      SepvEnhancedDocumentModeller modeller = new SepvEnhancedDocumentModeller();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      modeller.open(out);
      // the number stands left of the string on the page, though it comes second in the section
      modeller.writeDocument(record(field(IRCMStringField.class, "say \"hi\", all", 3000),
                                    field(IRCMNumberField.class, " 12 ", 0)));
      modeller.writeDocument(record(field(IRCMStringField.class, "", 3000),
                                    field(IRCMNumberField.class, "3", 0)));
      modeller.endOutput(true);
      assertEquals("12,\"say \"\"hi\"\", all\"\n3,\n", new String(out.toByteArray(), StandardCharsets.UTF_8));
   }

   @Test
   void usesTheConfiguredQuoteAndSeparator() throws Exception
   {
      SepvEnhancedDocumentModeller modeller = new SepvEnhancedDocumentModeller();
      // With a single quote as the quote and a semicolon as the separator, both fields come out
      // quoted, including "1;5", which holds the separator.
      modeller.setQuote("'");
      modeller.setSeparator(";");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      modeller.open(out);
      modeller.writeDocument(record(field(IRCMNumberField.class, "1;5", 0), field(IRCMStringField.class, "x", 3000)));
      modeller.endOutput(true);
      assertEquals("'1;5';'x'\n", new String(out.toByteArray(), StandardCharsets.UTF_8));
   }
}

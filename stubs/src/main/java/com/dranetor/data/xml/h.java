// Stand-in for the maker's XML data engine: conversions between XML fields and the driver interface's values.
package com.dranetor.data.xml;

import OCA.OCAdbdll.DbFieldInfo;
import OCA.OCAdbdll.DbFieldKind;
import OCA.OCAdbdll.DbSummaryOperation;
import OCA.OCAdbdll.DbValue;
import OCA.OCAdbdll.DbValueType;
import OCA.OCAdbdll.datum_value;

import com.dranetor.thirdparty.org.omg.CORBA.Any;
import com.dranetor.thirdparty.org.omg.CORBA.SystemException;

import org.apache.xmlbeans.SchemaType;

public class h {
   /** The field's description for the driver interface. */
   public static DbFieldInfo if__2(g field) {
      return new DbFieldInfo(
         0,
         null,
         DbFieldKind.DbFieldKind_Database,
         field.e(),
         "",
         DbSummaryOperation.NoOp,
         "",
         a(field),
         a(field, "FIELDLENGTH"),
         a(field, "ATTRIBUTES"),
         a(field, "PRECISION"));
   }

   public static DbValueType a(g field) {
      DbValueType type = field.valueType();
      if (type == DbValueType.stringValue && field.maxLength() > 65534) {
         return DbValueType.memoValue;
      }
      return type;
   }

   /** One property of the field's description: FIELDLENGTH, PRECISION or ATTRIBUTES. */
   public static int a(g field, String property) {
      DbValueType type = a(field);
      if ("FIELDLENGTH".equals(property)) {
         if (type == DbValueType.int32sValue) {
            return 4;
         } else if (type == DbValueType.numberValue) {
            return 8;
         } else if (type == DbValueType.booleanValue) {
            return 1;
         }
         return Math.max(1, field.maxLength());
      }
      return 0;
   }

   /** A parameter value as the text a query string carries. */
   public static String a(DbValue value) throws SystemException {
      Any any = value.value;
      int type = value.dataType == null ? DbValueType.unknownValue.value() : value.dataType.value();
      switch (type) {
         case 0: case 1: case 2: case 3: case 4: case 5:
            return String.valueOf(any.extract_long());
         case 6: case 7: case 16:
            return String.valueOf(any.extract_double());
         case 8:
            return String.valueOf(any.extract_boolean());
         case 17: case 18:
            return String.valueOf(any.extract_longlong());
         default:
            try {
               return any.extract_wstring();
            } catch (SystemException e) {
               return any.extract_string();
            }
      }
   }

   /** One record's value of the field, converted by the field's schema type. */
   public static datum_value a(SchemaType type, g field) {
      datum_value datum = new datum_value();
      String text = field.value();
      if (text == null) {
         datum._null(true);
         return datum;
      }
      String trimmed = text.trim();
      try {
         switch (type.getBuiltinTypeCode()) {
            case SchemaType.BTC_INT:
               datum.s32(Integer.parseInt(trimmed.startsWith("+") ? trimmed.substring(1) : trimmed));
               return datum;
            case SchemaType.BTC_DOUBLE:
               datum.number(Double.parseDouble(trimmed));
               return datum;
            case SchemaType.BTC_BOOLEAN:
               datum.bool(trimmed.equals("true") || trimmed.equals("1"));
               return datum;
            default:
               break;
         }
      } catch (NumberFormatException e) {
         if (trimmed.length() == 0) {
            datum._null(true);
            return datum;
         }
      }
      datum.text(text);
      return datum;
   }
}

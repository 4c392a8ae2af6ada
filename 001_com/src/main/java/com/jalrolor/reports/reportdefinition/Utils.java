/*
 * Static helpers: a byte size for each ValueType code, list truncation and null-padding, and a
 * fixed date-time text format. The format object is shared, so formatting is synchronized on it.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;

import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.List;

public class Utils {
   public static final int MAX_TEXT_BYTES = 65534;
   public static final int SHORT_SIZE = 2;
   public static final int INT_SIZE = 2;
   public static final int MAX_BINARY_BYTES = 131070;
   static final int DECIMAL_POINT = 46;

   private Utils() {
   }

   /**
    * Maps each type code to a fixed byte size. Code 11 gives 0, code 13 gives the same 131070 as
    * MAX_BINARY_BYTES, and code 14 gives Integer.MAX_VALUE. Code 12 and unknown codes raise an
    * assertion and return 0 if the assertion returns.
    */
   public static int getValueSize(ValueType valueType) {
      switch (valueType.getCode()) {
         case 0:
            return 1;
         case 1:
            return 1;
         case 2:
            return 2;
         case 3:
            return 2;
         case 4:
            return 4;
         case 5:
            return 4;
         case 6:
            return 8;
         case 7:
            return 8;
         case 8:
            return 2;
         case 9:
            return 4;
         case 10:
            return 4;
         case 11:
            return 0;
         case 12:
         default:
            CrystalAssert.assertWithMessage(false, "Unexpected ValueType");
            return 0;
         case 13:
            return 131070;
         case 14:
            return Integer.MAX_VALUE;
         case 15:
            return 8;
      }
   }

   /**
    * Cuts the list to size, or pads it with nulls up to size.
    */
   static void resize(List list, int size) {
      // For example, size 3 trims a 5-element list to its first 3 elements, and pads a 1-element
      // list with two nulls.
      while(list.size() > size) {
         list.remove(list.size() - 1);
      }

      while(list.size() < size) {
         list.add((Object)null);
      }

   }

   /**
    * Appends size nulls whatever the list's current length, unlike resize; a size of zero or less
    * adds nothing.
    */
   static void padList(List list, int size) {
      for(int i = 0; i < size; ++i) {
         list.add((Object)null);
      }

   }

   /**
    * MessageFormat is not thread-safe, which is why formatDateTime locks this shared instance. The
    * year is padded to four digits and every other part to two.
    */
   private static final MessageFormat DATE_TIME_FORMAT = new MessageFormat("{0,number,0000}/{1,number,00}/{2,number,00} {3,number,00}:{4,number,00}:{5,number,00}.{6,number,00}");

   public static String formatDateTime(DateTimeValue dateTimeValue) {
      DateValue dateValue = dateTimeValue.getDateValue();
      TimeValue timeValue = dateTimeValue.getTimeValue();
      // The last part is hundredths of a second: 123456789 ns times 100, divided by 10^9, gives
      // 12, which prints as "12". The 100L forces long arithmetic for the product.
      Object[] objArr = new Object[]{new Integer(dateValue.getYear()), new Integer(dateValue.getMonth()), new Integer(dateValue.getDay()), new Integer(timeValue.getHours()), new Integer(timeValue.getMinutes()), new Integer(timeValue.getWholeSeconds()), new Integer((int)(timeValue.getNanoseconds() * 100L / 1000000000L))};
      synchronized (DATE_TIME_FORMAT) {
         return DATE_TIME_FORMAT.format(objArr, new StringBuffer(), (FieldPosition)null).toString();
      }
   }
}

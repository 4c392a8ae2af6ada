/*
 * Type-safe enumeration of two rowset fetch options, each a shared singleton carrying an integer
 * code. fromValue and fromName map a code or an XML name back to the same singleton, so instances
 * can be compared with ==, and toString gives the name that fromName accepts.
 */
package com.jalrolor.proxy.remoteagent;

public final class RowsetRequestOptions
{
   public static final int FETCH_ONE_BATCH_CODE = 1;
   public static final int NEXT_LEVEL_RECORDS_ONLY_CODE = 2;
   public static final RowsetRequestOptions fetchOneBatch = new RowsetRequestOptions(FETCH_ONE_BATCH_CODE);
   public static final RowsetRequestOptions nextLevelRecordsOnly = new RowsetRequestOptions(NEXT_LEVEL_RECORDS_ONLY_CODE);
   private int value;
   private RowsetRequestOptions(int intValue)
   {
      super();
      this.value = 0;
      this.value = intValue;
      return;
   }

   /**
    * Unknown codes, such as 0 or 3, fall out of the switch and throw IndexOutOfBoundsException
    * instead of returning null.
    */
   public static final RowsetRequestOptions fromValue(int intValue)
   {
      switch(intValue)
      {
         case FETCH_ONE_BATCH_CODE:
         {
            return fetchOneBatch;
         }
         case NEXT_LEVEL_RECORDS_ONLY_CODE:
         {
            return nextLevelRecordsOnly;
         }
      }
      throw new IndexOutOfBoundsException();
   }

   /**
    * Matching is exact and case-sensitive. A null name throws NullPointerException from equals,
    * and any other unknown name throws IndexOutOfBoundsException.
    */
   public static final RowsetRequestOptions fromName(String name)
   {
      RowsetRequestOptions xmlEnumeration = null;
      if (name.equals("FetchOneBatch"))
      {
         xmlEnumeration = fetchOneBatch;
      }
      else
      {
         if (name.equals("NextLevelRecordsOnly"))
         {
            xmlEnumeration = nextLevelRecordsOnly;
         }
         else
         {
            throw new IndexOutOfBoundsException();
         }
      }
      return xmlEnumeration;
   }

   /**
    * The constructor is private and only the two constants are built, so value is always 1 or 2
    * and a name is always found.
    */
   public String toString()
   {
      String strValue = null;
      switch(this.value)
      {
         case FETCH_ONE_BATCH_CODE:
         {
            strValue = "FetchOneBatch";
            break;
         }
         case NEXT_LEVEL_RECORDS_ONLY_CODE:
         {
            strValue = "NextLevelRecordsOnly";
            break;
         }
      }
      return strValue;
   }

   public int getValue()
   {
      return this.value;
   }

}

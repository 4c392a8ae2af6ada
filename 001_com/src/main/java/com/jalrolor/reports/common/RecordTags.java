/*
 * Gathers named int values, among them 1792 and 101, which the printer save and load code passes
 * to startRecord as literals.
 */
package com.jalrolor.reports.common;

/**
  * Codifies the various system tags into well-known
  * values.
  */
final class RecordTags
{
   /**
    * Private, so the class is never instantiated.
    */
   private RecordTags() {}

   static final int BASE_ID = 1792;
   static final int FLAG_ID = 100;
   static final int END_ID = 101;
   static final int TYPE_1 = 1;
   static final int TYPE_2 = 2;
   static final int TYPE_3 = 3;
   static final int TYPE_4 = 4;
   static final int TYPE_5 = 5;
   static final int TYPE_6 = 6;
   static final int TYPE_7 = 7;
   static final int TYPE_8 = 8;
   static final int TYPE_9 = 9;
}

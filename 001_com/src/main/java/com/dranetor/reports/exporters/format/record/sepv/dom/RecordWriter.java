package com.dranetor.reports.exporters.format.record.sepv.dom;

/**
 * Destination for the fields of a record row; FieldTextFormatter calls only printField (quoted
 * only where needed) and printQuotedValue (always quoted unless empty).
 */
interface RecordWriter {
   void printField(String text);

   void printQuotedValue(String text);

   void flush();

   void println();

   void println(boolean value);

   void println(char value);

   void println(char[] value);

   void println(double value);

   void println(float value);

   void println(int value);

   void println(long value);

   void println(Object value);

   void println(String value);

   void close();
}

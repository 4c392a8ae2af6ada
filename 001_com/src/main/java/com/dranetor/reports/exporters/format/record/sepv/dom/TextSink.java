package com.dranetor.reports.exporters.format.record.sepv.dom;

/**
 * Destination for formatted field text; FieldTextFormatter calls only print and printLine.
 */
interface TextSink {
   void print(String text);

   void printLine(String text);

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

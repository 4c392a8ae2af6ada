package com.dranetor.reports.exporters.format.record.sepv.dom;

/**
 * Writes the fields of a separated-values row as bytes: each call adds the field separator when a
 * field was already written on the line.
 */
interface FieldWriter
{
   void writeQuoted(String outputValue);

   void writeOptionallyQuoted(String outputValue);

   void println();

   void flush();
}

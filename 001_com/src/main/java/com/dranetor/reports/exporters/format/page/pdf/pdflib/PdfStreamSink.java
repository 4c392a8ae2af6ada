package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

import java.io.OutputStream;

/**
 * This interface is implemented by classes that accept PDF objects
 * that are streams.
 */
interface PdfStreamSink
{

   //
   // Interface
   //--------------------------------------------------------------------------
   OutputStream openOutputStream();

   /**
    * Completes the stream contents so that its length is known.
    */
   void finish() throws PdfException;

   void flush() throws PdfException;

   /**
    * Throws away the contents and frees what they hold.
    */
   void discard();

   /**
    * Determine the length of the stream contents.
    */
   long getLength();

   void put(String key, String value);
   
   void put(String key, int value);
   
   void put(String key, double value);
   
   void put(String key, long value);
   
   void put(String key, PdfObject value);
   
   void putObject(String key, PdfObject value);

}

/*
 * Writes separated-value records as characters. Fields and newlines go into a 4096-char buffer,
 * and flushBuffer hands them to PrintStream's print methods, which encode them with the charset
 * given to the constructor. A separator goes before each field after the first on a row, which
 * hasContent tracks. Values are quoted, with embedded quotes doubled, when they need it. Every
 * println overload writes into the same buffer and clears hasContent, and flush and close empty
 * the buffer before PrintStream's own flush or close.
 */
package com.dranetor.reports.exporters.format.record.sepv.dom;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * CharBufferPrintStream is a PrintStream that buffers characters and writes
 * separated, quoted fields; the println methods write into the same buffer.
 */
class CharBufferPrintStream extends PrintStream implements RecordWriter
{
      
   private String separator;
   private String quote;
   private boolean hasContent = false;
   
   private char[] buffer;
   private static final int  BUFFER_SIZE = 4096;
   private int bufferCount;
   
   /**
    * Cached length of quote; a value of zero makes writeEscaped write values without doubling.
    */
   private final int quoteLength;
   
   private static final String EMPTY_STRING = "";

   public CharBufferPrintStream(OutputStream os, String quote, String separator, boolean autoFlush, String enc) throws UnsupportedEncodingException
   {
      // The encoding goes to PrintStream, which throws UnsupportedEncodingException for an unknown
      // name before any field can be written.
      super( os, autoFlush, enc);
      this.quote = quote;
      this.separator = separator;
      // initialize the internal buffer
      this.buffer = new char[BUFFER_SIZE];
      this.bufferCount = 0;
      this.quoteLength = quote.length(); // perf
   }

   // write the field, quoted only if it contains the separator, the quote or a newline
   public void printField(String value)
   {
      // print the separator if a field was already written on this row
      if (hasContent)
      {
         writeChars(separator);
      }

      if (value == null)
      {
         value = "";
      }
      
         // Quoting applies only when the value holds the separator, the quote or a newline, and a
         // null value becomes an empty, unquoted field. With separator , and quote " the value 1,5
         // is written as "1,5".
         boolean needsToBeEscaped = value.indexOf(separator) > -1;
         needsToBeEscaped = needsToBeEscaped || value.indexOf(quote) > -1;
         needsToBeEscaped = needsToBeEscaped || value.indexOf("\n") > -1;
         {
            if (needsToBeEscaped )
            {
               writeChars(quote);
               
               writeEscaped( value );
               
               writeChars(quote);
            }
            else
            {
               writeChars(value);
            }
         }
      hasContent = true;
   }
   
   public void printQuotedValue(String value)
   {
      // print the separator if a field was already written on this row
      if (hasContent)
      {
         writeChars(separator);
      }

      // Null and empty values write no quotes, but they still count as a field, so the next field
      // gets a separator.
      if (value != null && !EMPTY_STRING.equals( value ))
      {
            writeChars(quote);
            
            writeEscaped( value );
            
            writeChars(quote);
      }
      hasContent = true;
   }


   // doubles every quote inside the value
   private void writeEscaped( String value )
   {
      boolean done = false;
      do
      {
         int ix = 0;
         // Each pass writes up to and including the next quote, then one more quote, and continues
         // after it. With quote " the value say "hi" comes out as say ""hi"".
         if (!(0 < quoteLength) || (-1 == (ix = value.indexOf( quote ))) )
         {
            writeChars(value);
            done = true;
         }
         else
         {
            writeChars( value.substring( 0, ix + quoteLength ) );
            writeChars( quote );
            value = value.substring( ix + quote.length(), value.length() );
         }
      } while (!done);
   }

   private void writeChars(String s)
   {
      for (int i =0, n=s.length(); i<n; i++)
      {
         writeChar( s.charAt(i) );
      }
   }
   
   private void writeChar(char value)
   {
      // A full buffer is flushed before the character is stored, so bufferCount stays between 0
      // and BUFFER_SIZE.
      if (this.bufferCount==BUFFER_SIZE)
      {
         flushBuffer();
      }
      this.buffer[this.bufferCount] = value;
      this.bufferCount++;
   }
   
   public void flush() 
   {
      // The buffer is emptied first so PrintStream flushes those characters too; close keeps the
      // same order.
      flushBuffer();
      super.flush();
   }
   
   public void close()
   {
      flushBuffer();
      super.close();
   }
   
   private void flushBuffer()
   {
      // write the buffered characters through the superclass print methods
      if ( this.bufferCount == this.buffer.length ) {
         // A full buffer goes out in one print(char[]) call. A partial buffer goes out one char at
         // a time, since PrintStream has no print method that takes an offset and length.
         super.print( this.buffer );
      }
      else {
         for ( int l=0; l<this.bufferCount; l++ ) {
            super.print( this.buffer[l] );
         }
      }
      this.bufferCount = 0;
   }

   /**
    * Append a new line '\n'.
    */
   public void println()
   {
      // Ends the row by writing a newline into the buffer and clearing hasContent, so the next
      // field starts without a separator.
      writeChar('\n');
      hasContent = false;
   }

   public void println(boolean x) 
   {
      writeChars( Boolean.toString( x ) );
      writeChar('\n');
      hasContent = false;
   }

   public void println(char x) 
   {
      writeChar(x);
      writeChar('\n');
      hasContent = false;
   }

   public void println(char[] x) 
   {
      // A null array writes nothing, not even the newline, and leaves hasContent unchanged.
      if(x==null) return;
      for ( int i =0, n=x.length; i<n; i++ )
      {
         writeChar( x[i] );
      }
      writeChar('\n');
      hasContent = false;
   }

   public void println(double x) 
   {
      writeChars( Double.toString( x ) );
      writeChar('\n');
      hasContent = false;
   }

   public void println(float x) 
   {
      writeChars( Float.toString( x ) );
      writeChar('\n');
      hasContent = false;
   }

   public void println(int x) 
   {
      writeChars( Integer.toString( x ) );
      writeChar('\n');
      hasContent = false;
   }

   public void println(long x) 
   {
      writeChars( Long.toString( x ) );
      writeChar('\n');
      hasContent = false;
   }

   public void println(Object x) 
   {
      String value = x.toString();
      writeChars( value );
      writeChar('\n');
      hasContent = false;
   }

   public void println(String x) 
   {
      // String.valueOf turns a null string into the text null.
      String value = String.valueOf( x );
      writeChars( value );
      writeChar('\n');
      hasContent = false;
   }
}

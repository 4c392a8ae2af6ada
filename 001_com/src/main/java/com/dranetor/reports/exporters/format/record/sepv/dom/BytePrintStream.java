/*
 * Writes separated-value records as bytes. Each field is encoded with the configured charset and
 * collected in a 4096-byte buffer. flush and close push that buffer to the underlying stream
 * before PrintStream's own flush or close. printField and printQuotedValue write the separator
 * before every field after the first on a row, which hasContent tracks, and wrap values in quotes
 * with any embedded quotes doubled. The println overloads write their text and a newline through
 * the same buffer rather than through PrintStream's own println, and each one ends the row.
 */
package com.dranetor.reports.exporters.format.record.sepv.dom;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

class BytePrintStream extends PrintStream implements RecordWriter
{   
   /**
    * Holds encoded bytes that have not yet been written; bufferCount is how many of its leading
    * bytes are in use.
    */
   private byte[] buffer;
   private int bufferCount;
   
   private final String encoding;
   private final String quote;
   private final String separator;
   /**
    * True once a field has been written on the current row, so the next field is preceded by the
    * separator; println sets it back to false.
    */
   private boolean hasContent;
   /**
    * Cached length of quote; a value of zero turns off quote doubling in writeEscaped.
    */
   private final int quoteLength;
   
   private static final String EMPTY_STRING = "";
   
   public BytePrintStream( OutputStream os, String quote, String separator, boolean autoFlush, String enc)
   {
      super( os, autoFlush);
      buffer = new byte[ 4096 ];
      bufferCount = 0;
      this.encoding = enc;
      this.quote = quote;
      this.separator = separator;
      this.hasContent = false;
      this.quoteLength = quote.length(); // perf
   }
   
   public void flush()
   {
      // The buffer is emptied first so its bytes reach the stream before PrintStream flushes it;
      // close keeps the same order.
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
      if ( this.bufferCount > 0 ) 
      {
         // Goes to PrintStream.write(byte[],int,int), which sends the bytes to the underlying
         // stream without passing back through this buffer.
         this.write( this.buffer, 0, this.bufferCount );
      }
      this.bufferCount = 0;
   }

   private void writeByteArray(byte[] bytes)
   {
      try {
      // When the bytes don't fit in the free space, the buffer is flushed first. If they are still
      // larger than a whole empty buffer, for example 5000 bytes against 4096, they are written
      // directly.
      if (bytes.length>buffer.length - bufferCount)
      {
         flush();
      }

      if (bytes.length>buffer.length - bufferCount)
      {
         write( bytes );  // just write the bytes out, unbuffered.
      }
      else
      {
         // simply write them to the buffer  
         System.arraycopy( bytes, 0, buffer, bufferCount, bytes.length);
         bufferCount += bytes.length;
      }
      }
      catch (IOException e)
      {
         // a failed write sets the error flag of the stream
         setError();
      }
   }
   private void writeString( String s )
   {
      // encode with the configured encoding
      try
      {
         // An unknown encoding name throws here. The catch below only sets the stream's error
         // flag, so the string is dropped and checkError reports the failure.
         byte[] bytes = s.getBytes( encoding );
         writeByteArray( bytes );
      }
      catch (Exception e) 
      {
         setError();
      }
   }
   
   // doubles every quote inside the value
   private void writeEscaped( String value )
   {
      boolean done = false;
      do
      {
         int ix = 0;
         // Each pass writes the text up to and including the next quote, then one more quote. For
         // value a"b with quote " this gives a", then ", then the loop continues with b, so the
         // output is a""b. An empty quote, or no quote left in the value, writes the rest and
         // stops.
         if (!(0 < quoteLength) || (-1 == (ix = value.indexOf( quote ))) )
         {
            writeString(value);
            done = true;
         }
         else
         {
            writeString( value.substring( 0, ix + quote.length() ) );
            writeString( quote );
            value = value.substring( ix + quote.length(), value.length() );
         }
      } while (!done);
   }

   public void printQuotedValue( String value )
   {
      // print the separator if a field was already written on this row
      if (hasContent)
      {
         // A null or empty value still takes a column: the separator is written and hasContent is
         // set, but no quotes appear. So an empty first field followed by an empty second field
         // gives a single separator.
         writeString(separator);
      }

      if (value != null && !EMPTY_STRING.equals( value ))
      {
            writeString(quote);
            
            writeEscaped( value );
            
            writeString(quote);
      }
      hasContent = true;
   }
   
   public void printField( String value )
   {
      // print the separator if a field was already written on this row
      if (hasContent)
      {
         writeString(separator);
      }

      if (value == null)
      {
         value = "";
      }

      // Quoting is needed only when the value contains the separator, the quote or a newline. With
      // an empty quote, indexOf returns 0, so every value takes the quoted branch, whose quotes
      // then write nothing.
      boolean needsToBeEscaped = value.indexOf(separator) > -1;
      needsToBeEscaped = needsToBeEscaped || value.indexOf(quote) > -1;
      needsToBeEscaped = needsToBeEscaped || value.indexOf("\n") > -1;
      {
         if (needsToBeEscaped )
         {
            writeString(quote);
            
            writeEscaped( value );
            
            writeString(quote);
         }
         else
         {
            writeString(value);
         }
      }
      hasContent = true;
   }
   
   private byte[] newlineBytes = null;

   /**
    * Append a new line '\n'.
    */
   public void println()
   {
      if (null == newlineBytes)
      {
         try
         {
            // The encoded newline is computed once and reused. If encoding fails, the error flag
            // is set, no newline is written, and the next call tries again.
            newlineBytes = "\n".getBytes( encoding );
         }
         catch (Exception e) 
         {
            setError();
         }
      }
      if (null != newlineBytes)
      {
         writeByteArray( newlineBytes );
      }
      hasContent = false;
   }

   public void println(boolean x) 
   {
      writeString( Boolean.toString( x ) );
      println();
   }

   public void println(char x) 
   {
      writeString( Character.toString( x ) );
      println();
   }

   public void println(char[] x) 
   {
      writeString( new String( x ) );
      println();
   }

   public void println(double x) 
   {
      writeString( Double.toString( x ) );
      println();
   }

   public void println(float x) 
   {
      writeString( Float.toString( x ) );
      println();
   }

   public void println(int x) 
   {
      writeString( Integer.toString( x ) );
      println();
   }

   public void println(long x) 
   {
      writeString( Long.toString( x ) );
      println();
   }

   public void println(Object x) 
   {
      // A null object is written as the text null; println(String) below relies on this for null
      // strings.
      writeString( x == null ? "null" : x.toString() );
      println();
   }

   public void println(String x) 
   {
      println( (Object) x );
   }
}

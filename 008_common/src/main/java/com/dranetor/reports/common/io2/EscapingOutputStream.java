/*
 * A DataOutputStream that doubles every escape byte (0x5C) in written data, so a single escape
 * byte followed by a letter can serve as a framing marker for schema, char and end records.
 * Markers go out through super.write, which skips the doubling. The deflate and raw markers also
 * replace the underlying stream, so every later byte passes through a DeflaterOutputStream or a
 * DummyEncryptionOutputStream. TslvReader undoes each of these steps in the same order.
 */
package com.dranetor.reports.common.io2;

import com.jalrolor.reports.common.archive.DummyEncryptionOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

class EscapingOutputStream extends DataOutputStream
{
   static final int ESCAPE_BYTE = 0x5C;
   static final int SCHEMA_MARK = 's';
   static final int CHAR_MARK   = 'c';
   static final int END_MARK    = 'e';
   static final int DEFLATE_MARK = 'z';
   static final int RAW_MARK = 'r';

   private boolean deflating = false;
   private boolean wrapped = false;

   EscapingOutputStream( OutputStream out )
   {
      super (out);
   }

   @Override // DataOutputStream
   public void write( int b ) throws IOException
   {
      // A data byte 0x5C goes out as 0x5C 0x5C, so a reader can tell it apart from a marker such
      // as 0x5C 's'.
      if (b == ESCAPE_BYTE)
         super.write (ESCAPE_BYTE);
      super.write (b);
   }

   @Override // DataOutputStream
   public void write( byte[] buf ) throws IOException
   {
      if (buf != null)
      {
         // Each element goes through write(int), so escape bytes inside arrays are doubled too.
         for (int i = 0; i < buf.length; i++)
            write (buf[i]);
      }
   }

   void writeSchemaMarker() throws IOException
   {
      // super.write leaves the escape byte single, which makes this pair a marker rather than
      // data.
      super.write (ESCAPE_BYTE);
      super.write (SCHEMA_MARK);
   }
   void writeCharMarker() throws IOException
   {
      super.write (ESCAPE_BYTE);
      super.write (CHAR_MARK);
   }
   void writeEndMarker() throws IOException
   {
      super.write (ESCAPE_BYTE);
      super.write (END_MARK);
   }

   void startDeflate() throws IOException
   {
      // A second call does nothing, so at most one deflate marker is written and the stream is
      // wrapped only once.
      if (deflating)
         return;
      super.write (ESCAPE_BYTE);
      super.write (DEFLATE_MARK);
      // The flush sends the marker through the current stream before out is replaced, so the
      // marker stays outside the compressed data that follows.
      flush();
      out = new DeflaterOutputStream (out);
      deflating = true;
   }

   void startRawStream() throws IOException
   {
      // Like startDeflate, this wraps the stream only once; later bytes pass through the wrapper
      // after the raw marker.
      if (wrapped)
         return;
      super.write (ESCAPE_BYTE);
      super.write (RAW_MARK);
      flush();
      out = new DummyEncryptionOutputStream (out);
      wrapped = true;
   }

}

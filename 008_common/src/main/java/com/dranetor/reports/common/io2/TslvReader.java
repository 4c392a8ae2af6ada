/*
 * Reads the stream that EscapingOutputStream produces. All DataInputStream reads go through
 * UnescapingInputStream, which turns a doubled escape byte back into one byte. It switches its
 * source to inflating or wrapped decoding when it meets a deflate or raw marker, and it ends the
 * data with EOFException at any other marker. nextIsSchema, nextIsChar and skipRecord read marker
 * pairs raw, so they can find record boundaries and skip whole nested records.
 */
package com.dranetor.reports.common.io2;

import com.jalrolor.reports.common.archive.DummyDecryptionInputStream;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

class TslvReader extends DataInputStream
{

   TslvReader( InputStream input )
   {
      // The unescaper must be built before it can be passed in, so it is placed in the protected
      // in field after the super call; from then on, every DataInputStream read goes through it.
      super(null);
      escapingStream = new UnescapingInputStream (input);
      in = escapingStream;
   }

   boolean nextIsSchema() throws IOException
   {
      // readRaw skips unescaping, so the marker pair is seen as written. The first byte is
      // consumed even when it is not an escape.
      int b = escapingStream.readRaw();
      if (b != EscapingOutputStream.ESCAPE_BYTE)
         return false;
      b = escapingStream.readRaw();
      // A deflate or raw marker switches the decoding, and the check starts again on the bytes
      // that follow, so a schema marker written after startDeflate is still found.
      if (b == EscapingOutputStream.DEFLATE_MARK)
      {
         enableInflate();
         return nextIsSchema();
      }
      else if (b == EscapingOutputStream.RAW_MARK)
      {
         enableUnescape();
         return nextIsSchema();
      }
      return b == EscapingOutputStream.SCHEMA_MARK;
   }

   boolean nextIsChar() throws IOException
   {
      int b = escapingStream.readRaw();
      if (b != EscapingOutputStream.ESCAPE_BYTE)
         return false;
      b = escapingStream.readRaw();
      if (b == EscapingOutputStream.DEFLATE_MARK)
      {
         enableInflate();
         return nextIsChar();
      }
      else if (b == EscapingOutputStream.RAW_MARK)
      {
         enableUnescape();
         return nextIsChar();
      }
      return b == EscapingOutputStream.CHAR_MARK;
   }

   void skipRecord() throws IOException
   {
      // Depth starts at 1 because the caller has already read the opening marker. For example, the
      // sequence c ... s ... e ... e goes from depth 2 to 1 to 0 and returns after the second end
      // marker.
      int recordDepth = 1;
      while (true)
      {
         int b = escapingStream.readRaw();
         if (b == -1)
            throw new java.io.EOFException();
         // Escaped data reads as 0x5C 0x5C. The second 0x5C matches no case and is dropped, so
         // data bytes never change the depth.
         if (b == EscapingOutputStream.ESCAPE_BYTE)
         {
            b = escapingStream.readRaw();
            switch (b)
            {
               case -1:
                 throw new java.io.EOFException();
               case EscapingOutputStream.END_MARK:
                  if (--recordDepth == 0)
                     return;
                  break;
               case EscapingOutputStream.SCHEMA_MARK:
               case EscapingOutputStream.CHAR_MARK:
                  ++recordDepth;
                  break;
               // Decoding changes are applied even while skipping, so the bytes after the skipped
               // record still decode correctly.
               case EscapingOutputStream.DEFLATE_MARK:
                  enableInflate();
                  break;
               case EscapingOutputStream.RAW_MARK:
                  enableUnescape();
                  break;
            }
         }
      }
   }

   void enableInflate() throws IOException
   {
      escapingStream.inflate();
   }

   void enableUnescape() throws IOException
   {
      escapingStream.wrapUnescape();
   }

   private UnescapingInputStream escapingStream = null;

   private static class UnescapingInputStream extends InputStream
   {
      InputStream source = null;

      @Override // InputStream
      public int available() throws IOException
      {
         // Escape pairs and inflation mean the source's count says nothing exact about decoded
         // bytes, so this reports only 0 or 1.
         return source.available() == 0 ? 0 : 1;
      }

      @Override // InputStream
      public void close() throws IOException
      {
         source.close();
      }

      int readRaw() throws IOException
      {
         return source.read();
      }

      @Override // InputStream
      public int read() throws IOException
      {
         int result = source.read();
         // A doubled escape gives one 0x5C. A deflate or raw marker switches the source and the
         // read is tried again. Any other marker, or the end of the stream after an escape, throws
         // EOFException, so a DataInputStream read cannot run past a record boundary.
         if (result == EscapingOutputStream.ESCAPE_BYTE)
         {
            int next = source.read();
            switch (next)
            {
               case EscapingOutputStream.ESCAPE_BYTE:
                  return next;
               case EscapingOutputStream.DEFLATE_MARK:
                  inflate();
                  return read();
               case EscapingOutputStream.RAW_MARK:
                  wrapUnescape();
                  return read();
               default:
                  throw new EOFException();
            }
         }
         return result;
      }

      UnescapingInputStream( InputStream in )
      {
         source = in;
      }

      void inflate() throws IOException
      {
         // Replacing source sends every later read, raw or unescaped, through the inflater; the
         // change cannot be undone.
         source = new InflaterInputStream (source);
      }

      void wrapUnescape() throws IOException
      {
         source = new DummyDecryptionInputStream (source);
      }

   }

}

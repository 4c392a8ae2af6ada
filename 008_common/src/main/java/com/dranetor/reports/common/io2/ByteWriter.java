/*
 * Declares a sink that writes strings, integers of several widths, longs, doubles, booleans, byte
 * arrays, colours and length, tag and record values in sequence. Every method, close included,
 * reports failure as ReaderException, and each implementation decides the byte layout.
 */
package com.dranetor.reports.common.io2;

import java.awt.Color;

public interface ByteWriter
{

   /**
    * The interface itself sets no rule for writes made after close.
    */
   void close() throws ReaderException;
   void writeString (String value) throws ReaderException;
   void writeInt (int value) throws ReaderException;
   void writeShort (int value) throws ReaderException;
   void writeByte (int value) throws ReaderException;
   void writeLength (int length) throws ReaderException;
   void writeTag (int value) throws ReaderException;
   void writeLong (long value) throws ReaderException;
   void writeDouble (double value) throws ReaderException;
   void writeBoolean (boolean value) throws ReaderException;
   void writeBytes (byte[] bytes) throws ReaderException;

      void writeIntValue (int value) throws ReaderException;

		void writeColor (Color col) throws ReaderException;

		void writeIntRecord (int length) throws ReaderException;

    void writeSmallInt (int value) throws ReaderException;

}

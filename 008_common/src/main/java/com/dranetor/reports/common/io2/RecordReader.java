/*
 * Contract for reading records. readRecordKey reads the next record's key and fills a
 * RecordBuffer, readExpectedRecord adds a check against an expected key, and discardRecord skips a
 * record. The readNamed methods then read typed fields, each identified by a tag.
 */
package com.dranetor.reports.common.io2;

import com.dranetor.reports.common.archive.IGetObjectForId;
import com.dranetor.reports.common.value.Value;

import java.awt.Color;
import java.util.Map;

public interface RecordReader {
   int getRecordIndex();

   /**
    * AbstractRecordReader's version only clears its slot stacks.
    */
   void close() throws ReaderException;

   /**
    * AbstractRecordReader throws UnexpectedRecordFound on a mismatch after calling discardRecord.
    */
   RecordBuffer readExpectedRecord(RecordKey key) throws ReaderException;

   RecordKey readRecordKey(RecordBuffer buffer) throws ReaderException;

   void flush() throws ReaderException;

   /**
    * AbstractRecordReader calls this to move past a rejected record.
    */
   void discardRecord() throws ReaderException;

   int findRecordIndex(RecordKey key) throws ReaderException;

   String readString(String tag) throws ReaderException;

   int readNamedInt(String tag) throws ReaderException;

   int readNamedShort(String tag) throws ReaderException;

   int readNamedByte(String tag) throws ReaderException;

   int readNamedUnsignedShort(String tag) throws ReaderException;

   int readNamedUnsignedByte(String tag) throws ReaderException;

   long readNamedLong(String tag) throws ReaderException;

   double readNamedDouble(String tag) throws ReaderException;

   boolean readNamedBoolean(String tag) throws ReaderException;

   byte[] readNamedBytes(String tag) throws ReaderException;

   int readNamedSmartInt(String tag, Map map) throws ReaderException;

   Value readNamedObject(String tag, IGetObjectForId descriptor) throws ReaderException;

   Color readNamedColor(String tag) throws ReaderException;

   int readNamedVarInt(String tag) throws ReaderException;

   int readNamedIndex(String tag) throws ReaderException;
}

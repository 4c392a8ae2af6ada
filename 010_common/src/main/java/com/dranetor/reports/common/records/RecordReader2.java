/*
 * Declares the reading side of a record archive: opening, seeking, skipping and closing nested
 * records, plus typed reads of strings, fixed-width numbers, booleans, byte arrays, counts,
 * colors, and compact and variable-length integers. In ArchiveReader, a record must be opened by
 * readRecordHeader or skipUntil before endRecord or remainingInRecord is called.
 */
package com.dranetor.reports.common.records;

import java.awt.Color;

public interface RecordReader2
{

   public abstract int getVersion();

   public abstract void close()
      throws BaseRecordException;

   public abstract Range seekRecord( int id )
      throws BaseRecordException;

   /**
    * The caller passes the range to fill; ArchiveReader puts the record version in start and the
    * trailer count in end.
    */
   public abstract ElementKey readRecordHeader( Range range )
      throws BaseRecordException;

   public abstract Range skipUntil( int id, int maxVersion,
      int stop )
      throws BaseRecordException;

   public abstract void endRecord()
      throws BaseRecordException;

   public abstract int remainingInRecord()
      throws BaseRecordException;

   public abstract String readString()
      throws BaseRecordException;

   public abstract void skipString()
      throws BaseRecordException;

   public abstract int readSignedByte()
      throws BaseRecordException;

   public abstract int readUnsignedByte()
      throws BaseRecordException;

   public abstract int readShort()
      throws BaseRecordException;

   public abstract int readUnsignedShort()
      throws BaseRecordException;

   public abstract int readInt()
      throws BaseRecordException;

   public abstract long readLong()
      throws BaseRecordException;

   public abstract double readDouble()
      throws BaseRecordException;

   public abstract boolean readBoolean()
      throws BaseRecordException;

   public abstract byte[] readBytes( int length )
      throws BaseRecordException;

   /**
    * In ArchiveReader the width of the count depends on the large-counts setting.
    */
   public abstract int readCount()
      throws BaseRecordException;

   public abstract Color readColor()
      throws BaseRecordException;

   public abstract int readCompactInt()
      throws BaseRecordException;

   public abstract int readVarInt()
      throws BaseRecordException;
}

/*
 * Writes records through a buffered TaggedOutputStream, using header flag bits and an id layout
 * that ArchiveReader.readRecordHeader decodes. startElement writes a schema tag and then the
 * header, with an optional version and trailer; endElement writes an end tag. openRecords counts
 * the nesting so ends cannot outnumber starts. The value writers use the same big-endian widths
 * and compact encodings that the reader expects.
 */
package com.dranetor.reports.common.records;

import com.dranetor.reports.common.archive.RecordType;
import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.ColorValues;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class ArchiveWriter
   implements
      ArchiveWriter2
   {

   TaggedOutputStream output;
   /**
    * When set, every header gets a version field, even when its type code equals version.
    */
   boolean largeCounts;
   /**
    * When set, startElement appends clsctx as a 4-byte trailer.
    */
   boolean hasTrailer;
   /**
    * Default type code; headers with a different type code carry an explicit version.
    */
   int version;
   /**
    * Number of elements started and not yet ended.
    */
   int openRecords;

   public ArchiveWriter( OutputStream stream, int vers )
   {
      this.output = null;
      this.largeCounts = false;
      this.hasTrailer = false;
      this.version = 0;
      this.openRecords = 0;
      this.version = vers;
      BufferedOutputStream buffer = new BufferedOutputStream( stream );
      this.output = new TaggedOutputStream( buffer );
   }

   public void setLargeCounts( boolean b )
   {
      largeCounts = b;
   }

   public boolean isLargeCounts()
   {
      return largeCounts;
   }

   public boolean isHasTrailer()
   {
      return hasTrailer;
   }

   public void setHasTrailer( boolean hasTrailer )
   {
     
      this.hasTrailer = hasTrailer;
   }

   public int getTypeCode()
   {
      return version;
   }

   public void close()
      throws BaseRecordException
   {
      try
      {
         if( output != null )
         {
            output.close();
         }
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   /**
    * Ids up to 1023 use the short form, where flag bits share the first byte with the id's high
    * two bits; e.g. id 528 with a version gives 0x22 0x10. Larger ids get a flag byte with 0x04, a
    * zero byte, then the id as two bytes, which the reader takes as a 2-byte id.
    */
   public void startElement( RecordType id, int typeCode, int reserved,
      int clsctx )
      throws BaseRecordException
   {
      Assertions.check( id.id != 0 );
      boolean wide = false;
      if( id.id > 1023 )
      {
         wide = true;
      }
      int byte0 = ( 0xff & id.id >> 8 ) + 0;
      int byte1 = 0xff & id.id;
      int flag = 0;
      int include = 0;
      boolean nonDefaultVersion = typeCode != getTypeCode()
         || isLargeCounts();
      if( nonDefaultVersion )
      {
         flag |= 0x20;
      }
      if( wide )
      {
         flag |= 4;
      }
      else
      {
         byte0 |= flag;
      }
      try
      {
         output.writeSchemaTag();
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
      if( wide )
      {
         writeByteValue( null, flag );
         writeByteValue( null, 0 );
      }
      writeByteValue( null, byte0 );
      writeByteValue( null, byte1 );
      if( nonDefaultVersion )
      {
         writeShortValue( null, typeCode );
      }
      openRecords++;
      if( hasTrailer )
      {
         writeInt( null, clsctx );
      }
   }

   /**
    * Ending with nothing open fails the assertion and throws NoCurrentRecord, so the counter never
    * goes negative.
    */
   public void endElement()
      throws BaseRecordException
   {
      if( openRecords == 0 )
      {
         Assertions.check( false );
         throw new BaseRecordException( CommonResources.getFactory(),
            "NoCurrentRecord" );
      }
      try
      {
         output.writeEndTag();
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
      openRecords--;
   }

   /**
    * Opens an element with a class tag followed by sourceType as a 4-byte int; it counts toward
    * openRecords like the header form does.
    */
   public void startElement( RecordType key, int sourceType,
      int version )
      throws BaseRecordException
   {
      try
      {
         output.writeClassTag();
         writeInt( null, sourceType );
         openRecords++;
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   /**
    * Ends either kind of element in the same way.
    */
   public void endBlock()
      throws BaseRecordException
   {
      endElement();
   }

   /**
    * A flag byte of 0x80 marks null and nothing follows it; otherwise the flag byte is 0 and the
    * string follows as written by the stream's writeUTF.
    */
   public void writeString( String name, String value )
      throws BaseRecordException
   {
      if( output == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidOutputStream" );
      }
      try
      {
         int flag = 0;
         if( value == null )
         {
            flag |= 0x80;
         }
         output.writeByte( flag );
         if( value != null )
         {
            output.writeUTF( value );
         }
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   public void writeByte( String name, int value )
      throws BaseRecordException
   {
      if( output == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidOutputStream" );
      }
      try
      {
         output.writeByte( value );
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   /**
    * Writes the same single byte as writeByte; the header and compact encoders call this form.
    */
   public void writeByteValue( String name, int value )
      throws BaseRecordException
   {
      if( output == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidOutputStream" );
      }
      try
      {
         output.writeByte( value );
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   public void writeShort( String name, int value )
      throws BaseRecordException
   {
      if( output == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidOutputStream" );
      }
      try
      {
         output.writeShort( value );
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   public void writeShortValue( String name, int value )
      throws BaseRecordException
   {
      if( output == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidOutputStream" );
      }
      try
      {
         output.writeShort( value );
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   public void writeInt( String name, int value )
      throws BaseRecordException
   {
      if( output == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidOutputStream" );
      }
      try
      {
         output.writeInt( value );
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   public void writeLong( String name, long value )
      throws BaseRecordException
   {
      if( output == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidOutputStream" );
      }
      try
      {
         output.writeLong( value );
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   public void writeDouble( String name, double value )
      throws BaseRecordException
   {
      if( output == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidOutputStream" );
      }
      try
      {
         output.writeDouble( value );
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   /**
    * Written as a 2-byte 1 or 0, which ArchiveReader.readBoolean reads back.
    */
   public void writeBoolean( String name, boolean value )
      throws BaseRecordException
   {
      writeShortValue( null, value ? 1 : 0 );
   }

   /**
    * A null array is written as length 0 with no data, so it reads back as an empty array.
    */
   public void writeBytes( String name, byte[] value )
      throws BaseRecordException
   {
      if( output == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidOutputStream" );
      }
      try
      {
         int len = value == null ? 0 : value.length;
         output.writeInt( len );
         if( len > 0 )
         {
            output.write( value );
         }
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   public void writeMapped( String name, int value, Map map )
      throws BaseRecordException
   {
      writeCompact( null, value );
   }

   public void writeObject( String name, Object obj,
      ObjectIdResolver view )
      throws BaseRecordException
   {
   }

   public void writeColor( String name, Color value )
      throws BaseRecordException
   {
      int c = ColorValues.colorToRgb( value );
      writeInt( name, c );
   }

   /**
    * A negative value fails the assertion and becomes 0. Values 0 to 127 take one byte; larger
    * values are written as a short with 0x8000 set, e.g. 300 becomes 0x812C, which readCompactInt
    * decodes back to 300.
    */
   public void writeCompact( String name, int value )
      throws BaseRecordException
   {
      if( value < 0 )
      {
         Assertions.check( false );
         value = 0;
      }
      if( value > 127 )
      {
         int result = value | 0x8000;
         writeShortValue( null, result );
      }
      else
      {
         writeByteValue( null, value );
      }
   }

   /**
    * Values above 32767 are written as a 4-byte int with the top bit set; e.g. 65536 becomes
    * 0x80010000, and readVarInt reads its two halves back as 65536.
    */
   public void writeVarInt( String name, int value )
      throws BaseRecordException
   {
      if( value < 0 )
      {
         Assertions.check( false );
         value = 0;
      }
      if( value > 32767 )
      {
         int result = value | 0x80000000;
         writeInt( null, result );
      }
      else
      {
         writeShortValue( null, value );
      }
   }

   /**
    * Calls startCompression on the tagged stream and turns an IOException into a
    * BaseRecordException.
    */
   public void flushOutput()
      throws BaseRecordException
   {
      try
      {
         output.startCompression();
      }
      catch( IOException ioe )
      {
         throw new BaseRecordException( ioe );
      }
   }

   /**
    * Calls startReference on the tagged stream and turns an IOException into a
    * BaseRecordException.
    */
   public void flushStream()
      throws BaseRecordException
   {
      try
      {
         output.startReference();
      }
      catch( IOException ioe )
      {
         throw new BaseRecordException( ioe );
      }
   }

}

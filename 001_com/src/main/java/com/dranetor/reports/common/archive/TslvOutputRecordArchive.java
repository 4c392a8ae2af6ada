/*
 * Writes records in a tagged binary layout to a seekable output, and can later copy that output to
 * storage with everything after a stream header encrypted and optionally compressed. Each record
 * begins in writeRecordHeader. It writes flag bits, the id, an optional schema and a zero
 * placeholder for the length, then pushes a TslvRecord on the inherited record stack. Field values
 * follow through the store methods, and endRecord seeks back to fill in the placeholder and pops
 * the record. startRecord and endRecord calls must pair up in nesting order. storeStreamHeader
 * records where the header ends, and saveToStream relies on that to split the plain bytes from the
 * transformed ones.
 */
package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.encryption.RijndaelEncryptionOutputStream;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RandomAccessStorages;
import com.dranetor.reports.common.filemanagement.SeekableDataOutput;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.filemanagement.UTF8Codec;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.DateValue;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TslvOutputRecordArchive extends OutputRecordArchive implements ITslvOutputRecordArchive
{
   /**
    * The schema number that a header may leave out; any other schema, or alwaysWriteSchema, makes
    * writeRecordHeader write it and set flag 32.
    */
   protected int defaultSchema;
   protected SeekableDataOutput output;
   protected boolean alwaysWriteSchema;
   protected boolean useSimpleEncryption;
   /**
    * When set, writeRecordHeader appends the int markerID right after the header, so the marker
    * lies inside the record body and counts toward its length.
    */
   protected boolean writeObjectIDs;
   /**
    * Running XOR of the ids of open records while simple encryption is on; endRecord XORs each
    * record's byte back out, so the key returns to its earlier value once every record has ended.
    */
   protected byte simpleEncryptionKey;
   private boolean enums32bit;
   /**
    * When false, writeRecordHeader widens requested 1- or 2-byte length fields to 4 bytes.
    */
   protected boolean allowShortLengthFields;
   protected StreamBuilder.StreamOptions streamOptions;
   /**
    * File pointer just past the stream header record, set by storeStreamHeader; saveToStream
    * copies this many leading bytes unchanged.
    */
   protected long streamLength;
   private static final byte[] emptyStringBytes = new byte[]
   {
      (byte) 0, // int length = 1
      (byte) 0, // 
      (byte) 0, // 
      (byte) 1, // 
      (byte) 0  // terminating null
   };

   /**
    * Reused UTF-8 scratch space for storeString: strings of up to 682 chars fit (682 * 3 = 2046),
    * and longer ones get a fresh array on each call.
    */
   private byte[] encodeBuffer = new byte[2048];
   private static final Logger log = LogManager.getLogger("com.dranetor.reports.common.archive");

   /**
    * Takes the seekable output that records are written to and the schema number that headers may
    * omit.
    */
   public TslvOutputRecordArchive( SeekableDataOutput output, int schema )
   {
      this.defaultSchema = 0;
      this.output = null;
      this.alwaysWriteSchema = false;
      this.useSimpleEncryption = false;
      this.writeObjectIDs = false;
      this.simpleEncryptionKey = 0;
      this.enums32bit = false;
      this.allowShortLengthFields = true;
      this.streamOptions = null;
      this.streamLength = 0L;
      this.output = output;
      this.defaultSchema = schema;
      this.streamOptions = new StreamBuilder.StreamOptions();
   }

   /**
    * Leaves output and streamOptions null; the store methods throw ArchiveException until a
    * subclass sets output, and storeStreamHeader needs streamOptions.
    */
   protected TslvOutputRecordArchive()
   {
      this.defaultSchema = 0;
      this.output = null;
      this.alwaysWriteSchema = false;
      this.useSimpleEncryption = false;
      this.writeObjectIDs = false;
      this.simpleEncryptionKey = 0;
      this.enums32bit = false;
      this.allowShortLengthFields = true;
      this.streamOptions = null;
      this.streamLength = 0L;
   }

   public void setAlwaysWriteSchema( boolean newValue )
   {
      this.alwaysWriteSchema = newValue;
   }

   public boolean getAlwaysWriteSchema()
   {
      return this.alwaysWriteSchema;
   }

   /**
    * Always true, so every header carries flag 16.
    */
   public boolean getWriteStringsUsingEnhancedFormat()
   {
      return true;
   }

   /**
    * Sets flag 8 on each header and makes each header XOR its id into simpleEncryptionKey.
    */
   public void setUseSimpleEncryption( boolean newValue )
   {
      this.useSimpleEncryption = newValue;
   }

   public boolean getUseSimpleEncryption()
   {
      return this.useSimpleEncryption;
   }

   public boolean getWriteObjectIDs()
   {
      return this.writeObjectIDs;
   }

   public void setWriteObjectIDs( boolean value )
   {
      this.writeObjectIDs = value;
   }

   public boolean get32bitEnums()
   {
      return this.enums32bit;
   }

   public void set32bitEnums( boolean value )
   {
      this.enums32bit = value;
   }

   public boolean getAllowShortLengthFields()
   {
      return this.allowShortLengthFields;
   }

   public void setAllowShortLengthFields( boolean value )
   {
      this.allowShortLengthFields = value;
   }

   /**
    * Returns the innermost open record; with none open it throws, and the assert trips first when
    * assertions are enabled.
    */
   protected TslvRecord currentRecord() throws ArchiveException
   {
      if ( this.recordStack.empty() )
      {
         assert false;
         throw new ArchiveException( "JRC00001535", "", CommonResources.getFactory(), "NoCurrentRecord" );
      }
      else
      {
         assert this.recordStack.peek() instanceof TslvRecord;
         return (TslvRecord) this.recordStack.peek();
      }
   }

   public int getDefaultSchema()
   {
      return this.defaultSchema;
   }

   /**
    * Closes the inherited state first, then the output; an IOException from the output is wrapped
    * in ArchiveException.
    */
   public void close() throws ArchiveException
   {
      super.close();

      try
      {
         if ( null != this.output )
         {
            this.output.close();
         }

      }
      catch ( IOException ex )
      {
         throw new ArchiveException( "JRC00001536", "", ex );
      }
   }

   public void startRecord( RecordType record, int objectId, int schema, int lenSize ) throws ArchiveException
   {
      if ( record == null )
      {
         throw new NullPointerException();
      }
      else
      {
         assert record.id != 0;
         this.writeRecordHeader( record.id, objectId, schema, lenSize );
         return;
      }
   }

   /**
    * Plain record start with marker id 0, which is the value written after the header when
    * writeObjectIDs is on.
    */
   public void startRecord( int objectId, int schema, int lenSize ) throws ArchiveException
   {
      this.writeRecordHeader( objectId, schema, lenSize, 0 );
   }

   /**
    * Writes the header in this order: a flags byte and a zero byte for extended ids, then
    * idLowByte and idHighByte, then the 16-bit schema if needed, then a zero length field of
    * lenSize bytes. The position after that is saved in a new TslvRecord so endRecord can measure
    * the body.
    */
   protected void writeRecordHeader( int objectId, int schema, int lenSize, int markerID ) throws ArchiveException
   {
      // Only 0, 1, 2 and 4 are valid length-field sizes; 3 and anything outside 0..4 are rejected.
      if ( lenSize < 0 || lenSize > 4 || lenSize == 3 )
      {
         throw new IllegalArgumentException();
      }

      if ( ( lenSize == 1 || lenSize == 2 ) && !this.allowShortLengthFields )
      {
         lenSize = 4;
      }

      // Ids up to 1023 use at most bits 0 and 1 of idLowByte, which leaves bits 2 to 7 for the
      // flags.
      boolean bExtendedID = objectId > 1023;
      int idLowByte = objectId >> 8 & 255;
      int idHighByte = objectId & 255;
      int flags = 0;
      boolean bWriteSchema = false;
      // The length size goes in the top two bits: 4 bytes as 192, 2 as 128, 1 as 64, and none as
      // 0.
      if ( lenSize == 4 )
      {
         flags |= 192;
      }
      else if ( lenSize == 2 )
      {
         flags |= 128;
      }
      else if ( lenSize == 1 )
      {
         flags |= 64;
      }

      bWriteSchema = schema != this.getDefaultSchema() || this.getAlwaysWriteSchema();
      if ( bWriteSchema )
      {
         flags |= 32;
      }

      if ( this.getWriteStringsUsingEnhancedFormat() )
      {
         flags |= 16;
      }

      if ( this.getUseSimpleEncryption() )
      {
         flags |= 8;
      }

      // extended ids carry the flags in their own leading bytes, otherwise they share the id's first byte
      if ( bExtendedID )
      {
         flags |= 4;
      }
      else
      {
         idLowByte |= flags;
      }

      if ( bExtendedID )
      {
         this.storeInt8u( (String) null, flags );
         this.storeInt8u( (String) null, 0 );
      }

      // Example: objectId 300 with lenSize 2, the default schema and no encryption gives idLowByte
      // 1, idHighByte 44 and flags 128|16 = 144, so the bytes written are 145, 44 and then a
      // two-byte zero placeholder.
      this.storeInt8u( (String) null, idLowByte );
      this.storeInt8u( (String) null, idHighByte );
      if ( bWriteSchema )
      {
         this.storeInt16u( null, schema );
      }

      // placeholder for the record length, filled in by endRecord
      switch ( lenSize )
      {
         case 0:
            break;
         case 1:
            this.storeInt8u( (String) null, 0 );
            break;
         case 2:
            this.storeInt16u( (String) null, 0 );
            break;
         case 3:
         default:
            break;
         case 4:
            this.storeInt32( (String) null, 0 );
      }

      if ( this.getUseSimpleEncryption() )
      {
         // XORs the low byte of the id into the running key; endRecord applies the same byte again
         // to undo it.
         this.simpleEncryptionKey ^= (byte) objectId;
      }

      long currentPos = 0L;

      try
      {
         // The saved position lies just past the length placeholder, so the recorded length
         // excludes the header but includes the object-id marker written below.
         currentPos = this.output.getFilePointer();
      }
      catch ( IOException ex )
      {
         throw new ArchiveException( "JRC00001537", "", ex );
      }

      TslvRecord rec = this.allocRecord( schema );
      rec.filePointer = currentPos;
      rec.lengthSize = lenSize;
      // Kept per record so endRecord can undo exactly this record's change to the key.
      rec.encryptionByte = this.getUseSimpleEncryption() ? (int) (byte) objectId : 0;
      this.pushRecord( rec );
      if ( this.writeObjectIDs )
      {
         this.storeInt32( (String) null, markerID );
      }

   }

   /**
    * Closes the innermost record: it seeks back lenSize bytes from the body start, overwrites the
    * placeholder with the body length, then seeks to the end again so later writes append.
    * Example: a body with a 2-byte length field that starts at 10 and ends at 30 gets 20 written
    * at 8.
    */
   public void endRecord() throws ArchiveException
   {
      try
      {
         long endPos = 0L;
         long recStart = 0L;
         int lenSize = 0;
         TslvRecord rec = this.currentRecord();
         recStart = rec.filePointer;
         lenSize = rec.lengthSize;
         // encryptionByte is 0 when encryption was off as the record started, so this XOR then
         // changes nothing.
         this.simpleEncryptionKey = (byte) (this.simpleEncryptionKey ^ rec.encryptionByte);
         endPos = this.output.getFilePointer();
         assert endPos - recStart < 2147483647L;
         int recLength = (int) (endPos - recStart);
         // With no length field the body must be empty, or only the 4-byte marker when object ids
         // are written; only assertions check this.
         if ( lenSize == 0 )
         {
            if ( this.writeObjectIDs )
            {
               assert recLength == 4;
            }
            else
            {
               assert recLength == 0;
            }
         }
         else
         {
            this.output.seek( recStart - lenSize );
            switch ( lenSize )
            {
               case 1:
                  // One- and two-byte fields need lengths below 255 and 65535, checked only by
                  // assertions; larger bodies need lenSize 4.
                  assert recLength < 255;
                  this.storeInt8u( (String) null, recLength );
                  break;
               case 2:
                  assert recLength < 65535;
                  this.storeInt16u( (String) null, recLength );
                  break;
               case 3:
               default:
                  assert false;
                  break;
               case 4:
                  this.storeInt32( (String) null, recLength );
            }

            this.output.seek( endPos );
         }

         // Pops only after the length is written, so an IOException leaves the record open.
         this.popRecord();
      }
      catch ( IOException ex )
      {
         throw new ArchiveException( "JRC00001538", "", ex );
      }
   }

   /**
    * Writes only the element count; the type and schema are not stored, and endCollection writes
    * nothing, so the count is the only framing.
    */
   public void startCollection( RecordType sClass, int elementCount, int schema ) throws ArchiveException
   {
      this.storeInt32( elementCount );
   }

   public void endCollection() throws ArchiveException
   {
   }

   public void storeString( String fieldName, String value ) throws ArchiveException
   {
      this.storeString( value );
   }

   /**
    * The layout is a 32-bit length, the UTF-8 bytes and a zero byte, with the length counting the
    * zero. Null writes only a zero length, and empty writes length 1 plus the zero byte. Example:
    * "abc" writes 4, then a, b, c, then 0.
    */
   public void storeString( String value ) throws ArchiveException
   {
      if ( this.output == null )
      {
         throw new ArchiveException( "JRC00001539", "", CommonResources.getFactory(), "InvalidOutputStream" );
      }
      else
      {
         try
         {
            if ( value == null )
            {
               this.output.writeInt( 0 );
            }
            else if ( value.length() == 0 )
            {
               this.output.write( emptyStringBytes );
            }
            else
            {
               int byteCount = value.length();
               byte[] buffer;
               // Sized at three bytes per char, the most UTF-8 needs for one UTF-16 char; a
               // surrogate pair needs four bytes for its two chars.
               if ( this.encodeBuffer.length >= byteCount * 3 )
               {
                  buffer = this.encodeBuffer;
               }
               else
               {
                  buffer = new byte[byteCount * 3];
               }

               // byteCount now holds the encoded length rather than the char count.
               byteCount = UTF8Codec.encode( value, buffer, 0 );
               this.output.writeInt( byteCount + 1 );
               this.output.write( buffer, 0, byteCount );
               this.output.writeByte( 0 );
            }

         }
         catch ( IOException ex )
         {
            throw new ArchiveException( "JRC00001540", "", ex );
         }
      }
   }

   /**
    * The fieldName overloads ignore the name; this format stores values by position only.
    */
   public void storeInt8s( String fieldName, int value ) throws ArchiveException
   {
      this.storeInt8s( value );
   }

   public void storeInt8s( int value ) throws ArchiveException
   {
      if ( this.output == null )
      {
         throw new ArchiveException( "JRC00001541", "", CommonResources.getFactory(), "InvalidOutputStream" );
      }
      else
      {
         try
         {
            this.output.writeByte( value );
         }
         catch ( IOException ex )
         {
            throw new ArchiveException( "JRC00001542", "", ex );
         }
      }
   }

   public void storeInt8u( String fieldName, int value ) throws ArchiveException
   {
      this.storeInt8u( value );
   }

   public void storeInt8u( int value ) throws ArchiveException
   {
      if ( this.output == null )
      {
         throw new ArchiveException( "JRC00001543", "", CommonResources.getFactory(), "InvalidOutputStream" );
      }
      else
      {
         try
         {
            this.output.writeByte( value );
         }
         catch ( IOException ex )
         {
            throw new ArchiveException( "JRC00001544", "", ex );
         }
      }
   }

   public void storeInt16s( String fieldName, int value ) throws ArchiveException
   {
      this.storeInt16s( value );
   }

   public void storeInt16s( int value ) throws ArchiveException
   {
      if ( this.output == null )
      {
         throw new ArchiveException( "JRC00001545", "", CommonResources.getFactory(), "InvalidOutputStream" );
      }
      else
      {
         try
         {
            this.output.writeShort( value );
         }
         catch ( IOException ex )
         {
            throw new ArchiveException( "JRC00001546", "", ex );
         }
      }
   }

   public void storeInt16u( String fieldName, int value ) throws ArchiveException
   {
      this.storeInt16u( value );
   }

   public void storeInt16u( int value ) throws ArchiveException
   {
      if ( this.output == null )
      {
         throw new ArchiveException( "JRC00001547", "", CommonResources.getFactory(), "InvalidOutputStream" );
      }
      else
      {
         try
         {
            this.output.writeShort( value );
         }
         catch ( IOException ex )
         {
            throw new ArchiveException( "JRC00001548", "", ex );
         }
      }
   }

   public void storeInt32( String fieldName, int value ) throws ArchiveException
   {
      this.storeInt32( value );
   }

   public void storeInt32( int value ) throws ArchiveException
   {
      if ( this.output == null )
      {
         throw new ArchiveException( "JRC00001549", "", CommonResources.getFactory(), "InvalidOutputStream" );
      }
      else
      {
         try
         {
            this.output.writeInt( value );
         }
         catch ( IOException ex )
         {
            throw new ArchiveException( "JRC00001550", "", ex );
         }
      }
   }

   public void storeInt64( String fieldName, long value ) throws ArchiveException
   {
      this.storeInt64( value );
   }

   public void storeInt64( long value ) throws ArchiveException
   {
      if ( this.output == null )
      {
         throw new ArchiveException( "JRC00001551", "", CommonResources.getFactory(), "InvalidOutputStream" );
      }
      else
      {
         try
         {
            this.output.writeLong( value );
         }
         catch ( IOException ex )
         {
            throw new ArchiveException( "JRC00001552", "", ex );
         }
      }
   }

   public void storeDouble( String fieldName, double value ) throws ArchiveException
   {
      this.storeDouble( value );
   }

   public void storeDouble( double value ) throws ArchiveException
   {
      if ( this.output == null )
      {
         throw new ArchiveException( "JRC00001553", "", CommonResources.getFactory(), "InvalidOutputStream" );
      }
      else
      {
         try
         {
            this.output.writeDouble( value );
         }
         catch ( IOException ex )
         {
            throw new ArchiveException( "JRC00001554", "", ex );
         }
      }
   }

   public void storeBoolean( String fieldName, boolean value ) throws ArchiveException
   {
      this.storeBoolean( value );
   }

   /**
    * Takes two bytes, 1 or 0.
    */
   public void storeBoolean( boolean value ) throws ArchiveException
   {
      this.storeInt16u( value ? 1 : 0 );
   }

   /**
    * A 32-bit length, then the bytes; null and empty both write length 0 and no data.
    */
   public void storeBinary( String fieldName, byte[] value ) throws ArchiveException
   {
      this.storeInt32( value == null ? 0 : value.length );
      this.storeBlock( value );
   }

   /**
    * Raw bytes with no length prefix; null or empty writes nothing.
    */
   public void storeBlock( byte[] value ) throws ArchiveException
   {
      if ( this.output == null )
      {
         throw new ArchiveException( "JRC00001555", "", CommonResources.getFactory(), "InvalidOutputStream" );
      }
      else
      {
         try
         {
            if ( value != null && value.length > 0 )
            {
               this.output.write( value );
            }

         }
         catch ( IOException ex )
         {
            throw new ArchiveException( "JRC00001556", "", ex );
         }
      }
   }

   public void storeInt16Compressed( String fieldName, int value ) throws ArchiveException
   {
      this.storeInt16Compressed( value );
   }

   /**
    * Writes one byte for 0..127 and two bytes with bit 15 set for larger values; negatives become
    * 0 and are logged at debug level. Example: 200 is written as 0x80C8.
    */
   public void storeInt16Compressed( int value ) throws ArchiveException
   {
      if ( value < 0 )
      {
         if ( log.isDebugEnabled() )
         {
            log.debug( "storeInt16Compressed: value is < 0:  " + value );
         }

         value = 0;
      }

      if ( value > 127 )
      {
         this.storeInt16u( value | '\u8000' );
      }
      else
      {
         this.storeInt8u( value );
      }

   }

   public void storeInt32Compressed( String fieldName, int value ) throws ArchiveException
   {
      this.storeInt32Compressed( value );
   }

   /**
    * Writes two bytes for 0..32767 and four bytes with the sign bit set for larger values;
    * negatives become 0. Example: 40000 is written as 0x80009C40.
    */
   public void storeInt32Compressed( int value ) throws ArchiveException
   {
      if ( value < 0 )
      {
         if ( log.isDebugEnabled() )
         {
            log.debug( "storeInt32Compressed: value is < 0:  " + value );
         }

         value = 0;
      }

      if ( value > 32767 )
      {
         this.storeInt32( value | Integer.MIN_VALUE );
      }
      else
      {
         this.storeInt16u( value );
      }

   }

   /**
    * The width depends on enums32bit: four bytes, or the 1- or 2-byte compressed form, so a reader
    * must use the same setting.
    */
   public void storeEnum( int value ) throws ArchiveException
   {
      if ( this.enums32bit )
      {
         this.storeInt32( (String) null, value );
      }
      else
      {
         this.storeInt16Compressed( (String) null, value );
      }

   }

   /**
    * The text map is not written; only the numeric value goes out.
    */
   public void storeEnum( String fieldName, int value, Map enumToTextMap ) throws ArchiveException
   {
      this.storeEnum( value );
   }

   public void storeValue( String fieldName, Object value, IGetIdForObject getIdForObj ) throws ArchiveException
   {
      this.storeValue( value, getIdForObj );
   }

   /**
    * Writes a 16-bit type tag and then the payload; null is tag 0 with no payload. The type tests
    * run in order and the first match wins.
    */
   public void storeValue( Object value, IGetIdForObject getIDForObj ) throws ArchiveException
   {
      if ( value == null )
      {
         this.storeInt16u( 0 );
      }
      else
      {
         if ( value instanceof String )
         {
            this.storeInt16u( 8 );
            this.storeString( (String) value );
         }
         else if ( value instanceof Short )
         {
            this.storeInt16u( 2 );
            this.storeInt16s( ( (Short) value ).shortValue() );
         }
         else if ( value instanceof Integer )
         {
            this.storeInt16u( 3 );
            this.storeInt32( ( (Integer) value ).intValue() );
         }
         else if ( value instanceof Byte )
         {
            this.storeInt16u( 16 );
            this.storeInt8s( ( (Byte) value ).byteValue() );
         }
         else if ( value instanceof Character )
         {
            this.storeInt16u( 18 );
            this.storeInt16u( ( (Character) value ).charValue() );
         }
         else if ( value instanceof Long )
         {
            this.storeInt16u( 20 );
            this.storeInt64( ( (Long) value ).longValue() );
         }
         else if ( value instanceof Double )
         {
            this.storeInt16u( 5 );
            this.storeDouble( ( (Double) value ).doubleValue() );
         }
         else if ( value instanceof Float )
         {
            // Floats are widened and stored as 8-byte doubles under their own tag.
            this.storeInt16u( 4 );
            this.storeDouble( ( (Float) value ).floatValue() );
         }
         else if ( value instanceof Boolean )
         {
            // The boolean payload is itself 16 bits, so this value takes four bytes.
            this.storeInt16u( 11 );
            this.storeBoolean( ( (Boolean) value ).booleanValue() );
         }
         else if ( value instanceof Date )
         {
            this.storeInt16u( 7 );
            // Converted through a Calendar in the default time zone, then stored as an OLE date
            // double.
            Calendar tmpCalendar = Calendar.getInstance();
            tmpCalendar.setTime( (Date) value );
            this.storeDouble( DateValue.fromCalendar( tmpCalendar ).getOleDate() );
         }
         else
         {
            if ( value instanceof BigDecimal )
            {
               // Writes the scale byte, then a sign byte that is 128 for negatives and 0
               // otherwise.
               BigDecimal decValue = (BigDecimal) value;
               this.storeInt16u( 14 );
               this.storeInt8u(  decValue.scale() );
               this.storeInt8u(  decValue.signum() < 0 ? 128 : 0 );
               BigInteger unscaled = decValue.unscaledValue();
               if ( unscaled.signum() < 0 )
               {
                  unscaled = unscaled.negate();
               }

               assert unscaled.bitLength() <= 96;
               assert false : "BigDecimal not supported.";
               // the decimal's digits are not written; zeros stand in for them
               this.storeInt32( 0 );
               this.storeInt64( 0 );
            }
            else if ( value instanceof byte[] )
            {
               byte[] bytes = (byte[]) value;
               // A 32-bit length follows the tag, then the raw bytes.
               this.storeInt16u( 8209 );
               this.storeInt32( bytes.length );
               this.storeBlock( bytes );
            }
            else
            {
               // Any other object is written as tag 13 and an id from the callback; without a
               // callback the id is 0.
               int objId = 0;
               if ( getIDForObj != null )
               {
                  objId = getIDForObj.getId( value );
               }

               this.storeInt16u( 13 );
               this.storeInt32( objId );
            }
         }

      }
   }

   public void storeColour( String fieldname, Color colour ) throws ArchiveException
   {
      this.storeColour( colour );
   }

   /**
    * Stored as the 32-bit value produced by ColourValue.getColorRefFromColor.
    */
   public void storeColour( Color colour ) throws ArchiveException
   {
      this.storeInt32( ColourValue.getColorRefFromColor( colour ) );
   }

   /**
    * Returns null for null instead of encoding it.
    */
   public byte[] UtfEncode( String value )
   {
      return value == null ? null : UTF8Codec.toUtf8Bytes( value );
   }

   /**
    * Turns encryption on with a 256-bit key and a fresh salt, then writes the header record:
    * legacy flag, key size, modern flag, 16 salt bytes and encrypted flag. The body is 2+2+2+16+2
    * = 24 bytes (28 with object ids), which fits the one-byte length field. This must run before
    * saveToStream, which needs streamLength.
    */
   public EncryptionInfo storeStreamHeader() throws ArchiveException
   {
      // Id 65535 is above 1023, so this header uses the extended form with its own flags byte.
      this.startRecord( 65535, 1792, 1 );
      this.streamOptions.encryption.legacyFlag = true;
      this.streamOptions.encryption.encrypted = true;
      this.streamOptions.encryption.keySizeBits = 256;
      this.streamOptions.encryption.generateSalt();
      this.storeBoolean( this.streamOptions.encryption.legacyFlag );
      this.storeInt16u( this.streamOptions.encryption.keySizeBits );
      this.storeBoolean( this.streamOptions.encryption.modernFlag );

      for ( int i = 0; i < 16; ++i )
      {
         this.storeInt8u( this.streamOptions.encryption.salt[i] );
      }

      this.storeBoolean( this.streamOptions.encryption.encrypted );
      this.endRecord();

      try
      {
         // Marks where the plain bytes end; saveToStream copies everything up to here unchanged.
         this.streamLength = this.output.getFilePointer();
      }
      catch ( IOException ex )
      {
         throw new ArchiveException( "JRC00003297", "", ex );
      }

      return this.streamOptions.encryption;
   }

   /**
    * The parameter is the destination, and this.output is read back as the source. The first loop
    * copies exactly streamLength bytes in chunks of at most 1024, so 2500 goes as 1024, 1024 and
    * 452. If streamLength is 0, the first read asks for 0 bytes, returns 0, and the loop ends at
    * once.
    */
   public void saveToStream( RandomAccessStorage output ) throws IOException
   {
      InputStream input = this.output.openInputStream();
      byte[] workspace = new byte[1024];
      long lengthLeft = this.streamLength;
      // the stream header is copied as it is; everything after it goes through encryption and compression
      int bytesRead = input.read( workspace, 0, this.streamLength > (long) workspace.length ? workspace.length : (int) this.streamLength );

      while ( bytesRead != -1 )
      {
         output.write( workspace, 0, bytesRead );
         lengthLeft -= (long) bytesRead;
         if ( lengthLeft <= 0L )
         {
            break;
         }

         bytesRead = input.read( workspace, 0, lengthLeft > (long) workspace.length ? workspace.length : (int) lengthLeft );
      }

      // Compression is the outermost stream, so data is deflated first and then encrypted when
      // legacyFlag is set.
      OutputStream outStream = RandomAccessStorages.asOutputStream( output );
      if ( this.streamOptions.encryption.legacyFlag )
      {
         outStream = new RijndaelEncryptionOutputStream( outStream, this.streamOptions.encryption.defaultKey, this.streamOptions.encryption.salt );
      }

      Deflater deflater = null;
      DeflaterOutputStream deflateStream = null;
      if ( this.streamOptions.compress )
      {
         deflater = new Deflater();
         deflateStream = new DeflaterOutputStream( outStream, deflater );
         outStream = deflateStream;
      }

      try
      {
         // Copies the rest of the source through the stacked streams until end of stream.
         int inBytesRead = input.read( workspace );

         while ( inBytesRead != -1 )
         {
            outStream.write( workspace, 0, inBytesRead );
            inBytesRead = input.read( workspace );
         }
      }
      finally
      {
         if ( deflateStream != null )
         {
            // finish writes the deflater's remaining output before the flush, and end then frees
            // the deflater's native resources.
            deflateStream.finish();
         }

         outStream.flush();
         if ( deflater != null )
         {
            deflater.end();
         }

      }

   }

}

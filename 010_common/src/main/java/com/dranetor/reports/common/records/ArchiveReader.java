/*
 * Reads a binary record archive as a stack of nested, size-prefixed records, and decodes
 * primitives, strings, typed values and colors from a big-endian DataInputStream. Every byte
 * passes through an inner stream that XORs it with xorKey. readRecordHeader folds an encrypted
 * record's low id byte into that key and pushes a RecordPosition. endRecord undoes the XOR, skips
 * any unread body bytes and pops the record, so header reads and endRecord calls must pair up in
 * nesting order. Each read method advances position, the byte count that endRecord and
 * remainingInRecord compare against the record's body start and reserved size.
 */
package com.dranetor.reports.common.records;

import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.encryption.CipherOptions;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ColorValues;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.log4j.Logger;

public class ArchiveReader extends AbstractRecordReader implements
      RecordReader2
   {

   /**
    * Set from the 0x08 bit of the most recently read record header; it decides whether that header
    * changes xorKey.
    */
   private boolean encrypted;
   /**
    * Set from the 0x10 bit of the latest header. It picks between length-prefixed strings and
    * zero-terminated byte strings in readString and skipString.
    */
   private boolean wideStrings;
   /**
    * When set, every record header is followed by a 4-byte trailer count, which readRecordHeader
    * reports as the range end.
    */
   private boolean hasTrailer;
   /**
    * Chooses the encoding readCount uses: a 4-byte int when set, otherwise the one- or two-byte
    * compact form.
    */
   private boolean largeCounts;
   /**
    * Default record version, used for any header that carries no version field of its own.
    */
   private int schemaVersion;
   InputStream source;
   private InputStream decryptingStream;
   private DataInputStream dataInput;
   /**
    * Key XORed into every byte read. It is the XOR of the low id bytes of all open encrypted
    * records, e.g. 0 outside any of them and 0xA5 inside encrypted record 0x1A5.
    */
   int xorKey;
   /**
    * Bytes consumed so far; each read method adds the width it read, and record offsets and sizes
    * are measured against it.
    */
   private long position;
   private static final int BUFFER_SIZE = 2000;
   /**
    * Scratch array reused by wide readString to put the two-byte length in front of the data; it
    * is replaced by a larger one when a string does not fit.
    */
   private byte[] buffer;

   public ArchiveReader( InputStream input, int version )
   {
      this.schemaVersion = 0;
      this.source = null;
      this.decryptingStream = null;
      this.dataInput = null;
      this.encrypted = false;
      this.wideStrings = false;
      this.hasTrailer = false;
      this.xorKey = 0;
      this.position = 0L;
      this.largeCounts = false;
      this.buffer = new byte[BUFFER_SIZE];
      this.source = input;
      // Wraps the source so each byte is XORed with the key in force at the moment of the read, so
      // a change to xorKey affects only bytes read afterwards.
      this.decryptingStream = new InputStream()
      {

         public int available()
            throws IOException
         {
            return source.available();
         }

         public void close()
            throws IOException
         {
            source.close();
         }

         public long skip( long l )
            throws IOException
         {
            return source.skip( l );
         }

         public int read( byte[] buffer, int off, int len )
            throws IOException
         {
            int j = source.read( buffer, off, len );
            // At end of stream j is -1, so k is below off, no byte is touched and -1 is returned.
            int k = off + j;
            for( int l = off; l < k; l++ )
            {
               buffer[l] ^= xorKey;
            }

            return j;
         }

         public int read()
            throws IOException
         {
            int i = source.read();
            if( i == -1 )
            {
               return -1;
            }
            else
            {
               return i ^ xorKey;
            }
         }

      };
      this.dataInput = new DataInputStream( decryptingStream );
      this.schemaVersion = version;
   }

   public int getVersion()
   {
      return schemaVersion;
   }

   public void close()
      throws BaseRecordException
   {
      try
      {
         if( dataInput != null )
         {
            dataInput.close();
         }
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   private void setEncrypted( boolean flag )
   {
      encrypted = flag;
   }

   public boolean isEncrypted()
   {
      return encrypted;
   }

   public boolean isWideStrings()
   {
      return wideStrings;
   }

   public boolean hasTrailer()
   {
      return hasTrailer;
   }

   public void setHasTrailer( boolean hasTrailer )
   {
 
      this.hasTrailer = hasTrailer;
   }

   public boolean isLargeCounts()
   {
      return largeCounts;
   }

   public void setLargeCounts( boolean aLargeCounts )
   {
      largeCounts = aLargeCounts;
   }

   /**
    * Returns the innermost open record from the record stack held by the base class; with no open
    * record it fails the assertion and throws NoCurrentRecord.
    */
   protected RecordPosition currentRecord()
      throws BaseRecordException
   {
      if( records.empty() )
      {
         Assertions.check( false );
         throw new BaseRecordException( CommonResources.getFactory(),
            "NoCurrentRecord" );
      }
      else
      {
         Assertions.check( records.peek() instanceof RecordPosition );
         return (RecordPosition)records.peek();
      }
   }

   /**
    * Reads the leading record, which must have id 65535 and a version no higher than maxVersion,
    * and closes it before returning its cipher settings. Id 100 is reported as an unsupported
    * pre-90 report; any other id, or a version that is too new, is reported as an invalid version.
    */
   public CipherOptions readReportHeader( int maxVersion )
      throws BaseRecordException
   {
      int pre90Version = 100;
      Range r = new Range();
      ElementKey classKey = readRecordHeader( r );
      if( classKey.id == 65535 && r.start <= maxVersion )
      {
         CipherOptions cipherOptions = new CipherOptions();
         // Booleans here take two bytes each, because readBoolean reads an unsigned short.
         cipherOptions.hasKey = readBoolean();
         cipherOptions.bufferSize = readUnsignedShort();
         cipherOptions.enabled = readBoolean();
         if( cipherOptions.hasKey )
         {
            // A key, when present, is a fixed 16 bytes.
            int keyLength = 16;
            byte[] key = new byte[keyLength];
            for( int j = 0; j < keyLength; j++ )
            {
               key[j] = (byte)readUnsignedByte();
            }

            cipherOptions.key = key;
         }
         // A trailing flag is read only if the record's declared size leaves room for it, and its
         // value is discarded.
         if( remainingInRecord() > 0 )
         {
            readBoolean();
         }
         endRecord();
         return cipherOptions;
      }
      else
      {
         if( classKey.id == pre90Version )
         {
            throw new BaseRecordException( CommonResources.getFactory(),
               "Pre90ReportsNotSupported" );
         }
         else
         {
            throw new BaseRecordException( CommonResources.getFactory(),
               "InvalidReportVersion" );
         }
      }
   }

   /**
    * Decodes one header, opens the record and returns its id. In the first byte, 0x80 and 0x40
    * give the width of the size field: both set means 4 bytes, 0x80 alone 2, 0x40 alone 1, neither
    * means no size field. Bit 0x20 marks a 2-byte version, 0x10 wide strings, 0x08 encryption, and
    * 0x04 a 2-byte id after the second byte; without 0x04, the low two bits are the id's high
    * bits.
    */
   public ElementKey readRecordHeader( Range versionRange )
      throws BaseRecordException
   {
      try
      {
         int flag = dataInput.readUnsignedByte();
         int id = flag;
         int id1 = dataInput.readUnsignedByte();
         position += 2L;
         int valueSize = 0;
         if( ( flag & 0x80 ) != 0 )
         {
            if( ( flag & 0x40 ) != 0 )
            {
               valueSize = 4;
            }
            else
            {
               valueSize = 2;
            }
         }
         else if( ( flag & 0x40 ) != 0 )
         {
            valueSize = 1;
         }
         else
         {
            valueSize = 0;
         }
         boolean hasVersion = ( flag & 0x20 ) != 0;
         wideStrings = ( flag & 0x10 ) != 0;
         Assertions.check( wideStrings == true );
         setEncrypted( ( flag & 8 ) != 0 );
         boolean hasLongId = ( flag & 4 ) != 0;
         boolean hasZeroFlag = false;
         if( hasLongId )
         {
            id = dataInput.readUnsignedShort();
            position += 2L;
         }
         else
         {
            // Example: flag 0x32 with second byte 0x10 gives id 2 * 256 + 16 = 528, with a version
            // field, wide strings and no size field.
            id = ( flag & 3 ) * 256 + id1;
         }
         int version = getVersion();
         if( hasVersion )
         {
            version = dataInput.readUnsignedShort();
            position += 2L;
         }
         int zero = 0;
         // The size value becomes the record's reserved body length. With no size field it is 0,
         // so endRecord skips nothing, and any body byte read before it makes endRecord throw
         // ReadPastEndOfRecord.
         switch( valueSize )
         {
            case 0: // '\0'
               zero = 0;
               break;

            case 1: // '\001'
               zero = readInt( null );
               break;

            case 2: // '\002'
               zero = readFlags( null );
               break;

            case 4: // '\004'
               zero = readTag( null );
               break;

            default:
               Assertions.check( false );
               break;
         }
         // The key changes only after the size field, so the header and its size are decoded with
         // the enclosing key, while the trailer and body use the new one. lowByte remembers the
         // change so endRecord can undo it.
         if( isEncrypted() )
         {
            xorKey ^= id & 0xff;
         }
         RecordPosition rec = new RecordPosition( version );
         // The body is measured from here, so the trailer count read below counts toward the
         // reserved size.
         rec.offset = position;
         rec.width = valueSize;
         rec.lowByte = isEncrypted() ? id & 0xff : 0;
         rec.reserved = zero;
         pushRecord( rec );
         int readTrailerCount = 0;
         if( hasTrailer )
         {
            readTrailerCount = readTag( null );
         }
         // The caller's range receives the version as start and the trailer count as end, which is
         // 0 without trailers.
         if( versionRange != null )
         {
            versionRange.start = version;
            versionRange.end = readTrailerCount;
         }

         return new ElementKey( id );
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   /**
    * Delegates to the base class's findRecord, with the id wrapped in an ElementKey.
    */
   public Range seekRecord( int id )
      throws BaseRecordException
   {
      return findRecord( new ElementKey( id ) );
   }

   /**
    * Reads headers until one matches id, closing and skipping every other record with endRecord;
    * the matching record stays open for the caller. Meeting stop first throws
    * RecordNotFoundException. A match whose version exceeds maxVersion throws BadSchema with the
    * record still open.
    */
   public Range skipUntil( ElementKey id, int maxVersion,
      ElementKey stop )
      throws BaseRecordException
   {
      long start = position;
      Range range = new Range();
      ElementKey current = readRecordHeader( range );
      for( ; !current.equals( id ); current = readRecordHeader( range ) )
      {
         if( current.equals( stop ) )
         {
            Assertions.check( false );
            throw new RecordNotFoundException();
         }
         endRecord();
         long p = position;
      }

      if( range.start > maxVersion )
      {
         throw new RecordException( CommonResources.getFactory(),
            "BadSchema" );
      }
      else
      {
         return range;
      }
   }

   public Range skipUntil( int id, int maxVersion, int stop )
      throws BaseRecordException
   {
     
      return skipUntil( new ElementKey( id ), maxVersion, new ElementKey(
         stop ) );
   }

   /**
    * Closes the innermost record: it restores the key, checks that the bytes consumed since the
    * body start do not exceed the reserved size, skips the rest and pops the record. Example: with
    * reserved 20, reading 12 bytes leads to a skip of 8, while reading 21 throws
    * ReadPastEndOfRecord.
    */
   public void endRecord()
      throws BaseRecordException
   {
      RecordPosition rec = currentRecord();
      // XOR is its own inverse, so this removes exactly what readRecordHeader added and restores
      // the enclosing record's key.
      xorKey ^= rec.lowByte;
      int reserved = rec.reserved;
      long pos = position;
      long endPos = rec.offset;
      Assertions.check( pos >= endPos );
      Assertions.check( pos - endPos < 0x7fffffffL );
      int offset = (int)( pos - endPos );
      if( offset > reserved )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "ReadPastEndOfRecord" );
      }
      if( offset < reserved )
      {
         int skipBytes = reserved - offset;
         skipBytes( skipBytes );
      }
      popRecord();
   }

   /**
    * Returns the reserved size minus the body bytes consumed. It gives the whole reserved size
    * while position is still before the body start, and 0 once it is past the end.
    */
   public int remainingInRecord()
      throws BaseRecordException
   {
      RecordPosition rec = currentRecord();
      long pos = position;
      if( pos < rec.offset )
      {
         return rec.reserved;
      }
      int offset = (int)( pos - rec.offset );
      if( offset > rec.reserved )
      {
         return 0;
      }
      else
      {
         return rec.reserved - offset;
      }
   }

   /**
    * A short skip is treated as end of file; position grows only when the full count is skipped.
    */
   protected void skipBytes( int count )
      throws BaseRecordException
   {
      try
      {
         int skipped = dataInput.skipBytes( count );
         if( skipped < count )
         {
            throw new BaseRecordException( CommonResources.getFactory(),
               "UnexpectedEndOfFile" );
         }
         position += skipped;
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   /**
    * Reads a 4-byte count whatever the id.
    */
   public int countChildren( ElementKey id )
      throws BaseRecordException
   {
      return readTag( null );
   }

   public void skipRecord()
      throws BaseRecordException
   {
   }

   public String readString( String name )
      throws BaseRecordException
   {
      return readString();
   }

   /**
    * A wide string is a 4-byte count followed by count bytes. Count 0 means null, and count 1 is a
    * single zero byte meaning the empty string. Larger counts are decoded as modified UTF-8 from
    * the first count - 1 bytes, leaving out the final byte. Otherwise bytes are read up to a zero
    * byte, each becomes one char, and the result goes through decodeUtfString.
    */
   public String readString()
      throws BaseRecordException
   {
      if( dataInput == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidInputStream" );
      }
      try
      {
         if( wideStrings )
         {
            int count = dataInput.readInt();
            position += 4L;
            switch( count )
            {
               default:
                  byte[] data = readBlock( count );
                  if( buffer.length < count + 2 )
                  {
                     buffer = new byte[count + 2];
                  }
                  // A big-endian length of count - 1 goes in front so readUTF stops before the
                  // last byte; e.g. count 6 gives length 5.
                  buffer[0] = (byte)( count - 1 >> 8 & 0xff );
                  buffer[1] = (byte)( count - 1 & 0xff );
                  System.arraycopy( data, 0, buffer, 2, count );
                  // readBlock does not move position, so the block is counted here.
                  position += count;
                  return decodeUtfBytes( buffer );

               case 0: // '\0'
                  return null;

               case 1: // '\001'
                  int nullMark = dataInput.readUnsignedByte();
                  Assertions.check( nullMark == 0 );
                  position++;
                  return "";
            }
         }
      
         StringBuffer chars = new StringBuffer();
          
         int ch;
         while( true )
         {
            ch = dataInput.readUnsignedByte();
            position++;
            if( ch == 0 )
            {
               break;
            }
            chars.append( (char)ch );
         }
          
         return decodeUtfString( chars.toString() );
      }
      catch( IOException e )
      {
         throw new BaseRecordException( e );
      }
   }

   /**
    * Follows readString's two layouts without decoding. For wide strings the count covers all
    * bytes, including the final one that readString leaves out of decoding.
    */
   public void skipString()
      throws BaseRecordException
   {
      try
      {
         if( wideStrings )
         {
            int count = dataInput.readInt();
            position += 4L;
            dataInput.skipBytes( count );
            position += count;
         }
         else
         {
            int ch;
            do
            {
               ch = dataInput.readUnsignedByte();
               position++;
            } while( ch != 0 );
         }
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   /**
    * Reads a single signed byte, unlike the no-argument readCount, which follows largeCounts.
    */
   public int readCount( String name )
      throws BaseRecordException
   {
      return readSignedByte();
   }

   public int readSignedByte()
      throws BaseRecordException
   {
      if( dataInput == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidInputStream" );
      }
      try
      {
         byte result = dataInput.readByte();
         position++;
         return result;
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   /**
    * Reads one unsigned byte; readRecordHeader reads a 1-byte size field this way.
    */
   public int readInt( String name )
      throws BaseRecordException
   {
      return readUnsignedByte();
   }

   public int readUnsignedByte()
      throws BaseRecordException
   {
      if( dataInput == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidInputStream" );
      }
      try
      {
         int result = dataInput.readUnsignedByte();
         position++;
         return result;
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   public int readShort( String name )
      throws BaseRecordException
   {
      return readShort();
   }

   public int readShort()
      throws BaseRecordException
   {
      if( dataInput == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidInputStream" );
      }
      try
      {
         short result = dataInput.readShort();
         position += 2L;
         return result;
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   /**
    * Reads an unsigned 2-byte value; readRecordHeader reads 2-byte size fields this way.
    */
   public int readFlags( String name )
      throws BaseRecordException
   {
      return readUnsignedShort();
   }

   public int readUnsignedShort()
      throws BaseRecordException
   {
      if( dataInput == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidInputStream" );
      }
      try
      {
         int result = dataInput.readUnsignedShort();
         position += 2L;
         return result;
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   /**
    * Reads a 4-byte int, used for 4-byte size fields, trailers, counts and child counts.
    */
   public int readTag( String name )
      throws BaseRecordException
   {
      return readInt();
   }

   public int readInt()
      throws BaseRecordException
   {
      if( dataInput == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidInputStream" );
      }
      try
      {
         int result = dataInput.readInt();
         position += 4L;
         return result;
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   public long readLong( String name )
      throws BaseRecordException
   {
      return readLong();
   }

   public long readLong()
      throws BaseRecordException
   {
      if( dataInput == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidInputStream" );
      }
      try
      {
         long result = dataInput.readLong();
         position += 8L;
         return result;
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   public double readDouble( String name )
      throws BaseRecordException
   {
      return readDouble();
   }

   public double readDouble()
      throws BaseRecordException
   {
      if( dataInput == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidInputStream" );
      }
      try
      {
         double result = dataInput.readDouble();
         position += 8L;
         return result;
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   public boolean readBoolean( String name )
      throws BaseRecordException
   {
      return readBoolean();
   }

   /**
    * Any nonzero 2-byte value is true, which matches the 1 or 0 that ArchiveWriter.writeBoolean
    * writes as a short.
    */
   public boolean readBoolean()
      throws BaseRecordException
   {
      return readUnsignedShort() > 0;
   }

   public int readIndex( String name )
      throws BaseRecordException
   {
      return readCompactInt();
   }

   /**
    * A single byte holds 0 to 127. When its top bit is set, its low 7 bits and the next byte form
    * a 15-bit value; e.g. 0x81 0x2C gives 256 + 44 = 300.
    */
   public int readCompactInt()
      throws BaseRecordException
   {
      if( dataInput == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidInputStream" );
      }
      try
      {
         int hi = dataInput.readUnsignedByte();
         position++;
         int result;
         if( ( hi & 0x80 ) != 0 )
         {
            hi &= 0x7f;
            result = ( hi << 8 ) + dataInput.readUnsignedByte();
            position++;
         }
         else
         {
            result = hi;
         }
         return result;
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   public int readCode( String name )
      throws BaseRecordException
   {
      return readVarInt();
   }

   /**
    * Same scheme on 2-byte units: a first short with 0x8000 set supplies the top 15 bits of a
    * 31-bit value; e.g. 0x8001 0x0000 gives 65536.
    */
   public int readVarInt()
      throws BaseRecordException
   {
      if( dataInput == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidInputStream" );
      }
      try
      {
         int hi = dataInput.readUnsignedShort();
         position += 2L;
         int result;
         if( ( hi & 0x8000 ) != 0 )
         {
            hi &= 0x7fff;
            result = ( hi << 16 ) + dataInput.readUnsignedShort();
            position += 2L;
         }
         else
         {
            result = hi;
         }
         return result;
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   public byte[] readBytes( String name )
      throws BaseRecordException
   {
     
      // A 4-byte length comes before the bytes.
      int length = readInt();
      return readBytes( length );
   }

   /**
    * A zero length gives an empty array without touching the stream; a negative length throws
    * BadSchema in readBlock.
    */
   public byte[] readBytes( int length )
      throws BaseRecordException
   {
      if( dataInput == null )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "InvalidInputStream" );
      }
      try
      {
         byte data[];
         if( length == 0 )
         {
            data = new byte[0];
         }
         else
         {
            data = readBlock( length );
            position += length;
         }
         return data;
      }
      catch( IOException ioexception )
      {
         throw new BaseRecordException( ioexception );
      }
   }

   /**
    * Reads exactly length bytes. It starts with at most BUFFER_SIZE and doubles the array up to
    * length, so allocation grows only as data actually arrives. Example: 5000 reads 2000 bytes,
    * then 2000 more into a 4000-byte array, then 1000 into a 5000-byte array.
    */
   private byte[] readBlock( int length )
      throws IOException, BaseRecordException
   {
      if( length < 0 )
      {
         throw new BaseRecordException( CommonResources.getFactory(),
            "BadSchema" );
      }
      byte[] data = new byte[Math.min( length, BUFFER_SIZE )];
      int filled = 0;
      while( true )
      {
         dataInput.readFully( data, filled, data.length - filled );
         filled = data.length;
         if( filled == length )
         {
            return data;
         }
         byte[] larger = new byte[(int)Math.min( (long)length,
            2L * filled )];
         System.arraycopy( data, 0, larger, 0, filled );
         data = larger;
      }
   }

   public int readCount()
      throws BaseRecordException
   {
      if( largeCounts )
      {
         return readTag( null );
      }
      else
      {
         return readIndex( null );
      }
   }

   public int readMappedInt( String name, Map map )
      throws BaseRecordException
   {
      return readCount();
   }

   public Value readValue( String name,
      ValueResolver view )
      throws BaseRecordException
   {
      return readValue( view );
   }

   /**
    * Reads a 2-byte type code, then the payload it selects. Codes 0 and 1 carry no payload and
    * give null, and codes 9 and 13 consume 4 bytes and give null. An unknown code fails the
    * assertion and returns null without reading further.
    */
   public Value readValue( ValueResolver view )
      throws BaseRecordException
   {
      switch( readUnsignedShort() )
      {
         case 0: // '\0'
         case 1: // '\001'
            return null;

         case 9: // '\t'
         case 13: // '\r'
            readInt();
            return null;

         case 2: // '\002'
            return NumberValue.fromLong( readShort() );

         case 16: // '\020'
            return NumberValue.fromLong( readSignedByte() );

         case 3: // '\003'
         case 10: // '\n'
         case 19: // '\023'
         case 22: // '\026'
         case 23: // '\027'
            return NumberValue.fromLong( readInt() );

         case 18: // '\022'
            return NumberValue.fromLong( readUnsignedShort() );

         case 17: // '\021'
            return NumberValue.fromLong( readUnsignedByte() );

         case 4: // '\004'
            return NumberValue.fromDouble( readDouble() );

         case 5: // '\005'
            return NumberValue.fromDouble( readDouble() );

         case 6: // '\006'
            // The 8-byte integer is a fixed-point amount with four decimals, so 123450000 becomes
            // 12345.0.
            return CurrencyValue.fromDouble( (double)readLong()
               / 10000D );

         case 7: // '\007'
            return DateTimeValue.fromOleDate( readDouble() );

         case 8: // '\b'
            return StringValue.fromString( readString() );

         case 11: // '\013'
            return BooleanValue.fromBoolean( readBoolean() );

         case 14: // '\016'
            // Consumes 1 + 1 + 4 + 8 = 14 bytes and yields 0.
            readUnsignedByte();
            readUnsignedByte();
            readInt();
            readLong();
            return NumberValue.fromDouble( 0.0D );

         case 8209:
            // A byte array with a 4-byte length prefix.
            return BinaryValue.create( readBytes( (String)null ) );
      }
      Assertions.check( false );
      return null;
   }

   public Color readColor( String name )
      throws BaseRecordException
   {
      return readColor();
   }

   public Color readColor()
      throws BaseRecordException
   {
      // A color is stored as a 4-byte int and converted by ColorValues.rgbToColor.
      int c = readInt();
      return ColorValues.rgbToColor( c );
   }

   /**
    * Turns a string of byte-valued chars back into bytes, keeping each char's low 8 bits, puts
    * their 2-byte length in front and decodes them with DataInputStream.readUTF as modified UTF-8.
    * Null gives null; input that fails to decode is logged and gives null.
    */
   public static String decodeUtfString( String value )
   {
      if( value == null )
      {
         return null;
      }
      int len = value.length();
      byte bytes[] = new byte[len + 2];
      bytes[0] = (byte)( len >> 8 & 0xff );
      bytes[1] = (byte)( len & 0xff );
      for( int i = 0; i < len; i++ )
      {
         bytes[i + 2] = (byte)value.charAt( i );
      }

      DataInputStream input = new DataInputStream(
         new ByteArrayInputStream( bytes ) );
      try
      {
         return input.readUTF();
      }
      catch( IOException ioexception )
      {
         Logger
            .getLogger( "com.dranetor.reports.common.archive" )
            .error( "Can't UTF decode \"" + value + "\"." );
         return null;
      }
   }

   /**
    * Expects the two-byte length already at the start of the array and decodes only that many
    * following bytes, so extra bytes after them are ignored. Failures are printed to standard
    * error and give null.
    */
   public static String decodeUtfBytes( byte[] bytes )
   {
      DataInputStream input = new DataInputStream(
         new ByteArrayInputStream( bytes ) );
      try
      {
         return input.readUTF();
      }
      catch( IOException ioexception )
      {
         System.err.println( "Can't UTF decode \"" + bytes + "\"." );
         return null;
      }
   }

}

/*
 * Serialises data into a binary record archive through a StreamProvider. startElement or
 * writeRecord writes a record header made of flag bits, code bytes, an optional level and a length
 * placeholder. It then stores the stream position in a pooled OffsetRecord on the record stack,
 * and the caller writes the body with the typed write methods. endElement pops that slot, measures
 * the body, seeks back to overwrite the placeholder and returns to the end, so each open needs
 * exactly one endElement, in last-in-first-out order. The settings for skipRepeat, checksum,
 * extended header, long ints and compression change the header and integer layout, so they should
 * be chosen before writing starts.
 */
package com.dranetor.reports.common.io2;

import com.dranetor.reports.common.archive.IGetIdForObject;
import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.io.StreamProvider;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.DateValue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

public class ArchiveWriter extends AbstractRecordWriter implements ObjectWriter {
   /**
    * Level treated as the default; headers for records at this level leave out the level field
    * unless skipRepeat is set.
    */
   protected int recordIndex = 0;
   protected StreamProvider stream = null;
   /**
    * When true, every header carries the two-byte level field, even at the default level.
    */
   protected boolean skipRepeat = false;
   /**
    * Adds flag bit 8 to headers and turns on the running XOR kept in checksum.
    */
   protected boolean checksumEnabled = false;
   protected boolean extendedHeader = false;
   /**
    * Running XOR of record code bytes, changed only while checksumEnabled is true.
    */
   protected byte checksum = 0;
   /**
    * Selects four-byte ints over the one-or-two-byte form in writeIntValue(int).
    */
   private boolean useLongInts = false;
   /**
    * When false, one- and two-byte length placeholders are widened to four bytes.
    */
   protected boolean compressionEnabled = true;
   /**
    * Scratch buffer that encodeUtf8 resets on every call.
    */
   private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
   private DataOutputStream utf8Stream = new DataOutputStream(this.buffer);
   /**
    * Written unchanged for an empty string, bypassing encodeUtf8.
    */
   private static final byte[] EMPTY_STRING_BYTES = new byte[]{0, 0, 0, 1, 0};

   /**
    * recordIndex becomes the default level that headers may omit.
    */
   public ArchiveWriter(StreamProvider stream, int recordIndex) {
      this.stream = stream;
      this.recordIndex = recordIndex;
   }

   /**
    * Leaves stream null, so every write throws InvalidOutputStream until a subclass sets it.
    */
   protected ArchiveWriter() {
   }

   public void setSkipRepeat(boolean skip) {
      this.skipRepeat = skip;
   }

   public boolean isSkipRepeat() {
      return this.skipRepeat;
   }

   /**
    * Returning true makes writeRecordHeader set flag bit 16 in every header written by this class.
    */
   public boolean isStandardRecord() {
      return true;
   }

   public void setChecksumEnabled(boolean sum) {
      this.checksumEnabled = sum;
   }

   public boolean isChecksumEnabled() {
      return this.checksumEnabled;
   }

   public boolean isExtendedHeader() {
      return this.extendedHeader;
   }

   public void setExtendedHeader(boolean ext) {
      this.extendedHeader = ext;
   }

   public boolean isUseLongInts() {
      return this.useLongInts;
   }

   public void setUseLongInts(boolean useLongInts) {
      this.useLongInts = useLongInts;
   }

   public boolean isCompressionEnabled() {
      return this.compressionEnabled;
   }

   public void setCompressionEnabled(boolean compressionEnabled) {
      this.compressionEnabled = compressionEnabled;
   }

   /**
    * The top of the record stack is the innermost open record; with none open, the assertion is
    * followed by a ReaderException.
    */
   protected OffsetRecord currentRecord() throws ReaderException {
      if (this.recordStack.empty()) {
         Assert.assertTrue(false);
         throw new ReaderException(CommonResources.getFactory(), "NoCurrentRecord");
      } else {
         Assert.assertTrue(this.recordStack.peek() instanceof OffsetRecord);
         return (OffsetRecord)this.recordStack.peek();
      }
   }

   public int getDefaultLevel() {
      return this.recordIndex;
   }

   /**
    * Clears both slot stacks first, then closes the stream if there is one; an IOException from
    * closing is wrapped in ReaderException.
    */
   public void close() throws ReaderException {
      super.close();

      try {
         if (this.stream != null) {
            this.stream.close();
         }
      } catch (IOException e) {
         throw new ReaderException(e);
      }
   }

   /**
    * Rejects a null key and asserts a non-zero code; value is written only as the four-byte
    * extended-header length when extendedHeader is set.
    */
   public void startElement(RecordKey key, int level, int lengthType, int value) throws ReaderException {
      if (key == null) {
         throw new NullPointerException();
      } else {
         Assert.assertTrue(key.code != 0);
         this.writeRecordHeader(key.code, level, lengthType, value);
      }
   }

   /**
    * Writes the same header as startElement but takes a raw code and uses a zero extended-header
    * length.
    */
   public void writeRecord(int code, int level, int lengthType) throws ReaderException {
      this.writeRecordHeader(code, level, lengthType, 0);
   }

   /**
    * Only length types 0, 1, 2 and 4 are accepted. The placeholder each type writes is exactly
    * lengthType bytes long (nothing, one byte, a short, an int), which endElement relies on when
    * it seeks back by lengthType. Example: code 291 (0x123), type 1, default level, checksum off
    * gives codeBit2 1 and flags 64|16 = 80, so the bytes are 81, 35, then one zero placeholder
    * byte.
    */
   protected void writeRecordHeader(int code, int level, int lengthType, int length) throws ReaderException {
      if (lengthType >= 0 && lengthType <= 4 && lengthType != 3) {
         // With compression off, a one- or two-byte slot becomes four bytes, and endElement has no
         // size assertion for that four-byte case.
         if ((lengthType == 1 || lengthType == 2) && !this.compressionEnabled) {
            lengthType = 4;
         }

         boolean extended = false;
         // Codes up to 1023 use at most the two low bits of the high byte, leaving bits 2 to 7
         // free for the flags.
         if (code > 1023) {
            extended = true;
         }

         int codeBit2 = 255 & code >> 8;
         int codeByte = 255 & code;

         int lengthBits = 0;
         int extendedBits = 0;
         if (lengthType == 4) {
            lengthBits = 192;
         } else if (lengthType == 2) {
            lengthBits = 128;
         } else if (lengthType == 1) {
            lengthBits = 64;
         }

         // A level other than recordIndex, or skipRepeat, adds flag 32 and a two-byte level
         // written after the code bytes.
         boolean hasLevel = level != this.getDefaultLevel() || this.isSkipRepeat();
         if (hasLevel) {
            lengthBits |= 32;
         }

         if (this.isStandardRecord()) {
            lengthBits |= 16;
         }

         if (this.isChecksumEnabled()) {
            lengthBits |= 8;
         }

         // Codes above 1023 get a separate flags byte; otherwise the flags share the high code byte.
         if (extended) {
            lengthBits |= 4;
         } else {
            codeBit2 |= lengthBits;
         }

         // Extended headers put the flags byte and the extendedBits byte, zero here, before the
         // two code bytes.
         if (extended) {
            this.writeIntField((String)null, lengthBits);
            this.writeIntField((String)null, extendedBits);
         }

         this.writeIntField((String)null, codeBit2);
         this.writeIntField((String)null, codeByte);
         if (hasLevel) {
            this.writeIntNode((String)null, level);
         }

         // Placeholder for the record length, filled in by endElement.
         switch (lengthType) {
            case 0:
            case 3:
            default:
               break;
            case 1:
               this.writeIntField((String)null, 0);
               break;
            case 2:
               this.writeIntNode((String)null, 0);
               break;
            case 4:
               this.writeIntItem((String)null, 0);
         }

         // The code's low byte is XORed into checksum here, and endElement XORs the same byte,
         // taken from the slot, when the record closes.
         if (this.isChecksumEnabled()) {
            this.checksum = (byte)(this.checksum ^ (byte)code);
         }

         long offset = 0L;

         // The position after the placeholder marks the start of the body; the length patched in
         // later counts bytes from here.
         try {
            offset = this.stream.getFilePointer();
         } catch (IOException e) {
            throw new ReaderException(e);
         }

         // Takes a pooled slot when one is free; a reused slot keeps ordinal 0 from reset, while a
         // new one gets level.
         OffsetRecord slot = this.obtainSlot(level);
         slot.offset = offset;
         slot.lengthType = lengthType;
         slot.checksumByte = this.isChecksumEnabled() ? (int)((byte)code) : 0;
         this.pushSlot(slot);
         // This length is written after the body start was recorded, so its four bytes count as
         // part of the body.
         if (this.extendedHeader) {
            this.writeIntItem((String)null, length);
         }

      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Example: type 2 with the body starting at offset 102 and ending at 150 writes 48 as a short
    * at offset 100, then seeks back to 150. For type 0 nothing is patched; the body must be empty,
    * or exactly the four extended-header bytes.
    */
   public void endElement() throws ReaderException {
      try {
         OffsetRecord slot = this.currentRecord();
         long startOffset = slot.offset;
         int lengthType = slot.lengthType;
         // Undoes the XOR made when the record was opened.
         this.checksum = (byte)(this.checksum ^ slot.checksumByte);
         long endOffset = this.stream.getFilePointer();
         // The distance must fit an int before the narrowing cast below.
         Assert.assertTrue(endOffset - startOffset < 2147483647L);
         int currentPos = (int)(endOffset - startOffset);
         if (lengthType != 0) {
            // Go back and fill in the length placeholder written by writeRecordHeader.
            this.stream.seek(startOffset - (long)lengthType);
            switch (lengthType) {
               case 0:
               case 3:
               default:
                  Assert.assertTrue(false);
                  break;
               case 1:
                  // A one-byte length here must stay at most 254.
                  Assert.assertTrue(currentPos < 255);
                  this.writeIntField((String)null, currentPos);
                  break;
               case 2:
                  // A two-byte length here must stay at most 65534.
                  Assert.assertTrue(currentPos < '\uffff');
                  this.writeIntNode((String)null, currentPos);
                  break;
               case 4:
                  this.writeIntItem((String)null, currentPos);
            }

            this.stream.seek(endOffset);
         } else if (this.extendedHeader) {
            Assert.assertTrue(currentPos == 4);
         } else {
            Assert.assertTrue(currentPos == 0);
         }

         // Returns the slot to the pool; the parent record, if any, becomes current again.
         this.popSlot();
      } catch (IOException e) {
         throw new ReaderException(e);
      }
   }

   /**
    * Writes only level, as four bytes; key and value are not written.
    */
   public void startElementSimple(RecordKey key, int level, int value) throws ReaderException {
      this.writeIntItem((String)null, level);
   }

   /**
    * Does nothing: startElementSimple opens no record, so there is no length to patch.
    */
   public void closeElement() throws ReaderException {
   }

   /**
    * Does nothing; this class keeps no pending output of its own.
    */
   public void flush() throws ReaderException {
   }

   public void writeStringElement(String tag, String value) throws ReaderException {
      this.writeString(value);
   }

   /**
    * Layout is a four-byte count followed by the bytes, and null writes count 0 alone. For "abc",
    * writeUTF gives 5 bytes (a 2-byte prefix plus 3), so the count is 4, followed by the 3 bytes
    * and a zero byte. The bytes are modified UTF-8 as produced by DataOutputStream.
    */
   public void writeString(String str) throws ReaderException {
      if (this.stream == null) {
         throw new ReaderException(CommonResources.getFactory(), "InvalidOutputStream");
      } else {
         try {
            if (str == null) {
               this.stream.writeInt(0);
            } else if (str.length() == 0) {
               this.stream.write(EMPTY_STRING_BYTES);
            } else {
               // writeUTF fails when the encoding exceeds 65535 bytes; the null result then
               // fails the write.
               byte[] bytes = this.encodeUtf8(str);
               if (bytes == null) {
                  throw new IOException("Can't UTF encode string.");
               } else {
                  // Skip the two-byte writeUTF length prefix; the written length counts the trailing zero byte.
                  this.stream.writeInt(bytes.length - 1);
                  this.stream.write(bytes, 2, bytes.length - 2);
                  this.stream.writeByte(0);
               }
            }

         } catch (IOException e) {
            throw new ReaderException(e);
         }
      }
   }

   public void writeIntElement(String tag, int value) throws ReaderException {
      this.writeInt(value);
   }

   /**
    * Writes one byte: stream.writeByte keeps only the low eight bits of value.
    */
   public void writeInt(int value) throws ReaderException {
      if (this.stream == null) {
         throw new ReaderException(CommonResources.getFactory(), "InvalidOutputStream");
      } else {
         try {
            this.stream.writeByte(value);
         } catch (IOException e) {
            throw new ReaderException(e);
         }
      }
   }

   public void writeIntField(String tag, int value) throws ReaderException {
      this.writeShort(value);
   }

   /**
    * Writes one byte through stream.writeByte, the same layout as writeInt; header code bytes and
    * one-byte placeholders go through here.
    */
   public void writeShort(int value) throws ReaderException {
      if (this.stream == null) {
         throw new ReaderException(CommonResources.getFactory(), "InvalidOutputStream");
      } else {
         try {
            this.stream.writeByte(value);
         } catch (IOException e) {
            throw new ReaderException(e);
         }
      }
   }

   public void writeIntValue(String tag, int value) throws ReaderException {
      this.writeByte(value);
   }

   /**
    * Writes two bytes through stream.writeShort, the same layout as writeLength.
    */
   public void writeByte(int value) throws ReaderException {
      if (this.stream == null) {
         throw new ReaderException(CommonResources.getFactory(), "InvalidOutputStream");
      } else {
         try {
            this.stream.writeShort(value);
         } catch (IOException e) {
            throw new ReaderException(e);
         }
      }
   }

   public void writeIntNode(String tag, int value) throws ReaderException {
      this.writeLength(value);
   }

   /**
    * Writes two bytes, the low 16 bits of value; two-byte placeholders and the level field use
    * this.
    */
   public void writeLength(int value) throws ReaderException {
      if (this.stream == null) {
         throw new ReaderException(CommonResources.getFactory(), "InvalidOutputStream");
      } else {
         try {
            this.stream.writeShort(value);
         } catch (IOException e) {
            throw new ReaderException(e);
         }
      }
   }

   public void writeIntItem(String tag, int value) throws ReaderException {
      this.writeTag(value);
   }

   /**
    * Writes four bytes through stream.writeInt; four-byte placeholders and their patched lengths
    * use this.
    */
   public void writeTag(int value) throws ReaderException {
      if (this.stream == null) {
         throw new ReaderException(CommonResources.getFactory(), "InvalidOutputStream");
      } else {
         try {
            this.stream.writeInt(value);
         } catch (IOException e) {
            throw new ReaderException(e);
         }
      }
   }

   public void writeLongElement(String tag, long value) throws ReaderException {
      this.writeLong(value);
   }

   public void writeLong(long value) throws ReaderException {
      if (this.stream == null) {
         throw new ReaderException(CommonResources.getFactory(), "InvalidOutputStream");
      } else {
         try {
            this.stream.writeLong(value);
         } catch (IOException e) {
            throw new ReaderException(e);
         }
      }
   }

   public void writeDoubleElement(String tag, double value) throws ReaderException {
      this.writeDouble(value);
   }

   public void writeDouble(double value) throws ReaderException {
      if (this.stream == null) {
         throw new ReaderException(CommonResources.getFactory(), "InvalidOutputStream");
      } else {
         try {
            this.stream.writeDouble(value);
         } catch (IOException e) {
            throw new ReaderException(e);
         }
      }
   }

   public void writeBooleanElement(String tag, boolean value) throws ReaderException {
      this.writeBoolean(value);
   }

   /**
    * Two bytes: 1 for true, 0 for false.
    */
   public void writeBoolean(boolean value) throws ReaderException {
      this.writeLength(value ? 1 : 0);
   }

   /**
    * Writes a four-byte length and then the bytes; null writes length 0 and no bytes, the same as
    * an empty array.
    */
   public void writeBytesElement(String tag, byte[] value) throws ReaderException {
      this.writeTag(value == null ? 0 : value.length);
      this.writeBytes(value);
   }

   public void writeBytes(byte[] bytes) throws ReaderException {
      if (this.stream == null) {
         throw new ReaderException(CommonResources.getFactory(), "InvalidOutputStream");
      } else {
         try {
            if (bytes != null && bytes.length > 0) {
               this.stream.write(bytes);
            }

         } catch (IOException e) {
            throw new ReaderException(e);
         }
      }
   }

   public void writeIntColumn(String tag, int value) throws ReaderException {
      this.writeIntRecord(value);
   }

   // Values above 127 take two bytes with the top bit set, smaller ones a single byte.
   public void writeIntRecord(int count) throws ReaderException {
      // Negative counts are clamped to 0 after the assertion, so the width choice below never sees
      // them.
      if (count < 0) {
         Assert.assertTrue(false);
         count = 0;
      }

      // Example: 200 becomes 0x80C8 in two bytes, while 100 is written as the single byte 100.
      if (count > 127) {
         this.writeLength(count | '耀');
      } else {
         this.writeShort(count);
      }

   }

   public void writeIntAttribute(String tag, int value) throws ReaderException {
      this.writeSmallInt(value);
   }

   // Values above 32767 take four bytes with the top bit set, smaller ones two bytes.
   public void writeSmallInt(int count) throws ReaderException {
      if (count < 0) {
         Assert.assertTrue(false);
         count = 0;
      }

      // Example: 40000 becomes 0x80009C40 in four bytes, while 30000 stays a two-byte 30000.
      if (count > 32767) {
         this.writeTag(count | Integer.MIN_VALUE);
      } else {
         this.writeLength(count);
      }

   }

   /**
    * Width follows useLongInts: four bytes, or the one-or-two-byte form of writeIntColumn.
    */
   public void writeIntValue(int value) throws ReaderException {
      if (this.useLongInts) {
         this.writeIntItem((String)null, value);
      } else {
         this.writeIntColumn((String)null, value);
      }

   }

   /**
    * map is not consulted; only value is written.
    */
   public void writeMappedIntElement(String tag, int value, Map map) throws ReaderException {
      this.writeIntValue(value);
   }

   public void writeObjectElement(String tag, Object value, IGetIdForObject resolver) throws ReaderException {
      this.writeObject(value, resolver);
   }

   /**
    * Each value is a two-byte type tag followed by its payload, and null writes tag 0 alone. The
    * instanceof order picks the tag, and any type not listed falls through to tag 13 with a
    * four-byte id.
    */
   public void writeObject(Object value, IGetIdForObject resolver) throws ReaderException {
      if (value == null) {
         this.writeLength(0);
      } else {
         if (value instanceof String) {
            this.writeLength(8);
            this.writeString((String)value);
         } else if (value instanceof Short) {
            this.writeLength(2);
            this.writeByte((Short)value);
         } else if (value instanceof Integer) {
            this.writeLength(3);
            this.writeTag((Integer)value);
         } else if (value instanceof Byte) {
            this.writeLength(16);
            this.writeInt((Byte)value);
         } else if (value instanceof Character) {
            this.writeLength(18);
            this.writeLength((Character)value);
         } else if (value instanceof Long) {
            this.writeLength(20);
            this.writeLong((Long)value);
         } else if (value instanceof Double) {
            this.writeLength(5);
            this.writeDouble((Double)value);
         } else if (value instanceof Float) {
            // A Float is widened and stored as an eight-byte double, like a Double but under tag
            // 4.
            this.writeLength(4);
            this.writeDouble((double)(Float)value);
         } else if (value instanceof Boolean) {
            this.writeLength(11);
            this.writeBoolean((Boolean)value);
         } else {
            // A Date goes through a Calendar in the default time zone to DateValue, and its OLE
            // date is stored as a double.
            if (value instanceof Date) {
               this.writeLength(7);
               Calendar calendar = Calendar.getInstance();
               calendar.setTime((Date)value);
               DateValue dateValue = DateValue.fromCalendar(calendar);
               double dateDbl = dateValue.getOleDate();
               this.writeDouble(dateDbl);
            } else if (value instanceof BigDecimal) {
               BigDecimal bigDecimal = (BigDecimal)value;
               this.writeLength(14);
               this.writeShort(bigDecimal.scale());
               this.writeShort(bigDecimal.signum() < 0 ? 128 : 0);
               BigInteger mantissa = bigDecimal.unscaledValue();
               if (mantissa.signum() < 0) {
                  mantissa = mantissa.negate();
               }

               if (mantissa.bitLength() > 96) {
                  Assert.assertTrue(false);
               }

               // The mantissa itself is not written; zeros take its place.
               Assert.assertTrue(false, "BigDecimal not supported.");
               this.writeTag(0);
               this.writeLong(0L);
            } else if (value instanceof byte[]) {
               byte[] array = (byte[])value;
               // The byte-array payload is a four-byte length followed by the bytes.
               this.writeLength(8209);
               this.writeTag(array == null ? 0 : array.length);
               this.writeBytes(array);
            } else {
               // Other objects are written as the id the resolver returns, or 0 when there is no
               // resolver.
               int typeId = 0;
               if (resolver != null) {
                  typeId = resolver.getId(value);
               }

               this.writeLength(13);
               this.writeTag(typeId);
            }
         }
      }

   }

   public void writeColorElement(String tag, Color colour) throws ReaderException {
      this.writeColor(colour);
   }

   /**
    * Stored as the four-byte int that ColourValue derives from the colour.
    */
   public void writeColor(Color colour) throws ReaderException {
      int colorValue = ColourValue.getColorRefFromColor(colour);
      this.writeTag(colorValue);
   }

   /**
    * Returns the writeUTF output including its two-byte length prefix, or null for a null string
    * or when writeUTF fails, after logging. The buffer is reused, but toByteArray returns a new
    * array, so earlier results are not overwritten.
    */
   public byte[] encodeUtf8(String str) {
      if (str == null) {
         return null;
      } else {
         try {
            this.buffer.reset();
            this.utf8Stream.writeUTF(str);
         } catch (IOException e) {
            Logger.getLogger("com.dranetor.reports.common.archive").error("Can't UTF encode \"" + str + "\".");
            return null;
         }

         return this.buffer.toByteArray();
      }
   }
}

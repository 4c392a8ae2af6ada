/*
 * Encodes and decodes typed field values in a fixed-width record layout. Each column has a bit in
 * a null bitmap and, when not null, bytes at its offset whose form is chosen by the field's
 * ValueType id. writeValue is static and writes into a caller's layout, while readValue reads this
 * instance's layout through the span the owning ValueSource finds. Long strings may be held as a
 * BlobPointer instead of inline text. Reads reuse the column's cached Value while the stored bits
 * still match, so a repeated value returns the same object.
 */
package com.dranetor.reports.saveddata.batch;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.binary.ByteConverter;
import com.dranetor.reports.common.binary.StringEncoder;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.offsets.OffsetItem;

class ValueRecord extends ValueBase {

   NumberValue numberValue;

   private int[] columnIndexes;
   /**
    * One mask per bit position in a byte; index 7 is -128 because Java bytes are signed, which
    * gives the 0x80 bit.
    */
   private static final byte[] bitMasks = { 1, 2, 4, 8, 16, 32, 64, -128 };

//
// Class methods
//

   public ValueRecord(byte[] layout,
                      int span,
                      ValueSource valueSource,
                      int[] columnIndexes,
                      String name,
                      DirectoryEntry searchDir) {

      super(layout, span, valueSource, name, searchDir);
      this.columnIndexes = columnIndexes;
   }

   void init(byte[] layout,
             int span,
             Batch batch,
             int[] columnIndexes,
             String name,
             DirectoryEntry searchDir) {

      super.init(layout, span, batch, name, searchDir);
      this.columnIndexes = columnIndexes;
   }

   /**
    * A set bit means a value is present, so a clear bit reads as null; column 10 checks byte 1
    * with mask 4.
    */
   private boolean isNull(int columnIndex) {

      return ((layout[columnIndex >> 3] & bitMasks[columnIndex & 7]) == 0);
   }

   /**
    * Clears the bit to mark null and sets it for a value; the bitmap starts at span, so column 10
    * with span 16 touches byte 17 with mask 4.
    */
   private static void setNullBit(byte[] layout,
                                  int span,
                                  int columnIndex,
                                  boolean isNull) {

      if (isNull) {
         layout[span + (columnIndex >> 3)] &= ~bitMasks[columnIndex & 7];
      }
      else {
         layout[span + (columnIndex >> 3)] |= bitMasks[columnIndex & 7];
      }
   }

   /**
    * Writes into the caller's layout at span plus the column's offset; the batch is used only when
    * a long string goes through writeString.
    */
   static void writeValue(SRRecord batch,
                          byte[] layout,
                          int span,
                          OffsetItem columnItem,
                          Value value) throws SavedDataException {

      // For null only the bit changes; the column's value bytes keep whatever they held before.
      if (value == null) {
         setNullBit(layout, span, columnItem.getNullBitIndex(), true);
         return;
      }

      setNullBit(layout, span, columnItem.getNullBitIndex(), false);
      // From here span points at this column's own bytes rather than at the record start.
      span += columnItem.getOffset();

      //
      // A string field wider than 512 is stored outside the layout; only
      // the returned pointer is written at the span offset.
      //

      if ((columnItem.getField().getDefaultFormat() == ValueType.STRING) &&
          (columnItem.getField().getValueSize() > 512)) {

         writeString(batch, (StringValue)value).writeTo(layout, span);
         return;
      }

      // Each case writes the width its matching case in readValue reads back.
      switch (columnItem.getField().getDefaultFormat().getId()) {

         case 0: // cr_int8s
            ByteConverter.writeInt8(((NumberValue)value).getInt(), layout, span);
            break;

         case 1: // cr_int8u
            ByteConverter.writeUInt8(((NumberValue)value).getInt(), layout, span);
            break;

         case 2: // cr_int16s:
            ByteConverter.writeInt16(((NumberValue)value).getInt(), layout, span);
            break;

         case 3: // cr_int16u:
            ByteConverter.writeUInt16(((NumberValue)value).getInt(), layout, span);
            break;

         case 4: // cr_int32s:
            ByteConverter.writeInt32(((NumberValue)value).getInt(), layout, span);
            break;

         // Unsigned 32-bit values use getLong, since values above Integer.MAX_VALUE do not fit in
         // an int.
         case 5: // cr_int32u:
            ByteConverter.writeUInt32(((NumberValue)value).getLong(), layout, span);
            break;

         case 6: // cr_number:
         // Both types store the scaled double, and readValue hands it straight back to
         // fromScaledDouble, so no rescaling happens on either side.
         case 7: // cr_currency:
            ByteConverter.writeDouble(((NumericValue)value).getScaledDouble(), layout, span);
            break;

         case 8: // cr_boolean:
            // True is stored as byte 1 and false as byte 0.
            if (((BooleanValue)value).getBoolean()) {
               ByteConverter.writeInt8(1, layout, span);
            }
            else {
               ByteConverter.writeInt8(0, layout, span);
            }
            break;

         // Accepts a DateValue or the date part of a DateTimeValue; any other type writes no bytes
         // even though the null bit has already been cleared.
         case 9: // cr_date:
            if (value instanceof DateValue) {
               ByteConverter.writeInt32(DateValue.getCRDate((DateValue)value), layout, span);
            }
            else if (value instanceof DateTimeValue) {
               ByteConverter.writeInt32(DateValue.getCRDate(
                                  ((DateTimeValue)value).getDateValue()),
                                  layout,
                                  span);
            }
            break;

         case 10: // cr_time:
            if (value instanceof TimeValue) {
               ByteConverter.writeInt32(TimeValue.getCRTime((TimeValue)value), layout, span);
            }
            else if (value instanceof DateTimeValue) {
               ByteConverter.writeInt32(TimeValue.getCRTime(
                                  ((DateTimeValue)value).getTimeValue()),
                                  layout,
                                  span);
            }
            break;

         // Text is encoded directly at the column offset; readValue finds its end by a two-byte
         // zero terminator, not by a stored length.
         case 11: // cr_string:
            StringEncoder.encode(((StringValue)value).getString(),
                                 layout,
                                 span);
            break;

         // Date goes in the first four bytes and time in the next four, matching the two reads in
         // readValue.
         case 15: // cr_datetime:
            ByteConverter.writeInt32(
               DateValue.getCRDate(((DateTimeValue)value).getDateValue()),
               layout,
               span);

            ByteConverter.writeInt32(
               TimeValue.getCRTime(((DateTimeValue)value).getTimeValue()),
               layout,
               span + 4);
            break;

         default:
            // Ids 12 to 14 and anything above 15 have no case here and throw.
            throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Asks the owning batch, which must be a ValueSource, for the offset and length of this column
    * within the record ending at end.
    */
   private ValueSpan getSpan(OffsetItem columnItem) {

      return ((ValueSource)this.getBatch()).findSpan(columnItem, end);
   }

   /**
    * Returns null when the null bit is clear, otherwise decodes by type id. Integer types come
    * back as a NumberValue scaled by 100, so a stored int16 of 7 gives the scaled double 700.0.
    */
   Value readValue(OffsetItem columnItem) throws SavedDataException {

      if (isNull(columnItem.getNullBitIndex())) {
         return null;
      }

      FieldDefinition2 fieldDefinition = columnItem.getField();

      ValueType format = fieldDefinition.getDefaultFormat();
      // span.offset is used as-is as the read position in layout.
      ValueSpan span = getSpan(columnItem);
      int dataSize = fieldDefinition.getValueSize();
      BlobPointer stringSpan = null;

      // A string column of at least 512 bytes may hold a BlobPointer instead of text; isPointer
      // tells the two forms apart.
      if (format == ValueType.STRING && span.length >= 512 && BlobPointer.isPointer(layout, span.offset)) {
         stringSpan = new BlobPointer(layout, span.offset);
      }

      // External strings are read with the header's case value as base, a header size of 0, the
      // batch key and a newly built IV.
      if (stringSpan != null && stringSpan.external) {
         RecordHeader header = getBatch().getHeader();
         CrystalAssert.check(format == ValueType.STRING,
                          "The base field type is NOT a string.");
         return StringValue.fromString(
           readString(header.getCaseValue(),
                      stringSpan.offset,
                      0, stringSpan.length,
                      getBatch().getEncryptionKey(),
                      getBatch().buildIv()));
      }

      // Integer cases only set doubleVal and break to the shared NumberValue step at the end;
      // every other case returns directly.
      double doubleVal = 0;
      int offset = span.offset;
      switch (format.getId()) {
        case 0: // cr_int8s
          CrystalAssert.check(
            dataSize == 1,
            "The raw data size of the field data (int8s) is NOT 1."
          );
          doubleVal = ByteConverter.readInt8(layout, offset) * 100.0;
          break;
        case 1: // cr_int8u
          CrystalAssert.check(
            dataSize == 1,
            "The raw data size of the field data (int8u) is NOT 1."
          );
          doubleVal = ByteConverter.readUInt8(layout, offset) * 100.0;
          break;
        case 2: // cr_int16s:
          CrystalAssert.check(
            dataSize == 2 || dataSize == 5,
            "The raw data size of the field data (int16s) is NOT 2."
          );
          doubleVal = ByteConverter.readInt16(layout, offset) * 100.0;
          break;
        case 3: // cr_int16u:
          CrystalAssert.check(
            dataSize == 2, "The raw data size of the field data (int16u) "
                          + "is NOT 2."
          );
          doubleVal = ByteConverter.readUInt16(layout, offset) * 100.0;
          break;
        case 4: // cr_int32s:
          CrystalAssert.check(
            dataSize == 4 || dataSize == 20,
            "The raw data size of the field data (int32s) is NOT 4."
          );
          doubleVal = ByteConverter.readInt32(layout, offset) * 100.0;
          break;
        case 5: // cr_int32u:
          CrystalAssert.check(
            dataSize == 4, "The raw data size of the field data (int32u) "
                          + "is NOT 4."
          );
          doubleVal = ByteConverter.readUInt32(layout, offset) * 100.0;
          break;
        case 6: // cr_number:
          CrystalAssert.check(dataSize == 8 || dataSize == 20 || dataSize == 19,
                       "The raw data size of the field data (number) "
                       + "is NOT 8.");
          doubleVal = ByteConverter.readDouble(layout, offset);
          // Reuses the cached value when its scaled double equals the stored one, otherwise
          // replaces the cache; currency, date, time and datetime follow the same pattern.
          NumberValue numberValue = (NumberValue) columnItem.getCachedValue();
          if (numberValue == null ||
            numberValue.getScaledDouble() != doubleVal) {
              numberValue = NumberValue.fromScaledDouble(doubleVal);
              columnItem.setCachedValue(numberValue);
          }
          return numberValue;
        case 7: // cr_currency:
          CrystalAssert.check(
            dataSize == 8,
            "The raw data size of the field data (currency) is NOT 8."
          );
          doubleVal = ByteConverter.readDouble(layout, offset);
          CurrencyValue currencyValue = (CurrencyValue) columnItem.getCachedValue();
          if (currencyValue == null ||
            currencyValue.getScaledDouble() != doubleVal) {
              currencyValue = CurrencyValue.fromScaledDouble(doubleVal);
              columnItem.setCachedValue(currencyValue);
          }
          return currencyValue;

        case 8: // cr_boolean:
          // Any nonzero byte reads as TRUE, not only the 1 that writeValue stores.
          if (ByteConverter.readInt8(layout, offset) != 0) {
            return BooleanValue.TRUE;
          }
          else {
            return BooleanValue.FALSE;
          }

        case 9: { // cr_date:
          CrystalAssert.check(
              dataSize == 4 || dataSize == 8,
          "The raw data size of the field data (date) is NOT 4 or 8."
          );
          // The raw int is compared with the cached value's CR date before a new DateValue is
          // built.
          int iDateVal = ByteConverter.readInt32(layout, offset);
          DateValue dateValue = (DateValue)columnItem.getCachedValue();

          if (dateValue != null && dateValue.getCRDate() == iDateVal) {
            return dateValue;
          }

          dateValue = DateValue.fromCRDate(iDateVal);
          columnItem.setCachedValue(dateValue);
          return dateValue;

        }

        case 10: { // cr_time:
          CrystalAssert.check(
              dataSize == 4, "The raw data size of the field data (time) "
                          + "is NOT 4."
          );
          int iTimeVal = ByteConverter.readInt32(layout, offset);
          TimeValue timeValue = (TimeValue)columnItem.getCachedValue();

          if (timeValue != null && timeValue.getCRTime() == iTimeVal) {
            return timeValue;
          }

          timeValue = TimeValue.fromCRTime(iTimeVal);
          columnItem.setCachedValue(timeValue);
          return timeValue;
        }

        case 11: { // cr_string
          // The string ends at the first two-byte zero terminator.
          int len = 0;
          // Steps two bytes at a time, so len is a byte count: three two-byte units before the
          // terminator give len 6.
          while (layout[offset + len] != 0 || layout[offset + len + 1] != 0) {
            len += 2;
          }
          return StringValue.fromString(
            getBatch().getItemFormat().decode(
              layout,offset,len
            ));
        }

        case 15: // cr_datetime:
          CrystalAssert.check(
              dataSize == 8, "The raw data size of the field data (datetime) "
                          + "is NOT 8.");
          int iDateTimeValue1 = ByteConverter.readInt32(layout, offset);
          int iDateTimeValue2 = ByteConverter.readInt32(layout, offset + 4);
          DateTimeValue dateTimeValue = (DateTimeValue)columnItem.getCachedValue();

          if (dateTimeValue != null ) {
            DateValue dv = dateTimeValue.getDateValue();
            TimeValue tv = dateTimeValue.getTimeValue();

            // A null cached date or time part matches a stored -1, so a datetime missing either
            // part can still be reused from the cache.
            if (((dv != null &&
                  dv.getCRDate() == iDateTimeValue1) ||
                 (dv == null &&
                  iDateTimeValue1 == -1)) &&
                ((tv != null &&
                  tv.getCRTime() == iDateTimeValue2) ||
                 (tv == null &&
                  iDateTimeValue2 == -1))) {
               return dateTimeValue;
            }
          }

          // The raw ints, including -1, go straight to fromCRDate and fromCRTime.
          DateValue dv = DateValue.fromCRDate(iDateTimeValue1);
          TimeValue tv = TimeValue.fromCRTime(iDateTimeValue2);
          dateTimeValue = DateTimeValue.fromDateAndTimeValues(dv, tv);
          columnItem.setCachedValue(dateTimeValue);
          return dateTimeValue;

        default:
        throw new IndexOutOfBoundsException();
      }

      // Shared ending for the integer types; doubleVal already holds the scaled form.
      NumberValue numberValue = (NumberValue) columnItem.getCachedValue();
      if (numberValue != null && numberValue.getScaledDouble() == doubleVal) {
        return numberValue;
      }
      numberValue = NumberValue.fromScaledDouble(doubleVal);
      columnItem.setCachedValue(numberValue);
      return numberValue;
   }

   /**
    * Reads the unsigned 32-bit length in the four bytes just before end and narrows it to int.
    */
   int getSize() {

      return (int)ByteConverter.readUInt32(layout, end - 4);
   }

   /**
    * Writes length as unsigned 32 bits into the four bytes just before start plus end; with start
    * 100 and end 60 that is bytes 156 to 159.
    */
   static void writeLength(byte[] layout, int start, int end, int length) {

      ByteConverter.writeUInt32((long)length, layout, start + end - 4);
   }

//
// Inner classes
//

   static class ValueSpan {
     /**
      * Index into layout where the column's bytes begin; paired with length, the column's byte
      * width.
      */
     int offset;
     int length;
   }
}

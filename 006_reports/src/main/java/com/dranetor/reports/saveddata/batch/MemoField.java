/*
 * Stores and reads memo (string) and blob (binary) values that live outside the fixed record
 * layout. writeMemo writes the value into a MemoBatch, gets back a BlobPointer, and stores its
 * offset and length in an OffsetEntry slot in the layout. It then grows the batch header's header
 * length by the entry's length. readMemo reads the slot back and fetches the string or bytes using
 * baseOffset plus the batch's encryption key and IV.
 */
package com.dranetor.reports.saveddata.batch;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.offsets.DataFieldOffsetItem;
import com.dranetor.reports.saveddata.offsets.OffsetItem;

/**
 * Encapsulates a memo or blob field.
 */
class MemoField extends ValueBase {

   /**
    * Base position passed to readString and readBytes; set from the key argument by both the
    * constructor and init.
    */
   private int baseOffset;

   /**
    * Passed to both read calls together with each entry's offset and length.
    */
   private static final int HEADER_SIZE = 4;


//
// Class methods
//

   public MemoField(byte[] layout,
                    int span,
                    ValueSource va,
                    String ivDir,
                    DirectoryEntry searchDir,
                    int key) {
      super(layout,
            span,
            va,
            ivDir,
            searchDir);
      baseOffset = key;
   }

   /**
    * Points this existing instance at a new layout and batch without allocating; baseOffset is
    * replaced along with the superclass state.
    */
   void init(byte[] layout,
             int span,
             Batch batch,
             String ivDir,
             DirectoryEntry searchDir,
             int key) {
      super.init(layout,
                 span,
                 batch,
                 ivDir,
                 searchDir);
      baseOffset = key;
   }

   static void writeMemo(MemoBatch batch,
                         byte[] layout,
                         int span,
                         OffsetItem offsetItem,
                         Value value) throws SavedDataException {

      CrystalAssert.check(
         offsetItem instanceof DataFieldOffsetItem,
         "The offsetItem is NOT an instance of DataFieldOffsetItem."
      );

      BlobPointer buf;
      DataFieldOffsetItem fieldOffsetItem = (DataFieldOffsetItem)offsetItem;

      // A null value still gets an entry, pointing at the batch's empty pointer, so a slot is
      // written either way.
      if (value != null) {
         CrystalAssert.check(value instanceof StringValue
              ||
              value instanceof BinaryValue,
              "The value is NOT an instance of StringValue or BinaryValue.");

         // Memo fields take the StringValue path and everything else must be a blob; a value whose
         // class does not match the field kind fails the cast.
         if (fieldOffsetItem.getField().isMemo()) {
            buf = ValueBase.writeString(batch, (StringValue)value);
         }
         else {
            CrystalAssert.check(fieldOffsetItem.getField().isBlob(),
                         "The field is NOT a blob.");
            buf = ValueBase.writeBinary(batch, (BinaryValue)value);
         }
      }
      else {
         buf = batch.getEmptyPointer();
      }

      final int BUF_OFFSET    = buf.offset;
      int length  = buf.length;
      int fieldOffsetIndex =
          fieldOffsetItem.getOffsetIndex();

      OffsetEntry offsetEntry =
                  new OffsetEntry(fieldOffsetIndex,
                                  BUF_OFFSET,
                                  length);

      // Entry slots sit 12 bytes apart after span: with span 40 and offset index 3 the entry is
      // written at byte 76.
      offsetEntry.write(layout, span + fieldOffsetIndex *  12);

      // Each call adds the entry's length to the header length kept in the batch header, so the
      // header length grows once per written field.
      RecordHeader caseFieldFlag = batch.getHeader();
      int headerSize = caseFieldFlag.getHeaderLength();
      headerSize = headerSize + offsetEntry.length;
      caseFieldFlag.setHeaderLength(headerSize);
   }

   /**
    * Returns a StringValue for memo fields and a BinaryValue for blob fields; a stored length of 0
    * gives a value built from null without reading any bytes.
    */
   Value readMemo(OffsetItem offsetItem) throws SavedDataException {

      CrystalAssert.check(offsetItem.getField().isMemo()
             ||
             offsetItem.getField().isBlob(),
             "The field is NOT a memo or blob.");

      CrystalAssert.check(offsetItem instanceof DataFieldOffsetItem,
         "The offset item is NOT an instance of DataFieldOffsetItem.");

      DataFieldOffsetItem fieldOffsetItem = (DataFieldOffsetItem)offsetItem;

      int fieldOffsetIndex =
          fieldOffsetItem.getOffsetIndex();

      // The entry is read from the slot at offsetIndex times 12 in this instance's layout.
      OffsetEntry offsetEntry =
           new OffsetEntry(layout,
                           fieldOffsetIndex * 12);

      // The cast requires the owning batch to be a MemoBatch, which supplies the key and IV used
      // for decoding.
      MemoBatch memoBatch = (MemoBatch)getBatch();

      if (fieldOffsetItem.getField().isMemo()) {

         String str = null;
         if (offsetEntry.length == 0) {
            str = null;
         }
         else {
            str = this.readString(baseOffset,
                                  offsetEntry.offset,
                                  HEADER_SIZE,
                                  offsetEntry.length,
                                  memoBatch.getEncryptionKey(),
                                  memoBatch.getIv());
         }

         return StringValue.fromString(str);
      }

      CrystalAssert.check(fieldOffsetItem.getField().isBlob(),
             "The field is NOT a blob.");

      byte[] byteValue = null;
      if (offsetEntry.length == 0) {
         byteValue = null;
      }
      else {
         byteValue = this.readBytes(baseOffset,
                                  offsetEntry.offset,
                                  HEADER_SIZE,
                                  offsetEntry.length,
                                  memoBatch.getEncryptionKey(),
                                  memoBatch.getIv());
      }

      return BinaryValue.fromBytes(byteValue);
   }

   /**
    * Reads the 12-byte entry that ends at the header's data length and returns its offset field as
    * the count. For example, data length 200 reads the entry starting at byte 188.
    */
   int getOffsetCount() {

      int spanOffset =
         this.getBatch().getHeader().getDataLength()
       - 12;

      return (new OffsetEntry(layout, spanOffset)).offset;
   }

}

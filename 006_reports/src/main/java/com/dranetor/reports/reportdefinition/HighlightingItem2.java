/*
 * Base for highlighting items, which can be rebuilt from two stored forms. readFrom reads an int
 * code from a ValueReader, maps it through ItemType to one of seven subclasses, and lets that
 * subclass read its value. load scans a BinaryReader2 for a record whose type id lies between 344
 * and 350, then lets the matching subclass read its contents. Both paths pick the same subclass
 * for the same position, since record type 344 + n matches code n. Subclasses supply the value,
 * the field type, the name and the read and write routines.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.serialization.BinaryReader2;
import com.dranetor.reports.common.serialization.BinaryWriter2;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.serialization.RecordHeaderBuffer;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.serialization.UnexpectedEndRecordException;
import com.dranetor.reports.common.io2.ValueReader;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.ValueHolder;
import com.dranetor.reports.common.value.ValueType;

abstract class HighlightingItem2 {
   public HighlightingItem2() {
   }

   public abstract ValueHolder getValueType();

   public abstract void writeValue(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException;

   public abstract void readValue(ValueReader reader) throws ArchiveException, ReportException;

   /**
    * An unknown code is not mapped: fromCode and the switch below both reach
    * CrystalAssert.check(false). If that check returns, item stays null and the explicit throw
    * raises NullPointerException before readValue runs. Code -1 maps to NONE_TYPE but still lands
    * in the default branch.
    */
   public static HighlightingItem2 readFrom(ValueReader reader) throws ArchiveException, ReportException {
      ItemType itemType = ItemType.fromCode(reader.readInt());
      HighlightingItem2 item = null;
      switch (itemType.getCode()) {
         case 0:
            item = new ZeroTypeHighlightingItem();
            break;
         case 1:
            item = new OneTypeHighlightingItem();
            break;
         case 2:
            item = new TwoTypeHighlightingItem();
            break;
         case 3:
            item = new ThreeTypeHighlightingItem();
            break;
         case 4:
            item = new FourTypeHighlightingItem();
            break;
         case 5:
            item = new FiveTypeHighlightingItem();
            break;
         case 6:
            item = new SixTypeHighlightingItem();
            break;
         default:
            CrystalAssert.check(false);
            break;
      }

      if (item == null) {
         throw new NullPointerException();
      }

      item.readValue(reader);
      return item;
   }

   abstract ValueType getFieldType();

   boolean isFieldType(ValueType type) {
      return this.getFieldType() == type;
   }

   boolean isSpecial() {
      return false;
   }

   /**
    * Writes an empty record 343; readHeader consumes the same empty record.
    */
   protected void writeHeader(BinaryWriter2 writer) throws ReportException, ArchiveException {
      writer.startRecord(343, 1792, 4);
      writer.endRecord();
   }

   static HighlightingItem2 load(BinaryReader2 reader) throws ReportException {
      RecordInfo header;
      // Skip records until one of the highlighting item records is found.
      while (true) {
         header = reader.peekRecordHeader(new RecordHeaderBuffer());
         // Meeting a record of type 101 before any item record throws UnexpectedEndRecordException
         // instead of passing over it.
         if (header.typeId == 101) {
            throw new UnexpectedEndRecordException();
         }

         if (header.typeId >= 344 && header.typeId <= 350) {
            break;
         }

         // Any other record, such as the 343 header written by writeHeader, is passed over with
         // endRecord.
         reader.endRecord();
      }

      HighlightingItem2 item;
      // Example: a record with type id 347 yields ThreeTypeHighlightingItem, the same class
      // readFrom builds for code 3. The loop above only exits for ids 344 to 350, so the default
      // branch is not reached from there.
      switch (header.typeId) {
         case 344:
            item = new ZeroTypeHighlightingItem();
            break;
         case 345:
            item = new OneTypeHighlightingItem();
            break;
         case 346:
            item = new TwoTypeHighlightingItem();
            break;
         case 347:
            item = new ThreeTypeHighlightingItem();
            break;
         case 348:
            item = new FourTypeHighlightingItem();
            break;
         case 349:
            item = new FiveTypeHighlightingItem();
            break;
         case 350:
            item = new SixTypeHighlightingItem();
            break;
         default:
            throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingHighlightingItem");
      }

      item.readContents(reader);
      return item;
   }

   protected abstract void readContents(BinaryReader2 reader) throws ReportException;

   void readHeader(BinaryReader2 reader) throws ReportException {
      reader.startRecord(343, 1792, 101);
      reader.endRecord();
   }

   public abstract String getName();

   /**
    * Fixed set of codes -1 to 6 with one shared instance each; fromCode returns those instances,
    * so codes in that range can be compared by identity.
    */
   public static final class ItemType {
      private int value = -1;
      public static final int NONE_CODE = -1;
      public static final ItemType NONE_TYPE = new ItemType(-1);
      public static final int TYPE_0 = 0;
      public static final ItemType ZERO_TYPE = new ItemType(0);
      public static final int TYPE_1 = 1;
      public static final ItemType ONE_TYPE = new ItemType(1);
      public static final int TYPE_2 = 2;
      public static final ItemType TWO_TYPE = new ItemType(2);
      public static final int TYPE_3 = 3;
      public static final ItemType THREE_TYPE = new ItemType(3);
      public static final int TYPE_4 = 4;
      public static final ItemType FOUR_TYPE = new ItemType(4);
      public static final int TYPE_5 = 5;
      public static final ItemType FIVE_TYPE = new ItemType(5);
      public static final int TYPE_6 = 6;
      public static final ItemType SIX_TYPE = new ItemType(6);

      private ItemType(int value) {
         this.value = value;
      }

      public int getCode() {
         return this.value;
      }

      /**
       * Codes outside -1 to 6 fail the assertion and, if it returns, get a fresh ItemType that is
       * identical to none of the shared constants.
       */
      public static final ItemType fromCode(int code) {
         switch(code) {
            case -1:
               return NONE_TYPE;
            case 0:
               return ZERO_TYPE;
            case 1:
               return ONE_TYPE;
            case 2:
               return TWO_TYPE;
            case 3:
               return THREE_TYPE;
            case 4:
               return FOUR_TYPE;
            case 5:
               return FIVE_TYPE;
            case 6:
               return SIX_TYPE;
            default:
               CrystalAssert.check(false);
               return new ItemType(code);
         }
      }
   }
}

/*
 * Keeps a snapshot of one formatting properties object as an in-memory stream so it can be rebuilt
 * later. saveProperties writes a code identifying the object's class and then hands the writer to
 * the object; loadProperties rewinds the stream, reads the code, creates an empty object of that
 * class and has it read the rest. saveProperties therefore has to succeed before loadProperties,
 * and after clear a load fails its assertion. Stream failures become ReportModificationException
 * carrying the caller's description and the step name.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.StreamDataReader;
import com.dranetor.reports.common.archive.StreamDataWriter;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.streams.MemoryOutputStream;

import java.io.IOException;
import java.io.InputStream;

class PropertyChange {
   /**
    * Null until saveProperties succeeds, and null again after clear.
    */
   private InputStream propertiesStream = null;

   public void clear() {
      this.propertiesStream = null;
   }

   /**
    * The type code goes first so readProperties can pick the class before reading the data; the
    * assertion rejects KIND_NONE, which typeOf returns for classes it does not handle.
    */
   void saveProperties(AttributeBase properties, String description) throws ReportModificationException, ReportException, ArchiveException {
      MemoryOutputStream buffer = new MemoryOutputStream();
      ITslvOutputRecordArchive writer = new StreamDataWriter(buffer, 1792);
      FormatPropertiesType type = FormatPropertiesType.typeOf(properties);
      CrystalAssert.check(type != FormatPropertiesType.KIND_NONE);

      try {
         writer.storeInt32(type.getCode());
         properties.resolveFrom(writer);
         // The snapshot is replaced only after both writes succeed; if an IOException occurs
         // first, the previous snapshot stays.
         this.propertiesStream = buffer.toInputStream();
      } catch (IOException e) {
         String[] args = new String[]{description, "storeProperties"};
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
      } finally {
         if (writer != null) {
            writer.finish();
         }

         try {
            if (buffer != null) {
               buffer.close();
            }
         } catch (IOException e) {
            String[] args = new String[]{description, "storeProperties"};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
         }

      }

   }

   /**
    * Rewinds to the start so reading begins at the type code; a stream that cannot be reset raises
    * the modification error.
    */
   private AttributeBase readProperties(InputStream stream, FieldCollection fields, String description) throws ReportModificationException, ReportException, ArchiveException {
      try {
         stream.reset();
      } catch (IOException e) {
         String[] args = new String[]{description, "loadProperties"};
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
      }

      ITslvInputRecordArchive reader = new StreamDataReader(stream, 1792);

      AttributeBase properties;
      try {
         FormatPropertiesType type = FormatPropertiesType.fromCode(reader.loadInt32());
         properties = FormatPropertiesType.createFormat(type, fields);
         // Checks that the new object maps back to the code that was read, so the data is read by
         // the same class that wrote it.
         CrystalAssert.check(FormatPropertiesType.typeOf(properties).equals(type));
         // Fills the new object from the remaining stream data, using the collection's owner
         // document.
         properties.populate(reader, fields.getOwnerDocument());
      } finally {
         if (reader != null) {
            reader.finish();
         }

         try {
            if (stream != null) {
               stream.close();
            }
         } catch (IOException e) {
            String[] args = new String[]{description, "loadProperties"};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
         }

      }

      return properties;
   }

   AttributeBase loadProperties(FieldCollection fields, String description) throws ReportModificationException, ReportException, ArchiveException {
      CrystalAssert.check(fields != null && this.propertiesStream != null);
      return this.readProperties(this.propertiesStream, fields, description);
   }

   /**
    * Int codes for the properties classes, as written at the front of each snapshot; KIND_NONE
    * (-1) marks a class that is not handled.
    */
   static final class FormatPropertiesType {
      static final int KIND_NONE_CODE = -1;
      static final int KIND_0_CODE = 0;
      static final int KIND_1_CODE = 1;
      static final int KIND_2_CODE = 2;
      static final int KIND_3_CODE = 3;
      static final int KIND_4_CODE = 4;
      static final int KIND_5_CODE = 5;
      static final int KIND_6_CODE = 6;
      static final int KIND_7_CODE = 7;
      static final int KIND_8_CODE = 8;
      static final int KIND_9_CODE = 9;
      static final int KIND_10_CODE = 10;
      static final int KIND_11_CODE = 11;
      static final int KIND_12_CODE = 12;
      static final FormatPropertiesType KIND_NONE = new FormatPropertiesType(-1);
      static final FormatPropertiesType KIND_0 = new FormatPropertiesType(0);
      static final FormatPropertiesType KIND_1 = new FormatPropertiesType(1);
      static final FormatPropertiesType KIND_2 = new FormatPropertiesType(2);
      static final FormatPropertiesType KIND_3 = new FormatPropertiesType(3);
      static final FormatPropertiesType KIND_4 = new FormatPropertiesType(4);
      static final FormatPropertiesType KIND_5 = new FormatPropertiesType(5);
      static final FormatPropertiesType KIND_6 = new FormatPropertiesType(6);
      static final FormatPropertiesType KIND_7 = new FormatPropertiesType(7);
      static final FormatPropertiesType KIND_8 = new FormatPropertiesType(8);
      static final FormatPropertiesType KIND_9 = new FormatPropertiesType(9);
      static final FormatPropertiesType KIND_10 = new FormatPropertiesType(10);
      static final FormatPropertiesType KIND_11 = new FormatPropertiesType(11);
      static final FormatPropertiesType KIND_12 = new FormatPropertiesType(12);
      private int code = -1;

      private FormatPropertiesType(int code) {
         this.code = code;
      }

      /**
       * Each listed code returns its shared constant; an unlisted code fails the assertion and
       * then gets a new instance carrying that code.
       */
      static final FormatPropertiesType fromCode(int code) {
         switch (code) {
            case -1:
               return KIND_NONE;
            case 0:
               return KIND_0;
            case 1:
               return KIND_1;
            case 2:
               return KIND_2;
            case 3:
               return KIND_3;
            case 4:
               return KIND_4;
            case 5:
               return KIND_5;
            case 6:
               return KIND_6;
            case 7:
               return KIND_7;
            case 8:
               return KIND_8;
            case 10:
               return KIND_10;
            case 11:
               return KIND_11;
            case 12:
               return KIND_12;
            default:
               CrystalAssert.check(false);
               return new FormatPropertiesType(code);
         }
      }

      /**
       * The first matching instanceof test decides, so if one of these classes extends another,
       * the order of the tests fixes which code the subclass gets.
       */
      static final FormatPropertiesType typeOf(AttributeBase properties) {
         if (properties instanceof AdornmentProperties) {
            return KIND_0;
         } else if (properties instanceof OutputTypeFieldProperties) {
            return KIND_1;
         } else if (properties instanceof DateFieldProperties) {
            return KIND_2;
         } else if (properties instanceof DateTimeFieldProperties) {
            return KIND_12;
         } else if (properties instanceof FormatSettings) {
            return KIND_3;
         } else if (properties instanceof FontColourProperties) {
            return KIND_4;
         } else if (properties instanceof NumericFieldProperties) {
            return KIND_5;
         } else if (properties instanceof FormatOptions) {
            return KIND_6;
         } else if (properties instanceof SectionProperties) {
            return KIND_8;
         } else if (properties instanceof ExtraFormatProperties) {
            return KIND_9;
         } else if (properties instanceof PropertyGroup) {
            return KIND_10;
         } else if (properties instanceof TimeFieldProperties) {
            return KIND_11;
         } else {
            CrystalAssert.check(false, "format properties not handled");
            return KIND_NONE;
         }
      }

      /**
       * Builds an empty instance of the class for the code; code 4 also needs the FontManager that
       * the collection's getReportLog returns. Codes without a class fail the assertion and yield
       * null.
       */
      static final AttributeBase createFormat(FormatPropertiesType type, FieldCollection fields) {
         switch (type.getCode()) {
            case 0:
               return new AdornmentProperties();
            case 1:
               return new OutputTypeFieldProperties();
            case 2:
               return new DateFieldProperties();
            case 3:
               return new FormatSettings();
            case 4:
               FontManager options = fields.getReportLog();
               return new FontColourProperties(options);
            case 5:
               return new NumericFieldProperties();
            case 6:
               return new FormatOptions();
            case 7:
            case 9:
            default:
               CrystalAssert.check(false);
               return null;
            case 8:
               return new SectionProperties();
            case 10:
               return new PropertyGroup();
            case 11:
               return new TimeFieldProperties();
            case 12:
               return new DateTimeFieldProperties();
         }
      }

      int getCode() {
         return this.code;
      }
   }
}

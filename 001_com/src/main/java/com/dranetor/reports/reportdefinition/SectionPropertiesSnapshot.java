/*
 * Holds one FormatProperties object as a serialized stream so that a fresh copy can be built from
 * it later. storeProperties writes an integer kind id followed by the properties' own archive
 * data. loadProperties reads that id, lets FormatKind create an empty object of the matching
 * concrete class, and fills it from the rest of the stream. storeProperties has to run before
 * loadProperties, and clearStored drops the snapshot. Failures in either direction are turned into
 * a CrystalRuntimeException that carries the caller's name resource and the operation name.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

import java.io.InputStream;

class SectionPropertiesSnapshot {
   /**
    * Null means nothing is stored; loadProperties asserts that it is set.
    */
   private InputStream storedStream = null;

   public void clearStored() {
      this.storedStream = null;
   }

   void storeProperties(final FormatProperties formatProperties, final String nameResource) {
      this.storedStream = StoreHelper.toStream(new StoreHelper.StoreDelegate() {
         public void writeTo(IOutputArchive outputArchive) throws SaveLoadException {
            // The kind id goes first so that a restore knows which class to construct before
            // reading any fields.
            FormatKind kind = FormatKind.kindOf(formatProperties);
            assert kind != FormatKind.NONE;
            outputArchive.storeInt32(kind.getId());
            formatProperties.saveToArchive(outputArchive);
         }

         public CrystalRuntimeException createError() {
            // The caller's name resource identifies the affected object in the error message.
            String[] params = new String[]{nameResource, "storeProperties"};
            return new CrystalRuntimeException("JRC00001147", "", ReportDefinitionResources.getFactory(), "ReportModificationError2", params);
         }
      });
   }

   private FormatProperties restoreProperties(InputStream inputStream, final IReportDefinition definition,
                                              final String nameResource) {
      return RestoreHelper.restoreFromStream(inputStream, new RestoreHelper.RestoreDelegate<FormatProperties>() {
         public FormatProperties readFrom(IInputArchive inputArchive) throws SaveLoadException {
            // Reads the id from the same position where writeTo stored it.
            FormatKind kind = FormatKind.fromId(inputArchive.loadInt32());
            FormatProperties result = FormatKind.createProperties(kind, definition);
            // FormatKind does not override equals, so this compares identity; it holds because
            // fromId returns the shared constants.
            assert FormatKind.kindOf(result).equals(kind);
            result.loadFromArchive(inputArchive, definition.getFieldManager());
            return result;
         }

         public CrystalRuntimeException createRestoreError() {
            String[] params = new String[]{nameResource, "loadProperties"};
            return new CrystalRuntimeException("JRC00001149", "", ReportDefinitionResources.getFactory(), "ReportModificationError2",params);
         }
      });
   }

   /**
    * The definition supplies the font manager that font and colour properties need, and the field
    * manager used while loading.
    */
   FormatProperties loadProperties(IReportDefinition definition, String nameResource) {
      assert definition != null && this.storedStream != null;
      return this.restoreProperties(this.storedStream, definition, nameResource);
   }

   // Identifies the concrete FormatProperties type written ahead of the stored properties.
   static final class FormatKind {
      static final int NONE_ID = -1;
      static final int ADORNMENT_ID = 0;
      static final int BOOLEAN_ID = 1;
      static final int DATE_ID = 2;
      static final int FIELD_ID = 3;
      static final int FONT_COLOUR_ID = 4;
      static final int NUMERIC_ID = 5;
      static final int REPORT_OBJECT_ID = 6;
      static final int BYTE_ID = 7;
      static final int SECTION_ID = 8;
      static final int STRING_ID = 9;
      static final int SUBREPORT_ID = 10;
      static final int TIME_ID = 11;
      static final int DATE_TIME_ID = 12;
      static final int GROUP_AREA_PAIR_ID = 13;
      static final FormatKind NONE = new FormatKind(-1);
      static final FormatKind ADORNMENT = new FormatKind(0);
      static final FormatKind BOOLEAN = new FormatKind(1);
      static final FormatKind DATE = new FormatKind(2);
      static final FormatKind FIELD = new FormatKind(3);
      static final FormatKind FONT_COLOUR = new FormatKind(4);
      static final FormatKind NUMERIC = new FormatKind(5);
      static final FormatKind REPORT_OBJECT = new FormatKind(6);
      static final FormatKind BYTE = new FormatKind(7);
      static final FormatKind SECTION = new FormatKind(8);
      static final FormatKind STRING = new FormatKind(9);
      static final FormatKind SUBREPORT = new FormatKind(10);
      static final FormatKind TIME = new FormatKind(11);
      static final FormatKind DATE_TIME = new FormatKind(12);
      static final FormatKind GROUP_AREA_PAIR = new FormatKind(13);
      private int value = -1;

      private FormatKind(int id) {
         this.value = id;
      }

      /**
       * Maps a stored id back to its shared constant. An id outside -1 to 13 fails the assert, and
       * with assertions off it yields a new instance that matches no constant.
       */
      static final FormatKind fromId(int id) {
         switch(id) {
         case -1:
            return NONE;
         case 0:
            return ADORNMENT;
         case 1:
            return BOOLEAN;
         case 2:
            return DATE;
         case 3:
            return FIELD;
         case 4:
            return FONT_COLOUR;
         case 5:
            return NUMERIC;
         case 6:
            return REPORT_OBJECT;
         case 7:
            return BYTE;
         case 8:
            return SECTION;
         case 9:
            return STRING;
         case 10:
            return SUBREPORT;
         case 11:
            return TIME;
         case 12:
            return DATE_TIME;
         case 13:
            return GROUP_AREA_PAIR;
         }

         assert false;

         return new FormatKind(id);
      }

      /**
       * The first instanceof that matches wins, so a class that extends another listed class has
       * to be tested ahead of it, or it would be reported as its parent's kind. An unhandled type
       * returns NONE, which storeProperties asserts against.
       */
      static final FormatKind kindOf(FormatProperties properties) {
         if (properties instanceof AdornmentProperties) {
            return ADORNMENT;
         } else if (properties instanceof BooleanFieldProperties) {
            return BOOLEAN;
         } else if (properties instanceof DateFieldProperties) {
            return DATE;
         } else if (properties instanceof DateTimeFieldProperties) {
            return DATE_TIME;
         } else if (properties instanceof FieldProperties) {
            return FIELD;
         } else if (properties instanceof FontColourProperties) {
            return FONT_COLOUR;
         } else if (properties instanceof NumericFieldProperties) {
            return NUMERIC;
         } else if (properties instanceof ReportObjectProperties) {
            return REPORT_OBJECT;
         } else if (properties instanceof SectionProperties) {
            return SECTION;
         } else if (properties instanceof StringFieldProperties) {
            return STRING;
         } else if (properties instanceof SubreportProperties) {
            return SUBREPORT;
         } else if (properties instanceof TimeFieldProperties) {
            return TIME;
         } else if (properties instanceof GroupAreaPairProperties) {
            return GROUP_AREA_PAIR;
         } else {
            assert false : "format properties not handled";

            return NONE;
         }
      }

      /**
       * Each case builds an empty object for readFrom to fill. Font and colour properties take the
       * definition's font manager, and section properties come from a factory method. An id with
       * no case fails the assert and returns null.
       */
      static final FormatProperties createProperties(FormatKind kind, IReportDefinition definition) {
         switch(kind.getId()) {
         case 0:
            return new AdornmentProperties();
         case 1:
            return new BooleanFieldProperties();
         case 2:
            return new DateFieldProperties();
         case 3:
            return new FieldProperties();
         case 4:
            FontManager fontManager = definition.getFontManager();
            return new FontColourProperties(fontManager);
         case 5:
            return new NumericFieldProperties();
         case 6:
            return new ReportObjectProperties();
         case 8:
            return SectionProperties.create();
         case 9:
            return new StringFieldProperties();
         case 10:
            return new SubreportProperties();
         case 11:
            return new TimeFieldProperties();
         case 12:
            return new DateTimeFieldProperties();
         case 13:
            return new GroupAreaPairProperties();
         }

         assert false;

         return null;
      }

      int getId() {
         return this.value;
      }
   }
}

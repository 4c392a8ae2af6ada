/*
 * Holds the saved formatting of one dimension heading in an OLAP grid section heading: the
 * dimension name, a size in twips, and object, font/colour and adornment property groups. load
 * fills a new instance from an archive. write is static and takes its values straight from a
 * SectionHeadingTextObject rather than from an instance, naming the entry by the unique name of
 * that object's dimension.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class OlapGridSectionHeadDimensionFormatInfo {
   /**
    * Until readFrom runs, name is empty, size is zero and the three property groups are null.
    */
   private String name = "";
   private ReportObjectProperties objectProperties = null;
   private FontColourProperties fontColour = null;
   private AdornmentProperties adornment = null;
   private TwipSize size;

   public OlapGridSectionHeadDimensionFormatInfo() {
      this.size = TwipSize.ZERO_SIZE;
   }

   /**
    * The assertion checks the value after it is stored, so a null or empty name is already
    * assigned when the check fails.
    */
   void setName(String name) {
      this.name = name;
      CrystalAssert.assertTrue(this.name != null && this.name.length() > 0);
   }

   String getName() {
      return this.name;
   }

   ReportObjectProperties getObjectProperties() {
      return this.objectProperties;
   }

   AdornmentProperties getAdornment() {
      return this.adornment;
   }

   FontColourProperties getFontColour() {
      return this.fontColour;
   }

   TwipSize getSize() {
      return this.size;
   }

   static OlapGridSectionHeadDimensionFormatInfo load(ITslvInputRecordArchive archive, ReportDefinition reportDefinition) throws ArchiveException, SaveLoadException {
      OlapGridSectionHeadDimensionFormatInfo result = new OlapGridSectionHeadDimensionFormatInfo();
      result.readFrom(archive, reportDefinition);
      return result;
   }

   void readFrom(ITslvInputRecordArchive archive, ReportDefinition reportDef2) throws ArchiveException, SaveLoadException {
      // Name and size share record 333. The three property groups follow it as records of their
      // own, after endRecord.
      archive.readRecordInfoAt(333, 1792, 327);
      this.name = archive.readString();
      this.size = TwipSize.Load(archive);
      archive.endRecord();
      this.objectProperties = ReportObjectProperties.readTslv(archive, reportDef2);
      this.fontColour = FontColourProperties.readTslv(archive, reportDef2);
      this.adornment = AdornmentProperties.load(archive, reportDef2);
   }

   static void write(ITslvOutputRecordArchive archive, SectionHeadingTextObject textObject, ReportDefinition reportDef2) throws SaveLoadException, ArchiveException {
      archive.writeRecordInfo(333, 1792, 1);
      archive.writeString(textObject.getDimensionCondition().getDimension().getUniqueName());
      textObject.getSize().store(archive);
      archive.endRecord();
      textObject.getFontColourProperties().writeTslv(archive, reportDef2);
      textObject.getAdornmentProperties().writeRecords(archive, reportDef2);
      textObject.getProperties().saveTslvRecords(archive, reportDef2);
   }
}

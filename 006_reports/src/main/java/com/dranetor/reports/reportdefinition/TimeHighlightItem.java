/*
 * Holds a highlighting item with a single boolean flag, reports its type as BOOLEAN, and builds
 * its value and display name from that flag. save writes type code 6 followed by the flag, while
 * load reads back only the flag. writeHeader puts the base header and the flag inside record 350,
 * and readBody reads the flag and then skips what is left of the record.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.formatting.FormatOptions;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;

class TimeHighlightItem extends HighlightingItem2
{
   private boolean enabled;

   public TimeHighlightItem()
   {
      this.enabled = false;
   }


   ValueType getFieldType()
   {
      return ValueType.BOOLEAN;
   }


   public Value getValueType()
   {
      return BooleanValue.fromBoolean( enabled );
   }


   /**
    * The type code is written before the flag, and load reads only the flag.
    */
   public void save(ITslvOutputRecordArchive xmlWriter) throws ReportException, ArchiveException
   {
      xmlWriter.writeTypeCode( 6 );
      xmlWriter.storeBoolean( enabled );
   }


   public void load(ITslvInputRecordArchive reportReader) throws ArchiveException, ReportException
   {
      enabled = reportReader.loadBoolean();
   }


   /**
    * The base header is written inside this record, before the flag.
    */
   protected void writeHeader(ITslvOutputRecordArchive binaryWriter) throws ReportException, ArchiveException
   {
      binaryWriter.startRecord( 350 , 1792 , 4 );
      super.writeHeader(binaryWriter);
      binaryWriter.storeBoolean( enabled );
      binaryWriter.endRecord();
   }


   /**
    * Reads the base data, then the flag of this item.
    */
   protected void readBody(ITslvInputRecordArchive binaryReader) throws ReportException
   {
      // writeEnd is called on the reader before the flag is read.
      writeEnd(binaryReader);
      enabled = binaryReader.loadBoolean();
      // Skips any bytes in the record after the flag.
      binaryReader.skipRestOfRecord();
   }


   /**
    * Formats the flag as a BOOLEAN value using the default options.
    */
   public final String getName()
   {
      return ValueFormatter.formatValueForDisplay( ValueType.BOOLEAN, BooleanValue.fromBoolean( enabled), FormatOptions.DEFAULT);
   }   


}

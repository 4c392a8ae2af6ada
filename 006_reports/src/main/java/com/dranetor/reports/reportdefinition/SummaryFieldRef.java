/*
 * Reads and writes a field definition whose owner part is a ConditionalSectionPart, with one extra
 * TwipSize value stored after the base element data. writeObject and readElement follow the same
 * order: a definition record holding the base data plus that value, then the format data, then the
 * owner part, then an empty closing record 183. Changing the order on one side requires the same
 * change on the other.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

/**
 * A field definition whose content is held by a ConditionalSectionPart.
 */
public class SummaryFieldRef extends FieldDefinition
{
   /**
    * Stays at the default until readElement loads a stored value; writeObject always stores it.
    */
   private TwipSize visibilityMode = TwipSize.defaultValue;

   public SummaryFieldRef(Formatting owner)
   {
      super(owner);
   }

   public SummaryFieldRef(Formatting owner, FieldFormula underlyingField)
   {
      super(owner, underlyingField);
   }

   int getFixedIndex()
   {
      return 0;
   }

   public boolean isMap()
   {
      return true;
   }

   protected String getDefaultName()
   {
      return null;
   }

   protected int getDefaultLevel()
   {
      return 0;
   }

   /**
    * Builds an instance that has only its owner set, then fills it from the stream.
    */
   static ConnectionTarget read(ITslvInputRecordArchive binaryReader, ReportDocument2 reportDocument, Formatting owner) throws ReportException, ArchiveException
   {
      SummaryFieldRef sfr= new SummaryFieldRef(owner);
      sfr.readElement(binaryReader, reportDocument, owner);
      return sfr;
   }

   void readElement(ITslvInputRecordArchive binaryReader, ReportDocument2 reportDocument, Formatting owner) throws ReportException, ArchiveException
   {
      super.readElement(binaryReader, reportDocument, owner);

      // The mode is saved into the definition element.
      visibilityMode= TwipSize.Load(binaryReader);

      // Discards any bytes left in the definition record after the mode, so the format data read
      // starts at the next record.
      binaryReader.skipRestOfRecord();
      super.readFormatData(binaryReader, reportDocument, owner);

      binaryReader.loadRecord(281, 1792, 183);

      setOwnerPart(ConditionalSectionPart.read(binaryReader, reportDocument));

      // The area pair is not read from the stream; it comes from the owning section's value grid.
      setContainingAreaPair(owner.getValueGrid());

      binaryReader.loadRecord(183, 1792, 101);
      binaryReader.skipRestOfRecord();
   }

   void writeObject(ITslvOutputRecordArchive binaryWriter, ReportDocument2 reportDocument) throws ReportException, ArchiveException
   {
      binaryWriter.startRecord(182, 1792, 4);

      super.writeObject(binaryWriter, reportDocument);

      // The mode is saved into the definition element.
      visibilityMode.store(binaryWriter);
      binaryWriter.endRecord();

      super.writeFormatData(binaryWriter, reportDocument);

      // write out the owner part itself
      ((ConditionalSectionPart)super.getOwnerPart()).writeChart(binaryWriter, reportDocument);

      // Empty closing record that readElement consumes with loadRecord(183, ...) and
      // skipRestOfRecord.
      binaryWriter.startRecord(183, 1792, 0);
      binaryWriter.endRecord();
   }

   /*
    * Prepares the owner part again, if there is one.
    */
   void onFormatChanged()
   {
      // A definition without an owner part has nothing to prepare, so it is skipped.
      if (getOwnerPart() != null) {
         getOwnerPart().prepare();
      }
   }
}

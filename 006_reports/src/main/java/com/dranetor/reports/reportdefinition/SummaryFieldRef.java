package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.Size;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * A field definition whose content is held by a ConditionalSectionPart.
 */
public class SummaryFieldRef extends FieldDefinition
{
   /**
    * Stored inside the definition element record, directly after the base element data.
    */
   private Size visibilityMode = Size.defaultValue;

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

   static ConnectionTarget read(BinaryReader binaryReader, ReportDocument2 reportDocument, Formatting owner) throws ReportException, SerializationException
   {
      SummaryFieldRef sfr= new SummaryFieldRef(owner);
      sfr.readElement(binaryReader, reportDocument, owner);
      return sfr;
   }

   /**
    * Reading mirrors writeObject step by step: element data and mode, endRecord, format data, then
    * the owner part, then the empty 183 record.
    */
   void readElement(BinaryReader binaryReader, ReportDocument2 reportDocument, Formatting owner) throws ReportException, SerializationException
   {
      super.readElement(binaryReader, reportDocument, owner);

      // The mode is saved into the definition element.
      visibilityMode= Size.read(binaryReader);

      binaryReader.endRecord();
      super.readFormatData(binaryReader, reportDocument, owner);

      binaryReader.beginRecord(281, 1792, 183);

      // The owner part is read first, and only then is the containing area pair taken from the
      // owner's value grid.
      setOwnerPart(ConditionalSectionPart.read(binaryReader, reportDocument));

      setContainingAreaPair(owner.getValueGrid());

      binaryReader.beginRecord(183, 1792, 101);
      binaryReader.endRecord();
   }

   void writeObject(BinaryWriter binaryWriter, ReportDocument2 reportDocument) throws ReportException, SerializationException
   {
      binaryWriter.beginRecord(182, 1792, 4);

      super.writeObject(binaryWriter, reportDocument);

      // The mode is saved into the definition element.
      visibilityMode.write(binaryWriter);
      binaryWriter.endRecord();

      super.writeFormatData(binaryWriter, reportDocument);

      // write out the owner part itself
      ((ConditionalSectionPart)super.getOwnerPart()).writeChart(binaryWriter, reportDocument);

      binaryWriter.beginRecord(183, 1792, 0);
      binaryWriter.endRecord();
   }

   /*
    * Prepares the owner part again, if there is one.
    */
   void onFormatChanged()
   {
      // With no owner part, a format change does nothing.
      if (getOwnerPart() != null) {
         getOwnerPart().prepare();
      }
   }
}

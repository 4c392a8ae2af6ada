/*
 * Links one report parameter to a report field and, optionally, to a further linked field, and
 * keeps those references current as fields are removed. Each reference is stored through
 * FieldDefinition.swapDefinition with this item, and onDependeeChanged nulls references whose
 * definitions are removed. There are two archive forms: writeRecord and readFields use TSLV
 * records, and save and load use an unframed stream. Both store the parameter as its position and
 * the linked field as a type code plus an index, so resolve must run after reading to turn those
 * back into definitions. matches lets an Association find the item by parameter position.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.IAssociationItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ParameterLinkItem implements IDependeeChangedListener, IAssociationItem
{
   private static final Logger log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportDefinition");
   /**
    * This prefix must start a parameter's formula identifier for parseLinkName to take a link name
    * from it.
    */
   private static final String LINK_PREFIX = "Pm-";
   private static final int LINK_PREFIX_LENGTH;
   /**
    * Holds the parameter position as archived. It is refreshed from parameterDefinition before
    * each write, and resolve uses it after a read.
    */
   private int parameterId = 0;
   /**
    * Holds the linked field's type and index as archived. UNKNOWN_TYPE makes resolve look for the
    * linked field by name instead of by index.
    */
   private FieldDefinitionType linkedFieldType = FieldDefinitionType.UNKNOWN_TYPE;
   private int linkedFieldIndex = 0;
   private FieldDefinition reportField = null;
   private ParameterFieldDefinition parameterDefinition = null;
   private FieldDefinition linkedField = null;


   private ParameterLinkItem()
   {
   }


   /**
    * Any argument may be null; readItems builds an empty item this way and then lets load fill it.
    */
   public ParameterLinkItem(ParameterFieldDefinition parameterDefinition, FieldDefinition reportField, FieldDefinition linkedField)
   {
      this.setParameterDefinition(parameterDefinition);
      this.setReportField(reportField);
      this.setLinkedField(linkedField);
      this.linkedFieldType = linkedField == null?FieldDefinitionType.UNKNOWN_TYPE:linkedField.getFieldDefinitionType();
   }


   /**
    * All three references are dropped through their setters so each still goes through
    * swapDefinition. setLinkedField(null) also resets linkedFieldType to UNKNOWN_TYPE.
    */
   void clear()
   {
      this.setParameterDefinition((ParameterFieldDefinition)null);
      this.setReportField((FieldDefinition)null);
      this.setLinkedField((FieldDefinition)null);
   }


   @Override
   public void onDependeeChanged(Object dependee, ChangeType changeType, Object data)
   {
      // Removing the linked field drops only that link. Removing the report field or the parameter
      // clears both of those, and the linked type is reset to UNKNOWN_TYPE.
      if(changeType == ChangeType.REMOVED && dependee == this.linkedField)
      {
         this.setLinkedField((FieldDefinition)null);
      }
      else if(changeType == ChangeType.REMOVED && (dependee == this.reportField || dependee == this.parameterDefinition))
      {
         this.setParameterDefinition((ParameterFieldDefinition)null);
         this.setReportField((FieldDefinition)null);
         this.linkedFieldType = FieldDefinitionType.UNKNOWN_TYPE;
      }

   }


   @Override
   public boolean matches(Object key)
   {
      // Keys are parameter positions as Integer. Any other key never matches, and neither does an
      // item whose parameter has been removed. For example, findItem(2) matches the item whose
      // parameter position is 2.
      if(key == null)
      {
         return false;
      }
      else if(!(key instanceof Integer))
      {
         return false;
      }
      else if(this.parameterDefinition == null)
      {
         return false;
      }
      else
      {
         Integer number = (Integer)key;
         return this.parameterDefinition.getPosition() == number.intValue();
      }
   }


   /**
    * Assumes parameterDefinition is set, as isLinked checks.
    */
   public String getParameterName()
   {
      return this.parameterDefinition.getName();
   }


   public int getParameterNumber()
   {
      return this.parameterDefinition.getPosition();
   }


   public FieldDefinition getReportField()
   {
      return this.reportField;
   }


   public ParameterFieldDefinition getParameterDefinition()
   {
      return this.parameterDefinition;
   }


   public FieldDefinition getLinkedField()
   {
      return this.linkedField;
   }


   void setReportField(FieldDefinition definition)
   {
      this.reportField = FieldDefinition.swapDefinition(this.reportField, definition, this);
   }


   void setLinkedField(FieldDefinition definition)
   {
      // When the linked field is the parameter itself, it is stored directly instead of through
      // swapDefinition. linkedFieldType is then derived from whatever was stored, and becomes
      // UNKNOWN_TYPE for null.
      if(definition != null && this.parameterDefinition == definition)
      {
         this.linkedField = this.parameterDefinition;
      }
      else
      {
         this.linkedField = FieldDefinition.swapDefinition(this.linkedField, definition, this);
      }

      this.linkedFieldType = this.linkedField == null?FieldDefinitionType.UNKNOWN_TYPE:this.linkedField.getFieldDefinitionType();
   }


   void setParameterDefinition(ParameterFieldDefinition definition)
   {
      this.parameterDefinition = (ParameterFieldDefinition)FieldDefinition.swapDefinition(this.parameterDefinition, definition, this);
   }


   /**
    * Returns true exactly when both the report field and the parameter are present. The in-use
    * check only logs at debug level and does not change the result. ParameterLinkObject.prune
    * removes the items for which this is false.
    */
   boolean isLinked()
   {
      if(this.reportField != null && this.parameterDefinition != null)
      {
         if(!this.parameterDefinition.getFieldManager().getReportDefinition().isFieldInUse(this.parameterDefinition) && log.isDebugEnabled())
         {
            log.debug("Warning: ParameterLinkItem is not linked for this Subreport: " + this.parameterDefinition.getFieldManager().getReportDefinition().getReportDocument().getReportName());
         }

         return true;
      }
      else
      {
         return false;
      }
   }


   /**
    * Second pass after loading. The parameter is found by number. A linked field is found by
    * archived type and index, or, when the type is UNKNOWN_TYPE, by the name embedded in the parameter's
    * formula text.
    */
   void resolve(ReportDocument document)
   {
      // The manager is cast to FieldDefinitionArchiver for the lookups by id, type and index.
      FieldDefinitionArchiver loader = (FieldDefinitionArchiver)document.getReportDefinition().getFieldManager();
      // parameterId was set by load or readFields.
      this.setParameterDefinition(loader.findParameterFieldById(this.parameterId));
      Object o = null;
      if(this.linkedFieldType == FieldDefinitionType.UNKNOWN_TYPE)
      {
         FieldDefinition definition = this.findLinkedField(document.getReportDefinition());
         if(definition != null)
         {
            this.setLinkedField(definition);
         }
      }
      else
      {
         // The type and index come from the archive. If no field is found and the assertion
         // returns, null is stored and the type becomes UNKNOWN_TYPE.
         FieldDefinition definition = loader.getFieldByType(this.linkedFieldType, this.linkedFieldIndex);
         CrystalAssert.assertTrue(definition != null);
         this.setLinkedField(definition);
      }

   }


   /**
    * Dereferences reportField, so the report field must already be set. An encoded name is read
    * only when the parameter's formula identifier does not contain the report field's formula
    * identifier.
    */
   private FieldDefinition findLinkedField(IReportDefinition reportDefinition)
   {
      String reportFieldText = this.reportField.getFormulaIdentifier();
      CrystalAssert.assertTrue(this.parameterDefinition != null);
      if(this.parameterDefinition != null && this.parameterDefinition.getFormulaIdentifier().indexOf(reportFieldText) == -1)
      {
         String linkName = this.parseLinkName(this.parameterDefinition.getFormulaIdentifier());
         if(linkName != null)
         {
            return this.findFieldNamed(reportDefinition, linkName);
         }
      }

      return null;
   }


   /**
    * Strips the prefix plus one more character, then cuts at the first "??". For example,
    * "Pm-xOrders.Total??tail" gives "Orders.Total". A text of exactly four characters gives an
    * empty name, which findFieldNamed turns into null.
    */
   private String parseLinkName(String text)
   {
      if(text.startsWith("Pm-") && text.length() > "Pm-".length())
      {
         String linkName = text.substring(1 + LINK_PREFIX_LENGTH);
         int end = linkName.indexOf("??");
         if(end != -1)
         {
            linkName = linkName.substring(0, end);
         }

         return linkName;
      }
      else
      {
         return null;
      }
   }


   /**
    * The search runs in this order: a database field by table and field name, then summary,
    * formula and group-name fields by exact formula identifier. The first match wins, and null
    * means no match or an empty name.
    */
   private FieldDefinition findFieldNamed(IReportDefinition reportDefinition, String name)
   {
      if(name != null && name.length() != 0)
      {
         FieldDefinitionArchiver loader = (FieldDefinitionArchiver)reportDefinition.getFieldManager();
         String[] parts = StringUtil.split(name, ".", 2);
         // The database lookup runs only when the split yields two parts.
         if(parts.length == 2)
         {
            String tableName = parts[0];
            String fieldName = parts[1];

            try
            {
               DatabaseFieldDefinition databaseField = loader.getDatabaseFieldByTableName(fieldName, tableName);
               if(databaseField != null)
               {
                  return databaseField;
               }
            }
            catch(FieldNotFoundException e)
            {
               // A missing database field is not an error here; the search falls through to the
               // other field kinds.
               ;
            }
         }

         int count = loader.getSummaryFieldCount();

         int i;
         SummaryFieldDefinition summaryField;
         for(i = 0; i < count; ++i)
         {
            summaryField = loader.getSummaryFieldAt(i);
            if(name.equals(summaryField.getFormulaIdentifier()))
            {
               return summaryField;
            }
         }

         count = loader.getFormulaFieldCount();

         FormulaFieldDefinition formulaField;
         for(i = 0; i < count; ++i)
         {
            formulaField = loader.getFormulaField(i);
            if(name.equals(formulaField.getFormulaIdentifier()))
            {
               return formulaField;
            }
         }

         count = loader.getGroupNameFieldCount();

         GroupNameFieldDefinition groupNameField;
         for(i = 0; i < count; ++i)
         {
            groupNameField = loader.getGroupNameField(i);
            if(name.equals(groupNameField.getFormulaIdentifier()))
            {
               return groupNameField;
            }
         }

         return null;
      }
      else
      {
         return null;
      }
   }


   /**
    * The report field must be a summary field with at least one top section. The code of its first
    * top section is what save stores so that load can find that section again.
    */
   private SectionCode getSectionCode(FieldDefinition definition)
   {
      CrystalAssert.assertTrue(definition != null && definition.isSummaryField());
      SummaryFieldDefinition summaryField = (SummaryFieldDefinition)definition;
      AreaPair pair = summaryField.getAreaPair();
      CrystalAssert.assertTrue(pair != null && pair.getTopAreaSize() > 0);
      Section section = pair.getTopSection(0);
      CrystalAssert.assertTrue(section != null);
      return section.getSectionCode();
   }


   /**
    * Layout: parameter number, report field, a boolean that is true when no linked field follows,
    * then the type code (-1 for UNKNOWN_TYPE) and the field index. The record ids must match readFields.
    */
   void writeRecord(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
   {
      archive.writeRecordInfo(262, 1792, 1);
      // The position is read again so the written number reflects the parameter's current place.
      this.parameterId = this.parameterDefinition.getPosition();
      archive.writeInt(this.parameterId);
      // The report field is written by its own field manager.
      this.reportField.getFieldManager().writeField(this.reportField, archive);
      boolean noLinkedField = this.linkedField == null;
      if(this.linkedField != null)
      {
         // A linked field that its manager cannot index (-1) is written as absent rather than
         // stopping the save.
         this.linkedFieldIndex = ((FieldDefinitionArchiver)this.linkedField.getFieldManager()).getFieldIndex(this.linkedField);
         if(this.linkedFieldIndex == -1)
         {
            noLinkedField = true;
         }
      }

      archive.writeBoolean(noLinkedField);
      if(!noLinkedField)
      {
         if(this.linkedFieldType == FieldDefinitionType.UNKNOWN_TYPE)
         {
            archive.writeLength(-1);
         }
         else
         {
            archive.writeLength(this.linkedFieldType.getCode());
         }

         this.linkedFieldIndex = ((FieldDefinitionArchiver)this.linkedField.getFieldManager()).getFieldIndex(this.linkedField);
         CrystalAssert.assertWithMessage(this.linkedFieldIndex != -1, "Field definition not found");
         if(this.linkedFieldIndex == -1)
         {
            throw new SaveLoadException(ReportDefinitionResources.getFactory(), "FailedToStoreFieldDefByIndex");
         }

         archive.writeInt(this.linkedFieldIndex);
      }

      archive.endRecord();
   }


   static ParameterLinkItem readRecord(ITslvInputRecordArchive archive, IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
   {
      ParameterLinkItem item = new ParameterLinkItem();
      item.readFields(archive, reportDefinition);
      return item;
   }


   private void readFields(ITslvInputRecordArchive archive, IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
   {
      archive.readRecordInfoAt(262, 1792, 101);
      // The parameter stays a number until resolve finds its definition.
      this.parameterId = archive.readByte();
      Object o = null;
      // The item must be fresh, as readRecord builds it.
      CrystalAssert.assertTrue(this.reportField == null);
      this.setReportField(reportDefinition.getFieldManager().readField(archive));
      if(!archive.readBoolean())
      {
         int typeCode = archive.readCount();
         // writeRecord writes -1 for UNKNOWN_TYPE, so any negative code maps back to it.
         if(typeCode < 0)
         {
            this.linkedFieldType = FieldDefinitionType.UNKNOWN_TYPE;
         }
         else
         {
            this.linkedFieldType = FieldDefinitionType.fromCode(typeCode);
         }

         // The index is kept for resolve. When the flag says there is no linked field, the type
         // stays UNKNOWN_TYPE and the index stays 0.
         this.linkedFieldIndex = archive.readByte();
      }

      archive.endRecord();
   }


   /**
    * Writes the unframed form used by ParameterLinkObject.save. It stores the parameter number, a
    * flag plus a section code for summary report fields, and the report field's type. It then
    * writes the same linked-field flag, type code and index as writeRecord, but here the index is
    * asserted non-negative and written as is.
    */
   void save(IOutputArchive archive) throws SaveLoadException, ArchiveException
   {
      CrystalAssert.assertTrue(this.parameterDefinition != null);
      this.parameterId = this.parameterDefinition.getPosition();
      archive.writeInt(this.parameterId);
      boolean hasSection = false;
      // Summary fields need their section to be rebuilt on load, so its code is stored before the
      // field's type.
      if(this.reportField.isSummaryField())
      {
         hasSection = true;
      }

      archive.writeBoolean(hasSection);
      if(hasSection)
      {
         SectionCode code = this.getSectionCode(this.reportField);
         CrystalAssert.assertTrue(code != null);
         code.writeTo(archive);
      }

      this.reportField.saveType(archive);
      boolean noLinkedField = this.linkedField == null;
      archive.writeBoolean(noLinkedField);
      if(!noLinkedField)
      {
         if(this.linkedFieldType == FieldDefinitionType.UNKNOWN_TYPE)
         {
            archive.writeLength(-1);
         }
         else
         {
            archive.writeLength(this.linkedFieldType.getCode());
         }

         this.linkedFieldIndex = ((FieldDefinitionArchiver)this.linkedField.getFieldManager()).getFieldIndex(this.linkedField);
         CrystalAssert.assertTrue(this.linkedFieldIndex >= 0);
         archive.writeInt(this.linkedFieldIndex);
      }

   }


   /**
    * Mirrors save and must be called on an empty item. resolve must follow to find the parameter
    * and the linked field.
    */
   public void load(IInputArchive archive, FieldDefinitionArchiver loader) throws SaveLoadException, ArchiveException
   {
      this.parameterId = archive.readByte();
      Object o = null;
      CrystalAssert.assertTrue(this.reportField == null);
      boolean hasSection = archive.readBoolean();
      Section section = null;
      if(hasSection)
      {
         // A placeholder code that readFrom fills from the archive.
         SectionCode code = new SectionCode(null, 0);
         code.readFrom(archive);
         IReportDefinition reportDefinition = loader.getReportDefinition();
         CrystalAssert.assertTrue(reportDefinition != null);
         section = reportDefinition.getSection(code);
      }

      // section stays null when no section code was stored.
      this.setReportField(loader.loadFieldDefinition(archive, section));
      if(!archive.readBoolean())
      {
         int typeCode = archive.readCount();
         if(typeCode < 0)
         {
            this.linkedFieldType = FieldDefinitionType.UNKNOWN_TYPE;
         }
         else
         {
            this.linkedFieldType = FieldDefinitionType.fromCode(typeCode);
         }

         this.linkedFieldIndex = archive.readByte();
      }

   }

   static
   {
      // Gives 3, the length of "Pm-".
      LINK_PREFIX_LENGTH = "Pm-".length();
   }
}

/*
 * Keeps a list of summary areas from the inherited container, together with up to two group links.
 * Alongside them sit a sortAscending list of Boolean flags, one per area at the same index, and
 * two lists of ObjectBindings whose linked fields must be among those areas. write stores a header
 * record, then each area, then each link, then the sort bindings, then the summary bindings, then
 * an empty closing record. loadFields reads them back in that same order, and any header value
 * absent from a shorter record keeps its default. setGroupIndex picks the slot numbers that
 * addLink, insertLink and setGroupIndex itself pass to each link's initialize.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GridSource extends ReportSectionContainer implements LayoutElement
{
   /**
    * Stored in the header. setEachRecordField asserts that this is true whenever a non-null field
    * is set.
    */
   boolean calculateOnEachRecord;
   /**
    * Holds Boolean flags kept at the same index as areas. addArea, removeArea and clearAreas keep
    * the two lists the same size.
    */
   List sortAscending;
   /**
    * Each binding links to a SummaryField2 that must be in areas, because writeSummaryFields
    * stores only that field's position in areas.
    */
   List groupSortFields;
   List groupSummaryFields;
   /**
    * setGroupIndex sets these to 2n and 2n+1. While firstGroupIndex is 0, addLink and insertLink
    * do not call initialize on the new link.
    */
   int firstGroupIndex;
   int secondGroupIndex;
   FieldDefinition2 eachRecordField;
   List extraGroupFields;
   FieldDefinition2 groupNameField;
   
   GridSource(ReportDocument2 document)
   {
      super(document);
      this.calculateOnEachRecord = false;
      this.sortAscending = new ArrayList();
      this.groupSortFields = new ArrayList();
      this.groupSummaryFields = new ArrayList();
      this.firstGroupIndex = 0;
      this.secondGroupIndex = 0;
      this.eachRecordField = null;
      this.extraGroupFields = new ArrayList();
      this.groupNameField = null;
   }
   
   /**
    * Appends a false flag only when areas has grown past sortAscending. During loadFields the
    * flags are read before the areas are added, so flags already loaded are not doubled.
    */
   public void addArea(SummaryField2 summaryField2)
   {
      super.addArea(summaryField2);
      if (areas.size() > this.sortAscending.size())
      {
         this.sortAscending.add(new Boolean(false));
      }
   }
   
   /**
    * Removes the flag at the same index so that every flag still matches its area.
    */
   public void removeArea(int index)
   {
      super.removeArea(index);
      this.sortAscending.remove(index);
   }
   
   public void clearAreas()
   {
      super.clearAreas();
      this.sortAscending.clear();
   }
   
   /**
    * Replaces the link at position 0 or 1 with a copy; any index above 1 fails the assert and
    * returns. When slots are set, position 0 gets firstGroupIndex and any other position gets
    * secondGroupIndex.
    */
   public void insertLink(int index, GroupDefinition groupDefinition)
   {
      if (index > 1)
      {
         CrystalAssert.assertTrue(false, "index > 1");
         return;
      }
      this.getLink(index);
      GroupDefinition groupDefinition2 = new GroupDefinition(groupDefinition);
      CrystalAssert.assertTrue(groupDefinition2 != null);
      if (this.firstGroupIndex != 0)
      {
         int n = (index == 0) ? this.firstGroupIndex : this.secondGroupIndex;
         groupDefinition2.initialize(ValueKind.FOURTH_KIND, n, this.document, true);
      }
      this.links.set(index, groupDefinition2);
   }
   
   /**
    * Rejects a third link. The current link count is the new link's position, so it decides the
    * slot: with slots 4 and 5, the first link added gets 4 and the second gets 5.
    */
   void addLink(GroupDefinition groupDefinition)
   {
      CrystalAssert.assertTrue(this.links.size() < 2, "Failed Assert: groupOptionsList.size () < 2");
      if (this.links.size() >= 2)
      {
         return;
      }
      GroupDefinition groupDefinition2 = new GroupDefinition(groupDefinition);
      CrystalAssert.assertTrue(groupDefinition2 != null);
      int n = this.links.size();
      if (this.firstGroupIndex != 0)
      {
         int n2 = (n == 0) ? this.firstGroupIndex : this.secondGroupIndex;
         groupDefinition2.initialize(ValueKind.FOURTH_KIND, n2, this.document, true);
      }
      this.links.add(groupDefinition2);
   }
   
   public void removeLink(int index)
   {
      this.links.remove(index);
   }
   
   /**
    * Closes the header record before writing the areas and links, because each of them writes its
    * own records.
    */
   public void write(ITslvOutputRecordArchive binaryWriter, ReportDocument2 reportDocument2) throws ReportException, ArchiveException
   {
      binaryWriter.startRecord(294, 1792, 4);
      final AttributeCodec attributeCodec = (AttributeCodec)this.document.getDefinitionRoot();
      CrystalAssert.assertTrue(attributeCodec != null);
      binaryWriter.storeInt8u(this.areas.size());
      binaryWriter.storeInt8u(this.links.size());
      binaryWriter.storeBoolean(this.calculateOnEachRecord);
      // Always true; loadFields reads this boolean and discards it.
      binaryWriter.storeBoolean(true);
      final int size = this.sortAscending.size();
      // Stores the flag count on its own, so loadFields reads exactly this many flags whatever the
      // area count is.
      binaryWriter.storeInt32(size);
      for (int i = 0; i < size; ++i)
      {
         final Boolean b = (Boolean)this.sortAscending.get(i);
         int flag = 0;
         if (b)
         {
            flag = 1;
         }
         binaryWriter.storeInt8u(flag);
      }
      // When this flag is present, loadFields sets frozen to false.
      binaryWriter.storeBoolean(this.modified);
      attributeCodec.writeField(this.eachRecordField, binaryWriter);
      binaryWriter.endRecord();
      // Calls prepare on each area before writing it.
      for (int j = 0; j < this.areas.size(); ++j)
      {
         final SummaryField2 summaryField2 = this.getArea(j);
         summaryField2.prepare();
         summaryField2.writeField(binaryWriter);
      }
      for (int size2 = this.links.size(), k = 0; k < size2; ++k)
      {
         final GroupSettings group = this.getLink(k);
         group.writeTo(binaryWriter, reportDocument2);
      }
      // The sort bindings come before the summary bindings, and loadFields reads them back in that
      // same order.
      GridSource.writeSummaryFields(binaryWriter, reportDocument2, this.groupSortFields, this.areas);
      GridSource.writeSummaryFields(binaryWriter, reportDocument2, this.groupSummaryFields, this.areas);
      binaryWriter.startRecord(295, 1792, 4);
      binaryWriter.endRecord();
   }
   
   /**
    * The first record stores the count and, for each binding, the index of its linked field in
    * list2 as a 16-bit value; for example, a binding linked to the third entry stores 2. Then each
    * binding is written with its link cleared, and an empty record 320 closes the group.
    */
   public static void writeSummaryFields(ITslvOutputRecordArchive binaryWriter, FieldCollection fieldCollection, List list, List list2) throws ReportException, ArchiveException
   {
      binaryWriter.startRecord(319, 1792, 4);
      final int size = list.size();
      binaryWriter.storeInt32(size);
      for (int i = 0; i < size; ++i)
      {
         final ObjectBinding binding = (ObjectBinding)list.get(i);
         CrystalAssert.assertTrue(binding != null);
         final FieldDefinition2 fieldDefinition2 = binding.getLinkedObject();
         CrystalAssert.assertTrue(fieldDefinition2 != null);
         // indexOf returns -1 when the field is not in list2, which the next line asserts against.
         final short n = (short)list2.indexOf(fieldDefinition2);
         CrystalAssert.assertTrue(n != -1, "SummaryField not in summaryFields");
         binaryWriter.storeInt16s(n);
      }
      binaryWriter.endRecord();
      for (int j = 0; j < size; ++j)
      {
         final ObjectBinding binding2 = (ObjectBinding)list.get(j);
         CrystalAssert.assertTrue(binding2 != null);
         final FieldDefinition2 fieldDefinition3 = binding2.getLinkedObject();
         // the binding is written without its linked field, which is restored afterwards
         binding2.linkTo(null);
         try
         {
            binding2.writeTo(binaryWriter, fieldCollection);
         }
         finally
         {
            // The linked field is restored even if writeTo throws.
            binding2.linkTo(fieldDefinition3);
         }
      }
      binaryWriter.startRecord(320, 1792, 1);
      binaryWriter.endRecord();
   }
   
   /**
    * After the two counts, each header value is read only while bytes remain in the record, so a
    * shorter record still loads and the missing values keep their defaults.
    */
   void loadFields(ITslvInputRecordArchive binaryReader, ReportDocument2 reportDocument2) throws ReportException, ArchiveException
   {
      CrystalAssert.assertTrue(reportDocument2 != null);
      final AttributeCodec attributeCodec = (AttributeCodec)reportDocument2.getDefinitionRoot();
      CrystalAssert.assertTrue(attributeCodec != null);
      final int areaCount = binaryReader.loadInt8u();
      final int linkCount = binaryReader.loadInt8u();
      if (binaryReader.getNBytesLeftInRecord() > 0)
      {
         this.calculateOnEachRecord = binaryReader.loadBoolean();
         // Discards the boolean that write always stores as true.
         binaryReader.loadBoolean();
      }
      this.sortAscending.clear();
      if (binaryReader.getNBytesLeftInRecord() > 0)
      {
         final int count = binaryReader.loadInt32();
         for (int i = 0; i < count; ++i)
         {
            Boolean b2;
            if (binaryReader.loadInt8u() == 0)
            {
               b2 = new Boolean(false);
            }
            else
            {
               b2 = new Boolean(true);
            }
            this.sortAscending.add(b2);
         }
      }
      else
      {
         // When no flags are stored, one false flag is added per area, so the later addArea calls
         // add none.
         for (int j = 0; j < areaCount; ++j)
         {
            this.sortAscending.add(new Boolean(false));
         }
      }
      // frozen stays true only when the record ends before the modified flag.
      this.frozen = true;
      if (binaryReader.getNBytesLeftInRecord() > 0)
      {
         this.modified = binaryReader.loadBoolean();
         this.frozen = false;
      }
      if (binaryReader.getNBytesLeftInRecord() > 0)
      {
         FieldDefinition2 eachRecordField = null;
         eachRecordField = attributeCodec.readField(binaryReader);
         // setEachRecordField also asserts that groupSortFields is empty. That holds here, because
         // the sort bindings are read later.
         CrystalAssert.assertTrue(this.eachRecordField == null, "Failed Assert: eachRecordField == null");
         this.setEachRecordField(eachRecordField);
      }
      // Skips any header bytes not read above.
      binaryReader.skipRestOfRecord();
      for (int k = 0; k < areaCount; ++k)
      {
         SummaryField2 summaryField2 = null;
         summaryField2 = SummaryField2.createSummary(binaryReader, attributeCodec, new ArrayList<FieldDefinition2>(), true);
         // The back-reference to this source is set before addArea puts the summary in areas.
         summaryField2.setGridSource(this);
         this.addArea(summaryField2);
      }
      for (int l = 0; l < linkCount; ++l)
      {
         final GroupDefinition groupDefinition = new GroupDefinition(reportDocument2);
         groupDefinition.readLegacyFrom(binaryReader, reportDocument2, groupDefinition.getArea());
         groupDefinition.syncRangeFieldName();
         this.links.add(groupDefinition);
      }
      // Both lists turn stored indexes into entries of areas, so every area must already be loaded
      // at this point.
      GridSource.readSummaryFields(binaryReader, reportDocument2, this.groupSortFields, this.areas, 295);
      GridSource.readSummaryFields(binaryReader, reportDocument2, this.groupSummaryFields, this.areas, 295);
      binaryReader.loadRecord(295, 1792, 285);
      binaryReader.skipRestOfRecord();
   }
   
   static GridSource readInstance(ITslvInputRecordArchive binaryReader, ReportDocument2 reportDocument2) throws ReportException, ArchiveException
   {
      GridSource gridSource = new GridSource(reportDocument2);
      gridSource.loadFields(binaryReader, reportDocument2);
      return gridSource;
   }
   
   /**
    * First turns every stored index into the summary at that position in list2, asserting each is
    * in range. Then it reads the bindings, links each one to the summary at the same position and
    * appends it to list without clearing what is already there.
    */
   public static void readSummaryFields(ITslvInputRecordArchive binaryReader, FieldCollection fieldCollection, List list, List list2, final int n) throws ReportException, ArchiveException
   {
      binaryReader.loadRecord(319, 1792, n);
      final int count = binaryReader.loadInt32();
      final List<SummaryField2> list3 = new ArrayList<SummaryField2>();
      for (int i = 0; i < count; ++i)
      {
         final int index = binaryReader.loadInt16s();
         CrystalAssert.assertTrue(index >= 0 && index < list2.size(), "Failed Assert: index >= 0 && index < summaryFields.size ()");
         list3.add((SummaryField2)list2.get(index));
      }
      binaryReader.skipRestOfRecord();
      for (int j = 0; j < count; ++j)
      {
         final ObjectBinding objectBinding = ObjectBinding.readFrom(binaryReader, fieldCollection);
         // write cleared this link before storing the binding, so it is set again here.
         objectBinding.linkTo ((FieldDefinition2)list3.get(j));
         list.add(objectBinding);
      }
      binaryReader.loadRecord(320, 1792, n);
      binaryReader.skipRestOfRecord();
   }

   public FieldSourceKind getSourceKind()
   {
      return FieldSourceKind.FIRST;
   }

   /**
    * True only when there is exactly one area and either getIndex returns 1 or
    * calculateOnEachRecord is set. For example, with index 0, calculateOnEachRecord false and one
    * area, the result is false.
    */
   public boolean hasContent()
   {
      final int index = this.getIndex();
      final int areaCount = this.getAreaCount();
      final boolean calculateOnEachRecord = this.isCalculateOnEachRecord();
      return (index == 1 || calculateOnEachRecord) && areaCount == 1;
   }
   
   /**
    * Null areas are skipped. The method returns true at the first active summary it finds.
    */
   boolean hasActiveSummary()
   {
      for (int i = 0; i < this.areas.size(); ++i)
      {
         SummaryField2 summaryField2 = (SummaryField2) this.areas.get(i);
         if (summaryField2 != null && summaryField2.isActive())
         {
            return true;
         }
      }
      return false;
   }
   
   public void setGroupNameField(FieldDefinition2 groupNameField)
   {
      this.groupNameField = groupNameField;
   }
   
   /**
    * For example, n = 2 gives slots 4 and 5. Each existing link is initialized again with the slot
    * for its position.
    */
   public void setGroupIndex(int n)
   {
      this.firstGroupIndex = n * 2;
      this.secondGroupIndex = n * 2 + 1;
      final int size = this.links.size();
      CrystalAssert.assertTrue(size <= 2, "Failed Assert: listSize <= 2");
      for (int i = 0; i < size; ++i)
      {
         final int defineSlotNumber = (i == 0) ? this.firstGroupIndex : this.secondGroupIndex;
         ((GroupDefinition)this.getLink(i)).initialize(ValueKind.FOURTH_KIND, defineSlotNumber, this.document, true);
      }
   }
   
   public boolean isCalculateOnEachRecord()
   {
      return this.calculateOnEachRecord;
   }
   
   public void setCalculateOnEachRecord(boolean calculateOnEachRecord)
   {
      this.calculateOnEachRecord = calculateOnEachRecord;
   }
   
   public int getSortAscendingCount()
   {
      return this.sortAscending.size();
   }
   
   /**
    * Unboxes the stored Boolean; index must be less than getSortAscendingCount.
    */
   public boolean isSortAscending(int index)
   {
      return (Boolean)this.sortAscending.get(index);
   }
   
   public void setSortAscending(int index, boolean value)
   {
      this.sortAscending.set(index, new Boolean(value));
   }
   
   public int getGroupSortFieldCount()
   {
      return this.groupSortFields.size();
   }
   
   /**
    * Returns null for an index at or past the end of the list.
    */
   public ObjectBinding getGroupSortField(int index)
   {
      if (index >= this.groupSortFields.size())
      {
         return null;
      }
      return (ObjectBinding) this.groupSortFields.get(index);
   }
   
   public void addGroupSortField(ObjectBinding binding)
   {
      this.groupSortFields.add(binding);
   }
   
   public int getGroupSummaryFieldCount()
   {
      return this.groupSummaryFields.size();
   }
   
   public ObjectBinding getGroupSummaryField(int index)
   {
      if (index >= this.groupSummaryFields.size())
      {
         return null;
      }
      return (ObjectBinding) this.groupSummaryFields.get(index);
   }
   
   public void addGroupSummaryField(ObjectBinding binding)
   {
      this.groupSummaryFields.add(binding);
   }
   
   /**
    * replaceField gets this source as the owner when it swaps the old field for the new one.
    */
   public void setEachRecordField(FieldDefinition2 field)
   {
      CrystalAssert.assertTrue(field == null || this.calculateOnEachRecord, "Failed Assert: field == null || calculateValueOnChangeOfRecord == true");
      CrystalAssert.assertTrue(this.groupSortFields.size() == 0, "Failed Assert: groupSortFields.size() == 0");
      this.eachRecordField = FieldDefinition2.replaceField(this.eachRecordField, field, this);
   }
   
   public FieldDefinition2 getEachRecordField()
   {
      return this.eachRecordField;
   }
   
   /**
    * Returns false as soon as any of these holds: the document has text, a link is hierarchical, a
    * linked object is of int kind, an area depends on an int-kind field, a summary is active, or
    * eachRecordField is of int kind.
    */
   public boolean isSectionBased()
   {
      if (this.document.getTextCount() != 0)
      {
         return false;
      }
      for (int size = this.links.size(), i = 0; i < size; ++i)
      {
         final GroupSettings group = this.getLink(i);
         if (group.isHierarchical()) {
        	 return false;
         }
      }
      for (int linkCount = this.getLinkCount(), j = 0; j < linkCount; ++j)
      {
         FieldDefinition2 fieldDefinition2 = this.getLinkedObject(j);
         if (fieldDefinition2 != null && fieldDefinition2.isIntKind())
         {
            return false;
         }
      }
      for (int size2 = this.areas.size(), k = 0; k < size2; ++k)
      {
         final SummaryField2 summaryField2 = (SummaryField2) this.areas.get(k);
         final Set collection = new HashSet();
         // Gathers the area's dependencies, which the loop below checks for int kind.
         summaryField2.collect(collection, new DependencyCollector());
         for (final Object element : collection)
         {
            CrystalAssert.assertTrue(element instanceof FieldDefinition2);
            final FieldDefinition2 fieldDefinition4 = (FieldDefinition2)element;
            CrystalAssert.assertTrue(fieldDefinition4 != null);
            // The area itself is left out of the int-kind check.
            if (!((Object) fieldDefinition4).equals(summaryField2))
            {
               if (fieldDefinition4.isIntKind())
               {
                  return false;
               }
            }
         }
      }
      if (this.hasActiveSummary())
      {
         return false;
      }
      if (this.eachRecordField != null && this.eachRecordField.isIntKind())
      {
         return false;
      }
      return true;
   }
   
   /**
    * Adds eachRecordField to the dependencies the base class collects.
    */
   @Override
public void applyTo(Set set, DependencyCollector dependencyCollector)
   {
      super.applyTo(set, dependencyCollector);
      FieldDefinition2.collectField(this.eachRecordField, set, dependencyCollector);
   }
   
   /**
    * The boolean is ignored; the link at index comes straight from the base class.
    */
   @Override
public GroupSettings getObjectAt(int index, boolean b)
   {
      return super.getLink(index);
   }
}

/*
 * Holds one chart highlighting rule: a field, a range condition with one or two endpoint values,
 * and the color to use when a value of that field meets the condition. getHighlightColor checks
 * that the field matches, then calls matches, which compares values using the report definition's
 * comparator. Items are stored in two formats, writeRecord/readRecord for record archives and
 * saveToArchive/loadFromArchive for plain archives, each pair writing and reading in the same
 * order. isResolved lets the owning chart decide whether the item's field and its dependencies
 * still exist.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.CrystalValue;

import java.awt.Color;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Inherits rangeCondition and the two endpoints from HighlightingItem; rightEndpoint stays null
 * when the rule has only one value.
 */
public class ChartHighlightingItem extends HighlightingItem
{
   /* --------------------------- Private data --------------------------- */
   private FieldDefinition field = null;
   private Color color;
   private Boolean enabled = Boolean.FALSE;
   /**
    * Written only for summary fields by writeRecord and restored by readRecord; the public
    * constructor and loadFromArchive leave it at 0.
    */
   private int areaPairIndex = 0;

   /* --------------------------- Constructors --------------------------- */
   ChartHighlightingItem()
   {
   }

   /**
    * The field and color references are shared with the original item.
    */
   ChartHighlightingItem(ChartHighlightingItem item)
   {
      super(item);
      color = item.color;
      field = item.field;
      enabled = item.enabled;
      areaPairIndex = item.areaPairIndex;
   }

   public ChartHighlightingItem(FieldDefinition field, HighlightingRangeCondition condition, CrystalValue firstValue,
                                CrystalValue secondValue, Color color, boolean enabled)
   {
      this.field = field;
      this.rangeCondition = condition;
      this.leftEndpoint = HighlightingValue.fromCrystalValue(firstValue);
      this.rightEndpoint = HighlightingValue.fromCrystalValue(secondValue);
      this.color = color;
      this.enabled = enabled;
   }

   @Override
   public HighlightingItem copy()
   {
      return new ChartHighlightingItem(this);
   }

   @Override
   public HighlightingItem.HighlightingItemType getItemType()
   {
      return HighlightingItem.HighlightingItemType.zeroType;
   }

   /* --------------------------- Properties --------------------------- */
   public void setField(FieldDefinition field)
   {
      this.field = field;
   }

   public FieldDefinition getField()
   {
      return field;
   }

   void setColor(Color color)
   {
      this.color = color;
   }

   public Color getColor()
   {
      return color;
   }

   /**
    * Returns the highlight color when the given field and value match this item, otherwise null.
    */
   public Color getHighlightColor(FieldDefinition definition, CrystalValue value)
   {
      if (value == null)
      {
         return null;
      }
      // Two summary fields are compared with equals, but only when the given one is a
      // SummaryFieldDefinitionBase; any other pair must be the very same object. Example: an equal
      // but separate summary field still matches, while a non-summary field must be the identical
      // instance.
      if (definition.isSummaryField() && field.isSummaryField())
      {
         if (definition instanceof SummaryFieldDefinitionBase && !((SummaryFieldDefinitionBase) definition).equals(field))
         {
            return null;
         }
      }
      else if (definition != field)
      {
         return null;
      }
      if (matches(value))
      {
         return color;
      }
      return null;
   }

   boolean matches(CrystalValue value)
   {
      // Returns false instead of comparing when the field has no field manager or the manager has
      // no report definition, since the comparator comes from that definition.
      FieldManagerBase base = field.getFieldManager();
      if (base == null)
      {
         return false;
      }
      IReportDefinition definition = base.getReportDefinition();
      if (definition == null)
      {
         return false;
      }
      Comparator comparator = definition.getComparator();
      boolean result = false;
      // leftEndpoint must be set; high stays null when there is no second value, so conditions 6 and
      // 7 need one.
      CrystalValue low = leftEndpoint.getValue();
      CrystalValue high = null;
      if (rightEndpoint != null)
      {
         high = rightEndpoint.getValue();
      }
      // Codes 0 and 1 test equality with low, 2 to 5 compare against low, and 6 is an inclusive
      // range. Unknown codes leave result false. Example: code 6 with low 10 and high 20 matches
      // 10, 15 and 20 but not 21.
      switch (rangeCondition.getCode())
      {
         case 0:
            result = value.equals(low);
            break;
         case 1:
            result = !value.equals(low);
            break;
         case 2:
            result = value.compareTo(low, comparator) < 0;
            break;
         case 3:
            result = value.compareTo(low, comparator) <= 0;
            break;
         case 4:
            result = value.compareTo(low, comparator) > 0;
            break;
         case 5:
            result = value.compareTo(low, comparator) >= 0;
            break;
         case 6:
            result = value.compareTo(low, comparator) >= 0 && value.compareTo(high, comparator) <= 0;
            break;
         case 7:
            // Condition 7 (not between) holds when value is below low or above high.
            result = value.compareTo(low, comparator) < 0 || value.compareTo(high, comparator) > 0;
            break;
         default:
            break;
      }
      return result;
   }

   @Override
   public boolean equals(Object o)
   {
      if (!(o instanceof ChartHighlightingItem))
      {
         return false;
      }
      ChartHighlightingItem item = (ChartHighlightingItem) o;
      // Field and range condition are compared by reference, endpoints and color by value; enabled
      // and areaPairIndex are ignored, so items differing only there are equal.
      if (field != item.getField())
      {
         return false;
      }
      if (rangeCondition != item.getRangeCondition())
      {
         return false;
      }
      if (!leftEndpoint.equals(item.getLeftEndpoint()))
      {
         return false;
      }
      // An item without a second value is never equal to one that has a second value.
      if (!Objects.equals(rightEndpoint, item.getRightEndpoint()))
      {
         return false;
      }
      // Colors are compared by value, so equal colors from different objects match.
      if (!Objects.equals(color, item.getColor()))
      {
         return false;
      }
      return true;
   }

   /* --------------------------- Archiving --------------------------- */
   @Override
   public void writeRecord(ITslvOutputRecordArchive archive, IReportDefinition definition) throws SaveLoadException,
         ArchiveException
   {
      // The write order must match readFromArchive: rangeCondition, first value, second value flag and
      // value, color, implicit flag and field, summary flag and area pair index.
      archive.startRecord(191, 1792, 4);
      archive.writeLength(rangeCondition.getCode());
      leftEndpoint.writeTo(archive);
      boolean hasSecondValue = rightEndpoint != null;
      archive.storeBoolean(hasSecondValue);
      if (hasSecondValue)
      {
         rightEndpoint.writeTo(archive);
      }
      archive.storeColor(color);
      // An implicit summary (summary kind detailValueGrid) is not written as a field, so
      // readRecord gives that item a null field.
      IFieldManager manager = definition.getFieldManager();
      boolean isImplicitSummary = false;
      if (field.isSummaryField())
      {
         isImplicitSummary = ((SummaryFieldDefinition) field).getSummaryKind() == SummaryFieldDefinition.SummaryKind.detailValueGrid;
      }
      archive.storeBoolean(isImplicitSummary);
      if (!isImplicitSummary)
      {
         manager.writeField(field, archive);
      }
      // areaPairIndex follows only for summary fields, behind a flag that readRecord checks.
      boolean isSummary = field.isSummaryField();
      archive.storeBoolean(isSummary);
      if (isSummary)
      {
         archive.storeInt32(areaPairIndex);
      }
      archive.endRecord();
   }

   /**
    * The definition supplies the field manager used to read the item's field.
    */
   public static ChartHighlightingItem fromArchive(ITslvInputRecordArchive archive, IReportDefinition definition)
         throws SaveLoadException
   {
      ChartHighlightingItem item = new ChartHighlightingItem();
      item.readRecord(archive, definition);
      return item;
   }

   @Override
   void readRecord(ITslvInputRecordArchive archive, IReportDefinition definition) throws SaveLoadException
   {
      archive.startRecord(191, 1792, 101);
      rangeCondition = HighlightingRangeCondition.fromCode(archive.readLength());
      leftEndpoint = HighlightingValue.readRecord(archive);
      if (archive.loadBoolean())
      {
         rightEndpoint = HighlightingValue.readRecord(archive);
      }
      color = archive.loadColor();
      boolean isImplicitSummary = archive.loadBoolean();
      IFieldManager manager = definition.getFieldManager();
      FieldDefinition fieldDefinition = null;
      if (!isImplicitSummary)
      {
         fieldDefinition = manager.readField(archive);
      }
      // Reset first, so a record that ends early or has the summary flag false leaves the index at
      // 0.
      areaPairIndex = 0;
      // Older records end before the area pair index
      if (archive.getRemainingRecordLength() > 0 && archive.loadBoolean())
      {
         areaPairIndex = archive.loadInt32();
      }
      setField(fieldDefinition);
      archive.endRecord();
   }

   @Override
   public String getDisplayName()
   {
      // Needs a field; an item whose field was read back as null cannot produce a name.
      return field.getFormulaForm();
   }

   /**
    * Unresolved when the field is missing, or, for a summary field, when the summary is orphaned
    * or any dependency other than the summary itself is missing. Example: a sum over a deleted
    * database field finds that field missing among its dependencies and returns false.
    */
   boolean isResolved()
   {
      if (this.field.isMissing())
      {
         return false;
      }
      if (this.field.isSummaryField())
      {
         assert this.field instanceof SummaryFieldDefinition;
         SummaryFieldDefinition summary = (SummaryFieldDefinition) this.field;
         if (summary.isOrphaned())
         {
            return false;
         }
         Set dependencies = new HashSet<>();
         FieldDefinition.buildDependencyFieldSet(summary, dependencies, new DependencyFieldSetOptions());
         for (FieldDefinition definition : (Set<FieldDefinition>) dependencies)
         {
            if (definition.equals(summary) || !definition.isMissing())
            {
               continue;
            }
            return false;
         }
      }
      return true;
   }

   @Override
   HighlightingItem.DependeeChangedAction onDependeeChanged(Object o, ChangeType type, FieldDefinition definition)
   {
      // Always returns none, so changes to dependees never alter this item.
      return HighlightingItem.DependeeChangedAction.none;
   }

   /* --------------------------- I/O --------------------------- */
   public void loadFromArchive(IInputArchive archive, IFieldManager manager) throws SaveLoadException
   {
      rangeCondition = HighlightingRangeCondition.fromCode(archive.readLength());
      leftEndpoint = HighlightingValue.readValue(archive);
      if (archive.loadBoolean())
      {
         rightEndpoint = HighlightingValue.readValue(archive);
      }
      color = archive.loadColor();
      boolean isSummary = archive.loadBoolean();
      FieldDefinition definition = null;
      // A summary field is preceded by an area-pair tag and loaded in the context of section 0 of
      // area 0 of that pair; a negative tag leaves the field null.
      if (isSummary)
      {
         int index = archive.readTag();
         if (index >= 0)
         {
            definition = manager.loadFieldDefinition(archive, manager.getReportDefinition().getAreaPairAt(index).getArea(0).getSection(0));
         }
      }
      else
      {
         definition = manager.loadFieldDefinition(archive, null);
      }
      setField(definition);
   }

   public void saveToArchive(IOutputArchive archive) throws SaveLoadException
   {
      archive.writeLength(rangeCondition.getCode());
      leftEndpoint.writeTo(archive);
      boolean hasSecondValue = rightEndpoint != null;
      archive.storeBoolean(hasSecondValue);
      if (hasSecondValue)
      {
         rightEndpoint.writeTo(archive);
      }
      // The color is always written after the optional second value, in the order loadFromArchive
      // reads it back.
      archive.storeColor(color);
      boolean isSummary = field.isSummaryField();
      archive.storeBoolean(isSummary);
      if (isSummary)
      {
         // Example: a summary whose area pair has report index 3 writes tag 3 and then its field;
         // without a pair the tag is -1, which loadFromArchive reads as no field.
         int index = -1;
         AreaPair pair = ((SummaryFieldDefinition) field).getAreaPair();
         if (pair != null)
         {
            index = pair.getReportIndex();
         }
         archive.writeTag(index);
         // A summary without an area pair is stored without its field
         if (index == -1)
         {
            return;
         }
      }
      field.saveType(archive);
   }

   public Boolean isEnabled()
   {
      return enabled;
   }

   public void setEnabled(Boolean enabled)
   {
      this.enabled = enabled;
   }

   public int getAreaPairIndex()
   {
      return areaPairIndex;
   }
}

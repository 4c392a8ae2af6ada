package com.dranetor.reports.saveddata.spill;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.stream.BlockHeader;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.PartKind;
import com.dranetor.reports.reportdefinition.ReportObjectFactory;
import com.dranetor.reports.reportdefinition.SortOrder;

/**
 * Information about a field stored in a temporary record file: its value
 * type, kind, maximum length, index, end offset, sort order, format id
 * and formula.
 */
public class FieldInfo
{

   private ValueType value = null;
   private PartKind valueKind = null;
   private int maxLength = 0;
   private int index = 0;
   private int endOffset = 0;
   private SortOrder format = null;
   private int formatId = 0;
   // If this is being used as a formula, this is NOT NULL.
   private CellValue formula = null;

   private boolean shared = false;
   /**
    * Initializes a basic FieldInfo object.
    */
   public FieldInfo()
   {
   }

   /**
    * Initializes a FieldInfo object with the given data.
    * @param fieldType the value type of the field.
    * @param fieldSize the kind of the field.
    * @param maxLength the maximum length of the field.
    * @param index the index of the field.
    * @param endOffset the offset into the table to the end of this column.
    * @param sortOrder the sort order of the field.
    * @param cultureId the format id of the field.
    * @param formula the formula, or null.
    */
   public FieldInfo(ValueType fieldType, PartKind fieldSize, int maxLength, int index
      , int endOffset, SortOrder sortOrder, int cultureId, CellValue formula)
   {
      this.value = fieldType;
      this.valueKind = fieldSize;
      this.maxLength = maxLength;
      this.index = index;
      this.endOffset = endOffset;
      this.format = sortOrder;
      this.formatId = cultureId;
      this.formula = formula;

      // The default is that we are not sharing anything.
      this.shared = false;
   }

   /**
    * Copies info from the given field info into this field info.
    */
   public FieldInfo(FieldInfo from)
   {
      // A shallow copy: the value type, kind, sort order and formula objects are shared with the
      // source.
      value = from.value;
      valueKind = from.valueKind;
      maxLength = from.maxLength;
      index = from.index;
      endOffset = from.endOffset;
      format = from.format;
      formatId = from.formatId;
      formula = from.formula;
      shared = from.shared;
   }

   /** Overrides <code>Object</code>. */
   public boolean equals(Object obj)
   {
      // A subclass instance never equals a FieldInfo, since the classes must match exactly.
      if (obj == null || this.getClass() != obj.getClass())
      {
         return false;
      }
      FieldInfo other = (FieldInfo)obj;
      // The field index is never compared. For VARIABLE fields maxLength is ignored and end
      // offsets count only when neither side has a formula; for other kinds maxLength is compared
      // but the end offset is not.
      if (valueKind == PartKind.VARIABLE)
      {
         // The end offsets are only compared when neither field is a formula.
         if ((formula == null) && (other.formula == null))
         {
            if (endOffset != other.endOffset)
            {
               return false;
            }
         }

         return value == other.value &&
                valueKind == other.valueKind &&
                format == other.format &&
                formatId == other.formatId &&
                EqualsUtil.areEqual(formula, other.formula) &&
                shared == other.shared;
      }
      else
      {
         return value == other.value &&
                valueKind == other.valueKind &&
                maxLength == other.maxLength &&
                format == other.format &&
                formatId == other.formatId &&
                EqualsUtil.areEqual(formula, other.formula) &&
                shared == other.shared;
      }
   }

   /** Overrides <code>Object</code>. */
   public int hashCode()
   {
      int hash = 87;
      hash = 73 * hash + ((valueKind == PartKind.VARIABLE && formula == null) ? endOffset : 0);
      hash = 73 * hash + value.hashCode();
      hash = 73 * hash + valueKind.hashCode();
      hash = 73 * hash + format.hashCode();
      hash = 73 * hash + formatId;
      hash = 73 * hash + (shared ? 1231 : 1237);
      if (valueKind == PartKind.VARIABLE)
      {
         if (formula != null)
         {
            hash = 73 * hash + formula.hashCode();
         }
      }
      else
      {
         hash = 73 * hash + maxLength;
         hash = 73 * hash + EqualsUtil.getHashCode(formula);
      }
      return hash;
   }

   // ---------------------- Persistence Methods

   /**
    * Saving is not implemented.
    * @param returnCode the stream writer controller object.
    */
   public void save(ITslvOutputRecordArchive returnCode)
      throws ReportException, ArchiveException
   {
      // Only asserts; nothing is written.
      CrystalAssert.assertTrue(false, "Saving field info is NOT implemented.");
   }

   /**
    * Reads the type and size information of the field.
    * @param returnCode the stream reader controller object.
    */
   public void read(ITslvInputRecordArchive returnCode, ReportObjectFactory factory)
      throws ReportException, ArchiveException
   {
      // The returned header gives the record version checked below.
      BlockHeader props =
         returnCode.loadRecord(38, 1794, 2);

      // Fields are read in a fixed order: value type, kind, max length, index, end offset, sort
      // order, format id, formula, then the optional shared flag.
      value = ValueType.fromCode(returnCode.loadInt8u());
      valueKind = PartKind.fromCode(returnCode.loadInt8u());
      maxLength = returnCode.loadInt16s();
      // The version number has been bumped, because the
      // index changed from 2 bytes to 4 bytes.
      if (props.version >= 1794)
      {
         index = returnCode.loadInt32();
      }
      else
      {
         // Older records store the index in 2 bytes.
         index = returnCode.loadInt16s();
      }

      // The end offset is read from 2 bytes and the format id from 1, in every version.
      endOffset = returnCode.loadInt16s();
      format = SortOrder.fromCode((returnCode.loadInt8u()));
      formatId = returnCode.loadInt8u();
      formula = factory.readCellValue(returnCode);

      // Only read in any version data we know about.
      if (returnCode.getNBytesLeftInRecord() > 0)
      {
         shared = returnCode.loadBoolean();
      }

      // Ends all properties.  Any remaining data is ignored by this level.
      returnCode.skipRestOfRecord();
   }


   // ---------------- Accessor and Mutator Methods
   /**
    * Returns the value type of the field.
    */
   public ValueType getValue()
   {
      return value;
   }

   /**
    * Returns the kind of the field.
    */
   public PartKind getValueKind()
   {
      return valueKind;
   }

   /**
    * Returns the maximum length of the field.
    */
   public int getMaxLength()
   {
      return maxLength;
   }

   /**
    * Returns the index of the field.
    */
   public int getIndex()
   {
      return index;
   }
   /**
    * Returns the offset to the end of the field.
    */
   public int getEndOffset()
   {
      return endOffset;
   }

   /**
    * Returns the sort order of the field.
    */
   public SortOrder getFormat()
   {
      return format;
   }
   /**
    * Returns the format id of the field.
    */
   public int getFormatId()
   {
      return formatId;
   }

   public void setShared(boolean shared)
   {
      this.shared = shared;
   }

   public boolean isShared()
   {
      return shared;
   }

   CellValue getFormula()
   {
      return formula;
   }

}

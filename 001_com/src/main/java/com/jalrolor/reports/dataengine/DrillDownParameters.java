package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.IDrillDownParameters;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IReportDefinition;

/**
 * Object to store the parameters of a drill down.
 * 
 * 
 */
public class DrillDownParameters implements IDependeeChangedListener, IDrillDownParameters
{

   /**
    * @deprecated Do not modify or remove this class's deprecated version constants! They
    *             are used to identify the format of each previous version of this class.
    */
   private final static int VERSION_ORIGINAL = 7 << 8;

   /**
    * @deprecated Do not modify or remove this class's deprecated version constants! They
    *             are used to identify the format of each previous version of this class.
    */
   private final static int VERSION_SECOND = VERSION_ORIGINAL + 1;

   /**
    * Version of the DrillDownParemeters class to be used when saving to a file. Rev if
    * data members are changed but ensure backwards compatibility.
    */
   private final static int VERSION_CURRENT = VERSION_SECOND + 1;

   /**
    * The version that save writes and readFields expects.
    */
   private final static int VERSION_LATEST = VERSION_CURRENT;

   /**
    * -1 marks an unset index or depth. A default or copied-from-null instance keeps these values.
    */
   private int groupDepth = -1;

   private int firstIndex = -1;

   private int secondIndex = -1;

   private boolean useSummary = false;

   private CrystalValue startValue = null;

   private FieldDefinition startField = null;

   private CrystalValue endValue = null;

   private FieldDefinition endField = null;

   private GroupPath groupPath = GroupPath.EMPTY;

   /**
    * Used only by load, which fills every field from the archive.
    */
   private DrillDownParameters ()
   {
      // NOP
   }

   /**
    * @param groupPath
    * @param firstIndex
    * @param secondIndex
    * @param sortField
    * @param sortValue
    * @param detailSortField
    * @param detailValue
    * @param useSummary
    */
   public DrillDownParameters (final GroupPath groupPath, final int firstIndex, final int secondIndex, final FieldDefinition sortField,
         final CrystalValue sortValue, final FieldDefinition detailSortField, final CrystalValue detailValue, final boolean useSummary)
   {
      // Depth is taken from the path length at construction. A later setGroupPath does not update
      // it.
      this.groupDepth = groupPath.getLength ();
      this.firstIndex = firstIndex;
      this.secondIndex = secondIndex;
      this.startField = sortField;
      this.startValue = sortValue;
      this.endField = detailSortField;
      this.endValue = detailValue;
      this.groupPath = groupPath;
      this.useSummary = useSummary;
   }

   /**
    * not public
    * 
    * @param params
    */
   DrillDownParameters (final DrillDownParameters params)
   {
      // A null source leaves all defaults in place. Otherwise fields, values and the path are
      // shared, not duplicated.
      if (params != null)
      {
         this.groupDepth = params.groupDepth;
         this.firstIndex = params.firstIndex;
         this.secondIndex = params.secondIndex;
         this.startField = params.startField;
         this.startValue = params.startValue;
         this.endField = params.endField;
         this.endValue = params.endValue;
         this.groupPath = params.groupPath;
         this.useSummary = params.useSummary;
      }
   }

   /**
    * Equality and hash use only the group path. Use matches for a comparison that also checks the
    * depth, both indices and the summary flag.
    */
   @Override
   public boolean equals (final Object other)
   {
      if (other == null)
         return false;
      if (!(other instanceof DrillDownParameters))
         return false;
      final DrillDownParameters otherParams = (DrillDownParameters) other;
      return (this.groupPath.equals (otherParams.groupPath));
   }

   @Override
   public int hashCode ()
   {
      return this.groupPath.hashCode ();
   }

   /**
    * Field definitions and values are not part of this comparison.
    */
   boolean matches (final DrillDownParameters other)
   {
      if (other == null)
         return false;
      if (this.groupDepth != other.groupDepth)
         return false;
      if (this.secondIndex != other.secondIndex)
         return false;
      if (this.firstIndex != other.firstIndex)
         return false;
      if (this.useSummary != other.useSummary)
         return false;
      if (!this.groupPath.equals (other.groupPath))
         return false;
      return true;
   }

   /**
    * @return groupDepth
    */
   public int getGroupDepth ()
   {
      return this.groupDepth;
   }

   /**
    * @return firstIndex
    */
   @Override
   public int getDrillLevel ()
   {
      return this.firstIndex;
   }

   /**
    * @param groupIndex
    */
   void setFirstIndex (final int groupIndex)
   {
      this.firstIndex = groupIndex;
   }

   /**
    * @return secondIndex
    */
   @Override
   public int getDrillIndex ()
   {
      return this.secondIndex;
   }

   /**
    * @param sortIndex
    */
   void setSecondIndex (final int sortIndex)
   {
      this.secondIndex = sortIndex;
   }

   /**
    * @return startValue
    */
   @Override
   public CrystalValue getDrillValue ()
   {
      return this.startValue;
   }

   /**
    * @return endValue
    */
   @Override
   public CrystalValue getDrillPreviousValue ()
   {
      return this.endValue;
   }

   /**
    * @return startField
    */
   @Override
   public FieldDefinition getDrillField ()
   {
      return this.startField;
   }

   /**
    * @return endField
    */
   @Override
   public FieldDefinition getDrillSortField ()
   {
      return this.endField;
   }

   /**
    * @return useSummary
    */
   @Override
   public boolean isDrillEnabled ()
   {
      return this.useSummary;
   }

   /**
    * A drill down target is considered valid if it has a drill path.
    * 
    * @return true
    */
   boolean isValid ()
   {
      // We always have a group path
      return true;
   }

   /**
    * Resets parameters to their default values.
    */
   void reset ()
   {
      // None yet.
   }

   /* (non-Javadoc)
    * @see com.jalrolor.reports.common.IDependeeChangedListener#onDependeeChanged(java.lang.Object, com.jalrolor.reports.common.ChangeType, java.lang.Object)
    */
   @Override
   public void onDependeeChanged (final Object sender, final ChangeType changeType, final Object data)
   {
      // Changes are ignored.
   }

   /* (non-Javadoc)
    * @see com.jalrolor.reports.reportdefinition.IDrillDownParameters#getDrillGroupPath()
    */
   @Override
   public GroupPath getDrillGroupPath ()
   {
      return this.groupPath;
   }

   void setGroupPath(GroupPath groupPath)
   {
      this.groupPath = groupPath;
   }

   /**
    * Saves the pending drill down to the report save file
    * 
    * @param saver the saver which is writing the report
    * @param reportDefinition the reportDefinition which is being saved
    * @throws SaveLoadException if a problem occurs which prevents continued saving
    * @throws ArchiveException if the data cannot be written into an outgoing archive
    */
   void save (final ITslvOutputRecordArchive saver, final IReportDefinition reportDefinition) throws SaveLoadException,
         ArchiveException
   {
      // We need the field manager to save Field Definition objects.
      final IFieldManager fieldManager = reportDefinition.getFieldManager ();
      // The write order below is the record layout. readFields must read in exactly the same
      // order.
      saver.writeRecordInfo (50, DrillDownParameters.VERSION_LATEST, 2);
      saver.writeInt (this.groupDepth);
      saver.writeTag (this.firstIndex);
      saver.writeTag (this.secondIndex);
      saver.writeBoolean (this.useSummary);

      fieldManager.writeField (this.startField, saver);
      // A missing field is written with ValueType.unknownType, so the value is still written and
      // read in the same format.
      final ValueType startType = (this.startField == null ? ValueType.unknownType : this.startField.getBaseValueType ());
      FieldDefinition.writeValue (this.startValue, saver, startType);
      fieldManager.writeField (this.endField, saver);
      final ValueType endType = (this.endField == null ? ValueType.unknownType : this.endField.getBaseValueType ());
      FieldDefinition.writeValue (this.endValue, saver, endType);

      // The path length is written first. The loop then runs to the length inclusive, writing
      // length + 1 tags; readFields reads the first of these before the path entries.
      saver.writeInt (this.groupPath.getLength ());
      final int groupPathLength = this.groupPath.getLength ();
      for (int i = 0; i <= groupPathLength; i++)
      {
         final int index = this.groupPath.getIndex (i);
         saver.writeTag (index);
      }
      saver.endRecord ();
   }

   /**
    * Load the pending drill down object in a DocumentLoader.
    * 
    * @param loader
    * @param reportDefinition
    * @return DrillDownParameters
    * @throws SaveLoadException
    * @throws ArchiveException
    */
   static DrillDownParameters load (final ITslvInputRecordArchive loader, final IReportDefinition reportDefinition)
         throws SaveLoadException, ArchiveException
   {
      final DrillDownParameters pending = new DrillDownParameters ();
      pending.readFields (loader, reportDefinition);
      return pending;
   }

   /**
    * Reads the drill down target fields from the loader.
    * 
    * @param loader the document loader which is reading the report
    * @param reportDefinition the report definition which is being loaded
    * @throws SaveLoadException if a problem occurs which prevents further loading
    * @throws ArchiveException if the data cannot be read from an incoming archive
    */
   private void readFields (final ITslvInputRecordArchive loader, final IReportDefinition reportDefinition)
         throws SaveLoadException, ArchiveException
   {
      final IFieldManager fieldManager = reportDefinition.getFieldManager ();

      // The returned record is kept so its size can choose the value format below.
      final RecordInfo record = loader.readRecordInfoAt (50, DrillDownParameters.VERSION_LATEST, 2);
      this.groupDepth = loader.readByte ();
      this.firstIndex = loader.readLength ();
      this.secondIndex = loader.readLength ();
      this.useSummary = loader.readBoolean ();

      this.startField = fieldManager.readField (loader);
      final ValueType startType = (this.startField == null ? ValueType.unknownType : this.startField.getBaseValueType ());
      final boolean isStartString = record.size >= DrillDownParameters.VERSION_CURRENT;
      this.startValue = FieldDefinition.readValue (loader, startType, isStartString);
      this.endField = fieldManager.readField (loader);
      final ValueType endType = (this.endField == null ? ValueType.unknownType : this.endField.getBaseValueType ());
      final boolean isDetailString = record.size >= DrillDownParameters.VERSION_CURRENT;
      this.endValue = FieldDefinition.readValue (loader, endType, isDetailString);
      final int gpSize = loader.readByte ();

      // skip the leading index
      loader.readLength();
      // A zero count maps to the shared GroupPath.EMPTY instead of a new empty path.
      if (gpSize == 0)
      {
         this.groupPath = GroupPath.EMPTY;
      }
      else
      {
         // Example: a count of 2 followed by tags 3 and 5 gives GroupPath [3, 5].
         int[] index = new int[gpSize];
         for ( int i = 0; i < gpSize; i++ )
         {
            index[i] = loader.readLength ();
         }

         this.groupPath = new GroupPath (index);
      }

      loader.endRecord ();
   }
}

package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.SortDirection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The definition for the details value grid.
 */
public class DetailValueGridDefinition extends StandardValueGridDefinition
                                       implements IGridDataProcessorKey
{

    // Calculate the value of this grid each time the record changes.
    boolean calculateValueOnChangeOfRecord;

    // Suppress blank values; with calculateValueOnChangeOfRecord off it means "for all records".
    boolean suppressBlank;

    // Kind of the grid, stored first in the archive.
    int gridType;

    // True while the loaded header carried no suppressBlank value.
    boolean hideEmpty;

    // One flag for each of the summary fields
    List<Boolean> summaryFieldFlags;

    // Sort data for the grid
    List<SortField> primarySortFields;
    /**
     * Secondary sort fields apply to the second grouping; getSortField reads them only when the
     * grid row index is 1.
     */
    List<SortField> secondarySortFields;

    // Group levels associated with the two possible groupings
    int firstGroupLevel;
    /**
     * Both levels stay 0 until setGroupLevel runs. A first level of 0 is taken to mean no level
     * has been set yet.
     */
    int secondGroupLevel;

    // When we are calculating value for each record
    // we will output the contents of this field for that record.
    FieldDefinition eachRecordField;

    /**
     * reservedList and reservedField are set up in the constructor but never read or written by
     * the code in this class.
     */
    List reservedList;

    FieldDefinition reservedField;

    /**
     * An internal constructor.
     *
     * @param rtc the owner of this object.
     */
    DetailValueGridDefinition(ReportDefinitionModel rtc)
    {
        // The base class is built first, so its lists (summaryFields, groupOptions) exist before
        // any override here touches them.
        super(rtc);

        // The default has both calculateValueOnChangeOfRecord and suppressBlank off.
        // isOnChangeOfCondition reports that combination as true.
        calculateValueOnChangeOfRecord = false;
        suppressBlank = false;
        summaryFieldFlags = new ArrayList<Boolean>();

        primarySortFields = new ArrayList<SortField>();
        secondarySortFields = new ArrayList<SortField>();

        firstGroupLevel = 0;
        secondGroupLevel = 0;

        eachRecordField = null;

        reservedList = new ArrayList();
        reservedField = null;
    }

    /** This method overrides the same method in {@link StandardValueGridDefinition StandardValueGridDefinition}.
     */
    @Override
    void reset() {
        // reset all the group options
        clearGroupOptions();
        // reset all sort fields;
        clearPrimarySortFields();
        clearSecondarySortFields();

        // setEachRecordField goes through changeReference, so the old field's reference is
        // released rather than just overwritten.
        setEachRecordField(null);

        // The overrides above run first, so sort fields let go of their summary fields before the
        // base class clears the summary list.
        super.reset();
    }

    public void addSummaryField(SummaryFieldDefinition summaryField,    // this summary
                                boolean isTrue)                         // value 0 or 1
    {
        // The base class may decline the add. The flag is appended only when the summary list has
        // actually grown, which keeps one flag per summary field.
        super.addSummaryField(summaryField);  // let base class handle summary

        // Add corresponding summaryFieldFlags entry
        if (summaryFields.size() > summaryFieldFlags.size())
            summaryFieldFlags.add(new Boolean(isTrue));
    }

    /**
     *  Adds a summary field to this value grid.
     *

     @param summaryField The new summary field.
     */
    @Override
    public void addSummaryField(SummaryFieldDefinition summaryField)
    {
        // A summary added without a flag gets false, so flag i always lines up with summary i.
        super.addSummaryField(summaryField);  // let base class handle summary

        // Add corresponding summaryFieldFlags entry
        if (summaryFields.size() > summaryFieldFlags.size())
            summaryFieldFlags.add(new Boolean(false));
    }

    /**
     *  Removes the summary field.

     @param index the index of the summary field to be removed

     */
    @Override
    public void removeSummaryField (int index)
    {
        // Flags are index-parallel to summaryFields, so the same index is removed from both lists.
        super.removeSummaryField (index);
        // Remove corresponding summaryFieldFlags entry
        // Actually removes item at array index, shifting subsequent elements left
        summaryFieldFlags.remove (index);

        return;
    }

    /**
     *  Clears the summary field list.
     */
    @Override
    public void clearSummaryFields()
    {
        // Clearing both lists keeps their lengths equal. addSummaryField relies on that when it
        // compares the two sizes.
        super.clearSummaryFields();
        summaryFieldFlags.clear();
    }

    /**
     *  Overrides the superclass definition to remove the Original GroupOption,
     *  and associate the new GroupOption with the Group Sort Location that the
     *  Original GroupOption was associated with.
     *
     @param index Index position in the list of the original GroupOption
     @param newGroupOption The new GroupOption that will be associated with the Group Sort Level
                           relevant to the original GroupOption.
     */
    @Override
    void setGroupOption(int index, GroupOptions newGroupOption)
    {
        // A detail grid holds at most two groupings, index 0 and index 1.
        if (index > 1)
        {
          CrystalAssert.ASSERT (false, "index > 1");
          return;
        }

        assert newGroupOption != null;

        // Associate a group sort level only if there has already been a
        // group level established.
        if (firstGroupLevel != 0)
        {
            // Index 0 takes the first level and index 1 the second. For example, setGroupLevel(3)
            // gives levels 6 and 7.
            int groupLevel = (index == 0) ? firstGroupLevel : secondGroupLevel;

            // set the group sort level for the new group options.
            newGroupOption.initialize(GroupType.DETAIL_VALUE_GRID_TYPE, groupLevel, definition,true);
        }

        // Recycle the original group options and put newGroupOption in its place
        GroupOptions originalGroupOption = groupOptions.get (index);
        // The replaced options are marked not in use and recycled before the slot is overwritten.
        // After this, this grid no longer holds them.
        originalGroupOption.setMastCopy(false);
        originalGroupOption.reset();

        // The list keeps its length, so the group at the other index keeps its level.
        groupOptions.set (index, newGroupOption);

        return;
    }

    /**
     *  Adds the grouping option set to the grid.

     @param groups A GroupOptions object representing group option settings
     */
    @Override
     void addGroupOption(final GroupOptions groups)
    {
        // At most two groupings are allowed. With assertions off, a third one is silently ignored.
        CrystalAssert.ASSERT (groupOptions.size() < 2,  "Failed Assert: groupOptionsList.size () < 2");
        // If we are already at max then bad things are happening
        if (groupOptions.size () >= 2)
            return;

        // Clone new GroupOptions object to use as new member
        GroupOptions groupOption = new GroupOptions (groups);

        // Associate a group sort level only if there has already been a
        // group level established
        if (firstGroupLevel != 0)
        {
            // The level depends on position: the first added group gets firstGroupLevel and the
            // second gets secondGroupLevel.
            int groupLevel = groupOptions.size () == 0 ? firstGroupLevel : secondGroupLevel;
            groupOption.initialize(GroupType.DETAIL_VALUE_GRID_TYPE, groupLevel, definition,true);
        }

        // A copy is stored, so later changes to the caller's object do not reach this grid.
        groupOptions.add(groupOption);  // Add copy of new GroupOptions to our list
    }

    /**
     * Remove the group option from position index in the Value grid
     * @param index the position of the Group option in the grid
     */
    @Override
     void removeGroupOption(int index)
    {
         // Actually removes grouping at index, shifting subsequent elements left
         // Recycle the original group options
         GroupOptions remove  = groupOptions.remove (index);

         // The group that shifts into a removed slot keeps the level it had. Levels are reassigned
         // only by setGroupLevel.
         remove.reset();

        return;
    }

    /**
     * Format: a count, then that many summary-field indexes, then that many sort fields in the
     * same order. The i-th index binds to the i-th sort field.
     */
    void loadSortFields(IInputArchive ia, List<SortField> sortFieldList) throws SaveLoadException, ArchiveException
    {
       // A count of zero reads nothing further.
       int number = ia.loadInt32();
       List<SummaryFieldDefinition> tempsummaryField = new ArrayList<SummaryFieldDefinition>();

       for (int i=0; i < number; i++)
       {
           // Indexes refer to summaryFields as loaded so far. load reads the summaries before the
           // sort fields for this reason.
           int index = ia.loadInt32();
           // the index points to a summary field in the list
           if( (index < 0) || (index >= summaryFields.size ())  )
           {
              assert false ; // need to know this if it happens
           }
           // we will keep track of those summary fields
           tempsummaryField.add(summaryFields.get(index));
       }
       // The sort fields are stored without their field, so the field is attached here from the
       // index table read above.
       for (int i=0; i < number; i++)
       {
           // read the sortfield from the stream
           SortField newSortField = SortField.load(ia,getDefinition());

           // set the actual SummaryField to the Sort Field
           newSortField.setField(tempsummaryField.get(i));
           sortFieldList.add (newSortField);

       }
    }

   /**
    * This writes the layout loadSortFields reads: the count, the indexes, then the field-less sort
    * fields.
    */
   void saveSortFields(IOutputArchive oa,  List sortFieldList) throws SaveLoadException, ArchiveException
   {
       int sortFieldCount = sortFieldList.size ();
       oa.storeInt32(sortFieldCount);
       // store the index of each sort field's summary field in the summary field list
       for (int i = 0; i < sortFieldCount; i++)
       {
           SortField sortField = (SortField) sortFieldList.get (i);
           FieldDefinition field=sortField.getField();
           // indexOf gives -1 if the field is not a summary of this grid. That value is written
           // as-is.
           int index = summaryFields.indexOf(field);
           oa.storeInt32(index);
       }
       // we have stored the index, now we must store the rest of the contents.
       for (int i = 0; i < sortFieldCount; i++)
       {
           SortField sortField = (SortField) sortFieldList.get (i);
           FieldDefinition field=sortField.getField();
           // The field is detached during the save so the sort field is written without it, since
           // its link is carried by the index table. It is put back afterwards.
           sortField.setField(null);
           try
           {
               sortField.save(oa,getDefinition());
           }
           finally
           {
               sortField.setField(field);
           }
       }
   }


    /**
     * Save the object using the OutputArchive
     * @param oa The output archive that will receive a streamed representation of this object.
     */
    @Override
     void save(IOutputArchive oa) throws SaveLoadException, ArchiveException
    {

           // The write order here must match load exactly: grid type, groups, summaries,
           // per-record flag, primary and secondary sorts, flags, suppressBlank, each-record
           // field.
           oa.storeInt32(gridType);
        oa.storeInt32(groupOptions.size());
        for (int i = 0; i < groupOptions.size(); i++)
        {
            GroupOptions groupOptions1 = groupOptions.get(i);
            groupOptions1.save(oa);
        }

        // Summaries are written before the sort fields because the sort-field indexes point into
        // this list when it is read back.
        oa.storeInt32(summaryFields.size());
        for (int i = 0; i < summaryFields.size(); i++)
        {
            SummaryFieldDefinition summaryFieldDefinition =
                summaryFields.get(i);
            summaryFieldDefinition.saveSummaryData(oa);
        }

        oa.storeBoolean(calculateValueOnChangeOfRecord);
        // write out the sort fields order
        saveSortFields(oa,primarySortFields);
        saveSortFields(oa,secondarySortFields);

        // --- Summary Field Flags
        int summaryFlagCount = Math.min (summaryFieldFlags.size (), summaryFields.size ());
        oa.storeInt32(summaryFlagCount);
        for (int i = 0; i < summaryFlagCount; i++)
            oa.storeBoolean( summaryFieldFlags.get (i).booleanValue ());

        oa.storeBoolean(suppressBlank);

        // A boolean presence marker goes first, so load knows whether a field follows.
        boolean nullEachRecordField = eachRecordField == null;
        oa.storeBoolean(nullEachRecordField);
        if (!nullEachRecordField)
            eachRecordField.saveTo(oa);   // save the each record field
    }

    /**
     * Load the object from the InputArchive
     * @param ia The InputArchive from which to read the streamed representation of this object.
     */
    @Override
    public void load(IInputArchive ia) throws SaveLoadException, ArchiveException
    {
          {
            // Each read below mirrors a write in save, in the same order.
            gridType = ia.loadInt32();
        }

        int i;

        IFieldManager fm = getDefinition().getFieldManager()  ;
        int numGroupOptions = ia.loadInt32();
        for (i = 0; i < numGroupOptions; i++)
        {
            GroupOptions groupOptions1 = new GroupOptions(getDefinition());
            groupOptions1.load(ia,fm);
            // addGroupOptions copies its argument and ignores anything beyond two groupings.
            addGroupOption(groupOptions1);
        }

        int numSummaryFieldDefinitions = ia.loadInt32();
        for (i = 0; i < numSummaryFieldDefinitions; i++)
        {
            SummaryFieldDefinition summaryFieldDefinition =
                SummaryFieldDefinition.readSummaryField(ia, this, (FieldDefinitionArchiver) fm);
            // addSummaryField appends a false flag for each summary. Those flags are replaced by
            // the stored ones read later.
            addSummaryField(summaryFieldDefinition);
        }

        // This must be read before the each-record field is set, because setEachRecordField
        // asserts that it is true whenever a field is given.
        calculateValueOnChangeOfRecord = ia.loadBoolean();

        // Import sort field ordering

        loadSortFields(ia,primarySortFields);
        loadSortFields(ia,secondarySortFields);


        // --- Summary Field Flags
        int numSummaryFieldFlags = ia.loadInt32();
        // The provisional false flags added by addSummaryField are discarded in favour of the
        // stored ones.
        summaryFieldFlags.clear ();
        for (i = 0; i < numSummaryFieldFlags; i++)
            summaryFieldFlags.add(new Boolean(ia.loadBoolean()));

        suppressBlank = ia.loadBoolean();

        boolean nullEachRecordField = ia.loadBoolean();
        // load expects a freshly constructed grid with no each-record field yet.
        assert eachRecordField == null;
        if (!nullEachRecordField)
            setEachRecordField( fm.loadField(ia, null));

    }

    /**
     * Save out the Value Grid Definition to the archive
     *
     @param oa The output archive that will receive a streamed representation of this object.

     @param rc ReportDefinitionModel that defines the context
     */
    @Override
    void writeRecord(ITslvOutputRecordArchive oa, ReportDefinitionModel rc)
        throws SaveLoadException, ArchiveException
    {
        // The header record holds the counts, flags and each-record field. The summaries, groups
        // and sort records follow as separate records, in the order readRecords expects.
        oa.startRecord(8713, 3072, 4);
           FieldManagerBase reg = (FieldManagerBase)definition.getFieldManager();
        assert reg != null;
        // Only the counts are written here. The objects themselves follow after endRecord.
        oa.storeInt32(summaryFields.size ());
        oa.storeInt32(groupOptions.size ());

        oa.storeBoolean(calculateValueOnChangeOfRecord);

        // readRecords reads this value and discards it.
        oa.storeBoolean(true);

        int numSummaryFieldFlags = summaryFieldFlags.size ();
        // The flag count is stored as an unsigned 16-bit value and each flag as a 32-bit integer,
        // 1 or 0, not as a boolean.
        oa.storeInt16u(numSummaryFieldFlags);
        for (int i = 0; i < summaryFieldFlags.size (); i++)
            oa.storeInt32(summaryFieldFlags.get (i).booleanValue() ? 1 : 0);

        oa.storeBoolean(suppressBlank);

        // Written last in the header. Older headers that end earlier are handled by readRecords
        // through its bytes-left checks.
        reg.writeFieldRef(eachRecordField, oa);
        oa.endRecord();

        // The objects are written in the order summaries, groups, primary sorts, secondary sorts.
        // readRecords reads them back in that order.
        int i;

        for (i = 0; i < summaryFields.size (); i++)
        {
            SummaryFieldDefinition sfieldDefn = getSummaryField(i);
            sfieldDefn.writeRecord(oa);
        }

        for (i = 0; i < groupOptions.size (); i++)
        {
            GroupOptions groupOptions1 = (GroupOptions) getGroupOptions (i);
            groupOptions1.saveGroupOptions(oa, rc);
        }

        // Save Sort Field ordering
        saveSortFieldRecords(oa, rc, primarySortFields, summaryFields);
        // The secondary sort block must follow the primary one, since readRecords binds the first
        // block it reads to primarySortFields.
        saveSortFieldRecords(oa, rc, secondarySortFields, summaryFields);

        // Save End Marker
        oa.startRecord(8714, 3072, 4);
        // This empty record closes the grid. readRecords consumes it last.
        oa.endRecord();
    }

    /**
     * Static method that saves the orderings for the primary and secondary sort fields
     *
     * @param oa The output archive that will receive a streamed representation of this object.
     * @param rc The report context.
     * @param sortFields The list of sortfields to write out.
     * @param summaryFields The list of summaryfields the sort fields refer to.
     */

    public static void saveSortFieldRecords(    ITslvOutputRecordArchive oa,
                                                IReportDefinition rc,
                                                List sortFields,
                                                List summaryFields)
        throws SaveLoadException, ArchiveException
    {
        // Save the Index Order
        oa.startRecord(8681, 3072, 4);
        // The count is written as unsigned 16 bits, so more than 65535 sort fields cannot be
        // represented.
        int size = sortFields.size ();
        oa.storeInt16u(size); // Add 2 bytes for storing count
        for (int index = 0; index < size; index++)
        {
            SortField sortField = (SortField) sortFields.get (index);
            assert (sortField != null);

            FieldDefinition matchingSummaryFieldDef = sortField.getField();
             assert matchingSummaryFieldDef != null;

            // The index is narrowed to 16 bits and written signed. A field missing from the list
            // gives -1.
            short summaryIndexPos = (short) summaryFields.indexOf(matchingSummaryFieldDef);
            CrystalAssert.ASSERT(summaryIndexPos!=-1, "SummaryField not in summaryFields");
            oa.storeInt16s(summaryIndexPos);
        }
        oa.endRecord();  // End Grid Element Order

        // Now make a pass through the list and save out info for each sortfield object
        for (int index = 0; index < size; index++)
        {
            SortField sortField = (SortField) sortFields.get (index);
            assert (sortField != null);
            // clear the field of the sortField object while it is saved
            FieldDefinition matchingSummaryFieldDef = sortField.getField();
            // The field is detached so the summary is not written a second time inside the sort
            // record. It is restored right after.
            sortField.setField(null);
            try
            {
                sortField.saveRecord(oa,  rc);
            }
            finally
            {
                sortField.setField(matchingSummaryFieldDef);
            }
        } // end for

        // Finally, save endmarker
        oa.startRecord(8682, 3072, 1);
        oa.endRecord();
    }

    /**
     *  Read in the value grid definition stored in the archive.
     *
     @param ia The input archive from which to read a streamed representation of this object.
      @param rc ReportDefinitionModel that defines the context

     */

    void readRecords(ITslvInputRecordArchive ia, ReportDefinitionModel rc)
        throws SaveLoadException, ArchiveException
    {
        // The header record is assumed to be already open. Only its body is read here.
        assert rc != null;

         // Fetch registry object
           FieldManagerBase reg = (FieldManagerBase)rc.getFieldManager();
           assert reg != null;

        // These are only counts. The objects themselves are read after this header record is
        // finished.
        int summaryFieldCount = ia.loadInt32();
        int groupOptionsCount  = ia.loadInt32();

        // Each optional part is read only if the record still has bytes left. Shorter headers
        // written by older formats fall back to defaults.
        if( ia.getNBytesLeftInRecord() > 0 )
        {
            calculateValueOnChangeOfRecord = ia.loadBoolean();
            // This matches the constant true written by writeRecords. The value is not used.
            ia.loadBoolean();
        }

        // Cleared once here so the flags come from this record alone.
        summaryFieldFlags.clear ();


        // If the header has no flag array, one false flag is added per summary. That keeps the
        // flags aligned with summaryFieldCount.
        if( ia.getNBytesLeftInRecord() > 0 )
        {
            int arraySize = ia.loadInt16u();
            for ( int i = 0; i < arraySize; i++)
            {
                Boolean flagToAdd;
                // Any non-zero value counts as true, not just 1.
                int integerFlag = ia.loadInt32();
                if (integerFlag == 0)
                {
                    flagToAdd = new Boolean(false);
                }
                else
                {
                    flagToAdd = new Boolean(true);
                }
                summaryFieldFlags.add(flagToAdd);
            }
        }
        else
        {
            // one false flag for each summary field
            for ( int i = 0; i < summaryFieldCount; i++)
            {
                summaryFieldFlags.add(new Boolean(false));
            }
        }

        // hideEmpty stays true only when the header carries no suppressBlank value.
        hideEmpty = true;
        if( ia.getNBytesLeftInRecord() > 0 )
        {
            suppressBlank = ia.loadBoolean();
            hideEmpty = false;
        }

        if( ia.getNBytesLeftInRecord() > 0 )
        {
            FieldDefinition each = null;
            each = reg.readFieldRef(ia);
            // A freshly constructed grid has no each-record field yet. A second assignment here
            // would indicate a repeated read.
            CrystalAssert.ASSERT(eachRecordField == null, "Failed Assert: eachRecordField == null");
            setEachRecordField(each);
        }

        // skip the rest and continue with the next record...
        ia.skipRestOfRecord();

        // read in summary field definitions
        for (int j = 0; j < summaryFieldCount; j++)
        {
            SummaryFieldDefinition summaryFieldDefinition =
                SummaryFieldDefinition.load(ia, reg, new ArrayList(), true);

            // The grid is set on each summary before it is added to this grid.
            summaryFieldDefinition.setDetailValueGrid(this);
            // Each summary gets a false flag only if the flag list is shorter than the summary
            // list. Flags read above are therefore kept.
            addSummaryField(summaryFieldDefinition);
        }

        // Read in GroupOption object
        for (int i = 0; i < groupOptionsCount; i++)
        {
            GroupOptions groupOptions = new GroupOptions(rc);
            groupOptions.loadRecord(ia, rc, null);
            groupOptions.refresh();
            // The options go straight into the list, so the two-group limit in addGroupOptions
            // does not apply here and no group level is assigned.
            this.groupOptions.add(groupOptions);
        }

        // Import sort field ordering
        loadSortFieldRecords(ia,rc,primarySortFields,summaryFields, 8714);
        loadSortFieldRecords(ia,rc,secondarySortFields,summaryFields, 8714);

        // This is the end marker for the value grid
        ia.loadNextRecord(8714, 3072, 8704);
        ia.skipRestOfRecord();
    }

    /**
     * fromArchive
     * Create an instance of this class using an ArchiveInputStream
     *
     @param ia The input archive from which to read a streamed representation of this object.
     @param rc ReportDefinitionModel for the report
     @return new object of this class

     */
     static DetailValueGridDefinition fromArchive(ITslvInputRecordArchive ia, ReportDefinitionModel rc)
        throws SaveLoadException, ArchiveException
    {
        // readRecords needs a fresh instance. It asserts that no each-record field is set yet.
        DetailValueGridDefinition entry = new DetailValueGridDefinition(rc);
        entry.readRecords(ia, rc);
        return entry;
    }

     /**
     * loadSortFieldRecords
     *
     * Static method to restore the orderings for the primary and secondary sort fields
     *
     * @param ia The input archive that that provides a streamed representation of the object.
     * @param rc The report context.
     * @param sortFields The list of sortfields to load up
     * @param summaryFields The list of summary field definitions to assign the sortfield definitions to.
     * @param relatedRecordType The record type that should be doing the checking when we are done.
     */

    public static void loadSortFieldRecords( ITslvInputRecordArchive ia,
                                                IReportDefinition rc,
                                             List<SortField> sortFields,
                                             List<SummaryFieldDefinition> summaryFields,
                                             int relatedRecordType)
      throws SaveLoadException, ArchiveException
    {
        // Read the Index Order
        ia.loadNextRecord(8681, 3072, relatedRecordType);
        //Get the number of indexes stored
        int size = ia.loadInt16u();

        List<SummaryFieldDefinition> tempsummaryField = new ArrayList<SummaryFieldDefinition>();

        for (int i = 0; i < size; i++)
        {
            // Indexes are read as signed 16-bit values, matching saveSortFieldRecords.
            int index = ia.loadInt16s();
            CrystalAssert.ASSERT(index >= 0 && index < summaryFields.size(),
             "Failed Assert: index >= 0 && index < summaryFields.size ()");
            // The summaries are collected first because the sort records come after the whole
            // index record. Entry i belongs to sort field i.
            tempsummaryField.add(summaryFields.get(index));
        }
        // skip the rest and continue with the next record...
        ia.skipRestOfRecord();

        // Now read in the items, read the sortfields from the stream
        for (int i = 0; i < size; i++)
        {
            SortField sortFld = SortField.loadRecord(ia, rc);
            // The sort field was saved without its field, so its summary is reattached from the
            // index table.
            sortFld.setField(tempsummaryField.get(i));
            sortFields.add(sortFld);
        }
        // The closing record of the sort block; it is consumed so the next block starts cleanly.
        ia.loadNextRecord(8682, 3072, relatedRecordType);
        ia.skipRestOfRecord();
    }

      /**
     * Return type of specific value grid
     */
    @Override
     public ValueGridType getType()
    {
        return ValueGridType.DETAIL;
    }

    /**
     * A simple detail grid has exactly one summary plus either a single grouping or per-record
     * calculation.
     */
    @Override
     public boolean isSimpleDetail()
    {
        int groupCount = getGroupOptionsCount();
        int summaryCount = getSummaryCount();
        boolean calculateOnEachRecord = isCalculateOnEachRecord();
           return (groupCount == 1 || calculateOnEachRecord) && summaryCount == 1;
    }
     /**
      * Returns <code>true</code> if this <code>ValueGridDefinition</code> contains a special summary field (like a percentage)
      * false otherwise
      */
     boolean containsSpecialSummary()
    {
        for( int i = 0; i < summaryFields.size(); i++)
        {
                SummaryFieldDefinition summaryFieldDefinition = summaryFields.get(i);
                if(summaryFieldDefinition != null && summaryFieldDefinition.isPercentage())
                return true;
        }

        return false;
    }


    /**
     *  Set group levels for two possible groupings associated with
     *  this grid.
     *
      @param groupLevel The index from which the two Group Levels of this grid are derived.
     */
    @Override
    void setGroupLevel(int groupLevel)
    {
        // Each grid owns two adjacent levels. For example, groupLevel 2 gives levels 4 and 5, so
        // grids never share a level.
        firstGroupLevel = 2 * groupLevel;
        secondGroupLevel = 2 * groupLevel + 1;

        int listSize = groupOptions.size ();

        // Only the first two groupings are ever assigned a level.
        CrystalAssert.ASSERT(listSize <= 2, "Failed Assert: listSize <= 2");

        for (int i = 0; i < listSize; i++)
        {
            int glev =  (i == 0) ? firstGroupLevel : secondGroupLevel;

            GroupOptions gop = (GroupOptions) getGroupOptions(i);

            // set the group sort level for the group options.
            gop.initialize(GroupType.DETAIL_VALUE_GRID_TYPE,
                                           glev, definition,
                                           true);
        } // end for

        return;
    }

   /**
     * Sets the grid grouping type.
     *
     @param gt The <code>GridDimensionGroupingType</code> type.
     */
    public void setGroupingType(GridDimensionGroupingType gt)
    {
        // The three grouping types are mutually exclusive. Each one sets both flags, and
        // isOnChangeOfRecord, isForAllRecords and isOnChangeOfCondition are read back from them.
        // An unmatched type leaves both flags as they are.
        if(gt == GridDimensionGroupingType.ON_CHANGE_OF_CONDITION_FIELD)
        {
            calculateValueOnChangeOfRecord = false;
            suppressBlank = false;
        }
        else if(gt == GridDimensionGroupingType.FOR_ALL_RECORDS)
        {
            calculateValueOnChangeOfRecord = false;
            suppressBlank = true;
        }
        else if(gt == GridDimensionGroupingType.FOR_EACH_RECORD)
        {
            // The per-record flag must be set before setEachRecordField is called with a non-null
            // field.
            calculateValueOnChangeOfRecord = true;
            suppressBlank = false;
        }
    }

    /**
     * Whether the summary at the given index gives a numeric value.
     *
     * @param index the summary index
     * @return true if that summary's value type is numeric
     */
    public boolean isNumericValue(int index)
    {
        SummaryFieldDefinition summary = getSummaryField(index);
        return summary != null && summary.getValueType().isNumeric();
    }

      /**
     * Fetch a state flag indicating whether the value of each summary field is calculated for each record.
     *
     @return Whether the value of each summary field is calculated for each record.
     */
    public boolean isCalculateOnEachRecord()
    {
        return calculateValueOnChangeOfRecord;
    }



     /**
     * Returns number of summary field flags (true or false) in the list
     * @return number of summary field flags in the list
     */
    public int getSummaryFieldFlagCount()
    {
        return summaryFieldFlags.size();
    }

    /**
     * return true if this object contains enough data to perform
     * an action. false otherwise.
     *
     @return a boolean
     */
    @Override
    public boolean isComplete()
    {
        // A grid that is neither per-record nor for-all-records groups on a condition field, so it
        // needs at least one grouping.
        if (!isForEachRecord() && !isForAllRecords())
        {
            if (groupOptions.size() <= 0)
            {
                return false;
            }
        }
        return super.isComplete();
    }

    /**
     * getSummaryFieldFlag
     * Get true-false flag associated with specified summary field in
     * value grid
     * @param summaryFieldIndex Index into summary field flag list
     * @return flag associated with summary field
     */
    public boolean getSummaryFieldFlag(int summaryFieldIndex)
    {
        // The index must be within the flag list. A bad index throws from the list.
        return summaryFieldFlags.get(summaryFieldIndex).booleanValue();
    }

    /**
     *
     * @param flagState The flag setting
     * Sets the flag associated with specified summary flag
     */
    public void setSummaryFieldFlag(int summaryFieldIndex, boolean flagState)
    {
        summaryFieldFlags.set(summaryFieldIndex,new Boolean(flagState));
    }


     /**
     * Replaces the primary sort field at <code>index</code>.
     *
     * @param index The field's index.
     * @param newSortField The new <code>SortField</code>.
     */
    void setPrimarySortField(final int index, final SortField newSortField)
    {
       // Only index 0 may be replaced. The list must already have that element, or set throws.
       assert (index==0 && primarySortFields!= null);

       SortField oldSortField = primarySortFields.set (index, newSortField);

       // clearField detaches the summary from the sort field being replaced.
       if (oldSortField != null)
           oldSortField.clearField();  // Pull field out from under sort field.
    }

    /**
     * Replaces the secondary sort field at <code>index</code>.
     *
     * @param index The field's index.
     * @param newSortField The new <code>SortField</code>.
     */
    void setSecondarySortField(final int index,final SortField newSortField)
    {
       assert (index==0 && secondarySortFields != null);

       SortField oldSortField = secondarySortFields.set (index, newSortField);

       if (oldSortField != null)
           oldSortField.clearField();
    }


    /**
     * Removes all primary sort fields, clearing the field of each.
     */
     void clearPrimarySortFields()
    {
        Iterator iter = primarySortFields.iterator();
        while (iter.hasNext())
        {
            SortField sortField = (SortField)iter.next();
            // The sort field is removed from the list first, then its field is cleared, so the
            // list never holds a field-less entry.
            iter.remove();
            sortField.clearField();
        }
    }

     void clearSecondarySortFields()
    {
        Iterator iter = secondarySortFields.iterator();
        while (iter.hasNext())
        {
            SortField sortField = (SortField)iter.next();
            iter.remove();
            sortField.clearField();
        }
    }

    /**
     * getSortField
     *
     * Get the Sort Field of the values box by the index value
     * @param gridrowindex The value box for which to return sort order, only the first 2
     * value boxes can have sort orders
     * @param sortFieldIndex The index of the sort field in the primary or secondary
     * value box
     * @return SortField or null if no such sort field exists
     */

       public SortField getSortField(int gridrowindex, int sortFieldIndex)
    {
        // A sort field is returned only for a grouping that exists. Index 0 maps to primary and
        // index 1 to secondary, and anything else gives null.
        if (gridrowindex < 0 || gridrowindex >= getGroupOptionsCount())
        {
            return null;
        }
        SortField sortField = null;
        if (gridrowindex == 0)
        {
            sortField = getPrimarySortField(sortFieldIndex);
        }
        else if (gridrowindex == 1)
        {
            sortField = getSecondarySortField(sortFieldIndex);
        }
        return sortField;
    }

     /**
     *
     * Returns number of primary sort fields in the list
     *
     * @return primary sort Field count
     */
     public int getPrimarySortFieldCount()
    {
        return primarySortFields.size ();
    }

     /**
     * Returns <code>primary</code> <code>SortField</code>.
     * @param sortFieldIndex The index position of the <code>primary</code> sort field.
     * @return The <code>SortField</code> that matches the index sent in.
     */
     public SortField getPrimarySortField(int sortFieldIndex)
    {
        // Only the upper bound is checked. A negative index throws from the list.
        if (sortFieldIndex >= primarySortFields.size ())
        {
            return null;
        }

        // return the object at index
        return (primarySortFields.get(sortFieldIndex));
    }

     /**
     * Add a (Primary) sortField to the value field box
     *
     * @param sortField
     * the sortField to add
     */
     public void addPrimarySortField(SortField sortField)
    {
        // add object to list
        primarySortFields.add (sortField);
    }

     /**
     *
     * Returns number of secondary sort fields in the list
     *
     * @return secondary sort Field count
     *
     */
     public int getSecondarySortFieldCount()
    {
        return secondarySortFields.size();
    }

     /**
     * Return the secondary sort field
     * @param sortFieldIndex the index of the sort field
     * @return the sortField at the index requested
     */

     public SortField getSecondarySortField(int sortFieldIndex)
    {
        // Only the upper bound is checked. A negative index throws from the list.
        if (sortFieldIndex >= secondarySortFields.size())
        {
            return null;
        }

        // return the object at index
        return (secondarySortFields.get(sortFieldIndex));
    }

     /**
     * addSecondarySortField to the value field box
     *
     * @param sortField the sortField to add
     */

     public void addSecondarySortField(SortField sortField)
    {
        // add object to list
        secondarySortFields.add (sortField);
    }

     /**
      * Set the field to output each time the record changes.
      */
     public void setEachRecordField(FieldDefinition field)
    {
        // An each-record field may be set only while per-record calculation is on. null is always
        // allowed.
        CrystalAssert.ASSERT(field == null || calculateValueOnChangeOfRecord == true, "Failed Assert: field == null || calculateValueOnChangeOfRecord == true");
        // changeReference keeps reference tracking consistent and returns the field to store,
        // which may be null.
        eachRecordField = FieldDefinition.swapDependee(eachRecordField, field, this);
    }

     /**
      * Sets the field the grid groups on: the each-record field while the grid is calculated for
      * each record, else the condition field of its first grouping (a grouping is added when it
      * has none). A grid for all records has no such field.
      */
     public void setConditionField(FieldDefinition field)
    {
        if (isForEachRecord())
        {
            setEachRecordField(field);
        }
        else if (isOnChangeOfConditionField())
        {
            if (groupOptions.size() == 0)
            {
                GroupOptions newOptions = new GroupOptions(getDefinition());
                newOptions.setConditionField(field);
                addGroupOption(newOptions);
            }
            else
            {
                groupOptions.get(0).setConditionField(field);
            }
        }
    }

     /**
      * Whether blank values are suppressed in the grid.
      */
     public boolean isSuppressBlank()
     {
         return suppressBlank;
     }

     /**
      * Get the field to output each time the record changes.
      * null if no such field has been specified.
      * @return FieldDefinition
      */
     public FieldDefinition getEachRecordField()
    {
        return eachRecordField;
    }


     /**
     * Determine if a Value Grid should be considered a Standard Value Grid
     * @return true if the grid is standard.
     */
    @Override
     public boolean isStandard()
    {
        // A report with record sort fields makes the grid non-standard, whatever its contents.
        if(definition.getSortFields().size() != 0)
            return false;

        // Determine if any grouping or sorting is done
        int c = groupOptions.size ();
        for( int i = 0; i < c; i++)
        {
            GroupOptions go = (GroupOptions) getGroupOptions(i);
            if (go.isSuppressOthersGroup())
              return false;
        }

        // Standard grids do not support the use of diagonal fields in the groups on the grid
        for( int i = 0, numGroups = getGroupOptionsCount (); i < numGroups; i++ )
        {
          FieldDefinition groupField = getGroupOptions(i).getConditionField();
          if( groupField != null && groupField.isDiagonal() )
            return false;
        }

        // Standard grids do not support the use of diagonal fields in the summaries on the grid
        for( int i = 0, numSummaries = summaryFields.size (); i < numSummaries; i++ )
        {
          SummaryFieldDefinition summaryField = summaryFields.get(i);
          Set dependencies = new HashSet();
          // The dependency set can include the summary itself, so that entry is skipped. Only the
          // fields it depends on are checked for diagonal use.
          FieldDefinition.addDependencies(summaryField, dependencies, new DependencyFieldSetOptions());
          for( Object objectDependency : dependencies )
          {
              assert objectDependency instanceof FieldDefinition;
              FieldDefinition fd = (FieldDefinition) objectDependency;
              if (!fd.equals(summaryField) && fd.isDiagonal())
                  return false;
          }
        }

        // Special summaries (like percentages) are not standard
        if(containsSpecialSummary())
            return false;
        if( eachRecordField != null && eachRecordField.isDiagonal() )
            return false;

        return true;
    }

    /**
     *
     * @param fieldSet  The set of dependencies to which any dependencies of this object are to be added
     * @param options   The options used to control the process of collecting dependencies for this object
     */
    @Override
    public void collectDependencies(Set<FieldDefinition> fieldSet, DependencyFieldSetOptions options)
    {
        super.collectDependencies(fieldSet, options);

        // The each-record field may be null. Its dependencies are added on top of those collected
        // by the base class.
        FieldDefinition.addDependencies(eachRecordField, fieldSet, options);
    }

    /**
     * Add a GroupOptions to this value grid.
     * @param groupOptionsDescription the GroupOptions description
     */
    public void addGroupOptionsFromDescription(GroupOptionsDescription groupOptionsDescription)
    {
        GroupOptions groupOptions = new GroupOptions(getDefinition());
        groupOptions.copyFromOptions(groupOptionsDescription);
        addGroupOption(groupOptions);
    }

    /**
    * Add a summary to this summary grid.
    * @param field the field
    * @param summaryType the summary type
    * @param fd the field manager
    */
    public void addSummaryOfField(FieldDefinition field,
                                  SummaryOperation summaryType,
                                  IFieldManager fd)
    {
        SummaryOperation summaryType2 = summaryType;

        // An existing summary is added as it is, and summaryType is ignored in that case.
        if (field.isSummary()) {
            SummaryFieldDefinition summary = (SummaryFieldDefinition)(field);
            addSummaryField(summary);
            return;
        }

        FieldDefinition topLevelField = null;
        int topLevelCount = 0;
        int minimumGroupNumber = 0;

        // When no summary type is given, numeric fields default to a sum and all other fields to a count.
        if (summaryType2 == null) {
            if (field.isNumeric()) {
                summaryType2 = SummaryOperation.SUM;
            } else {
                summaryType2 = SummaryOperation.COUNT;
            }
        }

        SummaryFieldDefinition sd = new SummaryFieldDefinition((FieldManagerBase)fd,
                                                               this,
                                                               field,
                                                               summaryType2,
                                                               topLevelField,
                                                               topLevelCount,
                                                               minimumGroupNumber,
                                                               SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE);

        addSummaryField(sd);
    }

     /**
     * FOR API USE ONLY
     * returns GroupOptions from the ValueGridDefinition
     *
     * @param index the index of the GroupOptions to retrieve
     * @param reversed not used
     *
     * @return The API GroupOptions
     */
    public IGroupOptions getGroupOptionsFor(int index, boolean reversed)
    {
        // "reversed" is ignored; call the interface that does not take it.
        return super.getGroupOptions(index);
    }

    /**
     * The key of the grid's data processor: the report group level that contains the grid, as
     * GridObject.getGroupLevel counts it for a cross-tab (group index + 1 in a group area, else 0),
     * which is the grid's pair index.
     */
    public int getProcessorId()
    {
        return getPairIndex();
    }

    /**
     * One grouping dependency per grouping of the grid, as getGroupOptionsFor counts them.
     */
    public int getDependencyFieldCount()
    {
        return groupOptions.size();
    }

    /**
     * Adds the fields the grid depends on (its summaries, groupings and each-record field).
     */
    public void addDependencyFields(Set<FieldDefinition> fields, DependencyFieldSetOptions options)
    {
        collectDependencies(fields, options);
    }


    /**
    * Find the existing summary field matching the described summary and make a sort field for it.
    * @param fd the field manager
    * @param field the summarized field
    * @param operation the summary type
    * @param topLevelFieldRef the top level field
    * @param topLevelCount the top level count
    * @param minimumGroupNumber the minimum group number
    * @param calcOnEveryRecord true if the summary should be calculated on every record
    * @param direction the sort direction
    * @return the new summary sort field, or null if no matching summary field exists
    */
    public SortField findSortFieldForSummary(IFieldManager fd,
                                   FieldDefinition field,
                                   SummaryOperation operation,
                                   FieldDefinition topLevelFieldRef,
                                   int topLevelCount,
                                   int minimumGroupNumber,
                                   boolean calcOnEveryRecord,
                                   SortDirection direction)
    {
        // This is a probe built only for matching. It is never added to the grid.
        SummaryFieldDefinition sd = new SummaryFieldDefinition((FieldManagerBase)fd,
                                                               this,
                                                               field,
                                                               operation,
                                                               topLevelFieldRef,
                                                               topLevelCount,
                                                               minimumGroupNumber,
                                                               calcOnEveryRecord ? SummaryFieldDefinitionBase.SummaryType.perRecord :  SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE);

        // iterate through the available summary fields
        Iterator it = summaryFields.iterator();
        while (it.hasNext())
        {
            // get summary field definition
            SummaryFieldDefinition temp = (SummaryFieldDefinition) it.next();
            if (sd.isEquivalentTo(temp))
            {
                // The returned sort field refers to the grid's existing summary, not to the probe.
                return new SortField(temp, direction);
            }
        }
        return null;
    }

    /*
     * For internal use only
     */
    @Override
     public boolean isForEachRecord()
    {
        // Calculate the value of this grid each time the record changes.
        return calculateValueOnChangeOfRecord;
    }

     /*
     * For internal use only
     */
    @Override
     public boolean isForAllRecords()
    {
        // In a detail grid, suppressBlank doubles as the "for all records" mode. setGroupingType
        // sets it only for FOR_ALL_RECORDS.
        return suppressBlank;
    }

     /*
     * For internal use only
     */
    @Override
     public boolean isOnChangeOfConditionField()
    {
        return !suppressBlank && !calculateValueOnChangeOfRecord;
    }


}

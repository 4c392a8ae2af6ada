package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.IGroupInstance;
import com.torvevia.reports.dpom.IGroupingConditionValue;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.summaries.SummaryManager;
import com.dranetor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 *  SubgroupNode holds one subgrouplevel of a hierarchy of subtotallers.  A set 
 *  of SubgroupNodes comprises a tree of subtotallers.
 *
 *<br>Here's a brief explanation of the tree structure:
 *<br>SubgroupNodes belong to totaller.  There is a single root SubgroupNode for the top-level.
 *<br>SubgroupNode maintains a list of child GroupSubtotallers.
 *<br>GroupSubtotallers maintain an inner (child) SubgroupNode of their own
 *<br>Each SubgroupNodes knows its GroupSubtotalInfo which is its configuration.
 *<br>GroupSubtotallers also know their GroupSubtotalInfo.
 *<br>Subtotallers have backward links to their parentSubtotaller
 *<br>SubgroupNodes have backward link to their Totaller
 *<br>Subtotallers have backward link to their SubtotalInfo - their configuration.
 */
class SubgroupNode implements Iterable<IGroupInstance> 
{
    private static final Logger logger = Logger.getLogger(SubgroupNode.class);

    // The totaller this node belongs to.
    Totaller totaller = null;

    /**
     * This subgrouplevel's configuration.
     */
    protected GroupSubtotalInfo groupSubtotalInfo = null;

    /**
     * Multiple Groups on the same GroupLevel all belong to the same parent SubTotaller.
     */
    Subtotaller parentSubtotaller = null;

    /**
     * Children kept ordered for indexOf lookups: by grouping condition value on unsorted data, in
     * arrival order on presorted data.
     */
    private SortedCollection<IGroupInstance> groupSubtotallers = new SortedCollection<IGroupInstance>();

    /**
     * Index of the GroupSubtotaller which was updated last.
     */
    private int indexOfLastUpdatedGroupSubtotaller = 0;

    /**
     * Constructs a new SubgroupNode.
     * @param totaller the totaller to which this new SubgroupNode will belong
     * @param groupSubtotalInfo
     * @param parentSubtotaller  :Multiple Groups on the same GroupLevel all belong to the same parent Subtotaller
     */
    SubgroupNode(Totaller totaller, GroupSubtotalInfo groupSubtotalInfo, Subtotaller parentSubtotaller)
    {
        this.totaller = totaller;
        this.groupSubtotalInfo = groupSubtotalInfo;
        this.parentSubtotaller = parentSubtotaller;
    }

    /**
     * Create a new GroupSubtotaller.
     * @param conditionValues
     * @return The new GroupSubtotaller.
     */
     GroupSubtotaller createSubtotaller(IGroupingConditionValue conditionValues, CrystalValue groupValueAsString)
    {
        GroupSubtotaller groupSubtotaller
                = new GroupSubtotaller(conditionValues, this);
        return groupSubtotaller;
    }

    /**
     * @return The totaller object with which this SubgroupNode object is associated.
     */
    Totaller getTotaller()
    {
        return totaller;
    }

    /**
     * @return The TotallerInfo configuration object this SubgroupNode object relies on.
     */
    TotallerInfo getTotallerInfo()
    {
        return this.totaller.getTotallerInfo();
    }

    /**
     * Returns the SubtotalInfo object associated with this SubgroupNode object 
     * (i.e. the subtotal information for this node of totaller tree). 
     * @return The subtotaler configuration object associated with 
     *         this SubgroupNode object.
     */
    SubtotalInfo getSubtotalInfo()
    {
        return this.groupSubtotalInfo;
    }

    /**
     * Returns the group level of this SubgroupNode object.
     */
    private int getGroupLevel()
    {
        return this.groupSubtotalInfo.getGroupLevel();
    }

    /**
     * Gets the summary manager for this SubgroupNode object.
     * @return The summary manager associated with this SubgroupNode object.
     */
    SummaryManager getSummaryManager()
    {
        return this.totaller.getSummaryManager(); 
    }

   
    /**
     * Return parent Subtotaller
     * @return the Subtotaller which is the parent of this group node.
     */
	Subtotaller getParentSubtotaller() 
	{
		return parentSubtotaller;
	}

	/**
	 * @return Get number of children GroupSubtotallers
	 */
    int getNGroupSubtotallers()
    {
        return this.groupSubtotallers.size();
    }

    /**
     * Returns the index of the given GroupSubtotaller among the children of this node.
     */
    int indexOfGroupSubtotaller(Subtotaller groupSubtotaller)
    {
        return this.groupSubtotallers.indexOf(groupSubtotaller);
    }



    /**
     * @return  The index of the last group updated.
     */
    int getIndexOfLastUpdatedGroupSubtotaller()
    {
        return this.indexOfLastUpdatedGroupSubtotaller;
    }

    /**
     * Return GroupSubtotaller by index.
     * @param nthGroup Index of the group we want to work with.
     * @return  The group
     */
    GroupSubtotaller getNthGroupSubtotaller(int nthGroup)
    {
        return (GroupSubtotaller)groupSubtotallers.get(nthGroup);
    }


    /**
     * Finds the subtotaller containing the given print time record number at the
     * given group level and fills in the optional indices array with the group indices
     * on the way down.
     * @param groupLevel The group level you want to find something on
     * @param recordN The record number to look for
     * @param  indices (optional) filled in with the indices on the way down.
     * @return The subtotaller found, or null if it isn't found.
     */
    Subtotaller findSubtotaller(int groupLevel, int recordN, int[] indices)
    {
        Integer key = new Integer(recordN);
        
        // Binary-style lookup of the child whose print time record range holds recordN, using the
        // totaller's comparator against an Integer key. Returns -1 when no child covers it.
        int index = groupSubtotallers.indexOf(key, this.getTotallerInfo().getPrintTimeRecordNComparator());

        if(index == -1)
        {
            // The given record n is not associated with any child of this SubgroupNode object.
            return null;
        }
        else
        {
            int thisGroupLevel = getGroupLevel();
            // indices is indexed by group level minus one, so the root node (level 0) writes
            // nothing. The array must be at least as long as the deepest level searched.
            if(indices != null && thisGroupLevel != 0){

                indices[thisGroupLevel-1] = index;
            }

            GroupSubtotaller groupSubtotaller = this.getNthGroupSubtotaller(index);

            // Stops at the requested level; otherwise descends through the matching child, which
            // throws if it has no inner node.
            if (groupLevel == thisGroupLevel)
            {
                // This is the totaller node we are looking for.
                return groupSubtotaller;
            }
            else
            {
                // The corresponding totaller node may lie deeper down this hierarchy,
                // so continue searching.
                return groupSubtotaller.findSubtotaller(groupLevel, recordN,indices);
            }
        }
    }

    /**
     * Returns the subtotaller corresponding to the given group path.
     *
     * @param groupPath
     * @return The subtotaller corresponding to the given group path.
     */
    Subtotaller findSubtotaller(GroupPath groupPath)
            throws TotallerException
    {
        int thisGroupLevel = getSubtotalInfo().getGroupLevel();
        int groupIndex = groupPath.getGroupIndex(thisGroupLevel);

        // Only the upper bound is checked here; the path supplies an index per level for this
        // node's level.
        if (groupIndex >= groupSubtotallers.size())
            throw new TotallerException(
                    "JRC00003612",null,
                    TotallerResources.getFactory(),
                    "InvalidGroupPath",groupPath.toString());

        GroupSubtotaller innerSubtotaller = getNthGroupSubtotaller(groupIndex);
        // A path ending at this level resolves to the child itself; deeper paths recurse through
        // that child's inner node.
        if (groupPath.getGroupLevel() == thisGroupLevel) {
            return innerSubtotaller;
        }
        return innerSubtotaller.findSubtotaller(groupPath);
    }

    /**
     * Returns the child subtotaller corresponding to the given the group level
     * and group name values.
     * @param groupLevel specifies the group level at which to search
     * @param groupNameValue The group name value whose subtotaller is
     *                       to be found.
     * @param indicies an out param
     * @return The child subtotaller corresponding to the group level and
     *         group name value, else null.
     */
    Subtotaller findSubtotaller(int groupLevel, CrystalValue groupNameValue, int[] indicies)
    {
        int thisGroupLevel = getGroupLevel();
        // Only searches this node's own children; it never descends, so callers must start one
        // level above the target. Any other level gives null.
        if(thisGroupLevel == groupLevel)
        {
            int index = groupSubtotallers.indexOf(groupNameValue,
                                                             this.getTotallerInfo().getGroupNameComparator());

            if (index == -1)
            {
                // There's no child whose group name value matches
                // the given groupNameValue value.
                return null;
            }else{
                if(indicies != null && thisGroupLevel != 0 ) {
                    indicies[thisGroupLevel - 1] = index;
                }
            }
                
            GroupSubtotaller groupSubtotaller = this.getNthGroupSubtotaller(index);
            return groupSubtotaller;
        }
        else
        {
            return null;
        }
    }

    /**
     * Sends one more record to the SubgroupNode.
     * <br>Might create new SubGrouping if required.
     * <br>Forwards record to the GroupSubtotaller the record belongs to.
     * @param record A record to include in the totals for this SubgroupNode.
     * @throws TotallerException 
     */
    void oneMoreRecord(IRow record)
        throws TotallerException
	{
        if(this.groupSubtotalInfo.copiesSummariesFromRoot())
        {
        }


        /////////////////////////////////////////////////////////////
        // Calculate the grouping condition value for this record
        /////////////////////////////////////////////////////////////
        IGroupingConditionValue conditionValue
               =this.groupSubtotalInfo.getGroupOptions()
                    .getGroupingConditionValue(record, totaller.getHierarchyProvider());

        // The same comparator serves both the sorted lookup and the presorted "same as last group"
        // test, so both paths agree on what counts as one group.
        Comparator conditionValueComparator
               = this.groupSubtotalInfo.getGroupOptions()
                       .getGroupingConditionValueComparator(
                                 this.totaller.getTotallerInfo().getStringComparator());


        /////////////////////////////////////////////////////////////
        // Find or create the groupSubtotaller for this new record.
        /////////////////////////////////////////////////////////////

    	int index = 0;
        GroupSubtotaller groupSubtotaller = null;
        // Presorted groups are appended in arrival order and never looked up; unsorted groups are
        // inserted in sorted position.
        boolean groupPresorted = groupSubtotalInfo.isGroupPresorted(getTotaller().isPresortedData());
        if (!groupPresorted)
        {
            // The data is not presorted, so the group has to be looked up.
            index = this.groupSubtotallers.indexOf(conditionValue, conditionValueComparator);

            if(index == -1)
            {
                // Not found: a new GroupSubtotaller will be inserted at the lookup point.
                index = this.groupSubtotallers.getLastLookupPoint();
            }
            else
            {
                // Found the one.
                groupSubtotaller = getNthGroupSubtotaller(index);
            }
        }
        else
        {
        	// Because the data is presorted, we can simply go to the last group.
        	int nGroups = groupSubtotallers.size();
            if(nGroups > 0){
            	// Get the last group
	            GroupSubtotaller lastGroupSubtotaller = getNthGroupSubtotaller(nGroups - 1);
	            // Only the last group is compared. Presorted input must therefore keep equal
	            // values adjacent; otherwise a second group with the same value is appended.
	            int comparisonResult = conditionValueComparator.compare(lastGroupSubtotaller, conditionValue);

	            if(comparisonResult != 0)
	            {
	            	// The previous group has now ended; a new group is appended.
                    lastGroupSubtotaller.completeGroup();
                    // The new group is appended after all existing ones. When there are no groups
                    // yet, index stays 0 and a first group is created.
                    index = nGroups;
	            }
                else
                {
                    // Use the last group.
                    groupSubtotaller = lastGroupSubtotaller;
                    index = nGroups - 1;
                    // If the grouped field is boolean, the condition value 
                    // may have a different string representation.
                    if (this.groupSubtotalInfo.isGroupedOnBooleanField()) {
                        // Use the new conditionValue
                        groupSubtotaller.setGroupingConditionValue(conditionValue);
                    }
                }
            }
        }

        // groupSubtotaller is null here whenever no existing group matched; index already holds
        // the insertion point.
        if(groupSubtotaller == null)
        {
             // Create and initialize a new GroupSubtotaller for this condition value.
            groupSubtotaller = createSubtotaller(conditionValue, null);
            // Must run before the record is forwarded. On presorted data the new group's first
            // record number is derived from the last sibling's totals, which this record must not
            // yet affect.
            initializeNewSubtotaller(groupSubtotaller, record,
                                     index
                                     );
        }

        // Recorded before forwarding, so it refers to the child that receives this record.
        indexOfLastUpdatedGroupSubtotaller = index;
        // The child adds the record to its own totals and passes it on to its inner node, so one
        // call updates the whole path.
        groupSubtotaller.oneMoreRecord(record);
	}

     /*
     * Tells the groupSubtotallers that their groups are complete.
     **/
    void completeGroups()
            throws TotallerException
    {
        // On presorted data, earlier groups were already completed as each new group began, so
        // only the last one can still be open.
        if (groupSubtotalInfo.isGroupPresorted(getTotaller().isPresortedData()))
        {
            // Only the last group is still open on presorted data.
            int nGroups = groupSubtotallers.size();
            if(nGroups > 0){
                GroupSubtotaller groupSubtotaller = getNthGroupSubtotaller(nGroups - 1);

                groupSubtotaller.completeGroup();
            }
        }
        else
        {
            int nGroups = groupSubtotallers.size();
            for(int i = 0; i < nGroups; ++i){
                GroupSubtotaller groupSubtotaller = getNthGroupSubtotaller(i);
                groupSubtotaller.completeGroup();
            }
        }
    }

    void releaseDataReceivers() throws TotallerException
    {
    	int nGroups = groupSubtotallers.size();
    	for(int i = 0; i < nGroups; ++i)
        {
    		GroupSubtotaller subtotaler = getNthGroupSubtotaller(i);
    		subtotaler.releaseDataReceivers();
    	}
    }


    void logRecordValues(IRow record)
    {
        // Logging must never interrupt totalling, so any failure while building the message is
        // only reported.
        try
        {
            IGroupingConditionValue groupNameValues
               =this.getGroupSubtotalInfo().getGroupOptions()
                    .getGroupingConditionValue(record, totaller.getHierarchyProvider());

            String logMsg = "Totaller updating with record.  {";
            logMsg += (groupNameValues == null ? "null" : groupNameValues.toString());
            logMsg += "}";

            this.getTotallerInfo().getLogger().debug(logMsg);
        }
        catch(Exception e)
        {
            logger.error("[JLin]", e);
        }
    }

     /**
     * Initialize a new GroupSubtotaller and insert it among the children.
     * @param subGroupNode
     * @param record A record to include in the totals.
     * @param groupIndex the index at which to insert the new GroupSubtotaller
     * @throws FieldFetchException 
     */
    private void initializeNewSubtotaller(
        GroupSubtotaller subGroupNode,
        IRow record,
        int groupIndex) throws FieldFetchException
    {
        // Counts every created group at this level, once per new GroupSubtotaller.
        increaseGroupCount();

        // On presorted datasets record the first record number of the new group
        if (groupSubtotalInfo.isGroupPresorted(getTotaller().isPresortedData()))
        {
            int firstRecordN = 0;
            // Siblings are counted before the new group is added, so the last sibling is the group
            // that just ended. Example: last sibling starts at record 10 with 5 records, so the
            // new group starts at 15.
            int nSibling = groupSubtotallers.size();
            if (nSibling > 0) {
                // The new group starts right after the last created sibling
                GroupSubtotaller lastSibling = getNthGroupSubtotaller(nSibling - 1);
                firstRecordN = lastSibling.getFirstRecordN() + lastSibling.getNRecords();
            }
            else {
                // No sibling, get information from Parent
                CrystalAssert.ASSERT(parentSubtotaller != null);
                firstRecordN = parentSubtotaller.getFirstRecordN();
            }
            subGroupNode.setFirstRecordN(firstRecordN);

            // Set print time RecordN as well
            subGroupNode.setPrintTimeRecordN(firstRecordN);
        }

        // On presorted data groupIndex always equals the current size, so the new group is
        // appended.
        groupSubtotallers.add(groupIndex, subGroupNode);

    }

	/**
    * Increases the totaller's group count for this group level.
    */
	private void increaseGroupCount()
	{
		totaller.increaseGroupCount(getGroupLevel());
	}

	/**
	 * Take all groups from source sibling set and merge them into this
	 * @param source The GroupSubtotaller Sibling Set to take the groups from
	 * @throws TotallerException 
	 */
	void mergeGroups(SubgroupNode source) throws TotallerException
	{
		// Merging a node into itself would read and modify the same collection.
		CrystalAssert.ASSERT(source != this);

		// Source groups are moved into this node's collection; the source node still holds its
		// references afterwards.
		mergeGroups(source.groupSubtotallers, this.groupSubtotallers);
	}


	/**
	 * Merge groups from source sibling set into target set.
	 * @param source
	 * @param target
	 * @throws TotallerException
	 */
	private void mergeGroups(SortedCollection<IGroupInstance> source, SortedCollection<IGroupInstance> target) throws TotallerException
	{
		// Merge the data
        target.ensureCapacity(target.size() + source.size());

		int nGroups = source.size();
		for(int i = 0; i < nGroups; ++i){
			GroupSubtotaller groupSubtotaller = (GroupSubtotaller)source.get(i);

			mergeSubtotaller(groupSubtotaller, target);
		}
	}

	/**
	 * Merge this groupSubtotaller into the group collection
	 * @param groupSubtotaller
	 * @throws TotallerException
	 */
	void mergeSubtotaller(GroupSubtotaller groupSubtotaller, SortedCollection<IGroupInstance> target) throws TotallerException
	{
		assert groupSubtotaller != null;
		TotallerInfo totallerInfo = this.getTotallerInfo();

		// Uses the same grouping condition comparator as the unsorted path of oneMoreRecord, so
		// merged groups land in the same sorted order.
		int index = target.indexOf(groupSubtotaller, this.groupSubtotalInfo.getGroupOptions().getGroupingConditionValueComparator(totallerInfo.getStringComparator()));

		if(index == -1){
			// The group doesn't exist yet.  Add it and get on with life.
			index = target.getLastLookupPoint();
            // The moved group is reparented so that its back link points at the node now holding
            // it.
            groupSubtotaller.setThisSubgroupNode(this);
			target.add(index, groupSubtotaller);
		}else{
			// The group already exists.
			// Merge with it
			// Get it.
			GroupSubtotaller existingGroupSubtotaler = (GroupSubtotaller)target.get(index);
            MergedGroupSubtotaller mergedGroupSubtotaler = null;
            // On the first collision, the existing plain group is wrapped in a
            // MergedGroupSubtotaller and replaced at the same index, so sort order is kept. Later
            // collisions reuse that merged group.
            if(!existingGroupSubtotaler.isMergedGroup())
			{
                assert !groupSubtotaller.isOthersGroup();
				// It's not been converted into a MergedGroupSubtotaller yet.
				// We need to create the MergedGroupSubtotaler and copy existing into it.
				mergedGroupSubtotaler = new MergedGroupSubtotaller(existingGroupSubtotaler.getGroupingConditionValue(), this);
				mergedGroupSubtotaler.mergeGroups(existingGroupSubtotaler);
				target.set(index, mergedGroupSubtotaler);
			}else{
                CrystalAssert.ASSERT(existingGroupSubtotaler instanceof MergedGroupSubtotaller);
                mergedGroupSubtotaler = (MergedGroupSubtotaller)existingGroupSubtotaler;
			}

			// Every incoming group that matches an existing value is folded into the single merged
			// group at that index.
			mergedGroupSubtotaler.mergeGroups(groupSubtotaller);			
		}
	}

    void spillSummaries() throws TotallerException
    {
        int nGroups = this.getNGroupSubtotallers();
        for(int i = 0; i < nGroups; ++i){
            GroupSubtotaller groupSubtotaller
                              = getNthGroupSubtotaller(i);
            groupSubtotaller.spillSummaries();
        }
    }



    public Iterator<IGroupInstance> iterator() 
    {
        // Read-only view: callers can iterate the children but cannot add or remove them. It reads
        // the live collection.
        return Collections.unmodifiableCollection(this.groupSubtotallers).iterator();
    }

    /**
     * Runs the sibling group set processing (e.g. summary sorts) over the
     * groups of this node.
     * @throws TotallerException 
     */
	void postRecordsProcessing() throws TotallerException
	{
		try {
            // Runs once after all records have arrived, with the node's own child collection and
            // this level's summary sorts.
            groupSubtotalInfo.getGroupOptions().doSiblingGroupSetProcessing(groupSubtotallers,
            		groupSubtotalInfo.getSummarySorts(),
            		groupSubtotalInfo.getTotallerInfo().getStringComparator(),
            		totaller.getHierarchyProvider());
		} catch (CrystalException e) {
			// Callers only see TotallerException; the original cause is kept.
			throw new TotallerException("", e);
		}
	}

	
	GroupSubtotalInfo getGroupSubtotalInfo() 
	{
		return groupSubtotalInfo;
	}

}

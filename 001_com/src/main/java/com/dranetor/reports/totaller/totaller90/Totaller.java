package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IDataReceiverFactory;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.processingplan.ContextCondition;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.IFetchGroupName;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.ITranslateRecord;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.totaller.summaries.SummaryInfo;
import com.dranetor.reports.totaller.summaries.SummaryManager;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds the subtotaller tree from incoming rows, then at end of records sorts groups, computes
 * summaries and releases working data. A field value store exists only when the info lists fields
 * to keep.
 */
public class Totaller extends BaseTotaller
{

    private final RootSubtotaller rootSubtotaller;
    private final FieldValueStore fieldStore;

    /**
     * Constructs a new totaller with the given {@link TotallerInfo}.
     */
    /**
     * Set when the totaller runs in char mode, where level 0 is left open at the end of records.
     */
    private final boolean charMode;

    Totaller(TotallerInfo ti, boolean charMode, GroupPath rootPath, IFetchGroupName handler)
    {
        super(ti, rootPath, handler, null);
        this.charMode = charMode;
        // The root subtotaller must exist before any record arrives, since processRecord feeds
        // every row to it.
        rootSubtotaller = new RootSubtotaller(this);
        if (ti.getFields() != null)
        {
            // Field values are kept only when the info requests fields; getFieldValue depends on
            // this store being present.
            fieldStore = FieldValueStore.create(ti);
        }
        else
        {
            fieldStore = null;
        }
    }

    boolean isCharMode()
    {
        return charMode;
    }

    ArrayList records = null;

    @Override
    protected void processMatchingRow(IRow record) throws TotallerException
    {
        // The row goes to the subtotaller tree before its field values are stored, so the tree's
        // record count and the store advance together.
        rootSubtotaller.processRow(record);
        if (fieldStore != null)
            fieldStore.addRow(record);
    }

    /** Gets the GroupPath of the group being built at the moment.
     */
    public GroupPath getCurrentPath()
    {
        // Only need to walk down to the second to last level since we need to stop at the last common group path
        int recordCount = info.getLevelCount();
        // This sizing needs at least one level, because levelCount 0 gives a negative array size.
        // With 3 levels the path holds 2 indices, for levels 1 and 2.
        int[] indices = new int[recordCount - 1];
        SubtotallerLevel l = rootSubtotaller.getChildLevel();
        for (int i = 0; i < recordCount - 1; i++)
        {
            int subIndex = l.getLastIndex();
            indices[i] = subIndex;
            // Each step follows the current child at its level, so the path describes the group
            // being built at the moment.
            l = l.getEntry(subIndex).getChildLevel();
        }
        return new GroupPath(indices);
    }

    /**
     * Writes the summaries of every subtotaller to the summary spill files, so a spilled totaller
     * made from this one carries their values (002 Subtotaller.spillSummaries).
     */
    void spillSummaries() throws TotallerException
    {
        TotallerUtilities.walkSubtotallers(rootSubtotaller, new TotallerUtilities.ISubtotallerHandler()
        {
            @Override
            public void visit(Subtotaller sub) throws TotallerException
            {
                getSummaryManager().recalculate(sub);
            }
        });
    }

    /**
     * Counts the subtotallers per level (index 0 is not used) and passes the counts on.
     */
    private void setSubtotalCounts() throws TotallerException
    {
        final int levelCount = info.getLevelCount();
        // Counts are indexed by subtotaller level. Slot 0 belongs to the root and is never passed
        // on.
        final int[] counts = new int[levelCount];

        TotallerUtilities.ISubtotallerHandler counter = new TotallerUtilities.ISubtotallerHandler()
        {
            @Override
            public void visit(Subtotaller sub) throws TotallerException
            {
                // The post-order walk visits every subtotaller once, root included, so each
                // level's count equals its number of groups.
                counts[sub.getLevel()]++;
            }
        };
        TotallerUtilities.walkSubtotallers(rootSubtotaller, counter);
        for (int level = 1; level < levelCount; level++)
        {
            ((SubtotalStatistics)getStatistics()).setCount(level, counts[level]);            
        }
    }

    /**
     * Now all subtotallers have been created, we can iterate the subtotallers and compute the summaries.
     */
    private void computeSummaries() throws TotallerException
    {
        final SummaryManager summaryManager = this.getSummaryManager();
        // The reset clears any earlier state before the two walks below fill the manager again.
        summaryManager.beginUpdate();

        TotallerUtilities.ISubtotallerHandler computer = new TotallerUtilities.ISubtotallerHandler()
        {
            @Override
            public void visit(Subtotaller subtotaller) throws TotallerException
            {
                if (!subtotaller.getSubtotalInfo().hasSummaries())
                    return;

                SubtotalInfo subtotalInfo = subtotaller.getSubtotalInfo();

                int count = subtotalInfo.getSummaryCount();
                for( int i = 0; i < count; ++i)
                {
                    SummaryInfo summaryInfo = subtotalInfo.getSummary(i);
                    if ( summaryInfo.isActive() )
                    {
                        Summary summary = summaryManager.getSummary(subtotaller,i);
                        // Immediate kinds are computed during this walk. The other kinds are
                        // queued and computed only after every subtotaller has been visited.
                        if ( summaryInfo.getCalculationMethod().isDetail() )
                        {
                            summary.compute();
                        }
                        else
                        {
                            // Record summary for deferred processing
                            summaryManager.enqueue(summary);
                        }
                    }
                }
            }
        };
        // The post-order walk visits children before their parents, so immediate child summaries
        // exist when the parent is handled.
        TotallerUtilities.walkSubtotallers(rootSubtotaller, computer);
        // Second pass over the summaries that are not computed immediately
        TotallerUtilities.ISubtotallerHandler linker = new TotallerUtilities.ISubtotallerHandler()
        {
            @Override
            public void visit(Subtotaller subtotaller) throws TotallerException
            {
                if (!subtotaller.getSubtotalInfo().hasSummaries())
                    return;

                SubtotalInfo subtotalInfo = subtotaller.getSubtotalInfo();

                int count = subtotalInfo.getSummaryCount();
                for( int i = 0; i < count; ++i)
                {
                    SummaryInfo summaryInfo = subtotalInfo.getSummary(i);
                    if ( summaryInfo.isActive() && ! summaryInfo.getCalculationMethod().isDetail() )
                    {
                        Summary summary = summaryManager.getSummary(subtotaller,i);
                        // Deferred summaries are linked in a separate pass, after all of them are
                        // registered, so links can refer to any deferred summary.
                        summaryManager.evaluate(summary);
                    }
                }
            }
        };
        TotallerUtilities.walkSubtotallers(rootSubtotaller, linker);
        // Compute finally
        summaryManager.endUpdate();
    }

    @Override
    public void finish() throws TotallerException
    {
        // There are no records in the totaller so do nothing.
        if(getRecordCount() == 0)
        {
            return;
        }

        if (fieldStore != null)
            fieldStore.finish();

        // Records are closed before levels, sorts and summaries, because all of those depend on
        // the final record set.
        rootSubtotaller.finish();

        int groupLevel = 0;
        // Out of char mode the groups were not built in record order, so their records are
        // numbered here, in group order and before any group sort; in char mode insertEntry
        // numbered them as they came.
        if (!isCharMode())
            rootSubtotaller.fixupSubtotallers();

        // Everything from group sorting through recalculation runs only when the report has group
        // sorts.
        if (info.hasGroupSorts())
        {
            // Process group sort summaries
            rootSubtotaller.endGroup();

            if ( info.hasVisibleGroupSubtotal() )
            {
                // Groups are inserted after sorting, so insertion follows the sorted order.
                rootSubtotaller.startGroup();
                //Assert that all groups are inserted.
                rootSubtotaller.assertGroupsInserted();
            }

            // Counts are taken after insertion, so inserted groups are included.
            if ( info.hasSecondaryGroupSubtotal() )
                setSubtotalCounts();

            if(info.hasDeferredSubtotal())
            {
                // Fixup subtotallers now they all exist: their row counts only, since each group
                // keeps the records it was built with (numbering them again in hierarchy order
                // would give each group the records of the group that stood there before).
                rootSubtotaller.refreshIndex();

                computeSummaries();

                if (info.needsRecalculation())
                    rootSubtotaller.evaluateChildren();
            }
        }


        // Finish all subtotallers, count their rows again (a level that discards its top-N others
        // has dropped theirs), then number their print-time positions from group level 0 in their
        // final order.
        rootSubtotaller.finalizeGroups();
        rootSubtotaller.refreshIndex();
        // The group counts per level are what the totaller's statistics give its readers (the cross
        // tab value grid sizes its rows and columns from them), with or without group sorts; they
        // are taken once the discarded top-N others are dropped.
        setSubtotalCounts();
        rootSubtotaller.setGroupLevel2(groupLevel);
        // The data receivers' keys are built from the final positions, so they are set last.
        rootSubtotaller.updateKeys();

        // Since we no longer need the sum objects, dereference them from the subtotallers.
        rootSubtotaller.resetSummaries();

        info.releaseReceiverFactories();

        if(getInfo().getLogger().isDebugEnabled())
        {
            dumpTree(null, "End of noMoreRecords");
        }
    }

    @Override
    public void reset()
    {
        // Free subtotalNodes in subtotallers
        final SummaryManager summaryManager = this.getSummaryManager();

        summaryManager.unregister(rootSubtotaller);
        SubtotallerLevel level = rootSubtotaller.getChildLevel();

        // Only the first subtotaller on each level is released, walking down the leftmost path.
        while (level != null && level.getEntryCount() > 0)
        {
            Subtotaller subtotal = level.getEntry(0);
            summaryManager.unregister(subtotal);
            level = subtotal.getChildLevel();
        }
    }

    @Override
    public int getRecordCount() throws TotallerException
    {
        // The null check covers calls made during the super constructor, which runs before
        // rootSubtotaller is assigned.
        return rootSubtotaller == null ? 0 : rootSubtotaller.getLength();
    }

    @Override
    void fillCache(int recordNumber, GroupRecordTranslator rt) throws TotallerException
    {
        // Both levels are cleared to -1 first, so nothing is left over from an earlier
        // translation.
        rt.setLastValue(-1);
        rt.setFirstValue(-1);

        // The lookup starts at the deepest level and walks up through parents.
        SubtotalNodeView nodeView = (SubtotalNodeView) findNode(info.getLevelCount()-1, recordNumber );

        rt.setLastValue( nodeView.getBaseLevel() );

        int groupStart = -1;
        int groupEnd = -1;

        boolean groupStartSet = false;
        if( nodeView.isUngrouped() )
        {
            // This means that we're in an ungrouped section and need to find the
            // groupStart by walking record groups
            int gradualGroupStart = nodeView.getStartRecord(false);
            int rangeCount = nodeView.getRangeCount();
            for( int rangeNum = 0; rangeNum < rangeCount; ++rangeNum)
            {
                int rangeValue = nodeView.getRangeValue(rangeNum);
                int rangeNumRecs = nodeView.getRangeRecordCount(rangeNum);
                // Ranges are stored one after another. For example, starting at record 10 with
                // range sizes 3 and 4, record 14 falls in the second range, which covers records
                // 13 to 16.
                if ( recordNumber >= gradualGroupStart && recordNumber < (gradualGroupStart + rangeNumRecs) )
                {
                    rt.setRange(gradualGroupStart, rangeValue, rangeNumRecs);
                    groupStart = gradualGroupStart;
                    groupEnd = gradualGroupStart + rangeNumRecs - 1;
                    groupStartSet = true;
                    break;
                }
                gradualGroupStart += rangeNumRecs;
            }
            // A record number that falls past every range means the node and the number disagree,
            // which is reported as an error.
            if ( ! groupStartSet )
                throw new TotallerException("JRC00002139", "", TotallerResources.getFactory(),
                                                "Record number does not map to a valid subtotaller");
        }
        else
        {
            groupStart = nodeView.getStartRecord(false);
            int nRecords = nodeView.getNumRecords();
            groupEnd = groupStart+nRecords-1;
            rt.setRange(groupStart, nodeView.getGroupValue(), nodeView.getNumRecords());
        }

        while ( nodeView != null )
        {
            int nRecords = nodeView.getNumRecords();
            int groupLevel = nodeView.getGroupLevel();
            int startIndex = nodeView.getStartRecord(false);
            // An ancestor whose first or last record matches the innermost group's bounds also
            // starts or ends at this record. Since each ancestor overwrites the level, the
            // outermost match is the one that remains.
            if ( groupStart == startIndex )
            {
                rt.setFirstValue(groupLevel);
                if (info.getLogger().isDebugEnabled())
                    info.getLogger().debug("GL " + groupLevel + "  Start of " + nodeView.getName());
            }
            if ( groupEnd == startIndex + nRecords -1)
            {
                rt.setLastValue(groupLevel);
                if (info.getLogger().isDebugEnabled())
                    info.getLogger().debug("GL " + groupLevel + "  End of " + nodeView.getName());
            }

            if ( nodeView.startsNewGroup() )
                rt.setNewGroup(nodeView.getGroupLevel()-1, true);

            try {
                rt.setGroupValue(groupLevel, nodeView.getKey().evaluate());
            } catch (CrystalException e) {
                throw new TotallerException("JRC00003616", "", e);
            }

            nodeView = (SubtotalNodeView)nodeView.getParent();
        }
   }

    private Subtotaller findSubtotaller(GroupPath path) throws TotallerException
    {
        // Determine if path was correctly formed
        if ( path.getGroupLevel() > info.getLevelCount())
        {
            throw new TotallerException("JRC00003617", null, TotallerResources.getFactory(), "InvalidGroupPath",
                                        path.toString());
        }
        // Callers pass absolute paths, but the tree is indexed relative to this totaller's root.
        GroupPath relativePath = path.makeRelativeGroupPath(getGroupPath());
        if ( relativePath.getGroupLevel() == 0)
        {
            return rootSubtotaller;
        }
        else
        {
            return rootSubtotaller.findByPath(relativePath);
        }
    }

    /**
     * Find subtotaller for requested level and record number.
     * If path provided will record path
     */
    private Subtotaller findSubtotallerByLevel(int level, int recordNumber, int[] path)
    {
        if ( level >= info.getLevelCount() )
            throw new IllegalArgumentException("Illegal arugment in findSubtotaller:  groupLevel");

        // Check if totaller is still being built
        if (recordNumber >= rootSubtotaller.getLength())
            return null;


        if ( level == 0 )
        {
            if ( path != null )
            {
                // This only clears the local parameter, so a caller's array is left untouched for
                // level 0.
                path = null;
            }
            return rootSubtotaller;   // Special handling for root
        }
        else
        {
            return rootSubtotaller.findByRecordNumber(recordNumber, level, path);
        }

    }

    @Override
    public ITotallerNode findNode(int level, int recordNumber) throws TotallerException
    {
        // Note that recordNumber equal to the record count passes this check;
        // findSubtotallerByLevel then returns null for it.
        if ( level > info.getLevelCount()-1 )
            throw new IllegalArgumentException("Invalid group level specified");
        if( recordNumber > getRecordCount() )
            throw new IllegalArgumentException("Invalid print time record number");

        // Check if totaller has any records or not.
        if ( getRecordCount() == 0 )
        {
            return null;
        }

        // Find the subtotaller and record its path.
        int[] path = (level == 0) ? null : new int[level];
        Subtotaller subtotaller = findSubtotallerByLevel(level, recordNumber, path);
        if (subtotaller == null)
            return null;

        // Use path to create absolute path
        GroupPath gp = new GroupPath(path).makeAbsoluteGroupPath(getGroupPath());
        // Use the subtotaller to create a node
        return  new SubtotalTotallerNode(this, subtotaller, gp);
    }

    @Override
    public ITotallerNode findNodeAt(int level, int recordNumber, int k)throws TotallerException
    {
        // Group instance numbers are not supported here. Any non-negative k triggers the assertion
        // before the call falls back to the level and record lookup.
        if ( k >= 0 )
            CrystalAssert.ASSERT(false);

        return findNode(level, recordNumber);
    }

    @Override
    public ITotallerNode findNodeByPath(GroupPath path) throws TotallerException
    {
        Subtotaller subtotaller = findSubtotaller(path);
        if (subtotaller == null)
        {
            return null;
        }
        return new SubtotalTotallerNode(this, subtotaller, path);
    }

    @Override
    public GroupPath getGroupPath(int level, int recordNumber) throws TotallerException
    {
        GroupPath path;
        if ( level == 0 )
        {
            path = GroupPath.ROOT_GROUP_PATH;
        }
        else
        {
            int[] indices = new int[level];
            // The found subtotaller is ignored; the call is made only to fill the indices.
            findSubtotallerByLevel(level, recordNumber, indices);
            // use path to create absolute GroupPath
            path = new GroupPath(indices).makeAbsoluteGroupPath(getGroupPath());
        }
        return path;
    }

    /**
     * Get summary value for an advanced summary field in a particular subtotal period
     */
    @Override
    public CrystalValue getSummaryValue(GroupPath path, IAdvancedSummaryField field) throws TotallerException
    {
        // Here the path is used as given, with no conversion relative to the root path.
        if ( path.getGroupLevel() == 0 )
        {
            return rootSubtotaller.getFieldValue(field);  // handle all group
        }
        else
        {
            return rootSubtotaller.findByPath(path).getFieldValue(field);
        }
    }

    @Override
    public Summary getSummary(GroupPath path, IAdvancedSummaryField field) throws TotallerException
    {
        if ( path.getGroupLevel() == 0 )
        {
            return rootSubtotaller.getSummary(field);  // handle all group
        }
        else
        {
            return rootSubtotaller.findByPath(path).getSummary(field);
        }
    }

    /**
     * A translation sink that keeps only the record number and ignores every other callback.
     */
    private static class RecordNumberHolder implements ITranslateRecord
    {

        int recordNumber;

        @Override
        public void setSuppressed( boolean x ) {}
        @Override
        public void setVisible ( boolean x ) {}
        @Override
        public void setLevel( int i ) {}
        @Override
        public void setRepeated( boolean x ) {}
        @Override
        public void setRowLimit( int i ) {}
        @Override
        public void setPath( GroupPath x ) {}
        @Override
        public void setFlagAt( int i, boolean x) {}

        @Override
        public void setIndex( int recordNumber )
        {
            this.recordNumber = recordNumber;
        }
        @Override
        public void setRange(int groupLevel, int newGroupLevel)
        {
        }
    }

    private RecordNumberHolder recordNumberHolder = null;

    /**
     * Get value of a field from the record at recordNumber
     */
    @Override
    public CrystalValue getFieldValue(int recordNumber, IField field) throws TotallerException
    {
        if (info.getFields() == null)
            throw new IllegalStateException("Programming error, totaller is not requested to store any field value!");

        if (recordNumberHolder == null)
        {
            recordNumberHolder = new RecordNumberHolder();
        }

        // The print-time record number is translated to the totaller's own record number, which is
        // how the field store is indexed.
        applyTranslation( recordNumber, recordNumberHolder);
        int totallerRecordNumber = recordNumberHolder.recordNumber;

        return fieldStore.getValue(totallerRecordNumber, field);
    }

    @Override
    public GroupPath getGroupPathFor(Context context) throws TotallerException
    {
        GroupPath gp = context.getGroupPath();
        if ( gp == null )
        {
            List conditions = context.getConditions();
            int groupLevel = 0;
            if( ! conditions.isEmpty())
            {
                ContextCondition cc =
                    (ContextCondition)conditions.get( conditions.size() - 1 );
                groupLevel = cc.getGroup().getLevel();

            }
            else
            {
                int contextLevel = context.getDepth();
                int recordNumber = context.getEndLevel();
                int groupInstanceNum = context.getLevel();
                if (contextLevel >= 0 && recordNumber >= 0)
                {
                    // Without conditions, a non-negative level and record number select the node
                    // directly. Otherwise the root path is used.
                    ITotallerNode node = findNodeAt(contextLevel, recordNumber, groupInstanceNum);
                    if (node != null)
                        return node.getGroupPath();
                    return null;
                }
            }
            
            if (groupLevel == 0)
            {
                return GroupPath.ROOT_GROUP_PATH;
            }
            int[] indices = new int[groupLevel];

            // Walk down the tree one condition at a time, recording the path.
            Subtotaller  currentSubtotaller = rootSubtotaller;
            for (Object condition : conditions)
            {
                ContextCondition cc = (ContextCondition)condition;
                int level = cc.getGroup().getLevel();
                int groupInstanceNumber = cc.getInstanceNumber();

                // Each condition fills in its own entry of the shared indices and narrows the
                // search from the subtotaller found so far.
                currentSubtotaller = currentSubtotaller.findByRecordNumber(groupInstanceNumber, level, indices);
                if (currentSubtotaller == null)
                {
                    throw new TotallerException("JRC00003618", "",
                                                TotallerResources.getFactory(),
                                                "Could not find the totaller by the context");
                }
            }
            gp = new GroupPath( indices );
            gp = gp.makeAbsoluteGroupPath(getGroupPath());
        }
        else
        {
            Subtotaller totaller = findSubtotaller(gp);
            assert totaller != null;
        }

        return gp;
    }

    @Override
    public void release()
    {
        // Receiver factories may already have been released at end of records; a null collection
        // is skipped.
        Collection receiverFactories = getInfo().getReceiverFactories();
        if (receiverFactories != null)
        {
            for (Object factory : receiverFactories)
                ((IDataReceiverFactory)factory).cleanup();
        }
        getSummaryManager().closeAll();
    }

    /**
     * Takes the whole subtotal tree out of the summary manager.
     */
    void complete() throws TotallerException
    {
        rootSubtotaller.cleanup();
    }
}

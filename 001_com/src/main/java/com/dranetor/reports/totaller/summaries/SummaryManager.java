package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.ISummaryField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.DataRandomAccessStorage;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class sits at the top of the summaries hierarchy. It manages
 * summaries for the whole report.
 */
public class SummaryManager
{
    /**
     * Contains the summary layout information.
     */
    private TotallerInfo totallerInfo = null;

    /**
     * All the active summary levels. Used by getLevel
     */
    private HashMap<SubtotalInfo, SpillableSummaries> levels = new HashMap<SubtotalInfo, SpillableSummaries>();

    /**
     * Receives the summaries added, inserted and removed through this manager.
     */
    private final SummaryStore helper = new SummaryStore(this);

    public SummaryManager( TotallerInfo totallerInfo )
    {
        this.totallerInfo = totallerInfo;
    }


    /**
     * Create a summaryManager from another, that will have the same info
     * @param other The original SummaryManager
     * @param dataEngineAnalyzer The TotallerInfo for the new SummaryManager
     */
    public SummaryManager( SummaryManager other,
                           TotallerInfo dataEngineAnalyzer )
    {
        this(dataEngineAnalyzer);
        // Only false is accepted; true throws UnsupportedOperationException.
        copyFrom(other, false);
    }


    /**
     * Private method which returns the level for the given SubtotalInfo
     * object. The level is newly constructed if one does not already exist.
     */
    private SpillableSummaries getLevel( SubtotalInfo subtotalInfo )
    {
        // Levels are created on demand, so every lookup call implicitly registers a level for its
        // SubtotalInfo.
        SpillableSummaries level = levels.get(subtotalInfo);

        if (level == null)
        {
            level = new SpillableSummaries(subtotalInfo);
            ((HashMap)levels).put(subtotalInfo, level);
        }

        return level;
    }


    /**
     * Copies the levels of another summaryManager
     * @param other The original summaryManager
     */
    private void copyFrom( SummaryManager other,
                           boolean useInitialSummaries )
    {
        // Copying with initial summaries is not supported and fails immediately.
        if (useInitialSummaries)
      {
            throw new UnsupportedOperationException();
      }

        TotallerInfo otherInfo = other.totallerInfo;
        HashMap otherLevels = other.levels;
        // Subtotals are matched by position: index i in the other info maps to index i in this
        // info, so both must share the same layout.
        int count = otherInfo.getLevelCount();
        for (int i = 0; i < count; i++)
      {
            SubtotalInfo soInfo = otherInfo.getSubtotalInfo(i);
            if (otherLevels.containsKey(soInfo))
            {
                SubtotalInfo info = totallerInfo.getSubtotalInfo(i);
                // The level object is shared with the other manager, not copied, and is re-keyed
                // in place. The other manager's level now points at this manager's SubtotalInfo.
                SpillableSummaries level = (SpillableSummaries)otherLevels.get(soInfo);
                level.setSubtotalInfo(info);
                ((HashMap)levels).put(info, level);
            }
      }
    }


    public void register( ISummaryLookup summaryLookup )
    {
        SpillableSummaries level = getLevel(summaryLookup.getSubtotalInfo());
        try
        {
            level.initializeSummaries(summaryLookup);
        }
        catch (TotallerException te)
        {
            // The TotallerException cause is dropped; only a generic IllegalStateException reaches
            // the caller.
            throw new IllegalStateException("Unexpected exception has occured!");
        }
    }


    public void unregister( ISummaryLookup summaryLookup )
    {
        SpillableSummaries level = getLevel(summaryLookup.getSubtotalInfo());
        level.release();
    }


    public void closeAll()
    {
        // Levels close from the last subtotal to the first. Missing levels are created just to be
        // closed.
        for (int i = totallerInfo.getLevelCount(); i > 0; i--)
      {
            getLevel(totallerInfo.getSubtotalInfo(i - 1)).release();
      }
    }


    /**
     * Processes a row for the given summary lookup.
     */
    public void processRow( ISummaryLookup summaryLookup,
                            IRow row,
                            boolean processingMain )
        throws TotallerException
    {
        SpillableSummaries level = getLevel(summaryLookup.getSubtotalInfo());
        level.updateSummaries(summaryLookup, row, processingMain);
    }


    /**
     * Told by a push or fetch summary that it has become ready: its dependencies are worked
     * through (dependees marked, then upper and lower levels brought up to date).
     */
    public void onSummaryReady( Summary summary ) throws TotallerException
    {
        this.helper.recalcDependencies(summary);
    }


    public void addSummary( Summary summary ) throws TotallerException
    {
        this.helper.recalcDependencies(summary);
    }


    public void beginUpdate()
    {
        this.helper.enterRecalcMode();
    }


    public void endUpdate()
    {
        this.helper.exitRecalcMode();
    }


    public void enqueue( Summary summary ) throws TotallerException
    {
        this.helper.recalculate(summary);
    }


    public void evaluate( Summary summary ) throws TotallerException
    {
        this.helper.recalculateTree(summary);
    }


    public Summary getSummary( ISummaryLookup summaryLookup, int summaryIndex )
        throws TotallerException
    {
        // Fails the same way for an unknown subtotal, since getLevel creates an empty level
        // instead of returning null.
        return getLevel(summaryLookup.getSubtotalInfo()).getSummaryAt(summaryLookup.getLookupKey(), summaryIndex);
    }


    /**
     * Links dependent summaries with dependee summaries.
     * @param dependentLookup   the summarylookup containing the dependant summaries
     * @param dependeeLookup the summarylookup containing the dependee summaries.
     */
    public void linkSummaries( ISummaryLookup dependentLookup,
                               ISummaryLookup dependeeLookup )
        throws TotallerException
    {
        // The level is chosen by the dependent lookup; the dependee lookup may belong to another
        // subtotal.
        SpillableSummaries level = getLevel(dependentLookup.getSubtotalInfo());
        level.mergeSummaries(dependentLookup, dependeeLookup);
    }


    public void linkSummariesWithList( ISummaryLookup dependentLookup,
                                       ISummaryLookup dependeeLookup,
                                       List list )
        throws TotallerException
    {
        SpillableSummaries level = getLevel(dependentLookup.getSubtotalInfo());
        level.mergeSummaryList(dependentLookup, dependeeLookup, list);
    }


    /**
     * Summary calculation function.
     */
    public void evaluateLookup( ISummaryLookup summaryLookup )
        throws TotallerException
    {
        SpillableSummaries level = getLevel(summaryLookup.getSubtotalInfo());
        level.finishSummaries(summaryLookup);
    }


    public void setStorage( ISummaryLookup summaryLookup,
                            DataRandomAccessStorage summaryStorage )
        throws TotallerException
    {
        if (summaryStorage == null)
        {
            // A null storage triggers an assertion, then the method returns without touching any
            // level.
            CrystalAssert.ASSERT(false);
            return; // Error condition
        }

        SpillableSummaries level = getLevel(summaryLookup.getSubtotalInfo());
        level.moveSummariesTo(summaryLookup, summaryStorage);
    }


    public void recalculate( ISummaryLookup summaryLookup )
        throws TotallerException
    {
        SpillableSummaries level = getLevel(summaryLookup.getSubtotalInfo());
        level.spillSummaries(summaryLookup);
    }


    /**
     * Reads-back the summary value from a previously processed lookup.
     * @param summaryLookup     Is the summary lookup that calculates the summary value.
     * @param field             is the summary field whose calculated value is to be
     *                          found.
     * @return The calculated summary value
     */
    public CrystalValue getValue( ISummaryLookup summaryLookup,
                                  ISummaryField field )
        throws TotallerException
    {
        SpillableSummaries level = getLevel(summaryLookup.getSubtotalInfo());
        return level.getSummaryValue(summaryLookup, field);
    }


    public Summary getSummaryForField( ISummaryLookup summaryLookup,
                                       ISummaryField summaryField )

        throws TotallerException
    {
        SpillableSummaries level = getLevel(summaryLookup.getSubtotalInfo());
        return level.getSummary(summaryLookup, summaryField);
    }


    /**
     * Compares two SummaryLookups.
     */
    public int compareLookups( ISummaryLookup summaryLookup1,
                               ISummaryLookup summaryLookup2 )

        throws TotallerException
    {
        // Only the first lookup picks the level, so both lookups are expected to share a subtotal.
        SpillableSummaries level = getLevel(summaryLookup1.getSubtotalInfo());
        return level.compareGroups(summaryLookup1, summaryLookup2);
    }


    /**
     * Compares two fields inside two summaryLookups.
     */
    public int compareFields( ISummaryLookup summaryLookup1,
                              ISummaryLookup summaryLookup2,
                              IAdvancedSummaryField summaryField )

        throws TotallerException
    {
        SpillableSummaries level = getLevel(summaryLookup1.getSubtotalInfo());
        return level.compareSummaries(summaryLookup1, summaryLookup2, summaryField);
    }


    /**
     * Sets the storage of the level of "soInfo"
     * @param soInfo    the SubtotalInfo at which the storage will be used
     * @param storageInfo   the storage for the level
     */
    public void setLevelStorage( SubtotalInfo soInfo,
                                 DataRandomAccessStorage storageInfo )
    {
        getLevel(soInfo).setSpillFile(storageInfo);
    }


    /**
     * Sets where the spilled summaries of the level of "soInfo" start.
     * @param soInfo    the SubtotalInfo of the level
     * @param count     the offset of the level's spilled summaries
     */
    public void setSummaryOffset( SubtotalInfo soInfo,
                               long count )
    {
        getLevel(soInfo).setSpillStart(count);
    }


    /**
     * Retrieves where the spilled summaries of level "i" start
     * @param i the level
     */
    public long getSummaryOffset( int i )
    {
        // i is a subtotal position in totallerInfo and must lie within getLevelCount.
        return getLevel(totallerInfo.getSubtotalInfo(i)).getSpillStart();
    }


    /**
     * Sets the number of spilled summary records of level "i"
     * @param i
     * @param flag      the record count
     */
    public void setSummaryRecordCount( int i,
                              int flag )
    {
        getLevel(totallerInfo.getSubtotalInfo(i)).setSpilledLength(flag);
    }


    /**
     * Get the number of spilled summary records of level i.
     * @param i the level
     */
    public int getSummaryRecordCount( int i )
    {
        return getLevel(totallerInfo.getSubtotalInfo(i)).getSpilledLength();
    }


    // Input

    /**
     * Read all summary information.
     */
    public void readAll( DataInputStream istream )
        throws IOException
    {
        // reads all levels, from the last one down to the first
        for (int i = totallerInfo.getLevelCount(); i > 0; i--)
      {
            // The read order must match the order in which the levels were written, last subtotal
            // first.
            getLevel(totallerInfo.getSubtotalInfo(i - 1)).readSpilled(istream);
      }
    }


    /**
     * Load storage
     * @throws IOException
     */
    public void loadStorage( DataRandomAccessStorage spillStorage )
        throws IOException
    {
        // loads all levels, from the last one down to the first
        for (int i = totallerInfo.getLevelCount(); i > 0; i--)
      {
            getLevel(totallerInfo.getSubtotalInfo(i - 1)).moveSpilledTo(spillStorage);
      }
    }


    /**
     * Clears each level.
     */
    public void clearAll()
    {
        // clears all levels, from the last one down to the first
        for (int i = totallerInfo.getLevelCount(); i > 0; i--)
      {
            getLevel(totallerInfo.getSubtotalInfo(i - 1)).reset();
      }
    }


    /**
     * Sets values of unsaved lookup
     * @param summaryLookup
     * @throws TotallerException
     */
    public void setValues( ISummaryLookup summaryLookup,
                           Map<IAdvancedSummaryField, CrystalValue> summaryValues )
        throws TotallerException
    {
        getLevel(summaryLookup.getSubtotalInfo()).spillSummariesFromMap(summaryLookup, summaryValues);
    }

}

package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.totaller.GridCellForEachRecord;
import com.jalrolor.reports.totaller.IBuildAnalysisGrid;
import com.jalrolor.reports.totaller.IFetchGroupConditionFieldValue;
import com.jalrolor.reports.totaller.IFetchGroupName;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.totallerinfo.DetailTotallerInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Totaller node used for grid-based detail processing.
 */
class GridDetailTotaller extends RootSubtotaller
{
    /* Per-record grid cells, collected only when the info is flagged */
    ArrayList records = null;
    /**
     * Set only when the info is flagged; otherwise locale and fieldProperties stay null, and only
     * the flagged path reads them.
     */
    Locale locale = null;
    FieldProperties fieldProperties = null;

    GridDetailTotaller( DetailTotallerInfo totallerInfo, IFetchGroupName groupName, IBuildAnalysisGrid gridBuilder, IFetchGroupConditionFieldValue conditionFetcher )
    {
        super( totallerInfo, groupName, gridBuilder, conditionFetcher );

        // This node works at detail level, not as a group, which matches isGroupLevel returning
        // false.
        grouped = false;

        CrystalAssert.assertTrue( gridBuilder != null );

        // When flagged, every record is kept as a grid cell instead of being
        // handed to the base class for totalling.
        if ( getInfo().isFlagged() )
        {
            // The list exists only in flagged mode. Unflagged, getRecords returns null rather than
            // an empty list.
            records = new ArrayList();
            locale = getInfo().getLocale();
            fieldProperties = new FieldProperties();
        }
    }

    DetailTotallerInfo getInfo()
    {
        return (DetailTotallerInfo)info;
    }

    AnalysisObject getAnalysisObject()
    {
        return getInfo().getAnalysisObject();
    }

    @Override
    boolean isGroupLevel()
    {
        return false;
    }

    /**
     * Processes an incoming record unless it fails one of the grid's group options.
     */
    @Override
    public void processFieldValues( IFetchFieldValues source ) throws TotallerException
    {
        boolean okToInclude = true;

        DetailValueGridDefinition gridDef = getInfo().getGridDefinition();

        // Is there, in fact, a selection criteria to be applied?
        if ( getInfo().hasSummaries2() )
        {
            // Apply selection criteria to this incoming record.
            for ( int j = 0; j < gridDef.getGroupCount2(); ++j )
            {
                // The first group option that fails rejects the record, and later options are not
                // evaluated. With a group count of zero, every record passes.
                if ( !matchesOptions( source, gridDef.getGroupOptionsAt( j ) ) )
                {
                    // Record doesn't match, skip it.
                    okToInclude = false;
                    break;
                }
            }
        }
        if ( okToInclude )
        {
            // Unflagged: let the base class total the record.
            if ( !getInfo().isFlagged() )
            {
                super.processFieldValues( source );
            }
            else
            {
                // This is the zero-based position the record will take in the list. Only accepted
                // records are counted, so the numbers run 0, 1, 2 with no gaps. For example, after
                // three records are kept, the next one gets 3.
                int globalRecordNo = records.size();

                GridCellForEachRecord record = new GridCellForEachRecord();
                try
                {
                    record.populate( getInfo(), fieldProperties, locale, source, globalRecordNo );
                }
                catch ( FieldFetchException e )
                {
                    // When populate fails, the record is never added, so list positions and record
                    // numbers stay in step.
                    throw new TotallerException( e );
                }

                records.add( record );
            }
        }
    }

    @Override
    public void processRecord() throws TotallerException
    {
        super.processRecord();
    }

    /**
     * Returns the per-record grid cells.
     * 
     * @return the collected records, or null when the info is not flagged
     */
    @Override
    public ArrayList getRecords()
    {
        return records;
    }

    /**
     * Turns a field fetch failure into a TotallerException so callers deal with a single exception
     * type.
     */
    boolean matchesOptions( IFetchFieldValues fv, IGroupOptions options ) throws TotallerException
    {
        boolean out = true;
        try
        {
            out = options.hasValues( fv );
        }
        catch ( com.jalrolor.reports.reportdefinition.FieldFetchException e )
        {
            throw new com.jalrolor.reports.totaller.TotallerException( e );
        }
        return out;
    }
}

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
 * The <tt>GroupDetailTotaller</tt> supports detail groups. When the detail
 * info is flagged, each accepted record is stored as a
 * <tt>GridCellForEachRecord</tt> object; otherwise records are passed on to
 * the in-memory totaller.
 *
 * @see GridCellForEachRecord
 */
class GroupDetailTotaller extends RootSubtotaller
{

    /**
     * The records list, locale and fieldProperties are created only when the detail info is
     * flagged. Otherwise they stay null, and getRootNodes returns null.
     */
    ArrayList records = null;
    Locale locale = null;
    FieldProperties fieldProperties = null;

    /**
     * Create a <tt>GroupDetailTotaller</tt> object to process detail groups
     * or to store a list of detail records.
     *
     * @param i_detailInfo from which to fill in the members of this
     * <tt>GroupDetailTotaller</tt> object
     * @param i_names for finding group names
     * @param i_content the analysis grid builder; must not be null
     * @param i_options for fetching group condition field values
     */
    GroupDetailTotaller(
            DetailTotallerInfo i_detailInfo,
            IFetchGroupName i_names,
            IBuildAnalysisGrid i_content,
            IFetchGroupConditionFieldValue i_options)
    {
        super(i_detailInfo, i_names, i_content, i_options);
        // Set after the super constructor returns, so it overrides any value the base class
        // assigned.
        presorted = false;
        // Checked only after super() has already been handed i_content.
        CrystalAssert.assertTrue(i_content != null);
        // Flagged detail info means records are kept here as GridCellForEachRecord objects instead
        // of being totalled by the in-memory base.
        if (getDetailInfo().isFlagged())
        {
            records = new ArrayList();
            locale = getDetailInfo().getLocale();
            fieldProperties = new FieldProperties();
        }
    }

    DetailTotallerInfo getDetailInfo()
    {
        return (DetailTotallerInfo)totallerInfo;
    } // getDetailInfo

    AnalysisObject getAnalysisObject()
    {
        return getDetailInfo().getAnalysisObject();
    } // getAnalysisObject

    @Override
    boolean isGroupingSupported()
    {
        return false;
    } // isGroupingSupported

    /**
     * Filters the record by the group options of the value grid when
     * conditional, then either stores it or passes it on.
     */
    @Override
    public void process(IFetchFieldValues i_values) throws TotallerException
    {
        // A record is kept only if it matches the group options at every grid depth. Checking
        // stops at the first mismatch. With a grid depth of 0, every record is kept.
        boolean include = true;
        DetailValueGridDefinition vg = getDetailInfo().getValueGrid();

        if (getDetailInfo().isConditional())
        {
            for (int idx = 0; idx < vg.getGridDepth(); ++idx)
            {
                if (!passesOptions(i_values, vg.getGroupOptions(idx)))
                {
                    include = false;
                    break;
                }
            }
        }

        if (include)
        {
            if (!getDetailInfo().isFlagged())
            {
                super.process(i_values);
            }
            else
            {
                // This is the zero-based position the record will take in records. Because add
                // runs only after populate succeeds, a failed populate leaves the list unchanged
                // and the same number is used again.
                int recordNumber = records.size();
                GridCellForEachRecord curr = new GridCellForEachRecord();

                try
                {
                    curr.populate(getDetailInfo(), fieldProperties, locale, i_values, recordNumber);
                }
                catch (FieldFetchException e)
                {
                    // Field fetch failures surface to callers only as TotallerException.
                    throw new TotallerException (e);
                }

                records.add(curr);
            }
        }
    } // process

    @Override
    public void finish() throws TotallerException
    {
        super.finish();
    } // finish

    @Override
    public ArrayList getRootNodes()
    {
        // Returns the live list itself, so callers see records added later. It is null when the
        // detail info is not flagged.
        return records;
    } // getRootNodes

    /**
     * Wraps FieldFetchException so that process only has to declare TotallerException.
     */
    boolean passesOptions(IFetchFieldValues i_values, IGroupOptions i_options) throws TotallerException
    {
        try {
            return i_options.matches(i_values);
        }
        catch (FieldFetchException e) {
            throw new TotallerException(e);
        }
    }

} // end class GroupDetailTotaller

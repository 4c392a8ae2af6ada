package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formatter.recordformatter.IReportRecord;
import com.dranetor.reports.formatter.recordformatter.RFRecordGroupInfo;
import com.dranetor.reports.formatter.recordformatter.RFReportArea;
import com.dranetor.reports.recordcontentmodel.IRCMAreaObject;
import com.dranetor.reports.recordcontentmodel.IRCMGroup;
import com.dranetor.reports.recordcontentmodel.IRCMReportView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the IRCMReportView interface.
 */
public class RCMReportDataView
    implements
        IRCMReportView
{
    private  IReportRecord reportRecord;
    private RCMArea previousDetails = null;
    /**
     * The report footer object.
     */
    private RCMArea reportFooterObject = null;
    /**
     * The report header object.
     */
    private RCMArea reportHeaderObject = null;
    /**
     * The page footer object.
     */
    private RCMArea pageFooterObject = null;
    /**
     * The page header object.
     */
    private RCMArea pageHeaderObject = null;
    /**
     * The details object.
     */
    private RCMArea detailsObject = null;

    /**
     * Caches group objects.
     */
    private final List<IRCMGroup> groups = new ArrayList<IRCMGroup>();
    /**
     * The supervisor that handles global operations.
     */
    private final RCMSupervisor supervisor;

    private final RCMSubreportObject subreportObject;

    public RCMReportDataView(
            final IReportRecord reportRecord,
            final RCMSupervisor supervisor,
            final RCMSubreportObject subreportObject)
    {
        this.reportRecord = reportRecord;
        this.subreportObject = subreportObject;
        this.supervisor = supervisor;
    }

    /**
     * The data model can access report data at three levels: the report level, the group level
     * and the record level.
     */
    // ==========================================================
    // Report level
    // ==========================================================
    /**
     * This function returns the report header, if there's one. If not, it
     * returns null.
     * 
     * @exception CrystalException
     *                when it can't get a report header.
     */
    @Override
    public  IRCMAreaObject getReportHeader() throws CrystalException
    {
        if(null == reportHeaderObject)
        {
            // Filled from the record's group footer area. updateRecord drops it while the new
            // record's isLastRecord flag is still set.
            final RFReportArea area = reportRecord.getGroupFooterArea();
            // A null area leaves the cache empty, so the next call asks the record again.
            if(null != area)
                reportHeaderObject = new RCMArea(area, supervisor, subreportObject);
        }
        return reportHeaderObject;
    }

    /**
     * This function returns the page header, if there's one. If not, it returns
     * null.
     * 
     * @exception CrystalException
     *                when it can't get a page header.
     */
    @Override
    public  IRCMAreaObject getPageHeader() throws CrystalException
    {
        if (pageHeaderObject == null)
        {
            // Reading this clears the record's isFirstRecord flag, which updateRecord uses to drop
            // this cache.
            final RFReportArea headerArea = reportRecord.getPageHeaderArea();
            if (headerArea != null)
            {
                pageHeaderObject = new RCMArea(headerArea, supervisor, this.subreportObject);
            }
        }
        return pageHeaderObject;
    }

    // ==========================================================
    // Group level
    // ==========================================================
    /**
     * Returns the count of the group headers.
     */
    @Override
    public int getGroupCount()
    {
        return reportRecord.getGroupCount();
    }

    // ==========================================================
    // Record level
    // ==========================================================
    /**
     * Returns the details area, or null if there is none.
     */
    @Override
    public IRCMAreaObject getDetails()
        throws
            CrystalException
    {
        if (detailsObject == null)
        {
            // The record's current area. This cache is always dropped when a new record arrives.
            final RFReportArea detailsArea = reportRecord.getReportFooterArea();
            if (null != detailsArea)
            {
                detailsObject = new RCMArea(detailsArea, supervisor, this.subreportObject);
                // Links the new details to the details of the previous record.
                detailsObject.setPreviousArea(previousDetails);
            }
        }
        return detailsObject;
    }

    /**
     * This function returns the report footer object if there is one. If not,
     * it returns null.
     * 
     * @return the report footer object.
     * 
     * @exception CrystalException
     *                when it can't get a report footer object.
     */
    @Override
    public  IRCMAreaObject getReportFooter() throws CrystalException
    {
        if (reportFooterObject == null)
        {
            // Reading this clears the record's isNewPage flag; updateRecord drops the cache while
            // that flag is set.
            final RFReportArea reportFooterArea = reportRecord.getDetailArea();
            if (null != reportFooterArea)
            {
                    reportFooterObject = new RCMArea(reportFooterArea, supervisor, this.subreportObject);
            }
        }
        return reportFooterObject;
    }

    /**
     * This function returns the page footer, if there's one. If not, it returns
     * null.
     * 
     * @return the page footer object.
     * 
     * @exception CrystalException
     *                when it can't get a page footer.
     */
    @Override
    public  IRCMAreaObject getPageFooter() throws CrystalException
    {
        if (pageFooterObject == null)
        {
            // Reading this clears the record's isNewGroup flag; updateRecord drops the cache while
            // that flag is set.
            final RFReportArea footerArea = reportRecord.getReportHeaderArea();
            if (null != footerArea)
            {
                pageFooterObject = new RCMArea(footerArea, supervisor, this.subreportObject);
            }
        }
        return pageFooterObject;
    }

    @Override
    public  IRCMGroup getGroupN(int i)
    {
        // Pads the cache with nulls up to the group count. For example, size 0 with count 3 adds
        // three nulls. An index beyond both the list and the count makes get throw.
        if ((i >= this.groups.size()) && (i < this.reportRecord.getGroupCount()))
        {
            final int groupCount = this.reportRecord.getGroupCount();
            for (int j = 0; j < groupCount; j++)
            {
                if (this.groups.size() == j)
                {
                    this.groups.add(null);
                }
            }
        }

        // Entries are only ever set to RCMRecordGroup, so the cast holds.
        RCMRecordGroup result = (RCMRecordGroup) this.groups.get(i);
        if (null == result)
        {
            RFRecordGroupInfo recordGroupInfo = this.reportRecord.getRecordGroupInfo(i);
            if (null != recordGroupInfo)
            {
                result = new RCMRecordGroup(recordGroupInfo, this.supervisor, this.subreportObject);
                ((List) this.groups).set(i, result);
            }
        }

        return result;
    }

    /**
     * Whether the current record is the last record.
     */
    @Override
    public boolean isLastRecord()
    {
        // Reports the record's changed flag, which advance sets when the next data position is a
        // header.
        return this.reportRecord.isEmpty();
    }

    @Override
    public boolean hasData()
    {
        // Always true for this view.
        return true;
    }

    @Override
    public String getObjectName()
    {
        return this.reportRecord.getLabel();
    }

    void updateRecord(IReportRecord record)
    {
        //drop the cached areas that the new record replaces
        if(this.pageFooterObject != null && record.isNewGroup())
            pageFooterObject = null;
        if(this.pageHeaderObject != null && record.isFirstRecord())
            pageHeaderObject = null;
        if(this.reportHeaderObject != null && record.isLastRecord())
            reportHeaderObject = null;
        if(this.reportFooterObject != null && record.isNewPage())
            reportFooterObject = null;

        int size = groups.size();
        for(int i=0; i<size; i++)
        {
            // Group objects are dropped where the new record's group info is dirty.
            if(record.hasGroupAt(i))
                groups.set(i, null);
        }
        if(null != detailsObject)
        {
            // Reset before it is kept as the previous details for the next record.
            detailsObject.reset();
            //keep the previous details so the next details area can link to it
            previousDetails = detailsObject;
            detailsObject = null;
        }
        reportRecord = record;
    }

    void setRecordNew(boolean val)
    {
        // Passes through to the record, which marks the formatter disposed.
        reportRecord.setSuppressed(val);
    }
}

/*
 * Presents the group-level changes at one record as an IRCMGroup. The counts of levels already
 * open, newly opening and closing are read directly from RFRecordGroupInfo. Header and footer
 * areas are wrapped in RCMArea objects on first request and cached by level index. Header wrappers
 * are built from the group info's areas and footer wrappers from its formatted areas. Each wrapper
 * shares this group's supervisor and subreport object.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formatter.recordformatter.RFRecordGroupInfo;
import com.dranetor.reports.formatter.recordformatter.RFReportArea;
import com.dranetor.reports.recordcontentmodel.IRCMAreaObject;
import com.dranetor.reports.recordcontentmodel.IRCMGroup;

import java.util.ArrayList;
import java.util.List;

class RCMRecordGroup implements IRCMGroup
{

    private final RFRecordGroupInfo recordGroupInfo;

    private final RCMSubreportObject subreportObject;

    private final List<IRCMAreaObject> headerAreas =
            new ArrayList<IRCMAreaObject>();

    private final List<IRCMAreaObject> footerAreas =
            new ArrayList<IRCMAreaObject>();

    private final RCMSupervisor supervisor;

    RCMRecordGroup(RFRecordGroupInfo recordGroupInfo,
                   RCMSupervisor supervisor,
                   RCMSubreportObject subreportObject)
    {
        this.recordGroupInfo = recordGroupInfo;
        this.supervisor      = supervisor;
        this.subreportObject = subreportObject;
    }

    public IRCMAreaObject getHeaderArea(int newLevelIndex)
        throws CrystalException
    {
        // Valid indexes lie below the base index plus the new count; e.g. base 2 and new 1 allow
        // indexes 0 to 2, while 3 throws.
        if ( newLevelIndex >= recordGroupInfo.getBaseIndex()+recordGroupInfo.getNewCount() )
        {
            throw new IndexOutOfBoundsException();
        }

        // Pads with null so that get and set can address the index.
        while ( headerAreas.size() <= newLevelIndex )
        {
            headerAreas.add(null);
        }

        RCMArea headerArea = (RCMArea)headerAreas.get(newLevelIndex);
        if ( null == headerArea )
        {
            RFReportArea reportArea = recordGroupInfo.getArea(newLevelIndex);
            // When the group info has no area at this level, nothing is cached and null is
            // returned, so the lookup is repeated on the next call.
            if ( null != reportArea )
            {
                headerArea = new RCMArea(reportArea, supervisor, subreportObject);
                ((List)headerAreas).set(newLevelIndex, headerArea);
            }
        }

        return headerArea;
    }

    public IRCMAreaObject getFooterArea(int closingLevelIndex)
        throws CrystalException
    {
        // Uses the same bound as getHeaderArea: the base index plus the new count.
        if ( closingLevelIndex >= recordGroupInfo.getBaseIndex()+recordGroupInfo.getNewCount() )
        {
            throw new IndexOutOfBoundsException();
        }

        while ( footerAreas.size() <= closingLevelIndex )
        {
            footerAreas.add(null);
        }

        RCMArea footerArea = (RCMArea)footerAreas.get(closingLevelIndex);
        if ( null == footerArea )
        {
            // Unlike headers, footers are built from the group info's formatted areas; a null
            // result is likewise not cached.
            RFReportArea reportArea = recordGroupInfo.getFormattedArea(closingLevelIndex);
            if ( null != reportArea )
            {
                footerArea = new RCMArea(reportArea, supervisor, subreportObject);
                ((List)footerAreas).set(closingLevelIndex, footerArea);
            }
        }

        return footerArea;
    }

    public int getOpenLevelCount()
    {
        return recordGroupInfo.getBaseIndex();
    }

    public int getOpeningLevelCount()
    {
        return recordGroupInfo.getNewCount();
    }

    public int getClosingLevelCount()
    {
        return recordGroupInfo.getPendingCount();
    }

}

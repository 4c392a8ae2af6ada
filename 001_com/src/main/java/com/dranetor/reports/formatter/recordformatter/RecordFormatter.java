package com.dranetor.reports.formatter.recordformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.IReportContextNode;
import com.dranetor.reports.dataengine.IReportViewInfo;
import com.dranetor.reports.dataengine.InvalidDataPositionException;
import com.dranetor.reports.dataengine.SectionInstance;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.formatter.formatter.ReportFormatInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.IObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormatter;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SubreportObject;

/**
 * A record formatter.
 */
public class RecordFormatter implements IRecordFormatter
{
    /**
     * The report definition
     */
    private final IReportDefinition reportDefinition;

    /**
     * The object formatter (it must ignore paging)
     */
    private final IObjectFormatter objectFormatter;
    
    /**
     * The format info
     */
    private final ReportFormatInfo formatInfo;
    
    /**
     * The current record
     */
    private ReportRecord currentRecord = null;  //null => haven't gotten to first record
    
    /**
     * Has this formatter been disposed?
     */
    private boolean disposed = false;

    // //////////////////////////////////////////////////////
    // RecordFormatter creation
    // //////////////////////////////////////////////////////

    /**
     * Returns a RecordFormatter for the specified report.
     * 
     * @param reportDefinition
     *            The report definition
     * @param viewContext
     *            The view context
     * @return
     *            A new RecordFormatter for the specified report
     * @throws CrystalException
     *            An error occurred
     */
    public static RecordFormatter createFormatter(IReportDefinition reportDefinition, ViewContext viewContext) throws CrystalException
    {
        // Create the formatter for the root context
        IObjectFormatter objectFormatter = ObjectFormatter.createFormatterWithOptions(reportDefinition, ViewContext.ROOT_CONTEXT, false, true, true);
        // The root formatter is built first against the root context; a view formatter, when
        // needed, is derived from it.
        RecordFormatter formatter = new RecordFormatter(reportDefinition, objectFormatter);
        
        // Switch to the given view context, if necessary
        if (null != viewContext && viewContext.isGrouped())
        {
            // Only a non-null, grouped view context replaces the root formatter; otherwise the
            // root formatter is returned unchanged.
            formatter = formatter.createViewFormatter(viewContext);
        }

        return formatter;
    }

    
    /**
     * Returns a record formatter for the specified subreport
     * object.
     * @param subreport
     *              The subreport object to return a formatter for
     * @param position
     *              The parent report's object formatter state
     * @return
     *              A record formatter for the specified subreport object
     * @throws CrystalException 
     *              An error occurred
     */
    @Override
    public RecordFormatter createSubreportFormatter(SubreportObject subreport, DataPosition position) throws CrystalException
    {
        // disposed?
        if (this.disposed)
        {
            // A disposed formatter returns null here. With assertions enabled, this path fails
            // instead.
            assert false;
            return null;
        }
        
        // use the position's section instance on the first page
        if ((position != null) && (position.getPageNumber() != 1))
        {
            // Positions on later pages are rewritten to page 1 of the same section instance,
            // because this formatter ignores paging.
            position = new DataPosition(position.getSectionInstance(), 1);
        }
        
        // goto state
        if (null != position)
        {
            // The parent's object formatter is moved to the position before the subreport
            // formatter is derived from it. Failing to reach that position throws rather than
            // returning null.
            boolean success = objectFormatter.seekPosition(position);
            if (!success)
            {
                throw new GeneralException("JRC00003421", "", new InvalidDataPositionException("JRC00003422"));
            }
        }

        // create subreport formatter
        return new RecordFormatter(
                subreport.getSubreportDefinition(),
                objectFormatter.getSubreportFormatter(subreport, false));
    }

    /**
     * Returns dataview formatter for the specified data view.
     * @param viewContext
     *              The view context
     * @return
     *              A formatter for the specified data view.
     * @throws CrystalException
     *              An error occurred
     */
    @Override
    public RecordFormatter createViewFormatter(ViewContext viewContext) throws CrystalException
    {
    	// The new formatter shares this report definition but has its own object formatter. The
    	// current record is not carried over, so it starts before the first record.
    	return new RecordFormatter(reportDefinition, objectFormatter.createViewFormatter(viewContext));
    }

    /**
     * Creates an RecordFormatter.
     * @param reportDefinition
     *              The report definition
     * @param objectFormatter
     *              The object formatter
     */
    private RecordFormatter(IReportDefinition reportDefinition, IObjectFormatter objectFormatter)
    {
        this.reportDefinition = reportDefinition;
        this.objectFormatter  = objectFormatter;
        this.formatInfo = new ReportFormatInfo(this.reportDefinition, false);
        
        // Every constructor path depends on this. The check only runs with assertions enabled.
        assert objectFormatter.isIgnoringPaging() : "RecordFormatter's ObjectFormatter MUST ignore paging!";
    }


    IObjectFormatter getObjectFormatter()
    {
        return this.objectFormatter;
    }

    ReportFormatInfo getFormatInfo() {
        return formatInfo;
    }


    // //////////////////////////////////////////////////////
    // RecordFormatter navigation
    // //////////////////////////////////////////////////////

    /**
     * Moves the formatter to the next record
     * @return false if the caller should stop
     *          asking for more records
     * @throws CrystalException 
     */
    @Override
    public boolean advance() throws CrystalException {
        // The first call creates the record and starts at the first data record. Later calls
        // resume from the start of the record's current area (getReportFooterArea), moving there
        // only if a peek or search left the formatter elsewhere.
        if(null == currentRecord) //first advance
        {
            currentRecord = ReportRecord.create(this);
            //put us at the first data record
            objectFormatter.hasMorePages();
        }
        else if(!objectFormatter.getCurrentPosition().equals(
                    currentRecord.getReportFooterArea().getStartPosition()))
        {
            objectFormatter.seekPosition(currentRecord.getReportFooterArea().getStartPosition());
        }
        
        // Group infos gathered for the previous record are committed before new areas are
        // collected.
        currentRecord.resetGroups();
        
        // Areas are collected until a hidden area ends the record. A header position, the end
        // position, or a null area means there are no more records.
        for(;;) //break on bottom
        {
            //check for EOF
            DataPosition pos = objectFormatter.getCurrentPosition();
            // The loop never rests in a group footer, because the hidden-area branch skips past
            // footers before returning.
            assert !pos.isInGroupFooter();
            if(pos.isReportFooter() || pos.isAtEnd())
                return false;
            
            //get next area
            RFReportArea area = RFReportArea.createArea(this);
            if (null == area)
                return false;
            
            //handle suppressed area 
            if(area.isHidden())
            {
                DataPosition areaPoss = objectFormatter.getCurrentPosition();
                // The new area must start exactly at the current position.
                assert area.getStartPosition().equals(areaPoss);
                
                //a page header position ends the record here
                if(areaPoss.isInPageHeader())
                {
                    // A page header ends the record here, and the record is not flagged as
                    // changed.
                    currentRecord.setCurrentArea(area, false);
                    return true;
                }
                
                //get first data pos in new record
                DataPosition dataPoss = objectFormatter.getCurrentPosition();
                // Walks past consecutive group footer sections, marking each skipped group so its
                // info becomes pending.
                while(dataPoss.isInGroupFooter())
                {
                    /* put in all groups we missed */
                    int level = objectFormatter.getHierarchyLevels().levelOf(objectFormatter.getCurrentSection().getNumber());
                    // An instance index of -1 is treated as instance 0.
                    if(level == -1)
                        level = 0;
                    // Index and level are read before moveNext, because moving changes the current
                    // group.
                    int idx1 = objectFormatter.getCurrentSection().getIndex();
                    if(!objectFormatter.hasRoomOnPage())
                        break;
                    
                    /* skip groups */
                    DataPosition pos2 = objectFormatter.getCurrentPosition();
                    // Advances until it leaves the footer's section, or until it runs out of
                    // positions.
                    for(;dataPoss.isSameSection(pos2) && objectFormatter.hasRoomOnPage();pos2 = objectFormatter.getCurrentPosition()) {}
                    
                    dataPoss = pos2;
                    // Requires addGroupInfo to have already created an entry at idx1; otherwise
                    // the lookup throws.
                    currentRecord.markGroupIndex(idx1, level);
                }
                    
                assert(dataPoss.isInPageHeader() || dataPoss.isFirstInSection() || dataPoss.isReportFooter());
                area.setStartPosition(dataPoss);
                // The record is flagged as changed (reported through isEmpty) when the next data
                // position is a header.
                currentRecord.setCurrentArea(area, dataPoss.isReportFooter());
                return true;
            }
            
            // Visible areas are sorted by kind: repeated areas go to per-group info, always-print
            // areas to the detail area, and break-before areas to the next area.
            if(area.isRepeated())
                currentRecord.addGroupInfo(area);
            else if(area.isAlwaysPrint())
                currentRecord.setDetailArea(area);
            else if(area.hasBreakBefore())
                currentRecord.setNextArea(area);
            else {
                // Any other visible area stops the collection without producing a record.
                break;
            }
        }
        
        // Reached only through the break above, and reported as no further records.
        assert false;
        return false;
    }
    
    @Override
    public IReportRecord getReportRecord() throws CrystalException {
        // Lazily performs the first advance so a record exists; the result of advance is ignored.
        if (null == currentRecord) {
            advance();
            assert null != currentRecord;
        }
        return currentRecord;
    }

    /**
     * Finds the area at the end of the root group's last section instance,
     * restoring the current position afterwards
     * @param area
     * @return the area found, or null
     * @throws CrystalException 
     */
    RFReportArea peekNextArea(RFReportArea area) throws CrystalException {
        // The original position is restored in finally, even if creating the area throws.
        DataPosition originalPos = objectFormatter.getCurrentPosition();

        try {
            IReportContextNode node = this.objectFormatter.getContextNode(GroupPath.ROOT_GROUP_PATH);
            // With no root context node, instance 0 is used. Otherwise the last instance is used;
            // for example, a count of 3 gives instance 2.
            int sectionInstance = (node == null) ? 0 : node.getCount() - 1;
            DataPosition dataPos = new DataPosition(new SectionInstance(sectionInstance, SectionCode.FIRST_PAGE_FOOTER_SECTION_CODE, 0), 1);
            this.objectFormatter.seekPosition(dataPos);
            // Scans forward from that page footer to the end position and creates the area there.
            // Returns null if moveNext runs out first.
            do{
                DataPosition pos = objectFormatter.getCurrentPosition();
                if(pos.isAtEnd()) {
                    return RFReportArea.createArea(this);
                }
            }while(objectFormatter.hasRoomOnPage());
        } finally {
            objectFormatter.seekPosition(originalPos);
        }
        return null;
    }

    /**
     * Used to calculate ReportFooter area
     */
    RFReportArea findNextTopLevelArea(RFReportArea area) throws CrystalException {
        DataPosition originalPos = objectFormatter.getCurrentPosition();
        try {
            // Only a header position at the root group yields an area. The original position is
            // restored either way.
            objectFormatter.isGroupChanged(GroupPath.ROOT_GROUP_PATH, false, 0);
            if(!objectFormatter.getCurrentPosition().isReportFooter())
                return null;
            return RFReportArea.createArea(this); 
        } finally {
            objectFormatter.seekPosition(originalPos);
        }
    }

    @Override
    public IReportViewInfo getViewInfo() {
        return objectFormatter.getViewInfo();
    }

    /**
     * Moves to the area's group path and returns the position if it is
     * in a group section of the area's group
     * @throws CrystalException 
     */
    private DataPosition findMatchingPosition(RFReportArea area) throws CrystalException {
        // Moves the formatter without restoring it; callers must restore the position.
        GroupPath desiredPath = area.getGroupPath();
        
        if(desiredPath == null)
            return null;
        
        if(!objectFormatter.isGroupChanged(desiredPath, false, 0))
            return null;
        
        DataPosition areaPos = objectFormatter.getCurrentPosition();
        SectionCode areaSection = areaPos.getSectionCode();
            
        // Only a group footer whose group number equals the area's group index counts as a match.
        if(areaSection.getAreaCode().isGroupFooter() && areaSection.getGroupNumber() == area.getGroupIndex())
            return areaPos;

        return null;
    }

    private DataPosition searchMatchingPosition(RFReportArea area) throws CrystalException {
        // The group number comes from the section where the search starts, not from the area.
        int groupIdx = objectFormatter.getCurrentPosition().getSectionCode().getGroupNumber();
        int idx = area.getIndex();
        GroupPath desiredGroupPath = area.getGroupPath();
        
        /* search for matching position */
        while(objectFormatter.hasRoomOnPage()) {
            DataPosition newPos = objectFormatter.getCurrentPosition();
            // The search stops with null at any section start or section end.
            if(newPos.isInSectionEnd() || newPos.isAtSectionStart())
                return null;
            
            //find first group footer area
            GroupPath groupPath = objectFormatter.getCurrentGroupPath();
            if(newPos.isInGroupFooter() && newPos.getSectionCode().getGroupNumber() == groupIdx) {
                
                //matching index
                if(desiredGroupPath == null && groupPath == null)
                    return newPos;
                
                int groupLevel = 0;
                int groupIdx2 = objectFormatter.getCurrentSection().getGroupLevel();
                // Both-null was handled above, so this effectively reads the instance index only
                // for a non-null current path; otherwise the level stays 0.
                if(groupPath == desiredGroupPath || null != groupPath) {
                    groupLevel = objectFormatter.getHierarchyLevels().levelOf(groupIdx2);
                }
                
                //if index is the same
                if(!EqualsUtil.areEqual(desiredGroupPath,groupPath) || idx != groupLevel) {
                    continue;
                }
                
                return newPos;
            }
            // Inside do/while(false), continue skips the remaining checks and the outer loop moves
            // on.
            do {
                //stop once we have passed the desired group
                if(desiredGroupPath == null || groupPath == null)
                    continue;
                
                int newLevel = objectFormatter.getHierarchyLevels().levelOf(groupPath.getGroupLevel());
                if(newLevel != idx)
                    continue;
                
                int key = desiredGroupPath.getGroupLevel();
                // Matching ends once the group index one level above the desired level has passed
                // the desired one. For example, a desired level of 2 compares the indexes at level
                // 1.
                if(groupPath.getGroupIndex(key - 1) > desiredGroupPath.getGroupIndex(key - 1))
                    return null;
            } while(false);
        }
        return null;
    }
    
    RFReportArea peekAreaAtPosition(RFReportArea area) throws CrystalException {
        // The position is restored in finally, whether or not a match is found.
        DataPosition originalPos = objectFormatter.getCurrentPosition();
        try {
            if (null == findPosition(area))
                return null;
            return RFReportArea.createArea(this);
        } finally {
            objectFormatter.seekPosition(originalPos);
        }
    }
    
    private DataPosition findPosition(RFReportArea area) throws CrystalException {
        // The direct jump is tried first. The fallback scan starts wherever that attempt left the
        // formatter.
        DataPosition pos =  findMatchingPosition(area);
        
        if(null == pos) {
            return searchMatchingPosition(area);
        }
        
        return pos;
    }

    IReportDefinition getReportDefinition()
    {
        return this.reportDefinition;
    }
    
    /**
     * Sets whether or not this formatter has been disposed
     * @param disposed
     *              The disposal status
     */
    void setDisposed(boolean disposed)
    {
        // Set through ReportRecord.setSuppressed. While true, createSubreportFormatter returns
        // null.
        this.disposed = disposed;
    }
    
    /**
     * Has this formatter been disposed?
     * @return
     *              The disposal status
     */
    boolean isDisposed()
    {
        return disposed;
    }
}

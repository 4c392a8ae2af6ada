/*
 * Presents a ReportSource as a report view. The report and page headers and footers, the details
 * area and the groups are wrapped in pooled AreaObject and GroupAdapter instances, built on first
 * request and cached. refresh() takes the next ReportSource and recycles only the cached wrappers
 * whose sections that source reports as changed. It also moves the current details area to
 * lastDetails, so the next details area is linked to it as master. The ContentVisitor given at
 * construction is handed to every area and group, and it receives objects through addObject().
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.content.ContentItem;
import com.dranetor.reports.formatter.content.ContentSource;
import com.dranetor.reports.formatter.content.ReportSource;
import com.dranetor.reports.recordcontentmodel.IRCMAdornments;
import com.dranetor.reports.recordcontentmodel.IRCMAreaObject;
import com.dranetor.reports.recordcontentmodel.IRCMGroup;
import com.dranetor.reports.recordcontentmodel.IRCMReportView;

import java.awt.Color;
import java.util.ArrayList;

/**
 * A view of the report data provided by {@link ReportSource}.
 */
public class ReportViewAdapter implements IRCMReportView {

    /**
     * Passed to every area and group this view builds, and receives each item given to
     * addObject().
     */
    private ContentVisitor sectionContext;
    private ReportSource reportSource;
    private ArrayList groupList;
    private AreaObject reportHeader, reportFooter;
    private AreaObject pageHeader, pageFooter;
    /**
     * details is the area for the current source; lastDetails holds the previous one, kept after
     * refresh so it can serve as the new details area's master.
     */
    private AreaObject details, lastDetails;
    /**
     * Stores the constructor's suppressed flag; setSuppressed() forwards to the report source and
     * leaves this field as it is.
     */
    boolean suppressed;
    private final AreaObject.Pool areaPool;
    private final GroupAdapter.GroupPool groupPool;

    /**
    * Constructor.
    * @param daReportSrc to be used
    * @param daSectionCntxt to be used
    * @param suppressedArg initial suppressed state
    */
    public ReportViewAdapter(
            ReportSource daReportSrc,
            ContentVisitor daSectionCntxt,
            boolean suppressedArg ) {
        reportSource = daReportSrc;
        suppressed = suppressedArg;
        groupList = new ArrayList();
        sectionContext = daSectionCntxt;
        reportFooter = null;
        reportHeader = null;
        pageHeader = null;
        pageFooter = null;
        details = null;
        lastDetails = null;
        this.areaPool = ObjectFactory.getInstance().getAreaPool();
        this.groupPool = ObjectFactory.getInstance().getGroupPool();
    }

    void addObject( ContentItem f ) throws CrystalException {
        sectionContext.visit( f );
    }

    /**
    * @see IRCMReportView#getReportHeader()
    */
    public IRCMAreaObject getReportHeader() throws CrystalException {
        // Bound on the first call and reused until refresh() finds the report header changed; the
        // section is not checked for null here.
        if( ( null != reportHeader ) ) { return reportHeader; }
        reportHeader = this.areaPool.get().bind(
                reportSource.getReportHeaderSection(),
                sectionContext );
        return reportHeader;
    }

    /**
    * @see IRCMReportView#getPageHeader()
    */
    public IRCMAreaObject getPageHeader() throws CrystalException {
        // Returns null while the source has no page header section, and checks again on later
        // calls.
        if( ( null != pageHeader ) ||
                ( reportSource.getPageHeaderSection() == null ) ) { return pageHeader; }
        pageHeader = this.areaPool.get().bind(
                reportSource.getPageHeaderSection(),
                sectionContext );
        return pageHeader;
    }

    /**
    * @see IRCMReportView#getGroupCount()
    */
    public int getGroupCount() {
        return reportSource.getGroupCount();
    }

    /**
    * @see IRCMReportView#getDetails()
    */
    public IRCMAreaObject getDetails() throws CrystalException {
        // A new details area is linked to the previous one through setMaster(); while there is no
        // previous area, lastDetails is null.
        if( ( null != details ) ) { return details; }
        ContentSource section = reportSource.getDetailsSection();
        details = this.areaPool.get().bind(
                section,
                sectionContext );
        details.setMaster( lastDetails );
        return details;
    }

    /**
    * @see IRCMReportView#getReportFooter()
    */
    public IRCMAreaObject getReportFooter() throws CrystalException {
        if( ( null != reportFooter ) ) { return reportFooter; }
        reportFooter = this.areaPool.get().bind(
                reportSource.getReportFooterSection(),
                sectionContext );
        return reportFooter;
    }

    /**
    * @see IRCMReportView#getPageFooter()
    */
    public IRCMAreaObject getPageFooter() throws CrystalException {
        // Same rule as the page header: null while the source has no page footer section.
        if( ( null != pageFooter ) ||
                ( null == reportSource.getPageFooterSection() ) ) { return pageFooter; }
        pageFooter = this.areaPool.get().bind(
                reportSource.getPageFooterSection(),
                sectionContext );
        return pageFooter;
    }

    /**
    * @see IRCMReportView#getGroupN(int)
    */
    public IRCMGroup getGroupN( int index ) {
        // The list is padded with nulls up to the group count the first time an index beyond it is
        // asked for. Example: with an empty list, 3 groups and index 1, three nulls are added and
        // group 1 is built. An index beyond both the list and the group count is not padded, so
        // get() throws IndexOutOfBoundsException.
        if( ( ( index >= groupList.size() ) ) && ( index < reportSource
            .getGroupCount() ) ) {
            for( int daCount = reportSource.getGroupCount(), i = 0; i < daCount; i++ ) {
                if( groupList.size() == i ) {
                    groupList.add( null );
                }
            }
        }
        GroupAdapter currentView = (GroupAdapter) groupList
            .get( index );
        if( ( null == currentView ) ) {
            currentView = this.groupPool.get().init(
                    reportSource.getGroup( index ),
                    sectionContext );
            groupList.set( index, currentView );
        }
        return currentView;
    }

    /**
    * @see IRCMReportView#isLastRecord()
    */
    public boolean isLastRecord() {
        return reportSource.isLastRecord();
    }

    /**
     * Changes are read from the new source, not the old one. Changed sections are recycled and set
     * to null so the next getter rebuilds them, and groups are checked only up to the list's
     * current size. The details area is not recycled: its children are released, the older
     * lastDetails is recycled, and details becomes lastDetails. The source is replaced last.
     */
    void refresh( ReportSource reportSourceLocal ) {
        if( ( null != pageFooter ) && ( reportSourceLocal.isPageFooterChanged() ) ) {
            pageFooter.recycle();
            pageFooter = null;
        }
        if( ( null != pageHeader ) && ( reportSourceLocal.isPageHeaderChanged() ) ) {
            pageHeader.recycle();
            pageHeader = null;
        }
        if( ( null != reportHeader ) && ( reportSourceLocal.isReportHeaderChanged() ) ) {
            reportHeader.recycle();
            reportHeader = null;
        }
        if( ( null != reportFooter ) && ( reportSourceLocal.isReportFooterChanged() ) ) {
            reportFooter.recycle();
            reportFooter = null;
        }
        for( int i = 0, groupCount = groupList.size(); i < groupCount; i++ ) {
            if( ( reportSourceLocal.isGroupChanged( i ) ) ) {
                GroupAdapter groupAdapter = (GroupAdapter) groupList
                    .get( i );
                if( null != groupAdapter ) {
                    groupAdapter.release();
                }
                groupList.set( i, null );
            }
        }
        if( null != details ) {
            details.releaseChildren();
            if( null != lastDetails ) {
                lastDetails.recycle();
            }
            lastDetails = details;
            details = null;
        }
        reportSource = reportSourceLocal;
    }
    void setSuppressed( boolean suppressed ) {
        reportSource.setSuppressed( suppressed );
    }
    /**
    * @see IRCMReportView#getFormatState()
    */
    public TwipPoint getFormatState() {
        // Unlike the other getters here, this builds a new TwipPoint on every call.
        return new TwipPoint( 0, 0 );
    }
    /**
    * @see IRCMReportView#getSize()
    */
    public TwipSize getSize() {
        // Size, page size and the fixed flags below are constants; this view supplies no layout,
        // adornments or colour of its own.
        return TwipSize.DEFAULT;
    }
    /**
    * @see IRCMReportView#getPageSize()
    */
    public TwipSize getPageSize() {
        return TwipSize.DEFAULT;
    }
    /**
    * @see IRCMReportView#isHidden()
    */
    public boolean isHidden() {
        return false;
    }
    /**
    * @see IRCMReportView#getToolTipText()
    */
    public String getToolTipText() {
        return null;
    }
    /**
    * @see IRCMReportView#isReadOnly()
    */
    public boolean isReadOnly() {
        return false;
    }
    /**
    * @see IRCMReportView#isVisible()
    */
    public boolean isVisible() {
        return true;
    }
    /**
    * @see IRCMReportView#getAdornments()
    */
    public IRCMAdornments getAdornments() {
        return null;
    }
    /**
    * @see IRCMReportView#getBackgroundColor()
    */
    public Color getBackgroundColor() {
        return null;
    }

    /**
    * @see IRCMReportView#hasData()
    */
    public boolean hasData() {
        return true;
    }
    /**
    * @see IRCMReportView#getObjectName()
    */
    public String getObjectName() {
        // The name is taken from the current source on each call, so after refresh() it comes from
        // the new source.
        return reportSource.getName();
    }
}

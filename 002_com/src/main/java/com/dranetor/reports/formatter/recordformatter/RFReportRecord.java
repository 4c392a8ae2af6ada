package com.dranetor.reports.formatter.recordformatter;

import com.dranetor.reports.common.CrystalException;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the logical record info.
 *
 * <p>A maintenance consideration: Because the data set is accumulated
 * lazily, individual members may be null indicating that they haven't
 * been accumulated yet. If that condition detection is needed beyond the scope
 * of package visibility, the fields should be given an accessor with the
 * appropriate behavior.</p>
 *
 */

class RFReportRecord implements IReportRecord {

  /**
   * Indexed by group number. Slots below the highest header set so far may be null.
   */
  private final List<RFRecordGroupInfo> groups = new ArrayList<RFRecordGroupInfo>();

  private final RecordFormatter recordFormatter;

  private boolean lastRecord = false;
  private RFReportArea detailsArea = null;
  private RFReportArea reportHeader = null;
  private RFReportArea reportFooter = null;
  private RFReportArea pageHeader = null;
  private RFReportArea pageFooter = null;
  /**
   * Every flag starts true so the first read of each area reports a change. A getter clears its
   * flag and a setter sets it again.
   */
  private boolean reportHeaderChanged = true;
  private boolean reportFooterChanged = true;
  private boolean pageHeaderChanged = true;
  private boolean pageFooterChanged = true;

  static RFReportRecord Build(RecordFormatter recordFormatter) {
    return new RFReportRecord(recordFormatter);
  }

  private RFReportRecord(RecordFormatter recordFormatter) {
    this.recordFormatter = recordFormatter;
  }

  void setReportHeader(RFReportArea area) {
    reportHeader = area;
    reportHeaderChanged = true;
  }

  void setPageHeader(RFReportArea area) {
    pageHeader = area;
    pageHeaderChanged = true;
  }

  /**
   * Setting the details area does not reset the cached footers, so later footer getters keep any
   * footer already fetched.
   */
  void setDetailsArea(RFReportArea area, boolean isLastRecord) {
    detailsArea = area;
    lastRecord = isLastRecord;
  }

  void setGroupHeader(RFReportArea area) {
    int groupN = area.getGroupN();
    // The list is padded with nulls up to groupN so that set(groupN) stays in range; for groupN 3
    // on an empty list, four slots are added.
    while (groups.size() <= groupN) {
      groups.add(null);
    } // while

    RFRecordGroupInfo groupInfo = groups.get(groupN);
    if (null == groupInfo) {
      groupInfo = new RFRecordGroupInfo(recordFormatter, groupN);
      groups.set(groupN, groupInfo);
    } // if

    groupInfo.setHeaderArea(area);
  } // setGroupHeader

  public RFReportArea getDetailsArea() {
    return detailsArea;
  } // getDetailsArea

  public RFReportArea getPageHeaderArea() {
    pageHeaderChanged = false;
    return pageHeader;
  } // getPageHeaderArea

  public RFReportArea getPageFooterArea() throws CrystalException {
    if (pageFooter == null) {
      if (pageFooterChanged) {
        // The footer is fetched only while the flag is set. Once it has been read, a null result
        // is not fetched again.
        pageFooter = recordFormatter.getPageFooter(detailsArea);
      }
    }
    pageFooterChanged = false;
    return pageFooter;
  } // getPageFooterArea

  public RFReportArea getReportHeaderArea() {
    assert (reportHeader != null);
    reportHeaderChanged = false;
    return reportHeader;
  } // getReportHeaderArea

  public RFReportArea getReportFooterArea() throws CrystalException {
    if (reportFooter == null) {
      // Unlike the page footer, a null report footer is fetched again on every call.
      reportFooter = recordFormatter.getReportFooter(detailsArea);
    }
    reportFooterChanged = false;
    return reportFooter;
  } // getReportFooterArea

  /**
   * Returns the number of groups in the report. This depends upon the current <code>Area</code>.
   */
  public int getGroupCount() {
    // The group level of the details area minus one; a details level of 3 gives 2 groups. The
    // details area must be set first.
    return detailsArea.getGroupLevel() - 1;
  } // getGroupCount

  /**
   * Returns the <code>RFRecordGroupInfo</code> for the specified
   * <code>n</code>th (zero based).
   *
   * @param n Must be within <code>0..getGroupCount()</code>
   * @exception IndexOutOfBoundsException If the specified <code>n</code> is out of range.
   */
  public RFRecordGroupInfo getGroupN(int n) {
    return groups.get(n);
  } // getGroupN

  public boolean isLastRecord() {
    return lastRecord;
  } // isLastRecord

  public boolean hasPageHeaderChanged() {
    return pageHeaderChanged;
  } // hasPageHeaderChanged

  public boolean hasReportHeaderChanged() {
    return reportHeaderChanged;
  } // hasReportHeaderChanged

  public boolean hasReportFooterChanged() {
    return reportFooterChanged;
  } // hasReportFooterChanged

  public boolean hasPageFooterChanged() {
    return pageFooterChanged;
  } // hasPageFooterChanged

  public boolean hasGroupInfoChanged(int groupN) {
    RFRecordGroupInfo groupInfo = groups.get(groupN);
    // A group that has no header set yet reports no change, but a groupN past the end of the list
    // still throws.
    return null != groupInfo && groupInfo.hasChanged();
  } // hasGroupInfoChanged

  public void setMinimalSubreportProcessing(boolean minimal) {
    recordFormatter.setMinimalSubreportProcessing(minimal);
  } // setMinimalSubreportProcessing

  void notifyClosingOfGroupFooter(int groupN, int hierarchyLevel) {
    // Throws NullPointerException when no header was set for groupN.
    getGroupN(groupN).notifyOfHierarchyClose(hierarchyLevel);
  } // notifyClosingOfGroupFooter

  /**
   * Applies the pending hierarchy changes of every group info.
   */
  void applyPendingGroupInfoChanges() {
    for (int n = 0, size = groups.size(); n < size; n++) {
      // Padding slots hold no group info and are skipped.
      if (null != groups.get(n)) {
        ((RFRecordGroupInfo) groups.get(n)).applyPendingHierarchyChanges();
      }
    }
  } // applyPendingGroupInfoChanges

  public String getReportName() {
    return recordFormatter.getReportDefinition().getDocument().getReportName();
  } // getReportName

} // RFReportRecord

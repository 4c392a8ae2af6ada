package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabTotallerInfo;
import com.jalrolor.reports.totaller.totallerinfo.ReportSubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;

/** A report level node of the totaller. It manages the summaries associated
 * with the report subtotal.
 */
class ReportLevelNode extends TotallerNode
{
  ReportSubtotalInfo reportInfo = null;

  AbstractTotaller owner = null;

  ReportLevelNode(AbstractTotaller owner)
  {
    // The report level has no group values.
    super(null, null);
    this.owner = owner;
    this.reportInfo = owner.getInfo().getReportSubtotal();
    // owner and reportInfo are set first because initialize calls getOwner and getSubtotalInfo.
    initialize();
    // Set both summary offset and page index to 0
    this.summaryOffset = 0;
    this.pageIndex = 0;
  }

  @Override
  public AbstractTotaller getOwner()
  {
    return owner;
  }

  @Override
  public SubtotalInfo getSubtotalInfo()
  {
    return this.reportInfo;
  }

  @Override
  GroupTotaller createNode()
  {
    // The report level creates no GroupTotaller.
    return null;
  }

  @Override
  String getGroupName() throws TotallerException
  {
    return "";
  }

  @Override
  CrossTabTotallerInfo getCrossTabInfo()
  {
    return this.reportInfo.getCrossTabInfo();
  }
}

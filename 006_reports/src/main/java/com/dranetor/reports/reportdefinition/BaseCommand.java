package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Base class for commands that act on a single report object and keep a copy of its hyperlink.
 */
public abstract class BaseCommand extends ReportCommand3
{
  protected com.jalrolor.reports.reportdefinition.ReportObjectReference format = new com.jalrolor.reports.reportdefinition.ReportObjectReference();
  protected com.jalrolor.reports.reportdefinition.ReportPartBookmark link;

  /**
   * Create a Command.
   */
  protected BaseCommand(ReportDocument owner, String operation, com.jalrolor.reports.reportdefinition.ReportObject jo)
  {
    super(owner, operation);
    // The object is held as a handle and resolved again through getOwner2 on each use.
    format = toHandle(jo);

    // Keeps its own ObjectLinkProperties built from the object's link, or null when the object has
    // none.
    com.jalrolor.reports.reportdefinition.ReportPartBookmark link = jo.getHyperlink();
    if (link != null)
      this.link = new com.jalrolor.reports.reportdefinition.ReportPartBookmark(link);
    else
      this.link = null;
  }

  protected com.jalrolor.reports.reportdefinition.ReportObject getOwner2()
  {
    return fromHandle(format);
  }

  protected void setOwner(com.jalrolor.reports.reportdefinition.ReportObject jo)
  {
    CrystalAssert.check(jo != null);
    format = toHandle(jo);
  }

  /**
   * make ready for destruction
   */
  public void clear()
  {
    // After clear, getOwner2 and setLink work on a null handle.
    format = null;
    link = null;
  }

  /**
   * Set the link on the underlying object to the specified link.  If that link is null, and if
   * the hyperlink type is not a special type, the host's link will be null'ed out. 
   */
  public void setLink(com.jalrolor.reports.reportdefinition.ReportPartBookmark newLink)
  {
    com.jalrolor.reports.reportdefinition.ReportObject host = getOwner2();

    if (newLink == null)
    {
      // A null link clears the host's link only for types other than drill-down and report-object;
      // those keep their current link.
      com.jalrolor.reports.reportdefinition.ReportObjectProperties.HyperlinkType type = host.getObjectFormat().getHyperlinkType();
      if (type != com.jalrolor.reports.reportdefinition.ReportObjectProperties.HyperlinkType.drilldown && type != com.jalrolor.reports.reportdefinition.ReportObjectProperties.HyperlinkType.reportObject)
        host.setHyperlink(null);
    }
    else if (host.getHyperlink() != newLink)
      host.setHyperlink(new com.jalrolor.reports.reportdefinition.ReportPartBookmark(newLink));
  }
}

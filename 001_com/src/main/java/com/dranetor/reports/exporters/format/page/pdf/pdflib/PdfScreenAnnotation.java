/*
 * Writes the body of a PDF screen annotation: the /Screen subtype, an optional title, an action
 * referenced under /A, and a page-visible action under /AA. The actions come from the setters, and
 * dispose drops these references before the parent's dispose runs.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

public class PdfScreenAnnotation extends PdfAnnotation
{
  private PdfAction pageVisibleAction;
  private PdfAction action;
  String title;

  public PdfScreenAnnotation()
  {
    this.flags = 0;
    this.hidden = false;
    this.pageVisibleAction = null;
    this.target = null;
    this.action = null;
    this.title = null;
  }

  @Override
  protected void writeAnnotationBody(PdfPrintStream out, PdfObject context)
    throws PdfException
  {
    out.print("/Subtype /Screen");
    if (null != this.title)
    {
      out.print("/Title");
      out.print(this.title);
    }
    if (null != this.action)
    {
      out.print(" /A ");
      // The action is written as a reference, so it must also be written as its own object.
      this.action.writeReference(out);
    }
    if (null != this.pageVisibleAction)
    {
      // The /AA dictionary holds only the /PV entry, which is written when the page becomes
      // visible.
      out.print(" /AA <<");
      out.print("/PV ");
      this.pageVisibleAction.writeReference(out);
      out.print("\n>>");
    }
  }

  @Override
  public void dispose()
  {
    this.pageVisibleAction = null;
    this.target = null;
    this.action = null;

    super.dispose();
  }

  public void setPageVisibleAction(PdfAction action)
  {
    this.pageVisibleAction = action;
  }

  public void setAction(PdfAction action)
  {
    this.action = action;
  }
}

package com.dranetor.report.htmlrender;

import com.dranetor.report.web.shared.CrystalReportViewerResourceManager;
import com.dranetor.report.web.shared.WebReportingException;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.formatteddefinition.model.Page;
import com.dranetor.sdk.occa.report.formatteddefinition.model.ReportObject;
import com.dranetor.sdk.occa.report.formatteddefinition.model.ReportObjects;
import com.dranetor.sdk.occa.report.formatteddefinition.model.Section;
import com.dranetor.sdk.occa.report.formatteddefinition.model.Sections;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.TooManyListenersException;

/**
 * Transforms the data for a page into a table.
 */
class PageLayoutWriter
{
  /**
   * Filled by computeLayout and read by writeTable. Each computeLayout call adds its lines and
   * cells to this same layout.
   */
  private GridLayout layout = new GridLayout();

  // Miscellaneous atomic tokens
  private static final String ZERO = "0";
  private static final String PERCENT = "%";


  /**
   * Compared with the gap between two consecutive row lines. Empty rows with a smaller gap are
   * left out of the table, so short blank bands collapse.
   */
  private static final int MIN_EMPTY_WIDTH = 120; // Min height of an empty row that is still written.

  /**
   * Computes the grid cells spanned by each visible object of the page and
   * adds them to the rows of the layout.
   */
  void computeObjectSpans(Page page, ReportContentRenderer p)
  {
    // Use the X and Y positions of each object to locate the grid position where
    // the object's contents will be placed.
    Sections sections = page.getSections();

    ColumnLookup columns = layout.getColumns();
    RowGridLines rows = layout.getRows();
    int j, k ;
    int sectionVOffset = 0;   // relative vertical offset of this section.
    int nS = sections.getCount();
    for (j=0; j<nS; j++)
    {
        Section s =sections.getSection(j);
        // && binds tighter than ||. So every section is kept when the renderer asks for page
        // sections. Otherwise the page header is kept only on page 1 and the page footer only on
        // the last page. This test must stay identical to the one in computeGridLines.
        if (((ReportPageRenderer)p).getNeedRenderPageSection()
            ||  ((page.getPageNumber() == 1 )  || (s.getSectionType() != AreaSectionKind.pageHeader) )
            &&  ((page.isLastPage() ||   (s.getSectionType() != AreaSectionKind.pageFooter) )))
        {
            ReportObjects objects = s.getReportObjects();
            ReportObject o;

            for(k=0; k<objects.getCount(); k++)
            {
                o = objects.getReportObject(k);

                if(o.isVisible())
                {
                    // Map the edges of the object to grid indices.
                    int t = rows.findIndex(o.getY() + s.getY() + sectionVOffset);
                    int b = rows.findIndex(o.getY() +
                                        o.getHeight() +
                                        s.getY()+ sectionVOffset);
                    int l = columns.findIndex(o.getX() + s.getX());
                    int r = columns.findIndex(o.getX() + o.getWidth() + s.getX());

                    // Add this object to the list of objects starting at this row.
                    LayoutCell obj = new LayoutCell();
                    obj.setColumn(l);
                    // Spans count intervals between lines: a left edge at index 2 and a right edge
                    // at index 5 cover 3 columns.
                    obj.setColumnSpan(r-l);
                    obj.setRowSpan(b-t);
                    obj.setReportObject(o);
                    obj.setSectionX(s.getX());
                    obj.setSectionY(s.getY());
                    
                    // The cell that carries the report object is stored only in its top row.
                    rows.getLine(t).getCells().add(obj);

                    // Add more objects to each of the following rows.
                    for (int m = t ; m < b-1; m++)
                    {
                        CellList L = rows.getLine(m+1).getCells();

                        // Rows t+1 to b-1 get a placeholder with no report object, e.g. t=3 and
                        // b=6 give rows 4 and 5. The placeholder only reserves the columns, so
                        // writeTable writes no filler cell there.
                        LayoutCell subObj = new LayoutCell();
                        subObj.setColumn(l);
                        subObj.setColumnSpan(obj.getColumnSpan());
                        L.add(subObj);
                    }
                }
            }
        }
        else
        {
            // A skipped section adds its height to the offset applied to the Y of every later
            // section.
            sectionVOffset += s.getHeight();
        }
    }

    // sort each row
    for (k=0; k <rows.getCount(); k++)
    {
        CellList J = rows.getLine(k).getCells();
        // writeTable fills gaps by comparing each cell's column with the previous cell's right
        // edge, so it relies on this sort.
        J.sort();
    }
  }
  /**
   * Write grid lines to a matrix of rows and columns of table cells.
   * Each horizontal interval between lines on a grid corresponds to a table row.
   * Each vertical interval between lines on a grid corresponds to a table column.
   */
  void computeGridLines(Page page, ReportContentRenderer p)
  {
    // Use the X and Y positions of each section and object to add the grid lines.
    Sections sections = page.getSections();

    ColumnGridLines columns = layout.getColumns();
    RowGridLines rows = layout.getRows();
    int j, k ;
    int sectionVOffset = 0;   // relative vertical offset of this section.
    int nS = sections.getCount();
    for (j=0; j<nS; j++)
    {
        Section s =sections.getSection(j);
        // Same filter as computeObjectSpans. The two must agree or object edges will not fall on
        // grid lines.
        if (((ReportPageRenderer)p).getNeedRenderPageSection()
            ||  ((page.getPageNumber() == 1 )  || (s.getSectionType() != AreaSectionKind.pageHeader) )
            &&  ((page.isLastPage() ||   (s.getSectionType() != AreaSectionKind.pageFooter) )))
        {
            ReportObjects objects = s.getReportObjects();
            ReportObject o;

            // Add the left edge of the section to the vertical grid lines
            ColumnGridLine l = new ColumnGridLine();
            l.setPosition(s.getX());
            columns.add(l);

            // Add the top edge of the section to the horizontal grid lines
            RowGridLine t = new RowGridLine();
            // Section tops include the offset from skipped sections, matching computeObjectSpans.
            t.setPosition(s.getY() + sectionVOffset);
            // Each row line carries its section's back color. writeTable uses it as the bgcolor of
            // the row that starts at this line.
            t.setBackColor(s.getBackColor());
            rows.add(t);

            for(k=0; k<objects.getCount(); k++)
            {
                o = objects.getReportObject(k);

                if(o.isVisible())
                {
                    // Add a grid line for each of the four edges of the object.
                    l = new ColumnGridLine();
                    l.setPosition(o.getX() + s.getX());
                    columns.add(l);
                    ColumnGridLine r = new ColumnGridLine();
                    r.setPosition(o.getX() + o.getWidth() + s.getX());
                    columns.add(r);
                    t = new RowGridLine();
                    t.setPosition(o.getY() + s.getY() + sectionVOffset);
                    t.setBackColor(s.getBackColor());
                    rows.add(t);
                    RowGridLine b = new RowGridLine();
                    b.setPosition(o.getY() + o.getHeight() + s.getY() + sectionVOffset);
                    b.setBackColor(s.getBackColor());
                    rows.add(b);
                }
            }
            // Add the right edge of the section to the vertical grid lines
            ColumnGridLine r = new ColumnGridLine();
            r.setPosition(s.getWidth() + s.getX());
            columns.add(r);
            // Add the bottom edge of the section to the horizontal grid lines
            RowGridLine b = new RowGridLine();
            b.setPosition(s.getHeight() + s.getY() + sectionVOffset );
            b.setBackColor(s.getBackColor());
            rows.add(b);
        }
        else
        {
            sectionVOffset += s.getHeight();
        }
    }
    // Both lists must be sorted before computeObjectSpans looks up indices and before writeTable
    // walks them in order.
    columns.sort();
    rows.sort();
  }
  void computeLayout(Page page, ReportContentRenderer p)
  {
    // Grid lines must exist and be sorted before object edges can be mapped to indices.
    computeGridLines(page, p);
    computeObjectSpans(page, p);
  }
  /**
   * Computes the layout of the page and writes it as an HTML table.
   */
  void writeLayout(Page page, ReportContentRenderer p, CrystalHtmlTextWriter strWriter)
      throws IOException, ReportSDKExceptionBase
  {
    computeLayout(page, p);
    writeTable( layout, p, strWriter);
  }
  /**
   * Writes the computed layout as an HTML table.
   */
  static void writeTable(GridLayout layout,
                           ReportContentRenderer p, CrystalHtmlTextWriter strWriter)
                           throws IOException, ReportSDKExceptionBase
  {
    // Begin writing the table.
    strWriter.addAttribute(HtmlAttribute.BORDER, ZERO);
    strWriter.addAttribute(HtmlAttribute.CELLPADDING, ZERO);
    strWriter.addAttribute(HtmlAttribute.CELLSPACING, ZERO);
    strWriter.addAttribute(HtmlAttribute.WIDTH, "100%");

    strWriter.renderBeginTag(HtmlTag.TABLE);

    // If we have more than one column, write a row that sets the width
    // of each column.
    if (layout.getColumns().getCount() > 1)
    {
        // One empty cell per column fixes the column widths. n column lines give n-1 columns.
        strWriter.renderBeginTag(HtmlTag.TR);
        for (int k = 0; k < layout.getColumns().getCount()-1; k++)
        {
            // Widths are printed with three decimals, e.g. 33.33333 becomes "33.333" before the
            // percent sign is appended.
            NumberFormat format = new DecimalFormat ("0.000");
            strWriter.addAttribute(HtmlAttribute.WIDTH,
                                format.format(layout.getColumns().getLine(k).getWidthPercent())+ PERCENT);
            strWriter.renderBeginTag(HtmlTag.TD);
            strWriter.renderEndTag();
        }
        strWriter.renderEndTag();
    }
    // Row i is the band between lines i and i+1, so the last line starts no row.
    for (int i=0; i<layout.getRows().getCount() -1; i++)
    {
        CellList L = layout.getRows().getLine(i).getCells();

            if (L.size() != 0)  // check for an empty row.
            {
                // Attributes are added before renderBeginTag so they land on the next tag, here
                // the TR.
                if (ReportObjectRenderer.isValidColor(layout.getRows().getLine(i).getBackColor()))
                    strWriter.addAttribute(HtmlAttribute.BGCOLOR,
                                        layout.getRows().getLine(i).getBackColor().toHtml());
                strWriter.renderBeginTag(HtmlTag.TR);
                // For each table-row insert each of the positioned objects
                // into a table cell, filling the gaps with empty cells.
                int right = 0;
                for (int k = 0; k < L.size(); k++)
                {
                    LayoutCell obj = (LayoutCell) L.get(k);
                    // Fill the gap before this cell with one blank cell, e.g. right=2 and column 5
                    // give colspan 3. Colspan is left off for a one-column gap.
                    if (obj.getColumn() > right)
                    {
                        int emptyWidth = (obj.getColumn() - right);
                        if (emptyWidth > 1)
                            strWriter.addAttribute(HtmlAttribute.COLSPAN,  Integer.toString(emptyWidth));
                        strWriter.renderBeginTag(HtmlTag.TD);
                        // Put a non-breaking space in the empty table cell.
                        strWriter.write("&nbsp;");
                        strWriter.renderEndTag();
                    }
                    // Placeholders advance right too, so columns held by an object from a row
                    // above get no filler cell.
                    right = obj.getColumn()  +  obj.getColumnSpan() ;

                    if (obj.getReportObject() != null)
                        {
                            ReportObjectRenderer orr = p.getObjectRenderer(obj.getReportObject(), p);
                            // With no renderer nothing is written for this cell, though right has
                            // already moved past its columns.
                            if (orr != null)
                            {
                                try
                                {
                                    // Each failed listener registration goes to
                                    // WebReportingException with its own localized message key and
                                    // the caught exception.
                                    orr.addBeforeRenderObjectTagListener(obj.getBeforeRenderObjectTagListener());
                                }
                                catch (TooManyListenersException tooManyListeners)
                                {
                                    WebReportingException.throwWebReportingException(
                                        0,
                                        CrystalReportViewerResourceManager.
                                        getString("Error_BeforeRenderObjectTagEvent", p.getLocale()),
                                        tooManyListeners);
                                }

                                try
                                {
                                    orr.addBeforeRenderDetailTagListener(obj.getBeforeRenderDetailTagListener());
                                }
                                catch (TooManyListenersException tooManyListeners)
                                {
                                    WebReportingException.throwWebReportingException(
                                        0,
                                        CrystalReportViewerResourceManager.
                                        getString("Error_BeforeRenderDetailTagEvent", p.getLocale()),
                                    tooManyListeners);
                                }

                                try
                                {
                                    orr.addAfterRenderDetailTagListener(obj.getAfterRenderDetailTagListener());
                                }
                                catch (TooManyListenersException tooManyListeners)
                                {
                                    WebReportingException.throwWebReportingException(
                                        0,
                                        CrystalReportViewerResourceManager.
                                        getString("Error_AfterRenderDetailTagEvent", p.getLocale()),
                                    tooManyListeners);
                                }

                                orr.setSectionX(obj.getSectionX());
                                orr.setSectionY(obj.getSectionY());
                                orr.render(obj.getReportObject(), p,  strWriter);
                            }
                        }
                }
                // Pad the rest of the row up to the last column, so every written row covers the
                // same number of columns.
                if (right < layout.getColumns().getCount() - 1)
                {
                    int emptyWidth = (layout.getColumns().getCount() - 1  - right);
                    if (emptyWidth > 1)
                        strWriter.addAttribute(HtmlAttribute.COLSPAN,  Integer.toString(emptyWidth));
                    strWriter.renderBeginTag(HtmlTag.TD);
                    // Put a non-breaking space in the empty table cell.
                    strWriter.write("&nbsp;");
                    strWriter.renderEndTag();
                }
                strWriter.renderEndTag();
            }
            else
            {
                // Line i+1 always exists, since i stops one short of the last line.
                int emptyVSpace = layout.getRows().getLine(i+1).getPosition() - layout.getRows().getLine(i).getPosition();
                if (emptyVSpace >= MIN_EMPTY_WIDTH)
                {
                    if (ReportObjectRenderer.isValidColor(layout.getRows().getLine(i).getBackColor()))
                        strWriter.addAttribute(HtmlAttribute.BGCOLOR,
                                            layout.getRows().getLine(i).getBackColor().toHtml());

                    strWriter.renderBeginTag(HtmlTag.TR);
                    // A kept empty row is one blank cell spanning all columns, with its height set
                    // to the gap.
                    int emptyWidth = (layout.getColumns().getCount() - 1);
                    strWriter.addNumericAttribute(HtmlAttribute.HEIGHT, emptyVSpace);
                    if (emptyWidth > 1)
                        strWriter.addAttribute(HtmlAttribute.COLSPAN,  Integer.toString(emptyWidth));
                    strWriter.renderBeginTag(HtmlTag.TD);
                    // Put a non-breaking space in the empty table cell.
                    strWriter.write("&nbsp;");
                    strWriter.renderEndTag();

                    strWriter.renderEndTag();
                }
            }
        }

        // Finish writing the table.
        strWriter.renderEndTag();
    }
}

/*
 * Builds one viewer page from a stream of tagged records and answers drawing, printing, search and
 * hit-test queries about it. processRecord passes each TSLVRecord to parseRecord, which creates
 * the RecordBase subclass that the tag selects and lets it read its own payload. The new record
 * then registers itself with this page through shared lists and "current" pointers (report, page,
 * section, formatted text, cross-tab, image report, field format) that earlier records set, so the
 * order of records in the stream matters. Once a MainPageRecord arrives, the public queries
 * delegate to it. It walks its sections and their objects in twips and treats later objects as
 * lying on top.
 */
package com.torvevia.priterio.viewer.core;
import com.dranetor.DIBitmap.DeviceIndependentBitmap;
import com.dranetor.MetafileRenderer.Metafile;
import com.dranetor.Utilities.ColorUtil;
import com.dranetor.Utilities.HexString;
import com.dranetor.Utilities.StringUtil;
import com.dranetor.Utilities.Twips;
import com.torvevia.priterio.paragrapher.PFieldAlignment;
import com.torvevia.priterio.paragrapher.PFont;
import com.torvevia.priterio.paragrapher.PFormattedLine;
import com.torvevia.priterio.paragrapher.PFormattedNonStringField;
import com.torvevia.priterio.paragrapher.PFormattedParagraph;
import com.torvevia.priterio.paragrapher.PFormattedTabUnit;
import com.torvevia.priterio.paragrapher.PFormattedText;
import com.torvevia.priterio.paragrapher.PLogicalParagraphAlignment;
import com.torvevia.priterio.paragrapher.PLogicalTabAlignment;
import com.torvevia.priterio.paragrapher.PTabStop;
import com.torvevia.priterio.paragrapher.PTextElement;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects every record the stream delivers for one page. The vectors below only ever grow, and
 * they are indexed by read order, which is how later records refer back to formats, fonts,
 * adornments and grid lines. The cur* fields are single slots that one record sets and the records
 * after it read, so a record that needs one of them must come after the record that sets it.
 */
public class ReportPage extends EMWriter
{
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_DUMP = false;
  /**
   * Hit codes returned by getDrillDownType. The record getTypeCode methods produce them: 1 from
   * numeric-kind field records, 3 from LinkedImageRecord, 4 from LineRecord2, 5 from ObjectBase
   * and LoadingPlaceholderRecord, and 6 from ChartRecord. MainPageRecord adds 2 for a bare group
   * section under the point.
   */
  public static final int canDrillDownOnNothing = 0;
  public static final int canDrillDownOnGroup = 1;
  public static final int canDrillDownOnGroupBackground = 2;
  public static final int canDrillDownOnChart = 3;
  public static final int canDrillDownOnMap = 4;
  public static final int canDrillDownOnSubreport = 5;
  public static final int canDrillDownOnOnDemandSubreport = 6;
    /**
     * The owning document. MainPageRecord reads the current group from it, and
     * DocumentSettingsRecord writes the group-tree flag and zoom factor into it.
     */
    private ReportDocument document;
    /**
     * Added to the main page's section index to give the page number shown to the user; see
     * getPageN.
     */
    private int pageNOffset;
    /**
     * Set by the constructor and never changed here. isLastPage and isLastPageNKnown can only
     * report true when it is set.
     */
    private boolean hasContent;
    /**
     * Null until a MainPageRecord has been read. Nearly every query checks it and gives an empty
     * answer (null, 0, 1 or false) while it is null.
     */
    private MainPageRecord mainPage;
    private PrinterInfo printerInformation;
    /**
     * Holds Report records, the main report and subreports, in read order. getCurReport always
     * returns the last one, and setCurImageReport selects one by index.
     */
    private Vector formattedTexts = new Vector();
    /**
     * Holds Page records in read order, MainPageRecord and PageNumberRecord included. Sections,
     * page boxes and image objects attach to the last one.
     */
    private Vector lineObjects = new Vector();
    /**
     * ObjectFormat records. Their positions here are the indexes that FieldRecord2 and BoxRecord3
     * read.
     */
    private Vector objectFormats = new Vector();
    /**
     * FieldFormat records. The detail records that follow a FieldFormat attach to the last entry
     * through getCurFieldFormat.
     */
    private Vector fieldFormats = new Vector();
    /**
     * FontColour records. Text, field and object records look them up by the index they read.
     */
    private Vector fontColours = new Vector();
    /**
     * Adornment records, looked up by index when objects and page boxes are read.
     */
    private Vector adornments = new Vector();
    /**
     * Holds GridLine records, which RenderBlock looks up by the index it reads.
     */
    private Vector fieldList = new Vector();
    /**
     * Section that FieldRecord2 objects attach to. AreaRecord sets it and ClearSectionRecord
     * clears it, so an object read outside a section finds null.
     */
    private AreaRecord currentSection;
    /**
     * Set by ODSubreport. The next ChartRecord takes over its text and clears it again.
     */
    private ODSubreport curODSubreport;
    /**
     * Target of the paragraph, line, tab and text element records. ODSubreport,
     * FormattedTextSectionRecord and DebugFlagRecord set it. ChartRecord, FormattedTextEnd and the
     * ClearFormattedTextRecord subclasses clear it.
     */
    private FormattedText curFormattedText;
    /**
     * Set by CrossTab.read. CrossTabCellRecord2 and RenderBlock attach to it, and
     * CrossTabSectionRecord takes it and clears it.
     */
    private CrossTab curCrossTab;
    /**
     * Report that image records add their images to. ImageIndexRecord sets it and BitmapEndRecord
     * clears it.
     */
    private Report curImage;
    /**
     * Becomes true once checkIfMissingNeededBitmap finds a placeholder that cannot be rendered and
     * has no cached image in its slot. Nothing here resets it.
     */
    private boolean hasDocument = false;
    /**
     * Objects released by dispose, in the order they were added.
     */
    private Vector disposables = new Vector();
    /**
     * Source of ObjectBase object indexes, counting from 0 in read order.
     */
    private int counter = 0;
    /**
     * Same width and height in twips as the sort arrow box that FieldRecord2.getSortArrowBounds
     * builds.
     */
    private static final int DEFAULT_WIDTH = 225;
    private static final int DEFAULT_HEIGHT = 345;

    /**
     * The name, client, observer and channel go to EMWriter. The page number offset and the
     * content flag are kept for the page-number and last-page queries.
     */
    public ReportPage(ReportClient reportClient, JobObserver jobObserver, ReportDocument reportDocument, ReportChannel reportChannel, int pageNOffset, boolean hasContent)
  {
    super("ReportPage", reportClient, jobObserver, reportChannel);
    this.document = reportDocument;
    this.pageNOffset = pageNOffset;
    this.hasContent = hasContent;
  }

  /**
   * Gives a short status such as "<3, c, c, c>": the page number, then the placeholder, page-count
   * and bitmap states. "i" marks a condition as present, "c" marks it absent once content or
   * completion is known, and "?" means not yet known. Before the main page arrives the result is
   * "<?>".
   */
  @Override
  public String toString()
  {
        return mainPage == null ? "<?>" : "<" + getPageN() + ", " + (hasPlaceholders() ? "i" : hasContent() ? "c" : "?") + ", " + (isMissingPageCount() ? "i" : hasContent() ? "c" : "?") + ", " + (isMissingNeededBitmap() ? "i" : isFinished() ? "c" : "?") + ">";
  }

  /**
   * There is content only when EMWriter reports it and a main page record has been read.
   */
  @Override
  public boolean hasContent()
  {
        return super.hasContent() && mainPage != null;
  }

  /**
   * Paints the whole page, shadow and margins included, through MainPageRecord.render. The third
   * and fourth arguments become its x and y offsets in twips, and lastSectionBounds becomes its
   * clip rectangle in twips. Nothing is drawn before the main page arrives.
   */
  public void draw(Graphics2D g2d, Twips clipRect, int publicPageNOffset, int pageXOffset, Rectangle lastSectionBounds)
  {
        if(mainPage == null)
    {
      return;
    }
        else
    {
            mainPage.render(g2d, clipRect, publicPageNOffset, pageXOffset, lastSectionBounds);
      return;
    }
  }

  /**
   * Paints only the sort arrows, over what draw has already painted. sortSpec picks which arrow
   * shows its hover or selected image.
   */
  public void drawSortControls(Graphics2D g2d, Twips clipRect, int pageXOffset, int pageYOffset, SortSpecification sortSpec, Rectangle lastSectionBounds)
  {
        if(mainPage == null)
    {
      return;
    }
        else
    {
            mainPage.drawSorted(g2d, clipRect, pageXOffset, pageYOffset, sortSpec, lastSectionBounds);
      return;
    }
  }

  /**
   * Number of printable horizontal strips: the main page width divided by its content width. With
   * no separate content width in the record, a nonzero width gives 1.
   */
  public int getNParts()
  {
        if(mainPage == null)
    {
      return 0;
    }
        else
    {
            return mainPage.getHorizontalPageCount();
    }
  }

  /**
   * Prints one horizontal strip, with part counting from 0, through MainPageRecord.drawPage.
   * Nothing is printed until the page has been made visible.
   */
  public void print(Graphics2D g2d, Twips clipRect, int pageXOffset, int pageYOffset, int part)
  {
        if(mainPage == null)
    {
      return;
    }
        else
    {
            mainPage.drawPage(g2d, clipRect, pageXOffset, pageYOffset, part);
      return;
    }
  }

  /**
   * Full page size in twips: left margin plus body width plus right margin, and the same
   * vertically. For left 1440, width 9360 and right margin 1440 the width is 12240. Null before
   * the main page arrives.
   */
  public Dimension getPageSize()
  {
        if(mainPage == null)
    {
      return null;
    }
        else
    {
            return new Dimension(mainPage.getLeft() + mainPage.getWidth() + mainPage.getRightMargin(), mainPage.getTop() + mainPage.getHeight() + mainPage.getBottomMargin());
    }
  }

  /**
   * Page margins in twips, given in AWT Insets order: top, left, bottom, right.
   */
  public Insets getPageMargins()
  {
        if(mainPage == null)
    {
      return null;
    }
        else
    {
            return new Insets(mainPage.getTop(), mainPage.getLeft(), mainPage.getBottomMargin(), mainPage.getRightMargin());
    }
  }

  /**
   * Reports the main page's fitsExtent flag. When the record has no clip block,
   * MainPageRecord.read sets that flag when the clip width is not more than the clip height.
   * mainPage is read without a null check, so the main page must already be present.
   */
  public boolean isPortraitOrientation()
  {
        return this.mainPage.isFitsExtent();
  }

  /**
   * Right edge of the clip area in twips; 0 before the main page arrives.
   */
  public int getPageWidth()
  {
        if(mainPage == null)
    {
      return 0;
    }
        else
    {
            return mainPage.getClipRight();
    }
  }

  /**
   * Bottom edge of the clip area in twips; 0 before the main page arrives.
   */
  public int getPageHeight()
  {
        if(mainPage == null)
    {
      return 0;
    }
        else
    {
            return mainPage.getClipBottom();
    }
  }

  /**
   * Converts the design margins from twips to pixels through Twip.toNPixels. Null when no main
   * page exists.
   */
  public Insets getDesingMargins()
  {
    Insets designMarginsInTwips = getDesignMarginsInTwips();
    if(designMarginsInTwips == null)
    {
      return null;
    }
    else
    {
      return Twip.toNPixels(null, designMarginsInTwips);
    }
  }

  /**
   * Clip-area margins in twips, in AWT Insets order: top, left, bottom, right.
   */
  public Insets getDesignMarginsInTwips()
  {
    if(mainPage == null)
    {
      return null;
    }
    return new Insets(mainPage.getClipTop(), mainPage.getClipLeft(), mainPage.getClipBottomMargin(), mainPage.getClipRightMargin());
  }

  public ReportDocument getDocument()
  {
    return document;
  }

  public int getPageNOffset()
  {
    return pageNOffset;
  }

  public void setPageNOffset(int pageNOffset)
  {
    this.pageNOffset = pageNOffset;
  }

  /**
   * Page number shown to the user: the offset plus the main page's section index. Before the main
   * page arrives the document number is 1, so an offset of 4 gives 5.
   */
  @Override
  public int getPageN()
  {
    return pageNOffset + getDocPageN();
  }

  /**
   * The same offset applied to the order value the main page record holds.
   */
  public int getLastPageN()
  {
    return pageNOffset + getLastDocPageN();
  }

  /**
   * True only when the page was built with content and bit 0 of the main page flags byte is set.
   */
  public boolean isLastPage()
  {
    return hasContent && isLastDocPage();
  }

  /**
   * True only when the page was built with content and bit 1 of the main page flags byte is set.
   */
  public boolean isLastPageNKnown()
  {
    return hasContent && isLastDocPageNKnown();
  }

  /**
   * Reads bit 2 of the main page record's flags byte.
   */
  public boolean isMissingPageCount()
  {
    return mainPage != null && mainPage.isKeepTogether();
  }

  /**
   * Reads bit 3 of the main page record's flags byte.
   */
  public boolean hasPlaceholders()
  {
    return mainPage != null && mainPage.hasPlaceholders();
  }

  /**
   * Section index from the main page record; 1 before it arrives.
   */
  public int getDocPageN()
  {
    if(mainPage == null)
    {
      return 1;
    }
    else
    {
      return mainPage.getSectionIndex();
    }
  }

  /**
   * Order value from the main page record; 1 before it arrives.
   */
  public int getLastDocPageN()
  {
    if(mainPage == null)
    {
      return 1;
    }
    else
    {
      return mainPage.getOrder();
    }
  }

  /**
   * Bit 0 of the main page flags byte.
   */
  public boolean isLastDocPage()
  {
    return mainPage != null && mainPage.isWrapText();
  }

  /**
   * Bit 1 of the main page flags byte.
   */
  public boolean isLastDocPageNKnown()
  {
    return mainPage != null && mainPage.isFitToPage();
  }

  /**
   * Bounds in twips of the first section, in read order, whose group codes match. With
   * canDrillDown set, only group header sections (type 1) count. See AreaRecord.findGroupBounds.
   */
  public Rectangle findGroup(ReportGroup group, boolean canDrillDown)
  {
    if(mainPage == null)
    {
      return null;
    }
    else
    {
      return mainPage.findGroupBounds(group, canDrillDown);
    }
  }

  /**
   * Finds the match with index nThOccurrance, counting from 0, of a case-insensitive search over
   * the page's text objects. The count travels in a one-element array that every match decrements
   * until it reaches 0. A value of 2 therefore skips two matches and returns the bounds of the
   * third.
   */
  public Rectangle findString(String searchString, int nThOccurrance)
  {
    if(mainPage == null)
    {
      return null;
    }
    else
    {
      // A one-element array lets the nested section and object searches share one counter and
      // decrement it.
      int ai[] = new int[1];
      ai[0] = nThOccurrance;
      return mainPage.findTextBounds(searchString, ai);
    }
  }

  /**
   * Bounds of the section at index docPageN of the main page, offset by the left and top margins.
   * An index past the section count throws.
   */
  public Rectangle findSection(int docPageN)
  {
    if(mainPage == null)
    {
      return null;
    }
    else
    {
      return mainPage.getPageBounds(docPageN);
    }
  }

  /**
   * Sort specification under a point in page twips. Sections are checked from the last to the
   * first.
   */
  public SortSpecification getInteractiveSort(Point point)
  {
    if(mainPage == null)
    {
      return null;
    }
    else
    {
      return mainPage.sortSpecAt(point.x, point.y);
    }
  }

  /**
   * True when any object on the page carries a sort specification equal to sortSpec.
   */
  public boolean isCurInteractiveSort(SortSpecification sortSpec)
  {
    if(mainPage == null)
    {
      return false;
    }
    else
    {
      return mainPage.containsSortSpec(sortSpec);
    }
  }

  /**
   * One of the canDrillDownOn codes for the point; 0 before the main page arrives.
   */
  public int getDrillDownType(Point point)
  {
    if(mainPage == null)
    {
      return 0;
    }
    else
    {
      return mainPage.getHitType(point.x, point.y);
    }
  }

  /**
   * Group to drill into at the point, or null; see MainPageRecord.groupAt.
   */
  public ReportGroup findDrillDownGroup(Point point)
  {
    if(mainPage == null)
    {
      return null;
    }
    else
    {
      return mainPage.groupAt(point.x, point.y);
    }
  }

  /**
   * Identifies the subreport under the point when the object found there reports code 5 or 6.
   */
  public SubreportID findSubreportID(Point point)
  {
    if(mainPage == null)
    {
      return null;
    }
    else
    {
      return mainPage.subreportAt(point.x, point.y);
    }
  }

  /* package */ int nextIndex()
  {
    // Post-increment: the first caller gets 0, the next 1, and so on. ObjectBase.read takes one
    // value per object read on this page.
    return counter++;
  }

  /**
   * Fills the table from the first report only, mapping field names to QualifiedName entries. Does
   * nothing when no report has been read.
   */
  public void buildReportFieldList(Hashtable hashtable)
  {
    if(getNReports() > 0)
    {
      getNthReport(0).collectNamedValues(hashtable);
    }
  }

  /**
   * Returns the title of the topmost object under the point. An empty title falls back to its
   * report object's tool tip.
   */
  public String findTooltip(Point point)
  {
    if(mainPage == null)
    {
      return null;
    }
    else
    {
      return mainPage.textAt(point.x, point.y);
    }
  }

  /**
   * True when the topmost object under the point has a non-empty toolTip string.
   */
  public boolean hasHyperlink(Point point)
  {
    if(mainPage == null)
    {
      return false;
    }
    else
    {
      return mainPage.hasContentAt(point.x, point.y);
    }
  }

  /**
   * Returns that object's toolTip string, which is null or empty for objects without one.
   */
  public String getHyperlinkText(Point point)
  {
    if(mainPage == null)
    {
      return null;
    }
    else
    {
      return mainPage.fieldNameAt(point.x, point.y);
    }
  }

  /**
   * Called by MainPageRecord.read once all its fields have been read.
   */
  public void setMainPage(MainPageRecord mainPage)
  {
    this.mainPage = mainPage;
  }

  /**
   * Called by PrinterInfo.read after it has settled the paper size.
   */
  public void setPrinterInformation(PrinterInfo printerInformation)
  {
    this.printerInformation = printerInformation;
  }

  /**
   * Report.read calls this, so the report read most recently becomes getCurReport.
   */
  public void addReport(Report report)
  {
    formattedTexts.addElement(report);
  }

  /**
   * Last report added. Vector.lastElement throws NoSuchElementException when none exists, so
   * object, group and section records must come after a report record.
   */
  public Report getCurReport()
  {
    return (Report) formattedTexts.lastElement();
  }

  public int getNReports()
  {
    return formattedTexts.size();
  }

  public Report getNthReport(int index)
  {
    return (Report) formattedTexts.elementAt(index);
  }

  /**
   * Page.read calls this for every Page subclass, the main page included.
   */
  public void addPage(Page page)
  {
    lineObjects.addElement(page);
  }

  /**
   * Last page added. AreaRecord, BoxRecord3, PageUpdateRecord and ImageObjectRecord use it, so a
   * page record must come before them.
   */
  public Page getCurPage()
  {
    return (Page) lineObjects.lastElement();
  }

  public int getNPages()
  {
    return lineObjects.size();
  }

  public Page getNthPage(int index)
  {
    return (Page) lineObjects.elementAt(index);
  }

  /**
   * The position in this list is the object format index that object records read.
   */
  public void addObjectFormat(ObjectFormat objectFormat)
  {
    objectFormats.addElement(objectFormat);
  }

  public int getNObjectFormats()
  {
    return objectFormats.size();
  }

  public ObjectFormat getNthObjectFormat(int index)
  {
    return (ObjectFormat) objectFormats.elementAt(index);
  }

  /**
   * FieldFormat.read calls this, and the format detail records that follow attach to this entry.
   */
  public void addFieldFormat(FieldFormat fieldFormat)
  {
    fieldFormats.addElement(fieldFormat);
  }

  public int getNFieldFormats()
  {
    return fieldFormats.size();
  }

  public FieldFormat getNthFieldFormat(int index)
  {
    return (FieldFormat) fieldFormats.elementAt(index);
  }

  /**
   * Last field format added. The FieldFormat detail records attach to it, and it throws if no
   * FieldFormat has been read yet.
   */
  public FieldFormat getCurFieldFormat()
  {
    return (FieldFormat) fieldFormats.lastElement();
  }

  /**
   * FontColour.read calls this; the position in the list is the index other records use.
   */
  public void addFontColour(FontColour fontColour)
  {
    fontColours.addElement(fontColour);
  }

  public int getNFontColours()
  {
    return fontColours.size();
  }

  public FontColour getNthFontColour(int index)
  {
    return (FontColour) fontColours.elementAt(index);
  }

  /**
   * Adornment.read calls this; the position in the list is the adornment index.
   */
  public void addAdornment(Adornment adornment)
  {
    adornments.addElement(adornment);
  }

  public int getNAdornments()
  {
    return adornments.size();
  }

  public Adornment getNthAdornment(int adornmentIndex)
  {
    return (Adornment) adornments.elementAt(adornmentIndex);
  }

  /**
   * GridLine.read calls this; the position in the list is the index RenderBlock reads.
   */
  public void addGridLine(GridLine gridLine)
  {
    fieldList.addElement(gridLine);
  }

  public int getNGridLines()
  {
    return fieldList.size();
  }

  public GridLine getNthGridLine(int index)
  {
    return (GridLine) fieldList.elementAt(index);
  }

  public AreaRecord getCurSection()
  {
    return currentSection;
  }

  public void setCurSection(AreaRecord curSection)
  {
    this.currentSection = curSection;
  }

  public ODSubreport getCurODSubreport()
  {
    return curODSubreport;
  }

  public void setCurODSubreport(ODSubreport curODSubreport)
  {
    this.curODSubreport = curODSubreport;
  }

  public FormattedText getCurFormattedText()
  {
    return curFormattedText;
  }

  public void setCurFormattedText(FormattedText curFormattedText)
  {
    this.curFormattedText = curFormattedText;
  }

  public CrossTab getCurCrossTab()
  {
    return curCrossTab;
  }

  public void setCurCrossTab(CrossTab curCrossTab)
  {
    this.curCrossTab = curCrossTab;
  }

  /**
   * A non-negative index picks the report at that position as the image target. A negative index,
   * which BitmapEndRecord passes, clears it. An index past the end throws
   * ArrayIndexOutOfBoundsException.
   */
  public void setCurImageReport(int imageReportIndex)
  {
    if(imageReportIndex >= 0)
    {
      curImage = (Report) formattedTexts.elementAt(imageReportIndex);
    }
    else
    {
      curImage = null;
    }
  }

  public Report getCurImageReport()
  {
    return curImage;
  }

  public void checkIfMissingNeededBitmap(Report report)
  {
    // After the first hit the flag stays set, so later calls return at once without scanning.
    if(hasDocument)
    {
      return;
    }
    int imageCount = report.getPropertyCount();
    for(int i = 0; i < imageCount; i++)
    {
      // getProperty returns the placeholder only when it is renderable or no cached image shares
      // its slot. An unrenderable placeholder therefore counts as missing only when no cached
      // image backs it.
      ImageItem imageItem = report.getProperty(i);
      if(imageItem instanceof BitmapPlaceholder && !((BitmapPlaceholder) imageItem).getRenderable())
      {
        hasDocument = true;
        break;
      }
    }

  }

  public boolean isMissingNeededBitmap()
  {
    return hasDocument;
  }

  /**
   * EMWriter sees each record first. A null record marks the end of the stream. At the end, a page
   * without content that was not cancelled clears its error and reports false. Otherwise every
   * page becomes visible and printed and the request is ended.
   */
  @Override
  boolean processRecord(CoreRecord coreRecord)
  {
    if(super.processRecord(coreRecord))
    {
      return true;
    }
    if(coreRecord == null)
    {
      if(!hasContent() && !wasCancelled())
      {
        clearError();
        return false;
      }
      // Marking every page visible lets embedded pages draw their content. Marking them printed
      // makes ImageObjectRecord show the missing-image text for an absent image, where it showed
      // the loading text before.
      for(Enumeration enumeration = lineObjects.elements(); enumeration.hasMoreElements();)
      {
        Page page = (Page) enumeration.nextElement();
        page.setVisible(true);
        page.setPrinted(true);
      }

      if(getRequest() != null)
      {
        getRequest().end();
      }
      return true;
    }
    // Only TSLVRecords are parsed. A record that fails to parse is logged by parseRecord but still
    // counts as handled.
    if(coreRecord instanceof TSLVRecord)
    {
      parseRecord((TSLVRecord) coreRecord);
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Looks up the tag's name, creates the matching record and lets it read itself. At whichever of
   * these steps fails, it prints a message to System.err and returns null.
   */
  private RecordBase parseRecord(TSLVRecord tslvRecord)
  {
    String recordTypeName = RecordBase.getClassName(tslvRecord.tag);
    if(recordTypeName == null)
    {
      System.err.println("Ignoring unknown EP record with tag = 0x" + HexString.to4HexDigits(tslvRecord.rawTag) + ".");
      return null;
    }
    // The record registers itself with this page inside read. The returned value matters only to
    // readNestedRecord callers such as readMarker.
    RecordBase recordBase = RecordBase.createRecord(tslvRecord.tag);
    if(recordBase == null)
    {
      System.err.println("Couldn't instantiate an '" + recordTypeName + "' object.");
      return null;
    }
    if(!recordBase.read(tslvRecord, this))
    {
      System.err.println("Couldn't initialize an '" + recordTypeName + "' object.");
      return null;
    }
    else
    {
      return recordBase;
    }
  }

  /* package */ RecordBase readNestedRecord(TSLVRecord tslvRecord)
    throws IOException
  {
    // The remaining bytes of the outer record are read as a separate record stream that holds one
    // nested record. An empty remainder throws EOFException, which readMarker lets through to its
    // caller's IOException handler.
    TSLVStream tslvStream = new TSLVStream(tslvRecord.getInputStream());
    TSLVRecord nestedRecord = new TSLVRecord();
    if(!tslvStream.readRecord(nestedRecord))
    {
      throw new EOFException();
    }
    else
    {
      return parseRecord(nestedRecord);
    }
  }

  /**
   * Objects added here are released by dispose, in the order they were added.
   */
  public void addDisposable(E_Object disposable)
  {
    disposables.addElement(disposable);
  }

  /**
   * Calls dispose on each registered object. The call sits in the for loop's update clause, so the
   * loop body is empty.
   */
  public void dispose()
  {
    for(Enumeration enumeration = disposables.elements(); enumeration.hasMoreElements(); ((E_Object) enumeration.nextElement()).dispose()) { }
  }

  /**
   * Names the page by the consumer id that EMWriter supplies, for log output.
   */
  @Override
  String describe()
  {
    return "ReportPage #" + consumerId;
  }

  /**
   * Holds one report's images by image id in two parallel vectors: CachedImage entries in the
   * primary slots and BitmapPlaceholder entries in the secondary slots. ensureCapacity grows both
   * together, so one size covers both and an id can hold one of each.
   */
  private static class SlotTable
  {
    private Vector primarySlots = new Vector();
    private Vector secondarySlots = new Vector();

  public SlotTable()
  {
  }

  /**
   * Both vectors share this length because ensureCapacity always grows them together.
   */
  public int size()
  {
      return this.primarySlots.size();
  }

    // A loaded placeholder wins; otherwise the cached image, falling back to the placeholder.
    public ImageItem itemAt(int imageId)
    {
        // Example: if a slot holds a placeholder whose metafile cannot be rendered and also a
        // DibImage, the DibImage is returned. Without the DibImage, the unrenderable placeholder
        // is returned.
        BitmapPlaceholder secondarySlot = this.secondaryAt(imageId);
        CachedImage primarySlot;
        if (secondarySlot != null)
        {
            if (secondarySlot.getRenderable())
            {
                return secondarySlot;
            }
            else
            {
                primarySlot = this.primaryAt(imageId);
                return primarySlot != null ? primarySlot : secondarySlot;
            }
        }
        else
        {
            return this.primaryAt(imageId);
        }
    }

    /**
     * A null item fills the next free slot in both vectors with null, growing the table by one.
     * ImageItem kinds other than the two handled are ignored.
     */
    public void add(ImageItem imageItem)
    {
        if (imageItem == null)
        {
            this.setPrimary((CachedImage) null, this.size());
        }
        else if (imageItem instanceof CachedImage)
        {
            this.addPrimary((CachedImage) imageItem);
        }
        else if (imageItem instanceof BitmapPlaceholder)
        {
            this.addSecondary((BitmapPlaceholder) imageItem);
        }

    }

    /**
     * Out-of-range ids give null, not an exception, so callers can probe any id.
     */
    public CachedImage primaryAt(int index)
    {
        return index >= 0 && index < this.size() ? (CachedImage) this.primarySlots.elementAt(index) : null;
    }

    public BitmapPlaceholder secondaryAt(int index)
    {
        return index >= 0 && index < this.size() ? (BitmapPlaceholder) this.secondarySlots.elementAt(index) : null;
    }

    private void addPrimary(CachedImage cachedImage)
    {
        this.setPrimary(cachedImage, cachedImage.getImageId());
    }

    /**
     * Replaces the slot only when the new image ranks at least as high as the current one.
     * Example: an EmbeddedImageB (rank 2) replaces a DibImage (rank 1), but a later DibImage does
     * not replace the EmbeddedImageB. Equal ranks let the newer image win.
     */
    private void setPrimary(CachedImage cachedImage, int imageId)
    {
        this.ensureCapacity(imageId);
        int value = this.rankOf(cachedImage);
        int bestRank = this.rankOf(this.primaryAt(imageId));
        if (value >= bestRank)
        {
            this.primarySlots.setElementAt(cachedImage, imageId);
        }

    }

    private void addSecondary(BitmapPlaceholder bitmapPlaceholder)
    {
        this.setSecondary(bitmapPlaceholder, bitmapPlaceholder.getImageId());
    }

    /**
     * rankOfSecondary gives 0 for every placeholder, so each later placeholder for an id replaces
     * the earlier one.
     */
    private void setSecondary(BitmapPlaceholder bitmapPlaceholder, int imageId)
    {
        this.ensureCapacity(imageId);
        int value = this.rankOfSecondary(bitmapPlaceholder);
        int bestRank = this.rankOfSecondary(this.secondaryAt(imageId));
        if (value >= bestRank)
        {
            this.secondarySlots.setElementAt(bitmapPlaceholder, imageId);
        }

    }

    /**
     * Appends null pairs until index is a valid slot. For size 2 and index 4 it appends three
     * pairs, giving size 5.
     */
    private void ensureCapacity(int index)
    {
        for (int count = this.size(); count <= index; ++count)
        {
            this.primarySlots.addElement((Object) null);
            this.secondarySlots.addElement((Object) null);
        }

    }

    // An image only replaces a slot's current one if its rank is at least as high.
    private int rankOf(CachedImage cachedImage)
    {
        // null ranks 0, so any image fills an empty slot. EmbeddedImageA ranks 3 and any other
        // CachedImage ranks 4.
        if (cachedImage == null)
        {
            return 0;
        }
        else if (cachedImage instanceof DibImage)
        {
            return 1;
        }
        else if (cachedImage instanceof EmbeddedImageB)
        {
            return 2;
        }
        else
        {
            return cachedImage instanceof EmbeddedImageA ? 3 : 4;
        }
    }

    /**
     * Returns 0 for every placeholder, so the equal-rank rule in setSecondary lets newer
     * placeholders win.
     */
    private int rankOfSecondary(BitmapPlaceholder bitmapPlaceholder)
    {
        return 0;
    }
  }

  /**
   * An image entry that may not be renderable. SlotTable keeps these apart from cached images so
   * that a cached image can stand in when loaded is false.
   */
  private static abstract class BitmapPlaceholder extends ImageItem
  {
    /**
     * True unless a subclass clears it. MetafileImage sets it from Metafile.canBeRendered.
     */
    boolean loaded = true;

    private BitmapPlaceholder()
    {
    }

    public boolean getRenderable()
    {
      return loaded;
    }
  }

  /**
   * Style and colour for cross-tab grid lines. RenderBlock refers to it by its position in the
   * page's grid line list.
   */
  private static class GridLine extends RecordBase
  {
    private int lineStyle;
    private Color colour;
    public static final int STYLE_NONE = 0;
    public static final int STYLE_SOLID = 1;
    public static final int STYLE_DASHED = 2;
    public static final int STYLE_DOTTED = 3;
    public static final int STYLE_DOUBLE = 4;

    public int getLineStyle()
  {
    return lineStyle;
  }

    public Color getColour()
  {
    return colour;
  }

    private GridLine()
  {
  }

    /**
     * Reads a compressed style code and a colour, then registers itself so that its index matches
     * its read order. A short record fails before registering, so the indexes of later grid lines
     * shift down.
     */
    @Override
    public boolean read(TSLVRecord tslvRecord, ReportPage reportPage)
  {
        reportPage.updatePEVersion(2048);
    try
    {
            lineStyle = tslvRecord.readCompressedShort();
            colour = tslvRecord.readColour();
    }
        catch(IOException exception)
    {
        return false;
    }
        reportPage.addGridLine(this);
    return true;
  }
  }

  /**
   * Report object whose optional tail holds a primary and a secondary text.
   */
  private static class TextRecord extends BorderFormat
  {

    private TextRecord()
    {
    }

    /**
     * Stops with success at whichever optional string is absent. The final version update runs
     * only when both strings were present.
     */
    @Override
    public boolean read(TSLVRecord reader, ReportPage remarks)
    {
        if(!super.read(reader, remarks))
      return false;
        remarks.updatePEVersion(2048);
        try
        {
            if(reader.getNRemainingBytes() <= 0)
        return true;
            primaryText = reader.readUTF8String();
            if(reader.getNRemainingBytes() <= 0)
          return true;
            secondaryText = reader.readUTF8String();
        }
        catch(IOException ex)
        {
          return false;
        }
        remarks.updatePEVersion(2128);
        return true;
    }
  }

  /**
   * ByteImage that SlotTable ranks 3, above EmbeddedImageB and DibImage.
   */
  private static class EmbeddedImageA extends ByteImage
  {

    private EmbeddedImageA()
    {
    }
  }

  /**
   * ByteImage that SlotTable ranks 2, above DibImage and below EmbeddedImageA.
   */
  private static class EmbeddedImageB extends ByteImage
  {

    private EmbeddedImageB()
    {
    }
  }

  /**
   * Marks the start of on-demand subreport text. It owns an empty FormattedText that the paragraph
   * records after it fill, and the next ChartRecord takes over that text and the flags.
   */
  private static class ODSubreport extends RecordBase
  {
    private BorderFormat reportRef;
    private FormattedText formattedText = new FormattedText();
    private int flags;

    public BorderFormat getReportRef()
    {
      return reportRef;
    }

    public FormattedText getFormattedText()
    {
      return formattedText;
    }

    public int getFlags()
    {
      return flags;
    }

    private ODSubreport()
    {
    }

    /**
     * The report object index refers to the current report's object list. The flags are optional
     * and stay 0 when absent. Making formattedText the current text is what routes the following
     * paragraph, line and text records into this object.
     */
    @Override
    public boolean read(TSLVRecord tslvRecord, ReportPage reportPage)
    {
        reportPage.updatePEVersion(2304);
        try
        {
            reportRef = reportPage.getCurReport().getObject(tslvRecord.readCompressedShort());
            if(tslvRecord.getNRemainingBytes() > 0)
        {
                flags = tslvRecord.readCompressedInt();
        }
    }
        catch(IOException exception)
    {
        return false;
    }
        reportPage.setCurODSubreport(this);
        reportPage.setCurFormattedText(formattedText);
        return true;
  }
  }

  /**
   * A DebugFlagRecord whose optional tail holds a title, a tool tip, the first-line position, a
   * flags byte, a field value, a marker and the sort details. They are read in that order, each
   * only while bytes remain.
   */
  private static class BoxRecord2 extends DebugFlagRecord
  {

    private BoxRecord2()
    {
    }

    @Override
    public boolean read(TSLVRecord tslvRecord, ReportPage reportPage)
    {

        if(!super.read(tslvRecord, reportPage))
      return false;
        try
        {
            if(tslvRecord.getNRemainingBytes() <= 0)
        return true;
            title = tslvRecord.readUTF8String();
            toolTip = tslvRecord.readUTF8String();
            reportPage.updatePEVersion(1793);
            if(tslvRecord.getNRemainingBytes() <= 0)
          return true;
            // The position of the first line drawn (the text above it went on an earlier page),
            // which the line baselines are drawn from, as DetailedFieldRecord reads it.
            ascent = tslvRecord.readCompressedInt();
            if(tslvRecord.getNRemainingBytes() <= 0)
          return true;
            // Flags byte: bit 0 says whether a field value follows, and bits 1 and 2 give the sort
            // type. A byte of 0x05 gives true and sort type 2.
            int i = tslvRecord.readUnsignedByte();
            hasBorder = (i & 1) != 0;
            int borderStyle = (i & 6) >> 1;
            reportPage.updatePEVersion(2048);
            readFieldValue(tslvRecord, reportPage);
            if(!readMarker(tslvRecord, reportPage))
        {
          return false;
        }
        else
        {
                setSortSpecs(borderStyle, reportPage);
            return true;
        }
    }
        catch(IOException ex)
        {
          return false;
        }
  }
  }

  /**
   * Report object with one skipped byte and an optional secondary text.
   */
  private static class FooterRecord extends BorderFormat
  {

    private FooterRecord()
    {
    }

    @Override
    public boolean read(TSLVRecord reader, ReportPage remarks)
    {
        if(!super.read(reader, remarks))
      return false;
        try
        {
            // The byte is read only to move past it to the optional string.
            reader.readUnsignedByte();
            if(reader.getNRemainingBytes() <= 0)
        return true;
            secondaryText = reader.readUTF8String();
        }
        catch(IOException ex)
        {
          return false;
        }
        remarks.updatePEVersion(2128);
        return true;
    }
  }

  /**
   * Report object whose alignment code LineRecord2 checks to decide whether a hit counts as code
   * 4.
   */
  private static class AlignedTextRecord extends BorderFormat
  {
    private int alignment;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;
    public static final int ALIGN_MASK = 4;

    public int getAlignment()
    {
      return alignment;
    }

    private AlignedTextRecord()
    {
    }

    @Override
    public boolean read(TSLVRecord tslvRecord, ReportPage reportPage)
    {
        if(!super.read(tslvRecord, reportPage))
      return false;
        reportPage.updatePEVersion(1792);
        try
        {
            // Only the low four bits are kept, so a byte of 0x21 gives alignment 1.
            alignment = tslvRecord.readUnsignedByte() & 0xf;
            if(tslvRecord.getNRemainingBytes() <= 0)
        return true;
            primaryText = tslvRecord.readUTF8String();
            reportPage.updatePEVersion(1793);
            if(tslvRecord.getNRemainingBytes() <= 0)
          return true;
            secondaryText = tslvRecord.readUTF8String();
        }
        catch(IOException ex)
        {
          return false;
        }
        reportPage.updatePEVersion(2128);
        return true;
    }

    /**
     * Fills an empty primary text with the map tool tip string and keeps it, so later calls return
     * that same text.
     */
    @Override
    public String getToolTip()
    {

        if(primaryText == null || primaryText.length() == 0)
        {
            primaryText = coreStrings.toolTipMap;
        }

      return super.getToolTip();

    }
  }

  /**
   * Has no payload. Reading it attaches it to the most recent field format, which must exist.
   */
  private static class FieldFormatFont extends RecordBase
  {

    private FieldFormatFont()
    {
    }

    @Override
    public boolean read(TSLVRecord reader, ReportPage remarks)
    {
        remarks.getCurFieldFormat().setFontFormat(this);
        return true;
    }
  }

  /**
   * Has no payload. Reading it attaches it to the most recent field format as its number format.
   */
  private static class FieldFormatNumberRecord extends RecordBase
  {

    private FieldFormatNumberRecord()
    {
    }

    @Override
    public boolean read(TSLVRecord reader, ReportPage remarks)
    {
        remarks.getCurFieldFormat().setNumberFormat(this);
        return true;
    }
  }

  /**
   * The nested record that readMarker expects. Its read only records the version.
   */
  private static class MarkerRecord extends RecordBase
  {

    private MarkerRecord()
    {
    }

    @Override
    public boolean read(TSLVRecord tslvRecord, ReportPage reportPage)
    {
        reportPage.updatePEVersion(2336);
    return true;
  }
  }

  /**
   * Reads a job id, a process id, a time stamp and a record id, and prints them to standard
   * output.
   */
  private static class DebugInfoRecord extends RecordBase
  {

    private DebugInfoRecord()
    {
    }

    @Override
    public boolean read(TSLVRecord reader, ReportPage remarks)
    {
        remarks.updatePEVersion(2144);
        try
        {
            int jobId = reader.readCompressedShort();
            int processId = reader.readCompressedInt();
            String stamp = reader.readUTF8String();
            int infoId = reader.readInt();
            System.out.println("EPDebugInformation:");
            System.out.println("    printJobID = " + jobId);
            System.out.println("    processID = " + processId);
            System.out.println("    dataDateTimeStamp = " + stamp);
            System.out.println("    debugRecordID = " + infoId);
        }
        catch(IOException ex)
        {
          return false;
        }
        return true;
    }
  }

  /**
   * Reads and discards nine values in a fixed order, so the record is consumed without storing
   * anything.
   */
  private static class DocumentInfoRecord extends RecordBase
  {

    private DocumentInfoRecord()
    {
    }

    @Override
    public boolean read(TSLVRecord reader, ReportPage remarks)
    {
        remarks.updatePEVersion(2304);
        try
        {
            reader.readUTF8String();
            reader.readUTF8String();
            reader.readCompressedShort();
            reader.readUTF8String();
            reader.readCompressedInt();
            reader.readUTF8String();
            reader.readUTF8String();
            reader.readCompressedInt();
            reader.readCompressedInt();
        }
        catch(IOException ex)
        {
          return false;
        }
        return true;
    }
  }

  /**
   * No payload; reading it only records the version.
   */
  private static class SpacerRecord extends RecordBase
  {

    private SpacerRecord()
    {
    }

    @Override
    public boolean read(TSLVRecord reader, ReportPage remarks)
    {
        remarks.updatePEVersion(2304);
        return true;
    }
  }

  /**
   * No payload; reading it only records the version.
   */
  private static class SeparatorRecord extends RecordBase
  {

    private SeparatorRecord()
    {
    }

    @Override
    public boolean read(TSLVRecord reader, ReportPage remarks)
    {
        remarks.updatePEVersion(2304);
      return true;
    }
  }

  /**
   * No payload; reading it only records the version.
   */
  private static class FooterRecord3 extends RecordBase
  {

    private FooterRecord3()
    {
    }

    @Override
    public boolean read(TSLVRecord reader, ReportPage remarks)
    {
        remarks.updatePEVersion(2128);
        return true;
    }
  }

  /**
   * No payload; reading it only records the version.
   */
  private static class HeaderRecord extends RecordBase
  {

    private HeaderRecord()
    {
    }

    @Override
    public boolean read(TSLVRecord reader, ReportPage remarks)
    {
        remarks.updatePEVersion(2128);
        return true;
    }
  }

  /**
   * No payload; reading it only records the version.
   */
  private static class PageMarkerRecord extends RecordBase
  {

    private PageMarkerRecord()
    {
    }

    @Override
    public boolean read(TSLVRecord reader, ReportPage remarks)
    {
        remarks.updatePEVersion(2128);
        return true;
    }
  }

   /**
    * Group path codes plus a group name, added to the current report's value lists. AreaRecord
    * refers to it by index, and the hit tests compare its codes with the document's current group.
    */
   private static class GroupRecord extends RecordBase
   {
      private int[] codes;
      private String text;

      private GroupRecord() {
         super();
      }

      public int[] getCodes() {
         return this.codes;
      }

      public String getText() {
         return this.text;
      }

      @Override
      public boolean read(final TSLVRecord tslvRecord, final ReportPage reportPage) {
         try {
            // A count followed by that many compressed ints. A count of 0 gives an empty array.
            final int compressedShort = tslvRecord.readCompressedShort();
            this.codes = new int[compressedShort];
            for (int i = 0; i < compressedShort; ++i) {
               this.codes[i] = tslvRecord.readCompressedInt();
            }
            this.text = tslvRecord.readUTF8String();
         }
         catch (IOException obj) {
            return false;
         }
         // Appended to the current report, so its index there is the one AreaRecord reads.
         reportPage.getCurReport().addValueList(this);
         return true;
      }
   }

   /**
    * Has no payload; RecordBase.read accepts it.
    */
   private static class PlaceholderRecord extends RecordBase
   {
      private PlaceholderRecord() {
         super();
      }
   }

   /**
    * A BoxRecord3 with a flags byte. Page.render draws these in a pass before the DrawableRecord
    * boxes and before the section content.
    */
   private static class BorderedFilledBoxRecord extends BoxRecord3
   {
      private boolean filled;
      private boolean outlined;

      private BorderedFilledBoxRecord() {
         super();
      }

      @Override
      public boolean read(final TSLVRecord tslvRecord, final ReportPage reportPage) {
         if (!super.read(tslvRecord, reportPage)) {
            return false;
         }
         try {
            // Bits 0 and 1 become the two booleans passed to Adornment.draw, so 0x02 gives false
            // and true. For a box shape they choose whether the top and bottom borders are drawn.
            final int n = tslvRecord.readUnsignedByte();
            this.filled = ((n & 0x1) != 0x0);
            this.outlined = ((n & 0x2) != 0x0);
            return true;
         }
         catch (IOException ex) {
            return false;
         }
      }

      /**
       * Draws only through the adornment, at the page offset plus its own position. Without an
       * adornment nothing is drawn.
       */
      @Override
      public void render(final Graphics2D graphics2D, final Twips twips, final int n, final int n2, final Rectangle rectangle) {
         if (this.getAdornment() != null) {
            this.getAdornment().draw(graphics2D, twips, n + this.getX(), n2 + this.getY(), this.getWidth(), this.getHeight(), this.filled, this.outlined);
         }
      }
   }

   /**
    * A BoxRecord3 drawn with both adornment edge flags true, in the pass after the
    * BorderedFilledBoxRecord boxes.
    */
   private static class DrawableRecord extends BoxRecord3
   {
      private DrawableRecord() {
         super();
      }

      @Override
      public void render(final Graphics2D graphics2D, final Twips twips, final int n, final int n2, final Rectangle rectangle) {
         if (this.getAdornment() != null) {
            this.getAdornment().draw(graphics2D, twips, n + this.getX(), n2 + this.getY(), this.getWidth(), this.getHeight(), true, true);
         }
      }
   }

   /**
    * Image object whose record carries an extra short before its marker.
    */
   private static class OleInstanceRecord extends ImageObjectRecord
   {
      private OleInstanceRecord() {
         super();
      }

      /**
       * Skips an optional short so that the marker readMarker reads comes next.
       */
      @Override
      void loadExtra(final TSLVRecord tslvRecord, final ReportPage reportPage) throws IOException {
         if (tslvRecord.getNRemainingBytes() > 0) {
            tslvRecord.readShort();
         }
      }
   }

   /**
    * Reads like DefaultRecordHandler. In FormattedLineRecord.addFormattedElement it closes an
    * implicit tab unit and leaves it current.
    */
   private static class ConditionalRecord extends DefaultRecordHandler
   {
   }

   /**
    * A page holds its sections and objects in the order they were added, and render paints them in
    * that order.
    */
   private static class Page extends RecordBase
   {
      /**
       * Set by PageUpdateRecord and at the end of the stream. MainPageRecord and
       * LoadingPlaceholderRecord draw content only when it is true.
       */
      private boolean visible;
      /**
       * Set at the end of the stream. ImageObjectRecord then shows the missing-image text for an
       * absent image, where it showed the loading text before.
       */
      private boolean printed;
      /**
       * AreaRecord sections, added by AreaRecord.read while this page is the current page.
       */
      private Vector sections;
      /**
       * BoxRecord3 boxes drawn directly on the page, outside any section.
       */
      private Vector objects;

      private Page() {
         super();
         this.sections = new Vector();
         this.objects = new Vector();
      }

      public Enumeration getObjects() {
         return this.objects.elements();
      }

      public boolean isVisible() {
         return this.visible;
      }

      public void setVisible(final boolean visible) {
         this.visible = visible;
      }

      public boolean isPrinted() {
         return this.printed;
      }

      public void setPrinted(final boolean printed) {
         this.printed = printed;
      }

      public void addSection(final AreaRecord areaRecord) {
         this.sections.addElement(areaRecord);
      }

      public int sectionCount() {
         return this.sections.size();
      }

      public AreaRecord getSection(final int n) {
         return (AreaRecord)this.sections.elementAt(n);
      }

      public Enumeration getSections() {
         return this.sections.elements();
      }

      public void addObject(final BoxRecord3 boxRecord) {
         this.objects.addElement(boxRecord);
      }

      /**
       * Only registers the page. Subclasses call this first and then read their own fields.
       */
      @Override
      public boolean read(final TSLVRecord tslvRecord, final ReportPage reportPage) {
         reportPage.addPage(this);
         return true;
      }

      /**
       * Draws in four passes so that later layers cover earlier ones: section backgrounds, filled
       * boxes, drawable boxes, then section content. Only items overlapping the clip rectangle are
       * drawn.
       */
      @Override
      public void render(final Graphics2D graphics2D, final Twips twips, final int n, final int n2, final Rectangle rectangle) {
         AffineTransform transform = null;
         Object renderingHint = null;
         final int zoomFactor = twips.getZoomFactor();
         // Below 100% the page is drawn at full size through a scaled, antialiased transform.
         if (zoomFactor < 100) {
            transform = graphics2D.getTransform();
            graphics2D.scale(zoomFactor / 100.0, zoomFactor / 100.0);
            // The Twips object is shared with the caller. Its zoom is set to 100 while the scaled
            // transform does the shrinking, and restored at the end; without the restore the
            // caller would keep a converter at 100%.
            twips.setZoomFactor(100);
            renderingHint = graphics2D.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         }
         final Enumeration<AreaRecord> elements = this.sections.elements();
         while (elements.hasMoreElements()) {
            final AreaRecord o = elements.nextElement();
            if (o.overlaps(twips, n, n2, rectangle)) {
               o.fillBackground(graphics2D, twips, n, n2);
            }
         }
         final Enumeration<BoxRecord3> elements2 = this.objects.elements();
         while (elements2.hasMoreElements()) {
            final BoxRecord3 o2 = elements2.nextElement();
            if (o2 instanceof BorderedFilledBoxRecord && o2.overlaps(twips, n, n2, rectangle)) {
               o2.render(graphics2D, twips, n, n2, rectangle);
            }
         }
         final Enumeration<BoxRecord3> elements3 = this.objects.elements();
         while (elements3.hasMoreElements()) {
            final BoxRecord3 o3 = elements3.nextElement();
            if (o3 instanceof DrawableRecord && o3.overlaps(twips, n, n2, rectangle)) {
               o3.render(graphics2D, twips, n, n2, rectangle);
            }
         }
         final Enumeration<AreaRecord> elements4 = this.sections.elements();
         while (elements4.hasMoreElements()) {
            final AreaRecord areaRecord = elements4.nextElement();
            if (areaRecord.overlaps(twips, n, n2, rectangle)) {
               areaRecord.render(graphics2D, twips, n, n2, rectangle);
            }
         }
         // A transform is saved only when the zoom was below 100, so this restores exactly what
         // that branch changed.
         if (transform != null) {
            graphics2D.setTransform(transform);
            twips.setZoomFactor(zoomFactor);
            if (renderingHint != null) {
               graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
            }
         }
      }

      /**
       * Shares the match counter with AreaRecord.findText. A section returns bounds only once the
       * counter is 0, so the first non-null result is the wanted match and is returned at once.
       */
      public Rectangle findText(final String s, final int[] array, final int n, final int n2) {
         final Enumeration<AreaRecord> sections = this.getSections();
         while (sections.hasMoreElements()) {
            final Rectangle text = sections.nextElement().findText(s, array, n, n2);
            if (text != null) {
               if (array[0] == 0) {
                  return text;
               }
               array[0]--;
            }
         }
         return null;
      }

      /**
       * Bounds of section n offset by the given margins. An index past the section count throws
       * ArrayIndexOutOfBoundsException.
       */
      public Rectangle getSectionBounds(final int n, final int n2, final int n3) {
         final AreaRecord section = this.getSection(n);
         return new Rectangle(n2 + section.getX(), n3 + section.getY(), section.getWidth(), section.getHeight());
      }
   }

   /**
    * Stream marker with no payload.
    */
   private static class ReportObjectsEndRecord extends RecordBase
   {
      private ReportObjectsEndRecord() {
         super();
      }
   }

   /**
    * Stream marker with no payload.
    */
   private static class ReportObjectsStartRecord extends RecordBase
   {
      private ReportObjectsStartRecord() {
         super();
      }
   }

   /**
    * Stream marker with no payload.
    */
   private static class SubreportEndRecord extends RecordBase
   {
      private SubreportEndRecord() {
         super();
      }
   }

   /**
    * Reads like Report, so a subreport becomes the current report for the records after it.
    */
   private static class ColumnRecord extends Report
   {
      private ColumnRecord() {
         super();
      }
   }

   /**
    * Stream marker with no payload.
    */
   private static class MainReportEndRecord extends RecordBase
   {
      private MainReportEndRecord() {
         super();
      }
   }

   /**
    * Reads like Report; it becomes the current report, and the first report is the one
    * buildReportFieldList uses.
    */
   private static class MainReportStartRecord extends Report
   {
      private MainReportStartRecord() {
         super();
      }
   }

   /**
    * A report or subreport: its size, plus the report objects, group value lists and image slots
    * that later records refer to by index.
    */
   private static class Report extends RecordBase
   {
      private int width;
      private int height;
      private Vector objects;
      private Vector valueLists;
      private SlotTable properties;

      private Report() {
         super();
         this.objects = new Vector();
         this.valueLists = new Vector();
         this.properties = new SlotTable();
      }

      public void addObject(final BorderFormat borderFormat) {
         this.objects.addElement(borderFormat);
      }

      public int getObjectCount() {
         return this.objects.size();
      }

      public BorderFormat getObject(final int n) {
         return (BorderFormat) this.objects.elementAt(n);
      }

      public void addValueList(final GroupRecord groupRecord) {
         this.valueLists.addElement(groupRecord);
      }

      public int getValueListCount() {
         return this.valueLists.size();
      }

      public GroupRecord getValueList(final int n) {
         return (GroupRecord) this.valueLists.elementAt(n);
      }

      public int getPropertyCount() {
         return this.properties.size();
      }

      public void addProperty(final ImageItem imageItem) {
         this.properties.add(imageItem);
      }

      public ImageItem getProperty(final int n) {
         return this.properties.itemAt(n);
      }

      /**
       * Registers the report after reading its size. From then on it is the current report for the
       * objects, groups and images that follow.
       */
      @Override
      public boolean read(final TSLVRecord tslvRecord, final ReportPage reportPage) {
         try {
            this.width = tslvRecord.readCompressedShort();
            this.height = tslvRecord.readCompressedShort();
         }
         catch (IOException obj) {
            return false;
         }
         reportPage.addReport(this);
         return true;
      }

      /**
       * isDisplayable also requires the value type and category that hasValueType checks, so a
       * field is kept exactly when hasValueType holds, hidden and suppressed fields included. The
       * first field object with a given name wins, because later duplicates are skipped.
       */
      public void collectNamedValues(final Hashtable hashtable) {
         final Enumeration<BorderFormat> elements = this.objects.elements();
         while (elements.hasMoreElements()) {
            final BorderFormat object = elements.nextElement();
            if (!(object instanceof FieldRecord)) {
               continue;
            }
            final FieldRecord fieldRecord = (FieldRecord)object;
            if (!fieldRecord.isDisplayable() && !fieldRecord.hasValueType()) {
               continue;
            }
            if (hashtable.containsKey(fieldRecord.getFieldName())) {
               continue;
            }
            hashtable.put(fieldRecord.getFieldName(), fieldRecord.toFieldInfo());
         }
      }
   }

   /**
    * Stream marker with no payload.
    */
   private static class GlobalInformationEndRecord extends RecordBase
   {
      private GlobalInformationEndRecord() {
         super();
      }
   }

   /**
    * Stream marker with no payload.
    */
   private static class GlobalInformationStartRecord extends RecordBase
   {
      private GlobalInformationStartRecord() {
         super();
      }
   }

   /**
    * Paragraph records gathered for one block of text. The paragrapher's PFormattedText is built
    * from them on first use and cached, so paragraphs added after that first use are not shown.
    */
   private static class FormattedText
   {
      private PFormattedText formattedText;
      private int totalWidth;
      private Vector paragraphs;

      private FormattedText() {
         this.paragraphs = new Vector();
      }

      public PFormattedText getFormattedText() {
         // Built lazily from the paragraphs on first use.
         if (this.formattedText == null) {
            this.formattedText = new PFormattedText();
            this.formattedText.setTotalWidth(this.totalWidth);
            final int count = this.getParagraphCount();
            for (int i = 0; i < count; ++i) {
               this.formattedText.addParagraph(this.getParagraph(i).getFormattedParagraph());
            }
         }
         return this.formattedText;
      }

      /**
       * Rotation 0 lays the text out along the width, and any other rotation along the height. For
       * width 2000, height 600 and rotation 90 the total width is 600.
       */
      public void setWidth(final int n, final int n2, final int n3) {
         this.totalWidth = ((n == 0) ? n2 : n3);
      }

      public void addParagraph(final FormattedText2 formattedText2) {
         this.paragraphs.addElement(formattedText2);
      }

      public FormattedText2 getLastParagraph() {
         return (FormattedText2) this.paragraphs.lastElement();
      }

      public int getParagraphCount() {
         return this.paragraphs.size();
      }

      public FormattedText2 getParagraph(final int n) {
         return (FormattedText2) this.paragraphs.elementAt(n);
      }

      /**
       * After twips the parameters are: first line, line count, a value passed through to
       * PFormattedText.draw (an ascent or flags), then x, y, width and height in twips, and the
       * rotation. The box is converted to pixels, the clip is narrowed, rotated text goes through
       * ClipPainter, and the caller's clip is restored.
       */
      public void draw(final Graphics2D graphics2D, final Twips twips, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
         final Shape clip = graphics2D.getClip();
         final int pixelX = twips.toNPixels(n4);
         final int n9 = twips.toNPixels(n4 + n6) - pixelX;
         final int pixelY = twips.toNPixels(n5);
         final int n10 = twips.toNPixels(n5 + n7) - pixelY;
         ClipPainter clipPainter = null;
         // The clip is doubled along the text direction: twice the width for unrotated text, twice
         // the height for rotated text. Only the far edge in that direction is extended.
         if (n8 == 0) {
            graphics2D.clipRect(pixelX, pixelY, n9 * 2, n10);
         }
         else {
            graphics2D.clipRect(pixelX, pixelY, n9, n10 * 2);
            clipPainter = new ClipPainter(graphics2D, n8, pixelX, pixelY, n9, n10);
            final int n11 = 0;
            final int n12 = n6;
            final int n13 = n7;
            final int n14 = n12;
         }
         // PFormattedText.draw receives the box origin in twips. The ClipPainter transform, when
         // present, does the turning.
         this.getFormattedText().draw(graphics2D, twips, n, n2, n3, n4, n5);
         if (clipPainter != null) {
            clipPainter.end(graphics2D);
         }
         graphics2D.setClip(clip);
      }

      /**
       * Searches every line of the text.
       */
      public Rectangle findText(final String s, final int[] array, final int n, final int n2, final int n3, final int n4) {
         return this.findText(s, array, 0, Integer.MAX_VALUE, n, n2, n3, n4);
      }

      /** Searches the lines a record draws: lineCount from firstLine, counted as draw takes them. */
      public Rectangle findText(final String s, final int[] array, final int firstLine, final int lineCount, final int n, final int n2, final int n3, final int n4) {
         final String replaceNonBreakingSpaces = StringUtil.replaceNonBreakingSpaces(this.getPlainText(firstLine, lineCount));
         if (StringUtil.indexOfIgnoreCase(replaceNonBreakingSpaces, s) >= 0) {
            if (array[0] == 0) {
               return new Rectangle(n, n2, n3, n4);
            }
            array[0]--;
         }
         return null;
      }

      /**
       * Font colour of the first text element found, scanning paragraphs, lines and tab units in
       * order. Null when the text has no element at all.
       */
      public FontColour getFirstTarget() {
         final int count = this.getParagraphCount();
         for (int i = 0; i < count; ++i) {
            final FormattedText2 paragraph = this.getParagraph(i);
            final int lineCount = paragraph.getLineCount();
            for (int j = 0; j < lineCount; ++j) {
               final FormattedLineRecord line = paragraph.getLine(j);
               final int tabUnitCount = line.getTabUnitCount();
               for (int k = 0; k < tabUnitCount; ++k) {
                  final FormattedTabRecord tabUnit = line.getTabUnit(k);
                  if (tabUnit.getTextElementCount() > 0) {
                     return tabUnit.getTextElementAt(0).getFontColour();
                  }
               }
            }
         }
         return null;
      }

      public String getPlainText() {
         return this.getPlainText(0, Integer.MAX_VALUE);
      }

      /** nLines lines from the line first (counted across paragraphs). */
      public String getPlainText(final int first, final int nLines) {
         final StringBuffer sb = new StringBuffer();
         String s = "";
         final int count = this.getParagraphCount();
         for (int i = 0, nLine = 0; i < count; ++i) {
            final FormattedText2 paragraph = this.getParagraph(i);
            final int lineCount = paragraph.getLineCount();
            for (int j = 0; j < lineCount; ++j, ++nLine) {
               if (nLine < first || nLine - first >= nLines)
                  continue;
               // The separator is empty before the first kept line and a space afterwards, so
               // there is no leading space. Tab units join the same way, so a line with units "A"
               // and "B" followed by a line "C" gives "A B C".
               sb.append(s);
               s = " ";
               final FormattedLineRecord line = paragraph.getLine(j);
               String s2 = "";
               final int unitCount = line.getTabUnitCount();
               for (int k = 0; k < unitCount; ++k) {
                  sb.append(s2);
                  s2 = " ";
                  final FormattedTabRecord tabUnit = line.getTabUnit(k);
                  final int textElementCount = tabUnit.getTextElementCount();
                  for (int l = 0; l < textElementCount; ++l) {
                     sb.append(tabUnit.getTextElementAt(l).getText());
                  }
               }
            }
         }
         return sb.toString();
      }
   }

   /**
    * Has no payload; RecordBase.read accepts it.
    */
   private static class FlashRecord extends RecordBase
   {
      private FlashRecord() {
         super();
      }
   }

   /**
    * Base of every record. createRecord maps stream tags to subclasses, and read consumes the
    * payload and registers the record. The geometry methods default to an empty box at 0, 0 for
    * records that are never drawn.
    */
   private static class RecordBase extends E_Object
   {
      private static final int MIN_TAG = 0;
      private static final int MAX_TAG = 399;
      private static final String[] TAG_NAMES;

      /**
       * Name used only in messages and to reject tags outside the table. Null for tag 0 and for
       * any tag past the table.
       */
      public static String getClassName(final int n) {
         if (0 <= n && n - 0 < TAG_NAMES.length) {
            return TAG_NAMES[n - 0];
         }
         return null;
      }

      // Creates the record object for a tag; unknown tags give null.
      public static RecordBase createRecord(final int tag) {
         // Several tags share a class when their payloads read the same way. Tags 109 to 117 all
         // become FlashRecord, which reads nothing.
         switch (tag) {
            case 0:
               return null;
            case 1:
               return new GlobalInformationStartRecord();
            case 2:
               return new GlobalInformationEndRecord();
            case 3:
               return new MainReportStartRecord();
            case 4:
               return new MainReportEndRecord();
            case 5:
               return new ColumnRecord();
            case 6:
               return new SubreportEndRecord();
            case 7:
               return new ReportObjectsStartRecord();
            case 8:
               return new ReportObjectsEndRecord();
            case 9:
               return new MainPageRecord();
            case 10:
               return new LineRecord();
            case 11:
               return new PageNumberRecord();
            case 12:
               return new ChartRecord3();
            case 13:
               return new FontColour();
            case 14:
               return new ObjectFormat();
            case 15:
               return new Adornment();
            case 16:
               return new FieldFormat();
            case 17:
               return new EmptyRecord();
            case 18:
               return new FieldFormatNumberRecord();
            case 19:
               return new FieldFormatVisibleRecord();
            case 20:
               return new FieldFormatAlignRecord();
            case 21:
               return new FieldFormatSizeRecord();
            case 22:
               return new FieldFormatTextRecord();
            case 23:
               return new FieldFormatColorRecord();
            case 24:
               return new FieldFormatBorderRecord();
            case 25:
               return new FieldFormatFont();
            case 26:
               return new FieldRecord();
            case 27:
               return new TextBoxRecord();
            case 28:
               return new FormattedTextSectionRecord();
            case 29:
               return new FormattedTextEnd();
            case 30:
               return new FormattedText2();
            case 31:
               return new EmptyRecordBase();
            case 32:
               return new FormattedLineRecord();
            case 33:
               return new FormattedTextEndBaseRecord();
            case 34:
               return new ObjectRecord();
            case 35:
               return new ExtendedRecord();
            case 36:
               return new EmptyLinkRecord();
            case 37:
               return new ConditionalRecord();
            case 38:
               return new CrossTabRecord();
            case 39:
               return new TextLabelRecord();
            case 40:
               return new ArrowFormat();
            case 41:
               return new BlobFieldRecord();
            case 42:
               return new SubreportRecord();
            case 43:
               return new CaptionRecord();
            case 44:
               return new FooterRecord();
            case 45:
               return new TitledSectionRecord();
            case 46:
               return new AreaRecord();
            case 47:
               return new ClearSectionRecord();
            case 48:
               return new SimpleFieldRecord();
            case 49:
               return new BoxRecord2();
            case 50:
               return new ClearTextRecord();
            case 51:
               return new TextFieldRecord();
            case 52:
               return new CrossTab();
            case 53:
               return new CrossTabSectionRecord();
            case 54:
               return new CrossTabLineRecord();
            case 55:
               return new CompactRecord();
            case 56:
               return new RectangleRecord();
            case 57:
               return new BlankPageRecord();
            case 58:
               return new SizedRecord();
            case 59:
               return new BoxRecord();
            case 60:
               return new ExtendedPlainRecord();
            case 61:
               return new ChartRecord2();
            case 62:
               return new TextRecord2();
            case 63:
               return new LinkedImageRecord();
            case 64:
               return new FooterRecord2();
            case 65:
               return new HeaderRecord2();
            case 66:
               return new LoadingPlaceholderRecord();
            case 67:
               return new DrawableRecord();
            case 68:
               return new BorderedFilledBoxRecord();
            case 69:
               return new OleInstanceRecord();
            case 70:
               return new ImageIndexRecord();
            case 71:
               return new BitmapEndRecord();
            case 72:
               return new DibImage();
            case 73:
               return new EmbeddedImageB();
            case 74:
               return new SpacerRecord2();
            case 75:
               return new PlaceholderRecord();
            case 76:
               return new GroupRecord();
            case 77:
               return new EmbeddedImageA();
            case 78:
               return new AlignedTextRecord();
            case 79:
               return new LineRecord2();
            case 80:
               return new ChartRecord();
            case 81:
               return new PrinterInfo();
            case 82:
               return new DocumentSettingsRecord();
            case 83:
               return new LoadingPlaceholder();
            case 84:
               return new TextRecord();
            case 85:
               return new SectionFormatRecord();
            case 86:
               return new BlankRecord();
            case 87:
               return new GridLine();
            case 88:
               return new RenderBlock();
            case 89:
               return new PageMarkerRecord();
            case 90:
               return new HeaderRecord();
            case 91:
               return new FooterRecord3();
            case 92:
               return new SeparatorRecord();
            case 93:
               return new SpacerRecord();
            case 94:
               return new DocumentInfoRecord();
            case 95:
               return new FormattedTabRecord();
            case 96:
               return new ODSubreport();
            case 97:
               return new FormattedTextStartRecord();
            case 98:
               return new FormattedBlockStartRecord();
            case 99:
               return new FormattedLineStartRecord();
            case 100:
               return new FormattedTextEndRecord();
            case 101:
               return new FormattedTabStartRecord();
            case 102:
               return new TabStopRecord();
            case 103:
               return new TextElementRecord();
            case 104:
               return new TextRunRecord();
            case 105:
               return new DebugInfoRecord();
            case 106:
               return new MetafileImage();
            case 107:
               return new MarkerRecord();
            case 108:
               return new ConditionalMarkerRecord();
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
               return new FlashRecord();
            default:
               return null;
         }
      }

      /**
       * Default for records without a payload: reads nothing and registers nothing.
       */
      public boolean read(final TSLVRecord tslvRecord, final ReportPage reportPage) {
         return true;
      }

      /**
       * Default: draws nothing.
       */
      public void render(final Graphics2D graphics2D, final Twips twips, final int n, final int n2, final Rectangle rectangle) {
      }

      /**
       * Box test in twips with the offset added. Edges that only touch do not count, so a record
       * at x 100 with width 200 and offset 0 overlaps a clip starting at x 299 but not one
       * starting at 300.
       */
      public boolean overlaps(final Twips twips, final int n, final int n2, final Rectangle visibleBounds) {
         return n2 + this.getY() < visibleBounds.y + visibleBounds.height && n2 + this.getY() + this.getHeight() > visibleBounds.y && n + this.getX() < visibleBounds.x + visibleBounds.width && n + this.getX() + this.getWidth() > visibleBounds.x;
      }

      public int getX() {
         return 0;
      }

      public int getY() {
         return 0;
      }

      public int getWidth() {
         return 0;
      }

      public int getHeight() {
         return 0;
      }

      static {
         // Index equals tag. Entry 0 is null so that tag 0 is treated as unknown.
         TAG_NAMES = new String[] { null, "EPGlobalInformationStart", "EPGlobalInformationEnd", "EPMainReportStart", "EPMainReportEnd", "EPSubreportStart", "EPSubreportEnd", "EPReportObjectsStart", "EPReportObjectsEnd", "EPPageStart", "EPPageEnd", "EPSubreportPageStart", "EPSubreportPageEnd", "EPFontColour", "EPObjectFormat", "EPAdornment", "EPFieldFormatStart", "EPFieldFormatEnd", "EPCommonFieldFormat", "EPNumericFormat", "EPCurrencyFormat", "EPStringFormat", "EPDateFormat", "EPTimeFormat", "EPDateTimeFormat", "EPBooleanFormat", "EPField", "EPText", "EPStaticTextStart", "EPStaticTextEnd", "EPParagraphStart", "EPParagraphEnd", "EPLineStart", "EPLineEnd", "EPTabStop", "EPTextElement", "EPTabElement", "EPLineEndElement", "EPCrossTab", "EPGraphic", "EPChart", "EPBlobField", "EPSubreport", "EPLine", "EPBox", "EPOLE", "EPSectionStart", "EPSectionEnd", "EPFieldInstance", "EPFormattedTextInstanceStart", "EPFormattedTextInstanceEnd", "EPStaticTextInstance", "EPCrossTabInstanceStart", "EPCrossTabInstanceEnd", "EPCrossTabRow", "EPCrossTabColumn", "EPCrossTabRCLabelStart", "EPCrossTabRCLabelEnd", "EPFieldInCTInstance", "EPFormattedTextInCTInstanceStart", "EPFormattedTextInCTInstanceEnd", "EPStaticTextInCTInstance", "EPGraphicInstance", "EPChartInstance", "EPBlobFieldBitmapInstance", "EPBlobFieldOLEInstance", "EPSubreportInstance", "EPLineInstance", "EPBoxInstance", "EPOLEInstance", "EPImageBlockStart", "EPImageBlockEnd", "EPDIB", "EPJPEG", "EPTotallerNodeIDsStart", "EPTotallerNodeIDsEnd", "EPTotallerNodeID", "EPPNG", "EPMap", "EPMapInstance", "EPOnDemandSubreportInstanceEnd", "EPPrinterInformation", "EPReportOptions", "EPPlaceholder", "EPOLAPSectHead", "EPOLAPSectHeadInstanceStart", "EPOLAPSectHeadInstanceEnd", "EPGridLine", "EPGridLineInstance", "EPSectionObjectsStart", "EPSectionObjectsEnd", "EPSectionObject", "EPSectionOptionsInstance", "EPStyleSheetName", "EPViewContext", "EPTabUnit", "EPOnDemandSubreportInstanceStart", "EPODParagraphStart", "EPODParagraphEnd", "EPODLineStart", "EPODLineEnd", "EPODTabUnit", "EPODTabStop", "EPODTextElement", "EPODTabElement", "EPDebugInformation", "EPEnhancedMetafile", "EPReportPartBookmark", "EPODLineEndElement", "EPFlash", "EPFlashBlockStart", "EPFlashBlockEnd", "EPFlashInstance", "EPSWF", "EPFlashStart", "EPFlashEnd", "EPFlashInstanceStart", "EPFlashInstanceEnd" };
      }
   }

   /**
    * No payload; reading it only records the version.
    */
   private static class BlankRecord extends ReportPage.RecordBase {
      private BlankRecord() {
         super();
      }

      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         document.updatePEVersion(2048);
         return true;
      }
   }

   private static class DocumentSettingsRecord extends ReportPage.RecordBase {
      private DocumentSettingsRecord() {
         super();
      }

      /**
       * Bit 0 of the options turns on the document's group tree, and the zoom factor short is
       * passed to the document as read. Both values are read before either is applied, so a short
       * record leaves the document unchanged.
       */
      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         document.updatePEVersion(1793);

         int documentOptions;
         short zoomFactor;
         try {
            documentOptions = curRecord.readUnsignedByte();
            zoomFactor = curRecord.readShort();
         } catch (IOException e) {
            return false;
         }

         document.getDocument().setHasGroupTree((documentOptions & 1) == 1);
         document.getDocument().setZoomFactor(zoomFactor);
         return true;
      }
   }

   private static class FieldFormatSizeRecord extends ReportPage.RecordBase {
      private int offsetX;
      private int offsetY;
      private int extent;

      private FieldFormatSizeRecord() {
         super();
      }

      public int getOffsetX() {
         return this.offsetX;
      }

      public int getOffsetY() {
         return this.offsetY;
      }

      public int getExtent() {
         return this.extent;
      }

      /**
       * Three compressed ints give the offsets and the extent; when an int follows, it replaces
       * offsetX. The record then attaches to the latest field format, where BorderedRecord uses
       * the three values as leading margin, trailing margin and first-line indent of multi-value
       * text.
       */
      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         try {
            this.offsetX = curRecord.readCompressedInt();
            this.offsetY = curRecord.readCompressedInt();
            this.extent = curRecord.readCompressedInt();
            if (curRecord.getNRemainingBytes() > 0) {
               this.offsetX = curRecord.readInt();
               document.updatePEVersion(2128);
            }
         } catch (IOException e) {
            return false;
         }

         document.getCurFieldFormat().setSize(this);
         return true;
      }
   }

   /**
    * Per-object display options, referenced by index from object and box records.
    */
   private static class ObjectFormat extends ReportPage.RecordBase {
      boolean keepTogether;
      boolean canShrink;
      boolean suppressBlank;
      boolean showBorder;
      private int alignment;
      private int rotation;
      public static final int ENUM_NONE = 0;
      public static final int ENUM_FIRST = 1;
      public static final int ENUM_SECOND = 2;
      public static final int ENUM_THIRD = 3;
      public static final int ENUM_FOURTH = 4;

      private ObjectFormat() {
         super();
      }

      public boolean isKeepTogether() {
         return this.keepTogether;
      }

      public boolean isSuppressBlank() {
         return this.suppressBlank;
      }

      public boolean isShowBorder() {
         return this.showBorder;
      }

      public int getAlignment() {
         return this.alignment;
      }

      public int getRotation() {
         return this.rotation;
      }

      /**
       * Bits 0 and 2 set keepTogether and suppressBlank. canShrink and showBorder are true when
       * bits 1 and 3 are clear, so 0x05 makes all four true. Rotation and the last two values are
       * optional, and the last two are read only to move past them.
       */
      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         try {
            int bits = curRecord.readUnsignedByte();
            this.keepTogether = (bits & 1) != 0;
            this.canShrink = (bits & 2) == 0;
            this.suppressBlank = (bits & 4) != 0;
            this.showBorder = (bits & 8) == 0;
            this.alignment = curRecord.readCompressedShort();
            if (curRecord.getNRemainingBytes() > 0) {
               this.rotation = curRecord.readCompressedShort();
               document.updatePEVersion(2048);
               if (curRecord.getNRemainingBytes() > 0) {
                  int enumeration = curRecord.readShort();
                  int newlyFormattedFrom = curRecord.readInt();
                  document.updatePEVersion(2128);
               }
            }
         } catch (IOException e) {
            return false;
         }

         document.addObjectFormat(this);
         return true;
      }
   }

   /**
    * Font description and text colour, referenced by index from text, field and object records.
    * The font is turned into a PFont once, at read time.
    */
   private static class FontColour extends ReportPage.RecordBase {
      private PFont paragraphFont;
      private Color colour;

      private FontColour() {
         super();
      }

      public PFont getParagraphFont() {
         return this.paragraphFont;
      }

      public Font toAwtFont(Twips twips) {
         return this.paragraphFont.getFont(twips);
      }

      public Color getColour() {
         return this.colour;
      }

      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         boolean underlined;
         int weight;
         int family;
         boolean strikethrough;
         try {
            int gdiCharset = curRecord.readInt();
            String charSet = curRecord.readUTF8String();
            String faceName = curRecord.readUTF8String();
            int charSetCode = curRecord.readUnsignedByte();
            // The low nibble is the family and the high nibble the pitch, so 0x52 gives family 2
            // and pitch 5.
            int bits = curRecord.readUnsignedByte();
            family = bits & 15;
            int pitch = (bits & 240) >> 4;
            int size = curRecord.readInt();
            weight = curRecord.readCompressedInt();
            int escapement = curRecord.readCompressedInt();
            // Attribute bits: 2 italic, 4 strikethrough, 8 underlined.
            int attributes = curRecord.readInt();
            boolean italic = (attributes & 2) != 0;
            strikethrough = (attributes & 4) != 0;
            underlined = (attributes & 8) != 0;
            int charWeight = curRecord.readInt();
            this.colour = curRecord.readColour();
            boolean isNewlyFormatted = false;
            // The newly-formatted flag and a trailing int are optional. Each records the version
            // only when present.
            if (curRecord.getNRemainingBytes() > 0) {
               isNewlyFormatted = (curRecord.readUnsignedByte() & 1) != 0;
               document.updatePEVersion(2048);
               if (curRecord.getNRemainingBytes() > 0) {
                  int fontFormatFixedID = curRecord.readInt();
                  document.updatePEVersion(2128);
               }
            }

            this.paragraphFont = new PFont(charSet, family, pitch, charSetCode, weight, charWeight, italic, strikethrough, underlined, isNewlyFormatted);
         } catch (IOException e) {
            return false;
         }

         // Registered only after a complete read, so a short record does not take an index.
         document.addFontColour(this);
         return true;
      }
   }

   /**
    * Makes the current page visible through PageUpdateRecord.
    */
   private static class ChartRecord3 extends ReportPage.PageUpdateRecord {
      private ChartRecord3() {
         super();
      }
   }

   /**
    * A Page that also reads a compressed page number. LoadingPlaceholderRecord draws these as
    * embedded pages.
    */
   private static class PageNumberRecord extends ReportPage.Page {
      private int pageNumber;

      private PageNumberRecord() {
         super();
      }

      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         if (!super.read(curRecord, document)) {
            return false;
         } else {
            try {
               this.pageNumber = curRecord.readCompressedShort();
               return true;
            } catch (IOException e) {
               return false;
            }
         }
      }
   }

   /**
    * Makes the current page visible through PageUpdateRecord.
    */
   private static class LineRecord extends ReportPage.PageUpdateRecord {
      private LineRecord() {
         super();
      }
   }

   /**
    * The page itself: size and margins in twips, numbering fields, four flag bits, optional
    * content and clip sizes, and the drawing and hit-test logic that the outer class delegates to.
    * Points passed in from outside include the margins, so the hit tests subtract left and top
    * before asking the sections.
    */
   private static class MainPageRecord extends ReportPage.Page {
      private CoreStrings strings;
      private ReportDocument document;
      private int width;
      private int height;
      private int left;
      private int top;
      private int rightMargin;
      private int bottomMargin;
      private int sectionIndex;
      private int order;
      private boolean wrapText;
      private boolean fitToPage;
      private boolean keepTogether;
      private boolean hasPlaceholders;
      private int zoomLevel;
      private int contentWidth;
      private int contentHeight;
      private int clipRight;
      private int clipBottom;
      private int clipLeft;
      private int clipTop;
      private int clipRightMargin;
      private int clipBottomMargin;
      private boolean fitsExtent;
      /**
       * Matches the number of shadow rectangles render draws.
       */
      private static final int SHADOW_LAYERS = 4;

      private MainPageRecord() {
         super();
      }

      @Override
      public int getWidth() {
         return this.width;
      }

      @Override
      public int getHeight() {
         return this.height;
      }

      public int getLeft() {
         return this.left;
      }

      public int getTop() {
         return this.top;
      }

      public int getRightMargin() {
         return this.rightMargin;
      }

      public int getBottomMargin() {
         return this.bottomMargin;
      }

      public int getSectionIndex() {
         return this.sectionIndex;
      }

      public int getOrder() {
         return this.order;
      }

      public boolean isWrapText() {
         return this.wrapText;
      }

      public boolean isFitToPage() {
         return this.fitToPage;
      }

      public boolean isKeepTogether() {
         return this.keepTogether;
      }

      public boolean hasPlaceholders() {
         return this.hasPlaceholders;
      }

      public int getContentWidth() {
         return this.contentWidth;
      }

      public int getContentHeight() {
         return this.contentHeight;
      }

      public int getClipRight() {
         return this.clipRight;
      }

      public int getClipBottom() {
         return this.clipBottom;
      }

      public int getClipTop() {
         return this.clipTop;
      }

      public int getClipLeft() {
         return this.clipLeft;
      }

      public int getClipBottomMargin() {
         return this.clipBottomMargin;
      }

      public int getClipRightMargin() {
         return this.clipRightMargin;
      }

      public boolean isFitsExtent() {
         return this.fitsExtent;
      }

      /**
       * Number of content-width strips across the page: width 24480 with content width 12240 gives
       * 2. Integer division drops a partial strip.
       */
      public int getHorizontalPageCount() {
         return this.width / this.contentWidth;
      }

      /**
       * Registers as a page first, then reads the fixed fields and three optional groups. Each
       * optional group sits in its own try, so a record that stops early still gives a usable
       * page; only a failure in the fixed part makes read return false.
       */
      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         if (!super.read(curRecord, document)) {
            return false;
         } else {
            this.strings = document.getCoreStrings();
            this.document = document.getDocument();

            try {
               this.width = curRecord.readCompressedInt();
               this.height = curRecord.readCompressedInt();
               this.left = curRecord.readCompressedInt();
               this.top = curRecord.readCompressedInt();
               this.rightMargin = curRecord.readCompressedInt();
               this.bottomMargin = curRecord.readCompressedInt();
               this.sectionIndex = curRecord.readCompressedInt();
               this.order = curRecord.readCompressedInt();
               // Flag bits: 0 wrapText, 1 fitToPage, 2 keepTogether, 3 hasPlaceholders. The outer
               // class reports them as last page, last page number known, missing page count and
               // placeholders.
               int detailAreaSize = curRecord.readUnsignedByte();
               this.wrapText = (detailAreaSize & 1) != 0;
               this.fitToPage = (detailAreaSize & 2) != 0;
               this.keepTogether = (detailAreaSize & 4) != 0;
               this.hasPlaceholders = (detailAreaSize & 8) != 0;
               this.zoomLevel = curRecord.readCompressedShort();
               // Content size defaults to the body size until the optional pair replaces it, which
               // keeps getHorizontalPageCount at 1 for a single-strip page.
               this.contentWidth = this.width;
               this.contentHeight = this.height;
               if (curRecord.getNRemainingBytes() > 0) {
                  this.contentWidth = curRecord.readCompressedInt();
                  this.contentHeight = curRecord.readCompressedInt();
                  document.updatePEVersion(1793);
               }

               try {
                  // The extra-info int is optional; when it cannot be read the exception is
                  // dropped and reading goes on.
                  int pgExtraInfoSize = curRecord.readInt();
                  document.updatePEVersion(2816);
               } catch (IOException e) {
               }

               try {
                  this.clipRight = curRecord.readCompressedInt();
                  this.clipBottom = curRecord.readCompressedInt();
                  this.clipLeft = curRecord.readCompressedInt();
                  this.clipTop = curRecord.readCompressedInt();
                  this.clipRightMargin = curRecord.readCompressedInt();
                  this.clipBottomMargin = curRecord.readCompressedInt();
                  this.fitsExtent = (curRecord.readUnsignedByte() & 1) != 0;
                  document.updatePEVersion(3072);
               } catch (IOException e) {
                  // No clip block in the record: derive it from the page margins
                  this.clipRight = this.left + this.contentWidth + this.rightMargin;
                  // Example: left 1440, content width 9360 and right margin 1440 give clipRight
                  // 12240. fitsExtent then compares that with clipBottom, so a page wider than it
                  // is tall gets false.
                  this.clipBottom = this.top + this.contentHeight + this.bottomMargin;
                  this.clipLeft = this.left;
                  this.clipTop = this.top;
                  this.clipRightMargin = this.rightMargin;
                  this.clipBottomMargin = this.bottomMargin;
                  this.fitsExtent = this.clipRight <= this.clipBottom;
               }
            } catch (IOException e) {
               return false;
            }

            // The page becomes the main page, and observers are told, only after every field has
            // been read, so they never see a half-read page.
            document.setMainPage(this);
            document.updateObservers();
            return true;
         }
      }

      /**
       * Draws in pixels: a four-layer grey drop shadow, a white page with a black frame, then the
       * sections clipped to the area inside the margins. A page that is not yet visible shows a
       * loading notice there instead. xTwips and yTwips place the page's top-left corner.
       */
      @Override
      public void render(Graphics2D g2d, Twips twips, int xTwips, int yTwips, Rectangle clipTwips) {
         int xPixels = twips.toNPixels(xTwips);
         int yPixels = twips.toNPixels(yTwips);
         int widthPixels = twips.toNPixels(this.left + this.width + this.rightMargin);
         int heightPixels = twips.toNPixels(this.top + this.height + this.bottomMargin);
         g2d.setColor(ColorUtil.slightlyDarker(Color.gray));

         // drop shadow behind the page
         for(int i = 0; i < 4; ++i) {
            // Each layer is one pixel larger than the last, starting four pixels down and to the
            // right, so the layers stack into a shadow along the right and bottom edges.
            g2d.drawRect(xPixels + 4, yPixels + 4, widthPixels - 4 + i, heightPixels - 4 + i);
         }

         g2d.setColor(Color.white);
         g2d.fillRect(xPixels, yPixels, widthPixels, heightPixels);
         g2d.setColor(Color.black);
         g2d.drawRect(xPixels, yPixels, widthPixels - 1, heightPixels - 1);
         int xOffsetTwips = xTwips + this.left;
         int yOffsetTwips = yTwips + this.top;
         // Replaces any clip the caller had with the body area inside the margins.
         g2d.setClip(xPixels + twips.toNPixels(this.left), yPixels + twips.toNPixels(this.top), widthPixels - twips.toNPixels(this.left + this.rightMargin), heightPixels - twips.toNPixels(this.top + this.bottomMargin));
         if (this.isVisible()) {
            super.render(g2d, twips, xOffsetTwips, yOffsetTwips, clipTwips);
         } else {
            g2d.setColor(Color.lightGray);
            g2d.setFont(new Font("Dialog", 2, 10));
            g2d.drawString(this.strings.loading, twips.toNPixels(xOffsetTwips) + 5, twips.toNPixels(yOffsetTwips) + 15);
         }

      }

      /**
       * Draws only the sort arrows, on a copy of the graphics with antialiasing, so the caller's
       * hints stay unchanged. A page that is not visible draws nothing.
       */
      public void drawSorted(Graphics2D g2d, Twips twips, int xTwips, int yTwips, SortSpecification sortSpec, Rectangle clipTwips) {
         int xOffsetTwips = xTwips + this.left;
         int yOffsetTwips = yTwips + this.top;
         if (this.isVisible()) {
            Graphics2D graphicsContext = (Graphics2D)g2d.create();
            graphicsContext.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            try {
               int count = this.sectionCount();

               for(int i = 0; i < count; ++i) {
                  ReportPage.AreaRecord section = this.getSection(i);
                  if (section.overlaps(twips, xOffsetTwips, yOffsetTwips, clipTwips)) {
                     section.renderSortArrows(graphicsContext, twips, xOffsetTwips, yOffsetTwips, sortSpec, clipTwips);
                  }
               }
            } finally {
               graphicsContext.dispose();
            }
         }

      }

      /**
       * Prints strip pageIndex. It clears the clip, shifts the graphics left by that many content
       * widths so the strip lands at xTwips, clips to one strip and renders with a twips clip of
       * that strip. For content width 12240 and pageIndex 1 the strip covers x 12240 to 24480. g2d
       * keeps this translation and clip afterwards.
       */
      public void drawPage(Graphics2D g2d, Twips twips, int xTwips, int yTwips, int pageIndex) {
         if (this.isVisible()) {
            g2d.setClip(null);
            int clipX = this.contentWidth * pageIndex;
            int clipY = 0;
            int clipW = this.contentWidth;
            int clipH = this.contentHeight;
            g2d.translate(twips.toNPixels(xTwips - clipX), twips.toNPixels(yTwips));
            int clipXPixels = twips.toNPixels(clipX);
            int clipWPixels = twips.toNPixels(clipX + clipW) - clipXPixels;
            int clipHPixels = twips.toNPixels(clipY + clipH) - twips.toNPixels(clipY);
            g2d.clipRect(clipXPixels, 0, clipWPixels, clipHPixels);
            super.render(g2d, twips, 0, 0, new Rectangle(clipX, clipY, clipW, clipH));
         }
      }

      /**
       * Returns the first section's match in read order, passing the margins as the offset.
       */
      public Rectangle findGroupBounds(ReportGroup group, boolean capable) {
         Enumeration e = this.getSections();

         Rectangle groupBounds;
         do {
            if (!e.hasMoreElements()) {
               return null;
            }

            ReportPage.AreaRecord section = (ReportPage.AreaRecord)e.nextElement();
            groupBounds = section.findGroupBounds(group, this.left, this.top, capable);
         } while(groupBounds == null);

         return groupBounds;
      }

      public Rectangle findTextBounds(String text, int[] pageNumber) {
         // The margins become the offset, so the bounds returned are in page coordinates.
         return super.findText(text, pageNumber, this.left, this.top);
      }

      public Rectangle getPageBounds(int absolutePageNumber) {
         // The margins become the offset for the section bounds.
         return super.getSectionBounds(absolutePageNumber, this.left, this.top);
      }

      /**
       * Removes the margins to get section coordinates, then checks sections from last to first
       * and returns the first non-null result.
       */
      public SortSpecification sortSpecAt(int xTwips, int yTwips) {
         int xSectionTwips = xTwips - this.left;
         int ySectionTwips = yTwips - this.top;
         int n = this.sectionCount();

         while(true) {
            --n;
            if (n < 0) {
               return null;
            }

            ReportPage.AreaRecord section = this.getSection(n);
            if (section.containsPoint(xSectionTwips, ySectionTwips)) {
               SortSpecification result = section.findSortSpecAt(xSectionTwips, ySectionTwips);
               if (result != null) {
                  return result;
               }
            }
         }
      }

      /**
       * Scans every section in order and stops at the first that holds an object with an equal
       * sort specification.
       */
      public boolean containsSortSpec(SortSpecification sortSpec) {
         int count = this.sectionCount();

         for(int i = 0; i < count; ++i) {
            if (this.getSection(i).containsSortSpec(sortSpec)) {
               return true;
            }
         }

         return false;
      }

      /**
       * First pass: the first section, from last to first, that has an object under the point
       * decides. Its code is returned unless it is 1 (group), which counts only in a group section
       * whose codes differ from the document's current group, so the current group cannot be
       * entered again; otherwise 0. With no object under the point, the second pass returns 2 for
       * any other group section there.
       */
      public int getHitType(int xTwips, int yTwips) {
         int[] currentLogicalGroupPath = null;
         if (this.document.getCurrentGroup() != null) {
            currentLogicalGroupPath = this.document.getCurrentGroup().getLogicalGroupPath();
         }

         int xMainPageTwips = xTwips - this.left;
         int yMainPageTwips = yTwips - this.top;

         int i;
         ReportPage.AreaRecord section;
         for(i = this.sectionCount() - 1; i >= 0; --i) {
            section = this.getSection(i);
            if (section.containsPoint(xMainPageTwips, yMainPageTwips)) {
               FieldRecord2 field = section.findObjectAt(xMainPageTwips, yMainPageTwips);
               if (field != null) {
                  int result = field.getTypeCode(xMainPageTwips - section.getX(), yMainPageTwips - section.getY());
                  return result != 1 || section.isGroupSection() && !GroupPathUtil.equals(section.getGroup().getCodes(), currentLogicalGroupPath) ? result : 0;
               }
            }
         }

         for(i = this.sectionCount() - 1; i >= 0; --i) {
            section = this.getSection(i);
            if (section.containsPoint(xMainPageTwips, yMainPageTwips) && section.isGroupSection() && !GroupPathUtil.equals(section.getGroup().getCodes(), currentLogicalGroupPath)) {
               return 2;
            }
         }

         return 0;
      }

      /**
       * Like getHitType, but only group sections are looked at. An object under the point in one
       * of them decides alone: code 1 in a group other than the current one yields that
       * ReportGroup, anything else null. A group section with no object under the point yields its
       * group when it is not the current one.
       */
      public ReportGroup groupAt(int xTwips, int yTwips) {
         int[] currentLogicalGroupPath = null;
         if (this.document.getCurrentGroup() != null) {
            currentLogicalGroupPath = this.document.getCurrentGroup().getLogicalGroupPath();
         }

         int xMainPageTwips = xTwips - this.left;
         int yMainPageTwips = yTwips - this.top;

         int i;
         ReportPage.AreaRecord section;
         for(i = this.sectionCount() - 1; i >= 0; --i) {
            section = this.getSection(i);
            if (section.containsPoint(xMainPageTwips, yMainPageTwips) && section.isGroupSection()) {
               FieldRecord2 field = section.findObjectAt(xMainPageTwips, yMainPageTwips);
               if (field != null) {
                  if (field.getTypeCode(xMainPageTwips - section.getX(), yMainPageTwips - section.getY()) == 1 && section.isGroupSection() && !GroupPathUtil.equals(section.getGroup().getCodes(), currentLogicalGroupPath)) {
                     return new ReportGroup(section.getGroup().getText(), section.getGroup().getCodes(), this.document);
                  }

                  return null;
               }
            }
         }

         for(i = this.sectionCount() - 1; i >= 0; --i) {
            section = this.getSection(i);
            if (section.containsPoint(xMainPageTwips, yMainPageTwips) && section.isGroupSection() && !GroupPathUtil.equals(section.getGroup().getCodes(), currentLogicalGroupPath)) {
               return new ReportGroup(section.getGroup().getText(), section.getGroup().getCodes(), this.document);
            }
         }

         return null;
      }

      /**
       * The first object found under the point, searching from the last section back, decides.
       * Codes 5 and 6 build a SubreportID from the subreport name, the object's text, this page's
       * section index, the current group path, the point and the object index; any other code
       * gives null. The casts need an ObjectBase whose report object is a SubreportRecord.
       */
      public SubreportID subreportAt(int xTwips, int yTwips) {
         int xMainPageTwips = xTwips - this.left;
         int yMainPageTwips = yTwips - this.top;

         int i;
         ReportPage.AreaRecord section;
         for(i = this.sectionCount() - 1; i >= 0; --i) {
            section = this.getSection(i);
            if (section.containsPoint(xMainPageTwips, yMainPageTwips)) {
               FieldRecord2 field = section.findObjectAt(xMainPageTwips, yMainPageTwips);
               if (field != null) {
                  int result = field.getTypeCode(xMainPageTwips - section.getX(), yMainPageTwips - section.getY());
                  if (result == 5 || result == 6) {
                     return new SubreportID(((SubreportRecord)field.getReportObject()).getSubreportName(), ((ObjectBase)field).getText(), this.sectionIndex, GroupPathUtil.getLogicalGroupPath(this.document.getCurrentGroup()), new Point(xMainPageTwips, yMainPageTwips), ((ObjectBase)field).getObjectIndex(), -1, this.document);
                  }

                  return null;
               }
            }
         }

         return null;
      }

      /**
       * Title of the first object under the point, searching sections from last to first.
       */
      public String textAt(int xTwips, int yTwips) {
         int xMainPageTwips = xTwips - this.left;
         int yMainPageTwips = yTwips - this.top;

         int i;
         ReportPage.AreaRecord section;
         for(i = this.sectionCount() - 1; i >= 0; --i) {
            section = this.getSection(i);
            if (section.containsPoint(xMainPageTwips, yMainPageTwips)) {
               FieldRecord2 field = section.findObjectAt(xMainPageTwips, yMainPageTwips);
               if (field != null) {
                  return field.getTitle();
               }
            }
         }

         return null;
      }

      /**
       * True when the first object under the point, searching from the last section, has a
       * non-empty toolTip.
       */
      public boolean hasContentAt(int xTwips, int yTwips) {
         int xMainPageTwips = xTwips - this.left;
         int yMainPageTwips = yTwips - this.top;

         int i;
         ReportPage.AreaRecord section;
         for(i = this.sectionCount() - 1; i >= 0; --i) {
            section = this.getSection(i);
            if (section.containsPoint(xMainPageTwips, yMainPageTwips)) {
               FieldRecord2 field = section.findObjectAt(xMainPageTwips, yMainPageTwips);
               if (field != null) {
                  return field.hasToolTip();
               }
            }
         }

         return false;
      }

      /**
       * toolTip string of the first object under the point, searching from the last section.
       */
      public String fieldNameAt(int xTwips, int yTwips) {
         int xMainPageTwips = xTwips - this.left;
         int yMainPageTwips = yTwips - this.top;

         int i;
         ReportPage.AreaRecord section;
         for(i = this.sectionCount() - 1; i >= 0; --i) {
            section = this.getSection(i);
            if (section.containsPoint(xMainPageTwips, yMainPageTwips)) {
               FieldRecord2 field = section.findObjectAt(xMainPageTwips, yMainPageTwips);
               if (field != null) {
                  return field.getToolTip();
               }
            }
         }

         return null;
      }
   }

   /**
    * Record without a payload that makes the current page visible.
    */
   private static class PageUpdateRecord extends ReportPage.RecordBase {
      private PageUpdateRecord() {
         super();
      }

      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         // Marking the current page visible makes render draw its sections in place of the
         // loading notice. LineRecord and ChartRecord3 reuse this behaviour.
         document.getCurPage().setVisible(true);
         document.updateObservers();
         return true;
      }
   }

   // ********************************** ImageIndexRecord ***************************

   private static class ImageIndexRecord extends RecordBase {
      private int imageIndex;

      /**
       * Selects which report the following image records add their images to. It must come before
       * them, because ImageItem.read uses the selected report.
       */
      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         try {
            imageIndex = tlv.readCompressedShort();
         } catch (IOException error) {
            return false;
         }
         reportPage.setCurImageReport(imageIndex);
         return true;
      }
   }

   // ********************************** BoxRecord ***************************

   private static class BoxRecord extends DebugFlagRecord {
      /**
       * Grid coordinates read after the common field data and only stored.
       */
      private int gridX;
      private int gridY;

      /**
       * After DebugFlagRecord's fields, reads two grid coordinates, then an optional title and
       * tool tip, then an optional format index, flag bit, field value and marker. The record may
       * end after either optional group.
       */
      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         if (!super.read(tlv, reportPage))
            return false;
         try {
            gridX = tlv.readCompressedShort();
            gridY = tlv.readCompressedShort();
            if (tlv.getNRemainingBytes() <= 0)
               return true;
            title = tlv.readUTF8String();
            toolTip = tlv.readUTF8String();
            reportPage.updatePEVersion(0x701);
            if (tlv.getNRemainingBytes() <= 0)
               return true;
            formatIndex = tlv.readCompressedInt();
            // Only bit 0 is kept; it decides whether readFieldValue skips a value.
            hasBorder = (tlv.readUnsignedByte() & 0x01) != 0;
            reportPage.updatePEVersion(0x800);
            readFieldValue(tlv, reportPage);
            if (!readMarker(tlv, reportPage))
               return false;
            return true;
         } catch (IOException error) {
            return false;
         }
      }
   }

   // ********************************** TextFieldRecord ***************************

   private static class TextFieldRecord extends BaseFieldRecord {

      /**
       * BaseFieldRecord reads the line range; the optional tail after it is the same as
       * BoxRecord2's.
       */
      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         if (!super.read(tlv, reportPage))
            return false;
         try {
            if (tlv.getNRemainingBytes() <= 0)
               return true;

            title = tlv.readUTF8String();
            toolTip = tlv.readUTF8String();
            reportPage.updatePEVersion(0x701);
            if (tlv.getNRemainingBytes() <= 0)
               return true;

            // The position of the first line drawn (the text above it went on an earlier page),
            // which the line baselines are drawn from, as BoxRecord2 reads it.
            ascent = tlv.readCompressedInt();
            if (tlv.getNRemainingBytes() <= 0)
               return true;

            int flags = tlv.readUnsignedByte();
            hasBorder = (flags & 0x01) != 0;
            // Bits 1 and 2 give the sort type passed to setSortSpecs; 0 means not sortable.
            int sortType = (flags & 0x06) >> 1;

            reportPage.updatePEVersion(0x800);
            readFieldValue(tlv, reportPage);
            if (!readMarker(tlv, reportPage))
               return false;
            setSortSpecs(sortType, reportPage);
            return true;
         } catch (IOException error) {
            return false;
         }
      }

   }

   // ********************************** EmptyLinkRecord ***************************

   private static class EmptyLinkRecord extends DefaultRecordHandler {
   }

   // ********************************** DefaultRecordHandler ***************************

   /**
    * Reads a font colour and adds itself to the last paragraph of the current formatted text.
    */
   private static class DefaultRecordHandler extends RecordBase {
      /**
       * Font colour looked up by index when read, or passed to the constructor when a text element
       * is built in code.
       */
      FontColour fontColour;

      public DefaultRecordHandler() {
      }

      public DefaultRecordHandler(FontColour fontColour) {
         this.fontColour = fontColour;
      }

      public FontColour getFontColour() {
         return fontColour;
      }

      /**
       * The order matters: the font colour index, then the subclass payload through isLinkValid,
       * then placement in the current tab unit of the last line of the last paragraph. This needs
       * a current formatted text with at least one paragraph and one line.
       */
      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         try {
            fontColour = reportPage.getNthFontColour(tlv.readCompressedShort());
         } catch (IOException error) {
            return false;
         }
         if (!isLinkValid(tlv, reportPage))
            return false;
         FormattedText formattedText = reportPage.getCurFormattedText();
         FormattedText2 para = formattedText.getLastParagraph();
         para.lastLine().addFormattedElement(para, this);
         return true;
      }

      /**
       * Hook for subclasses that read more payload. The default accepts without reading anything.
       */
      boolean isLinkValid(TSLVRecord tlv, ReportPage reportPage) {
         return true;
      }
   }

   // ********************************** FieldRecord2 ***************************

   /**
    * A base class for field objects; holds the code common to its sub-classes.
    */
   private static class FieldRecord2 extends RecordBase {
      /**
       * Flag bits from read. Together with canShrink, leftEdge and rightEdge decide which
       * adornment edges render draws.
       */
      boolean leftEdge;
      boolean rightEdge;
      /**
       * Clickable bit from read. isClickable combines it with the object format, and
       * LoadingPlaceholder sets it directly.
       */
      boolean clickable;
      boolean hasBorder;
      private boolean hasMarker;
      ObjectFormat objectFormat;
      Adornment adornment;
      /**
       * Report object this instance shows, taken from the current report's object list. It
       * supplies default bounds, the tool tip fallback, the data type and the sort specification.
       */
      BorderFormat reportObject;
      int left;
      int top;
      private int width;
      private int height;
      int formatIndex;
      /**
       * Object title; getTitle falls back to the report object's tool tip when it is empty.
       */
      String title;

      /**
       * Text that the outer class returns as hyperlink text; hasToolTip tests it.
       */
      String toolTip;
      private MarkerRecord marker;
      /**
       * Built by setSortSpecs together with its ascending and descending variants. Arrow images
       * are chosen by comparing the hovered spec with these variants by identity.
       */
      SortSpecification sortSpec;
      SortSpecification ascendingSpec;
      SortSpecification descendingSpec;

      /**
       * Needs the clickable bit and, when an object format is set, its keepTogether flag. overlaps
       * returns false otherwise, which keeps the object out of AreaRecord.render and
       * renderSortArrows.
       */
      public boolean isClickable() {
         return clickable && (objectFormat == null || objectFormat.isKeepTogether());
      }

      public ObjectFormat getObjectFormat() {
         return objectFormat;
      }

      public Adornment getAdornment() {
         return adornment;
      }

      public BorderFormat getReportObject() {
         return reportObject;
      }

      @Override
      public int getX() {
         return left;
      }

      @Override
      public int getY() {
         return top;
      }

      @Override
      public int getWidth() {
         return width;
      }

      public void setWidth(int width) {
         this.width = width;
      }

      @Override
      public int getHeight() {
         return height;
      }

      public void setHeight(int height) {
         this.height = height;
      }

      /**
       * The point uses the same coordinates as left and top. Right and bottom edges are outside,
       * so width 100 at left 0 contains 99 but not 100.
       */
      public boolean containsPoint(int x, int y) {
         x -= left;
         y -= top;
         return 0 <= x && x < width && 0 <= y && y < height;
      }

      /**
       * Coordinates are relative to the section, the same space as getSortArrowBounds. The upper
       * half picks ascending, the lower half descending.
       */
      public SortSpecification getSortSpecAt(int xTwips, int yTwips) {
         if (hitsAscendingArrow(xTwips, yTwips))
            return ascendingSpec;
         if (hitsDescendingArrow(xTwips, yTwips))
            return descendingSpec;
         return null;
      }

      public boolean isSortSpec(SortSpecification sortSpec) {
         return SortSpecification.equals(sortSpec, this.sortSpec);
      }

      /**
       * Flags byte: bit 0 leftEdge, bit 1 rightEdge, bit 2 bounds stored in the record, bit 3
       * clickable, bit 4 a marker follows. Three indexes into the page's object formats,
       * adornments and current report objects come next; a bad index throws
       * ArrayIndexOutOfBoundsException, not IOException. The object then joins the current
       * section, so an AreaRecord must come before it.
       */
      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         try {
            int combinedFlags = tlv.readUnsignedByte();

            leftEdge = (combinedFlags & 0x01) != 0;
            rightEdge = (combinedFlags & 0x02) != 0;
            boolean reportObjectDefinesBounds = (combinedFlags & 0x04) != 0;
            clickable = (combinedFlags & 0x08) != 0;
            hasMarker = (combinedFlags & 0x10) != 0;

            objectFormat = reportPage.getNthObjectFormat(tlv.readCompressedShort());
            adornment = reportPage.getNthAdornment(tlv.readCompressedShort());
            reportObject = reportPage.getCurReport().getObject(tlv.readCompressedShort());

            if (reportObjectDefinesBounds) {
               // the bounds are stored in the record itself
               left = tlv.readCompressedInt();
               top = tlv.readCompressedInt();
               width = tlv.readCompressedInt();
               height = tlv.readCompressedInt();
            } else {
               // object bounds reflect the current report object
               left = reportObject.getX();
               top = reportObject.getY();
               width = reportObject.getWidth();
               height = reportObject.getHeight();
            }
         } catch (java.io.IOException io) {
            return false;
         }
         // Joining the section is what makes the object drawn and hit-tested.
         reportPage.getCurSection().addObject(this);
         return true;
      }

      /**
       * The value's width depends on the report object's data type code, and it is read only to
       * move past it. The cast needs the report object to be a FieldRecord. The version is
       * recorded whenever the value flag is set, even when no bytes were read.
       */
      protected void readFieldValue(TSLVRecord tlv, ReportPage reportPage) throws java.io.IOException {
         // the value is only read to skip over it
         if (hasBorder == false)
            return;
         // Codes 0 and 1 take one byte, 2, 3 and 8 two, 4, 5, 9 and 10 four, 6 and 7 eight, 11 to
         // 13 a string, 15 two ints; any other code reads nothing.
         switch (((FieldRecord) getReportObject()).getDataTypeCode()) {
            case 0:
               tlv.readByte();
               break;
            case 1:
               tlv.readUnsignedByte();
               break;
            case 2:
               tlv.readShort();
               break;
            case 3:
               tlv.readUnsignedShort();
               break;
            case 4:
               tlv.readInt();
               break;
            case 5:
               tlv.readInt();
               break;
            case 6:
            case 7:
               tlv.readDouble();
               break;
            case 8:
               tlv.readShort();
               break;
            case 9:
            case 10:
               tlv.readInt();
               break;
            case 11:
            case 12:
            case 13:
               tlv.readUTF8String();
               break;
            case 15:
               tlv.readInt();
               tlv.readInt();
               break;
         }
         reportPage.updatePEVersion(0x800);
      }

      /**
       * Without the marker flag, nothing is read. Otherwise the nested record is cast to
       * MarkerRecord, so the stream must hold one there; a nested record that fails to parse makes
       * read fail.
       */
      protected boolean readMarker(TSLVRecord tlv, ReportPage reportPage) throws java.io.IOException {
         if (!hasMarker)
            return true;
         marker = (MarkerRecord)reportPage.readNestedRecord(tlv);
         if (marker == null)
            return false;
         reportPage.updatePEVersion(0x920);
         return true;
      }

      /**
       * A sortType of 0, or a report object without a sort spec, leaves all three specs null, so
       * no arrow is drawn or hit. Otherwise the base spec takes the sort type, and the two
       * variants fix directions 1 and 2.
       */
      protected void setSortSpecs(int sortType, ReportPage reportPage) throws java.io.IOException {
         if (sortType == 0 || getReportObject().sortSpec == null)
            return;

         reportPage.updatePEVersion(0xC00);

         sortSpec = new SortSpecification(getReportObject().sortSpec, sortType);
         ascendingSpec = new SortSpecification(sortSpec, 1);
         descendingSpec = new SortSpecification(sortSpec, 2);
      }

      /**
       * An empty or missing title falls back to the report object's tool tip, which may be a
       * generated default.
       */
      public String getTitle() {
         if (title == null || title.length() <= 0)
            return reportObject.getToolTip();
         else
            return title;
      }

      public boolean hasToolTip() {
         return toolTip != null && toolTip.length() != 0;
      }

      public String getToolTip() {
         return toolTip;
      }

      /**
       * Draws only the adornment; subclasses draw their content after calling this. An edge flag
       * suppresses the matching border unless the object format allows shrinking, so an object
       * with an edge flag needs an object format.
       */
      @Override
      public void render(Graphics2D draw2DContext, Twips twipsToPixelsConverter, int left, int top, Rectangle clipRect) {
         if (adornment != null)
            adornment.draw(draw2DContext, twipsToPixelsConverter, left + this.left, top + this.top, width, height, !leftEdge || objectFormat.canShrink, !rightEdge || objectFormat.canShrink);
      }

      /**
       * Rounds the arrow box's edges to pixels rather than its size, so that boxes next to each
       * other stay seamless, then stretches the chosen metafile into it.
       */
      public void renderSortArrow(Graphics2D draw2DContext, Twips twipsToPixelsConverter, int left, int top,
                  SortSpecification sortSpecOfArrowClicked, Rectangle clipRect) {
         Rectangle sortArrowBounds = getSortArrowBounds();
         if (sortArrowBounds == null)
            return;  // no sort arrow to paint

         Metafile arrowImage = selectSortArrowImage(sortSpecOfArrowClicked);

         int leftPixels = twipsToPixelsConverter.toNPixels(left + sortArrowBounds.x);
         int topPixels = twipsToPixelsConverter.toNPixels(top + sortArrowBounds.y);
         int widthPixels = twipsToPixelsConverter.toNPixels(left + sortArrowBounds.x + sortArrowBounds.width) - leftPixels;
         int heightPixels = twipsToPixelsConverter.toNPixels(top + sortArrowBounds.y + sortArrowBounds.height) - topPixels;

         Rectangle bounds = new Rectangle(leftPixels, topPixels, widthPixels, heightPixels);

         arrowImage.renderAnisotropically(draw2DContext, bounds);
      }

      /**
       * A field sorted ascending shows the ascending-selected-hover image while its descending
       * half is hovered, and the plain selected image otherwise; descending works the same way. An
       * unsorted field shows the hover image of the hovered half, or the no-sort image. The
       * comparisons use identity with this field's own variants, so a spec from another field
       * never matches.
       */
      private Metafile selectSortArrowImage(SortSpecification sortSpecOfArrowClicked) {
         Metafile arrowImage;
         if (sortSpec.isAscending()) {
            if (sortSpecOfArrowClicked == descendingSpec) {
               arrowImage = ascendingSelectedHoverImage;
            } else {
               arrowImage = ascendingSelectedImage;
            }
         } else if (sortSpec.isDescending()) {
            if (sortSpecOfArrowClicked == ascendingSpec) {
               arrowImage = descendingSelectedHoverImage;
            } else {
               arrowImage = descendingSelectedImage;
            }
         } else {
            if (sortSpecOfArrowClicked == descendingSpec) {
               arrowImage = descendingHoverImage;
            } else if (sortSpecOfArrowClicked == ascendingSpec) {
               arrowImage = ascendingHoverImage;
            } else {
               arrowImage = noSortImage;
            }
         }
         return arrowImage;
      }

      private Rectangle getSortArrowBounds() {
         // Cached after the first call, so later changes to the field's size do not move the
         // arrow. Example: a field at left 1000, width 2000, top 500 and height 545 gets the box
         // at x 3000, y 600, 225 by 345.
         if (sortSpec == null)
            return null; // no arrow for unsortable fields

         if (sortArrowBounds == null) {
            // the arrow sits just right of the field
            sortArrowBounds = new Rectangle(left + width, top, 225, 345);
            // the arrow is centred vertically unless the object format says otherwise
            boolean verticallyCentered = (objectFormat == null || objectFormat.getRotation() == 0);
            if (verticallyCentered)
               sortArrowBounds.y += (height - sortArrowBounds.height) / 2;
         }
         return sortArrowBounds;
      }

      /**
       * Besides the object box, the sort arrow box to its right also counts, so an object is still
       * drawn when only its arrow reaches into the clip.
       */
      @Override
      public boolean overlaps(Twips twipsToPixelsConverter, int left, int top, Rectangle clipRect) {
         if (!isClickable())
            return false;

         // Check if the object's rect intersects the clipping region. If there's
         // an adornment, we check using that adornment's boundary. Otherwise we
         // use the object's bounding rectangle.
         if (adornment == null) {
            if (super.overlaps(twipsToPixelsConverter, left, top, clipRect))
               return true;
         } else {
            if (adornment.intersects(twipsToPixelsConverter, left + this.left, top + this.top, width, height, clipRect))
               return true;
         }

         // Or if the sort arrow's rect intersects the clipping region
         Rectangle sortArrowBounds = getSortArrowBounds();
         if (sortArrowBounds == null) // no sort arrow
            return false;

         // The same strict test as RecordBase.overlaps, with the arrow box offset by the parent
         // position.
         int top0 = top + sortArrowBounds.y;
         int bottom0 = top0 + sortArrowBounds.height;
         int left0 = left + sortArrowBounds.x;
         int right0 = left0 + sortArrowBounds.width;

         int top1 = clipRect.y;
         int bottom1 = top1 + clipRect.height;
         int left1 = clipRect.x;
         int right1 = left1 + clipRect.width;

         return (top0 < bottom1 && bottom0 > top1 && left0 < right1 && right0 > left1);
      }

      /**
       * Coordinates relative to the section; true anywhere in the 225 by 345 twip box.
       */
      public boolean hitsSortArrow(int x, int y) {
         Rectangle sortArrowBounds = getSortArrowBounds();
         if (sortArrowBounds == null)
            return false;

         x -= sortArrowBounds.x;
         y -= sortArrowBounds.y;
         return 0 <= x && x < sortArrowBounds.width && 0 <= y && y < sortArrowBounds.height;
      }

      /**
       * Upper half: with height 345, offsets 0 to 171 from the box top.
       */
      public boolean hitsAscendingArrow(int x, int y) {
         Rectangle sortArrowBounds = getSortArrowBounds();
         if (sortArrowBounds == null)
            return false;

         x -= sortArrowBounds.x;
         y -= sortArrowBounds.y;
         return 0 <= x && x < sortArrowBounds.width && 0 <= y && y < sortArrowBounds.height / 2;
      }

      /**
       * Lower half: with height 345, offsets 172 to 344 from the box top.
       */
      public boolean hitsDescendingArrow(int x, int y) {
         Rectangle sortArrowBounds = getSortArrowBounds();
         if (sortArrowBounds == null)
            return false;

         x -= sortArrowBounds.x;
         y -= sortArrowBounds.y;
         return 0 <= x && x < sortArrowBounds.width && sortArrowBounds.height / 2 <= y && y < sortArrowBounds.height;
      }

      /**
       * Default: no group bounds. BorderedRecord overrides this.
       */
      public Rectangle findGroupBounds(ReportGroup group, int left,
                  int top) {
         return null;
      }

      /**
       * Default: no text. Text-bearing subclasses override this and decrement the shared counter.
       */
      public Rectangle findTextRect(String text, int[] repeatCountArray,
                  int left, int top) {
         return null;
      }

      /**
       * Default hit code 0, nothing to drill into.
       */
      public int getTypeCode(int twipsX, int twipsY) {
         return 0;
      }

      // ********************************** metafiles displayed for the sort arrow ***************************

      private Rectangle sortArrowBounds;

      /**
       * Shared by all fields. Each stays null when its resource fails with an IOException.
       */
      private static Metafile ascendingHoverImage;
      private static Metafile descendingHoverImage;
      private static Metafile ascendingSelectedImage;
      private static Metafile descendingSelectedImage;
      private static Metafile ascendingSelectedHoverImage;
      private static Metafile descendingSelectedHoverImage;
      private static Metafile noSortImage;

      /**
       * Closes the stream, ignoring null and any IOException from close.
       */
      private static void closeQuietly(InputStream in) {
         if (in == null)
            return;
         try {
            in.close();
         } catch (IOException e) {
         }
      }

      static {
         // Resources are found through E_Object's class loader. Each image loads in its own try,
         // so one failure leaves the others loaded.
         ClassLoader cl = E_Object.class.getClassLoader();
         InputStream is = null;
         try {
            is = cl.getResourceAsStream("com/torvevia/priterio/viewer/core/Arrow_ascendingSortHover.emf");
            ascendingHoverImage = new Metafile(new DataInputStream(is), 1);
         } catch (java.io.IOException e) {
         } finally {
            closeQuietly(is);
         }

         try {
            is = cl.getResourceAsStream("com/torvevia/priterio/viewer/core/Arrow_descendingSortHover.emf");
            descendingHoverImage = new Metafile(new DataInputStream(is), 1);
         } catch (java.io.IOException e) {
         } finally {
            closeQuietly(is);
         }

         try {
            is = cl.getResourceAsStream("com/torvevia/priterio/viewer/core/Arrow_ascendingSortSelected.emf");
            ascendingSelectedImage = new Metafile(new DataInputStream(is), 1);
         } catch (java.io.IOException e) {
         } finally {
            closeQuietly(is);
         }

         try {
            is = cl.getResourceAsStream("com/torvevia/priterio/viewer/core/Arrow_descendingSortSelected.emf");
            descendingSelectedImage = new Metafile(new DataInputStream(is), 1);
         } catch (java.io.IOException e) {
         } finally {
            closeQuietly(is);
         }

         try {
            is = cl.getResourceAsStream("com/torvevia/priterio/viewer/core/Arrow_ascendingSortSelectedHover.emf");
            ascendingSelectedHoverImage = new Metafile(new DataInputStream(is), 1);
         } catch (java.io.IOException e) {
         } finally {
            closeQuietly(is);
         }

         try {
            is = cl.getResourceAsStream("com/torvevia/priterio/viewer/core/Arrow_descendingSortSelectedHover.emf");
            descendingSelectedHoverImage = new Metafile(new DataInputStream(is), 1);
         } catch (java.io.IOException e) {
         } finally {
            closeQuietly(is);
         }

         try {
            is = cl.getResourceAsStream("com/torvevia/priterio/viewer/core/Arrow_noSort.emf");
            noSortImage = new Metafile(new DataInputStream(is), 1);
         } catch (java.io.IOException e) {
         } finally {
            closeQuietly(is);
         }
      }
   }




   // ********************************** ClearSectionRecord ***************************

   private static class ClearSectionRecord extends RecordBase {
      /**
       * Ends the current section. FieldRecord2 records read after this and before the next
       * AreaRecord find no section.
       */
      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         reportPage.setCurSection(null);
         return true;
      }
   }

   // ********************************** AreaRecord ***************************

   private static class AreaRecord extends RecordBase {
      /**
       * Bounds in twips relative to the page body; hit tests subtract these before asking objects.
       */
      private int left;
      private int top;
      private int width;
      private int height;
      /**
       * Background colour; null means the section is not filled.
       */
      private Color backColour;
      /**
       * Type byte with bit 7 removed. Values 1 and 2 mark group sections that carry a GroupRecord.
       */
      private int sectionType;
      /**
       * Bit 7 of the type byte, kept apart so that sectionType compares by value alone.
       */
      private boolean highBitSet;
      /**
       * Group whose codes hit tests compare with the document's current group. Set for types 1 and
       * 2, and by the optional tail for any type.
       */
      private GroupRecord group;

      public static final int FLAG_0 = 0x00;
      public static final int FLAG_1 = 0x01;
      public static final int FLAG_2 = 0x02;
      public static final int FLAG_4 = 0x04;
      public static final int FLAG_8 = 0x08;
      public static final int FLAG_16 = 0x10;
      public static final int FLAG_32 = 0x20;
      public static final int FLAG_64 = 0x40;
      public static final int FLAG_128 = 0x80;

      /**
       * FieldRecord2 objects in read order. render draws them in this order and hit tests scan
       * them backwards, so later objects are on top.
       */
      private Vector objects = new Vector();

      @Override
      public int getX() {
         return left;
      }

      @Override
      public int getY() {
         return top;
      }

      @Override
      public int getWidth() {
         return width;
      }

      @Override
      public int getHeight() {
         return height;
      }

      public Color getBackColour() {
         return backColour;
      }

      public GroupRecord getGroup() {
         return group;
      }

      /**
       * Right and bottom edges are outside, as in FieldRecord2.containsPoint.
       */
      public boolean containsPoint(int x, int y) {
         x -= left;
         y -= top;
         return 0 <= x && x < width && 0 <= y && y < height;
      }

      public int getSectionType() {
         return sectionType;
      }

      /**
       * True when bit 0 or bit 1 is set; read has already cleared bit 7.
       */
      public boolean isGroupSection() {
         return (sectionType & 0x01) != 0 ||
                     (sectionType & 0x02) != 0;
      }

      public void addObject(FieldRecord2 object) {
         objects.addElement(object);
      }

      /**
       * Reads bounds, background colour and type; group sections read a value list index at once.
       * An optional chain follows, each link read only while bytes remain. Its last link may name
       * a group for any section type when flag bit 0 is set, and values with no field to hold them
       * are dropped. The section then joins the current page and becomes the current section.
       */
      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         try {
            left = tlv.readCompressedInt();
            top = tlv.readCompressedInt();
            width = tlv.readCompressedInt();
            height = tlv.readCompressedInt();
            backColour = tlv.readColour();
            sectionType = tlv.readUnsignedByte();
            // Example: a byte of 0x82 gives highBitSet true and sectionType 2, a group section.
            highBitSet = (sectionType & 0x80) != 0;
            sectionType = sectionType & ~0x80;

            // retrieve group specs
            if (sectionType == 0x01 || sectionType == 0x02) {
               group = reportPage.getCurReport().getValueList(tlv.readCompressedShort());
            }

            if (tlv.getNRemainingBytes() > 0) {
               int index = tlv.readCompressedShort();
               if (tlv.getNRemainingBytes() > 0) {
                  int startPage = tlv.readCompressedShort();
                  reportPage.updatePEVersion(0x850);

                  if (tlv.getNRemainingBytes() > 0) {
                     int endPageN = tlv.readCompressedShort();
                     reportPage.updatePEVersion(0x920);

                     if (tlv.getNRemainingBytes() > 0) {
                        int flags = tlv.readUnsignedByte();
                        if ((flags & 1) != 0)
                           group = reportPage.getCurReport().getValueList(tlv.readCompressedShort());
                        reportPage.updatePEVersion(0xB00);
                     }
                  }
               }
            }
         } catch (java.io.IOException io) {
            return false;
         }

         reportPage.getCurPage().addSection(this);
         reportPage.setCurSection(this);
         return true;
      }

      /**
       * Objects receive the section's absolute position as their offset and are drawn in read
       * order.
       */
      @Override
      public void render(Graphics2D draw2DContext, Twips twipsToPixelsConverter, int parentLeft, int parentTop, Rectangle clipRect) {
         int myLeft = parentLeft + left;
         int myTop = parentTop + top;

         Enumeration elements = objects.elements();
         while (elements.hasMoreElements()) {
            FieldRecord2 object = (FieldRecord2)elements.nextElement();
            if (object.overlaps(twipsToPixelsConverter, myLeft, myTop, clipRect))
               object.render(draw2DContext, twipsToPixelsConverter, myLeft, myTop, clipRect);
         }
      }

      /**
       * A null colour means the section is transparent. Width and height are differences of
       * rounded edges, so adjoining sections meet without gaps.
       */
      public void fillBackground(Graphics2D draw2DContext, Twips twipsToPixelsConverter, int parentLeft, int parentTop) {
         if (backColour == null)
            return;

         int leftPixels = twipsToPixelsConverter.toNPixels(parentLeft + left);
         int topPixels = twipsToPixelsConverter.toNPixels(parentTop + top);
         int widthPixels = twipsToPixelsConverter.toNPixels(parentLeft + left + width) - leftPixels;
         int heightPixels = twipsToPixelsConverter.toNPixels(parentTop + top + height) - topPixels;

         draw2DContext.setColor(backColour);
         draw2DContext.fillRect(leftPixels, topPixels, widthPixels, heightPixels);
      }

      /**
       * Draws only the arrows of objects that overlap the clip, at the section's absolute
       * position.
       */
      public void renderSortArrows(Graphics2D draw2DContext, Twips twipsToPixelsConverter, int parentLeft, int parentTop,
                  SortSpecification sortSpecOfArrowClicked, Rectangle clipRect) {
         int myLeft = parentLeft + left;
         int myTop = parentTop + top;

         Enumeration elements = objects.elements();
         while (elements.hasMoreElements()) {
            FieldRecord2 object = (FieldRecord2)elements.nextElement();
            if (object.overlaps(twipsToPixelsConverter, myLeft, myTop, clipRect))
               object.renderSortArrow(draw2DContext, twipsToPixelsConverter, myLeft, myTop, sortSpecOfArrowClicked, clipRect);
         }
      }

      /**
       * A section matches when its group codes compare equal to the group's; with
       * distinguishHeaderAndFooter only type 1 sections count. Objects are scanned from last to
       * first, and the first one that recognises the group gives its bounds; otherwise the whole
       * section box in page coordinates is returned.
       */
      public Rectangle findGroupBounds(ReportGroup group, int parentLeft, int parentTop, boolean distinguishHeaderAndFooter) {
         if (this.group == null)
            return null;
         if (distinguishHeaderAndFooter && sectionType != 1)
            return null;
         if (group.compareTo(this.group.getCodes()) != 0)
            return null;

         int myLeft = parentLeft + left;
         int myTop = parentTop + top;
         for (int i = objects.size() - 1; i >= 0; --i) {
            FieldRecord2 object = (FieldRecord2)objects.elementAt(i);
            Rectangle bounds = object.findGroupBounds(group, myLeft, myTop);
            if (bounds != null)
               return bounds;
         }
         return new Rectangle(myLeft, myTop, width, height);
      }

      /**
       * Objects are scanned in read order; see Page.findText for how the counter works.
       */
      public Rectangle findText(String text, int[] repeatCountArray, int parentLeft, int parentTop) {
         int myLeft = parentLeft + left;
         int myTop = parentTop + top;
         Enumeration elements = objects.elements();
         while (elements.hasMoreElements()) {
            FieldRecord2 object = (FieldRecord2)elements.nextElement();
            Rectangle rect = object.findTextRect(text, repeatCountArray, myLeft, myTop);
            if (rect != null) {
               if (repeatCountArray[0] == 0)
                  return rect;
               --repeatCountArray[0];
            }
         }
         return null;
      }

      /**
       * Returns null if the point falls outside the section's boundary.
       */
      public FieldRecord2 findObjectAt(int x, int y) {
         // Objects are scanned last to first because later objects are drawn over earlier ones.
         if (!containsPoint(x, y))
            return null;
         x -= left;
         y -= top;
         for (int i = objects.size() - 1; i >= 0; --i) {
            FieldRecord2 object = (FieldRecord2)objects.elementAt(i);
            if (object.containsPoint(x, y))
               return object;
         }
         return null;
      }

      /**
       * @return SortSpecification, which may be null, or null if the point
       * falls outside the section's boundary.
       */
      public SortSpecification findSortSpecAt(int x, int y) {
         // The first object, from last to first, whose arrow box holds the point decides; the
         // arrow halves together cover the whole box.
         if (!containsPoint(x, y))
            return null;

         x -= left;
         y -= top;
         for (int i = objects.size() - 1; i >= 0; --i) {
            FieldRecord2 object = (FieldRecord2)objects.elementAt(i);
            if (object.hitsSortArrow(x, y))
               return object.getSortSpecAt(x, y);
         }

         return null;
      }

      /**
       * Compares with each object's own sort spec through SortSpecification.equals.
       */
      public boolean containsSortSpec(SortSpecification sortSpec) {
         Enumeration elements = objects.elements();
         // find an object
         while (elements.hasMoreElements()) {
            if (((FieldRecord2)elements.nextElement()).isSortSpec(sortSpec))
               return true;
         }
         return false;
      }


   }

   // ********************************** TitledSectionRecord ***************************

   private static class TitledSectionRecord extends BorderFormat {
      /**
       * Tool tip and secondary text are optional after the bounds.
       */
      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         if (!super.read(tlv, reportPage))
            return false;
         try {
            // The tool tip and secondaryText are optional, in that order, with a version bump after
            // each.
            if (tlv.getNRemainingBytes() <= 0)
               return true;

            primaryText = tlv.readUTF8String();
            reportPage.updatePEVersion(0x701);
            if (tlv.getNRemainingBytes() <= 0)
               return true;

            secondaryText = tlv.readUTF8String();
            reportPage.updatePEVersion(0x850);

            return true;
         } catch (java.io.IOException io) {
            return false;
         }
      }

      /**
       * Falls back to the OLE object tool tip string and stores it in primaryText.
       */
      @Override
      public String getToolTip() {
         if (primaryText == null || primaryText.length() == 0)
            primaryText = coreStrings.toolTipOLEObject;
         return super.getToolTip();
      }
   }

    private static class SubreportRecord extends BorderFormat
    {
        private String subreportName;

        private SubreportRecord()
        {
            super();
        }

        /**
         * The subreport name is required; a record that ends right after it still succeeds.
         */
        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                subreportName = record.readUTF8String();

                if (record.getNRemainingBytes() <= 0)
                    return true;

                // The tooltip and secondaryText are optional. If the record ends after the name,
                // getToolTip builds a fallback.
                primaryText = record.readUTF8String();

                page.updatePEVersion(0x701);

                if (record.getNRemainingBytes() <= 0)
                    return true;

                secondaryText = record.readUTF8String();

                page.updatePEVersion(0x850);
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }

        public String getSubreportName()
        {
            return subreportName;
        }

        /**
         * The fallback joins the subreport tool tip string, ": " and the name, and is stored in
         * primaryText.
         */
        @Override
        public String getToolTip()
        {
            if (primaryText == null || primaryText.length() == 0)
                primaryText = coreStrings.toolTipSubreport + ": " + subreportName;
            return super.getToolTip();
        }
    }

    private static class ConditionalMarkerRecord extends ConditionalRecord
    {
        private ConditionalMarkerRecord()
        {
            super();
        }

        /**
         * Records the version, then accepts as ConditionalRecord does.
         */
        @Override
        boolean isLinkValid(TSLVRecord record, ReportPage page)
        {
            page.updatePEVersion(0x920);
            return super.isLinkValid(record, page);
        }
    }

    /**
     * Box drawn straight on the page, not inside a section: its bounds, report object, object
     * format and adornment.
     */
    private static class BoxRecord3 extends RecordBase
    {
        private int left;
        private int top;
        private int width;
        private int height;
        private BorderFormat borderFormat;
        private ObjectFormat objectFormat;
        private Adornment adornment;

        private BoxRecord3()
        {
            super();
        }

        @Override
        public int getX()
        {
            return left;
        }

        @Override
        public int getY()
        {
            return top;
        }

        @Override
        public int getWidth()
        {
            return width;
        }

        @Override
        public int getHeight()
        {
            return height;
        }

        public BorderFormat getBorderFormat()
        {
            return borderFormat;
        }

        public ObjectFormat getObjectFormat()
        {
            return objectFormat;
        }

        public Adornment getAdornment()
        {
            return adornment;
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            try
            {
                // Example: left 100, top 50, right 400 and bottom 250 give width 300 and height
                // 200.
                left = record.readCompressedInt();
                top = record.readCompressedInt();
                // the record stores right and bottom edges
                width = record.readCompressedInt() - left;
                height = record.readCompressedInt() - top;
                borderFormat = page.getCurReport().getObject(record.readCompressedShort());
                objectFormat = page.getNthObjectFormat(record.readCompressedShort());
                adornment = page.getNthAdornment(record.readCompressedShort());
            }
            catch (IOException e)
            {
                return false;
            }

            // Needs a current page. The box joins the page's object list, not a section.
            page.getCurPage().addObject(this);

            return true;
        }
    }

    /**
     * Object that shows a single line of text or, when an ODSubreport precedes it, that
     * subreport's formatted text. Hit tests report code 6.
     */
    private static class ChartRecord extends ObjectBase
    {
        private ExtendedRecord layout;
        private FormattedText formattedText;
        private int formatFlags;

        private ChartRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            page.updatePEVersion(0x700);

            try
            {
                // The first string becomes a text element in the object's font colour, which
                // ObjectBase.read has just set.
                layout = new ExtendedRecord(record.readUTF8String(), fontColour);

                text = record.readUTF8String();
                if (record.getNRemainingBytes() > 0)
                {
                    title = record.readUTF8String();

                    toolTip = record.readUTF8String();

                    page.updatePEVersion(0x701);

                    if (!readMarker(record, page))
                        return false;
                }
            }
            catch (IOException e)
            {
                return false;
            }

            // Takes over the pending ODSubreport text and clears both pointers, so text records
            // that come later do not reach this object.
            ODSubreport od = page.getCurODSubreport();
            if (od != null)
            {
                formattedText = od.getFormattedText();
                // Rotation 0 is passed, so the text width is the object's width.
                formattedText.setWidth(0, getWidth(), getHeight());
                formatFlags = od.getFlags();
                page.setCurODSubreport(null);
                page.setCurFormattedText(null);
            }

            return true;
        }

        /**
         * Draws the adornment first, then the formatted text, or else the single line aligned
         * within the box with its baseline one font height below the top.
         */
        @Override
        public void render(Graphics2D g, Twips twipsPerPixel, int x, int y, Rectangle clip)
        {
            super.render(g, twipsPerPixel, x, y, clip);

            x += getX();
            y += getY();

            if (formattedText != null)
            {
                formattedText.draw(g, twipsPerPixel, 0, Integer.MAX_VALUE, formatFlags, x, y, getWidth(), getHeight(), 0);
                return;
            }

            FontMetrics fontMetrics = g.getFontMetrics(fontColour.toAwtFont(twipsPerPixel));
            int width = layout.measureWidth(g, twipsPerPixel);

            // Alignment codes 0 and 2 centre and 3 right-aligns; others stay left. Example: box
            // 2000 twips and text 800 add 600 when centred and 1200 when right-aligned.
            switch (getObjectFormat().getAlignment())
            {
                case 0:
                case 2:
                    x += (getWidth() - width) / 2;
                    break;

                case 3:
                    x += getWidth() - width;
                    break;

                default:
                    break;
            }

            // The font height in pixels is turned back into twips to place the baseline.
            layout.drawText(g, twipsPerPixel, x, y + twipsPerPixel.fromNPixels(fontMetrics.getHeight()));
        }

        /**
         * Formatted text searches only its own lines; the single line matches case-insensitively
         * with non-breaking spaces turned into spaces.
         */
        @Override
        public Rectangle findTextRect(String text, int[] oi, int x, int y)
        {
            x += getX();
            y += getY();
            if (formattedText != null)
            {
                return formattedText.findText(text, oi, x, y, getWidth(), getHeight());
            }
            String t = StringUtil.replaceNonBreakingSpaces(layout.getText());
            if (StringUtil.indexOfIgnoreCase(t, text) >= 0)
            {
                if (oi[0] == 0)
                    return new Rectangle(x, y, getWidth(), getHeight());
                else
                    oi[0]--;
            }
            return null;
        }

        @Override
        public int getTypeCode(int x, int y)
        {
            return containsPoint(x, y) ? 6 : 0;
        }
    }

    /**
     * Object that shows an embedded page, found by its index, once that page is visible, and a
     * loading box until then. Hit tests report code 5.
     */
    private static class LoadingPlaceholderRecord extends ObjectBase
    {
        private CoreStrings strings;
        private int pageIndex;

        private LoadingPlaceholderRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            strings = page.getCoreStrings();

            try
            {
                // Index of the embedded page; render and findTextRect look it up one position
                // further on.
                pageIndex = record.readCompressedShort();

                if (record.getNRemainingBytes() <= 0)
                    return true;

                title = record.readUTF8String();

                toolTip = record.readUTF8String();

                text = record.readUTF8String();

                page.updatePEVersion(0x701);

                if (!readMarker(record, page))
                    return false;
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }

        @Override
        public void render(Graphics2D g, Twips twipsPerPixel, int x, int y, Rectangle clip)
        {
            int x1 = twipsPerPixel.toNPixels(x + getX());
            int y1 = twipsPerPixel.toNPixels(y + getY());
            int x2 = twipsPerPixel.toNPixels(x + getX() + getWidth()) - x1;
            int y2 = twipsPerPixel.toNPixels(y + getY() + getHeight()) - y1;

            // Clip in twips narrowed to this object's box, for the embedded page's own overlap
            // tests.
            Rectangle r2 = clip.intersection(new Rectangle(x + getX(), y + getY(), getWidth(), getHeight()));

            // The page list is read at pageIndex + 1, so index 0 names the second page record
            // read. That page must be a PageNumberRecord for the cast.
            if (pageIndex + 1 < owner.getNPages())
            {
                PageNumberRecord embeddedPage = (PageNumberRecord) owner.getNthPage(pageIndex + 1);
                if (embeddedPage != null
                &&  embeddedPage.isVisible())
                {
                    super.render(g, twipsPerPixel, x, y, r2);

                    Shape saveClip = g.getClip();
                    // The pixel clip keeps the embedded page inside this box, and the saved clip
                    // is restored afterwards.
                    g.clipRect(x1, y1, x2, y2);
                    embeddedPage.render(g, twipsPerPixel, x + getX(), y + getY(), r2);
                    g.setClip(saveClip);
                    return;
                }
            }

            g.setColor(Color.lightGray);
            g.drawRect(x1, y1, x2, y2);
            g.setFont(new Font("Dialog", Font.ITALIC, 10));
            g.drawString(strings.loading, x1 + 5, y1 + 15);
        }

        @Override
        public Rectangle findTextRect(String text, int[] oi, int x, int y)
        {
            // Text search reaches into the embedded page only once it is visible.
            if (pageIndex + 1 < owner.getNPages())
            {
                PageNumberRecord embeddedPage = (PageNumberRecord) owner.getNthPage(pageIndex + 1);
                if (embeddedPage != null
                &&  embeddedPage.isVisible())
                    return embeddedPage.findText(text, oi, x + getX(), y + getY());
            }
            return null;
        }

        @Override
        public int getTypeCode(int x, int y)
        {
            return containsPoint(x, y) ? 5 : 0;
        }
    }

    /**
     * FieldRecord2 with an owning page, a per-page object index and a font colour, which subreport
     * hits use.
     */
    private static class ObjectBase extends FieldRecord2
    {
        private int objectIndex;
        ReportPage owner;
        FontColour fontColour;
        String text;

        private ObjectBase()
        {
            super();
        }

        public FontColour getFontColour()
        {
            return fontColour;
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage owner)
        {
            // Stored before super.read, so it is set even when reading fails.
            this.owner = owner;
            if (!super.read(record, owner))
                return false;

            // Taken only after the common fields read correctly, so failed objects do not use up
            // an index.
            objectIndex = owner.nextIndex();
            try
            {
                fontColour = owner.getNthFontColour(record.readCompressedShort());
                return true;
            }
            catch (IOException e)
            {
                return false;
            }
        }

        @Override
        public int getTypeCode(int x, int y)
        {
            return containsPoint(x, y) ? 5 : 0;
        }

        public int getObjectIndex()
        {
            return objectIndex;
        }

        /**
         * Falls back to the subreport name, which needs the report object to be a SubreportRecord.
         */
        public String getText()
        {
            if (text != null && text.length() > 0)
                return text;
            return ((SubreportRecord) reportObject).getSubreportName();
        }
    }

    /**
     * Image object whose record carries an extra short before its marker.
     */
    private static class ExtraDataImageRecord extends ImageObjectRecord
    {
        private ExtraDataImageRecord()
        {
            super();
        }

        @Override
        void loadExtra(TSLVRecord record, ReportPage page) throws IOException
        {
            // Consumes an optional short and discards it, so that readMarker starts at the link
            // data.
            if (record.getNRemainingBytes() > 0)
                record.readShort();
        }
    }

    /**
     * Reads and draws exactly as ImageObjectRecord.
     */
    private static class HeaderRecord2 extends ImageObjectRecord
    {
        private HeaderRecord2()
        {
            super();
        }
    }

    /**
     * Reads and draws exactly as ImageObjectRecord.
     */
    private static class FooterRecord2 extends ImageObjectRecord
    {
        private FooterRecord2()
        {
            super();
        }
    }

    /**
     * Image object whose hits count as code 4 when its report object allows it.
     */
    private static class LineRecord2 extends ImageObjectRecord
    {
        private LineRecord2()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            page.updatePEVersion(0x700);

            return true;
        }

        /**
         * Code 4 only inside the box and when the report object, an AlignedTextRecord, has
         * alignment 1.
         */
        @Override
        public int getTypeCode(int x, int y)
        {
            int alignment = ((AlignedTextRecord) getReportObject()).getAlignment();
            return (containsPoint(x, y) && alignment == 1) ? 4 : 0;
        }
    }

    private static class LinkedImageRecord extends ImageObjectRecord
    {
        private LinkedImageRecord()
        {
            super();
        }

        /**
         * Code 3 only inside the box and when the ArrowFormat report object has chart type 1.
         */
        @Override
        public int getTypeCode(int x, int y)
        {
            int linkKind = ((ArrowFormat) getReportObject()).getChartType();
            return (containsPoint(x, y) && linkKind == 1) ? 3 : 0;
        }
    }

    /**
     * Object that paints one image of the current report, picked by pageIndex used as the slot id,
     * or a grey box with a status text.
     */
    private static class ImageObjectRecord extends FieldRecord2
    {
        private CoreStrings strings;
        private int pageIndex;
        private Page page;
        private Report report;

        private ImageObjectRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            // Captured at read time, so render uses the report and page that were current then,
            // not later ones.
            this.strings = page.getCoreStrings();
            this.page = page.getCurPage();
            this.report = page.getCurReport();

            try
            {
                pageIndex = record.readCompressedShort();

                if (record.getNRemainingBytes() <= 0)
                    return true;

                title = record.readUTF8String();

                toolTip = record.readUTF8String();

                page.updatePEVersion(0x701);

                // Subclasses consume extra payload here so that the marker is read from the right
                // position.
                loadExtra(record, page);

                if (!readMarker(record, page))
                    return false;
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }

        void loadExtra(TSLVRecord record, ReportPage page) throws IOException
        {
        }

        /**
         * Draws the slot's image after the adornment when one exists. A missing slot or a null
         * image gives a grey box that says loading until the page is printed and missing image
         * afterwards.
         */
        @Override
        public void render(Graphics2D g, Twips twipsPerPixel, int x, int y, Rectangle clip)
        {
            if (pageIndex < report.getPropertyCount())
            {
                ImageItem image = report.getProperty(pageIndex);
                if (image != null)
                {
                    super.render(g, twipsPerPixel, x, y, clip);

                    image.paint(g, twipsPerPixel, x + getX(), y + getY(), getWidth(), getHeight());
                    return;
                }
            }

            int x1 = twipsPerPixel.toNPixels(x + getX());
            int y1 = twipsPerPixel.toNPixels(y + getY());
            int x2 = twipsPerPixel.toNPixels(x + getX() + getWidth()) - x1;
            int y2 = twipsPerPixel.toNPixels(y + getY() + getHeight()) - y1;

            g.setColor(Color.lightGray);
            g.drawRect(x1, y1, x2, y2);
            g.setFont(new Font("Dialog", Font.ITALIC, 10));
            g.drawString(page.isPrinted() ? strings.missingImage : strings.loading, x1 + 5, y1 + 15);
        }
    }

    /**
     * Object whose optional tail holds a title, a tool tip and a marker.
     */
    private static class TextRecord2 extends FieldRecord2
    {
        private TextRecord2()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                if (record.getNRemainingBytes() <= 0)
                    return true;

                title = record.readUTF8String();

                toolTip = record.readUTF8String();

                page.updatePEVersion(0x701);

                if (!readMarker(record, page))
                    return false;
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }
    }

    /**
     * Field object with two offsets and an optional tail that matches BoxRecord's.
     */
    private static class ChartRecord2 extends BaseFieldRecord
    {
        private int offsetX;
        private int offsetY;

        private ChartRecord2()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                offsetX = record.readCompressedShort();
                offsetY = record.readCompressedShort();

                if (record.getNRemainingBytes() <= 0)
                    return true;

                title = record.readUTF8String();

                toolTip = record.readUTF8String();

                page.updatePEVersion(0x701);

                if (record.getNRemainingBytes() <= 0)
                    return true;

                formatIndex = record.readCompressedInt();
                hasBorder = (record.readUnsignedByte() & 1) != 0;

                page.updatePEVersion(0x800);

                readFieldValue(record, page);

                if (!readMarker(record, page))
                    return false;
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }
    }



    /**
     * Field object with two crop values and optional title, tool tip, value and marker.
     */
    private static class SizedRecord extends BorderedRecord
    {
        private int cropLeft;
        private int cropTop;

        private SizedRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                cropLeft = record.readCompressedShort();
                cropTop = record.readCompressedShort();

                if (record.getNRemainingBytes() <= 0)
                    return true;

                title = record.readUTF8String();

                // Here the tool tip is optional separately from the title.
                if (record.getNRemainingBytes() <= 0)
                    return true;

                toolTip = record.readUTF8String();

                page.updatePEVersion(0x701);

                readFieldValue(record, page);

                if (!readMarker(record, page))
                    return false;
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }
    }

    /**
     * Cross-tab cell that can draw an open outline, chosen by its edge flags.
     */
    private static class RectangleRecord extends CrossTabCellRecord2
    {
        private int left;
        private int top;
        private int right;
        private int bottom;
        private boolean leftEdge;
        private boolean rightEdge;
        private boolean omitClosingEdge;

        private RectangleRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                // Four more coordinates, read after the cell's own bounds and kept beside them.
                left = record.readCompressedShort();
                top = record.readCompressedShort();
                right = record.readCompressedShort();
                bottom = record.readCompressedShort();

                if (record.getNRemainingBytes() > 0)
                {
                    int flags = record.readUnsignedByte();
                    leftEdge = (flags & 1) != 0;
                    rightEdge = (flags & 2) != 0;
                    omitClosingEdge = (flags & 4) != 0;

                    page.updatePEVersion(0x700);
                }
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }

        /**
         * Without edge flags all four sides are drawn. With leftEdge: top and bottom, plus the
         * left side unless omitClosingEdge is set. Otherwise, with rightEdge: left and right
         * sides, plus the top unless it is omitted.
         */
        @Override
        public void drawOutline(Graphics2D g, Twips twipsPerPixel, int x, int y)
        {
            if (!leftEdge && !rightEdge)
            {
                super.drawOutline(g, twipsPerPixel, x, y);
                return;
            }

            int x1 = x + getX();
            int x2 = twipsPerPixel.toNPixels(x1);
            int x3 = twipsPerPixel.toNPixels(x1 + getWidth());
            int y1 = y + getY();
            int y2 = twipsPerPixel.toNPixels(y1);
            int y3 = twipsPerPixel.toNPixels(y1 + getHeight());
            g.setColor(Color.black);
            if (leftEdge)
            {
                g.drawLine(x2, y2, x3, y2);
                g.drawLine(x2, y3, x3, y3);
                if (!omitClosingEdge)
                    g.drawLine(x2, y2, x2, y3);
            }
            else
            {
                g.drawLine(x2, y2, x2, y3);
                g.drawLine(x3, y2, x3, y3);
                if (!omitClosingEdge)
                    g.drawLine(x2, y2, x3, y2);
            }
        }
    }

    /**
     * Cross-tab cell with a style code and an optional flag. CrossTab.render fills flagged ones
     * again on top of the others.
     */
    private static class CrossTabLineRecord extends CrossTabCellRecord2
    {
        private int lineStyle;

        private CrossTabLineRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                lineStyle = record.readCompressedShort();

                if (record.getNRemainingBytes() > 0)
                {
                    flagged = (record.readUnsignedByte() & 1) != 0;

                    page.updatePEVersion(0x701);
                }
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }
    }

    /**
     * Cross-tab cell with a style code and an optional flag, treated like CrossTabLineRecord when
     * drawing.
     */
    private static class CompactRecord extends CrossTabCellRecord2
    {
        private int borderStyle;

        private CompactRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                borderStyle = record.readCompressedShort();

                if (record.getNRemainingBytes() > 0)
                {
                    flagged = (record.readUnsignedByte() & 1) != 0;

                    page.updatePEVersion(0x701);
                }
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }
    }



	/**
	 * Report object holding formatted text that every field fragment pointing to it shares.
	 * BaseFieldRecord draws line ranges of it.
	 */
	private static class FormattedTextSectionRecord extends BorderFormat {

		private FormattedText plainText = new FormattedText();

		private FormattedTextSectionRecord() {
		}

		public FormattedText getPlainText() {
			return this.plainText;
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			// Set before the optional fields, so the paragraph records that follow go into this
			// text even when the record ends early.
			reportPage.setCurFormattedText(this.plainText);
			try {
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				primaryText = tSLVRecord.readUTF8String();
				reportPage.updatePEVersion(1793);
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				secondaryText = tSLVRecord.readUTF8String();
				reportPage.updatePEVersion(2128);
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				this.readSortSpecification(tSLVRecord, reportPage);
				return true;
			} catch (IOException iOException) {
				return false;
			}
		}

		@Override
		public String getToolTip() {
			if (primaryText == null || primaryText.length() == 0) {
				primaryText = coreStrings.toolTipTextObject;
			}
			return super.getToolTip();
		}
	}

	/**
	 * Cell of the current cross-tab: bounds, an optional background colour, and outline drawing.
	 */
	private static class CrossTabCellRecord2 extends RecordBase {

		private int x;

		private int y;

		private int width;

		private int height;

		private Color theColour;

		boolean flagged = false;

		private CrossTabCellRecord2() {
		}

		@Override
		public int getX() {
			return this.x;
		}

		@Override
		public int getY() {
			return this.y;
		}

		@Override
		public int getWidth() {
			return this.width;
		}

		@Override
		public int getHeight() {
			return this.height;
		}

		public boolean isFlagged() {
			return this.flagged;
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			try {
				this.x = tSLVRecord.readCompressedInt();
				this.y = tSLVRecord.readCompressedInt();
				this.width = tSLVRecord.readCompressedInt();
				this.height = tSLVRecord.readCompressedInt();
				this.theColour = tSLVRecord.readColour();
			} catch (IOException iOException) {
				return false;
			}
			// Needs a current cross-tab, which the cell joins.
			reportPage.getCurCrossTab().addCell(this);
			return true;
		}

		/**
		 * A null colour leaves the cell unfilled. Sizes come from rounded edges, so cells meet
		 * without gaps.
		 */
		public void fillBackground(Graphics2D graphics2D, Twips twips, int n,
				int n2) {
			if (this.theColour != null) {
				int n3 = twips.toNPixels(n + this.x);
				int n4 = twips.toNPixels(n2 + this.y);
				graphics2D.setColor(this.theColour);
				graphics2D.fillRect(n3, n4, twips.toNPixels(n + this.x
						+ this.width)
						- n3, twips.toNPixels(n2 + this.y + this.height)
						- n4);
			}
		}

		/**
		 * Draws all four sides, one pixel wide, in black.
		 */
		public void drawOutline(Graphics2D graphics2D, Twips twips, int n,
				int n2) {
			int n3 = n + this.x;
			int n4 = twips.toNPixels(n3);
			int n5 = twips.toNPixels(n3 + this.width);
			int n6 = n2 + this.y;
			int n7 = twips.toNPixels(n6);
			int n8 = twips.toNPixels(n6 + this.height);
			graphics2D.setColor(Color.black);
			graphics2D.drawLine(n4, n7, n4, n8);
			graphics2D.drawLine(n5, n7, n5, n8);
			graphics2D.drawLine(n4, n7, n5, n7);
			graphics2D.drawLine(n4, n8, n5, n8);
		}
	}

	/**
	 * Closes a cross-tab: joins the current section and takes the current cross-tab, so its
	 * overlays are drawn among the section's objects after the cross-tab itself.
	 */
	private static class CrossTabSectionRecord extends FieldRecord2 {

		private CrossTab crossTab;

		private CrossTabSectionRecord() {
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			// Skips FieldRecord2.read, so its own bounds stay 0; overlap and clickability come
			// from the cross-tab.
			reportPage.getCurSection().addObject(this);
			this.crossTab = reportPage.getCurCrossTab();
			reportPage.setCurCrossTab(null);
			return true;
		}

		@Override
		public void render(Graphics2D graphics2D, Twips twips, int n, int n2,
				Rectangle rectangle) {
			this.crossTab
					.drawOverlays(graphics2D, twips, n, n2, rectangle);
		}

		@Override
		public boolean isClickable() {
			return this.crossTab.isClickable();
		}

		@Override
		public boolean overlaps(Twips twips, int n, int n2,
				Rectangle rectangle) {
			return this.isClickable()
					&& this.crossTab.overlaps(twips, n, n2, rectangle);
		}
	}

	/**
	 * Cross-tab object that collects its cells and grid line overlays while it is the current
	 * cross-tab.
	 */
	private static class CrossTab extends FieldRecord2 {

		private Vector cells = new Vector();

		private Vector overlays = new Vector();

		private CrossTab() {
		}

		public void addCell(CrossTabCellRecord2 crossTabCellRecord2) {
			this.cells.addElement(crossTabCellRecord2);
		}

		public void addOverlay(RenderBlock crossTabCellRecord) {
			this.overlays.addElement(crossTabCellRecord);
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			try {
				if (tSLVRecord.getNRemainingBytes() > 0) {
					title = tSLVRecord.readUTF8String();
					toolTip = tSLVRecord.readUTF8String();
					reportPage.updatePEVersion(1793);
					if (tSLVRecord.getNRemainingBytes() > 0) {
						// four values that are read but not kept
						tSLVRecord.readCompressedInt();
						tSLVRecord.readCompressedInt();
						tSLVRecord.readCompressedInt();
						tSLVRecord.readCompressedInt();
						reportPage.updatePEVersion(2048);
						if (!readMarker(tSLVRecord, reportPage)) {
							return false;
						}
					}
				}
			} catch (IOException iOException) {
				return false;
			}
			// Set only after a complete read, so cells and overlays attach only to a cross-tab
			// that read correctly.
			reportPage.setCurCrossTab(this);
			return true;
		}

		/**
		 * Fills every overlapping cell, then fills the flagged line and compact cells again so
		 * that they stay on top of their neighbours.
		 */
		@Override
		public void render(Graphics2D graphics2D, Twips twips, int n, int n2,
				Rectangle rectangle) {
			super.render(graphics2D, twips, n, n2, rectangle);
			Enumeration enumeration = this.cells.elements();
			while (enumeration.hasMoreElements()) {
				CrossTabCellRecord2 crossTabCellRecord2 = (CrossTabCellRecord2) enumeration
						.nextElement();
				if (!crossTabCellRecord2.overlaps(twips, n, n2, rectangle)) {
					continue;
				}
				crossTabCellRecord2.fillBackground(graphics2D, twips, n, n2);
			}
			Enumeration enumeration2 = this.cells.elements();
			while (enumeration2.hasMoreElements()) {
				CrossTabCellRecord2 crossTabCellRecord2 = (CrossTabCellRecord2) enumeration2
						.nextElement();
				if (!crossTabCellRecord2.overlaps(twips, n, n2, rectangle)
						|| !(crossTabCellRecord2 instanceof CrossTabLineRecord ||
								 crossTabCellRecord2 instanceof CompactRecord)
						|| !crossTabCellRecord2.isFlagged()) {
					continue;
				}
				crossTabCellRecord2.fillBackground(graphics2D, twips, n, n2);
			}
		}

		/**
		 * With the report object's bold flag set, the grid line overlays are drawn. Otherwise
		 * cells are outlined: line and compact cells when autoSize is set, and other cells when
		 * transparent is set.
		 */
		public void drawOverlays(Graphics2D graphics2D, Twips twips, int n,
				int n2, Rectangle rectangle) {
			CrossTabRecord crossTabRecord = (CrossTabRecord) this
					.getReportObject();
			if (crossTabRecord.isBold()) {
				Enumeration enumeration = this.overlays.elements();
				while (enumeration.hasMoreElements()) {
					RenderBlock crossTabCellRecord = (RenderBlock) enumeration
							.nextElement();
					if (!crossTabCellRecord.overlaps(twips, n, n2,
							rectangle)) {
						continue;
					}
					crossTabCellRecord.render(graphics2D, twips, n, n2,
							rectangle);
				}
			} else {
				Enumeration enumeration = this.cells.elements();
				while (enumeration.hasMoreElements()) {
					CrossTabCellRecord2 crossTabCellRecord2 = (CrossTabCellRecord2) enumeration
							.nextElement();
					if (crossTabCellRecord2.overlaps(twips, n, n2,
							rectangle)) {
						if (crossTabCellRecord2 instanceof CrossTabLineRecord ||
								 crossTabCellRecord2 instanceof CompactRecord) {
							if (!crossTabRecord.isAutoSize()) {
								continue;
							}
						} else if (!crossTabRecord.isTransparent()) {
							continue;
						}
						crossTabCellRecord2.drawOutline(graphics2D, twips, n,
								n2);
					}
				}
			}
		}
	}

	/**
	 * Fragment of shared formatted text with the same optional tail as BoxRecord2.
	 */
	private static class DetailedFieldRecord extends BaseFieldRecord {

		private DetailedFieldRecord() {
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			try {
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				title = tSLVRecord.readUTF8String();
				toolTip = tSLVRecord.readUTF8String();
				reportPage.updatePEVersion(1793);
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				this.ascent = tSLVRecord.readCompressedInt();
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				// Bit 0 decides whether a field value follows; bits 1 and 2 give the sort type.
				int n = tSLVRecord.readUnsignedByte();
				this.hasBorder = (n & 0x1) != 0;
				int n2 = (n & 0x6) >> 1;
				reportPage.updatePEVersion(2048);
				readFieldValue(tSLVRecord, reportPage);
				if (readMarker(tSLVRecord, reportPage)) {
					setSortSpecs(n2, reportPage);
					return true;
				}
				return false;
			} catch (IOException iOException) {
				return false;
			}
		}
	}

	/**
	 * Field fragment that shows a range of lines of a shared FormattedTextSectionRecord.
	 */
	private static class BaseFieldRecord extends FieldRecord2 {

		private int firstLine;

		private int lineCount;

		int ascent;

		private BaseFieldRecord() {
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			try {
				// stored as a one-based first line and the line after the last (the first line plus
				// the count, as FormattedTextObject writes them)
				this.firstLine = tSLVRecord.readCompressedShort() - 1;
				this.lineCount = tSLVRecord.readCompressedShort() - this.firstLine - 1;
			} catch (IOException iOException) {
				return false;
			}
			((FormattedTextSectionRecord) this.getReportObject())
					.getPlainText().setWidth(this.getObjectFormat().getRotation(),
							this.getWidth(), this.getHeight());
			return true;
		}

		/**
		 * Draws the adornment, then only this fragment's lines inside its own box.
		 */
		@Override
		public void render(Graphics2D graphics2D, Twips twips, int n, int n2,
				Rectangle rectangle) {
			super.render(graphics2D, twips, n, n2, rectangle);
			((FormattedTextSectionRecord) this.getReportObject())
					.getPlainText().draw(graphics2D, twips, this.firstLine,
							this.lineCount, this.ascent, n + this.getX(),
							n2 + this.getY(), this.getWidth(), this.getHeight(),
							this.getObjectFormat().getRotation());
		}

		/**
		 * Searches only this fragment's lines, so text split across fragments is not found.
		 */
		@Override
		public Rectangle findTextRect(String string, int[] nArray, int n, int n2) {
			return ((FormattedTextSectionRecord) this.getReportObject())
					.getPlainText().findText(string, nArray, this.firstLine, this.lineCount,
							n + this.getX(), n2 + this.getY(), this.getWidth(),
							this.getHeight());
		}
	}

	/**
	 * Clears the current formatted text, as its parent does.
	 */
	private static class ClearTextRecord extends ClearFormattedTextRecord {

		private ClearTextRecord() {
		}
	}

	/**
	 * Ends text collection: paragraph records after it find no current formatted text.
	 */
	private static class ClearFormattedTextRecord extends RecordBase {

		private ClearFormattedTextRecord() {
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			reportPage.setCurFormattedText(null);
			return true;
		}
	}

	/**
	 * Field object with its own FormattedText, filled by the paragraph records that follow it.
	 */
	private static class DebugFlagRecord extends FieldRecord2 {

		private FormattedText plainText = new FormattedText();

		private int firstLine;

		private int lastLine;

		int ascent;

		private DebugFlagRecord() {
		}

		public FormattedText getPlainText() {
			return this.plainText;
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			try {
				this.firstLine = tSLVRecord.readCompressedShort();
				this.lastLine = tSLVRecord.readCompressedShort();
			} catch (IOException iOException) {
				return false;
			}
			// Needs an object format, whose rotation decides the text width.
			this.plainText.setWidth(this.getObjectFormat().getRotation(),
					this.getWidth(), this.getHeight());
			// Makes its own text current, so the paragraph, line and text records that follow fill
			// it.
			reportPage.setCurFormattedText(this.plainText);
			return true;
		}

		@Override
		public void render(Graphics2D graphics2D, Twips twips, int n, int n2,
				Rectangle rectangle) {
			// Draws the adornment, then all of the text's lines.
			super.render(graphics2D, twips, n, n2, rectangle);
			this.plainText.draw(graphics2D, twips, 0, Integer.MAX_VALUE,
					this.ascent, n + this.getX(), n2 + this.getY(),
					this.getWidth(), this.getHeight(), this.getObjectFormat()
							.getRotation());
		}

		@Override
		public Rectangle findTextRect(String string, int[] nArray, int n, int n2) {
			return this.plainText.findText(string, nArray, n + this.getX(),
					n2 + this.getY(), this.getWidth(), this.getHeight());
		}

		/**
		 * Code 1 (group) when the point is inside and the report object is a numeric-kind
		 * FieldRecord; otherwise 0.
		 */
		@Override
		public int getTypeCode(int n, int n2) {
			return this.containsPoint(n, n2)
					&& this.getReportObject() instanceof FieldRecord
					? ((FieldRecord) this.getReportObject())
							.isNumericKind()
					: 0;
		}
	}

	/**
	 * Bordered field with optional title and tool tip, then a value and a marker.
	 */
	private static class SimpleFieldRecord extends BorderedRecord {

		private SimpleFieldRecord() {
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			try {
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				title = tSLVRecord.readUTF8String();
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				toolTip = tSLVRecord.readUTF8String();
				reportPage.updatePEVersion(1793);
				readFieldValue(tSLVRecord, reportPage);
				if (!readMarker(tSLVRecord, reportPage)) {
					return false;
				}
				return true;
			} catch (IOException iOException) {
				return false;
			}
		}
	}

	/**
	 * Field value drawn through the paragrapher. Either one value string, with prefix and suffix
	 * strings for numeric fields, or, for string types 11 to 13, several values laid out as lines
	 * of one paragraph.
	 */
	private static class BorderedRecord extends FieldRecord2 {

		private PFormattedNonStringField theField;

		private FieldFormat fieldFormat;

		private FontColour fontColour;

		private boolean trailingFlag;

		private boolean leadingFlag;

		private boolean numeric;

		private boolean formatAllowed;

		private ExtendedRecord innerPrefix;

		private ExtendedRecord altInnerPrefix;

		private ExtendedRecord outerPrefix;

		private ExtendedRecord altOuterPrefix;

		private ExtendedRecord innerSuffix;

		private ExtendedRecord altInnerSuffix;

		private ExtendedRecord outerSuffix;

		private ExtendedRecord altOuterSuffix;

		private ExtendedRecord extraPrefix;

		private ExtendedRecord extraSuffix;

		private ExtendedRecord valueText;

		private FormattedText multiValueText;

		private BorderedRecord() {
		}

		public PFormattedNonStringField getFormattedField() {
			// Built once and cached.
			if (this.theField == null) {
				PFieldAlignment pFieldAlignment;
				// Alignment 0 means automatic: right for numeric fields and left otherwise; 2
				// centres, 3 right-aligns, anything else is left.
				int n = this.objectFormat.getAlignment();
				if (n == 0) {
					n = this.numeric ? 3 : 1;
				}
				switch (n) {
					case 2: {
						pFieldAlignment = PFieldAlignment.centred;
						break;
					}
					case 3: {
						pFieldAlignment = PFieldAlignment.right;
						break;
					}
					default: {
						pFieldAlignment = PFieldAlignment.left;
					}
				}
				this.theField = new PFormattedNonStringField(
						this.valueText.getTextElement(), pFieldAlignment,
						this.isFormatApplied(), this.numeric);
				if (this.numeric) {
					this.theField.setNumericAttributes(this.outerPrefix
							.getTextElement(), this.altOuterPrefix.getTextElement(),
							this.leadingFlag, this.innerPrefix.getTextElement(),
							this.altInnerPrefix.getTextElement(), this.innerSuffix
									.getTextElement(), this.altInnerSuffix
									.getTextElement(), this.outerSuffix
									.getTextElement(), this.altOuterSuffix
									.getTextElement(), this.trailingFlag);
				}
			}
			return this.theField;
		}

		public FontColour getFontColour() {
			return this.fontColour;
		}

		public boolean isNumeric() {
			return this.numeric;
		}

		public boolean isFormatApplied() {
			return this.formatAllowed && this.fieldFormat.isVisibleFormat();
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			try {
				this.fieldFormat = reportPage.getNthFieldFormat(tSLVRecord
						.readCompressedShort());
				this.fontColour = reportPage.getNthFontColour(tSLVRecord
						.readCompressedShort());
				// Number of value strings; only string types 11 to 13 may have more than one.
				int n = tSLVRecord.readUnsignedShort();
				assert (n > 0);
				// Flags: bit 0 leading, bit 1 trailing, bit 2 numeric, bit 3 hasBorder, bit 4 set
				// disables formatting. 0x0C gives numeric and hasBorder with formatting allowed.
				int n2 = tSLVRecord.readUnsignedByte();
				this.leadingFlag = (n2 & 0x1) != 0;
				this.trailingFlag = (n2 & 0x2) != 0;
				this.numeric = (n2 & 0x4) != 0;
				this.hasBorder = (n2 & 0x8) != 0;
				this.formatAllowed = (n2 & 0x10) == 0;
				// Numeric fields carry ten prefix and suffix strings in this fixed order.
				if (this.numeric) {
					this.innerPrefix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.altInnerPrefix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.innerSuffix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.altInnerSuffix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.outerPrefix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.altOuterPrefix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.outerSuffix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.altOuterSuffix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.extraPrefix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.extraSuffix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
				}
				FieldRecord fieldRecord = (FieldRecord) this.getReportObject();
				// String types become a one-paragraph FormattedText with one line per value, using
				// the field format's size values as margins.
				if (fieldRecord.getDataTypeCode() == 11
						|| fieldRecord.getDataTypeCode() == 12
						|| fieldRecord.getDataTypeCode() == 13) {
					int n3 = 0;
					int n4 = 0;
					int n5 = 0;
					FieldFormatSizeRecord fieldFormatSizeRecord = this.fieldFormat
							.getSize();
					if (fieldFormatSizeRecord != null) {
						n3 = fieldFormatSizeRecord.getOffsetX();
						n4 = fieldFormatSizeRecord.getOffsetY();
						n5 = fieldFormatSizeRecord.getExtent();
					}
					ExtendedRecord[] extendedRecordArray = new ExtendedRecord[n];
					for (int i = 0; i < n; ++i) {
						extendedRecordArray[i] = new ExtendedRecord(tSLVRecord
								.readUTF8String(), this.fontColour);
					}
					this.multiValueText = new FormattedText();
					this.multiValueText.addParagraph(new FormattedText2(
							this.objectFormat.getAlignment(), n3, n4, n5,
							extendedRecordArray));
					this.multiValueText.setWidth(this.objectFormat.getRotation(),
							this.getWidth(), this.getHeight());
				} else {
					assert (n == 1);
					this.valueText = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
				}
				return true;
			} catch (IOException iOException) {
				return false;
			}
		}

		@Override
		public void render(Graphics2D graphics2D, Twips twips, int n, int n2,
				Rectangle rectangle) {
			super.render(graphics2D, twips, n, n2, rectangle);
			// A null colour skips the value, though the adornment has already been drawn.
			if (this.fontColour.getColour() == null) {
				return;
			}
			graphics2D.setFont(this.fontColour.toAwtFont(twips));
			// The ascent in pixels is turned back into twips for the multi-value text.
			int n3 = twips.fromNPixels(graphics2D.getFontMetrics()
					.getAscent());
			int n4 = n + this.getX();
			int n5 = n2 + this.getY();
			int n6 = this.getWidth();
			int n7 = this.getHeight();
			int n8 = this.objectFormat.getRotation();
			if (this.multiValueText != null) {
				this.multiValueText.draw(graphics2D, twips, 0, Integer.MAX_VALUE,
						n3, n4, n5, n6, n7, n8);
				return;
			}
			Shape shape = graphics2D.getClip();
			int n9 = twips.toNPixels(n4);
			int n10 = twips.toNPixels(n4 + n6) - n9;
			int n11 = twips.toNPixels(n5);
			int n12 = twips.toNPixels(n5 + n7) - n11;
			ClipPainter clipPainter = null;
			// The clip is doubled along the text direction, as in FormattedText.draw.
			if (n8 == 0) {
				graphics2D.clipRect(n9, n11, n10 * 2, n12);
			} else {
				graphics2D.clipRect(n9, n11, n10, n12 * 2);
				clipPainter = new ClipPainter(graphics2D, n8, n9, n11,
						n10, n12);
				// rotated text is laid out along the object's height
				n6 = n7;
				n7 = n6;
			}
			this.getFormattedField().draw(graphics2D, twips, n4, n5, n6);
			if (clipPainter != null) {
				clipPainter.restore(graphics2D);
			}
			graphics2D.setClip(shape);
		}

		/**
		 * Matches when the shown value, or the joined lines of multi-value text, equals the group
		 * name exactly, case included.
		 */
		@Override
		public Rectangle findGroupBounds(ReportGroup reportGroup, int n, int n2) {
			int n3 = n + this.getX();
			int n4 = n2 + this.getY();
			String string = this.multiValueText == null ? this.valueText.getText()
					: this.multiValueText.getPlainText();
			if (string.equals(reportGroup.getGroupName())) {
				return new Rectangle(n3, n4, this.getWidth(),
						this.getHeight());
			}
			return null;
		}

		/**
		 * For numeric fields the searched string joins outer prefix, inner prefix, value, inner
		 * suffix and outer suffix, in that order.
		 */
		@Override
		public Rectangle findTextRect(String string, int[] nArray, int n, int n2) {
			int n3 = n + this.getX();
			int n4 = n2 + this.getY();
			if (this.multiValueText != null) {
				return this.multiValueText.findText(string, nArray, n3, n4, this
						.getWidth(), this.getHeight());
			}
			StringBuffer stringBuffer = new StringBuffer();
			if (this.numeric) {
				stringBuffer.append(this.outerPrefix.getText()).append(
						this.innerPrefix.getText());
			}
			stringBuffer.append(this.valueText.getText());
			if (this.numeric) {
				stringBuffer.append(this.innerSuffix.getText()).append(
						this.outerSuffix.getText());
			}
			if (StringUtil.indexOfIgnoreCase(StringUtil.replaceNonBreakingSpaces(stringBuffer.toString()), string) >= 0) {
				if (nArray[0] == 0) {
					return new Rectangle(n3, n4, this.getWidth(), this
							.getHeight());
				}
				nArray[0] -= 1;
			}
			return null;
		}

		/**
		 * Code 1 when the point is inside and the report object's field kind is numeric; otherwise
		 * 0.
		 */
		@Override
		public int getTypeCode(int n, int n2) {
			return this.containsPoint(n, n2) ? ((FieldRecord) this
					.getReportObject()).isNumericKind() : 0;
		}
	}

	/**
	 * Report object with a chart type in the low nibble of its first byte, which LinkedImageRecord
	 * tests.
	 */
	private static class ArrowFormat extends BorderFormat
	{
		private int chartType;

		public static final int CHART_MODE_FIRST = 1;

		public static final int CHART_MODE_SECOND = 2;

		public static final int CHART_MODE_THIRD = 4;

		public static final int CHART_MODE_FOURTH = 4;

		private ArrowFormat()
		{
			super();
		}

		public int getChartType()
		{
			return chartType;
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			if (!super.read(rec, page))
				return false;
			try
			{
				chartType = rec.readUnsignedByte() & 15;
				if (rec.getNRemainingBytes() > 0)
				{
					primaryText = rec.readUTF8String();
					page.updatePEVersion(0x701);
					if (rec.getNRemainingBytes() > 0)
					{
						secondaryText = rec.readUTF8String();
						page.updatePEVersion(0x850);
					}
				}
			}
			catch (IOException ex)
			{
				return false;
			}
			return true;
		}

		/**
		 * Falls back to the chart tool tip string and stores it in primaryText.
		 */
		@Override
		public String getToolTip()
		{
			if (primaryText == null || primaryText.length() == 0)
				primaryText = coreStrings.toolTipChart;
			return super.getToolTip();
		}
	}

	/**
	 * Checks the current image report for unrenderable images, then clears it. It needs a current
	 * image report set by ImageIndexRecord.
	 */
	private static class BitmapEndRecord extends RecordBase
	{
		private BitmapEndRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			page.checkIfMissingNeededBitmap(page.getCurImageReport());
			page.setCurImageReport(-1);
			return true;
		}
	}

	/**
	 * Has no payload; RecordBase.read accepts it.
	 */
	private static class BlankPageRecord extends RecordBase
	{
		private BlankPageRecord()
		{
			super();
		}
	}

	/**
	 * Report object naming a blob field, with optional tool tip and secondary text.
	 */
	private static class BlobFieldRecord extends BorderFormat
	{
		private String blobFieldName;

		private BlobFieldRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			if (!super.read(rec, page))
				return false;
			try
			{
				blobFieldName = rec.readUTF8String();
				if (rec.getNRemainingBytes() > 0)
				{
					primaryText = rec.readUTF8String();
					page.updatePEVersion(0x701);
					if (rec.getNRemainingBytes() > 0)
					{
						secondaryText = rec.readUTF8String();
						page.updatePEVersion(0x850);
					}
				}
			}
			catch (IOException ex)
			{
				return false;
			}
			return true;
		}

		@Override
		public String getToolTip()
		{
			// Falls back to the blob field tool tip string and stores it in primaryText.
			if (primaryText == null || primaryText.length() == 0)
				primaryText = coreStrings.toolTipBlobField;
			return super.getToolTip();
		}
	}

	/**
	 * Report object with one skipped byte and an optional secondary text.
	 */
	private static class CaptionRecord extends BorderFormat
	{
		private CaptionRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			if (!super.read(rec, page))
				return false;
			try
			{
				rec.readUnsignedByte();
				if (rec.getNRemainingBytes() > 0)
				{
					secondaryText = rec.readUTF8String();
					page.updatePEVersion(0x850);
				}
			}
			catch (IOException ex)
			{
				return false;
			}
			return true;
		}
	}

	/**
	 * Text record that records its version and then reads as EmptyLinkRecord.
	 */
	private static class TextRunRecord extends EmptyLinkRecord
	{
		private TextRunRecord()
		{
			super();
		}

		@Override
		boolean isLinkValid(TSLVRecord rec, ReportPage page)
		{
			page.updatePEVersion(0x900);
			return super.isLinkValid(rec, page);
		}
	}

	/**
	 * Report object for a cross-tab or grid: bit 0 transparent, 1 autoSize, 2 bold, 3 grid.
	 * CrossTab.drawOverlays uses the first three to choose what to draw.
	 */
	private static class CrossTabRecord extends BorderFormat
	{
		private boolean transparent, autoSize, bold, olapGrid;

		private Color fillColour;

		private int gridRows, gridColumns;

		private CrossTabRecord()
		{
			super();
		}

		public boolean isTransparent()
		{
			return transparent;
		}

		public boolean isAutoSize()
		{
			return autoSize;
		}

		public boolean isBold()
		{
			return bold;
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			if (!super.read(rec, page))
				return false;
			try
			{
				int b = rec.readUnsignedByte();
				transparent = (b & 1) != 0;
				autoSize = (b & 2) != 0;
				bold = (b & 4) != 0;
				olapGrid = (b & 8) != 0;
				fillColour = rec.readColour();
				gridRows = rec.readCompressedShort();
				gridColumns = rec.readCompressedShort();
				if (rec.getNRemainingBytes() > 0)
				{
					primaryText = rec.readUTF8String();
					page.updatePEVersion(0x701);
					if (rec.getNRemainingBytes() > 0)
					{
						secondaryText = rec.readUTF8String();
						page.updatePEVersion(0x850);
					}
				}
			}
			catch (IOException ex)
			{
				return false;
			}
			return true;
		}

		/**
		 * Chooses the grid or the cross-tab string from bit 3, then stores it.
		 */
		@Override
		public String getToolTip()
		{
			if (primaryText == null || primaryText.length() == 0)
			{
				if (olapGrid)
					primaryText = coreStrings.toolTipOLAPGrid;
				else
					primaryText = coreStrings.toolTipCrossTab;
			}
			return super.getToolTip();
		}
	}

	/**
	 * Report object with an optional tool tip and secondary text.
	 */
	private static class TextLabelRecord extends BorderFormat
	{
		private TextLabelRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			if (!super.read(rec, page))
				return false;
			try
			{
				if (rec.getNRemainingBytes() > 0)
				{
					primaryText = rec.readUTF8String();
					page.updatePEVersion(0x701);
					if (rec.getNRemainingBytes() > 0)
					{
						secondaryText = rec.readUTF8String();
						page.updatePEVersion(0x850);
					}
				}
			}
			catch (IOException ex)
			{
				return false;
			}
			return true;
		}
	}

	/**
	 * Text element that records its version and then reads as ExtendedRecord.
	 */
	private static class TextElementRecord extends ExtendedRecord
	{
		@Override
		boolean isLinkValid(TSLVRecord rec, ReportPage page)
		{
			page.updatePEVersion(0x900);
			return super.isLinkValid(rec, page);
		}
	}

	/**
	 * A text element: a string with a style index and a wrap flag, turned into a PTextElement on
	 * first use. It is either read from the stream as a DefaultRecordHandler or built in code from
	 * a string and a font colour.
	 */
	private static class ExtendedRecord extends DefaultRecordHandler
	{
		private PTextElement textElement;

		private String text;

		private int styleIndex;

		private boolean wrapEnabled = true;

		public ExtendedRecord()
		{
		}

		public ExtendedRecord(String text, FontColour fontColour)
		{
			super(fontColour);
			this.text = text;
		}

		/**
		 * Cached on first use, so later changes to text, such as from trimTrailingSpaces, are not
		 * reflected.
		 */
		public PTextElement getTextElement()
		{
			if (textElement == null)
				textElement = new PTextElement(text, fontColour.getParagraphFont(), fontColour.getColour(), styleIndex, wrapEnabled);
			return textElement;
		}

		public String getText()
		{
			return text;
		}

		/**
		 * Reads the string, then an optional style index, then an optional wrap byte followed by
		 * two bit sets that are skipped.
		 */
		@Override
		boolean isLinkValid(TSLVRecord rec, ReportPage page)
		{
			try
			{
				text = rec.readUTF8String();
				if (rec.getNRemainingBytes() > 0)
				{
					styleIndex = rec.readCompressedInt();
					page.updatePEVersion(0x800);
					if (rec.getNRemainingBytes() > 0)
					{
						// Wrapping is on when bit 0 is clear.
						wrapEnabled = (rec.readUnsignedByte() & 1) == 0;
						// Two bit sets of equal length are read and skipped
						int bitMapLength = (rec.readCompressedShort() + 7) / 8;
						// The bit count rounds up to whole bytes, so 10 bits take 2 bytes per set.
						byte[] text1 = new byte[bitMapLength];
						rec.readFully(text1);
						byte[] text2 = new byte[bitMapLength];
						rec.readFully(text2);
						page.updatePEVersion(0x900);
					}
				}
				return true;
			}
			catch (IOException ex)
			{
				return false;
			}
		}

		/**
		 * Removes every trailing space: "ab  " becomes "ab", and "   " becomes empty.
		 */
		public void trimTrailingSpaces()
		{
			if (text.endsWith(" ") ) //$NON-NLS-1$
			{
				int n = text.length();
				while (n > 0 && text.charAt(n - 1) == ' ')
					n--;
				text = text.substring(0, n);
			}
		}

		public int measureWidth(Graphics2D g, Twips twips)
		{
			return getTextElement().getTextWidth(g, twips);
		}

		public void drawClippedText(Graphics2D g, Twips twips, int x, int y, int clipX, int clipWidth)
		{
			getTextElement().drawClippedText(g, twips, x, y, clipX, clipWidth);

		}

		public void drawText(Graphics2D g, Twips twips, int x, int y)
		{
			getTextElement().drawText(g, twips, x, y);
		}
	}

	/**
	 * Tab stop that records its version and then reads as ObjectRecord.
	 */
	private static class TabStopRecord extends ObjectRecord
	{
		private TabStopRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			page.updatePEVersion(0x900);
			return super.read(rec, page);
		}
	}

	/**
	 * Paragraph tab stop, a position and an alignment code, attached to the last paragraph of the
	 * current formatted text.
	 */
	private static class ObjectRecord extends RecordBase
	{
		private PTabStop tabStop;

		private int tabPosition;

		private int tabAlignment;

		public static final int TAB_ALIGN_LEFT = 1;

		public static final int TAB_ALIGN_CENTRE = 2;

		public static final int TAB_ALIGN_RIGHT = 3;

		public static final int TAB_ALIGN_DECIMAL = 5;

		private ObjectRecord()
		{
			super();
		}

		public PTabStop getTabStop()
		{
			// Codes 2, 3 and 5 map to centred, trailing and decimal; any other code, 1 included,
			// maps to leading.
			if (tabStop == null)
			{
				PLogicalTabAlignment tabAlign = PLogicalTabAlignment.leading;
				switch (tabAlignment)
				{
					case TAB_ALIGN_CENTRE:
						tabAlign = PLogicalTabAlignment.centred;
						break;
					case TAB_ALIGN_RIGHT:
						tabAlign = PLogicalTabAlignment.trailing;
						break;
					case TAB_ALIGN_DECIMAL:
						tabAlign = PLogicalTabAlignment.decimal;
						break;
				}
				tabStop = new PTabStop(tabPosition, tabAlign);
			}
			return tabStop;
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			// The paragraph is looked up before reading, so it needs a current formatted text with
			// a paragraph.
			FormattedText2 para = page.getCurFormattedText().getLastParagraph();
			try
			{
				tabPosition = rec.readCompressedInt();
				tabAlignment = rec.readCompressedShort();
			}
			catch (IOException ex)
			{
				return false;
			}
			para.addTabStop(this);
			return true;
		}
	}

	/**
	 * Tab unit that records its version once more and then reads as FormattedTabRecord.
	 */
	private static class FormattedTabStartRecord extends FormattedTabRecord
	{
		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			page.updatePEVersion(0x900);
			return super.read(rec, page);
		}
	}

	/**
	 * Tab unit of a line: alignment kind, offset, indents, a visual-to-logical order map and its
	 * text elements. A unit is made either by a record or implicitly by
	 * FormattedLineRecord.addFormattedElement.
	 */
	private static class FormattedTabRecord extends RecordBase
	{
		public static final int FORMAT_KIND_0 = 0;

		public static final int FORMAT_KIND_1 = 1;

		public static final int FORMAT_KIND_2 = 2;

		public static final int FORMAT_KIND_3 = 3;

		public static final int FORMAT_KIND_5 = 5;

		private PFormattedTabUnit tabUnit;

		private int tabAlignment = FORMAT_KIND_0;

		private int tabOffset;

		private int tabLeftIndent;

		private int tabRightIndent;

		private int[] visualToLogicalMap;

		private Vector textElements = new Vector();

		/**
		 * implicit marks units made by addFormattedElement, which closes only those. closed
		 * records that a unit has ended.
		 */
		private boolean implicit, closed;

		public FormattedTabRecord()
		{
			super();
		}

		public FormattedTabRecord(int tabAlignment)
		{
			super();
			this.tabAlignment = tabAlignment;
		}

		/**
		 * Built once. Kinds 2, 3 and 5 map to centred, trailing and decimal and the others to
		 * leading. Elements are added in stored (logical) order, and the map gives their display
		 * order.
		 */
		public PFormattedTabUnit getFormattedTabUnit()
		{
			if (tabUnit == null)
			{
				tabUnit = new PFormattedTabUnit();
				PLogicalTabAlignment tabAlign = PLogicalTabAlignment.leading;
				switch (tabAlignment)
				{
					case FORMAT_KIND_2:
						tabAlign = PLogicalTabAlignment.centred;
						break;
					case FORMAT_KIND_3:
						tabAlign = PLogicalTabAlignment.trailing;
						break;
					case FORMAT_KIND_5:
						tabAlign = PLogicalTabAlignment.decimal;
						break;
				}
				tabUnit.setLogicalTabAlignment(tabAlign, tabOffset, tabLeftIndent, tabRightIndent);
				int recCount = getTextElementCount();
				for (int n = 0; n < recCount; n++)
					tabUnit.addLogicalTextElement(getTextElementAt(n).getTextElement());
				tabUnit.setVisualToLogicalMap(visualToLogicalMap);
			}
			return tabUnit;
		}

		public int getTabAlignment()
		{
			return tabAlignment;
		}

		public int getTextElementCount()
		{
			return textElements.size();
		}

		public ExtendedRecord getTextElementAt(int idx)
		{
			return (ExtendedRecord) textElements.elementAt(idx);
		}

		/**
		 * Reads the unit's layout and order map, then becomes the current tab unit of the last
		 * line, so the text elements that follow go into it.
		 */
		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			page.updatePEVersion(0x900);

			// --- Build tab info
			FormattedText2 para = page.getCurFormattedText().getLastParagraph();
			try
			{
				tabAlignment = rec.readCompressedShort();
				tabOffset = rec.readCompressedInt();
				tabLeftIndent = rec.readCompressedShort();
				tabRightIndent = rec.readCompressedInt();
				// A count followed by that many entries; 0 gives an empty map.
				int n = rec.readCompressedShort();
				visualToLogicalMap = new int[n];
				for (int i = 0; i < n; i++)
					visualToLogicalMap[i] = rec.readCompressedShort();
				if (rec.getNRemainingBytes() > 0)
				{
					rec.readCompressedInt();
					rec.readCompressedInt();
					page.updatePEVersion(0xB00);
				}
			}
			catch (IOException ex)
			{
				return false;
			}
			para.lastLine().setCurrentTabUnit(this);
			return true;
		}

		public void addTextElement(ExtendedRecord rec)
		{
			textElements.addElement(rec);
		}

		public boolean isClosed()
		{
			return closed;
		}

		public void close()
		{
			closed = true;
		}
	}

	/**
	 * Records its version, then closes the line's current tab unit.
	 */
	private static class FormattedTextEndRecord extends FormattedTextEndBaseRecord
	{
		private FormattedTextEndRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			page.updatePEVersion(0x900);
			return super.read(rec, page);
		}
	}

	/**
	 * Closes the current tab unit of the last line, so that no further implicit handling changes
	 * it.
	 */
	private static class FormattedTextEndBaseRecord extends RecordBase
	{
		private FormattedTextEndBaseRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			// --- Close off the last tab unit in the last paragraph
			page.getCurFormattedText().getLastParagraph().lastLine().closeCurrentTabUnit();
			return true;
		}
	}

	/**
	 * Line that records its version and then reads as FormattedLineRecord.
	 */
	private static class FormattedLineStartRecord extends FormattedLineRecord
	{
		private FormattedLineStartRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			page.updatePEVersion(0x900);
			return super.read(rec, page);
		}
	}

	/**
	 * One line of a paragraph: vertical metrics, text extent and its tab units. Text records reach
	 * the current tab unit through addFormattedElement.
	 */
	private static class FormattedLineRecord extends RecordBase
	{
		private PFormattedLine formattedLine;

		private Vector tabUnits = new Vector();

		private FormattedTabRecord currentTabUnit;

		private int yAscent, yDescent, yLeading;

		private int textExtent;

		/**
		 * startsParagraph marks the first line of its paragraph. lineOpen is true only for the
		 * last line read so far.
		 */
		private boolean startsParagraph, lineOpen;

		private FormattedLineRecord()
		{
			super();
		}

		/**
		 * Built once from the fields and tab units and then cached.
		 */
		public PFormattedLine getFormattedLine()
		{
			if (formattedLine == null)
			{
				formattedLine = new PFormattedLine(startsParagraph, lineOpen);
				formattedLine.setTextExtent(textExtent);
				formattedLine.setYMetrics(yAscent, yDescent, yLeading);
				int n = getTabUnitCount();
				for (int i = 0; i < n; i++)
					formattedLine.addTabUnit(getTabUnit(i).getFormattedTabUnit());
			}
			return formattedLine;
		}

		public int getTextExtent()
		{
			return textExtent;
		}

		/**
		 * Appends the unit and makes it current. Units keep their arrival order.
		 */
		public void setCurrentTabUnit(FormattedTabRecord tabUnit)
		{
			currentTabUnit = tabUnit;
			tabUnits.addElement(currentTabUnit);
		}

		/**
		 * Example: on a line without an explicit tab unit, text "A", then an EmptyLinkRecord, then
		 * text "B" give two implicit units: "A" plus an empty element, then "B". The empty link
		 * closes the first unit and clears the current one, so "B" starts a new unit. Explicit tab
		 * units ignore records that are not text.
		 */
		public void addFormattedElement(FormattedText2 para, DefaultRecordHandler recHandler)
		{
			// --- If there's no current tab unit, make an implicit one
			if (currentTabUnit == null)
			{
				currentTabUnit = new FormattedTabRecord();
				currentTabUnit.implicit = true;
				tabUnits.addElement(currentTabUnit);
			}

			// --- If it's a text element then just add to end of current tab unit
			if (recHandler instanceof ExtendedRecord)
			{
				currentTabUnit.addTextElement((ExtendedRecord) recHandler);
			}

			// --- Otherwise it only closes tab units that were made implicitly
			else if (currentTabUnit.implicit)
			{
				if (recHandler instanceof EmptyLinkRecord)
				{
					// A kind 0 unit gets a blank element so that the link still leaves a unit with
					// text in it before it closes.
					if (currentTabUnit.getTabAlignment() == FormattedTabRecord.FORMAT_KIND_0)
					{
						currentTabUnit.addTextElement(new ExtendedRecord("", recHandler.getFontColour()));	//$NON-NLS-1$
						currentTabUnit.close();
						currentTabUnit = null;
					}
					else
					{
						// If there is only one tab unit, add an empty one before it
						int n = tabUnits.size() - 1;
						if (n == 0)
						{
							FormattedTabRecord newTabUnit = new FormattedTabRecord(FormattedTabRecord.FORMAT_KIND_1);
							newTabUnit.implicit = true;
							tabUnits.insertElementAt(newTabUnit, 0);
							++n;
						}

						// See if the previous tab is closed - add another if it is
						FormattedTabRecord lastTabUnit = (FormattedTabRecord) tabUnits.elementAt(n - 1);
						if (lastTabUnit.isClosed())
						{
							lastTabUnit = new FormattedTabRecord(FormattedTabRecord.FORMAT_KIND_1);
							lastTabUnit.implicit = true;
							tabUnits.insertElementAt(lastTabUnit, n);
							++n;
						}
						// The unit before the current one is closed; the current unit stays open
						// and current.
						lastTabUnit.close();
					}
				}
				else if (recHandler instanceof ConditionalRecord)
				{
					// --- Give a tab unit of the default kind a blank element, then close it
					if (currentTabUnit.getTabAlignment() == FormattedTabRecord.FORMAT_KIND_0)
						currentTabUnit.addTextElement(new ExtendedRecord("", recHandler.getFontColour()));	//$NON-NLS-1$
					// Unlike an empty link, the unit stays current after closing.
					currentTabUnit.close();
				}
			}
		}

		/**
		 * Does nothing on a line without a current unit.
		 */
		public void closeCurrentTabUnit()
		{
			if (currentTabUnit != null)
				currentTabUnit.close();
		}

		public int getTabUnitCount()
		{
			return tabUnits.size();
		}

		public FormattedTabRecord getTabUnit(int idx)
		{
			return (FormattedTabRecord) tabUnits.elementAt(idx);
		}

		/**
		 * Metrics are optional in two steps, and a record with no bytes leaves them 0.
		 * startsParagraph is decided before the line is added, so only a paragraph's first line
		 * gets it, and the previous line stops being open.
		 */
		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			// --- Read height aspects of line
			FormattedText2 para = page.getCurFormattedText().getLastParagraph();
			try
			{
				if (rec.getNRemainingBytes() > 0)
				{
					yAscent = rec.readCompressedInt();
					page.updatePEVersion(0x800);
					if (rec.getNRemainingBytes() > 0)
					{
						yDescent = rec.readCompressedInt();
						yLeading = rec.readCompressedInt();
						textExtent = rec.readCompressedInt();
						page.updatePEVersion(0x900);
					}
				}
				startsParagraph = (para.getLineCount() == 0);
				lineOpen = true;
				if (para.getLineCount() > 0)
					para.lastLine().lineOpen = false;
			}
			catch (IOException ex)
			{
				return false;
			}
			para.addLine(this);
			return true;
		}
	}

	/**
	 * Records its version; it has no payload.
	 */
	private static class FormattedBlockStartRecord extends EmptyRecordBase
	{
		private FormattedBlockStartRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			page.updatePEVersion(0x900);
			return super.read(rec, page);
		}
	}

	/**
	 * Has no payload; RecordBase.read accepts it.
	 */
	private static class EmptyRecordBase extends RecordBase
	{
		private EmptyRecordBase()
		{
			super();
		}
	}

	/**
	 * Paragraph record that records its version and then reads as FormattedText2.
	 */
	private static class FormattedTextStartRecord extends FormattedText2
	{
		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			page.updatePEVersion(0x900);
			return super.read(rec, page);
		}
	}

    //------------------------------------------------------------------------------------------------------------------------------

    private static class FormattedText2 extends RecordBase {

        /**
         * Built once from the fields below and then cached.
         */
        private PFormattedParagraph formattedParagraph;

        private Vector lines = new Vector();

        private Vector tabStops = new Vector();

        /**
         * Logical alignment after the right-to-left swap in toAlignment.
         */
        private int alignment;

        // Alignment codes.
        public static final int ALIGN_LEADING = 1;
        public static final int ALIGN_CENTRED = 2;
        public static final int ALIGN_TRAILING = 3;
        public static final int ALIGN_JUSTIFIED = 4;

        /**
         * Used for paragraphs read from the stream; read fills the fields.
         */
        public FormattedText2() {
        }

        /**
         * Constructs new formatted text with one line per given element,
         * using the given alignment code, margins and first line indent.
         */
        public FormattedText2(
            int alignmentCode,
            int leadingMargin,
            int trailingMargin,
            int firstLineIndent,
            ExtendedRecord[] recordLines) {

            super();

            // Field initialisers run before this body, so leftToRight is still true here and the
            // code is never swapped.
            alignment = toAlignment(alignmentCode);

            this.leadingMargin = leadingMargin;

            this.trailingMargin = trailingMargin;

            this.firstLineMargin = firstLineIndent;

            // Each element becomes its own line holding one closed tab unit of kind 1.
            for (int i = 0; i < recordLines.length; i++) {
                FormattedTabRecord tabUnit =
                    new FormattedTabRecord(1);
                tabUnit.addTextElement(recordLines[i]);
                tabUnit.close();
                FormattedLineRecord line = new FormattedLineRecord();
                line.setCurrentTabUnit(tabUnit);
                addLine(line);
            }

            // Needs at least one element; with none, getLine(0) throws.
            getLine(0).startsParagraph = true;
            getLine(recordLines.length - 1).lineOpen = true;
        }

        /**
         * The formatted paragraph representing this formatted text.
         */
        public PFormattedParagraph getFormattedParagraph() {
            // Codes other than centred, trailing and justified give leading.
            if (formattedParagraph == null) {
                PLogicalParagraphAlignment logicalAlignment;
                switch (alignment) {
                    case ALIGN_CENTRED :
                        logicalAlignment = PLogicalParagraphAlignment.centred;
                        break;
                    case ALIGN_TRAILING:
                        logicalAlignment = PLogicalParagraphAlignment.trailing;
                        break;
                    case ALIGN_JUSTIFIED:
                        logicalAlignment = PLogicalParagraphAlignment.justified;
                        break;
                    default :
                        logicalAlignment = PLogicalParagraphAlignment.leading;
                        break;
                }

                this.formattedParagraph =
                    new PFormattedParagraph(leftToRight, logicalAlignment);
                this.formattedParagraph.setMargins(
                    leadingMargin,
                    trailingMargin,
                    firstLineMargin);
                
                // Multiple spacing uses the multiplier, 1 by default; otherwise the exact value is
                // used.
                if (spacingKind == SPACING_MULTIPLE)
                    this.formattedParagraph.setMultipleLineSpacing(lineSpacingMultiplier);
                else
                    this.formattedParagraph.setExactLineSpacing(lineSpacingExact);

                int nLines = getLineCount();

                for (int i = 0; i < nLines; i++) {
                    this.formattedParagraph.addLine(
                        getLine(i).getFormattedLine());
                }

                int nTabStops = getTabStopCount();

                for (int i = 0; i < nTabStops; i++) {
                    this.formattedParagraph.addTabStop(
                        getTabStop(i).getTabStop());
                }
            }
            return this.formattedParagraph;
        }

        public void addLine(FormattedLineRecord obj) {
            lines.addElement(obj);
        }

        public FormattedLineRecord lastLine() {
            return (FormattedLineRecord) lines.lastElement();
        }

        public int getLineCount() {
            return lines.size();
        }

        public FormattedLineRecord getLine(int idx) {
            return (FormattedLineRecord) lines.elementAt(idx);
        }

        public void addTabStop(ObjectRecord tabStop) {
            tabStops.addElement(tabStop);
        }
        
        public int getTabStopCount() {
            return tabStops.size();
        }
        
        public ObjectRecord getTabStop(int idx) {
            return (ObjectRecord) tabStops.elementAt(idx);
        }

        // Maps an alignment code to the logical alignment, swapping
        // leading and trailing for right-to-left text.
        private int toAlignment(int alignmentCode) {
            // Example: code 1 in right-to-left text becomes 3; an unknown code becomes 1.
            switch (alignmentCode) {
                case ALIGN_LEADING :
                    return leftToRight ? ALIGN_LEADING : ALIGN_TRAILING;
                case ALIGN_TRAILING :
                    return leftToRight ? ALIGN_TRAILING : ALIGN_LEADING;
                case ALIGN_CENTRED :
                    return ALIGN_CENTRED;
                case ALIGN_JUSTIFIED :
                    return ALIGN_JUSTIFIED;
                default :
                    return ALIGN_LEADING;
            }
        }

        /**
         * Leading and trailing margins and first-line indent, passed to the paragraph unchanged.
         */
        private int leadingMargin;
        private int trailingMargin;
        private int firstLineMargin;

        /**
         * Spacing stays single multiple spacing until read says otherwise.
         */
        private int spacingKind = SPACING_MULTIPLE;
        private double lineSpacingMultiplier = 1;
        private int lineSpacingExact;

        // How line spacing is specified.
        private static final int SPACING_MULTIPLE = 0;
        private static final int SPACING_EXACT = 1;

        /**
         * False when bit 0 of the optional direction byte is set.
         */
        private boolean leftToRight = true;

        private static final int CODE_THREE = 3;

        public static final int CODE_ZERO = 0;
        public static final int CODE_ONE = 1;
        
        /**
         * Alignment code and three margins, then optional spacing, an optional int that replaces
         * leadingMargin, and an optional direction byte. The paragraph then joins the current
         * formatted text.
         */
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            try {
                int ic = in.readCompressedShort(); // Alignment.
                
                leadingMargin = in.readCompressedInt();
                trailingMargin = in.readCompressedInt();
                firstLineMargin = in.readCompressedInt();
                
                if (in.getNRemainingBytes() > 0) {
                    spacingKind = in.readCompressedShort();
                    switch (spacingKind) {
                        case SPACING_MULTIPLE :
                            int multWhole = in.readShort();
                            int multFraction = in.readShort();
                            // 16.16 fixed point: whole 1 and fraction 32768 give 1.5.
                            lineSpacingMultiplier =
                                multWhole + (multFraction & 0xffff) / 65536.0;
                            break;
                        case SPACING_EXACT :
                            lineSpacingExact = in.readInt();
                            // An exact value of 0 falls back to multiple spacing with the default
                            // multiplier of 1.
                            if (lineSpacingExact == 0) {
                                spacingKind = SPACING_MULTIPLE;
                            }
                            break;
                        default :
                            // Other spacing kinds: skip their value.
                            in.readInt();
                    }
                out.updatePEVersion(2048);
                    
                    if (in.getNRemainingBytes() > 0) {
                        leadingMargin = in.readInt();
                        out.updatePEVersion(2128);

                        if (in.getNRemainingBytes() > 0) {
                            int directionalities = in.readUnsignedByte();
                            
                            leftToRight = ((directionalities & 1) == 0);
                            out.updatePEVersion(2304);
                        }
                    }
                }
                
                // Mapped last, so the direction byte, when present, is taken into account.
                alignment = toAlignment(ic);
            } catch (IOException e) {
                return false;
            }
            // Needs a current formatted text. The paragraph becomes its last paragraph, which
            // line, tab and text records attach to.
            out.getCurFormattedText().addParagraph(this);
            return true;
        }
    }

    /**
     * Ends text collection, so paragraph records after it find no current formatted text.
     */
    private static class FormattedTextEnd extends RecordBase {

        private FormattedTextEnd() {
        }

        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            out.setCurFormattedText(null);
            return true;
        }

    }

    //------------------------------------------------------------------------------------------------------------------------------

    /**
     * TextBoxContent contains the content of a text object.
     */
    private static class TextBoxRecord extends BorderFormat {

        private TextBoxRecord() {
        }

        /**
         * Optional tool tip, secondary text and sort specification follow the bounds, each read
         * only while bytes remain.
         */
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            if (!super.read(in, out))
                return false;

            try {
                if (in.getNRemainingBytes() <= 0)
                    return true;

                primaryText = in.readUTF8String();
                out.updatePEVersion(1793);

                if (in.getNRemainingBytes() <= 0) {
                    return true;
                }

				secondaryText = in.readUTF8String();
                out.updatePEVersion(2128);

                if (in.getNRemainingBytes() <= 0) {
                    return true;
                }

				readSortSpecification (in, out);
				
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Falls back to the text object tool tip string and stores it in primaryText.
         */
        @Override
        public String getToolTip() {
            if (primaryText == null || primaryText.length() == 0) {
                primaryText = coreStrings.toolTipTextObject;
            }
            return super.getToolTip();
        }

    }

    //------------------------------------------------------------------------------------------------------------------------------

    /**
     * FieldRecord holds the properties of a field object.
     */

    private static class FieldRecord extends BorderFormat {

        // Field name, data type code, field kind, hidden and suppressed flags.
        private String fieldName;
        /**
         * Data type code; readFieldValue, getValueType and getTypeToolTip all branch on it.
         */
        private int dataTypeCode;
        /**
         * Low nibble of the kind byte; getFieldCategory and isNumericKind read it.
         */
        private int fieldKind;

        private boolean hiddenFlag;
        private boolean suppressedFlag;
        /**
         * Group name for the field list: the table part of a database field name, or a category
         * string.
         */
        private String owner;

        // The field name without the part before the first '.' for database fields.
        private String simpleName;

        private FieldRecord() {
        }

        public String getFieldName() {
            return fieldName;
        }

        public int getDataTypeCode() {
            return dataTypeCode;
        }

        public int getFieldKind() {
            return fieldKind;
        }

        /**
         * Example: a database field named "Orders.Amount" gets owner "Orders" and simpleName
         * "Amount". A database field without a dot keeps the database fields string as its owner.
         */
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {

            if (!super.read(in, out))
                return false;

            try {
                fieldName = in.readUTF8String();
                dataTypeCode = in.readCompressedShort();
                // Kind byte: low nibble kind, bit 4 hidden, bit 5 suppressed. 0x31 gives kind 1,
                // hidden and suppressed.
                int b = in.readUnsignedByte();
                fieldKind = b & 0x0f;
                hiddenFlag = (b & 0x10) != 0;
                suppressedFlag = (b & 0x20) != 0;

                if (in.getNRemainingBytes() > 0) {
                    primaryText = in.readUTF8String();
                    out.updatePEVersion(1793);
                    if (in.getNRemainingBytes() > 0) {
                        secondaryText = in.readUTF8String();
                        out.updatePEVersion(2128);
                    }
                }

                simpleName = fieldName;
                switch (getFieldCategory()) {

                    case 1 : // database field
                        owner = coreStrings.databaseFields;
                        int withinTableNameEnd = simpleName.indexOf('.');
                        if (withinTableNameEnd >= 0) {
                            owner = simpleName.substring(0, withinTableNameEnd);
                            simpleName = simpleName.substring(withinTableNameEnd + 1);
                        }
                        break;

                    case 2 : // formula field
                        owner = coreStrings.formulaFields;
                        break;

                    default :
                        owner = coreStrings.otherFields;
                        break;
                }
            } catch (IOException e) {
                return false;
            }
            return true;
        }

        /**
         * Returns an int, not a boolean: 1 for kinds 1 to 6 and 8, otherwise 0. Record getTypeCode
         * methods pass it on as the group hit code.
         */
        public int isNumericKind() {
            return (fieldKind == 1 || fieldKind == 2 || fieldKind == 3
                || fieldKind == 4 || fieldKind == 5 || fieldKind == 6
                || fieldKind == 8) ? 1 : 0;

        }

        /**
         * Requires the field to be neither hidden nor suppressed and to have a value type and a
         * category.
         */
        public boolean isDisplayable() {
            return !hiddenFlag && !suppressedFlag && 
                    getValueType() != 0 && 
                    getFieldCategory() != 0;
        }

        public boolean hasValueType() {
            return getValueType() != 0
                && getFieldCategory() != 0;
        }

        /**
         * Built from the owner and the short name, not the full field name.
         */
        public QualifiedName toFieldInfo() {
            return new QualifiedName(owner, 
                        simpleName, 
                        getValueType(), 
                        getFieldCategory(), 
                        hiddenFlag, 
                        suppressedFlag);
        }

        // Maps the data type code to a value type; 0 means none.
        public int getValueType() {
            // Codes 12, 13, 14 and 20 and above map to 0, so those fields drop out of the field
            // list.
            switch (dataTypeCode) {
                case DB_TYPE_0 :
                case DB_TYPE_1 :
                case DB_TYPE_2 :
                case DB_TYPE_3 :
                case DB_TYPE_4 :
                case DB_TYPE_5 :
                    return 1;
                case DB_TYPE_6 :
                case DB_TYPE_7 :
                    return 2;
                case DB_TYPE_9 :
                    return 4;
                case DB_TYPE_10 :
                    return 5;
                case DB_TYPE_15 :
                    return 6;
                case DB_TYPE_11 :
                    return 7;
                case DB_TYPE_8 :
                    return 3;
                default :
                    return 0;
            }
        }
        
        /** Data type codes of a field.
         *  @see getValueType
         */        
        public static final int DB_TYPE_0 = 0;
        public static final int DB_TYPE_1 = 1;
        public static final int DB_TYPE_2 = 2;
        public static final int DB_TYPE_3 = 3;
        public static final int DB_TYPE_4 = 4;
        public static final int DB_TYPE_5 = 5;
        public static final int DB_TYPE_6 = 6;
        public static final int DB_TYPE_7 = 7;
        public static final int DB_TYPE_8 = 8;
        public static final int DB_TYPE_9 = 9;
        public static final int DB_TYPE_10 = 10;
        public static final int DB_TYPE_11 = 11;
        public static final int DB_TYPE_12 = 12;
        public static final int DB_TYPE_13 = 13;
        public static final int DB_TYPE_14 = 14;
        public static final int DB_TYPE_15 = 15;
        public static final int DB_TYPE_20 = 20;
        public static final int DB_TYPE_21 = 21;
        public static final int DB_TYPE_22 = 22;
        public static final int DB_TYPE_23 = 23;
        public static final int DB_TYPE_24 = 24;
        public static final int DB_TYPE_255 = 255;        

        /** Field kinds indicate the field category.
        * @see getFieldCategory
        */
        public static final int FIELD_KIND_0 = 0;
        public static final int FIELD_KIND_1 = 1;
        public static final int FIELD_KIND_2 = 2;
        public static final int FIELD_KIND_3 = 3;
        public static final int FIELD_KIND_4 = 4;
        public static final int FIELD_KIND_5 = 5;
        public static final int FIELD_KIND_6 = 6;
        public static final int FIELD_KIND_7 = 7;
        public static final int FIELD_KIND_8 = 8;
        public static final int FIELD_KIND_9 = 9;
                
        // 1 = database field, 2 = formula field, 0 = other.
        public int getFieldCategory() {
            // Only kinds 1 and 5 have a category.
            switch (fieldKind) {
                case FIELD_KIND_1 :
                    return 1;
                case FIELD_KIND_5 :
                    return 2;
                default :
                    return 0;
            }
        }

        // Without a tool tip, shows the field name and its data type.
        @Override
        public String getToolTip() {
            // Example: a field "Amount" of type 7 shows its name followed by the currency string
            // in parentheses. The result is stored in primaryText.
            if (primaryText == null || primaryText.length() == 0) {
                primaryText =
                    fieldName + " (" + getTypeToolTip(dataTypeCode) + ")";
            }
            return super.getToolTip();
        }

        /**
         * Types 0 to 6 all use the number string and 12 and 13 the memo string; unknown codes give
         * an empty string.
         */
        private String getTypeToolTip(int dataTypeCode) {
            switch (dataTypeCode) {
                case DB_TYPE_0 :
                case DB_TYPE_1 :
                case DB_TYPE_2 :
                case DB_TYPE_3 :
                case DB_TYPE_4 :
                case DB_TYPE_5 :
                case DB_TYPE_6 :
                    return coreStrings.toolTipNumber;
                case DB_TYPE_7 :
                    return coreStrings.toolTipCurrency;
                case DB_TYPE_9 :
                    return coreStrings.toolTipDate;
                case DB_TYPE_10 :
                    return coreStrings.toolTipTime;
                case DB_TYPE_15 :
                    return coreStrings.toolTipDateTime;
                case DB_TYPE_11 :
                    return coreStrings.toolTipString;
                case DB_TYPE_12:
                case DB_TYPE_13:
                    return coreStrings.toolTipMemo;
                case DB_TYPE_8 :
                    return coreStrings.toolTipBoolean;
                default :
                    return "";
            }
        }

    }

    //------------------------------------------------------------------------------------------------------------------------------

    private static class BorderFormat extends RecordBase {

        /**
         * Localised strings from the report client, set in read and used by the tool tip
         * fallbacks.
         */
        CoreStrings coreStrings;
        // Bounds of the object.
        private int x, y, width, height;
        // A second set of four values, read but not used here.
        private int secondX, secondY, secondWidth, secondHeight;
        String primaryText;
        String secondaryText;
        
        // Sort specification of text, field and formatted text objects.
        SortSpecification sortSpec;

        private BorderFormat() {
        };

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getWidth() {
            return width;
        };

        @Override
        public int getHeight() {
            return height;
        };

        /**
         * Bounds first, then a second set of four values. The object joins the current report's
         * object list, and its position there is the index instance records read.
         */
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            coreStrings = out.getReportClient().getCoreStrings();

            try {
                x = in.readCompressedInt();
                y = in.readCompressedInt();
                width = in.readCompressedInt();
                height = in.readCompressedInt();
                secondX = in.readCompressedInt();
                secondY = in.readCompressedInt();
                secondWidth = in.readCompressedInt();
                secondHeight = in.readCompressedInt();
            } catch (IOException e) {
                return false;
            }
            out.getCurReport().addObject(this);
            return true;
        }

        /**
         * Reads SortSpecification bytes in TextObject, FieldObject and FormattedTextObject
         * @param in
         * @param out
         * @throws IOException
         */
		protected void readSortSpecification (TSLVRecord in, ReportPage out) 
										throws IOException {

            // An id int, then a string. An empty string leaves sortSpec null, so fields that show
            // this object get no sort arrow.
            int id = in.readInt();
            final String sortSpecificationBytes = in.readUTF8String();

            if (sortSpecificationBytes.length() > 0)
                sortSpec = new SortSpecification 
                (sortSpecificationBytes, id, 3);
            
            out.updatePEVersion(3072);
			
		}
		
        /**
         * Never returns null: an unset primary text gives an empty string.
         */
        public String getToolTip() {
            return primaryText == null ? "" : primaryText;
        }
    }

    /**
     * Has no payload; it attaches to the latest field format as its border format.
     */
    private static class FieldFormatBorderRecord extends RecordBase {
        private FieldFormatBorderRecord() {}
        
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
        	FieldFormat fieldFormat = out.getCurFieldFormat();
            fieldFormat.setBorderFormat(this);
            return true;
        }
    }
    
    /**
     * Has no payload; it attaches to the latest field format as its colour format.
     */
    private static class FieldFormatColorRecord extends RecordBase {

    	private FieldFormatColorRecord () {}

        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            out.getCurFieldFormat().setColorFormat(this);
            return true;
        }
    }

    /**
     * Has no payload; it attaches to the latest field format as its text format.
     */
    private static class FieldFormatTextRecord extends RecordBase {
    	
    	private FieldFormatTextRecord() {}
    	
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            out.getCurFieldFormat().setTextFormat(this);
            return true;
        }
    }

    /**
     * Has no payload; it attaches to the latest field format as its alignment.
     */
    private static class FieldFormatAlignRecord extends RecordBase {
    	
    	private FieldFormatAlignRecord() {}

        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            out.getCurFieldFormat().setAlignment(this);
            return true;
        }
    }

    /**
     * Visible by default. When the optional byte is present, bit 4 decides.
     */
    private static class FieldFormatVisibleRecord extends RecordBase {

    	private FieldFormatVisibleRecord() {}
        
    	private boolean visible = true;
    	
    	public boolean isVisible() { return visible; }
    	
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            
            try{
                if (in.getNRemainingBytes() > 0) {
                    int b = in.readUnsignedByte();
                    visible = (b & 16) != 0;
                    out.updatePEVersion(2128);
                }
            } catch (IOException e) {
                return false;
            }
            
            out.getCurFieldFormat().setVisibility(this);
            return true;
        }
    }
    
    /**
     * Has no payload; RecordBase.read accepts it.
     */
    private static class EmptyRecord extends RecordBase {
    	private EmptyRecord() {}
    }
    
    //------------------------------------------------------------------------------------------------------------------------------

    /**
     * Collects the format records of a field and registers itself with the page.
     */
    private static class FieldFormat extends RecordBase {

        /**
         * Detail records that each attach through a setter; any of them may stay null.
         */
        private FieldFormatNumberRecord numberFormat;
        private FieldFormatVisibleRecord visibility;
        private FieldFormatAlignRecord alignment;
        private FieldFormatSizeRecord size;
        private FieldFormatTextRecord textFormat;
        private FieldFormatColorRecord colorFormat;
        private FieldFormatBorderRecord borderFormat;
        private FieldFormatFont fontFormat;

        private FieldFormat() {
        }
       
    	public FieldFormatNumberRecord getNumberFormat() { return numberFormat; }
    	public void setNumberFormat (FieldFormatNumberRecord numberFormat) {
        	this.numberFormat = numberFormat;
        }
        
    	public FieldFormatVisibleRecord getVisibility() { return visibility; }
    	public void setVisibility (FieldFormatVisibleRecord visibility) {
        	this.visibility = visibility;
        }
        
    	public FieldFormatAlignRecord getAlignment () { return alignment; }
    	public void setAlignment (FieldFormatAlignRecord alignment) {
        	this.alignment = alignment;
        }
        
    	public FieldFormatSizeRecord getSize() { return size; }
    	public void setSize(FieldFormatSizeRecord size) { 
        	this.size = size;
        }        
        
    	public FieldFormatTextRecord getTextFormat() {
            return textFormat;
        }
    	public void setTextFormat (FieldFormatTextRecord textFormat) {
        	this.textFormat = textFormat;
        }
        
    	public FieldFormatColorRecord getColorFormat() {
            return colorFormat;
        }
    	public void setColorFormat (FieldFormatColorRecord colorFormat) {
        	this.colorFormat = colorFormat;
        }

        public FieldFormatBorderRecord getBorderFormat() {
            return borderFormat;
        }
        public void setBorderFormat(FieldFormatBorderRecord borderFormat) {
            this.borderFormat = borderFormat;
        }
        
        public FieldFormatFont getFontFormat() {
            return fontFormat;
        }
        public void setFontFormat(FieldFormatFont fontFormat) {
            this.fontFormat = fontFormat;
        }
        
        /**
         * Without a visibility record the format counts as visible.
         */
        public boolean isVisibleFormat() { return visibility == null || visibility.isVisible(); }
 
        /**
         * Registers first, so the detail records that follow attach to it.
         */
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            out.addFieldFormat(this);
            return true;
        }

    }

    /**
     * Clears the current formatted text, as ClearFormattedTextRecord does.
     */
    private static class ExtendedPlainRecord extends ClearFormattedTextRecord {}

    /**
     * a box, rounded box or line drawn on the page, with its border, fill and drop shadow
     */
    private static class Adornment extends RecordBase
    {
        /**
         * Border style codes per side: 0 none, 1 single, 2 double, 3 dashed, 4 dotted, as the
         * LINE_STYLE constants name them.
         */
        private int leftBorderStyle;
        private int rightBorderStyle;
        private int topBorderStyle;
        private int bottomBorderStyle;
        private boolean flagBit0;
        private boolean flagBit1;
        private boolean dropShadow;
        private boolean offsetBorders;
        private Color borderColor;
        private Color backgroundColor;
        private int lineThickness;
        private int fillStyle;
        private int shapeType;
        /**
         * Distance in twips the borders move outwards when offsetBorders is set.
         */
        private int borderOffset;
        /**
         * Corner ellipse size for rounded boxes; 0 in either gives square corners.
         */
        private int cornerWidth;
        private int cornerHeight;
        public static final int LINE_STYLE_NONE = 0;
        public static final int LINE_STYLE_SINGLE = 1;
        public static final int LINE_STYLE_DOUBLE = 2;
        public static final int LINE_STYLE_DASHED = 3;
        public static final int LINE_STYLE_DOTTED = 4;
        public static final int FILL_STYLE_0 = 0;
        public static final int FILL_STYLE_1 = 1;
        public static final int FILL_STYLE_2 = 2;
        public static final int FILL_STYLE_3 = 3;
        public static final int FILL_STYLE_4 = 4;
        public static final int FILL_STYLE_5 = 5;
        public static final int FILL_STYLE_6 = 6;
        public static final int FILL_STYLE_7 = 7;
        public static final int SHAPE_BOX = 0;
        public static final int SHAPE_ROUNDED_BOX = 1;
        public static final int SHAPE_LINE = 2;
        /**
         * Shadow depth and offset in twips.
         */
        private static final int SHADOW_SIZE = 40;
        /**
         * Dashes are 180 twips long every 240 twips, dots 30 long every 60. The drawing methods
         * use these values as literals.
         */
        private static final int DASH_PERIOD = 240;
        private static final int DASH_LENGTH = 180;
        private static final int DOT_PERIOD = 60;
        private static final int DOT_LENGTH = 30;

        private Adornment()
        {
            super();
        }

        public int getLeftBorderStyle()
        {
            return leftBorderStyle;
        }

        public int getRightBorderStyle()
        {
            return rightBorderStyle;
        }

        public int getTopBorderStyle()
        {
            return topBorderStyle;
        }

        public int getBottomBorderStyle()
        {
            return bottomBorderStyle;
        }

        public boolean isFlagBit0Set()
        {
            return flagBit0;
        }

        public boolean isFlagBit1Set()
        {
            return flagBit1;
        }

        public boolean hasDropShadow()
        {
            return dropShadow;
        }

        public Color getBorderColor()
        {
            return borderColor;
        }

        public Color getBackgroundColor()
        {
            return backgroundColor;
        }

        /**
         * returns the line thickness in twips, one pixel when none was given
         */
        public int getLineThickness(Twips twips)
        {
            if (lineThickness == 0)
                return twips.fromNPixels(1);
            return lineThickness;
        }

        /**
         * Four side styles, a flags byte, two colours, thickness, fill and shape codes, an offset
         * and four skipped values. Corner sizes and a trailing int are optional.
         */
        @Override
        public boolean read(TSLVRecord rec, ReportPage rpage)
        {
            try
            {
                leftBorderStyle = rec.readCompressedShort();
                rightBorderStyle = rec.readCompressedShort();
                topBorderStyle = rec.readCompressedShort();
                bottomBorderStyle = rec.readCompressedShort();
                // Flags: bit 2 drop shadow, bit 3 offset borders. Bits 0 and 1 are kept only for
                // their getters.
                int flags = rec.readUnsignedByte();
                flagBit0 = (flags & 1) != 0;
                flagBit1 = (flags & 2) != 0;
                dropShadow = (flags & 4) != 0;
                offsetBorders = (flags & 8) != 0;
                borderColor = rec.readColour();
                backgroundColor = rec.readColour();
                lineThickness = rec.readCompressedInt();
                fillStyle = rec.readCompressedShort();
                shapeType = rec.readCompressedShort();
                borderOffset = rec.readCompressedInt();
                rec.readCompressedInt();
                rec.readCompressedInt();
                rec.readCompressedInt();
                rec.readCompressedInt();
                if (rec.getNRemainingBytes() > 0)
                {
                    cornerWidth = rec.readCompressedInt();
                    cornerHeight = rec.readCompressedInt();
                    rpage.updatePEVersion(2048);
                    if (rec.getNRemainingBytes() > 0)
                    {
                        rec.readInt();
                        rpage.updatePEVersion(2128);
                    }
                }
            }
            catch (IOException ex)
            {
                return false;
            }
            rpage.addAdornment(this);
            return true;
        }

        /**
         * Shape 1 draws a rounded box, 2 a line, anything else a box. drawTop and drawBottom can
         * suppress those edges of a box.
         */
        public void draw(Graphics2D g2d, Twips twips, int x, int y, int width, int height, boolean drawTop, boolean drawBottom)
        {
            switch (shapeType)
            {
                case 1:
                    drawRoundedBox(g2d, twips, x, y, width, height, drawTop, drawBottom);
                    break;
                case 2:
                    drawLine(g2d, twips, x, y, width, height);
                    break;
                default:
                    drawBox(g2d, twips, x, y, width, height, drawTop, drawBottom);
                    break;
            }
        }

        private void drawBox(Graphics2D g2d, Twips twips, int x, int y, int width, int height, boolean drawTop, boolean drawBottom)
        {
            // A suppressed edge is drawn with style 0 and does not move the fill. The line
            // positions below still use the real styles.
            int topStyle = topBorderStyle;
            if (!drawTop)
                topStyle = 0;
            int bottomStyle = this.bottomBorderStyle;
            if (!drawBottom)
                bottomStyle = 0;
            // snap the box to whole pixels
            int pixelX = twips.toNPixels(x);
            int pixelY = twips.toNPixels(y);
            int pixelWidth = twips.toNPixels(x + width) - pixelX;
            int pixelHeight = twips.toNPixels(y + height) - pixelY;
            // Turning the rounded pixels back into twips aligns the box to the pixel grid before
            // the borders are offset.
            int snappedX = twips.fromNPixels(pixelX);
            int snappedY = twips.fromNPixels(pixelY);
            int snappedWidth = twips.fromNPixels(pixelWidth);
            int snappedHeight = twips.fromNPixels(pixelHeight);
            if (backgroundColor != null && fillStyle != 0)
            {
                // The fill moves outwards with the borders only when offsetBorders is set and that
                // side has a border.
                int fillLeft = applyOffset(snappedX, leftBorderStyle, -borderOffset);
                int fillTop = applyOffset(snappedY, topStyle, -borderOffset);
                int fillRight = applyOffset(snappedX + snappedWidth, rightBorderStyle, borderOffset);
                int fillBottom = applyOffset(snappedY + snappedHeight, bottomStyle, borderOffset);
                int fillPixelX = twips.toNPixels(fillLeft);
                int fillPixelY = twips.toNPixels(fillTop);
                g2d.setColor(backgroundColor);
                g2d.fillRect(fillPixelX, fillPixelY, twips.toNPixels(fillRight) - fillPixelX,
                        twips.toNPixels(fillBottom) - fillPixelY);
            }
            int thickness = getLineThickness(twips);
            // Example: snapped left 1440 with offset borders, borderOffset 20, thickness 15 and a
            // double left border gives left 1440 - 20 - 15 = 1405 and outerLeft 1405 - 20 - 15 =
            // 1370.
            int left = applyOffsetAndThickness(snappedX, leftBorderStyle, -borderOffset, -thickness);
            int outerLeft = applyDoubleLineOffset(left, leftBorderStyle, -borderOffset, -thickness);
            int top = applyOffsetAndThickness(snappedY, topBorderStyle, -borderOffset, -thickness);
            int outerTop = applyDoubleLineOffset(top, topBorderStyle, -borderOffset, -thickness);
            int right = applyOffsetAndThickness(snappedX + snappedWidth, rightBorderStyle, borderOffset, thickness);
            int outerRight = applyDoubleLineOffset(right, rightBorderStyle, borderOffset, thickness);
            int bottom = applyOffsetAndThickness(snappedY + snappedHeight, this.bottomBorderStyle, borderOffset, thickness);
            int outerBottom = applyDoubleLineOffset(bottom, this.bottomBorderStyle, borderOffset, thickness);
            if (borderColor != null)
            {
                g2d.setColor(borderColor);
                if (leftBorderStyle != 0)
                {
                    drawVerticalLine(g2d, twips, left, top, bottom, leftBorderStyle, thickness, false);
                    if (leftBorderStyle == 2)
                        drawVerticalLine(g2d, twips, outerLeft, outerTop, outerBottom, 2, thickness, false);
                }
                if (topStyle != 0)
                {
                    drawHorizontalLine(g2d, twips, left, right, top, topStyle, thickness, false);
                    if (topStyle == 2)
                        drawHorizontalLine(g2d, twips, outerLeft, outerRight, outerTop, 2, thickness, false);
                }
                if (rightBorderStyle != 0)
                {
                    drawVerticalLine(g2d, twips, right, top, bottom, rightBorderStyle, thickness, true);
                    if (rightBorderStyle == 2)
                        drawVerticalLine(g2d, twips, outerRight, outerTop, outerBottom, 2, thickness, true);
                }
                if (bottomStyle != 0)
                {
                    drawHorizontalLine(g2d, twips, left, right, bottom, bottomStyle, thickness, true);
                    if (bottomStyle == 2)
                        drawHorizontalLine(g2d, twips, outerLeft, outerRight, outerBottom, 2, thickness, true);
                }
            }
            // The shadow follows the outer edges, double lines included.
            if (dropShadow)
                drawShadow(g2d, twips, outerLeft, outerTop, outerRight - outerLeft, outerBottom - outerTop);
        }

        /**
         * draws a vertical line when the width is zero, otherwise a horizontal one
         */
        private void drawLine(Graphics2D g2d, Twips twips, int x, int y, int width, int height)
        {
            // A line without a border colour draws nothing. A zero width uses the left style,
            // anything else the top style.
            if (borderColor != null)
            {
                int thickness = getLineThickness(twips);
                g2d.setColor(borderColor);
                if (width == 0)
                    drawVerticalLine(g2d, twips, x, y, y + height, leftBorderStyle, thickness, false);
                else
                    drawHorizontalLine(g2d, twips, x, x + width, y, topBorderStyle, thickness, false);
            }
        }

        private void drawRoundedBox(Graphics2D g2d, Twips twips, int x, int y, int width, int height, boolean drawTop, boolean drawBottom)
        {
            int thickness = getLineThickness(twips);
            // One drawing pass per pixel of thickness, at least one.
            int passes = Math.max(twips.toNPixels(thickness), 1);
            int pixelX = twips.toNPixels(x);
            int pixelY = twips.toNPixels(y);
            int pixelWidth = twips.toNPixels(x + width) - pixelX;
            int pixelHeight = twips.toNPixels(y + height) - pixelY;
            int snappedX = twips.fromNPixels(pixelX);
            int snappedY = twips.fromNPixels(pixelY);
            int snappedWidth = twips.fromNPixels(pixelWidth);
            int snappedHeight = twips.fromNPixels(pixelHeight);
            int arcWidth = 0;
            int arcHeight = 0;
            int radiusX = 0;
            int radiusY = 0;
            // Corner sizes are capped at the box size, then halved into radii in twips.
            if (cornerWidth != 0 && cornerHeight != 0)
            {
                arcWidth = twips.toNPixels(Math.min(cornerWidth, snappedWidth));
                arcHeight = twips.toNPixels(Math.min(cornerHeight, snappedHeight));
                radiusX = twips.fromNPixels(arcWidth / 2);
                radiusY = twips.fromNPixels(arcHeight / 2);
            }
            if (backgroundColor != null && fillStyle != 0)
            {
                g2d.setColor(backgroundColor);
                if (arcWidth != 0 && arcHeight != 0)
                    g2d.fillRoundRect(pixelX, pixelY, pixelWidth, pixelHeight, arcWidth, arcHeight);
                else
                    g2d.fillRect(pixelX, pixelY, pixelWidth, pixelHeight);
            }
            int style = this.leftBorderStyle;
            if (borderColor != null && style != 0)
            {
                g2d.setColor(borderColor);
                // Solid and double borders with corners are drawn as nested rounded rectangles.
                // Dashed, dotted or square-cornered borders are drawn as four lines shortened by
                // the radius, plus corner arcs.
                if (arcWidth != 0 && arcHeight != 0 && style != 3 && style != 4)
                {
                    // solid rounded border: one ring per pixel of thickness
                    for (int pass = 0; pass < passes; pass++)
                    {
                        g2d.drawRoundRect(pixelX, pixelY, pixelWidth - 1, pixelHeight - 1, arcWidth, arcHeight);
                        // From the second pass on, four copies shifted by one pixel fill the gaps
                        // between rings.
                        if (pass > 0)
                        {
                            g2d.drawRoundRect(pixelX - 1, pixelY, pixelWidth, pixelHeight - 1, arcWidth, arcHeight);
                            g2d.drawRoundRect(pixelX, pixelY - 1, pixelWidth - 1, pixelHeight, arcWidth, arcHeight);
                            g2d.drawRoundRect(pixelX, pixelY, pixelWidth, pixelHeight - 1, arcWidth, arcHeight);
                            g2d.drawRoundRect(pixelX, pixelY, pixelWidth - 1, pixelHeight, arcWidth, arcHeight);
                        }
                        // Each pass moves one pixel inwards on every side.
                        pixelX++;
                        pixelY++;
                        pixelWidth -= 2;
                        pixelHeight -= 2;
                    }
                }
                else
                {
                    // Straight sides stop short of the corners by the radius only where that
                    // edge's corners are drawn.
                    int topInset = 0;
                    if (drawTop)
                        topInset = radiusY;
                    int bottomInset = 0;
                    if (drawBottom)
                        bottomInset = radiusY;
                    drawVerticalLine(g2d, twips, snappedX, snappedY + topInset, snappedY + snappedHeight - bottomInset, style, thickness,
                            false);
                    if (drawTop)
                        drawHorizontalLine(g2d, twips, snappedX + radiusX, snappedX + snappedWidth - radiusX, snappedY, style, thickness, false);
                    drawVerticalLine(g2d, twips, snappedX + snappedWidth, snappedY + topInset, snappedY + snappedHeight - bottomInset,
                            style, thickness, true);
                    if (drawBottom)
                        drawHorizontalLine(g2d, twips, snappedX + radiusX, snappedX + snappedWidth - radiusX, snappedY + snappedHeight, style,
                                thickness, true);
                    if (arcWidth > 0 && arcHeight > 0)
                    {
                        if (drawTop)
                        {
                            drawArcCorner(g2d, twips, snappedX, snappedY, style, radiusX, radiusY, false, false);
                            drawArcCorner(g2d, twips, snappedX + snappedWidth, snappedY, style, radiusX, radiusY, true, false);
                        }
                        if (drawBottom)
                        {
                            drawArcCorner(g2d, twips, snappedX, snappedY + snappedHeight, style, radiusX, radiusY, false, true);
                            drawArcCorner(g2d, twips, snappedX + snappedWidth, snappedY + snappedHeight, style, radiusX, radiusY, true,
                                    true);
                        }
                    }
                }
            }
            // A rounded box's shadow follows the snapped box, without border offsets.
            if (dropShadow)
                drawShadow(g2d, twips, snappedX, snappedY, snappedWidth, snappedHeight);
        }

        /**
         * draws a horizontal line from x1 to x2 at y; alignToEnd moves the line above y
         */
        static void drawHorizontalLine(Graphics2D g2d, Twips twips, int x1, int x2, int y, int style, int thickness, boolean alignToEnd)
        {
            // Both ends are rounded to pixels; dashes and dots then step through twips from the
            // rounded start.
            int pixelX = twips.toNPixels(x1);
            int pixelEnd = twips.toNPixels(x2);
            int pixelY = twips.toNPixels(y);
            int position = twips.fromNPixels(pixelX);
            int end = twips.fromNPixels(pixelEnd);
            switch (style)
            {
                case 1:
                case 2:
                    {
                        // Solid and double lines use the full thickness, at least one pixel.
                        // alignToEnd moves the line to end at y.
                        int lineWidth = Math.max(twips.toNPixels(thickness), 1);
                        if (alignToEnd)
                            pixelY -= lineWidth;
                        g2d.fillRect(pixelX, pixelY, pixelEnd - pixelX, lineWidth);
                        break;
                    }
                // Dashed and dotted lines are always one pixel thick.
                case 3:
                    if (alignToEnd)
                        pixelY--;
                    // Example: a dashed line from 0 to 500 twips gives dashes over 0-180, 240-420
                    // and 480-500, where the last is cut at the end.
                    while (position < end)
                    {
                        g2d.fillRect(pixelX, pixelY,
                                Math.max(twips.toNPixels(Math.min(position + 180, end) - position), 1),
                                1);
                        position += 240;
                        pixelX = twips.toNPixels(position);
                    }
                    break;
                case 4:
                    if (alignToEnd)
                        pixelY--;
                    while (position < end)
                    {
                        g2d.fillRect(pixelX, pixelY,
                                Math.max(twips.toNPixels(Math.min(position + 30, end) - position), 1), 1);
                        position += 60;
                        pixelX = twips.toNPixels(position);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * draws a vertical line from y1 to y2 at x; alignToEnd moves the line left of x
         */
        static void drawVerticalLine(Graphics2D g2d, Twips twips, int x, int y1, int y2, int style, int thickness, boolean alignToEnd)
        {
            int pixelX = twips.toNPixels(x);
            int pixelY = twips.toNPixels(y1);
            int pixelEnd = twips.toNPixels(y2);
            int position = twips.fromNPixels(pixelY);
            int end = twips.fromNPixels(pixelEnd);
            switch (style)
            {
                case 1:
                case 2:
                    {
                        // The same rules as drawHorizontalLine, turned through 90 degrees.
                        int lineWidth = Math.max(twips.toNPixels(thickness), 1);
                        if (alignToEnd)
                            pixelX -= lineWidth;
                        g2d.fillRect(pixelX, pixelY, lineWidth, pixelEnd - pixelY);
                        break;
                    }
                case 3:
                    if (alignToEnd)
                        pixelX--;
                    while (position < end)
                    {
                        g2d.fillRect(pixelX, pixelY, 1,
                                Math.max(twips.toNPixels(Math.min(position + 180, end) - position), 1));
                        position += 240;
                        pixelY = twips.toNPixels(position);
                    }
                    break;
                case 4:
                    if (alignToEnd)
                        pixelX--;
                    while (position < end)
                    {
                        g2d.fillRect(pixelX, pixelY, 1,
                                Math.max(twips.toNPixels(Math.min(position + 30, end) - position), 1));
                        position += 60;
                        pixelY = twips.toNPixels(position);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * draws one rounded corner; right and bottom select which corner of the box it is
         */
        static void drawArcCorner(Graphics2D g2d, Twips twips, int x, int y, int style, int radiusX, int radiusY, boolean right, boolean bottom)
        {
            int arcWidth = twips.toNPixels(radiusX * 2);
            int arcHeight = twips.toNPixels(radiusY * 2);
            int pixelX = twips.toNPixels(x);
            if (right)
                pixelX -= arcWidth;
            int pixelY = twips.toNPixels(y);
            if (bottom)
                pixelY -= arcHeight;
            // Java arcs start at three o'clock and run anticlockwise, so the top-left corner
            // starts at 90, top-right at 0, bottom-left at 180 and bottom-right at 270.
            int startAngle = right ? bottom ? 270 : 0 : bottom ? 180 : 90;
            switch (style)
            {
                case 1:
                case 2:
                    g2d.drawArc(pixelX, pixelY, arcWidth - 1, arcHeight - 1, startAngle, 90);
                    break;
                case 3:
                    // A dashed corner is one 38-degree dash in the middle of the 90-degree arc.
                    g2d.drawArc(pixelX, pixelY, arcWidth - 1, arcHeight - 1, startAngle + 26, 38);
                    break;
                case 4:
                    // A dotted corner is four 8-degree dots, 20 degrees apart.
                    for (int dot = 0; dot < 4; dot++)
                        g2d.drawArc(pixelX, pixelY, arcWidth - 1, arcHeight - 1, startAngle + 11 + dot * 20, 8);
                    break;
                default:
                    break;
            }
        }

        /**
         * Moves an edge only when that side has a border and offsetBorders is set.
         */
        private int applyOffset(int value, int style, int offset)
        {
            if (style != 0 && offsetBorders)
                value += offset;
            return value;
        }

        /**
         * Adds the thickness for any bordered side, and the offset too when offsetBorders is set.
         */
        private int applyOffsetAndThickness(int value, int style, int offset, int thickness)
        {
            if (style != 0)
            {
                if (offsetBorders)
                    value += offset;
                value += thickness;
            }
            return value;
        }

        /**
         * moves the position of the second line of a double border
         */
        private int applyDoubleLineOffset(int value, int style, int offset, int thickness)
        {
            // Only double borders get a second line, a further offset and thickness out.
            if (style == 2)
                value += offset + thickness;
            return value;
        }

        /**
         * Draws a strip below the box and one to its right, each 40 twips deep and shifted 40
         * twips along, in the border colour. Without a border colour there is no shadow.
         */
        private void drawShadow(Graphics2D g2d, Twips twips, int x, int y, int width, int height)
        {
            if (borderColor != null)
            {
                g2d.setColor(borderColor);
                g2d.fillRect(twips.toNPixels(x + 40), twips.toNPixels(y + height), twips.toNPixels(width),
                        twips.toNPixels(40));
                g2d.fillRect(twips.toNPixels(x + width), twips.toNPixels(y + 40), twips.toNPixels(40),
                        twips.toNPixels(height));
            }
        }

        /**
         * returns whether the drawn area, borders and shadow included, intersects the rectangle
         */
        public boolean intersects(Twips twips, int x, int y, int width, int height, Rectangle rectangle)
        {
            // Without a border colour the plain box is tested, since then no border or shadow is
            // drawn.
            int thickness = getLineThickness(twips);
            if (borderColor != null)
            {
                int outerLeft = applyDoubleLineOffset(applyOffsetAndThickness(x, leftBorderStyle, -borderOffset, -thickness),
                        leftBorderStyle, -borderOffset, -thickness);
                int outerTop = applyDoubleLineOffset(applyOffsetAndThickness(y, topBorderStyle, -borderOffset, -thickness),
                        topBorderStyle, -borderOffset, -thickness);
                int outerRight = applyDoubleLineOffset(applyOffsetAndThickness(x + width, rightBorderStyle, borderOffset, thickness),
                        rightBorderStyle, borderOffset, thickness);
                int outerBottom = applyDoubleLineOffset(applyOffsetAndThickness(y + height, bottomBorderStyle, borderOffset, thickness),
                        bottomBorderStyle, borderOffset, thickness);
                x = outerLeft;
                y = outerTop;
                width = outerRight - outerLeft;
                height = outerBottom - outerTop;
                if (dropShadow)
                {
                    width += 40;
                    height += 40;
                }
            }
            return y < rectangle.y + rectangle.height && y + height > rectangle.y && x < rectangle.x + rectangle.width
                    && x + width > rectangle.x;
        }
    }


    /**
     * Piece of a grid line of the current cross-tab, clipped to the cross-tab's right and bottom
     * edges.
     */
    private static class RenderBlock extends RecordBase
    {

        private int left;

        @Override
        public int getX()
        {
            return left;

        }

        private int top;

        @Override
        public int getY()
        {
            return top;

        }

        private int width;

        @Override
        public int getWidth()
        {
            return width;

        }

        private int height;

        @Override
        public int getHeight()
        {
            return height;

        }

        private GridLine gridLine;

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            reportpage.updatePEVersion(2048);
            CrossTab crosstab = reportpage.getCurCrossTab();
            try
            {
                left = tslvrecord.readCompressedInt();
                top = tslvrecord.readCompressedInt();
                width = tslvrecord.readCompressedInt() - left;
                height = tslvrecord.readCompressedInt() - top;
                gridLine = reportpage.getNthGridLine(tslvrecord.readCompressedShort());
                // Example: a cross-tab from x 0 with width 5000 and a piece from 4800 with width
                // 400: the width is cut to 200.
                if (left + width > crosstab.getX() + crosstab.getWidth())
                {
                    width = (crosstab.getX() + crosstab.getWidth()) - left;
                }
                if (top + height > crosstab.getY() + crosstab.getHeight())
                {
                    height = (crosstab.getY() + crosstab.getHeight()) - top;
                }
            }
            catch (IOException _ex)
            {
                return false;
            }
            crosstab.addOverlay(this);
            return true;
        }

        /**
         * A piece narrower than it is tall draws a vertical line, otherwise a horizontal one; the
         * short side is the line thickness.
         */
        @Override
        public void render(Graphics2D graphics2d, Twips twips, int i, int j, Rectangle rectangle)
        {
            graphics2d.setColor(gridLine.getColour());
            int k = i + left;
            int l = j + top;
            if (twips.toNPixels(Math.min(width, height)) < 1)
            {
                int i1 = 1;
            }
            if (width < height)
            {
                Adornment.drawVerticalLine(graphics2d, twips, k, l, l + height, gridLine.getLineStyle(), width,
                        false);
            }
            else
            {
                Adornment.drawHorizontalLine(graphics2d, twips, k, k + width, l, gridLine.getLineStyle(), height,
                        false);
            }
        }

        private RenderBlock()
        {
        }

    }

    /**
     * Field object with a title, a tool tip and a marker, all required.
     */
    private static class SectionFormatRecord extends FieldRecord2
    {

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            if (!super.read(tslvrecord, reportpage))
            {
                return false;
            }
            reportpage.updatePEVersion(2048);
            try
            {
                title = tslvrecord.readUTF8String();
                toolTip = tslvrecord.readUTF8String();
                if (readMarker(tslvrecord, reportpage))
                {
                    return true;
                }
                return false;
            }
            catch (IOException _ex)
            {
                return false;
            }
        }

        private SectionFormatRecord()
        {
        }

    }

    /**
     * Placeholder object set up without FieldRecord2.read: always clickable, with no format,
     * adornment or report object, so its title is its only text.
     */
    private static class LoadingPlaceholder extends FieldRecord2
    {

        private CoreStrings strings;

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            reportpage.updatePEVersion(2048);
            strings = reportpage.getCoreStrings();
            try
            {
                leftEdge = false;
                rightEdge = false;
                clickable = true;
                objectFormat = null;
                adornment = null;
                reportObject = null;
                left = tslvrecord.readCompressedInt();
                top = tslvrecord.readCompressedInt();
                setWidth(tslvrecord.readCompressedInt());
                setHeight(tslvrecord.readCompressedInt());
                title = tslvrecord.readUTF8String();
            }
            catch (IOException _ex)
            {
                return false;
            }
            // Needs a current section, which the placeholder joins.
            reportpage.getCurSection().addObject(this);
            return true;
        }

        @Override
        public void render(Graphics2D graphics2d, Twips twips, int i, int j, Rectangle rectangle)
        {
            int k = twips.toNPixels(i + getX());
            int l = twips.toNPixels(j + getY());
            graphics2d.setColor(Color.lightGray);
            graphics2d.drawRect(k, l, twips.toNPixels(i + getX() + getWidth()) - k,
                    twips.toNPixels(j + getY() + getHeight()) - l);
            graphics2d.setFont(new Font("Dialog", 2, 10));
            graphics2d.drawString(strings.loading, k + 5, l + 15);
        }

        private LoadingPlaceholder()
        {
        }

    }

    /**
     * Printer, port and paper names, plus the paper size in twips, chosen from a table by paper
     * code or taken from the record.
     */
    private static class PrinterInfo extends RecordBase
    {

        private String printerName;
        private String portName;
        private String paperSizeName;
        private boolean landscape;

        public boolean isLandscape()
        {
            return landscape;
        }

        private int paperWidth;

        public int getPaperWidth()
        {
            return paperWidth;
        }

        private int paperHeight;

        public int getPaperHeight()
        {
            return paperHeight;
        }

        private static final int ORIENTATION_LANDSCAPE = 1;

        private static final int ORIENTATION_PORTRAIT = 2;

        /**
         * Paper sizes in twips, indexed by the paper code from the record. Null entries, index 0
         * among them, fall back to the size the record gives.
         */
        private static final Dimension PAPER_SIZES[] = {
                null,
                inchesToDimension(8.5D, 11D),
                inchesToDimension(8.5D, 11D),
                inchesToDimension(11D, 17D),
                inchesToDimension(17D, 11D),
                inchesToDimension(8.5D, 14D),
                inchesToDimension(5.5D, 8.5D),
                inchesToDimension(7.25D, 10.5D),
                cmToDimension(29.7D, 42D),
                cmToDimension(21D, 29.7D),
                cmToDimension(21D, 29.7D),
                cmToDimension(14.8D, 21D),
                cmToDimension(25D, 35.4D),
                cmToDimension(18.2D, 25.7D),
                inchesToDimension(8.5D, 13D),
                cmToDimension(21.5D, 27.5D),
                inchesToDimension(10D, 14D),
                inchesToDimension(11D, 17D),
                inchesToDimension(8.5D, 11D),
                inchesToDimension(3.875D, 8.875D),
                inchesToDimension(4.125D, 9.5D),
                inchesToDimension(4.5D, 10.375D),
                inchesToDimension(4.75D, 11D),
                inchesToDimension(5D, 11.5D),
                inchesToDimension(17D, 22D),
                inchesToDimension(22D, 34D),
                inchesToDimension(34D, 44D),
                cmToDimension(11D, 22D),
                cmToDimension(16.2D, 22.9D),
                cmToDimension(32.4D, 45.8D),
                cmToDimension(22.9D, 32.4D),
                cmToDimension(11.4D, 16.2D),
                cmToDimension(11.4D, 22.9D),
                cmToDimension(25D, 35.3D),
                cmToDimension(17.6D, 25D),
                cmToDimension(17.6D, 12.5D),
                cmToDimension(11D, 23D),
                inchesToDimension(3.875D, 7.5D),
                inchesToDimension(3.625D, 6.5D),
                inchesToDimension(14.875D, 11D),
                inchesToDimension(8.5D, 12D),
                inchesToDimension(8.5D, 13D),
                cmToDimension(25D, 35.3D),
                cmToDimension(10D, 14.8D),
                inchesToDimension(9D, 11D),
                inchesToDimension(10D, 11D),
                inchesToDimension(15D, 11D),
                cmToDimension(22D, 22D),
                null,
                null,
                inchesToDimension(9.5D, 15D),
                inchesToDimension(8.5D, 13D),
                inchesToDimension(11.69D, 18D),
                inchesToDimension(9.27D, 12.69D),
                inchesToDimension(8.5D, 11D),
                cmToDimension(21D, 29.7D),
                inchesToDimension(9.5D, 12D),
                cmToDimension(22.7D, 35.6D),
                cmToDimension(30.5D, 48.7D),
                inchesToDimension(8.5D, 12.69D),
                cmToDimension(21D, 33D),
                cmToDimension(14.8D, 21D),
                cmToDimension(18.2D, 25.7D),
                cmToDimension(32.2D, 44.5D),
                cmToDimension(17.4D, 23.5D),
                cmToDimension(20.1D, 27.6D),
                cmToDimension(42D, 59.4D),
                cmToDimension(29.7D, 42D),
                cmToDimension(32.2D, 44.5D),
                cmToDimension(20D, 14.8D),
                cmToDimension(10.5D, 14.8D),
                cmToDimension(24D, 33.2D),
                cmToDimension(21.6D, 27.7D),
                cmToDimension(12D, 23.5D),
                cmToDimension(9D, 20.5D),
                inchesToDimension(11D, 8.5D),
                cmToDimension(42D, 29.7D),
                cmToDimension(29.7D, 21D),
                cmToDimension(21D, 14.8D),
                cmToDimension(36.4D, 25.7D),
                cmToDimension(25.7D, 18.2D),
                cmToDimension(14.8D, 10D),
                cmToDimension(14.8D, 20D),
                cmToDimension(14.8D, 10.5D),
                cmToDimension(33.2D, 24D),
                cmToDimension(27.7D, 21.6D),
                cmToDimension(23.5D, 12D),
                cmToDimension(20.5D, 9D),
                cmToDimension(12.8D, 18.2D),
                cmToDimension(18.2D, 12.8D),
                inchesToDimension(12D, 11D),
                cmToDimension(10.5D, 23.5D),
                cmToDimension(23.5D, 10.5D),
                cmToDimension(14.6D, 21.5D),
                cmToDimension(97D, 15.1D),
                cmToDimension(97D, 15.1D),
                cmToDimension(10.2D, 16.5D),
                cmToDimension(10.2D, 17.6D),
                cmToDimension(12.5D, 17.6D),
                cmToDimension(11D, 20.8D),
                cmToDimension(11D, 22D),
                cmToDimension(12D, 23D),
                cmToDimension(16D, 23D),
                cmToDimension(12D, 30.9D),
                cmToDimension(22.9D, 32.4D),
                cmToDimension(32.4D, 45.8D),
                cmToDimension(21.5D, 14.6D),
                cmToDimension(15.1D, 97D),
                cmToDimension(15.1D, 97D),
                cmToDimension(16.5D, 10.2D),
                cmToDimension(17.6D, 10.2D),
                cmToDimension(17.6D, 12.5D),
                cmToDimension(20.8D, 11D),
                cmToDimension(22D, 11D),
                cmToDimension(23D, 12D),
                cmToDimension(23D, 16D),
                cmToDimension(30.9D, 12D),
                cmToDimension(32.4D, 22.9D),
                cmToDimension(45.8D, 32.4D) };

            /**
             * The two record sizes are in tenths of a millimetre: 566.929 twips per centimetre
             * divided by 100, so 2100 becomes 11905 twips.
             */
            @Override
            public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            reportpage.updatePEVersion(1792);
            try
            {
                printerName = tslvrecord.readUTF8String();
                portName = tslvrecord.readUTF8String();
                paperSizeName = tslvrecord.readUTF8String();
                landscape = tslvrecord.readUnsignedShort() == 1;
                int i = tslvrecord.readUnsignedShort();
                paperHeight = (int) ((((double) tslvrecord.readUnsignedShort()) * 566.92913385826772D) / 100D);
                paperWidth = (int) ((((double) tslvrecord.readUnsignedShort()) * 566.92913385826772D) / 100D);
                Dimension dimension = null;
                if (i >= 0 && i < PAPER_SIZES.length)
                {
                    dimension = PAPER_SIZES[i];
                }
                // Without a table entry, the record's size is used when both sides are nonzero,
                // and 8.5 by 11 inches otherwise.
                if (dimension == null)
                {
                    if (paperWidth != 0 && paperHeight != 0)
                    {
                        dimension = new Dimension(paperWidth, paperHeight);
                    }
                    else
                    {
                        dimension = inchesToDimension(8.5D, 11D);
                    }
                }
                // Landscape keeps the shorter side as the width; otherwise the longer side becomes
                // the width. Example: 12240 by 15840 gives width 15840 and height 12240 when
                // landscape is false.
                if (landscape)
                {
                    paperWidth = Math.min(dimension.width, dimension.height);
                    paperHeight = Math.max(dimension.width, dimension.height);
                }
                else
                {
                    paperWidth = Math.max(dimension.width, dimension.height);
                    paperHeight = Math.min(dimension.width, dimension.height);
                }
            }
            catch (IOException _ex)
            {
                return false;
            }
            reportpage.setPrinterInformation(this);
            return true;
        }

        /**
         * 1440 twips per inch: 8.5 inches gives 12240.
         */
        private static Dimension inchesToDimension(double d, double d1)
        {
            return new Dimension((int) (d * 1440D), (int) (d1 * 1440D));
        }

        /**
         * 566.929 twips per centimetre: 21 cm gives 11905.
         */
        private static Dimension cmToDimension(double d, double d1)
        {
            return new Dimension((int) (d * 566.92913385826772D), (int) (d1 * 566.92913385826772D));
        }

        private PrinterInfo()
        {
        }

    }

    /**
     * Has no payload; RecordBase.read accepts it.
     */
    private static class SpacerRecord2 extends RecordBase
    {

        private SpacerRecord2()
        {
        }

    }

    /**
     * Placeholder kind of image that holds a metafile. It counts as renderable only when the
     * metafile says it can be rendered.
     */
    private static class MetafileImage extends BitmapPlaceholder
    {

        @Override
        boolean readPayload(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            reportpage.updatePEVersion(2336);
            try
            {
                Object obj = null;
                // The rest of the record is the metafile.
                metafile = new Metafile(tslvrecord.readRemainingBytes());
                loaded = metafile.canBeRendered();
            }
            catch (IOException _ex)
            {
                return false;
            }
            return true;
        }

        private void saveImage(String s, byte abyte0[])
        {
            try
            {
                OutputStream outputstream = new FileOutputStream(s);
                outputstream.write(abyte0);
                outputstream.close();
            }
            catch (Exception _ex)
            {
                System.err.println("Exception saving image #" + imageId + ":");
                _ex.printStackTrace();
            }
        }

        private Metafile metafile;

        /**
         * Draws on a copy of the graphics, so the antialias hint and any state the metafile sets
         * stay off the caller's graphics. Any other Throwable is printed and drawing goes on,
         * while ThreadDeath is rethrown.
         */
        @Override
        public void paint(Graphics2D graphics2d, Twips twips, int i, int j, int k, int l)
        {
            int i1 = twips.toNPixels(i);
            int j1 = twips.toNPixels(j);
            int k1 = twips.toNPixels(i + k) - i1;
            int l1 = twips.toNPixels(j + l) - j1;
            if (metafile == null)
            {
                graphics2d.setColor(Color.lightGray);
                graphics2d.drawRect(i1, j1, k1, l1);
                graphics2d.setFont(new Font("Dialog", 2, 10));
                graphics2d.drawString("Metafile", i1 + 5, j1 + 15);
            }
            else
            {
                Graphics2D graphics2d1 = (Graphics2D) graphics2d.create();
                graphics2d1.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                try
                {
                    metafile.renderAnisotropically(graphics2d1, new Rectangle(i1, j1, k1, l1));
                }
                catch (ThreadDeath threaddeath)
                {
                    throw threaddeath;
                }
                catch (Throwable throwable)
                {
                    System.err.println("Exception rendering metafile #" + imageId + ":");
                    throwable.printStackTrace();
                }
                finally
                {
                    graphics2d1.dispose();
                }
            }
        }

        private MetafileImage()
        {
        }

    }

    /**
     * Image decoded by the AWT toolkit from raw bytes; EmbeddedImageA and EmbeddedImageB share it.
     */
    private static class ByteImage extends CachedImage
    {

        @Override
        protected Image loadImage()
        {
            if (imageBytes == null)
            {
                return null;
            }
            // Blocks until decoding ends, so the size read next is known. An error gives null and
            // leaves the size unchanged.
            Image image = waitForImage(Toolkit.getDefaultToolkit().createImage(imageBytes));
            if (image != null)
            {
                imageWidth = image.getWidth(this);
                imageHeight = image.getHeight(this);
            }
            return image;
        }

        @Override
        boolean readPayload(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            reportpage.updatePEVersion(2816);
            try
            {
                // The rest of the record is the encoded image.
                imageBytes = tslvrecord.readRemainingBytes();
            }
            catch (IOException _ex)
            {
                return false;
            }
            return true;
        }

        // Blocks until the image has fully loaded (0x20), failed (0x40) or was aborted (0x80)
        private Image waitForImage(Image image)
        {
            // Returns the image only when loading completed; an error or abort gives null. The
            // observer and the loop below share the ByteImage monitor, so the observer cannot notify
            // between checkImage and wait: it cannot enter until wait releases the lock.
            ImageObserver imageobserver = new ImageObserver()
            {

                @Override
                public boolean imageUpdate(Image image1, int k, int l, int i1, int j1, int k1)
                {
                    synchronized (ByteImage.this)
                    {
                        // 0xe0 is ALLBITS | ERROR | ABORT, the states that end the wait below.
                        if ((k & 0xe0) != 0)
                        {
                            ByteImage.this.notify();
                        }
                    }
                    return true;
                }

            };
            int i;
            if (!Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, imageobserver))
            {
                synchronized (this)
                {
                    do
                    {
                        i = Toolkit.getDefaultToolkit().checkImage(image, -1, -1, imageobserver);
                        if ((i & 0x20) != 0)
                        {
                            return image;
                        }
                        // Neither complete, failed nor aborted yet, so sleep until the observer
                        // signals, or a second at most, as an update may have been missed.
                        if ((i & 0xc0) == 0)
                        {
                            try
                            {
                                wait(1000);
                            }
                            catch (InterruptedException _ex)
                            {
                            }
                            continue;
                        }
                        return null;
                    }
                    while (true);
                }
            }
            // Reached when prepareImage reported the image ready; a final check confirms it.
            if ((Toolkit.getDefaultToolkit().checkImage(image, -1, -1, imageobserver) & 0x20) != 0)
            {
                return image;
            }
            else
            {
                return null;
            }
        }

        private byte imageBytes[];

        private ByteImage()
        {
            imageBytes = null;
        }

    }

    /**
     * Bitmap decoded by DeviceIndependentBitmap from the record's bytes. SlotTable ranks it lowest
     * among images.
     */
    private static class DibImage extends CachedImage
    {

        @Override
        protected Image loadImage()
        {
            try
            {
                if (imageData == null)
                {
                    return null;
                }
                // A failed decode throws IOException, which gives null.
                DeviceIndependentBitmap deviceindependentbitmap = new DeviceIndependentBitmap(imageData);
                if (deviceindependentbitmap == null)
                {
                    return null;
                }
                imageWidth = deviceindependentbitmap.getWidth();
                imageHeight = deviceindependentbitmap.getHeight();
                return deviceindependentbitmap.getImage();
            }
            catch (IOException _ex)
            {
                return null;
            }
        }

        @Override
        boolean readPayload(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            try
            {
                imageData = tslvrecord.readRemainingBytes();
            }
            catch (IOException _ex)
            {
                return false;
            }
            return true;
        }

        private byte imageData[];

        private DibImage()
        {
            imageData = null;
        }

    }

    /**
     * Image loaded on demand and kept through a SoftReference, so the garbage collector may drop
     * it and fetchImage then reloads it from the stored bytes.
     */
    private static abstract class CachedImage extends ImageItem
    {

        /**
         * Reuses the cached image while the reference still holds it; a failed load is not cached
         * and is tried again next time.
         */
        private Image fetchImage()
        {
            if (cachedImage != null)
            {
                Object obj = cachedImage.get();
                if (obj != null)
                {
                    return (Image) obj;
                }
            }
            Image image = loadImage();
            if (image != null)
            {
                cachedImage = new SoftReference(image);
            }
            return image;
        }

        protected abstract Image loadImage();

        /**
         * Draws the image scaled to the box in pixels with the quality hint, then restores the
         * caller's hint. This object is the image observer, so a late update reaches
         * ImageItem.imageUpdate.
         */
        @Override
        public void paint(Graphics2D graphics2d, Twips twips, int i, int j, int k, int l)
        {
            Image image = fetchImage();
            if (image != null)
            {
                int i1 = twips.toNPixels(i);
                int j1 = twips.toNPixels(j);
                int l1 = twips.toNPixels(i + k) - i1;
                int k1 = twips.toNPixels(j + l) - j1;
                Object obj1 = graphics2d.getRenderingHint(RenderingHints.KEY_RENDERING);
                if (obj1 == null)
                {
                    obj1 = RenderingHints.VALUE_RENDER_DEFAULT;
                }
                graphics2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                graphics2d.drawImage(image, i1, j1, l1, k1, this);
                graphics2d.setRenderingHint(RenderingHints.KEY_RENDERING, obj1);
            }
        }

        SoftReference cachedImage;

        int imageWidth;

        int imageHeight;

        private CachedImage()
        {
            cachedImage = null;
        }

    }

    /**
     * Image record: reads its id and payload, then adds itself to the current image report's
     * SlotTable.
     */
    private static abstract class ImageItem extends RecordBase implements ImageObserver
    {

        /**
         * Needs a current image report set by ImageIndexRecord. Observers are told only when the
         * slot now resolves to this item, so a lower-ranked image that lost its slot does not
         * cause a redraw.
         */
        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            page = reportpage;
            imageReport = page.getCurImageReport();
            try
            {
                imageId = tslvrecord.readCompressedShort();
            }
            catch (IOException _ex)
            {
                return false;
            }
            if (!readPayload(tslvrecord, reportpage))
            {
                return false;
            }
            imageReport.addProperty(this);
            if (imageReport.getProperty(imageId) == this)
            {
                page.updateObservers();
            }
            return true;
        }

        abstract boolean readPayload(TSLVRecord tslvrecord, ReportPage reportpage);

        public abstract void paint(Graphics2D graphics2d, Twips twips, int i, int j, int k, int l);

        public int getImageId()
        {
            return imageId;
        }

        /**
         * Redraws once the image is complete; returning true keeps updates coming.
         */
        @Override
        public boolean imageUpdate(Image image, int i, int j, int k, int l, int i1)
        {
            if ((i & 0x20) != 0)
            {
                page.updateObservers();
            }
            return true;
        }

        private Report imageReport;

        ReportPage page;

        int imageId;

        private ImageItem()
        {
        }

    }

    /**
     * Turns the graphics for text drawn at a rotation inside a box given in pixels, and turns it
     * back. The text is laid out along the box's height (see FormattedText.setWidth), so a
     * rotation of 90 runs it from the bottom-left corner upwards and a rotation of 270 from the
     * top-right corner downwards.
     */
    private static class ClipPainter
    {
        private final AffineTransform savedTransform;

        ClipPainter(Graphics2D graphics2D, int rotation, int pixelX, int pixelY, int pixelWidth, int pixelHeight)
        {
            // Saved so that end can put the transform back.
            savedTransform = graphics2D.getTransform();
            // For 270, a point at (pixelX + d, pixelY) ends at (pixelX + pixelWidth, pixelY + d),
            // so text runs down the right edge. For other rotations it ends at (pixelX, pixelY +
            // pixelHeight - d), running up the left edge.
            if (rotation == 270)
            {
                graphics2D.translate(pixelX + pixelWidth, pixelY);
                graphics2D.rotate(Math.PI / 2);
            }
            else
            {
                graphics2D.translate(pixelX, pixelY + pixelHeight);
                graphics2D.rotate(-Math.PI / 2);
            }
            // Moving the origin back by the box corner lets callers keep drawing at their
            // unrotated pixel coordinates.
            graphics2D.translate(-pixelX, -pixelY);
        }

        void end(Graphics2D graphics2D)
        {
            graphics2D.setTransform(savedTransform);
        }

        /**
         * Same as end; BorderedRecord calls this name.
         */
        void restore(Graphics2D graphics2D)
        {
            end(graphics2D);
        }
    }
}

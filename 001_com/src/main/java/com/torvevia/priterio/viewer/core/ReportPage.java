package com.torvevia.priterio.viewer.core;
import com.dranetor.Utilities.HexString;
import com.dranetor.Utilities.Twips;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Consumes the records of one page and collects what they build. Every query delegates to the main
 * page record once setMainPage has run; before that, each query returns null, 0, 1 or false
 * instead of throwing.
 */
public class ReportPage extends EMWriter
{
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_DUMP = false;
  public static final int canDrillDownOnNothing = 0;
  public static final int canDrillDownOnGroup = 1;
  public static final int canDrillDownOnGroupBackground = 2;
  public static final int canDrillDownOnChart = 3;
  public static final int canDrillDownOnMap = 4;
  public static final int canDrillDownOnSubreport = 5;
  public static final int canDrillDownOnOnDemandSubreport = 6;
    private ReportDocument document;
    private int pageNOffset;
    private boolean hasContent;
    private MainPageRecord mainPage;
    private PrinterInfo printerInformation;
    /**
     * Holds the Report objects added by addReport.
     */
    private Vector formattedTexts = new Vector();
    /**
     * Holds the Page objects added by addPage.
     */
    private Vector lineObjects = new Vector();
    private Vector objectFormats = new Vector();
    private Vector fieldFormats = new Vector();
    /**
     * Holds the FontColour objects added by addFontColour.
     */
    private Vector fieldFormats2 = new Vector();
    private Vector adornments = new Vector();
    /**
     * Holds the GridLine objects added by addGridLine.
     */
    private Vector fieldList = new Vector();
    private AreaRecord currentSection;
    private ODSubreport curODSubreport;
    private FormattedText curFormattedText;
    private CrossTab curCrossTab;
    private Report curImage;
    /**
     * Set once a placeholder that cannot render is seen; backs isMissingNeededBitmap.
     */
    private boolean hasDocument = false;
    private Vector disposables = new Vector();
    private int counter = 0;
    private static final int DEFAULT_WIDTH = 225;
    private static final int DEFAULT_HEIGHT = 345;

    public ReportPage(ReportClient reportClient, JobObserver jobObserver, ReportDocument reportDocument, ReportChannel reportChannel, int pageNOffset, boolean hasContent)
  {
    super("ReportPage", reportClient, jobObserver, reportChannel);
    this.document = reportDocument;
    this.pageNOffset = pageNOffset;
    this.hasContent = hasContent;
  }

  @Override
  public String toString()
  {
        // Shows the page number and three status codes, each i, c or ?. Before the main page
        // arrives, it shows only <?>.
        return mainPage == null ? "<?>" : "<" + getPageN() + ", " + (hasPlaceholders() ? "i" : hasContent() ? "c" : "?") + ", " + (isMissingPageCount() ? "i" : hasContent() ? "c" : "?") + ", " + (isMissingNeededBitmap() ? "i" : isFinished() ? "c" : "?") + ">";
  }

  @Override
  public boolean hasContent()
  {
        // Content also requires the main page record; the base state alone is not enough.
        return super.hasContent() && mainPage != null;
  }

  public void draw(Graphics2D g2d, Twips clipRect, int publicPageNOffset, int pageXOffset, Rectangle lastSectionBounds)
  {
        if(mainPage == null)
    {
      return;
    }
        else
    {
            mainPage.draw2(g2d, clipRect, publicPageNOffset, pageXOffset, lastSectionBounds);
      return;
    }
  }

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

  public Dimension getPageSize()
  {
        if(mainPage == null)
    {
      return null;
    }
        else
    {
            // Width is the left offset plus the content width plus the right margin. For example,
            // 720 + 10800 + 720 = 12240.
            return new Dimension(mainPage.getLeft() + mainPage.getWidth() + mainPage.getRightMargin(), mainPage.getTop() + mainPage.getHeight() + mainPage.getBottomMargin());
    }
  }

  public Insets getPageMargins()
  {
        if(mainPage == null)
    {
      return null;
    }
        else
    {
            // The AWT Insets order is top, left, bottom, right.
            return new Insets(mainPage.getTop(), mainPage.getLeft(), mainPage.getBottomMargin(), mainPage.getRightMargin());
    }
  }

  public boolean isPortraitOrientation()
  {
        return this.mainPage.isFitsExtent();
  }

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

  public Insets getDesingMargins()
  {
    Insets designMarginsInTwips = getDesignMarginsInTwips();
    if(designMarginsInTwips == null)
    {
      return null;
    }
    else
    {
      // Converts the twip margins to pixels. A missing main page gives null.
      return Twip.toNPixels(null, designMarginsInTwips);
    }
  }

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

  @Override
  public int getPageN()
  {
    // For example, offset 10 and document page 3 give page 13. With no main page, getDocPageN is
    // 1, so the result is offset + 1.
    return pageNOffset + getDocPageN();
  }

  public int getLastPageN()
  {
    return pageNOffset + getLastDocPageN();
  }

  public boolean isLastPage()
  {
    // Uses the constructor flag, not hasContent(), so a page built without content is never the
    // last page.
    return hasContent && isLastDocPage();
  }

  public boolean isLastPageNKnown()
  {
    return hasContent && isLastDocPageNKnown();
  }

  public boolean isMissingPageCount()
  {
    return mainPage != null && mainPage.isKeepTogether();
  }

  public boolean hasPlaceholders()
  {
    return mainPage != null && mainPage.isVisible2();
  }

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

  public boolean isLastDocPage()
  {
    return mainPage != null && mainPage.isWrapText();
  }

  public boolean isLastDocPageNKnown()
  {
    return mainPage != null && mainPage.isFitToPage();
  }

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

  public Rectangle findString(String searchString, int nThOccurrance)
  {
    if(mainPage == null)
    {
      return null;
    }
    else
    {
      // The count is passed in a one-element array, so nothing the callee does to it reaches the
      // caller's argument.
      int ai[] = new int[1];
      ai[0] = nThOccurrance;
      return mainPage.findTextBounds(searchString, ai);
    }
  }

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

  public int getDrillDownType(Point point)
  {
    if(mainPage == null)
    {
      // 0 is canDrillDownOnNothing.
      return 0;
    }
    else
    {
      return mainPage.getHitType(point.x, point.y);
    }
  }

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
    // Post-increment: the first call returns 0.
    return counter++;
  }

  public void buildReportFieldList(Hashtable hashtable)
  {
    // Only the first report's named values are collected; with no reports, the table is left
    // untouched.
    if(getNReports() > 0)
    {
      getNthReport(0).collectNamedValues(hashtable);
    }
  }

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

  public void setMainPage(MainPageRecord mainPage)
  {
    this.mainPage = mainPage;
  }

  public void setPrinterInformation(PrinterInfo printerInformation)
  {
    this.printerInformation = printerInformation;
  }

  public void addReport(Report report)
  {
    formattedTexts.addElement(report);
  }

  public Report getCurReport()
  {
    // lastElement throws NoSuchElementException when no report has been added. getCurPage and
    // getCurFieldFormat behave the same way.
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

  public void addPage(Page page)
  {
    lineObjects.addElement(page);
  }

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

  public FieldFormat getCurFieldFormat()
  {
    return (FieldFormat) fieldFormats.lastElement();
  }

  public void addFontColour(FontColour fontColour)
  {
    fieldFormats2.addElement(fontColour);
  }

  public int getNFontColours()
  {
    return fieldFormats2.size();
  }

  public FontColour getNthFontColour(int index)
  {
    return (FontColour) fieldFormats2.elementAt(index);
  }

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

  public void setCurImageReport(int imageReportIndex)
  {
    if(imageReportIndex >= 0)
    {
      // A negative index clears the current image report. Otherwise the index must be below
      // getNReports.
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

  /**
   * hasDocument only ever turns true; once set, later calls return at once without scanning.
   */
  public void checkIfMissingNeededBitmap(Report report)
  {
    if(hasDocument)
    {
      return;
    }
    int imageCount = report.getPropertyCount();
    for(int i = 0; i < imageCount; i++)
    {
      ImageItem imageItem = report.getProperty(i);
      // A placeholder counts as missing only while its loaded flag is false.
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

  @Override
  boolean processRecord(CoreRecord coreRecord)
  {
    // The base consumer gets the first chance at every record, the null one included.
    if(super.processRecord(coreRecord))
    {
      return true;
    }
    // A null record is handled as the end of input. Every collected Page is marked visible and
    // printed, and the pending request is ended.
    if(coreRecord == null)
    {
      // Without content and without a cancel, the error is cleared and the record is reported as
      // unhandled, so none of the completion steps run.
      if(!hasContent() && !wasCancelled())
      {
        clearError();
        return false;
      }
      for(Enumeration enumeration = lineObjects.elements(); enumeration.hasMoreElements();)
      {
        Page page = (Page) enumeration.nextElement();
        page.setVisible(true);
        page.setPrinted(true);
      }

      // A request may be absent, in which case ending it is skipped.
      if(getRequest() != null)
      {
        getRequest().end();
      }
      return true;
    }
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

  private RecordBase parseRecord(TSLVRecord tslvRecord)
  {
    // Each of the three failures (unknown tag, no instance, failed read) logs and yields null.
    // processRecord still returns true, so the record is skipped and not retried.
    String recordTypeName = RecordBase.getClassName(tslvRecord.tag);
    if(recordTypeName == null)
    {
      System.err.println("Ignoring unknown EP record with tag = 0x" + HexString.to4HexDigits(tslvRecord.rawTag) + ".");
      return null;
    }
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
    // Only the first record inside the outer payload is parsed. An empty payload raises
    // EOFException.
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

  public void addDisposable(E_Object disposable)
  {
    disposables.addElement(disposable);
  }

  public void dispose()
  {
    // Disposes the objects in the order they were added.
    for(Enumeration enumeration = disposables.elements(); enumeration.hasMoreElements(); ((E_Object) enumeration.nextElement()).dispose()) { }
  }

  @Override
  String describe()
  {
    return "ReportPage #" + consumerId;
  }

  /**
   * Two parallel slot vectors indexed by image id: cached images in one, placeholders in the
   * other. ensureCapacity keeps both the same length.
   */
  private static class SlotTable
  {
    private Vector primarySlots = new Vector();
    private Vector secondarySlots = new Vector();

  public SlotTable()
  {
  }

  public int size()
  {
      return this.primarySlots.size();
  }

    // A loaded placeholder wins; otherwise the cached image, falling back to the placeholder.
    public ImageItem itemAt(int imageId)
    {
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

    public void add(ImageItem imageItem)
    {
        if (imageItem == null)
        {
            // A null item appends one empty slot to both vectors, so ids keep lining up with later
            // entries.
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

    public CachedImage primaryAt(int index)
    {
        // Out-of-range ids, negative ones included, give null instead of throwing.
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

    private void setPrimary(CachedImage cachedImage, int imageId)
    {
        this.ensureCapacity(imageId);
        int value = this.rankOf(cachedImage);
        int bestRank = this.rankOf(this.primaryAt(imageId));
        // An equal rank replaces the old image, so the newest arrival wins a tie. For example, a
        // slot holding an EmbeddedImageA (rank 3) keeps it when a DibImage (rank 1) arrives later,
        // but loses it to any class outside the ranked list (rank 4).
        if (value >= bestRank)
        {
            this.primarySlots.setElementAt(cachedImage, imageId);
        }

    }

    private void addSecondary(BitmapPlaceholder bitmapPlaceholder)
    {
        this.setSecondary(bitmapPlaceholder, bitmapPlaceholder.getImageId());
    }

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

    private void ensureCapacity(int index)
    {
        // Pads both vectors together up to and including index, keeping them the same length. For
        // example, size 2 and index 4 adds slots 2, 3 and 4, giving size 5. A negative index adds
        // nothing.
        for (int count = this.size(); count <= index; ++count)
        {
            this.primarySlots.addElement((Object) null);
            this.secondarySlots.addElement((Object) null);
        }

    }

    // An image only replaces a slot's current one if its rank is at least as high.
    private int rankOf(CachedImage cachedImage)
    {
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

    private int rankOfSecondary(BitmapPlaceholder bitmapPlaceholder)
    {
        // Every placeholder, and an empty slot, ranks 0, so setSecondary always stores the newest
        // placeholder for an id.
        return 0;
    }
  }

  private static abstract class BitmapPlaceholder extends ImageItem
  {
    /**
     * Starts true, so a placeholder is renderable until something clears the flag.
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

    @Override
    public boolean read(TSLVRecord tslvRecord, ReportPage reportPage)
  {
        // The version is raised before the payload is read, so it stays raised even when reading
        // fails.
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
        // Registered only after both fields are read, so a failed read adds no grid line.
        reportPage.addGridLine(this);
    return true;
  }
  }

  private static class TextRecord extends BorderFormat
  {

    private TextRecord()
    {
    }

    @Override
    public boolean read(TSLVRecord reader, ReportPage remarks)
    {
        if(!super.read(reader, remarks))
      return false;
        remarks.updatePEVersion(2048);
        try
        {
            // Both tooltip strings are optional. The record may end after the base fields or after
            // the first string, and version 2128 is recorded only when both strings were read.
            if(reader.getNRemainingBytes() <= 0)
        return true;
            toolTip = reader.readUTF8String();
            if(reader.getNRemainingBytes() <= 0)
          return true;
            toolTipExtra = reader.readUTF8String();
        }
        catch(IOException ex)
        {
          return false;
        }
        remarks.updatePEVersion(2128);
        return true;
    }
  }

  private static class EmbeddedImageA extends ByteImage
  {

    private EmbeddedImageA()
    {
    }
  }

  private static class EmbeddedImageB extends ByteImage
  {

    private EmbeddedImageB()
    {
    }
  }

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

    @Override
    public boolean read(TSLVRecord tslvRecord, ReportPage reportPage)
    {
        reportPage.updatePEVersion(2304);
        try
        {
            // The reference indexes into the current report's objects, so a report must already
            // have been added. With none, lastElement throws NoSuchElementException.
            reportRef = reportPage.getCurReport().getObject(tslvRecord.readCompressedShort());
            // Flags are optional and stay 0 when the record ends early.
            if(tslvRecord.getNRemainingBytes() > 0)
        {
                flags = tslvRecord.readCompressedInt();
        }
    }
        catch(IOException exception)
    {
        return false;
    }
        // This subreport and its text become the current targets for the records that follow.
        reportPage.setCurODSubreport(this);
        reportPage.setCurFormattedText(formattedText);
        return true;
  }
  }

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
            primaryText = tslvRecord.readUTF8String();
            // Both strings are read as a pair, and the version is raised only after both succeed.
            secondaryText = tslvRecord.readUTF8String();
            reportPage.updatePEVersion(1793);
            if(tslvRecord.getNRemainingBytes() <= 0)
          return true;
            flags = tslvRecord.readCompressedInt();
            if(tslvRecord.getNRemainingBytes() <= 0)
          return true;
            // Bit 0 is the border flag and bits 1–2 the border style (0–3). For example, byte 0x05
            // gives hasBorder true and style 2.
            int i = tslvRecord.readUnsignedByte();
            hasBorder = (i & 1) != 0;
            int borderStyle = (i & 6) >> 1;
            reportPage.updatePEVersion(2048);
            readExtraFields(tslvRecord, reportPage);
            // The border style is applied only after the link check passes. A failed check rejects
            // the whole record.
            if(!isLinkValid(tslvRecord, reportPage))
        {
          return false;
        }
        else
        {
                applyBorderStyle(borderStyle, reportPage);
            return true;
        }
    }
        catch(IOException ex)
        {
          return false;
        }
  }
  }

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
            // One byte is consumed and discarded so that the optional string after it lines up.
            reader.readUnsignedByte();
            if(reader.getNRemainingBytes() <= 0)
        return true;
            toolTipExtra = reader.readUTF8String();
        }
        catch(IOException ex)
        {
          return false;
        }
        remarks.updatePEVersion(2128);
        return true;
    }
  }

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
            // Only the low four bits are kept, giving 0–15.
            alignment = tslvRecord.readUnsignedByte() & 0xf;
            if(tslvRecord.getNRemainingBytes() <= 0)
        return true;
            toolTip = tslvRecord.readUTF8String();
            reportPage.updatePEVersion(1793);
            if(tslvRecord.getNRemainingBytes() <= 0)
          return true;
            toolTipExtra = tslvRecord.readUTF8String();
        }
        catch(IOException ex)
        {
          return false;
        }
        reportPage.updatePEVersion(2128);
        return true;
    }

    @Override
    public String getToolTip()
    {

        // An empty or missing tooltip is replaced by the shared default before delegating. The
        // assignment persists, so later calls skip this branch.
        if(toolTip == null || toolTip.length() == 0)
        {
            toolTip = NamedRecordBase.toolTipMap;
        }

      return super.getToolTip();

    }
  }

  private static class FieldFormatFont extends RecordBase
  {

    private FieldFormatFont()
    {
    }

    @Override
    public boolean read(TSLVRecord reader, ReportPage remarks)
    {
        // Attaches to the most recently added field format and reads no bytes. With no field
        // format yet, lastElement throws NoSuchElementException.
        remarks.getCurFieldFormat().setFontFormat(this);
        return true;
    }
  }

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
            // Fields are read in a fixed order, and any short read fails the record before
            // anything is printed.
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
            // The values are read only to consume the payload. A short payload still fails the
            // record through the IOException.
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

}

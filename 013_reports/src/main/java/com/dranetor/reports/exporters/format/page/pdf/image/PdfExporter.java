/*
 * Turns a formatted report model into a PDF file, one page per modelPage call, and completes the
 * file in finishJob. The first page creates the PdfDocument2 and the text and image modellers.
 * Each page then flips the y axis so that drawing works in top-down coordinates, and modelObject
 * walks the object tree recursively, drawing backgrounds, then children, then the object itself,
 * adornments and hyperlinks. The originX and originY fields and the PDF graphics-state stack are
 * shared across the recursion: each saveState pushed by setObjectOrigin, setAdornmentOrigin or
 * startClipping is popped in reverse order, and each origin shift is undone after its subtree.
 * finishJob writes nothing unless at least one page was modelled, and releaseResources disposes of
 * the modellers.
 */
package com.dranetor.reports.exporters.format.page.pdf.image;

import com.dranetor.reports.common.Dimension;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.Position;
import com.dranetor.reports.common.Rect;
import com.dranetor.reports.common.enums.LineStyle;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.ProgrammerError;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.FontEncoding;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDictionary;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDocument2;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfLinkAnnotation;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfObject;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPage;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfRectangleArray;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.TwipConverter;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.UriAction;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMBoxObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLine;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMLineObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formattedcontentmodel.IFCMSubreportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;

import java.awt.Color;
import java.io.File;
import java.util.Locale;

/**
 * Holds one output document at a time. A single instance is not meant to be shared between
 * threads, because drawing state, the origin offset and the log buffer are all instance fields
 * mutated during recursion.
 */
public final class PdfExporter
{
  /**
   * Number of modelPage calls so far. The first call, seen as a count of zero, also records the
   * start time.
   */
  private int pageCount;
  
  private static final boolean flagOne = false;
  
  private static final boolean flagTwo = false;
  
  private static final boolean flagThree = false;
  
  private static final boolean flagFour = false;
  
  /**
   * Holds the wall-clock time of the first modelPage call; finishJob overwrites it with the
   * elapsed milliseconds since then.
   */
  private long startTime;
  
  private static final int defaultPasses = 1;
  
  private static final String PRODUCER = "(Powered By Crystal)";
  
  private static final String CREATOR = "(Crystal Reports)";
  
  /**
   * A single reusable buffer for building log messages. resetBuffer empties it, so each message
   * must be handed to the logger before the next one is built.
   */
  private StringBuffer buffer;
  
  /**
   * True only while drawGridObject is drawing labels; modelObject then forces clipping on every
   * report object it meets, so label content cannot spill outside its own bounds.
   */
  private boolean drawingGridLabels;
  
  /**
   * Created lazily by the first modelPageHelper call, using the first page's size; null before
   * that and after releaseResources.
   */
  private PdfDocument2 document;
  
  /**
   * The page currently being written. All drawing calls go to it, and it is replaced by each new
   * page.
   */
  private PdfPage contentStream;
  
  private double scaleFactor;
  
  private double pageHeight;
  
  private File outputFile;
  
  /**
   * Offset in twips added to object locations before drawing. It is zero at page level and shifted
   * temporarily while subreport pages and grid labels or cells are modelled, so nested absolute
   * locations become relative to their container.
   */
  private int originX;
  
  private int originY;
  
  /**
   * Draws field and text objects into contentStream; created together with the document.
   */
  private PdfTextModeller fieldModeller;
  
  /**
   * Draws graphic objects into contentStream; created together with the document.
   */
  private PdfImageModeller graphicModeller;
  
  /**
   * Border array shared by every link annotation in the document. It is built on the first
   * hyperlink and reused afterwards, so the document holds only one such object.
   */
  private FontEncoding linkBorderStyle;
  
  private ILoggerService logger;
  
  /**
   * Dash pattern used for LineStyle.SOLID lines and borders; drawAdornments compares patterns by
   * reference, so this array must not be replaced by an equal copy.
   */
  private static final int[] solidDashPattern = { 8, 4 };
  
  private static final int[] dottedDashPattern = { 2, 3 };
  
  /**
   * Fraction of a corner's extent used for Bézier control points so that a cubic curve
   * approximates a quarter ellipse; drawCorner uses the same value.
   */
  private static final double bezierKappa = 0.5522847498D;
  
  /**
   * Each thread has its own locale, starting as Locale.US, so setLocale on one thread does not
   * affect exports running on others.
   */
  private static ThreadLocal currentLocale = new ThreadLocal()
  {
    protected Object initialValue()
    {
      return Locale.US;
    }
  };
  
  private static final String LOG_FINISH_JOB = "PdfExporter: PdfDocumentModeller.finishJob";
  
  private static final String LOG_SERIALIZING = "PdfExporter: serializing pdf document and cleaning up";
  
  private static final String LOG_MODEL_PAGE = "PdfExporter: PdfDocumentModeller.modelPage (page ";
  
  private static final String CLOSE_PAREN = ")";
  
  private static final String LOG_MODEL_PAGE_HELPER = "PdfExporter: PdfDocumentModeller.modelPageHelper";
  
  private static final String LOG_CREATING_PAGE = "PdfExporter: PdfDocumentModeller.modelPageHelper: creating and modelling page";
  
  private static final String LOG_PAGE_COMPLETED = "PdfExporter: PdfDocumentModeller.modelPageHelper: page completed; serializing.";
  
  private static final String LOG_MODELLING_PAGE = "PdfExporter: Modelling page";
  
  private static final String LOG_CREATING_MANAGERS = "PdfExporter: Creating document manager, text modeller and image modeller.";
  
  private static final String LOG_REGISTERING_PAGE = "PdfExporter: Page modelling complete; registering with document";
  
  private static final String LOG_MODEL_OBJECT = "PdfExporter: PdfDocumentModeller.modelObject";
  
  private static final String LOG_SECTION_BACKGROUND = "PdfExporter: PdfDocumentModeller.modelObject: drawing section background colour";
  
  private static final String LOG_OBJECT_LEVEL = "PdfExporter: PdfDocumentModeller.modelObject; modelling object-level content";
  
  private static final String LOG_OBJECT_CONTENT = "PdfExporter: PdfDocumentModeller.modelObject: modelling object content";
  
  private static final String LOG_BOX_OBJECT = "PdfExporter: object is box object";
  
  private static final String LOG_LINE_OBJECT = "PdfExporter: object is line object";
  
  private static final String LOG_DRAWING_ADORNMENTS = "PdfExporter: PdfDocumentModeller.modelObject: drawing adornments";
  
  private static final String LOG_MODELLING_OBJECT = "PdfExporter: modelling object ";
  
  private static final String LOG_OBJECT_BACKGROUND = "PdfExporter: PdfDocumentModeller.drawObjectBackground";
  
  private static final String LOG_SET_ADORNMENT_ORIGIN = "PdfExporter: PdfDocumentModeller.setAdornmentOrigin";
  
  private static final String LOG_SET_OBJECT_ORIGIN = "PdfExporter: PdfDocumentModeller.setObjectOrigin";
  
  private static final String LOG_RESTORE_ORIGIN = "PdfExporter: PdfDocumentModeller.restoreOrigin";
  
  private static final String LOG_DRAW_ADORNMENTS = "PdfExporter: PdfDocumentModeller.drawAdornments";
  
  private static final String LOG_DROP_SHADOW = "PdfExporter: PdfDocumentModeller.drawAdornments: drawing drop shadow";
  
  private static final String LOG_DRAW_BORDER = "PdfExporter: PdfDocumentModeller.drawAdornments: drawing border";
  
  private static final String LOG_OBJECT_ADORNMENTS = "PdfExporter: drawing object adornments";
  
  private static final String LOG_CALC_ADORNMENT_RECT = "PdfExporter: PdfDocumentModeller.calcOuterAdornmentLineRect";
  
  private static final String LOG_DRAW_OBJECT = "PdfExporter: PdfDocumentModeller.drawObject";
  
  private static final String LOG_FIELD_OBJECT = "PdfExporter: object is field object";
  
  private static final String LOG_TEXT_OBJECT = "PdfExporter: object is text object";
  
  private static final String LOG_GRAPHIC_OBJECT = "PdfExporter: object is graphic (ole) object";
  
  private static final String LOG_SUBREPORT_OBJECT = "PdfExporter: object is subreport object";
  
  private static final String LOG_GRID_OBJECT = "PdfExporter: object is grid object";
  
  private static final String LOG_UNKNOWN_OBJECT = "PdfExporter: object is unknown; drawing bounding box";
  
  private static final String LOG_START_CLIPPING = "PdfExporter: PdfDocumentModeller.startClipping";
  
  private static final String LOG_END_CLIPPING = "PdfExporter: PdfDocumentModeller.endClipping";
  
  private static final String LOG_DRAW_SUBREPORT = "PdfExporter: PdfDocumentModeller.drawSubreportObject";
  
  private static final String LOG_REPOSITION_SUBREPORT = "PdfExporter: repositionning subreport origin";
  
  private static final String LOG_RESET_SUBREPORT_ORIGIN = "PdfExporter: resetting origin after subreport";
  
  private static final String LOG_DRAW_GRAPHIC = "PdfExporter: PdfDocumentModeller.drawGraphicObject";
  
  private static final String LOG_DRAW_BOX = "PdfExporter: PdfDocumentModeller.drawBoxObject";
  
  private static final String LOG_DRAW_BOX_SHADOW = "PdfExporter: PdfDocumentModeller.drawBoxObject: drawing drop shadow";
  
  private static final String LOG_DRAW_BOX_ELLIPSE = "PdfExporter: PdfDocumentModeller.drawBoxObject: drawing elliptical corners";
  
  private static final String LOG_DRAW_BOX_BORDER = "PdfExporter: PdfDocumentModeller.drawBoxObject: drawing rectangular border";
  
  private static final String LOG_DRAW_LINE = "PdfExporter: PdfDocumentModeller.drawLineObject";
  
  private static final String LOG_DRAW_FIELD = "PdfExporter: PdfDocumentModeller.drawFieldObject";
  
  private static final String LOG_DRAW_TEXT = "PdfExporter: PdfDocumentModeller.drawTextObject";
  
  private static final String LOG_DRAW_GRID = "PdfExporter: PdfDocumentModeller.drawGridObject";
  
  private static final String LOG_GRID_LABELS = "PdfExporter: Drawing grid labels";
  
  private static final String LOG_GRID_CELLS = "PdfExporter: Drawing grid cells";
  
  private static final String LOG_GRID_LINES = "PdfExporter: Drawing grid lines";
  
  private static final String LOG_DRAW_GRID_LABELS = "PdfExporter: PdfDocumentModeller.drawGridLabels";
  
  private static final String LOG_GRID_LABELS_COUNT_PREFIX = "PdfExporter: PdfDocumentModeller.drawGridLabels: ";
  
  private static final String LABEL_CELLS_SUFFIX = " label cells";
  
  private static final String LOG_DRAWING_LABEL_PREFIX = "PdfExporter: PdfDocumentModeller.drawGridLabels: drawing ";
  
  private static final String LABEL_CELL_SUFFIX = "th label cell";
  
  private static final String LOG_DRAW_GRID_LABEL = "PdfExporter: PdfDocumentModeller.drawGridLabel";
  
  private static final String LOG_DRAW_GRID_CELLS = "PdfExporter: PdfDocumentModeller.drawGridCells";
  
  private static final String LOG_FOUND_GRID_CELLS_PREFIX = "PdfExporter: PdfDocumentModeller.drawGridCells: found ";
  
  private static final String GRID_CELLS_SUFFIX = " grid cells";
  
  private static final String LOG_DRAWING_CELL_PREFIX = "PdfExporter: PdfDocumentModeller.drawGridCells: drawing ";
  
  private static final String GRID_CELL_SUFFIX = "th grid cell";
  
  private static final String LOG_DRAW_GRID_CELL = "PdfExporter: PdfDocumentModeller.drawGridCell";
  
  private static final String LOG_DRAW_GRID_LINES = "PdfExporter: PdfDocumentModeller.drawGridLines";
  
  private static final String LOG_FOUND_GRID_LINES_PREFIX = "PdfExporter: PdfDocumentModeller.drawGridLines: found ";
  
  private static final String GRID_LINES_SUFFIX = " grid lines";
  
  private static final String LOG_DRAWING_LINE_PREFIX = "PdfExporter: PdfDocumentModeller.drawGridLines: drawing ";
  
  private static final String GRID_LINE_SUFFIX = "th grid line";
  
  private static final String LOG_DRAW_GRID_LINE = "PdfExporter: PdfDocumentModeller.drawGridLine";
  
  private static final String LOG_DRAW_COLOURED_RECT = "PdfExporter: PdfDocumentModeller.drawColouredRect";
  
  /**
   * Hyperlinks are turned into link annotations only when they start with one of these two
   * prefixes, compared case-insensitively.
   */
  private static final String HTTP_PREFIX = "http:";
  
  private static final String MAILTO_PREFIX = "mailto:";
  
  private static final String LOG_ADD_HYPERLINK = "PdfExporter: PdfDocumentModeller.addHyperlink";
  
  private static final String LOG_HAS_HYPERLINK = "PdfExporter: object has hyperlink; adding to document";
  
  /**
   * Sets the locale for the calling thread only; other threads keep their own value.
   */
  public static void setLocale(Locale locale)
  {
    currentLocale.set(locale);
  }
  
  /**
   * Returns the calling thread's locale, which is Locale.US until setLocale is called on that
   * thread.
   */
  public static Locale getLocale()
  {
    return (Locale)currentLocale.get();
  }
  
  /**
   * Resets and returns the local instance of a string buffer.
   * @return a StringBuffer.
   */
  private StringBuffer resetBuffer()
  {
    // Empties the shared buffer in place rather than allocating a new one, so every log message
    // built with it reuses the same storage.
    buffer.delete(0, buffer.length());
    return buffer;
  }
  
  /**
   * Creates a modeller that writes the PDF document to outputFile.
   */
  public PdfExporter(File outputFile, double pageHeight, double scaleFactor,
                     ILoggerService logger)
    throws PdfExportError
  {
    // The document, modellers and content stream all stay null here; they are created when the
    // first page is modelled, so constructing an exporter does not touch outputFile.
    super();
    this.scaleFactor = scaleFactor;
    this.pageHeight  = pageHeight;
    this.outputFile  = outputFile;
    this.document = null;
    this.contentStream = null;
    this.fieldModeller = null;
    this.graphicModeller = null;
    this.originX = 0;
    this.originY = 0;
    this.linkBorderStyle = null;
    this.drawingGridLabels = false;
    this.logger = logger;
    pageCount = 0;
    buffer = new StringBuffer(30);
  }
  
  /**
   * Writes the cross-reference table and trailer, then closes the document. It must follow the
   * last modelPage call, because pages are written as they are modelled and nothing can be added
   * after the trailer.
   */
  public void finishJob() throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.INFO))
      logger.log(LogLevel.INFO, LOG_SERIALIZING);
    
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_FINISH_JOB);
    
    // No page was modelled, so no document exists and nothing is written; only the elapsed time is
    // updated.
    if (this.document != null)
    {
      PdfDictionary trailerDictionary = new PdfDictionary();
      // The info dictionary is filled only if the document accepts it; otherwise null is passed,
      // and the trailer is written without producer and creator entries.
      if (document.addObject((PdfObject)trailerDictionary))
      {
        trailerDictionary.putObject("/Producer", PRODUCER);
        trailerDictionary.putObject("/Creator", "(Crystal Reports)");
      }
      else
      {
        trailerDictionary = null;
      }
      
      document.writeXrefAndTrailer(trailerDictionary);
      document.close();
    }
    
    // After this line startTime holds a duration, not a timestamp; for example, a start at 1000
    // and a finish at 4500 leaves 3500 milliseconds.
    startTime = System.currentTimeMillis() - startTime;
  }
  
  /**
   * Releases all of the PDF writing resources employed by this object.
   */
  public void releaseResources() 
  {
    // Closes the document and disposes of both modellers, then clears the fields. A later
    // modelPage would therefore create a new document on the same outputFile.
    if (null != this.document)
      this.document.close();
    if (null != this.fieldModeller)
      this.fieldModeller.dispose();
    if (null != this.graphicModeller)
      this.graphicModeller.release();
      
    this.document = null;
    this.fieldModeller = null;
    this.graphicModeller = null;
  }
  
  /**
   * Models one page and appends it to the document. Pages appear in the output in the order of the
   * calls.
   */
  public void modelPage(IFCMObjectContents pageContents)
    throws PdfExportError
  {
    try
    {
      Thread.sleep(0L);
    }
    catch (Exception e)
    {
    }
    
    // The timer starts on the first page only, so finishJob reports the time from that page to
    // completion.
    if (pageCount == 0)
    {
      startTime = System.currentTimeMillis();
    }
    
    pageCount += 1;
    
    if (logger.isEnabled(LogLevel.INFO))
      logger.logInfo(resetBuffer().append(LOG_MODEL_PAGE).append(pageCount).append(")"));
    
    // passCount is 1, so the loop models each page exactly once.
    int passCount                = 1;
    long timeToModel             = 0L;
    for (int i = 0; i < passCount; ++i)
    {
      modelPageHelper(pageContents);
    }
  }
  
  /**
   * Models a single page and writes it to the document.
   */
  public void modelPageHelper(IFCMObjectContents pageContents)
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.INFO))
      logger.logInfo(LOG_MODELLING_PAGE);
    
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_MODEL_PAGE_HELPER);
    
    // The root object of the page contents must be a page carrying page attributes; anything else
    // throws ProgrammerError before any output is created.
    IFCMObjectInfo objectInfo = pageContents.getObjectInfo();
    if (objectInfo.getObjectType() != FormattedObjectType.page)
      throw new ProgrammerError();
    
    if (!(objectInfo instanceof IFCMPageAttributes))
      throw new ProgrammerError();
    
    IFCMPageAttributes pageAttributes = (IFCMPageAttributes)objectInfo;
    
    Dimension fullSize = pageAttributes.getFullSize();
    
    // The first page sets the document's initial size from its own full size in points, and builds
    // the text and image modellers that share this document.
    if (null == this.document)
    {
      if (logger.isEnabled(LogLevel.INFO))
        logger.logInfo(LOG_CREATING_MANAGERS);
      this.document =
        new PdfDocument2(
                        outputFile,
                        TwipConverter.twipsToPoints(fullSize.getWidth()), 
                        TwipConverter.twipsToPoints(fullSize.getHeight())
                        );
      
      this.fieldModeller = new PdfTextModeller(this.document);
      this.graphicModeller = new PdfImageModeller(this.document);
    }
    
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_CREATING_PAGE);
    
    // Each page, including the first, gets its own size, so pages of different sizes in one report
    // keep their dimensions.
    this.document.nextPageWithSize(
                                   TwipConverter.twipsToPoints(fullSize.getWidth()),
                                   TwipConverter.twipsToPoints(fullSize.getHeight())
                                   );
    this.contentStream = this.document.getCurrentPage();
    
    //Flip the y axis so that the origin is at the top of the page.
    this.contentStream.concatMatrix(1.0,0.0,0.0,-1.0,0,
                                TwipConverter.twipsToPoints(fullSize.height) );
    
    // The graphics state is reset after the y flip has been applied, and the fill and stroke
    // colours then start black for every page, whatever the previous page left behind.
    this.contentStream.beginContent();
    this.contentStream.resetGraphicsState();
    
    //Set the fill and stroke colours to black.
    contentStream.setFillRGB(0, 0, 0);
    contentStream.setStrokeRGB(0, 0, 0);
    
    //Printable area inside the page margins.
    PageMargins margins = pageAttributes.getPageMargins();
    // Margins are in twips. The printable area is the full size minus the margins; for example, a
    // 12240-twip-wide page with 720-twip left and right margins leaves 10800 twips of width.
    int bottomMargin = margins.getBottom();
    int topMargin = margins.getTop();
    int leftMargin = margins.getLeft();
    int rightMargin = margins.getRight();
    
    contentStream.setPrintableArea(
                               TwipConverter.twipsToPoints(leftMargin), 
                               TwipConverter.twipsToPoints(topMargin), 
                               TwipConverter.twipsToPoints(fullSize.width  - leftMargin - rightMargin),
                               TwipConverter.twipsToPoints(fullSize.height - topMargin  - bottomMargin)
                              );
    
    // Starts the recursive walk at the page object; everything on the page, including subreports
    // and grids, is drawn by this one call.
    modelObject(objectInfo);
    
    if (logger.isEnabled(LogLevel.INFO))
      logger.logInfo(LOG_REGISTERING_PAGE);
    
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_PAGE_COMPLETED);
    
    // The page is written once all of its content has been modelled, so its content stream must
    // not be drawn to after this point.
    this.document.writePage(contentStream);
  }
  
  /**
   * Draws one object and its subtree. Steps run in this order: own background, clip and origin
   * push, child section backgrounds, container-level objects, contained objects, the object's own
   * drawing, then origin and clip pops, hyperlink, and last the adornments. A null info draws
   * nothing.
   */
  private void modelObject(IFCMObjectInfo info)
    throws PdfExportError
  {
    if (null == info)
      return;
    
    if (logger.isEnabled(LogLevel.INFO))
      logger.logInfo(resetBuffer().append(LOG_MODELLING_OBJECT).append(
                             info.getObjectName()));
    
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_MODEL_OBJECT);
    
    // Container-level objects and contained objects are two separate lists; both are modelled
    // below, container-level ones first, so contained objects are painted over them.
    IFCMObjectContents contents      = info.getObjectContents();
    int objLevelContentsCount        = contents.getContainerLevelObjectCount();
    int childObjCount                = contents.getContainedObjectCount();
    
    IFCMReportObject ro              = null;
    IFCMBoxObject bo                 = null;
    
    boolean clipped                  = false;
    boolean scoped                   = true;
    
    boolean adornmentsRequired       = needsAdornments(info);
    
    // Sections are skipped here because their background is drawn by their parent in the loop
    // below, before any sibling content is modelled.
    if (!(info instanceof IFCMSection))
      drawObjectBackground(info, adornmentsRequired);
    
    // Boxes and lines get no transform, clip or hyperlink; they are drawn straight in page
    // coordinates using originX and originY.
    if (info instanceof IFCMReportObject && 
        !(info instanceof IFCMBoxObject) &&
        !(info instanceof IFCMLineObject))
    {
      ro = (IFCMReportObject)info;
      // While grid labels are being drawn, clipping is forced on every report object inside the
      // label, whether or not the object itself asks for it.
      clipped =
        ((ro.isClipped() || this.drawingGridLabels) ? true : false);
      
      if (clipped)
      {
        // The clip state is pushed before the origin state, so the pops below must run in the
        // reverse order: restoreOrigin first, then endClipping.
        startClipping(ro, adornmentsRequired);
      }
      
      // From here on the current transform puts the object's top-left corner, adjusted for
      // rotation, at (0, 0); children and drawObject draw relative to that.
      setObjectOrigin(ro);
    }
    
    //Section children get their background drawn before any content is
    // modelled.
    for (int index = 0; index < childObjCount; ++index)
    {
      // Every child section's background is filled before any child content is drawn, so content
      // from an earlier section cannot be covered by a later section's background. The inflation
      // amount follows the parent's adornment flag.
      IFCMObjectInfo child = contents.getContainedObjectByIndex(index);
      if (child.getObjectType() == FormattedObjectType.section)
      {
        if (child instanceof IFCMSection)
        {
          if (logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(LOG_SECTION_BACKGROUND);
          drawObjectBackground((IFCMSection)child, adornmentsRequired);
        }
      }
    }
    // Each container-level object is modelled recursively, with the parent's transform and clip
    // still in effect.
    for (int index = 0; index < objLevelContentsCount; ++index)
    {
   
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(LOG_OBJECT_LEVEL);
      modelObject((IFCMObjectInfo)(contents.getContainerLevelObjectByIndex(index)));
    }
    // Contained objects, including the sections whose backgrounds were already filled, are
    // modelled after the container-level ones.
    for (int index = 0; index < childObjCount; ++index)
    {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(LOG_OBJECT_CONTENT);
      modelObject((IFCMObjectInfo)(contents.getContainedObjectByIndex(index)));
    }
    
    if (info instanceof IFCMReportObject &&
        !(info instanceof IFCMBoxObject) &&
        !(info instanceof IFCMLineObject))
    {
      if (scoped)
      {
        // The object draws its own content after its children, so text, images, grids and
        // subreports sit on top of everything nested inside them.
        drawObject((IFCMReportObject)info);
        restoreOrigin();
      }
      
      // The clip is popped only after the origin has been restored, matching the push order in
      // startClipping and setObjectOrigin.
      if (clipped)
      {
        endClipping();
      }
      
      // The hyperlink is added after all state pops, so the transform read inside addHyperlink is
      // the page-level one.
      addHyperlink((IFCMReportObject)info);
    }
    else if (info instanceof IFCMBoxObject)
    {
      if (logger.isEnabled(LogLevel.INFO))
        logger.logInfo(LOG_BOX_OBJECT);
      // Box objects were excluded from the transform above, so drawBoxObject positions them itself
      // from location plus origin.
      drawBoxObject((IFCMBoxObject)info);
    }
    else if (info instanceof IFCMLineObject)
    {
      if (logger.isEnabled(LogLevel.INFO))
        logger.logInfo(LOG_LINE_OBJECT);
      drawLineObject((IFCMLineObject)info);
    }
    
    // Adornments are drawn last, in their own translated state, so borders and shadows lie on top
    // of the background and the content.
    if (adornmentsRequired)
    {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(LOG_DRAWING_ADORNMENTS);
      setAdornmentOrigin(info);
      drawAdornments(info);
      restoreOrigin();
    }
  }
  
  /**
   * Fills the object's background rectangle. Boxes and lines draw their own fill; sections take
   * their colour from the section itself, while other objects use the adornment back colour. A
   * null colour or null adornments draws nothing.
   */
  private void drawObjectBackground(IFCMObjectInfo info, boolean adornmentsAreRequired) 
    throws PdfExportError
  {
    if (info instanceof IFCMBoxObject || info instanceof IFCMLineObject)
      return;
    
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_OBJECT_BACKGROUND);
    
    IFCMAdornments adornments   = null;
    Color          backColor    = null;
    if (info instanceof IFCMSection)
    {
      IFCMSection section       = (IFCMSection)info;
      backColor                 = section.getBackgroundColour();
    }
    else
    {
      adornments = info.getAdornments();
      if (null == adornments)
        return;
    
      backColor = adornments.getBackColour();
    }
    // A null colour means a transparent background, so no rectangle is added.
    if (null == backColor)
      return;
    // The rectangle uses location plus origin in the current coordinate space, so it is drawn
    // before setObjectOrigin changes that space.
    Position position = info.getLocation();
    Dimension extents = info.getSize();
    //Inflate the background by one unit on each side when adornments are
    // drawn.
    int inflateAmount = 0;
    // The inflation is applied after converting to points, so it is one point on each side; a
    // 1440-twip-wide object becomes two points wider than its converted width.
    if (adornmentsAreRequired)
      inflateAmount = 1;
    
    contentStream.setFillColour(backColor);
    contentStream.addRect(TwipConverter.twipsToPoints(position.x + originX) - inflateAmount,
                                  TwipConverter.twipsToPoints(position.y + originY) - inflateAmount,
                                  TwipConverter.twipsToPoints(extents.width)        + inflateAmount + inflateAmount,
                                  TwipConverter.twipsToPoints(extents.height)       + inflateAmount + inflateAmount
                                 );
    contentStream.fill();
    return;
  }
  
  /**
   * Returns true when the object has a drop shadow or at least one side whose line style is not
   * NONE. Boxes, lines and objects without adornments return false. The result drives both
   * background inflation and clip expansion.
   */
  private boolean needsAdornments(IFCMObjectInfo info)
  {
    if ((info instanceof IFCMBoxObject) || (info instanceof IFCMLineObject))
      return false;
    
    IFCMAdornments adornments = info.getAdornments();
    if (null == adornments)
      return false;
    
    if (adornments.hasDropShadow())
      return true;
    
    if ((LineStyle.NONE == adornments.getTopLineStyle()) &&
        (LineStyle.NONE == adornments.getBottomLineStyle()) &&
        (LineStyle.NONE == adornments.getRightLineStyle()) &&
        (LineStyle.NONE == adornments.getLeftLineStyle()))
    {
      return false;
    }
    
    return true;
  }
  
  /**
   * Sets the internal origin of the pdf writing context to accommodate
   * rendering decorations circumscribing objects. This method saves the current
   * state of the GraphicsContext. This method should always be coupled with a
   * subsequent call to restoreOrigin().
   *
   * @param info metadata pertinent to the the object whose adornments will be
   * drawn relative to this new orientation.
   * @throws PdfExportError
   */
  private void setAdornmentOrigin(IFCMObjectInfo info)
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_SET_ADORNMENT_ORIGIN);
    
    contentStream.saveState();
    // Only a translation is applied, with no rotation, so adornments are drawn in page orientation
    // with the object's top-left corner at (0, 0).
    contentStream.translate(TwipConverter.twipsToPoints(info.getLocation().x + originX),
                                  TwipConverter.twipsToPoints(info.getLocation().y + originY)
                                 );
  }
  
  /**
   * Sets the internal origin of the pdf writing context to accommodate
   * rendering an object which must account for its location and rotation. This
   * method saves the current state of the PDF Document. This method should
   * always be coupled with a subsequent call to restoreOrigin().
   *
   * @param reportObject the object whose location and rotation set the origin.
   * @throws PdfExportError
   */
  private void setObjectOrigin(IFCMReportObject reportObject)
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_SET_OBJECT_ORIGIN);
    
    // The saved state is popped by restoreOrigin after the object and its children are drawn.
    contentStream.saveState();
    
    // The anchor starts at the object's top-left corner in twips, shifted by the current origin,
    // and is then moved to the corner that becomes the top-left after rotation.
    double x = reportObject.getLocation().x + originX;
    double y = reportObject.getLocation().y + originY;
    
    double width  = reportObject.getSize().width;
    double height = reportObject.getSize().height;
    // The angle is negated because the y axis was flipped at page start; a positive rotation then
    // turns counter-clockwise on the rendered page.
    double theta  = -reportObject.getObjectRotation() / 180.0 * Math.PI; // in radians
    
    // For 90 degrees the anchor moves to the bottom-left, for 180 to the bottom-right and for 270
    // to the top-right, so the rotated content still fills the object's bounding box. Other angles
    // keep the top-left corner.
    switch (reportObject.getObjectRotation())
    {
      case 90:
        y += height;
        break;
      case 180:
        x += width;
        y += height;
        break;
      case 270:
        x += width;
        break;
      default:
        break;
    }
    
    // At 90 degrees theta is -π/2, so cos is about 0 and sin is -1, which gives the matrix (0, -1,
    // 1, 0, x, y+height).
    double cosTheta = Math.cos(theta);
    double sinTheta = Math.sin(theta);
    double negSinTheta = - sinTheta;
    
    // When the sine is exactly zero, as at 0 degrees, negating it would give -0.0; this keeps the
    // c entry at plain zero.
    if (sinTheta == 0.0)
      negSinTheta = sinTheta; // avoid a negative zero
    
    // The entries form the standard PDF matrix (a b c d e f) for a rotation followed by a
    // translation to the anchor, converted to points.
    double a = cosTheta;
    double b = sinTheta;
    double c = negSinTheta;
    double d = cosTheta;
    double e = TwipConverter.twipsToPointsFloat(x);
    double f = TwipConverter.twipsToPointsFloat(y);
    
    contentStream.concatMatrix(a, b, c, d, e, f);
  }
  
  /**
   * Restores the origin of the context as previously set by setAdornmentOrigin
   * or setObjectOrigin, after an object is drawn. This also "pops" the
   * graphics context most recently saved.
   *
   * @throws PdfExportError
   */
  private void restoreOrigin()
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_RESTORE_ORIGIN);
    
    // Pops one saved graphics state; it must pair with exactly one earlier saveState, or the
    // states pushed by enclosing objects would be lost.
    contentStream.restoreState();
  }
  
  /**
   * Draws the drop shadow and the border lines around an object, in the object-local space set by
   * setAdornmentOrigin. Nothing is drawn for boxes, lines, missing adornments or a null foreground
   * colour, which is used for both shadow and lines.
   */
  private void drawAdornments(IFCMObjectInfo info)
    throws PdfExportError
  {
    if (null == info)
      return;
    if ((info instanceof IFCMBoxObject) || (info instanceof IFCMLineObject))
      return;
    
    IFCMAdornments adornments = info.getAdornments();
    if (null == adornments)
      return;
    
    // Both the shadow fill and the border strokes use this colour, so without it the whole
    // adornment is skipped.
    Color color = adornments.getForeColour();
    if (null == color)
      return;
    
    if (logger.isEnabled(LogLevel.INFO))
      logger.logInfo(LOG_OBJECT_ADORNMENTS);
    
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_DRAW_ADORNMENTS);
    
    // Widths, gaps and shadow sizes are in twips; they are converted to points only at the drawing
    // calls.
    int lineWidth     = adornments.getLineWidth();
    int lineSpacing   = adornments.getLineGap();
    int shadowHeight  = adornments.getDropShadowHeight();
    int shadowWidth   = adornments.getDropShadowWidth();
    // pathAdded records whether an unstroked path is open, and dashPattern records the pattern
    // that path was started with.
    boolean pathAdded = false;
    int dashStyle     = 0;
    int[] dashPattern = null;
    
    LineStyle     topStyle    = adornments.getTopLineStyle();
    LineStyle     bottomStyle = adornments.getBottomLineStyle();
    LineStyle     rightStyle  = adornments.getRightLineStyle();
    LineStyle     leftStyle   = adornments.getLeftLineStyle();
    
    //Outer rectangle of the border lines, relative to the object's origin.
    Rect adornmentLineRect =
      calcOuterAdornmentLineRect(
                                 new Rect(0, 0, info.getSize().width, info.getSize().height), 
                                 adornments);
    
    // adornLineTop and adornLineLeft take the outer rect's left and top, and adornLineRight and
    // adornLineBottom take its right and bottom, each moved one point, in twips, outward. The
    // drawing calls below pass adornLineTop as x and adornLineLeft as y.
    int adornLineLeft = adornmentLineRect.top - TwipConverter.pointsToTwips((long)1);
    int adornLineTop = adornmentLineRect.left - TwipConverter.pointsToTwips((long)1);
    int adornLineBottom = adornmentLineRect.bottom + TwipConverter.pointsToTwips((long)1);
    int adornLineRight = adornmentLineRect.right + TwipConverter.pointsToTwips((long)1);
    // Width and height of the outer rectangle after the one-point growth on each side.
    int adornLineWidth = adornLineRight - adornLineTop;
    int adornLineHeight = adornLineBottom - adornLineLeft;
    
    // If there is a dropshadow, then we need to draw it using the foreground color
    if (adornments.hasDropShadow())
    {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(LOG_DROP_SHADOW);
      
      // The shadow is drawn before the border checks, so an object with a shadow but no border
      // lines still gets its shadow.
      contentStream.setFillColour(color);
      
      
      // horizontal bar of drop shadow
      contentStream.addRect(TwipConverter.twipsToPoints(adornLineTop + shadowWidth),
                                    TwipConverter.twipsToPoints(adornLineBottom), TwipConverter.twipsToPoints(adornLineWidth), TwipConverter.twipsToPoints(shadowHeight));
      
      // vertical bar of drop shadow
      contentStream.addRect(TwipConverter.twipsToPoints(adornLineRight),
                                    TwipConverter.twipsToPoints(adornLineLeft + shadowHeight), TwipConverter.twipsToPoints(shadowWidth), TwipConverter.twipsToPoints(adornLineBottom));
      
      // Both shadow bars are filled in a single call.
      contentStream.fill();
    }
    
    // If no borders to draw, we're done
    if (topStyle == LineStyle.NONE &&
        bottomStyle == LineStyle.NONE &&
        rightStyle == LineStyle.NONE &&
        leftStyle == LineStyle.NONE)
    {
      // The closed-side flags are only applied after this test, so an object whose styled sides
      // are all open still reaches the drawing code with every side set to NONE.
      return;
    }
    
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_DRAW_BORDER);
    
    // currX and currY track the pen position in twips so that a side starting where the previous
    // side ended can continue the same path without a moveTo.
    double currX = adornLineTop;
    double currY = adornLineLeft;
    
    // Stroke all of the line work with the foreground color
    contentStream.setStrokeColour(color);
    // One line width applies to every side and to the inner lines of double sides.
    contentStream.setLineWidth(TwipConverter.twipsToPoints(lineWidth));
    
    boolean useSingleSquarePath  = false; // all SOLID or all DOTTED 
    boolean useMultiSquarePath   = false; // each PLAIN or DOUBLE 
    
    // Sides that are not closed get no line
    if (!info.isClosedAtTop())
      topStyle = LineStyle.NONE;
    
    // An object split across pages, for example, can be open at the bottom; that side is then
    // treated as having no line.
    if (!info.isClosedAtBottom())
      bottomStyle = LineStyle.NONE;
    
    if (!info.isClosedAtRight())
      rightStyle = LineStyle.NONE;
    
    if (!info.isClosedAtLeft())
      leftStyle = LineStyle.NONE;
    
    // Check for the easiest case: using a single square path
    if (topStyle == rightStyle && 
        rightStyle == bottomStyle && 
        bottomStyle == leftStyle &&
        (leftStyle == LineStyle.SOLID || leftStyle == LineStyle.DOTTED))
    {
      // All four sides share one dash style, so the border is a single rectangle stroked once with
      // that pattern.
      useSingleSquarePath = true;
      
      // The pattern chosen here is also what later stroke decisions compare against.
      if (topStyle == LineStyle.SOLID)
        dashPattern = solidDashPattern;
      else
        dashPattern = dottedDashPattern;
    }
    
    // Check for a more complicated case, everything are either DOUBLE or PLAIN
    if (!useSingleSquarePath) // Note unused if useSingleSquarePath is set
    {
      // Plain and double sides share one undashed outer rectangle; the inner lines of double sides
      // are added further down. dashPattern is still null here.
      if ((topStyle == LineStyle.PLAIN || topStyle == LineStyle.DOUBLE) &&
          (bottomStyle == LineStyle.PLAIN || bottomStyle == LineStyle.DOUBLE) &&
          (rightStyle == LineStyle.PLAIN || rightStyle == LineStyle.DOUBLE) &&
          (leftStyle == LineStyle.PLAIN || leftStyle == LineStyle.DOUBLE))
      {
        useMultiSquarePath = true;
      }
    }
    
    // BEGIN DRAWING
    
    // Draw the outer border as one rectangle path
    if (useSingleSquarePath || useMultiSquarePath)
    {
      // In the multi-square case dashPattern is null, so the rectangle is stroked without dashes.
      contentStream.setDash(dashPattern, dashStyle);
      contentStream.addRect(TwipConverter.twipsToPoints(adornLineTop), 
                                    TwipConverter.twipsToPoints(adornLineLeft), 
                                    TwipConverter.twipsToPoints(adornLineWidth), 
                                    TwipConverter.twipsToPoints(adornLineHeight));
      
      // The rectangle stays open; it is stroked later together with any inner double lines, in one
      // call.
      pathAdded = true;
    }
    
    // Else draw using 4 independent paths
    else if (topStyle != LineStyle.NONE ||
             bottomStyle != LineStyle.NONE ||
             rightStyle != LineStyle.NONE ||
             leftStyle != LineStyle.NONE)
    {
      // TOP
      if (topStyle != LineStyle.NONE)
      {
        // Each side picks its pattern, and if an open path was built with a different pattern it
        // is stroked first, because one path is painted with a single dash setting.
        if (topStyle == LineStyle.SOLID)
        {
          if (pathAdded && (dashPattern != solidDashPattern))
          {
            contentStream.stroke();
            pathAdded = false;
          }
          dashPattern = solidDashPattern;
        }
        else if (topStyle == LineStyle.DOTTED)
        {
          if (pathAdded && (dashPattern != dottedDashPattern))
          {
            contentStream.stroke();
            pathAdded = false;
          }
          dashPattern = dottedDashPattern;
        }
        else
        {
          if (pathAdded && (dashPattern != null))
          {
            contentStream.stroke();
            pathAdded = false;
          }
          dashPattern = null;
        }
        
        // The dash is set only when a new path starts, so a side continuing the current path keeps
        // the pattern it already has.
        if (!pathAdded)
        {
          contentStream.setDash(dashPattern, dashStyle);
        }
        
        // The top side runs from left to right along the outer rectangle's upper edge.
        contentStream.moveTo(TwipConverter.twipsToPoints(adornLineTop), TwipConverter.twipsToPoints(adornLineLeft));
        contentStream.lineTo(TwipConverter.twipsToPoints(adornLineRight), TwipConverter.twipsToPoints(adornLineLeft));
        
        // Leaves the pen at the top-right corner, where the right side begins.
        currX = adornLineRight;
        currY = adornLineLeft;
        
        pathAdded = true;
      }
      
      // RIGHT
      if (rightStyle != LineStyle.NONE)
      {
        if (rightStyle == LineStyle.SOLID)
        {
          if (pathAdded && (dashPattern != solidDashPattern))
          {
            contentStream.stroke();
            pathAdded = false;
          }
          dashPattern = solidDashPattern;
        }
        else if (rightStyle == LineStyle.DOTTED)
        {
          if (pathAdded && (dashPattern != dottedDashPattern))
          {
            contentStream.stroke();
            pathAdded = false;
          }
          dashPattern = dottedDashPattern;
        }
        else
        {
          if (pathAdded && (dashPattern != null))
          {
            contentStream.stroke();
            pathAdded = false;
          }
          dashPattern = null;
        }
        
        if (!pathAdded)
        {
          contentStream.setDash(dashPattern, dashStyle);
        }
        
        // The moveTo is skipped when the top side has just ended at this corner with the same
        // pattern, so the two sides join as one continuous path.
        if (!pathAdded ||
            (currX != adornLineRight) ||
            (currY != adornLineLeft))
        {
          contentStream.moveTo(TwipConverter.twipsToPoints(adornLineRight), TwipConverter.twipsToPoints(adornLineLeft));
        }
        contentStream.lineTo(TwipConverter.twipsToPoints(adornLineRight), TwipConverter.twipsToPoints(adornLineBottom));
        
        currX = adornLineRight;
        currY = adornLineBottom;
        
        pathAdded = true;
      }
      
      // BOTTOM
      if (bottomStyle != LineStyle.NONE)
      {
        if (bottomStyle == LineStyle.SOLID)
        {
          if (pathAdded && (dashPattern != solidDashPattern))
          {
            contentStream.stroke();
            pathAdded = false;
          }
          dashPattern = solidDashPattern;
        }
        else if (bottomStyle == LineStyle.DOTTED)
        {
          if (pathAdded && (dashPattern != dottedDashPattern))
          {
            contentStream.stroke();
            pathAdded = false;
            dashPattern = dottedDashPattern;
          }
          dashPattern = dottedDashPattern;
        }
        else
        {
          if (pathAdded && (dashPattern != null))
          {
            contentStream.stroke();
            pathAdded = false;
          }
          dashPattern = null;
        }
        
        if (!pathAdded)
        {
          contentStream.setDash(dashPattern, dashStyle);
        }
        
        // The bottom runs from right to left; it continues the path only if the right side has
        // just ended at the bottom-right corner.
        if (!pathAdded ||
            (currX != adornLineRight) ||
            (currY != adornLineBottom))
        {
          contentStream.moveTo(TwipConverter.twipsToPoints(adornLineRight), TwipConverter.twipsToPoints(adornLineBottom));
        }
        contentStream.lineTo(TwipConverter.twipsToPoints(adornLineTop), TwipConverter.twipsToPoints(adornLineBottom));
        
        currX = adornLineTop;
        currY = adornLineBottom;
        
        pathAdded = true;
      }
      
      // LEFT
      if (leftStyle != LineStyle.NONE)
      {
        if (leftStyle == LineStyle.SOLID)
        {
          if (pathAdded && (dashPattern != solidDashPattern))
          {
            contentStream.stroke();
            pathAdded = false;
          }
          dashPattern = solidDashPattern;
        }
        else if (leftStyle == LineStyle.DOTTED)
        {
          if (pathAdded && (dashPattern != dottedDashPattern))
          {
            contentStream.stroke();
            pathAdded = false;
          }
          dashPattern = dottedDashPattern;
        }
        else
        {
          if (pathAdded && (dashPattern != null))
          {
            contentStream.stroke();
            pathAdded = false;
          }
          dashPattern = null;
        }
        
        if (!pathAdded)
        {
          contentStream.setDash(dashPattern, dashStyle);
        }
        
        // The left side runs upward, closing the loop at the top-left corner when the bottom side
        // ended there.
        if (!pathAdded ||
            (currX != adornLineTop) ||
            (currY != adornLineBottom))
        {
          contentStream.moveTo(TwipConverter.twipsToPoints(adornLineTop), TwipConverter.twipsToPoints(adornLineBottom));
        }
        contentStream.lineTo(TwipConverter.twipsToPoints(adornLineTop), TwipConverter.twipsToPoints(adornLineLeft));
        
        currX = adornLineTop;
        currY = adornLineLeft;
        
        pathAdded = true;
      }
    }
    
    // If all sides are double, draw the inner rectangle
    if (topStyle == LineStyle.DOUBLE &&
        bottomStyle == LineStyle.DOUBLE &&
        rightStyle == LineStyle.DOUBLE &&
        leftStyle == LineStyle.DOUBLE)
    {
      // close current path if it exists
      if (pathAdded)
      {
        // An open path with a dash pattern is stroked before the inner rectangle, so the inner
        // lines are drawn solid. In the all-double case the pattern is null, so the inner
        // rectangle joins the outer path.
        if (dashPattern != null)
        {
          pathAdded = false;
          contentStream.stroke();
          contentStream.setDash((int[])null, dashStyle);
        }
      }
      
      // The inner rectangle is inset by the line spacing on every side; for example, an outer edge
      // at -70 with spacing 40 gives an inner edge at -30.
      adornLineLeft += adornments.getLineSpacing();
      adornLineTop += adornments.getLineSpacing();
      adornLineBottom -= adornments.getLineSpacing();
      adornLineRight -= adornments.getLineSpacing();
      // With all sides double, the outer and inner rectangles are stroked together by the final
      // stroke call.
      contentStream.addRect(TwipConverter.twipsToPoints(adornLineTop), 
                                    TwipConverter.twipsToPoints(adornLineLeft), 
                                    TwipConverter.twipsToPoints(adornLineRight-adornLineTop), 
                                    TwipConverter.twipsToPoints(adornLineBottom-adornLineLeft));
      
      // Marks the inner rectangle as pending so the closing stroke below draws it.
      pathAdded = true;
    }
    else // Else draw the inner lines of the double sides
    {
      // Close current path if it exists
      if (pathAdded && (dashPattern != null))
      {
        // A dashed path is stroked here and the pattern cleared, so the inner lines of double
        // sides are never dashed.
        contentStream.stroke();
        pathAdded = false;
        dashPattern = null;
      }
      
      // TOP 
      if (topStyle == LineStyle.DOUBLE)
      {
        // The inner top line sits lineSpacing plus lineWidth below the outer top edge.
        if (!pathAdded)
          contentStream.setDash(dashPattern, dashStyle);
        
        // x0 is the start of the inner top line and x1 its length.
        double x0 = adornLineTop;
        double x1 = adornLineWidth;
        
        // When the adjacent side is also double, the inner line is shortened by that side's inset
        // so the two inner lines meet at a corner. For example, with adornLineTop -40, a gap of 20
        // and a line width of 20, x0 becomes 0 and the length loses 40.
        if (leftStyle == LineStyle.DOUBLE)
        {
          x0 = (adornLineTop) + adornments.getLineGap() + lineWidth;
          x1 -= (lineSpacing + lineWidth);
        }
        if (rightStyle == LineStyle.DOUBLE)
        {
          x1 -= (lineSpacing + lineWidth);
        }
        
        contentStream.moveTo(TwipConverter.twipsToPointsFloat(x0), TwipConverter.twipsToPoints(adornLineLeft + lineSpacing + lineWidth));
        contentStream.lineTo(TwipConverter.twipsToPointsFloat(x0 + x1), TwipConverter.twipsToPoints(adornLineLeft + lineSpacing + lineWidth));
        
        currX = x0 + x1;
        currY = adornLineLeft + lineSpacing + lineWidth;
        
        pathAdded = true;
      }
      
      // RIGHT 
      if (rightStyle == LineStyle.DOUBLE)
      {
        if (!pathAdded)
          contentStream.setDash(dashPattern, dashStyle);
        
        // For the right side, x0 and x1 hold the start y and the length of the inner vertical
        // line, shortened where the top or bottom is also double.
        double x0 = adornLineLeft;
        double x1 = adornLineHeight;
        
        if (topStyle == LineStyle.DOUBLE)
        {
          x0 += (lineSpacing + lineWidth);
          x1 -= (lineSpacing + lineWidth);
        }
        if (bottomStyle == LineStyle.DOUBLE)
        {
          x1 -= (lineSpacing + lineWidth);
        }
        
        // The inner lines continue one path when the previous inner line ended at this start
        // point; otherwise a new subpath begins.
        if (!pathAdded ||
            (currX != adornLineTop + adornLineWidth - lineSpacing - lineWidth ) ||
            (currY != x0))
        {
          contentStream.moveTo(TwipConverter.twipsToPoints(adornLineTop + adornLineWidth - lineSpacing - lineWidth), TwipConverter.twipsToPointsFloat(x0));
        }
        contentStream.lineTo( TwipConverter.twipsToPoints(adornLineTop + adornLineWidth - lineSpacing - lineWidth), TwipConverter.twipsToPointsFloat(x0 + x1));
        
        currX = adornLineTop + adornLineWidth - lineSpacing - lineWidth;
        currY = x0 + x1;
        
        pathAdded = true;
      }
      
      // BOTTOM 
      if (bottomStyle == LineStyle.DOUBLE)
      {
        if (!pathAdded)
          contentStream.setDash(dashPattern, dashStyle);
        
        // For the bottom, x0 is the right end and x1 the length; the line is drawn from right to
        // left, matching the outer direction.
        double x0 = adornLineTop + adornLineWidth;
        double x1 = adornLineWidth;
        
        if (rightStyle == LineStyle.DOUBLE)
        {
          x1 -= (lineSpacing + lineWidth);
          x0 -= (lineSpacing + lineWidth);
        }
        if (leftStyle == LineStyle.DOUBLE)
        {
          x1 -= (lineSpacing + lineWidth);
        }
        
        if (!pathAdded ||
            (currX != x0) ||
            (currY != adornLineLeft + adornLineHeight - lineSpacing - lineWidth))
        {
          contentStream.moveTo(TwipConverter.twipsToPointsFloat(x0), TwipConverter.twipsToPoints(adornLineLeft + adornLineHeight - lineSpacing - lineWidth));
        }
        contentStream.lineTo(TwipConverter.twipsToPointsFloat(x0 - x1), TwipConverter.twipsToPoints(adornLineLeft + adornLineHeight - lineSpacing - lineWidth));
        
        currX = x0 - x1;
        currY = adornLineLeft + adornLineHeight - lineSpacing - lineWidth;
        
        pathAdded = true;
      }
      
      // LEFT
      if (leftStyle == LineStyle.DOUBLE)
      {
        if (!pathAdded)
          contentStream.setDash(dashPattern, dashStyle);
        
        // For the left side, x0 is the bottom end and x1 the length; the line is drawn upward.
        double x0 = adornLineLeft + adornLineHeight;
        double x1 = adornLineHeight;
        
        if (bottomStyle == LineStyle.DOUBLE)
        {
          x0 -= (lineSpacing + lineWidth);
          x1 -= (lineSpacing + lineWidth);
        }
        if (topStyle == LineStyle.DOUBLE)
        {
          x1 -= (lineSpacing + lineWidth);
        }
        
        if (!pathAdded ||
            (currX != (adornLineTop + lineSpacing + lineWidth)) ||
            (currY != x0))
        {
          contentStream.moveTo(TwipConverter.twipsToPoints(adornLineTop + lineSpacing + lineWidth), TwipConverter.twipsToPointsFloat(x0));
        }
        contentStream.lineTo(TwipConverter.twipsToPoints(adornLineTop + lineSpacing + lineWidth), TwipConverter.twipsToPointsFloat(x0 - x1));
        
        // The pen position is not updated after the left side because no later side continues from
        // it.
        pathAdded = true;
      }
    }
    
    // Close current path if it exists
    if (pathAdded)
    {
      // Do not reset pathAdded var; it is no longer used
      contentStream.stroke();
    }
  }
  
  /**
   * Grows the object rectangle outward so that it covers the full extent of the border lines: half
   * a line width for every styled side, plus a line width and gap for each double side. Returns a
   * rectangle given as left, top, right, bottom, or null when adornments are null.
   */
  private Rect calcOuterAdornmentLineRect(Rect rect, IFCMAdornments adornments)
  {
    if (null == adornments)
      return null;
    
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_CALC_ADORNMENT_RECT);
    
    // Only the left and top sides move the start; the right and bottom sides only add to the size.
    int startX = rect.getLeft();
    int startY = rect.getTop();
    int curSizeX = rect.getWidth();
    int curSizeY = rect.getHeight();
    
    int lineWidth = adornments.getLineWidth();
    // Integer division drops an odd twip, so a 25-twip line adds 12 on each styled side.
    int lineHalfWidth = lineWidth / 2;
    int lineSpacing = adornments.getLineGap();
    
    LineStyle lsLeft = adornments.getLeftLineStyle();
    LineStyle lsRight = adornments.getRightLineStyle();
    
    if (lsLeft == LineStyle.DOUBLE)
    {
      startX = startX - lineWidth - lineSpacing;
      curSizeX = curSizeX + lineWidth + lineSpacing;
    }
    if (lsRight == LineStyle.DOUBLE)
    {
      curSizeX = curSizeX + lineWidth + lineSpacing;
    }
    
    // This applies to double sides as well, so a double side grows by one and a half line widths
    // plus the gap.
    if (lsLeft != LineStyle.NONE)
    {
      startX = startX - lineHalfWidth;
      curSizeX = curSizeX + lineHalfWidth;
    }
    if (lsRight != LineStyle.NONE)
    {
      curSizeX = curSizeX + lineHalfWidth;
    }
    
    LineStyle lsTop = adornments.getTopLineStyle();
    LineStyle lsBottom = adornments.getBottomLineStyle();
    
    if (lsTop == LineStyle.DOUBLE)
    {
      startY = startY - lineWidth - lineSpacing;
      curSizeY = curSizeY + lineWidth + lineSpacing;
    }
    if (lsBottom == LineStyle.DOUBLE)
    {
      curSizeY = curSizeY + lineWidth + lineSpacing;
    }
    
    if (lsTop != LineStyle.NONE)
    {
      startY = startY - lineHalfWidth;
      curSizeY = curSizeY + lineHalfWidth;
    }
    if (lsBottom != LineStyle.NONE)
    {
      curSizeY = curSizeY + lineHalfWidth;
    }
    
    // The right and bottom are computed from the start plus the size, so the example above returns
    // left -70 and right 1010.
    return new Rect(startX, startY, startX + curSizeX, startY + curSizeY);
  }
  
  /**
   * Dispatches on the object's concrete type, and the first match wins. It runs inside the
   * object's transform, so each drawer works relative to (0, 0).
   */
  private void drawObject(IFCMReportObject ro)
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_DRAW_OBJECT);
    
    // The checks run in a fixed order; an object implementing more than one of these interfaces is
    // drawn as the first matching type.
    if (ro instanceof IFCMFieldObject)
    {
      if (logger.isEnabled(LogLevel.INFO))
        logger.logInfo(LOG_FIELD_OBJECT);
      drawFieldObject((IFCMFieldObject)ro);
    }
    else if (ro instanceof IFCMTextObject)
    {
      if (logger.isEnabled(LogLevel.INFO))
        logger.logInfo(LOG_TEXT_OBJECT);
      drawTextObject((IFCMTextObject)ro);
    }
    else if (ro instanceof IFCMGraphicObject)
    {
      if (logger.isEnabled(LogLevel.INFO))
        logger.logInfo(LOG_GRAPHIC_OBJECT);
      drawGraphicObject((IFCMGraphicObject)ro);
    }
    else if (ro instanceof IFCMSubreportObject)
    {
      if (logger.isEnabled(LogLevel.INFO))
        logger.logInfo(LOG_SUBREPORT_OBJECT);
      drawSubreportObject((IFCMSubreportObject)ro);
    }
    else if (ro instanceof IFCMGridObject)
    {
      if (logger.isEnabled(LogLevel.INFO))
        logger.logInfo(LOG_GRID_OBJECT);
      drawGridObject((IFCMGridObject)ro);
    }
    else
    {
      if (logger.isEnabled(LogLevel.INFO))
        logger.logInfo(LOG_UNKNOWN_OBJECT);
      // An unrecognised object is marked with a purple outline and diagonals over its rotated
      // size, plus a small red cross at its origin.
      Dimension rotatedSize = getRotatedSize(ro);
      // A zero line width asks PDF for the thinnest line the device can render.
      contentStream.setLineWidth(0);
      contentStream.setStrokeRGB(128, 0, 128);
      contentStream.addRect(0, 0, 
                                    TwipConverter.twipsToPoints(rotatedSize.width), 
                                    TwipConverter.twipsToPoints(rotatedSize.height));
      contentStream.moveTo(0, 0);
      contentStream.lineTo(TwipConverter.twipsToPoints(rotatedSize.width), 
                                        TwipConverter.twipsToPoints(rotatedSize.height));
      contentStream.moveTo(0, TwipConverter.twipsToPoints(rotatedSize.height));
      contentStream.lineTo(TwipConverter.twipsToPoints(rotatedSize.width), 0);
      contentStream.stroke();
      contentStream.setStrokeRGB(255, 0, 0);
      // The red cross spans two points in each direction around (0, 0), showing where the object's
      // transformed origin lies.
      contentStream.moveTo(-2, -2);
      contentStream.lineTo(2, 2);
      contentStream.moveTo(-2, 2);
      contentStream.lineTo(2, -2);
      contentStream.stroke();
    }
  }
  
  /**
   * Returns the size with width and height swapped for 90 and 270 degrees, because setObjectOrigin
   * rotates the axes. Other angles keep the stored size, and a null size gives null.
   */
  static Dimension getRotatedSize(IFCMReportObject reportObject)
  {
    Dimension size = reportObject.getSize();
    
    if (null == size)
      return null;
    
    int rotationAngle = reportObject.getObjectRotation();
    
    int width  = size.width;
    int height = size.height;
    
    // A 2000 by 500 object rotated 90 degrees yields 500 by 2000; any angle other than 0, 90, 180
    // or 270 falls through with the unswapped values.
    switch (rotationAngle)
      {
      case 0:
      case 180:
        width  = size.width;
        height = size.height;
        break;
        
      case 90:
      case 270:
        width  = size.height;
        height = size.width;
        break;
      }
    
    return new Dimension(width, height);
  }
  
  /**
   * Pushes a graphics state and sets a clip to the object's bounds in the current coordinate
   * space, which is before setObjectOrigin applies its transform. endClipping pops that state.
   */
  private void startClipping(IFCMObjectInfo info, boolean adornmentsRequired)
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_START_CLIPPING);
    
    Position location = info.getLocation();
    Dimension size    = info.getSize();
    
    // The clip lives only inside this saved state, so restoring it removes the clip and leaves
    // later objects unaffected.
    contentStream.saveState();
    
    //When adornments are drawn the clipping region is expanded by one unit on
    // each side.
    int expandAmount = 0;
    if (adornmentsRequired)
      expandAmount = 1;
    
    // With adornments the clip grows by one point on each side, matching the inflated background,
    // so the object's edge is not cut off.
    contentStream.addRect(TwipConverter.twipsToPoints(location.x + originX) - expandAmount, 
                                  TwipConverter.twipsToPoints(location.y + originY) - expandAmount,
                                  TwipConverter.twipsToPoints(size.width) + expandAmount + expandAmount, 
                                  TwipConverter.twipsToPoints(size.height) + expandAmount + expandAmount);
    
    // The rectangle becomes the clip path, and ending the path without painting it means the clip
    // outline is not drawn.
    contentStream.clip();
    contentStream.endPath();
  }
  
  private void endClipping()
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_END_CLIPPING);
    
    // Pops the clip state pushed by startClipping; the origin state pushed after it must already
    // have been popped.
    contentStream.restoreState();
  }
  
  /**
   * Draws a subreport by modelling its page tree in the subreport object's transformed space, with
   * the origin shifted so that nested locations count from the subreport page's location.
   */
  private void drawSubreportObject(IFCMSubreportObject subreportObject)
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_DRAW_SUBREPORT);
    
    // The subreport's page contents are modelled like any other object tree, through the same
    // modelObject recursion.
    IFCMObjectContents pageContents  = subreportObject.getPageContents();
    IFCMObjectInfo pageObjectInfo    = pageContents.getObjectInfo();
    
    if (logger.isEnabled(LogLevel.INFO))
      logger.logInfo(LOG_REPOSITION_SUBREPORT);
    
    //set the new page origin offset w.r.t. parent. any and all drawing will be
    //offset by this, while the subreport is being drawn.
    int xOffset                      = pageObjectInfo.getLocation().x + originX;
    // With originX at 100 and a page location x of 500, xOffset is 600 and originX becomes -500,
    // so a nested object at x 700 is drawn at 200.
    int yOffset                      = pageObjectInfo.getLocation().y + originY;
    // The shift is undone after the recursion, restoring originX to 100 in the example; an
    // exception thrown inside would leave the shifted value in place.
    originX -= xOffset;
    originY -= yOffset;
    
    //Recursive call to iterate over subreport objects and draw to doc stream.
    modelObject(pageObjectInfo);
    
    if (logger.isEnabled(LogLevel.INFO))
      logger.logInfo(LOG_RESET_SUBREPORT_ORIGIN);
    
    //reset the pdf origin-offset for potential subsequent drawing.
    originY += yOffset;
    // The restore mirrors the shift exactly, so any sibling drawn after the subreport sees the
    // original origin.
    originX += xOffset;
  }
  
  /**
   * Passes the adornment back colour, or null when there are no adornments, to the image modeller
   * together with the current page, which draws the image at the current transform.
   */
  private void drawGraphicObject(IFCMGraphicObject graphicObject) 
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_DRAW_GRAPHIC);
    
    Color fillColor = null;
    if (graphicObject.getAdornments() != null)
      fillColor = graphicObject.getAdornments().getBackColour();
      
      graphicModeller.drawImage(graphicObject, fillColor, this.contentStream, this.logger);
  }
  
  /**
   * Draws a box in page coordinates using location plus origin, without the object transform,
   * since modelObject does not push one for boxes. The adornments must be present, because their
   * colours, styles and line width are read unconditionally.
   */
  private void drawBoxObject(IFCMBoxObject boxObject)
    throws PdfExportError
  {
    IFCMAdornments adornments   = boxObject.getAdornments();
    Dimension size              = boxObject.getSize();
    Position location           = boxObject.getLocation();
    
    int xPos                    = location.x + originX;
    int yPos                    = location.y + originY;
    
    // Despite their names, these two flags hold whether the box is closed at the bottom and at the
    // top; they decide which horizontal edges are stroked.
    boolean okayToLeaveOpen     = boxObject.isClosedAtBottom();
    boolean noTopToClose        = boxObject.isClosedAtTop();
    
    Color  backColor            = adornments.getBackColour();
    Color  foreColor            = adornments.getForeColour();
    LineStyle topStyle          = adornments.getTopLineStyle();
    boolean hasShadow           = adornments.hasDropShadow();
    
    // Only the top line style controls the whole border, so the other sides' styles are ignored
    // for boxes.
    boolean drawBorder          = (LineStyle.NONE == topStyle) ? false : true;
    boolean fillBackground      = (null == backColor) ? false : true;
    int[] dashPattern           = null;
    
    //if the box would not be visible as a result of being drawn, return
    if (drawBorder == false && fillBackground == false && hasShadow == false)
      return;
    
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_DRAW_BOX);
    
    // Pattern code 3 uses the solid pattern and code 4 the dotted one; code 2 and any other code
    // stroke without dashes.
    switch (topStyle.getPatternCode())
    {
      case 3:
        dashPattern = solidDashPattern;
        break;
      case 4:
        dashPattern = dottedDashPattern;
        break;
      case 2:
      default:
        dashPattern = null;
        break;
    }
    
    int shapeWidth = size.width;
    int shapeHeight = size.height;
    
    int lineWidth = adornments.getLineWidth();
    contentStream.setDash(dashPattern, 0);
    contentStream.setStrokeColour(foreColor);
    contentStream.setLineWidth(TwipConverter.twipsToPoints(lineWidth));
    
    Dimension ellipse = adornments.getCornerEllipse();
    
    //Adjust the position and size of the enclosing rectangle so that the
    //outside edges are against the true outside of the box.
    int left = xPos + (lineWidth >> 1);
    // The path is inset by half the line width because a stroke is centred on its path. A box at x
    // 1000, 2000 wide, with a 40-twip line gives left 1020 and right 2980, so the stroke's outer
    // edge lies on the box edge.
    int right = xPos + shapeWidth - (lineWidth >> 1);
    int top = yPos + (lineWidth >> 1);
    int bottom = yPos + shapeHeight - (lineWidth >> 1);
    
    if (hasShadow)
    {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(LOG_DRAW_BOX_SHADOW);
      
      // The shadow is two filled bars: one under the box shifted right by the shadow width, and
      // one to the right shifted down by the shadow height, together forming an offset L shape.
      int dropShadowWidth = adornments.getDropShadowWidth();
      int dropShadowHeight = adornments.getDropShadowHeight();
      
      //Drop the shadow.
      contentStream.setFillColour(foreColor);
      
      // Bottom bar: starts at the box's bottom edge and spans the box width, moved right by the
      // shadow width.
      contentStream.addRect(TwipConverter.twipsToPoints(xPos + dropShadowWidth), 
                                    TwipConverter.twipsToPoints(yPos + shapeHeight),
                                    TwipConverter.twipsToPoints(shapeWidth), 
                                    TwipConverter.twipsToPoints(dropShadowHeight));
      
      // Right bar: starts at the box's right edge and runs from the shadow height down to the
      // bottom edge.
      contentStream.addRect(TwipConverter.twipsToPoints(xPos + shapeWidth), 
                                    TwipConverter.twipsToPoints(yPos + dropShadowHeight),
                                    TwipConverter.twipsToPoints(dropShadowWidth), 
                                    TwipConverter.twipsToPoints(shapeHeight - dropShadowHeight));
      contentStream.fill();
    }
    
    // The fill colour is set before the path is built, so the fill calls below paint with the
    // background colour and not the shadow colour.
    if (backColor != null)
    {
      contentStream.setFillColour(backColor);
    }
    
    // Rounded corners are used only when a border is drawn and both ellipse dimensions are
    // non-zero; otherwise a plain rectangle is drawn, even for a filled box.
    if (drawBorder && 
        ellipse != null && 
        ellipse.width != 0 && 
        ellipse.height != 0)
    {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(LOG_DRAW_BOX_ELLIPSE);
      
      //Limit the ellipse to the size of the box.
      int ellipseWidth = ellipse.width;
      int ellipseHeight = ellipse.height;
      
      // The ellipse is clamped to the box, so the corners can at most meet in the middle of each
      // side.
      if (ellipseWidth > shapeWidth)
        ellipseWidth = shapeWidth;
      
      if (ellipseHeight > shapeHeight)
        ellipseHeight = shapeHeight;
      
      // Each ellipse dimension is split into two halves, with the odd twip going to the second
      // half; a width of 301 gives x1 150 and x2 151.
      int x1 = ellipseWidth >> 1;
      int x2 = ellipseWidth - x1;
      int y1 = ellipseHeight >> 1;
      int y2 = ellipseHeight - y1;
      
      // The outline starts on the top edge just past the top-left corner and runs clockwise on the
      // page: top, top-right corner, right side, and so on.
      int sx = left + x1;
      int sy = top + 0;
      contentStream.moveTo(TwipConverter.twipsToPoints(sx), TwipConverter.twipsToPoints(sy));
      
      // #a
      int ex = right - x2;
      int ey = top + 0;
      
      // Each straight edge is drawn only when it has positive length; when the corners fill the
      // whole side, the curves join directly.
      if (ex > sx)
        contentStream.lineTo(TwipConverter.twipsToPoints(ex), TwipConverter.twipsToPoints(ey));
      
      sx = ex;
      sy = top + 0;
      ex = right - 0;
      ey = top + y1;
      
      // horizontalFirst alternates around the box so each curve leaves along the current edge and
      // arrives along the next one.
      drawCorner(sx, sy, ex, ey, true);
      
      // #b
      sx = ex;
      sy = ey;
      ex = right - 0;
      ey = bottom - y2;
      
      if (ey > sy)
        contentStream.lineTo(TwipConverter.twipsToPoints(ex), TwipConverter.twipsToPoints(ey));
      
      sx = ex;
      sy = ey;
      ex = right - x1;
      ey = bottom - 0;
      
      drawCorner(sx, sy, ex, ey, false);
      
      // #c
      sx = ex;
      sy = ey;
      ex = left + x2;
      ey = bottom - 0;
      
      if (ex < sx)
        contentStream.lineTo(TwipConverter.twipsToPoints(ex), TwipConverter.twipsToPoints(ey));
      
      sx = ex;
      sy = ey;
      ex = left + 0;
      ey = bottom - y1;
      
      drawCorner(sx, sy, ex, ey, true);
      
      // #d
      sx = ex;
      sy = ey;
      ex = left + 0;
      ey = top + y2;
      
      if (ey < sy)
        contentStream.lineTo(TwipConverter.twipsToPoints(ex), TwipConverter.twipsToPoints(ey));
      
      sx = ex;
      sy = ey;
      ex = left + x1;
      ey = top + 0;
      
      drawCorner(sx, sy, ex, ey, false);
      
      // The closed outline is painted according to the flags; the branch takes the first case that
      // applies.
      if (drawBorder && fillBackground)
        contentStream.fillAndStroke();
      else if (fillBackground)
        contentStream.fill();
      else if (drawBorder)
        contentStream.stroke();
      else
        contentStream.endPath();
    }
    else
    { 
      //Just rectangular, not elliptical.
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(LOG_DRAW_BOX_BORDER);
      
      //Draw the full rectangle when filling, or when the box is closed at top
      // and bottom.
      if (fillBackground || (okayToLeaveOpen && noTopToClose && drawBorder))
      {
        // The rectangle is inset by half a line width on each side, so its size shrinks by one
        // full line width.
        contentStream.addRect(TwipConverter.twipsToPoints(left), 
                                      TwipConverter.twipsToPoints(top), 
                                      TwipConverter.twipsToPoints(shapeWidth - lineWidth),
                                      TwipConverter.twipsToPoints(shapeHeight - lineWidth));
        if (drawBorder && fillBackground)
          contentStream.fillAndStroke();
        else if (fillBackground)
          contentStream.fill();
        else if (drawBorder)
          contentStream.stroke();
        else
          throw new ProgrammerError();
      }
      
      // Draw open rect ONLY IF we are NOT closing all of the corners
      if (drawBorder && (!okayToLeaveOpen || !noTopToClose))
      {
        // Partial border: the vertical sides are always drawn, and the top and bottom are drawn
        // only where the box is closed on that side, using moveTo to skip an open edge.
        int x1 = left;
        int y1 = yPos;
        int x2 = shapeWidth - lineWidth;
        int y2 = shapeHeight;
        
        // A closed top is inset by half the line width like a full border; an open top starts at
        // the raw box edge so the sides reach it.
        if (noTopToClose)
          y1 = yPos + (lineWidth >> 1);
        // A closed bottom is pulled up by half a line width; an open bottom keeps the full height
        // so the sides run to the box edge.
        if (okayToLeaveOpen)
          y2 -= lineWidth >> 1;
        
        // The path starts at the top-left corner and runs clockwise on the page.
        contentStream.moveTo(TwipConverter.twipsToPoints(x1), TwipConverter.twipsToPoints(y1));
        
        // top
        if (noTopToClose)
          contentStream.lineTo(TwipConverter.twipsToPoints((x1 + x2)), TwipConverter.twipsToPoints(y1));
        else
          contentStream.moveTo(TwipConverter.twipsToPoints((x1 + x2)), TwipConverter.twipsToPoints(y1));
        
        // right
        contentStream.lineTo(TwipConverter.twipsToPoints((x1 + x2)), TwipConverter.twipsToPoints((y1 + y2)));
        
        
        // bottom
        if (okayToLeaveOpen)
          contentStream.lineTo(TwipConverter.twipsToPoints(x1), TwipConverter.twipsToPoints((y1 + y2)));
        else
          contentStream.moveTo(TwipConverter.twipsToPoints(x1), TwipConverter.twipsToPoints((y1 + y2)));
        
        
        // left
        contentStream.lineTo(TwipConverter.twipsToPoints(x1), TwipConverter.twipsToPoints(y1));
        
        contentStream.stroke();
      }
    }
  }
  /**
   * Appends one corner of a rounded rectangle, from the current pen position (sx, sy) to (ex, ey),
   * in twips. horizontalFirst chooses whether the curve leaves horizontally and arrives
   * vertically, or the other way round.
   */
  private void drawCorner(int sx, 
                          int sy, 
                          int ex, 
                          int ey, 
                          boolean horizontalFirst)
    throws PdfExportError 
  {
    //Nothing to draw for a zero-length segment
    if (ex == sx && ey == sy)
      return;
    
    // When the start and end share an x or a y there is no corner to round, so a straight line is
    // drawn.
    if (ex == sx || ey == sy)
    {
      //Draw a line from the starting coordinate to
      //the end coordinate
      
      contentStream.lineTo(TwipConverter.twipsToPoints(ex), TwipConverter.twipsToPoints(ey));
    }
    else
    {
      //Draw a bezier curve on the corner point
      
      int cx;
      int cy;
      
      //Get the control point coordinates to use for the bezier curve
      cx = (int)Math.round((ex - sx) * 0.5522847498D);
      // Control points sit at about 55% of each extent; from (0, 0) to (100, 100) with
      // horizontalFirst, the control points are (55, 0) and (100, 45).
      cy = (int)Math.round((ey - sy) * 0.5522847498D);
      
      //Draw the curve
      if (horizontalFirst)
        contentStream.curveTo(TwipConverter.twipsToPoints((sx + cx)), TwipConverter.twipsToPoints(sy), TwipConverter.twipsToPoints(ex), TwipConverter.twipsToPoints((ey - cy)), TwipConverter.twipsToPoints(ex), TwipConverter.twipsToPoints(ey));
      else
        contentStream.curveTo(TwipConverter.twipsToPoints(sx), TwipConverter.twipsToPoints((sy + cy)), 
                                        TwipConverter.twipsToPoints((ex - cx)), TwipConverter.twipsToPoints(ey), 
                                        TwipConverter.twipsToPoints(ex), TwipConverter.twipsToPoints(ey));
    }
  }
  
  /**
   * Draws a line object as one stroke in page coordinates using location plus origin, with no
   * object transform. The adornments must be present; the line's style comes from the top style
   * when horizontal and from the left style when vertical.
   */
  private void drawLineObject(IFCMLineObject lineObject) 
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_DRAW_LINE);
    
    Position location = lineObject.getLocation();
    Dimension size    = lineObject.getSize();
    
    IFCMAdornments adornments = lineObject.getAdornments();
    
    // Colour, width and style all come from the adornments; a NONE style draws nothing.
    int lineWidth     = adornments.getLineWidth();
    Color color       = adornments.getForeColour();
    int[] dashPattern = null;
    int x             = location.x + originX;
    int y             = location.y + originY;
    int lenX          = 0;
    int lenY          = 0;
    
    LineStyle lineStyle;
    
    // The line is moved by half its width across its direction so the whole stroke stays inside
    // the object's box; a 40-twip horizontal line at y 1000 is stroked along y 1020.
    if (lineObject.isHorizontal())
    {
      y += (lineWidth >> 1);
      lenX = size.width;
      lineStyle = adornments.getTopLineStyle();
    }
    else
    {
      x += (lineWidth >> 1);
      lenY = size.height;
      lineStyle = adornments.getLeftLineStyle();
    }
    
    if (lineStyle == LineStyle.NONE)
    {
      return;
    }
    
    // The same pattern codes as for boxes: 3 gives the solid pattern, 4 the dotted one, anything
    // else no dashes.
    switch (lineStyle.getPatternCode())
    {
      case 3:
        dashPattern = solidDashPattern;
        break;
      case 4:
        dashPattern = dottedDashPattern;
        break;
      case 2:
      default:
        break;
    }
    
    // The dash, width and colour are set for every line, because earlier drawing may have left
    // different values in the graphics state.
    contentStream.setDash(dashPattern, 0);
    contentStream.setLineWidth(TwipConverter.twipsToPoints(lineWidth));
    contentStream.setStrokeColour(color);
    // Only one of lenX and lenY is non-zero, so the stroke is exactly horizontal or exactly
    // vertical.
    contentStream.moveTo(TwipConverter.twipsToPoints(x), TwipConverter.twipsToPoints(y));
    contentStream.lineTo(TwipConverter.twipsToPoints((x + lenX)), TwipConverter.twipsToPoints((y + lenY)));
    contentStream.stroke();
  }
  
  private void drawFieldObject(IFCMFieldObject fieldObject)
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_DRAW_FIELD);
    
    fieldModeller.drawFieldObject(fieldObject, this.contentStream, this.logger);
  }
  
  private void drawTextObject(IFCMTextObject textObject)
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_DRAW_TEXT);
    
    fieldModeller.drawTextObject(textObject, this.contentStream, this.logger);
  }
  
  /**
   * Draws a grid inside the grid's own transform: labels first, then grid lines, then value cells.
   * Cells are painted last, so their backgrounds and contents cover any line passing beneath them.
   */
  private void drawGridObject(IFCMGridObject objGrid)
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.INFO))
      logger.logInfo(LOG_GRID_LABELS);
    
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_DRAW_GRID);
    
    // The flag is raised only around the labels, so every report object inside a label is clipped
    // while cell contents are not.
    drawingGridLabels = true;
    drawGridLabels(objGrid);
    drawingGridLabels = false;
    
    if (logger.isEnabled(LogLevel.INFO))
      logger.logInfo(LOG_GRID_LINES);
    // Lines are drawn after the labels, so they appear above label backgrounds and contents.
    drawGridLines(objGrid);
    
    if (logger.isEnabled(LogLevel.INFO))
      logger.logInfo(LOG_GRID_CELLS);
    // Cells are drawn after the lines, so a cell background covers any line running beneath it.
    drawGridCells(objGrid);
  }
  
  /**
   * Draws each label in index order; a count of zero draws nothing.
   */
  private void drawGridLabels(IFCMGridObject objGrid)
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_DRAW_GRID_LABELS);
    
    // The label count is read once, before the loop.
    int numGridLabels = objGrid.getLabelCount();
    
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(resetBuffer().append(LOG_GRID_LABELS_COUNT_PREFIX).append(numGridLabels).append(LABEL_CELLS_SUFFIX));
    
    for (int i = 0; i < numGridLabels; i++)
    {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(resetBuffer().append(LOG_DRAWING_LABEL_PREFIX).append(i).append(LABEL_CELL_SUFFIX));
      
      IFCMGridLabel gridLabel = objGrid.getNthLabelByIndex(i);
      
      drawGridLabel(objGrid, gridLabel);
    }
  }
  
  /**
   * Fills a label's background and then models its contents. Both use grid-local coordinates,
   * because the grid's transform from setObjectOrigin is still in effect.
   */
  private void drawGridLabel(IFCMGridObject gridObject, 
                             IFCMGridLabel gridLabel)
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_DRAW_GRID_LABEL);
    
    // The label's absolute location is converted to a point relative to the grid, with the grid's
    // rotation taken into account.
    Position ptLabel = toLocalPoint(gridObject, gridLabel.getLocation());
    Dimension szLabel = gridLabel.getSize();
    Color colorBackground = gridLabel.getBackgroundColour();
    
    // The background is filled before the contents, so the contents appear on top of it.
    drawColouredRect(ptLabel, szLabel, colorBackground);
    
    IFCMObjectContents contents = gridLabel.getObjectContents();
    IFCMObjectInfo objectInfo = contents.getObjectInfo();
    
    // As in drawSubreportObject, originX ends up as minus the grid's x, so a nested object's
    // absolute location becomes relative to the grid.
    int gridObjLeft = gridObject.getLocation().x + originX;
    int gridObjTop = gridObject.getLocation().y + originY;
    
    // The shift covers only this label's subtree and is undone right after modelObject returns.
    originX -= gridObjLeft;
    originY -= gridObjTop;
    
    // A null object info inside the label makes modelObject return at once, leaving only the
    // background.
    modelObject(objectInfo);
    originY += gridObjTop;
    originX += gridObjLeft;
  }
  
  /**
   * Draws each value cell in index order, with the same background-then-contents steps as the
   * labels but without forced clipping.
   */
  private void drawGridCells(IFCMGridObject gridObject)
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_DRAW_GRID_CELLS);
    
    int numCells = gridObject.getValueGridCellCount();
    
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(resetBuffer().append(LOG_FOUND_GRID_CELLS_PREFIX).append(numCells).append(GRID_CELLS_SUFFIX));
    
    for (int i = 0; i < numCells; ++i)
    {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(resetBuffer().append(LOG_DRAWING_CELL_PREFIX).append(i).append(GRID_CELL_SUFFIX));
      
      IFCMGridCell gridCell = gridObject.getNthValueGridCellByIndex(i);
      
      drawGridCell(gridObject, gridCell);
    }
  }
  
  /**
   * Same steps as drawGridLabel: background in grid-local coordinates, then the contents modelled
   * with the origin temporarily shifted by the grid's location.
   */
  private void drawGridCell(IFCMGridObject gridObject, 
                            IFCMGridCell gridCell)
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_DRAW_GRID_CELL);
    
    // The cell's location is mapped into the grid's local frame, taking the grid's rotation into
    // account.
    Position ptCell = toLocalPoint(gridObject, gridCell.getLocation());
    Dimension szCell = gridCell.getSize();
    Color colorBackground = gridCell.getBackgroundColour();
    
    drawColouredRect(ptCell, szCell, colorBackground);
    
    IFCMObjectContents contents = gridCell.getObjectContents();
    IFCMObjectInfo objectInfo = contents.getObjectInfo();
    
    int gridObjLeft = gridObject.getLocation().x + originX;
    int gridObjTop = gridObject.getLocation().y + originY;
    
    // The origin becomes minus the grid location for the cell's subtree and is restored after
    // modelObject returns.
    originX -= gridObjLeft;
    originY -= gridObjTop;
    
    modelObject(objectInfo);
    originY += gridObjTop;
    originX += gridObjLeft;
  }
  
  /**
   * Strokes each grid line in index order; lines with no colour or a NONE style are skipped inside
   * drawGridLine.
   */
  private void drawGridLines(IFCMGridObject gridObject)
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_DRAW_GRID_LINES);
    
    int numLines = gridObject.getGridLineCount();
    
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(resetBuffer().append(LOG_FOUND_GRID_LINES_PREFIX).append(numLines).append(GRID_LINES_SUFFIX));
    
    for (int i = 0; i < numLines; ++i)
    {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(resetBuffer().append(LOG_DRAWING_LINE_PREFIX).append(i).append(GRID_LINE_SUFFIX));
      
      IFCMGridLine gridLine = gridObject.getNthGridLineByIndex(i);
      
      drawGridLine(gridObject, gridLine);
    }
  }
  
  /**
   * Strokes one grid line in grid-local coordinates, snapped to horizontal or vertical, with its
   * own colour, width and dash pattern.
   */
  private void drawGridLine(IFCMGridObject gridObject, 
                            IFCMGridLine gridLine)
    throws PdfExportError
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_DRAW_GRID_LINE);
    
    // A null colour or a NONE style means the line is invisible, so nothing is added to the page.
    Color lineColor = gridLine.getColour();
    if (null == lineColor)
      return;
    
    LineStyle lineStyle = gridLine.getLineStyle();
    if (lineStyle == LineStyle.NONE)
      return;
    
    Position ptStart = toLocalPoint(gridObject, gridLine.getStartPoint());
    Position ptEnd = toLocalPoint(gridObject, gridLine.getEndPoint());
    
    int startX = ptStart.x;
    int endX = ptEnd.x;
    int startY = ptStart.y;
    int endY = ptEnd.y;
    
    // A line is treated as vertical when its y extent is larger than its x extent. Start (100, 0)
    // and end (104, 500) become a vertical line at x 102.
    if (Math.abs(endY - startY) > Math.abs(endX - startX))
    {
      //Vertical orientation.  endX = startX.
      startX = (startX + endX) / 2;
      endX = startX;
    }
    else
    {
      // Otherwise it is horizontal at the average y, truncated by integer division: y values of
      // 300 and 303 both become 301.
      endY = (startY + endY) / 2;
      startY = endY;
    }
    
    // Stroke settings are set for every line, since a previous line or cell may have changed them.
    int lineWidth = gridLine.getLineWidth();
    contentStream.setStrokeColour(lineColor);
    contentStream.setLineWidth(TwipConverter.twipsToPoints(lineWidth));
    
    if (lineStyle == LineStyle.SOLID)
      contentStream.setDash(solidDashPattern, 0);
    else if (lineStyle == LineStyle.DOTTED)
      contentStream.setDash(dottedDashPattern, 0);
    else
      contentStream.setDash((int[])null, 0);
    contentStream.moveTo(TwipConverter.twipsToPoints(startX), TwipConverter.twipsToPoints(startY));
    contentStream.lineTo(TwipConverter.twipsToPoints(endX), TwipConverter.twipsToPoints(endY));
    
    contentStream.stroke();
  }
  
  /**
   * Converts an absolute point into coordinates relative to an object's top-left corner in its
   * rotated frame. Rotations of 90 and 270 swap and mirror the axes, while 0, 180 and any other
   * angle, or a non-report object, use a plain offset.
   */
  static Position toLocalPoint(IFCMObjectInfo objectInfo, 
                                Position absolutePoint)
  {
    Position location    = objectInfo.getLocation();
    Dimension size       = objectInfo.getSize();
    int angleOfRotation  = 0;
    int resolvedXPos     = 0;
    int resolvedRight    = 0;
    
    // Only report objects carry a rotation; other object kinds are always treated as unrotated.
    if (objectInfo instanceof IFCMReportObject)
    {
      angleOfRotation = ((IFCMReportObject)objectInfo).getObjectRotation();
      // For 90 degrees, with a height of 1000 and a point 200 below the top, the local x is 800;
      // the local y is the horizontal offset.
      switch (angleOfRotation)
        {
        case 90:
          resolvedXPos = size.height - (absolutePoint.y - location.y);
          resolvedRight = absolutePoint.x - location.x;
          break;
          
        // For 270 degrees the local x is the vertical offset, and the local y is measured from the
        // width back to the horizontal position.
        case 270:
          resolvedXPos = absolutePoint.y - location.y;
          resolvedRight = (size.width - absolutePoint.x) + location.x;
          break;
          
        // 180 degrees shares the default case, so it gets the plain offset.
        default:
        case 0:
          resolvedXPos = absolutePoint.x - location.x;
          resolvedRight = absolutePoint.y - location.y;
          break;
        }
    }
    else
    {
      // Non-report objects, and report objects at 0 degrees, give the same plain offset from the
      // location.
      resolvedXPos = absolutePoint.x - location.x;
      resolvedRight = absolutePoint.y - location.y;
    }
    
    return new Position(resolvedXPos, resolvedRight);
  }
  
  /**
   * Defines a rectangular area and fills it with the specified color. Nothing
   * is drawn if any argument is null.
   *
   * @param location is the location in document twips expressed as a Position
   * instance
   * @param size is a Dimension instance giving the dimensions in twips
   * @param color is a color in standard (r, g, b) format
   */
  void drawColouredRect(Position location, 
                        Dimension size, 
                        Color color)
    throws PdfExportError
  {
    // The location is used as given, without adding originX or originY, so callers pass
    // coordinates already local to the current transform.
    if (color != null && size != null && location != null)
    {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(LOG_DRAW_COLOURED_RECT);
      
      contentStream.setFillColour(color);
      contentStream.addRect(TwipConverter.twipsToPoints(location.x), 
                                    TwipConverter.twipsToPoints(location.y), 
                                    TwipConverter.twipsToPoints(size.width), 
                                    TwipConverter.twipsToPoints(size.height));
      contentStream.fill();
    }
  }
  
  /**
   * Adds a clickable link annotation over the object when its hyperlink text starts with http: or
   * mailto:, ignoring case. Other text, or null, adds nothing.
   */
  private void addHyperlink(IFCMReportObject object)
    throws PdfExportError
  {
    // Objects without hyperlink text are the common case and return here, without creating any PDF
    // objects.
    String hyperlinkAddress = object.getHyperlinkText();
    if (null == hyperlinkAddress)
      return;
    
    if (logger.isEnabled(LogLevel.INFO))
      logger.logInfo(LOG_HAS_HYPERLINK);
    
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(LOG_ADD_HYPERLINK);
    
    // Lowercasing is used only for the prefix test; the annotation keeps the address exactly as
    // given.
    String lowerCaseHyperlinkAddress = hyperlinkAddress.toLowerCase();
    if ((!lowerCaseHyperlinkAddress.startsWith(HTTP_PREFIX)) && 
        (!lowerCaseHyperlinkAddress.startsWith(MAILTO_PREFIX)))
    {
      return;
    }
    
    //create the url action
    UriAction uriAction = new UriAction();
    // Each object is registered with the document as it is created, so it gets an object number
    // before it is referenced.
    this.document.addObject((PdfObject)uriAction);
    uriAction.setUri(hyperlinkAddress);
    // The annotation wraps the URI action, so clicking the area opens the address.
    PdfLinkAnnotation linkAnnotation = new PdfLinkAnnotation(uriAction);
    this.document.addObject((PdfObject)linkAnnotation);
    
    // The annotation rectangle uses the object's stored location and size, not the transformed
    // drawing space.
    Position location = object.getLocation();
    Dimension size = object.getSize();
    
    //current transformation matrix of the page
    double[] ctm = contentStream.getTransformMatrix();
    
    //the link rectangle is flipped vertically relative to the object
    PdfRectangleArray actionButtonBounds = 
      new PdfRectangleArray(
                            TwipConverter.twipsToPoints(location.x), 
                            ctm[5] - TwipConverter.twipsToPoints(location.y), 
                            TwipConverter.twipsToPoints(location.x + size.width), 
                            ctm[5] - TwipConverter.twipsToPoints(size.height + location.y)
                           );
    
    // The rectangle is registered as its own document object and then attached to the annotation.
    this.document.addObject(actionButtonBounds);
    
    //Register the rectangle as the active area of the link.
    linkAnnotation.setRect(actionButtonBounds);
    
    //Do not draw a border around this action's "button area".
    if (linkBorderStyle == null)
    {
      // The three zero entries make up the border array of the annotation, giving no visible
      // border around the clickable area.
      FontEncoding borderArray = new FontEncoding();
      this.document.addObject(borderArray);
      borderArray.addInteger(0);
      borderArray.addInteger(0);
      borderArray.addInteger(0);
      linkBorderStyle = borderArray;
    }
    // Every link in the document references the same border object.
    linkAnnotation.setBorder(linkBorderStyle);
    
    //attach the annotation to the page
    contentStream.addAnnotation(linkAnnotation);
  }
}

/*
 * Holds the state of one RTF export and drives it. initialize sets up the logger, a temp file in
 * the given folder, the export options, the font and colour tables and a default paragraph format.
 * startPage2 and endPage2 then give each page the shared temp writer and count finished pages.
 * writeTo, or the writeDocumentToFile methods, finally emit the RTF header followed by the
 * buffered page text, and finalizeDocument2 deletes the temp file and drops the tables, so calls
 * must follow that order. Paragraph formats live on a stack backed by an object pool, and the
 * object also caches small binary resources and builds placeholder bitmap and metafile images.
 */
package com.dranetor.reports.exporters.format.page.rtf.layout;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringFormatter;
import com.dranetor.reports.common.UnitConverter;
import com.dranetor.reports.common.format.HorizontalAlignment;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.rtf.RTFExporterResources;
import com.dranetor.reports.exporters.format.page.rtf.fonttable.Font2;
import com.dranetor.reports.exporters.format.page.rtf.fonttable.FontTable;
import com.dranetor.reports.exporters.codec.AbstractObjectPool;
import com.dranetor.reports.exporters.codec.ByteUtils;
import com.dranetor.reports.exporters.util.image.BitmapUtils;
import com.dranetor.reports.exporters.util.io.DataWriter;
import com.dranetor.reports.exporters.util.io.LittleEndianDataWriter;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

public class ReportOptions extends RtfElement implements RtfPageSource
{
  protected final int chunkSize = 10240;
  /**
   * Fixed document-level control words written after the info group; \viewscale100 sets a 100%
   * zoom and \pvpg\phpg make frame positions relative to the page.
   */
  private static final String DOCUMENT_SETTINGS = new String("\\ltrsect\\nospaceforul\\noultrlspc\\noxlattoyen\\viewscale100\\viewzk0\\viewkind1\\pvpg\\phpg");
  private FontTable fontTable;
  private ColorTable colorTable;
  private DocumentInfo documentInfo;
  private ExportOptions exportOptions;
  private ParagraphFormat formatInfo;
  /**
   * Saved paragraph formats. The bottom entry is the default pushed by setDocumentDefaults2, and
   * every pushFormatInfo must be matched by popFormatInfo before writeTo pops the last entry.
   */
  private Stack formatInfoStack = new Stack();
  private File tempFile;
  /**
   * Pages write their RTF through this writer into the temp file. writeTo copies that text after
   * the header, so the header's font and colour tables can include entries registered while the
   * pages were written.
   */
  private RtfWriter tempWriter;
  private RtfPage currentPage;
  private boolean initialized;
  /**
   * Number of pages closed by endPage2. It is also passed to each new page as its index, so the
   * first page gets 0.
   */
  private long pageCount;
  private Locale locale;
  private final FormatInfoPool formatInfoPool = new FormatInfoPool();
  private String tempFolder;
  protected int ansiCodePage;
  protected int defaultLanguage;
  protected RtfPageLayout pageLayout = new RtfPageLayout(this, 16560L, 11520L, 360L, 360L, 360L, 360L);
  protected StringFormatter formatter = new StringFormatter();
  protected StringFormatter.Arguments formatArguments = new StringFormatter.Arguments();
  protected ILoggerService logger = null;
  /**
   * Keyed by Long id. Holds only resources of at most 10240 bytes, and the first resource stored
   * for an id is kept.
   */
  private final Map resourceCache = new TreeMap();
  public static final int BUFFER_SIZE = 10240;
  /**
   * Shared scratch buffer for building log and header text. clearOutputBuffer empties it, so its
   * content must be used before the next clear.
   */
  protected final StringBuffer outputBuffer = new StringBuffer(2048);
  public static final boolean ENABLED = true;
  private final Color defaultForeground = Color.black;
  private final Color defaultBackground = Color.white;
  /**
   * Built lazily on the first request and then recoloured in place.
   */
  private byte[] placeholderBitmap = null;
  /**
   * Colours currently in the bitmap palette, compared on each request so the palette is rewritten
   * only when the colours change.
   */
  private Color bitmapForeground = defaultForeground;
  private Color bitmapBackground = defaultBackground;
  // Windows metafile of the placeholder frame; the pen colour starts at byte 50, the brush colour at byte 70
  private final byte[] placeholderMetafile = {1, 0, 9, 0, 0, 3, 111, 0, 0, 0, 3, 0, 8, 0, 0, 0, 0, 0, 5, 0, 0, 0, 11, 2, 0, 0, 0, 0, 5,
      0, 0, 0, 12, 2, 44, 1, 44, 1, 8, 0, 0, 0, -6, 2, 0, 0, 1, 0, 0, 0, -64, -64, -64, 0, 4, 0, 0, 0, 45, 1, 0,
      0, 7, 0, 0, 0, -4, 2, 0, 0, -1, -1, -1, 0, 0, 0, 4, 0, 0, 0, 45, 1, 1, 0, 7, 0, 0, 0, 27, 4, 42, 1, 41, 1,
      4, 0, 3, 0, 5, 0, 0, 0, 20, 2, 41, 1, 3, 0, 5, 0, 0, 0, 19, 2, 4, 0, 40, 1, 5, 0, 0, 0, 20, 2, 4, 0, 3, 0,
      5, 0, 0, 0, 19, 2, 41, 1, 40, 1, 8, 0, 0, 0, -6, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 45, 1, 2, 0,
      4, 0, 0, 0, -16, 1, 0, 0, 7, 0, 0, 0, -4, 2, 0, 0, -1, -1, -1, 0, 0, 0, 4, 0, 0, 0, 45, 1, 0, 0, 4, 0, 0, 0,
      -16, 1, 1, 0, 3, 0, 0, 0, 0, 0};
  private final int penColorOffset = 50;
  private final int brushColorOffset = 70;
  /**
   * Colours last written into the metafile array. A request for this light grey on white returns
   * the array as built, without rewriting it.
   */
  private Color metafileForeground = new Color(192, 192, 192);
  private Color metafileBackground = defaultBackground;
  
  /**
   * Immutable name and data pair. The private constructor means only cacheResource creates
   * instances.
   */
  public static class CachedResource
  {
    public final byte[] data;
    public final String name;
    private CachedResource(final String name, final byte[] data) {
      this.name = name;
      this.data = data;
    }
  }
  
  public StringFormatter getContext() {
    return this.formatter;
  }
  
  public StringFormatter.Arguments getContextFormat() {
    return this.formatArguments;
  }
  
  public ILoggerService getLogger() {
    return this.logger;
  }
  
  /**
   * Returns null when nothing is cached under the id, which includes ids whose data cacheResource
   * skipped for being too large.
   */
  public CachedResource getCachedResource(final long n) {
    return (CachedResource)this.resourceCache.get(new Long(n));
  }
  
  /**
   * Ignores data longer than 10240 bytes and any id already present. For example, an 11000-byte
   * image is never cached, and a second call with a known id leaves the first entry in place.
   */
  public void cacheResource(final long n, final String s, final byte[] array) {
    if (array.length > 10240) {
      return;
    }
    final Long value = new Long(n);
    if (null != this.resourceCache.get(value)) {
      return;
    }
    final CachedResource cachedResource = new CachedResource(s, array);
    this.resourceCache.put(value, cachedResource);
  }
  
  public StringBuffer getOutputBuffer() {
    return this.outputBuffer;
  }
  
  /**
   * Empties the shared buffer and returns it so callers can chain appends, as initialize does for
   * its log lines.
   */
  public StringBuffer clearOutputBuffer() {
    return this.outputBuffer.delete(0, this.outputBuffer.length());
  }
  
  /**
   * Every table and the temp writer stay null until initialize runs, so no page or output method
   * works before then.
   */
  public ReportOptions() {
    this.fontTable = null;
    this.colorTable = null;
    this.documentInfo = null;
    this.exportOptions = null;
    this.tempFile = null;
    this.tempWriter = null;
    this.currentPage = null;
    this.ansiCodePage = 0;
    this.defaultLanguage = 0;
    this.initialized = false;
    this.pageCount = 0L;
  }
  
  public void setPageLeft(final long value) {
    this.pageLayout.setLeft(value);
  }
  
  public void setPageRight(final long value) {
    this.pageLayout.setRight(value);
  }
  
  public long getPageTop() {
    return this.pageLayout.getTop();
  }
  
  public long getPageBottom() {
    return this.pageLayout.getBottom();
  }
  
  public void setPageHeight(final long value) {
    this.pageLayout.setHeight(value);
  }
  
  public void setPageWidth(final long value) {
    this.pageLayout.setWidth(value);
  }
  
  public void setPageGutter(final long value) {
    this.pageLayout.setGutter(value);
  }
  
  public void setPageMargin(final long value) {
    this.pageLayout.setMargin(value);
  }
  
  public long getPageWidthValue() {
    return this.pageLayout.getWidth();
  }
  
  public long getPageHeightValue() {
    return this.pageLayout.getHeight();
  }
  
  public long getPageMarginValue() {
    return this.pageLayout.getMargin();
  }
  
  public long getPageGutterValue() {
    return this.pageLayout.getGutter();
  }
  
  public RtfPageLayout getPageSetup() {
    return this.pageLayout;
  }
  
  /**
   * Copies the values into the existing layout rather than replacing it, so a layout obtained
   * earlier from getPageSetup stays current. A null layout is ignored.
   */
  public void setPageSetup(final RtfPageLayout rtfPageLayout) {
    if (null != rtfPageLayout) {
      this.pageLayout.copyFrom(rtfPageLayout);
    }
  }
  
  public ExportOptions getExportOptions() {
    return this.exportOptions;
  }
  
  public long getPageCount() {
    return this.pageCount;
  }
  
  public String getTempFolder() {
    return this.tempFolder;
  }
  
  public Locale getLocale() {
    return this.locale;
  }
  
  /**
   * Must run once before any page or output call. A null logger throws before anything is created,
   * and an empty or null folder throws after being logged. If the font table fails, the temp
   * writer is closed, the file deleted and the method returns without marking the object
   * initialized, so finalizeDocument2 will then throw.
   */
  public void initialize(final Locale locale, final ExportOptions options, final String tempFolder, final ILoggerService loggerService) throws InvalidParameterException, IOException {
    // The locale is stored first because the error messages below are loaded for it.
    this.locale = locale;
    if (null == loggerService) {
      throw new IllegalArgumentException(RTFExporterResources.loadString(this.getLocale(), "ErrNoLogger"));
    }
    this.logger = loggerService;
    this.getLogger().logDebugMessage(options);
    if (null == tempFolder || 0 == tempFolder.length()) {
      final IllegalArgumentException ex = new IllegalArgumentException(RTFExporterResources.loadString(this.getLocale(), "ErrNoTempFolder"));
      this.getLogger().logThrowable(null, ex);
      throw ex;
    }
    this.tempFolder = tempFolder;
    this.getLogger().logInfo("in initializeDocument()");
    this.getLogger().logDebugMessage(this.clearOutputBuffer().append("Temp folder=").append(tempFolder));
    try {
      // Creates a uniquely named file with the RTFExp prefix in the caller's folder; a failure is
      // logged and rethrown.
      this.tempFile = File.createTempFile("RTFExp", null, new File(tempFolder));
      this.getLogger().logDebugMessage(this.clearOutputBuffer().append("internalTempFile  ").append(this.tempFile.getName()));
      this.tempWriter = new RtfWriter(new FileWriter(this.tempFile), 10240);
    }
    catch (IOException ex2) {
      this.getLogger().logThrowable("initializeDocument() failed to create a tempfile", ex2);
      throw ex2;
    }
    // Copies the options so later changes by the caller don't affect this export. With null, every
    // stored flag defaults to true, which leaves pseudo RTF tables off.
    if (null != options) {
      this.exportOptions = new ExportOptions(options);
    }
    else {
      this.exportOptions = new ExportOptions();
    }
    if (this.getLogger().isEnabled(LogLevel.DEBUG)) {
      this.getLogger().logDebugMessage(this.exportOptions.toString());
    }
    this.fontTable = new FontTable();
    if (!this.fontTable.initialize(this)) {
      this.getLogger().logError("initializeFontTable() failed");
      this.tempWriter.close();
      this.tempFile.delete();
      return;
    }
    this.getLogger().logDebugMessage("initlialized Font table");
    this.colorTable = new ColorTable(this);
    this.documentInfo = new DocumentInfo();
    if (!this.setDocumentDefaults2()) {
      this.getLogger().logError("setDocumentDefaults() failed");
      return;
    }
    this.getLogger().logDebugMessage("initializeDocument() returning true");
    this.initialized = true;
  }
  
  /**
   * Throws if initialize did not complete. Otherwise it closes and deletes the temp file and drops
   * the tables, logging rather than rethrowing any failure, so writeTo must already have run.
   */
  public void finalizeDocument2() {
    if (!this.initialized) {
      final UnsupportedOperationException ex = new UnsupportedOperationException(RTFExporterResources.loadString(this.getLocale(), "ErrUninitializedRTFDoc"));
      this.getLogger().logThrowable(null, ex);
      throw ex;
    }
    try {
      this.getLogger().logDebugMessage("in finalizeDocument()");
      this.tempWriter.close();
      this.tempFile.delete();
      this.tempWriter = null;
      this.fontTable.dispose();
      this.fontTable = null;
      this.colorTable = null;
      this.currentPage = null;
      this.exportOptions = null;
    }
    catch (Exception ex2) {
      this.getLogger().logThrowable("finalizeDocument() : ", ex2);
    }
  }
  
  /**
   * Ends the current page only if something was written to it. A page still at its start is kept,
   * so repeated calls without output never create empty pages. A new page gets pageCount as its
   * index, narrowed to int by longToInt.
   */
  public void startPage2() throws IOException {
    if (null != this.currentPage && !this.currentPage.isAtPageStart()) {
      this.endPage2();
      this.currentPage = null;
    }
    this.getLogger().logDebugMessage("in startPage()");
    if (null == this.currentPage) {
      (this.currentPage = new RtfPage(this)).initializePage(ByteUtils.longToInt(this.pageCount), this.tempWriter);
    }
  }
  
  /**
   * Counts the page, resets it and flushes the temp writer. With no current page it only logs a
   * warning and the count stays the same.
   */
  public void endPage2() throws IOException {
    this.getLogger().logDebugMessage("in endPage()");
    if (null == this.currentPage) {
      this.getLogger().logWarning("oops! currentPage is 'null'");
      return;
    }
    ++this.pageCount;
    this.currentPage.resetPage();
    this.currentPage = null;
    this.tempWriter.flush();
  }
  
  /**
   * Drops the current page without counting or resetting it.
   */
  public void abortPage2() {
    this.getLogger().logDebugMessage("in abortPage()");
    this.currentPage = null;
  }
  
  public RtfPage getCurrentPage() {
    return this.currentPage;
  }
  
  /**
   * Only the current page may read the active format; any other page, including one that has
   * ended, gets null.
   */
  public ParagraphFormat getFormatInfo(final RtfPage rtfPage) {
    if (rtfPage == this.currentPage) {
      return this.formatInfo;
    }
    return null;
  }
  
  /**
   * Borrows a pooled format, copies the active one into it and makes the copy active, so changes
   * made after the push are undone by popFormatInfo.
   */
  public void pushFormatInfo() {
    final ParagraphFormat formatInfo = (ParagraphFormat)this.formatInfoPool.borrowObject();
    formatInfo.copyFrom(this.formatInfo);
    this.formatInfoStack.push(this.formatInfo);
    this.formatInfo = formatInfo;
  }
  
  /**
   * Returns the active format to the pool and restores the saved one. A failure is logged and not
   * rethrown.
   */
  public void popFormatInfo() {
    try {
      this.formatInfoPool.returnObject(this.formatInfo);
      this.formatInfo = (ParagraphFormat)this.formatInfoStack.pop();
    }
    catch (Exception ex) {
      this.getLogger().logThrowable("Error returning CurrentFormatInfo object to pool", ex);
    }
  }
  
  /**
   * Pops the stack's top into the active format; with balanced pushes and pops that is the default
   * from setDocumentDefaults2, which the header then writes. The body is then read back from the
   * temp file in chunks of 10240 chars and written inside the same outer group as the header.
   */
  public void writeTo(final RtfWriter2 rtfWriter2) throws IOException, ReportException {
    this.getLogger().logDebugMessage("in RTFDocument::outputToRTFWriter()");
    Reader reader = null;
    this.formatInfo = (ParagraphFormat)this.formatInfoStack.pop();
    rtfWriter2.startGroup();
    this.writeRTFHeader2(rtfWriter2);
    try {
      try {
        // Flushes first so text still buffered in the page writer reaches the file before it is
        // read.
        this.tempWriter.flush();
        reader = new BufferedReader(new FileReader(this.tempFile), 10240);
        final char[] array = new char[10240];
        this.getLogger().logDebugMessage("allocated tempbuffer.");
        while (true) {
          final int read;
          // A read of zero or -1 ends the copy.
          if ((read = reader.read(array)) <= 0) {
            break;
          }
          rtfWriter2.writeString(String.copyValueOf(array, 0, read));
        }
        reader.close();
        reader = null;
      }
      finally {
        try {
          if (null != reader) {
            reader.close();
          }
        }
        catch (IOException ex) {}
      }
    }
    catch (IOException ex2) {
      this.getLogger().logThrowable("Exception in writeDocumentToFile()", ex2);
      throw ex2;
    }
    finally {
      try {
        if (null != reader) {
          reader.close();
        }
      }
      catch (IOException ex3) {}
    }
    rtfWriter2.endGroup();
  }
  
  /**
   * An IOException propagates after the writer is closed. A ReportException from writeTo is only
   * logged, so the method returns normally and the success message is still logged.
   */
  public void writeDocumentToFile3(final File file) throws IOException {
    RtfWriter writer = null;
    if (this.getLogger().isEnabled(LogLevel.TRACE)) {
      this.clearOutputBuffer().append("in RTFDocument::writeDocumentToFile()").append("  outputFile=").append(file);
      this.getLogger().logDebugMessage(this.getOutputBuffer());
    }
    try {
      try {
        writer = new RtfWriter(new FileWriter(file), 10240);
        this.writeTo(writer);
        writer.close();
        writer = null;
      }
      catch (ReportException ex) {
        this.getLogger().logThrowable("writeDocumentToFile():", ex);
      }
      finally {
        try {
          if (null != writer) {
            writer.close();
          }
        }
        catch (IOException ex2) {}
      }
    }
    finally {
      try {
        if (null != writer) {
          writer.close();
        }
      }
      catch (IOException ex3) {}
    }
    this.getLogger().logDebugMessage("writeDocumentToFile returned successfully");
  }
  
  public void writeDocumentToFile2(final String s) throws IOException {
    this.writeDocumentToFile3(new File(s));
  }
  
  /**
   * Writes the header parts in the order RTF expects: charset, code page and default language,
   * then the font table, colour table, info group, document settings, default paragraph format and
   * page layout.
   */
  protected void writeRTFHeader2(final RtfWriter2 rtfWriter2) throws IOException, ReportException {
    this.getLogger().logDebugMessage("in writeRTFHeader()");
    this.clearOutputBuffer();
    // The %i placeholders are filled in order from the argument list, cleared first so earlier
    // values don't carry over. With the zeros set in the constructor this gives
    // \rtf1\ansi\deff0\ansicpg0\deflang0.
    this.getContext().format(this.getOutputBuffer(), "\\rtf1\\ansi\\deff0\\ansicpg%i\\deflang%i", this.getContextFormat().clear().add(this.ansiCodePage).add(this.defaultLanguage));
    rtfWriter2.writeInteger(this.getOutputBuffer().toString());
    this.fontTable.writeTo(rtfWriter2);
    this.colorTable.writeTo(rtfWriter2);
    this.documentInfo.writeTo(rtfWriter2);
    rtfWriter2.writeInteger(ReportOptions.DOCUMENT_SETTINGS);
    this.formatInfo.writeTo(rtfWriter2);
    this.pageLayout.writeTo(rtfWriter2);
  }
  
  /**
   * Sets the current font, puts black into the colour table and builds a pooled format with 10
   * points, no bold, italic, strike or underline, font 0, default alignment and left-to-right
   * text. The same object is both active and the stack's bottom entry, which writeTo's pop
   * returns. It always returns true.
   */
  protected boolean setDocumentDefaults2() {
    this.fontTable.setCurrentFont(new Font2(Font2.FontFamily.ROMAN, 0, 2, "Times New Roman"));
    this.colorTable.getOrAddColorRgb(0, 0, 0);
    (this.formatInfo = (ParagraphFormat)this.formatInfoPool.borrowObject()).setSpaceAfter(0);
    this.formatInfo.setFontSize(UnitConverter.fromPoints(10.0));
    this.formatInfo.setBold(false);
    this.formatInfo.setItalic(false);
    this.formatInfo.setFontNumber(0);
    this.formatInfo.setAlignment(HorizontalAlignment.DEFAULT);
    this.formatInfo.setLeftToRight(true);
    this.formatInfo.setStrikeThrough(false);
    this.formatInfo.setUnderline(false);
    this.formatInfoStack.push(this.formatInfo);
    return true;
  }
  
  /**
   * Returns the colour table's index for the red, green and blue values through getOrAddColorRgb.
   */
  int getFontIndex(final int n, final int n2, final int n3) {
    return this.colorTable.getOrAddColorRgb(n, n2, n3);
  }
  
  /**
   * Returns the colour table's index for the colour through getOrAddColor.
   */
  int getColorIndex(final Color color) {
    return this.colorTable.getOrAddColor(color);
  }
  
  /**
   * Builds a Font2 from the parts and registers it through addFont2, returning the index that call
   * gives.
   */
  int getFontIndexForFamily(final Font2.FontFamily fontFamily, final int n, final int n2, final String s) {
    return this.getFontIndexForSpec(new Font2(fontFamily, n, n2, s));
  }
  
  int getFontIndexForSpec(final Font2 font2) {
    return this.fontTable.addFont2(font2);
  }
  
  public boolean isSupported() {
    return true;
  }
  
  public byte[] getPlaceholderBitmap() {
    if (null == this.placeholderBitmap) {
      this.createPlaceholderBitmap();
    }
    return this.placeholderBitmap;
  }
  
  /**
   * Null colours fall back to black and white. The cached array is recoloured in place, so arrays
   * returned earlier change too, while a request matching the current palette returns it
   * untouched.
   */
  public byte[] getPlaceholderBitmap(Color foreground, Color background) {
    if (null == this.placeholderBitmap) {
      this.createPlaceholderBitmap();
    }
    if (null == foreground) {
      foreground = this.defaultForeground;
    }
    if (null == background) {
      background = this.defaultBackground;
    }
    if (foreground.equals(this.bitmapForeground) && background.equals(this.bitmapBackground)) {
      return this.placeholderBitmap;
    }
    this.bitmapBackground = background;
    this.bitmapForeground = foreground;
    // the palette follows the header at byte 40; entries are stored blue, green, red
    int offset = 40;
    this.placeholderBitmap[offset] = (byte)background.getBlue();
    offset++;
    this.placeholderBitmap[offset] = (byte)background.getGreen();
    offset++;
    this.placeholderBitmap[offset] = (byte)background.getRed();
    // Skips the fourth byte of the first palette entry, so the foreground colour lands at bytes 44
    // to 46.
    offset += 2;
    this.placeholderBitmap[offset] = (byte)foreground.getBlue();
    offset++;
    this.placeholderBitmap[offset] = (byte)foreground.getGreen();
    offset++;
    this.placeholderBitmap[offset] = (byte)foreground.getRed();
    return this.placeholderBitmap;
  }
  
  // Builds a 32x32 monochrome bitmap showing a frame crossed by both diagonals.
  private void createPlaceholderBitmap() {
    this.getLogger().logInfo("RTF:constructing placeholder bitmap");
    final BitmapUtils.InfoHeader header = new BitmapUtils.InfoHeader();
    header.planes = 1;
    header.colorsUsed = 2;
    header.colorsImportant = 2;
    header.bitCount = 1;
    header.height = 32;
    header.width = 32;
    // The 8 bytes are the two 4-byte palette entries. If getRowSize pads a row of 32 one-bit
    // pixels to 4 bytes, the pixel data adds 4 × 32 = 128 bytes.
    header.totalSize = header.headerSize + 8
        + ByteUtils.longToInt(BitmapUtils.getRowSize(header.width, 1)) * header.height;
    final byte[] row = new byte[ByteUtils.longToInt(BitmapUtils.getRowSize(header.width, 1))];
    final ByteArrayOutputStream stream = new ByteArrayOutputStream(80);
    final DataWriter writer = new LittleEndianDataWriter(stream);
    try {
      header.writeTo(stream);
      // Writing getRGB's 0xAARRGGBB value little-endian puts blue, green, red and alpha in byte
      // order, the layout the recolouring code relies on. Background is index 0 and foreground
      // index 1, so set bits draw in the foreground.
      writer.writeInt(this.bitmapBackground.getRGB());
      writer.writeInt(this.bitmapForeground.getRGB());
      // A row with every bit set forms one edge of the frame; the last row repeats it for the
      // opposite edge.
      Arrays.fill(row, (byte)-1);
      writer.write(row);
      Arrays.fill(row, (byte)0);
      // Bits 0 and 31 stay set on every middle row to form the two side edges.
      BitmapUtils.setBit(row, 0, true);
      BitmapUtils.setBit(row, header.width - 1, true);
      int left = 1;
      int right = header.width - 2;
      // Draws the 30 middle rows. left runs from 1 to 30 and right from 30 to 1, so the two
      // diagonals cross between the 15th and 16th middle rows.
      for (int i = 0; i < header.height - 2; i++) {
        BitmapUtils.setBit(row, left, true);
        BitmapUtils.setBit(row, right, true);
        writer.write(row);
        // Clears the diagonal pixels again so the next row carries only the side edges and its own
        // two diagonal pixels.
        BitmapUtils.setBit(row, left, false);
        BitmapUtils.setBit(row, right, false);
        left++;
        right--;
      }
      Arrays.fill(row, (byte)-1);
      writer.write(row);
      // Assigned only on success; after an IOException the field stays null.
      this.placeholderBitmap = stream.toByteArray();
    }
    catch (IOException ex) {
      this.getLogger().logThrowable("failed to create placeholder bitmap : ", ex);
    }
  }
  
  /**
   * Recolours the shared metafile array in place, writing red, green and blue in that order,
   * unlike the bitmap's blue-first palette, at the offsets named in the field comment. Null
   * colours fall back to black and white, and colours matching the last request return the array
   * unchanged.
   */
  public byte[] getPlaceholderMetafile(Color foreground, Color background) {
    if (null == foreground) {
      foreground = this.defaultForeground;
    }
    if (null == background) {
      background = this.defaultBackground;
    }
    if (foreground.equals(this.metafileForeground) && background.equals(this.metafileBackground)) {
      return this.placeholderMetafile;
    }
    this.metafileBackground = background;
    this.metafileForeground = foreground;
    this.placeholderMetafile[50] = (byte)this.metafileForeground.getRed();
    this.placeholderMetafile[51] = (byte)this.metafileForeground.getGreen();
    this.placeholderMetafile[52] = (byte)this.metafileForeground.getBlue();
    this.placeholderMetafile[70] = (byte)this.metafileBackground.getRed();
    this.placeholderMetafile[71] = (byte)this.metafileBackground.getGreen();
    this.placeholderMetafile[72] = (byte)this.metafileBackground.getBlue();
    return this.placeholderMetafile;
  }
  
  /**
   * Title, author and subject for the RTF info group. The constructor gives a fixed default title
   * and author and an empty subject.
   */
  public static class DocumentInfo extends RtfElement
  {
    private String title;
    private String author;
    private String subject;
    
    public void setTitle(final String title) {
      this.title = title;
    }
    
    public void setAuthor(final String author) {
      this.author = author;
    }
    
    public void setSubject(final String subject) {
      this.subject = subject;
    }
    
    public String getTitle() {
      return this.title;
    }
    
    public String getAuthor() {
      return this.author;
    }
    
    public String getSubject() {
      return this.subject;
    }
    
    /**
     * Writes the three texts through writeKeyword, then stamps \creatim with the current local
     * time. Calendar fields 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY and
     * MINUTE; MONTH counts from zero, hence the +1, so March gives \mo3.
     */
    public void writeTo(final RtfWriter2 rtfWriter2) throws IOException, ReportException {
      rtfWriter2.writeSpecial("\\info");
      rtfWriter2.writeSpecial("\\title ");
      rtfWriter2.writeKeyword(this.title);
      rtfWriter2.writeSpecial("\\subject ");
      rtfWriter2.writeKeyword(this.subject);
      rtfWriter2.writeSpecial("\\author ");
      rtfWriter2.writeKeyword(this.author);
      final Calendar instance = Calendar.getInstance();
      rtfWriter2.writeSpecial("\\creatim");
      rtfWriter2.writeInteger(new StringBuffer().append("\\yr").append(instance.get(1)).toString());
      rtfWriter2.writeInteger(new StringBuffer().append("\\mo").append(instance.get(2) + 1).toString());
      rtfWriter2.writeInteger(new StringBuffer().append("\\dy").append(instance.get(5)).toString());
      rtfWriter2.writeInteger(new StringBuffer().append("\\hr").append(instance.get(11)).toString());
      rtfWriter2.writeInteger(new StringBuffer().append("\\min").append(instance.get(12)).toString());
      rtfWriter2.endGroup();
      rtfWriter2.endGroup();
    }
    
    public DocumentInfo() {
      this.title = new String("Acme Exported RTF Document");
      this.author = new String("Acme RTF Exporter");
      this.subject = "";
    }
  }
  
  /**
   * Layout switches for the export. initialize copies them, so the document holds its own
   * instance.
   */
  public static class ExportOptions
  {
    private boolean useTextFrame;
    private boolean useTextBoxForRect;
    // inverted: true means pseudo RTF tables are not used
    private boolean pseudoRTFTablesDisabled;
    private boolean rotateObjectBorderWithText;
    private boolean encodeBitmapAsJPEG;
    
    /**
     * Parameters in order: useTextFrame, useTextBoxForRect, pseudo tables disabled (true turns
     * them off), rotateObjectBorderWithText and encodeBitmapAsJPEG.
     */
    public ExportOptions(final boolean flag, final boolean flag2, final boolean flag3, final boolean flag4, final boolean flag5) {
      this.useTextBoxForRect = flag2;
      this.useTextFrame = flag;
      this.pseudoRTFTablesDisabled = flag3;
      this.rotateObjectBorderWithText = flag4;
      this.encodeBitmapAsJPEG = flag5;
    }
    
    public ExportOptions(final ExportOptions exportOptions) {
      this.useTextBoxForRect = exportOptions.useTextBoxForRect;
      this.useTextFrame = exportOptions.useTextFrame;
      this.pseudoRTFTablesDisabled = exportOptions.pseudoRTFTablesDisabled;
      this.rotateObjectBorderWithText = exportOptions.rotateObjectBorderWithText;
      this.encodeBitmapAsJPEG = exportOptions.encodeBitmapAsJPEG;
    }
    
    public boolean isUseTextFrame() {
      return this.useTextFrame;
    }
    
    public boolean isUseTextBoxForRect() {
      return this.useTextBoxForRect;
    }
    
    /**
     * Inverts the stored flag; the default constructor stores true, so this returns false unless
     * setUsePseudoRTFTables(true) is called.
     */
    public boolean isUsePseudoRTFTables() {
      return !this.pseudoRTFTablesDisabled;
    }
    
    public boolean isRotateObjectBorderWithText() {
      return this.rotateObjectBorderWithText;
    }
    
    public boolean isEncodeBitmapAsJPEG() {
      return this.encodeBitmapAsJPEG;
    }
    
    public void setUseTextFrame(final boolean useTextFrame) {
      this.useTextFrame = useTextFrame;
    }
    
    public void setUseTextBoxForRect(final boolean useTextBoxForRect) {
      this.useTextBoxForRect = useTextBoxForRect;
    }
    
    public void setUsePseudoRTFTables(final boolean b) {
      this.pseudoRTFTablesDisabled = !b;
    }
    
    public void setRotateObjectBorderWithText(final boolean rotateObjectBorderWithText) {
      this.rotateObjectBorderWithText = rotateObjectBorderWithText;
    }
    
    public void setEncodeBitmapAsJPEG(final boolean encodeBitmapAsJPEG) {
      this.encodeBitmapAsJPEG = encodeBitmapAsJPEG;
    }
    
    public String toString() {
      return new StringBuffer().append("useTextFrame=").append(this.useTextFrame).append(" useTextBoxForRect=").append(this.useTextBoxForRect).append(" usePseudoRTFTables=").append(this.pseudoRTFTablesDisabled).append(" rotateObjectBorderWithText=").append(this.rotateObjectBorderWithText).append(" encodeBitmapAsJPEG=").append(this.encodeBitmapAsJPEG).toString();
    }
    
    /**
     * Every stored flag is true, so text frames, text boxes for rectangles, rotated borders and
     * JPEG encoding are on, and pseudo RTF tables are off.
     */
    public ExportOptions() {
      this.useTextBoxForRect = true;
      this.useTextFrame = true;
      this.pseudoRTFTablesDisabled = true;
      this.rotateObjectBorderWithText = true;
      this.encodeBitmapAsJPEG = true;
    }
  }
  
  /**
   * Supplies new ParagraphFormat objects when the pool has none to hand out; setDocumentDefaults2
   * and pushFormatInfo borrow from it, and popFormatInfo returns objects to it.
   */
  private static class FormatInfoPool extends AbstractObjectPool
  {
    FormatInfoPool() {
    }
    
    protected Object createObject() {
      return new ParagraphFormat();
    }
  }
}

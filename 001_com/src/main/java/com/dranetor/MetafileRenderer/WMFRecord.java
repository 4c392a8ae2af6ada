/*
 * Reads Windows Metafile bytes into typed records and can patch a WMF's window origin and extent
 * records for cropping. The first record is read by readHeader, which tells the two header forms
 * apart from their first two words. After a META header, readOptional reads each record's word
 * count and type. Each raw record is converted through withData, parsed, and then stripped of its
 * raw bytes. newBlankRecord maps a record type to the subclass that parses it. readRecords repeats
 * this until the end record or an embedded EMF record, and cropWmf walks the same sequence to find
 * the byte offsets it overwrites.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * This class represents one record in a WMF (Windows Metafile).
 * It can be constructed by reading from a byte storage.
 */
class WMFRecord extends MetafileRecordBase {
  // MetaHeader constants.
  public static final int META_HEADER       = 0xffff0000;
  /**
   * Neither header value fits in the unsigned 16 bits that readOptional reads as a type.
   * readHeader assigns one of them to recordType, so header records share the same dispatch in
   * getRecordName and newBlankRecord.
   */
  public static final int APM_HEADER        = 0x9ac6cdd7;

  // Record type constants.
  public static final int META_EOF                 = 0;
  /**
   * These opcode values are compared with the 16-bit type read by readOptional and serve as case
   * labels in getRecordName and newBlankRecord.
   */
  public static final int META_SET_BACK_COLOUR     = 513;
  public static final int META_SET_BACK_MODE       = 258;
  public static final int META_SET_MAP_MODE        = 259;
  public static final int META_SET_ROP2            = 260;
  public static final int META_SET_REL_ABS         = 261;
  public static final int META_SET_POLY_FILL_MODE  = 262;
  public static final int META_SET_STRETCH_BLT_MODE= 263;
  public static final int META_SET_TEXT_CHAR_EXTRA = 264;
  public static final int META_SET_TEXT_COLOUR     = 521;
  public static final int META_SET_TEXT_JUSTIFICATION= 522;
  public static final int META_SET_WINDOW_ORIGIN   = 523;
  public static final int META_SET_WINDOW_EXTENT   = 524;
  public static final int META_SET_VIEWPORT_ORIGIN = 525;
  public static final int META_SET_VIEWPORT_EXTENT = 526;
  public static final int META_OFFSET_WINDOW_ORIGIN = 527;
  public static final int META_SCALE_WINDOW_EXTENT = 1040;
  public static final int META_OFFSET_VIEWPORT_ORIGIN= 529;
  public static final int META_SCALE_VIEWPORT_EXTENT= 1042;
  public static final int META_LINE_TO             = 531;
  public static final int META_MOVE_TO             = 532;
  public static final int META_EXCLUDE_CLIP_RECT      =1045;
  public static final int META_INTERSECT_CLIP_RECT    = 1046;
  public static final int META_ARC                 =2071;
  public static final int META_ELLIPSE             =1048;
  public static final int META_FLOOD_FILL          =1049;
  public static final int META_PIE                 =2074;
  public static final int META_RECTANGLE           =1051;
  public static final int META_ROUND_RECT           =1564;
  public static final int META_PAT_BLT             =1565;
  public static final int META_SAVE_DC             =  30;
  public static final int META_SET_PIXEL           =1055;
  public static final int META_OFFSET_CLIP_REGION      = 544;
  public static final int META_TEXT_OUT            =1313;
  public static final int META_BIT_BLT             =2338;
  public static final int META_STRETCH_BLT         =2851;
  public static final int META_POLYGON             =804;
  public static final int META_POLY_LINE           =805;
  public static final int META_ESCAPE              =1574;
  public static final int META_RESTORE_DC          = 295;
  public static final int META_FILL_REGION         = 552;
  public static final int META_FRAME_REGION        =1065;
  public static final int META_INVERT_REGION       = 298;
  public static final int META_PAINT_REGION       = 299;
  public static final int META_SELECT_CLIP_REGION  = 300;
  public static final int META_SELECT_OBJECT       = 301;
  public static final int META_SET_TEXT_ALIGN      = 302;
  public static final int META_DRAW_TEXT            = 1583;
  public static final int META_CHORD                = 2096;
  public static final int META_SET_MAPPER_FLAGS     = 561;
  public static final int META_EXT_TEXT_OUT         = 2610;
  public static final int META_SET_DIB_TO_DEV       = 3379;
  public static final int META_SELECT_PALETTE       = 564;
  public static final int META_REALIZE_PALETTE      = 53;
  public static final int META_ANIMATE_PALETTE      = 1078;
  public static final int META_SET_PALETTE_ENTRIES  = 55;
  public static final int META_POLY_POLYGON         = 1336;
  public static final int META_RESIZE_PALETTE       = 313;
  public static final int META_DIB_BIT_BLT          = 2368;
  public static final int META_DIB_STRETCH_BLT      = 2881;
  public static final int META_DIB_CREATE_PATTERN_BRUSH= 322;
  public static final int META_STRETCH_DIB          = 3907;
  public static final int META_EXT_FLOOD_FILL       = 1352;
  public static final int META_SET_LAYOUT          = 329;
  public static final int META_RESET_DC            = 332;
  public static final int META_START_DOC           = 333;
  public static final int META_START_PAGE           = 79;
  public static final int META_END_PAGE             = 80;
  public static final int META_ABORT_DOC            = 82;
  public static final int META_END_DOC              = 94;
  public static final int META_DELETE_OBJECT        = 496;
  public static final int META_CREATE_PALETTE       = 247;
  public static final int META_CREATE_BRUSH         = 248;
  public static final int META_CREATE_PATTERN_BRUSH = 505;
  public static final int META_CREATE_PEN_INDIRECT         =762;
  public static final int META_CREATE_FONT_INDIRECT        =763;
  public static final int META_CREATE_BRUSH_INDIRECT       =764;
  public static final int META_CREATE_BITMAP_INDIRECT      =765;
  public static final int META_CREATE_BITMAP        =1790;
  public static final int META_CREATE_REGION        =1791;

  public static boolean isWMF(byte[] data, int off, int len) {
    // Returns the same answer as isWmfBytes.
    return isWmfBytes(data, off, len);
  }

  public static byte[] replaceWindowRecords(byte[] data, Rectangle frame, Rectangle crop)
              throws IOException {
    // Returns cropWmf's result unchanged, including null when the records cannot be rewritten.
    return cropWmf(data, frame, crop);
  }

  /**
   * Returns true if the given data starts with a WMF header.
   * @param data The data to examine.
   * @param off Offset to the data.
   * @param len Size of the data.
   */
  public static boolean isWmfBytes(byte[] data, int off, int len) {
    // The stream covers only len bytes from off, so a header that runs past that range ends in EOF
    // and the check gives false.
    DataInputStream in = new DataInputStream(
      new ByteArrayInputStream(data, off, len));
    return isWmfStream(in);
  }

  /**
   * Returns true if the input stream contains a valid WMF record.
   * @param in The stream to read.
   */
  public static boolean isWmfStream( DataInput in) {
    // readNextWmfRecord turns every read or parse failure into null, so no exception reaches the
    // caller.
    WmfHeaderRecord headRec = readNextWmfRecord(in);
    return headRec != null;
  }

  /**
   * Reads a record from the input stream. This is used to check the format
   * of the data, not actually to read the record.
   * @param in The stream to read.
   * @return the record found at the current position in the stream.
   * Until exhausted, this can be called successively to find sequences of
   * records.
   */
  private static WmfHeaderRecord readNextWmfRecord( DataInput in) {
    try {
      // A plain WMFRecord is only needed to run readHeader; the record that gets parsed is the one
      // withData returns.
      WMFRecord rec = new WMFRecord();
      rec.readHeader( in);
      rec = (WMFRecord)rec.withData();
      // No Metafile exists during this format check, so prepare runs with null.
      if (!rec.prepare( null))
        return null;
      // The raw bytes are dropped once parsed; only the parsed fields stay on the record.
      rec.setData(null);
      // A leading APM header is passed over by calling readHeader again on the next bytes. The
      // answer therefore comes from the record that follows it.
      if (rec.getOpcode() == WMFRecord.APM_HEADER)
        return readNextWmfRecord( in);
      // Only a record with opcode META_HEADER counts as WMF. Anything else gives null, so
      // isWmfStream fails.
      return (rec.getOpcode() == WMFRecord.META_HEADER)
          ? (WmfHeaderRecord)rec
          : null;
    }
    catch (IOException e) {
      // EOF on a short stream and the too-short header check both arrive here as IOException and
      // become null.
      return null;
    }
  }

  /**
   * Reads records from the input stream.
   * @param in the stream to read.
   * @param meta the <code>Metafile</code> to add the records to.
   * @return false if a record could not be read.
   */
  public static boolean readRecords(DataInput in, Metafile meta)
                                    throws IOException {
    // found starts false, so records are read with readHeader until a META header appears. From
    // then on they are read with readOptional's word-count-and-type layout.
    boolean found = false;
    for (;;) {
      // Read a record.
      WMFRecord rec = readRecord(in, meta, found);
      if (rec instanceof EmbeddedEMFRecord) {
        // Nothing after an embedded EMF record is read.
        if (((EmbeddedEMFRecord)rec).data != null)
          meta.setHasEMFEmbeddedInWMF(true);
        // The embedded EMF record is added even when its data is null. Reading then stops with
        // true, and the rest of the stream is left unread.
        meta.addRecord(rec);
        return true;
      }
      // A failed record gives false, but records added before it stay in meta.
      if (rec == null)
        return false;
      // An APM header does not set found, so the record after it is again read as a header.
      if (rec.getOpcode() == META_HEADER)
        found = true;
      meta.addRecord(rec);
      // META_EOF is added before the loop ends, so meta keeps the end record. A stream that runs
      // out first hits readOptional's EOF, which makes readRecord return null and this method
      // return false.
      if (rec.getOpcode() == META_EOF)
        break;
    }
    return true;
  }

  /**
   * Reads a single record from the input stream.
   * @param in the stream to read.
   * @param meta the <code>Metafile</code> needed for embedded EMFs.
   */
  public static WMFRecord readRecord(DataInput in, Metafile meta,
                                     boolean headerFound) throws IOException {

    // Read the next record data.
    try {
      // This plain record only collects the raw bytes; withData then supplies the object that
      // parses them.
      WMFRecord rec = new WMFRecord();
      // Before the header, readHeader handles the two header layouts. Afterwards, each record
      // starts with a 32-bit word count and a 16-bit type.
      if (headerFound) {
        // false means the stream ended exactly where the next size word would start, which is
        // reported as null rather than as an error.
        if (!rec.readOptional( in))
          return null;
        rec.readRawData(in);
      } else
        rec.readHeader( in);
      rec = (WMFRecord)rec.withData();
      // readRecordData receives the stream as well as meta; every other record parses its own
      // bytes through prepare(meta).
      boolean flag = (rec instanceof EmbeddedEMFRecord)
                   ? ((EmbeddedEMFRecord)rec).readRecordData(meta, in)
                   : rec.prepare(meta);
      // A record that fails to parse gives null, which readRecords and cropWmf both treat as
      // failure.
      if (!flag)
        return null;
      // Raw bytes are released after parsing, so the stored record keeps only its parsed fields.
      rec.setData(null);
      return rec;
    } catch (IOException e) {
      throw e;
    }
  }

  /**
   * Reads the first record, whose layout differs from later ones. The first two words decide
   * between an APM header with a fixed 22 bytes and a META header whose second word gives its size
   * in words.
   */
  void readHeader( DataInput in) throws IOException {
    // Read the header. First word tells the format.
    int first = readUInt16(in);
    // The next two bytes are either the record length, or the first datum.
    int second = readUInt16(in);
    // The two words are combined as a little-endian 32-bit value. Only an exact match with
    // APM_HEADER selects that form; every other value is treated as a META header and checked
    // later by prepare.
    int typ = (second << 16) + first;
    this.recordType = (typ == WMFRecord.APM_HEADER)
                    ? WMFRecord.APM_HEADER
                    : WMFRecord.META_HEADER;
    // Example: a META header whose second word is 9 gives dataSize 18, so 14 more bytes are read
    // after the four already consumed.
    this.dataSize = (this.recordType == WMFRecord.META_HEADER)
                  ? second * 2
                  : 22;
    // Unlike readOptional, nothing is subtracted here, because the data buffer includes the two
    // words already read.
    this.baseOffset = 0;
    // Below 4 bytes, the buffer could not hold the two words already read. A second word of 0 or 1
    // is rejected here.
    if (this.dataSize < 4)
      throw new IOException("MetaHeader record is too short: " + this.dataSize
                            + " bytes.");
    // Fill in the header and then read the rest.
    byte[] temp = new byte[this.dataSize];
    // The consumed words are written back little-endian, so the buffer holds the record from its
    // first byte.
    putWord(first, temp, 0);
    putWord(second, temp, 2);
    // If fewer bytes remain, readFully throws EOFException, which the format check turns into
    // false.
    in.readFully( temp, 4, dataSize - 4);
    setData(temp);
  }

  /**
   * Read a record header.
   * @return true if another record is available.
   */
  @Override
  boolean readOptional( DataInput in) throws IOException {
    // A normal record. Read the length, where argument data count is
    // expressed in words (16-bits).
    try {
      // The 32-bit size counts words for the whole record, including its 6 bytes of size and type,
      // which are subtracted. Example: a size of 5 gives 10 bytes, of which 4 are parameter data.
      baseOffset = 6;
      dataSize = (int) readUInt32(in) * 2 - baseOffset;
    } catch (EOFException e) {
      // EOF while reading the size word means there is no further record, so it is reported as
      // false rather than as an error.
      return false;
    }
    // EOF here is not caught and reaches the caller as an exception.
    this.recordType = readUInt16(in);
    return true;
  }

  // Overrides MetafileRecordBase.
  @Override
  String getRecordName() {
    // Header records are named through the two header constants that readHeader stores in
    // recordType.
    switch (this.recordType) {
      case META_EOF: return "MetaEOF";
      case META_HEADER: return "MetaHeader";
      case META_SET_BACK_COLOUR: return "MetaSetBackColour";
      case META_SET_BACK_MODE: return "MetaSetBackMode";
      case META_SET_MAP_MODE: return "MetaSetMapMode";
      case META_SET_ROP2: return "MetaSetROP2";
      case META_SET_REL_ABS: return "MetaSetRelAbs";
      case META_SET_POLY_FILL_MODE: return "MetaSetPolyFillMode";
      case META_SET_STRETCH_BLT_MODE: return "MetaSetStretchBlitMode";
      case META_SET_TEXT_CHAR_EXTRA: return "MetaSetTextCharExtra";
      case META_SET_TEXT_COLOUR: return "MetaSetTextColour";
      case META_SET_TEXT_JUSTIFICATION: return "MetaSetTextJustification";
      case META_SET_WINDOW_ORIGIN: return "MetaSetWindowOrigin";
      case META_SET_WINDOW_EXTENT: return "MetaSetWindowExtent";
      case META_SET_VIEWPORT_ORIGIN: return "MetaSetViewportOrigin";
      case META_SET_VIEWPORT_EXTENT: return "MetaSetViewportExtent";
      case META_OFFSET_WINDOW_ORIGIN: return "MetaOffsetWindowOrigin";
      case META_SCALE_WINDOW_EXTENT: return "MetaScaleWindowExtent";
      case META_OFFSET_VIEWPORT_ORIGIN: return "MetaOffsetViewportOrigin";
      case META_SCALE_VIEWPORT_EXTENT: return "MetaScaleViewportExtent";
      case META_LINE_TO: return "MetaLineTo";
      case META_MOVE_TO: return "MetaMoveTo";
      case META_EXCLUDE_CLIP_RECT: return "MetaExcludeClipRect";
      case META_INTERSECT_CLIP_RECT: return "MetaIntersectClipRect";
      case META_ARC: return "MetaArc";
      case META_ELLIPSE: return "MetaEllipse";
      case META_FLOOD_FILL: return "MetaFloodFill";
      case META_PIE: return "MetaPie";
      case META_RECTANGLE: return "MetaRectangle";
      case META_ROUND_RECT: return "MetaRoundRect";
      case META_PAT_BLT: return "MetaPatBlit";
      case META_SAVE_DC: return "MetaSaveDC";
      case META_SET_PIXEL: return "MetaSetPixel";
      case META_OFFSET_CLIP_REGION: return "MetaOffsetClipRegion";
      case META_TEXT_OUT: return "MetaTextOut";
      case META_BIT_BLT: return "MetaBitBlit";
      case META_STRETCH_BLT: return "MetaStretchBlit";
      case META_POLYGON: return "MetaPolygon";
      case META_POLY_LINE: return "MetaPolyLine";
      case META_ESCAPE: return "MetaEscape";
      case META_RESTORE_DC: return "MetaRestoreDC";
      case META_FILL_REGION: return "MetaFillRegion";
      case META_FRAME_REGION: return "MetaFrameRegion";
      case META_INVERT_REGION: return "MetaInvertRegion";
      case META_PAINT_REGION: return "MetaPaintRegion";
      case META_SELECT_CLIP_REGION: return "MetaSelectClipRegion";
      case META_SELECT_OBJECT: return "MetaSelectObject";
      case META_SET_TEXT_ALIGN: return "MetaSetTextAlign";
      case META_DRAW_TEXT: return "MetaDrawText";
      case META_CHORD: return "MetaChord";
      case META_SET_MAPPER_FLAGS: return "MetaSetMapperFlags";
      case META_EXT_TEXT_OUT: return "MetaExtTextOut";
      case META_SET_DIB_TO_DEV: return "MetaSetDIBToDev";
      case META_SELECT_PALETTE: return "MetaSelectPalette";
      case META_REALIZE_PALETTE: return "MetaRealizePalette";
      case META_ANIMATE_PALETTE: return "MetaAnimatePalette";
      case META_SET_PALETTE_ENTRIES: return "MetaSetPaletteEntries";
      case META_POLY_POLYGON: return "MetaPolyPolygon";
      case META_RESIZE_PALETTE: return "MetaResizePalette";
      case META_DIB_BIT_BLT: return "MetaDIBBitBlit";
      case META_DIB_STRETCH_BLT: return "MetaDIBStretchBlit";
      case META_DIB_CREATE_PATTERN_BRUSH: return "MetaDIBCreatePatternBrush";
      case META_STRETCH_DIB: return "MetaStretchDIB";
      case META_EXT_FLOOD_FILL: return "MetaExtFloodFill";
      case META_SET_LAYOUT: return "MetaSetLayout";
      case META_RESET_DC: return "MetaResetDC";
      case META_START_DOC: return "MetaStartDoc";
      case META_START_PAGE: return "MetaStartPage";
      case META_END_PAGE: return "MetaEndPage";
      case META_ABORT_DOC: return "MetaAbortDoc";
      case META_END_DOC: return "MetaEndDoc";
      case META_DELETE_OBJECT: return "MetaDeleteObject";
      case META_CREATE_PALETTE: return "MetaCreatePalette";
      case META_CREATE_BRUSH: return "MetaCreateBrush";
      case META_CREATE_PATTERN_BRUSH: return "MetaCreatePatternBrush";
      case META_CREATE_PEN_INDIRECT: return "MetaCreatePenIndirect";
      case META_CREATE_FONT_INDIRECT: return "MetaCreateFontIndirect";
      case META_CREATE_BRUSH_INDIRECT: return "MetaCreateBrushIndirect";
      case META_CREATE_BITMAP_INDIRECT: return "MetaCreateBitmapIndirect";
      case META_CREATE_BITMAP: return "MetaCreateBitmap";
      case META_CREATE_REGION: return "MetaCreateRegion";
      case APM_HEADER: return "APMHeader";
    }
    // A type without a case gets null, not a default name.
    return null;
  }

  // Overrides MetafileRecordBase.
  @Override
  protected MetafileRecordBase newInstance() {
    // Returns a plain WMFRecord with no type-specific parsing.
    return new WMFRecord();
  }

  // Overrides MetafileRecordBase.
  @Override
  MetafileRecordBase newBlankRecord() {
    // rec stays null for any type without a case, so unknown opcodes give null to the caller.
    MetafileRecordBase rec = null;
    // Several types share one class. PadRecord serves paint region, extended flood fill, mapper
    // flags and scale viewport extent; NoOpRecordB serves start page, end page, set palette
    // entries and animate palette.
    switch(this.recordType) {
      case WMFRecord.META_EOF:
        rec = new NoOpRecord();
        break;
      case WMFRecord.META_HEADER:
        rec = new WmfHeaderRecord();
        break;
      case WMFRecord.APM_HEADER:
        rec = new ApmHeaderRecord();
        break;
      case WMFRecord.META_DELETE_OBJECT:
        rec = new UInt16Record();
        break;
      case WMFRecord.META_END_DOC:
        rec = new EmptyRecord();
        break;
      case WMFRecord.META_REALIZE_PALETTE:
        rec = new NopRecord();
        break;
      case WMFRecord.META_START_PAGE:
        rec = new NoOpRecordB();
        break;
      case WMFRecord.META_END_PAGE:
        rec = new NoOpRecordB();
        break;
      case WMFRecord.META_SET_PALETTE_ENTRIES:
        rec = new NoOpRecordB();
        break;
      case WMFRecord.META_ANIMATE_PALETTE:
        rec = new NoOpRecordB();
        break;
      case WMFRecord.META_SET_MAP_MODE:
        rec =  new WmfInt16Record();
        break;
      case WMFRecord.META_SELECT_PALETTE:
        rec =  new IndexRecord2();
        break;
      case WMFRecord.META_CREATE_PALETTE:
        rec = new NoopPaletteRecord();
      break;
      case WMFRecord.META_RESIZE_PALETTE:
        rec = new NoOpRecordA();
        break;
      case WMFRecord.META_ESCAPE:
        // Escape records become EmbeddedEMFRecord, which readRecord parses through readRecordData
        // and readRecords treats as the last record it reads.
        rec =  new EmbeddedEMFRecord();
        break;
      case WMFRecord.META_ARC:
        rec =  new FilledArcRecord();
        break;
      case WMFRecord.META_CHORD:
        rec =  new ChordRecord();
        break;
      case WMFRecord.META_PIE:
        rec =  new DrawPairRecord();
        break;
      case WMFRecord.META_BIT_BLT:
        rec =  new BitmapBltRecord();
        break;
      case WMFRecord.META_DIB_BIT_BLT:
        rec =  new BitmapBlitRecord();
        break;
      case WMFRecord.META_STRETCH_BLT:
        rec =  new EmptyWmfRecordB();
        break;
      case WMFRecord.META_DIB_STRETCH_BLT:
        rec =  new DibStretchBltRecord();
        break;
      case WMFRecord.META_STRETCH_DIB:
        rec =  new StretchDibRecord();
        break;
      case WMFRecord.META_DRAW_TEXT:
        rec =  new EmptyWmfRecord();
        break;
      case WMFRecord.META_EXT_TEXT_OUT:
        rec =  new ExtTextRecord();
        break;
      case WMFRecord.META_TEXT_OUT:
        rec =  new TextOutRecord();
        break;
      case WMFRecord.META_CREATE_BITMAP_INDIRECT:
        rec =  new ResetRecord2();
        break;
      case WMFRecord.META_CREATE_BITMAP:
        rec =  new WmfResetRecord();
        break;
      case WMFRecord.META_DIB_CREATE_PATTERN_BRUSH:
        rec =  new BitmapRecord();
        break;
      case WMFRecord.META_SET_DIB_TO_DEV:
        rec =  new EmptyWmfRecordB2();
        break;
      case WMFRecord.META_POLY_POLYGON:
        rec =  new PolygonsRecord();
        break;
      case WMFRecord.META_POLYGON:
        rec =  new PolygonRecord();
        break;
      case WMFRecord.META_POLY_LINE:
        rec =  new PolygonWmfRecord();
        break;
      case WMFRecord.META_LINE_TO:
        rec =  new PointRecord2();
        break;
      case WMFRecord.META_MOVE_TO:
        rec =  new PointWmfRecord();
        break;
      case WMFRecord.META_RECTANGLE:
        rec =  new WmfRectRecord();
        break;
      case WMFRecord.META_ELLIPSE:
        rec =  new EllipseRecord();
        break;
      case WMFRecord.META_ROUND_RECT:
        rec =  new ViewBoundsRecord();
        break;
      case WMFRecord.META_FILL_REGION:
        rec =  new EmptyWmfRecordC();
        break;
      case WMFRecord.META_PAT_BLT:
        rec =  new NullWMFRecord();
        break;
      case WMFRecord.META_CREATE_REGION:
        rec =  new CreateRegionRecord();
        break;
      case WMFRecord.META_RESTORE_DC:
        rec =  new RestoreDCRecord();
        break;
      case WMFRecord.META_SAVE_DC:
        rec =  new SaveDCRecord();
        break;
      case WMFRecord.META_SET_BACK_COLOUR:
        rec =  new ColorRecord3();
        break;
      case WMFRecord.META_SET_BACK_MODE:
        rec =  new SetBackModeRecord();
        break;
      case WMFRecord.META_SET_ROP2:
        rec =  new UInt16ArgRecord();
        break;
      case WMFRecord.META_SET_POLY_FILL_MODE:
        rec =  new Int16Record();
        break;
      case WMFRecord.META_SET_STRETCH_BLT_MODE:
        rec =  new WordValueRecord();
        break;
      case WMFRecord.META_SET_TEXT_ALIGN:
        rec =  new WordRecord();
        break;
      case WMFRecord.META_SET_TEXT_COLOUR:
        rec =  new TextColourRecord();
        break;
      case WMFRecord.META_SET_LAYOUT:
        rec =  new SetLayoutRecord();
        break;
      case WMFRecord.META_SET_TEXT_CHAR_EXTRA:
        rec =  new WmfSignedInt16Record();
        break;
      case WMFRecord.META_SET_TEXT_JUSTIFICATION:
        rec =  new PointCommandRecord();
        break;
      case WMFRecord.META_SET_WINDOW_ORIGIN:
        // cropWmf finds the window origin and extent records by searching for TextOriginRecord and
        // WindowExtentRecord.
        rec =  new TextOriginRecord();
        break;
      case WMFRecord.META_SET_WINDOW_EXTENT:
        rec =  new WindowExtentRecord();
        break;
      case WMFRecord.META_SET_VIEWPORT_ORIGIN:
        // cropWmf gives up on meeting PointRecord2D or ExtentPlayRecord, the classes for viewport
        // origin and extent.
        rec =  new PointRecord2D();
        break;
      case WMFRecord.META_SET_VIEWPORT_EXTENT:
        rec =  new ExtentPlayRecord();
        break;
      case WMFRecord.META_SET_PIXEL:
        rec =  new PointColorRecord();
        break;
      case WMFRecord.META_FRAME_REGION:
        rec =  new FrameRegionRecord();
        break;
      case WMFRecord.META_INVERT_REGION:
        rec =  new EmptyWmfRecordA();
        break;
      case WMFRecord.META_PAINT_REGION:
        rec =  new PadRecord();
        break;
      case WMFRecord.META_EXT_FLOOD_FILL:
        rec =  new PadRecord();
        break;
      case WMFRecord.META_FLOOD_FILL:
        rec =  new WMFRecordAlias();
        break;
      case WMFRecord.META_INTERSECT_CLIP_RECT:
        rec =  new FrameRecord();
        break;
      case WMFRecord.META_EXCLUDE_CLIP_RECT:
        rec =  new AnchorRecord();
        break;
      case WMFRecord.META_OFFSET_CLIP_REGION:
        rec =  new WmfPointRecord();
        break;
      case WMFRecord.META_SELECT_CLIP_REGION:
        rec =  new WmfSkipRecord();
        break;
      case WMFRecord.META_SELECT_OBJECT:
        rec =  new IndexRecord();
        break;
  	  case WMFRecord.META_SET_MAPPER_FLAGS:
        rec =  new PadRecord();
        break;
  	  case WMFRecord.META_CREATE_BRUSH_INDIRECT:
        rec =  new PaintWmfRecord();
        break;
  	  case WMFRecord.META_CREATE_BRUSH:
        rec =  new CreateBrushRecord();
        break;
  	  case WMFRecord.META_CREATE_PATTERN_BRUSH:
        rec =  new DIBCreatePatternBrushRecord();
        break;
  	  case WMFRecord.META_RESET_DC:
        rec =  new PlaceholderRecord();
        break;
  	  case WMFRecord.META_CREATE_PEN_INDIRECT:
        rec =  new PenIndirectRecord();
        break;
  	  case WMFRecord.META_CREATE_FONT_INDIRECT:
        rec =  new FontRecord();
        break;
  	  case WMFRecord.META_ABORT_DOC:
        rec =  new PlaceholderRecordA();
        break;
  	  case WMFRecord.META_SET_REL_ABS:
        rec =  new PlaceholderRecordB();
        break;
  	  case WMFRecord.META_START_DOC:
        rec =  new NoopContextRecord();
        break;
      case WMFRecord.META_OFFSET_VIEWPORT_ORIGIN:
        rec = new WmfPairRecord();
        break;
      case WMFRecord.META_SCALE_VIEWPORT_EXTENT:
        rec = new PadRecord();
        break;
      case WMFRecord.META_OFFSET_WINDOW_ORIGIN:
        rec = new PositionRecord();
        break;
      case WMFRecord.META_SCALE_WINDOW_EXTENT:
        rec = new ScaleWmfRecord();
        break;
    }
    return rec;
  }

  /** Returns a copy of the WMF data whose window origin and extent records
   * are rewritten for the crop rectangle, or null if this is not possible.
   */
  public static byte[] cropWmf( byte[] data, Rectangle frame, Rectangle crop)
              throws IOException {
    // When a type appears more than once, the last record of each kind seen and its byte offset
    // win, because later ones overwrite earlier ones.
    TextOriginRecord setWindowOrigin = null;
    int setWindowOriginPos = -1;
    WindowExtentRecord setWindowExtent = null;
    int posEnd = -1;
    // The stream reads the same array, so data.length minus in.available() is how many bytes have
    // been consumed.
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                                             data, 0, data.length));
    boolean found = false;
    // readRecord needs a Metafile; cropWmf neither keeps nor returns this one.
    Metafile meta = new Metafile(new byte[0]);
    for (;;) {
      WMFRecord rec = WMFRecord.readRecord(in, meta, found);
      // Any unreadable record gives null, and so does a stream that ends without META_EOF.
      if (rec == null)
        return null;
      if (rec.getOpcode() == WMFRecord.META_HEADER)
        found = true;
      if (rec instanceof TextOriginRecord) {
        setWindowOrigin = (TextOriginRecord)rec;
        // Consumed bytes minus 10 is the record's start only when the record is 10 bytes long, the
        // size of a window record with two 16-bit values. Example: 200 bytes of data with 150 left
        // after the read gives offset 40.
        setWindowOriginPos = data.length - in.available() - 10;
      }
      else if (rec instanceof WindowExtentRecord) {
        setWindowExtent = (WindowExtentRecord)rec;
        // Uses the same offset rule as the origin record.
        posEnd = data.length - in.available() - 10;
      }
      else if (rec instanceof PointRecord2D
              || rec instanceof ExtentPlayRecord) {
        // Viewport origin or extent records prevent cropping.
        return null;
      }
      if (rec.getOpcode() == WMFRecord.META_EOF)
        break;
    }
    // Both records are required, because the new origin and the new extent are each computed from
    // values of both.
    if (setWindowOrigin == null || setWindowExtent == null)
      return null;
    // The existing window origin and extent records are overwritten
    // in place by new 10-byte records.
    byte[] record0 = makeOriginRecord( setWindowOrigin, setWindowExtent,
                                       frame, crop);
    byte[] record1 = makeExtentRecord( setWindowOrigin, setWindowExtent,
                                       frame, crop);
    // These length checks run only when assertions are enabled.
    assert record0.length == 10;
    assert record1.length == 10;
    // The copy keeps the original length; only the 20 bytes at the two offsets change.
    byte[] result = new byte[data.length];
    System.arraycopy(data, 0, result, 0, data.length);
    System.arraycopy(record0, 0, result, setWindowOriginPos, record0.length);
    System.arraycopy(record1, 0, result, posEnd, record1.length);
    return result;
  }
  // Make a set-window-origin record.
  private static byte[] makeOriginRecord( TextOriginRecord record0,
      WindowExtentRecord record1, Rectangle frame, Rectangle crop) {
    // The new origin is the old origin plus the crop position scaled from frame units to window
    // units. An axis whose crop edge equals the frame edge keeps the old value. Example: origin
    // (0,0), extent (1000,800), frame 100x80 and crop at (10,20) give x 0+10*1000/100=100 and y
    // 0+20*800/80=200.
    int dy = record0.point.y;
    if (crop.y != frame.y)
      dy += (int)(crop.y * record1.extent.y / frame.height);
    int x = record0.point.x;
    if (crop.x != frame.x)
      x += (int)(crop.x * record1.extent.x / frame.width);
    byte[] result = new byte[10];
    // The size is 5 words, or 10 bytes: a 4-byte size, a 2-byte type, then y and x as 16-bit
    // values, with y first.
    putInt32(5, result, 0);
    putWord(META_SET_WINDOW_ORIGIN, result, 4);
    putInt16(dy, result, 6);
    putInt16(x, result, 8);
    return result;
  }
  // Make a set-window-extent record.
  private static byte[] makeExtentRecord( TextOriginRecord record0,
      WindowExtentRecord record1, Rectangle frame, Rectangle crop) {
    // The new extent is the crop size scaled by the old extent over the frame size. Example:
    // extent (1000,800), frame 100x80 and crop 50x40 give x 500 and y 400. The old origin does not
    // affect it, and a zero frame dimension throws ArithmeticException.
    int dy = (int)(crop.height * record1.extent.y / frame.height);
    int x = (int)(crop.width * record1.extent.x / frame.width);
    byte[] result = new byte[10];
    putInt32(5, result, 0);
    putWord(META_SET_WINDOW_EXTENT, result, 4);
    // putInt16 keeps only the low 16 bits, so a scaled extent above that range loses its high
    // bits.
    putInt16(dy, result, 6);
    putInt16(x, result, 8);
    return result;
  }

  /**
   * Writes a 32-bit little-endian value into <code>dest</code>
   * @param value value to write
   * @param dest the array to write to
   * @param off offset into <code>dest</code>
   */
  public static void putInt32(int value, byte[] dest, int off) {
    // The lowest byte is written first. Example: 5 becomes 05 00 00 00, and -1 becomes four 0xff
    // bytes. dest must have room up to off+3, or an ArrayIndexOutOfBoundsException is thrown.
    dest[off] = (byte)(value & 0xff);
    dest[off + 1] = (byte)((value >> 8) & 0xff);
    dest[off + 1 + 1] = (byte)((value >> 16) & 0xff);
    dest[off + 1 + 1 + 1] = (byte)((value >> 24) & 0xff);
  }

  /**
   * Writes a signed 16-bit little-endian value into <code>dest</code>
   * @param value value to write
   * @param dest the array to write to
   * @param off offset into <code>dest</code>
   */
  public static final void putInt16(int value, byte[] dest, int off) {
    // Only the low 16 bits are kept. Example: 70000 has low bits 4464 and is written as 70 11; -1
    // becomes ff ff.
    dest[off] = (byte)((value) & 0xff);
    dest[off + 1] = (byte)((value >> 8) & 0xff);
  }

  /**
   * Writes an unsigned (word) 16-bit little-endian value into
   * <code>dest</code>
   * @param value value to write
   * @param dest the array to write to
   * @param off offset into <code>dest</code>
   */
  public static final void putWord(int value, byte[] dest, int off) {
    // Writes the same bytes as putInt16; readHeader and the record builders use it for header and
    // type words. Example: 523 becomes 0B 02.
    dest[off] = (byte)((value) & 0xff);
    dest[off + 1] = (byte)((value >> 8) & 0xff);
  }

}

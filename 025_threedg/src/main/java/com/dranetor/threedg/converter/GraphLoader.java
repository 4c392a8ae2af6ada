/*
 * Loads a chart from a binary stream of tagged records into the GraphModel held in pGraph, then
 * initializes and builds that chart. loadChart reads the fixed header, then reads records until
 * tag 9999, then calls finishChart. Each record is a 2-byte tag and a 2-byte payload length.
 * readRecord routes the record by tag range to a section reader, and unknown tags are skipped by
 * their length. Most section readers start with an index and an owner tag, which the find* helpers
 * turn into the model object to fill, often creating it on first use. Header values set the byte
 * order, the character width and whether terminator markers appear, so every later read depends on
 * the header being read first.
 */
package com.dranetor.threedg.converter;

import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.threedg.converter.elements.BoundsInfo;
import com.dranetor.threedg.converter.elements.FillColor;
import com.dranetor.threedg.converter.elements.LabelInfo;
import com.dranetor.threedg.converter.elements.RangeInfo;
import com.dranetor.threedg.converter.elements.SeriesEntry;
import com.dranetor.threedg.converter.elements.SeriesTable;
import com.dranetor.threedg.converter.elements.TextInfo;

import java.awt.Point;
import java.io.DataInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * One instance parses one stream. The header and the scratch buffers are overwritten as reading
 * goes on, and pGraph gathers every parsed record over the whole load.
 */
class GraphLoader {
   private DataInputStream input;
   /**
    * Filled by readHeader. Every later read depends on it: fileFormat selects the byte order,
    * revision and subrevision select the character width, and ulRequestFlag turns terminator
    * checks on.
    */
   private Tags.FileHeader header = new Tags.FileHeader();
   /**
    * Public so callers can take the loaded model after loadChart. Records write into it as they
    * arrive, and finishChart then initializes and builds it.
    */
   public GraphModel pGraph = new GraphModel();
   private static final Logger logger = Logger.getLogger("com.dranetor.threedg.converter.GraphLoader");
   /**
    * Scratch buffers for the little-endian branch of the primitive readers, sized for a short, an
    * int and a double. Every read reuses them rather than allocating.
    */
   private byte[] shortBuf = new byte[2];
   private byte[] intBuf = new byte[4];
   private byte[] doubleBuf = new byte[8];

   public GraphLoader(DataInputStream input) {
      this.input = input;
   }

   /**
    * The three steps must run in this order: the header fixes byte order and character width
    * before any record is read, and the chart can only be built once every record is in. An
    * IOException, including the EOFException that readFully throws on a truncated stream, is
    * wrapped in a ConverterException. A ConverterException raised inside passes through unchanged.
    */
   public void loadChart() throws ConverterException {
      try {
         this.readHeader();
         this.readRecords();
         this.finishChart();
      } catch (IOException e) {
         logger.error("Bad TIFF record format.... failed to load the chart");
         throw new ConverterException(Messages.getResourceBundle(), "FailedToLoadChart", e);
      }
   }

   /**
    * init runs before buildChart. buildChart takes the options of view slot 1, a slot that
    * findAreaInstRec creates for owner tag 2007 records with index 1.
    */
   private void finishChart() {
      this.pGraph.init();
      this.pGraph.buildChart(this.pGraph.model.viewOptions[1].options);
   }

   /**
    * Reads ASCII digits left to right and stops at the first NUL or non-digit byte. For example,
    * the bytes '1','2',0,'7' give 1*10+2 = 12. A field that starts with a non-digit gives 0.
    */
   private int parseDigits(byte[] digits) {
      int value = 0;

      for(int i = 0; i < digits.length && digits[i] != 0 && digits[i] >= 48 && digits[i] <= 57; ++i) {
         value = value * 10 + (digits[i] - 48);
      }

      return value;
   }

   /**
    * The header fields are read straight from the stream as text digits, not through readInt, so
    * they parse the same whatever the byte order. Each of the six numeric fields is exactly 4
    * bytes wide, so a revision stored as "2" padded with NULs parses as 2.
    */
   private void readHeader() throws IOException {
      this.input.readFully(this.header.fileTypeName);
      byte[] revisionBytes = new byte[4];
      byte[] subrevisionBytes = new byte[4];
      byte[] byteOrderBytes = new byte[4];
      byte[] terminatorBytes = new byte[4];
      byte[] requestFlagBytes = new byte[4];
      byte[] futureUseBytes = new byte[4];
      this.input.readFully(revisionBytes);
      this.header.revision = this.parseDigits(revisionBytes);
      this.input.readFully(subrevisionBytes);
      this.header.subrevision = this.parseDigits(subrevisionBytes);
      this.input.readFully(byteOrderBytes);
      this.header.byteOrder = this.parseDigits(byteOrderBytes);
      this.input.readFully(terminatorBytes);
      this.header.terminator = this.parseDigits(terminatorBytes);
      this.input.readFully(requestFlagBytes);
      this.header.ulRequestFlag = this.parseDigits(requestFlagBytes);
      this.input.readFully(futureUseBytes);
      this.header.futureUse = this.parseDigits(futureUseBytes);
      // The rest of the fixed-size header is skipped unread, which leaves the stream at the first
      // terminator or record tag.
      this.input.skipBytes(222);
   }

   /**
    * When ulRequestFlag is set, one terminator precedes the first record and one follows every
    * record that readRecord handled. The end record 9999 makes readRecord return false, so no
    * terminator is expected after it.
    */
   private void readRecords() throws ConverterException, IOException {
      this.checkTerminator();
      while(this.readRecord()) {
         this.checkTerminator();
      }

   }

   /**
    * When ulRequestFlag is 0, nothing is consumed and records follow each other directly. When it
    * is set, the next 4 bytes are read with the file's byte order, and any other value aborts the
    * load.
    */
   private void checkTerminator() throws ConverterException, IOException {
      if (this.header.ulRequestFlag != 0) {
         // 1413829197 is the marker "TERM" that closes each record
         if (this.readInt() != 1413829197) {
            logger.error("Bad TIFF Record Terminator.... failed to load the chart");
            throw new ConverterException(Messages.getResourceBundle(), "NoTerminatorFoundIn3TF");
         }
      }
   }

   /**
    * Boolean fields are stored as 2-byte shorts, and any nonzero value is true. For example,
    * little-endian bytes 00 01 give 256, which reads as true.
    */
   private boolean readFlag() throws IOException {
      return this.readShort() != 0;
   }

   // file format 1 is big-endian, every other value little-endian
   private int readInt() throws IOException {
      // Little-endian assembly takes the lowest byte first. For example, bytes 10 27 00 00 give
      // 0x2710 = 10000. Masking each byte with 255 stops sign extension: a byte 0xFF would
      // otherwise join as -1 and set every upper bit.
      if (this.header.fileFormat == 1) {
         return this.input.readInt();
      } else {
         this.input.readFully(this.intBuf);
         return this.intBuf[0] & 255 | (this.intBuf[1] & 255) << 8 | (this.intBuf[2] & 255) << 16 | (this.intBuf[3] & 255) << 24;
      }
   }

   private byte readByte() throws IOException {
      return this.input.readByte();
   }

   private int readBytes(byte[] buffer) throws IOException {
      return this.input.read(buffer);
   }

   /**
    * The 16-bit value is cast back to short so the sign returns. For example, bytes FF FF give
    * 0xFFFF and then -1.
    */
   private short readShort() throws IOException {
      if (this.header.fileFormat == 1) {
         return this.input.readShort();
      } else {
         this.input.readFully(this.shortBuf);
         return (short)(this.shortBuf[0] & 255 | (this.shortBuf[1] & 255) << 8);
      }
   }

   /**
    * Same bytes as readShort but kept unsigned: FF FF gives 65535. Colour components use this
    * reader so values above 32767 stay positive.
    */
   private int readUnsignedShort() throws IOException {
      if (this.header.fileFormat == 1) {
         return this.input.readUnsignedShort();
      } else {
         this.input.readFully(this.shortBuf);
         return (this.shortBuf[0] & 255 | (this.shortBuf[1] & 255) << 8) & '\uffff';
      }
   }

   /**
    * Each byte is widened to long before it is shifted. On an int, Java uses only the low 5 bits
    * of the shift count, so shifts of 32 or more would wrap around and put bytes in the wrong
    * place. The 64 bits are then taken as an IEEE 754 double.
    */
   private double readDouble() throws IOException {
      if (this.header.fileFormat == 1) {
         return this.input.readDouble();
      } else {
         this.input.readFully(this.doubleBuf);
         return Double.longBitsToDouble((long)(this.doubleBuf[0] & 255) | (long)(this.doubleBuf[1] & 255) << 8 | (long)(this.doubleBuf[2] & 255) << 16 | (long)(this.doubleBuf[3] & 255) << 24 | (long)(this.doubleBuf[4] & 255) << 32 | (long)(this.doubleBuf[5] & 255) << 40 | (long)(this.doubleBuf[6] & 255) << 48 | (long)(this.doubleBuf[7] & 255) << 56);
      }
   }

   /**
    * The character width comes from the header revision, so the same array consumes twice as many
    * bytes in newer files.
    */
   private void readChars(char[] chars) throws IOException {
      this.readChars(chars, this.hasTwoByteChars());
   }

   // files from revision 2.06 on store two bytes per character
   private boolean hasTwoByteChars() {
      return this.header.revision * 100 + this.header.subrevision >= 206;
   }

   /**
    * The array length sets how many characters are read. No NUL stops the loop here; charsToString
    * trims at the first NUL later. In one-byte mode high stays 0, so each byte maps to a character
    * from 0 to 255. In two-byte mode the low byte comes first, so bytes 41 00 give 'A'.
    */
   private void readChars(char[] chars, boolean twoByte) throws IOException {
      byte high = 0;

      for(int i = 0; i < chars.length; ++i) {
         byte low = this.input.readByte();
         if (twoByte) {
            high = this.input.readByte();
         }

         chars[i] = (char)(low & 255 | (high & 255) << 8);
      }

   }

   /**
    * Reads three unsigned shorts (6 bytes) into green, blue and red in that stored order. The
    * 10002 and 10011 series records lay out their colours in the same order.
    */
   private void readRgbColor(RgbColor color) throws ConverterException, IOException {
      color.green = this.readUnsignedShort();
      color.blue = this.readUnsignedShort();
      color.red = this.readUnsignedShort();
   }

   /**
    * The length is the payload size only, not counting the 4 header bytes, as skipRecord shows: it
    * skips exactly length bytes after both shorts are read. Each section reader must consume the
    * payload exactly, because nothing realigns the stream to the next tag.
    */
   private boolean readRecord() throws ConverterException, IOException {
      short tag = this.readShort();
      short length = this.readShort();
      if (logger.isDebugEnabled()) {
         logger.debug(new StringBuffer().append(tag).append(" ").append(Tags.lookupName(tag)).toString());
      }

      // 9999 is tested before the range checks, so the 9000–9999 branch never receives the end
      // record. Returning false stops readRecords.
      if (tag == 9999) {
         return false;
      } else {
         // Each tag goes to at most one section. Anything outside the listed ranges, such as
         // 4000–5999 or 11007–11999, is skipped whole using its length.
         if (tag >= 1000 && tag <= 1999) {
            this.readSection1000(tag, length);
         } else if (tag >= 2000 && tag <= 2999) {
            this.readSection2000(tag, length);
         } else if (tag >= 10000 && tag <= 10999) {
            this.readSection10000(tag, length);
         } else if (tag >= 9000 && tag <= 9999) {
            this.readSection9000(tag, length);
         } else if (tag >= 3000 && tag <= 3999) {
            this.readSection3000(tag, length);
         } else if (tag >= 6000 && tag <= 6999) {
            this.readSection6000(tag, length);
         } else if (tag >= 11000 && tag <= 11006) {
            this.readPictureRecord(tag, length);
         } else {
            this.skipRecord(tag, length);
         }

         return true;
      }
   }

   /**
    * Only 11006 carries a picture that is parsed. The other tags from 11000 to 11005 are skipped
    * by length.
    */
   private void readPictureRecord(short tag, short length) throws IOException {
      if (tag != 11006) {
         this.skipRecord(tag, length);
      } else {
         this.readPicture(tag, length);
      }

   }

   /**
    * The file name field is 128 characters, so it is 128 or 256 bytes depending on
    * hasTwoByteChars. The extension is the last four characters of the name after trimming at the
    * first NUL, compared in lower case: "CHART.PNG" selects ".png". Picture data is not kept. Each
    * reader consumes its bytes only so that the next record tag lines up.
    */
   private void readPicture(short tag, short length) throws IOException {
      String fileName = this.readString(128);
      String extension = fileName.substring(fileName.length() - 4, fileName.length()).toLowerCase();
      if (extension.equals(".png")) {
         this.readPng();
      } else if (extension.equals(".wmf")) {
         this.readWmf();
      } else if (extension.equals(".bmp")) {
         this.readBmp();
      }

   }

   /**
    * A bitmap payload is an int, a flag, the data size as an int and another int, followed by that
    * many data bytes, all discarded.
    */
   private void readBmp() throws IOException {
      this.readInt();
      this.readFlag();
      int size = this.readInt();
      this.readInt();

      for(int i = 0; i < size; ++i) {
         this.readByte();
      }

   }

   /**
    * A metafile payload is a size int followed by that many bytes. A size of zero or less consumes
    * nothing more.
    */
   private void readWmf() throws IOException {
      int size = this.readInt();

      for(int i = 0; i < size; ++i) {
         this.readByte();
      }

   }

   /**
    * A negative size raises an IOException, which loadChart turns into a ConverterException. A
    * non-negative size is consumed byte by byte.
    */
   private void readPng() throws IOException {
      int size = this.readInt();
      if (size < 0) {
         throw new IOException("Bad picture size");
      }

      for(int i = 0; i < size; ++i) {
         this.readByte();
      }

   }

   /**
    * Each case reads exactly one value: a double is 8 bytes, an int 4, a short or flag 2. That
    * width must equal the record length, because the length is not checked except in the 1053 and
    * 1054 cases.
    */
   private void readSection1000(short tag, short length) throws ConverterException, IOException {
      switch(tag) {
      case 1011:
         this.pGraph.chartScale = this.readDouble();
         break;
      case 1012:
         this.pGraph.titleMode = this.readFlag();
         break;
      case 1013:
         this.pGraph.rotation = this.readFlag();
         break;
      case 1038:
         this.pGraph.borderSize = this.readShort();
         break;
      case 1039:
         // 1039 carries an index and an owner tag, so the length is passed on for the case where
         // the owner is not recognised and the rest must be skipped.
         this.readRangeCounters(length);
         break;
      case 1045:
         this.pGraph.marginLeft = this.readDouble();
         break;
      case 1046:
         this.pGraph.marginTop = this.readDouble();
         break;
      case 1047:
         this.pGraph.depthGap = this.readShort();
         break;
      case 1048:
         this.pGraph.gridFlags = this.readShort();
         break;
      case 1049:
         this.pGraph.gridStyle = this.readInt();
         break;
      case 1051:
         this.pGraph.sizeY = this.readFlag();
         break;
      case 1052:
         this.pGraph.layoutMode = this.readFlag();
         break;
      case 1053:
         // 1053 and 1054 are read only when the payload is exactly 2 bytes. Any other size is
         // skipped whole, and the model field keeps its previous value.
         if (length == 2) {
            this.pGraph.viewMode = this.readFlag();
         } else {
            this.skipRecord(tag, length);
         }
         break;
      case 1054:
         if (length == 2) {
            this.pGraph.viewFlags = this.readShort();
         } else {
            this.skipRecord(tag, length);
         }
         break;
      case 1056:
         this.pGraph.animation = this.readShort();
         break;
      case 1057:
         this.pGraph.ambient = this.readShort();
         break;
      case 1058:
         this.pGraph.lighting = this.readShort();
         break;
      case 1059:
         this.pGraph.depthOffset = this.readFlag();
         break;
      case 1060:
         this.pGraph.tickSpacing = this.readFlag();
         break;
      case 1061:
         this.pGraph.orientation = this.readShort();
         break;
      case 1062:
         this.pGraph.gridArea.xVisible = this.readFlag();
         break;
      case 1063:
         this.pGraph.gridArea.yVisible = this.readFlag();
         break;
      case 1064:
         this.pGraph.gridArea.zVisible = this.readFlag();
         break;
      default:
         this.skipRecord(tag, length);
      }

   }

   /**
    * Model-wide style settings, mostly single shorts. The cases with assertions state their
    * expected 2-byte payload; the other cases trust the record to match their read width.
    */
   private void readSection2000(short tag, short length) throws ConverterException, IOException {
      switch(tag) {
      case 2000:
         Assert.assertTrue(length == 2);
         this.pGraph.model.labelFont = this.readShort();
         break;
      case 2001:
         Assert.assertTrue(length == 2);
         this.pGraph.model.labelColor = this.readShort();
         break;
      case 2002:
         // 2002 fills the model's colour triple with 6 bytes in readRgbColor's green, blue, red
         // order.
         this.readRgbColor(this.pGraph.model.colorTriple);
         break;
      case 2003:
         Assert.assertTrue(length == 2);
         this.pGraph.model.labelSize = this.readShort();
         break;
      case 2004:
         Assert.assertTrue(length == 2);
         this.pGraph.model.titleFont = this.readShort();
         break;
      case 2005:
         Assert.assertTrue(length == 2);
         this.pGraph.model.titleColor = this.readShort();
         break;
      case 2006:
         Assert.assertTrue(length == 2);
         this.pGraph.model.titleSize = this.readShort();
         break;
      case 2010:
         Assert.assertTrue(length == 2);
         this.pGraph.model.legendSize = this.readShort();
         break;
      case 2030:
         this.pGraph.model.seriesCount = this.readFlag();
         break;
      case 2034:
         this.pGraph.model.seriesStyle = this.readShort();
         break;
      case 2035:
         this.pGraph.model.seriesMode = this.readShort();
         break;
      case 2036:
         this.pGraph.model.seriesFlags = this.readShort();
         break;
      case 2047:
         this.pGraph.model.markerSize = this.readShort();
         break;
      case 2048:
         this.pGraph.model.markerShape = this.readShort();
         break;
      case 2049:
         this.pGraph.model.markerFill = this.readShort();
         break;
      case 2050:
         this.pGraph.model.markerLine = this.readShort();
         break;
      case 2051:
         this.pGraph.model.gapWidth = this.readShort();
         break;
      case 2052:
         this.pGraph.model.overlap = this.readShort();
         break;
      case 2053:
         this.pGraph.model.barMode = this.readShort();
         break;
      case 2054:
         this.pGraph.model.barFlags = this.readShort();
         break;
      case 2055:
         this.pGraph.model.riserStyle = this.readShort();
         break;
      case 2056:
         // Three shorts (6 bytes) fill riserColor slots 0, 1 and 2 in turn. 2101 and 2106 use the
         // same three-short layout.
         this.pGraph.model.riserColor[0] = this.readShort();
         this.pGraph.model.riserColor[1] = this.readShort();
         this.pGraph.model.riserColor[2] = this.readShort();
         break;
      case 2057:
         this.pGraph.model.riserWidth = this.readShort();
         break;
      case 2058:
         this.pGraph.model.riserDepth = this.readShort();
         break;
      case 2059:
         this.pGraph.model.pieMode = this.readShort();
         break;
      case 2060:
         this.pGraph.model.pieFlags = this.readShort();
         break;
      case 2084:
         this.pGraph.model.gridLineStyle = this.readShort();
         break;
      case 2085:
         this.pGraph.model.gridLineColor = this.readShort();
         break;
      case 2087:
         this.pGraph.model.gridLineWidth = this.readShort();
         break;
      case 2089:
         this.pGraph.model.tickLength = this.readShort();
         break;
      case 2090:
         this.pGraph.model.tickMode = this.readShort();
         break;
      case 2091:
         this.pGraph.model.tickStyle = this.readShort();
         break;
      case 2092:
         this.pGraph.model.tickColor = this.readShort();
         break;
      case 2093:
         this.pGraph.model.tickCount = this.readShort();
         break;
      case 2094:
         this.pGraph.model.axisStyle = this.readShort();
         break;
      case 2095:
         this.pGraph.model.axisColor = this.readShort();
         break;
      case 2096:
         this.pGraph.model.axisWidth = this.readShort();
         break;
      case 2101:
         this.pGraph.model.shadowOffset[0] = this.readShort();
         this.pGraph.model.shadowOffset[1] = this.readShort();
         this.pGraph.model.shadowOffset[2] = this.readShort();
         break;
      case 2102:
         this.pGraph.model.shadowFlags = this.readShort();
         break;
      case 2103:
         // 2103 holds a 3×3 matrix of shorts stored row by row: 9 values, 18 bytes, with
         // transform[0][0..2] first.
         for(int row = 0; row < 3; ++row) {
            for(int column = 0; column < 3; ++column) {
               this.pGraph.model.transform[row][column] = this.readShort();
            }
         }
         break;
      case 2104:
         this.pGraph.model.height = this.readShort();
         break;
      case 2105:
         this.pGraph.model.overlayMode = this.readShort();
         break;
      case 2106:
         this.pGraph.model.overlayColor[0] = this.readShort();
         this.pGraph.model.overlayColor[1] = this.readShort();
         this.pGraph.model.overlayColor[2] = this.readShort();
         break;
      case 2109:
         this.pGraph.model.count = this.readShort();
         break;
      case 2111:
         this.pGraph.model.viewAngle = this.readShort();
         break;
      case 2112:
         // 2112 is the only int in this section, so its payload is 4 bytes rather than 2.
         this.pGraph.model.depth = this.readInt();
         break;
      case 2113:
         this.pGraph.model.lightStyle = this.readShort();
         break;
      case 2114:
         this.pGraph.model.lightColor = this.readShort();
         break;
      case 2116:
         this.pGraph.model.lightMode = this.readShort();
         break;
      case 2118:
         this.pGraph.model.frameStyle = this.readShort();
         break;
      case 2119:
         this.pGraph.model.frameColor = this.readShort();
         break;
      case 2130:
         this.pGraph.model.frameWidth = this.readShort();
         break;
      case 2131:
         this.pGraph.model.frameMode = this.readShort();
         break;
      case 2136:
         this.pGraph.model.plotFlags = this.readShort();
         break;
      case 2137:
         this.pGraph.model.plotStyle = this.readShort();
         break;
      case 2138:
         this.pGraph.model.plotWidth = this.readShort();
         break;
      default:
         this.skipRecord(tag, length);
      }

   }

   /**
    * Series records first need a SeriesTable: 10000 sets up the table, 10001 fills an entry, and
    * 10002–10011 set or consume fill data for an entry. Gauge, style and metrics records write
    * fixed objects in pGraph.
    */
   private void readSection10000(short tag, short length) throws IOException, ConverterException {
      switch(tag) {
      case 10000:
         this.readSeriesTableInfo(length);
         break;
      case 10001:
         this.readSeriesEntry(length);
         break;
      case 10002:
      case 10003:
      case 10004:
      case 10005:
      case 10006:
      case 10007:
      case 10008:
      case 10009:
      case 10010:
      case 10011:
         this.readSeriesRecord(length, tag);
         break;
      case 10020:
         this.readRangeInfo2(length);
         break;
      case 10021:
         this.readGaugeRange(length);
         break;
      case 10024:
         this.readStyleFlags(length);
         break;
      case 10025:
         this.readStyleFlagsExt(length);
         break;
      case 10300:
         this.readMetrics(length);
         break;
      default:
         this.skipRecord(tag, length);
      }

   }

   /**
    * The payload starts with 6 bytes: owner index, owner tag and entry index. The owner pair finds
    * the table and the entry index picks the slot. When no slot can be found, the remaining
    * length-6 bytes are skipped. The fill variants replace entry.fill, so when several fill
    * records target one entry, the last one wins.
    */
   private void readSeriesRecord(short length, int tag) throws IOException, ConverterException {
      short ownerIndex = this.readShort();
      short ownerTag = this.readShort();
      short entryIndex = this.readShort();
      SeriesTable table = this.findSeriesTable((int)ownerTag, (int)ownerIndex);
      SeriesEntry entry = this.getOrCreateEntry(table, entryIndex);
      if (entry == null) {
         // The owner tag is passed only for the debug log. The count skipped is the payload after
         // the 6-byte prefix.
         this.skipRecord(ownerTag, length - 6);
      } else {
         switch(tag) {
         case 10002:
            // 10002 is two colour triples (12 bytes) followed by five shorts (10 bytes), 22 bytes
            // after the prefix.
            BoundsInfo bounds = new BoundsInfo();
            bounds.minPoint.green = this.readUnsignedShort();
            bounds.minPoint.blue = this.readUnsignedShort();
            bounds.minPoint.red = this.readUnsignedShort();
            bounds.maxPoint.green = this.readUnsignedShort();
            bounds.maxPoint.blue = this.readUnsignedShort();
            bounds.maxPoint.red = this.readUnsignedShort();
            bounds.flags = this.readShort();
            bounds.axisId = this.readShort();
            bounds.kind = this.readShort();
            bounds.seriesIndex = this.readShort();
            bounds.count = this.readShort();
            entry.fill = bounds;
            break;
         case 10003:
            // 10003 and 10009 share a layout: four shorts, two 64-character strings and a flags
            // short. Each string is 64 or 128 bytes depending on hasTwoByteChars.
            LabelInfo label = new LabelInfo();
            label.mode = this.readShort();
            label.style = this.readShort();
            label.width = this.readShort();
            label.height = this.readShort();
            label.fileName = this.readString(64);
            label.path = this.readString(64);
            label.flags = this.readShort();
            entry.fill = label;
            break;
         // These cases fall through on purpose, so each tag consumes a different number of shorts
         // and discards them. 10005 reads five, 10006 four, 10008 three, 10010 two and 10004 one.
         // For example, 10008 runs the 10008, 10010 and 10004 reads, 6 bytes, and leaves the entry
         // unchanged.
         case 10005:
            this.readShort();
         case 10006:
            this.readShort();
         case 10008:
            this.readShort();
         case 10010:
            this.readShort();
         case 10004:
            this.readShort();
            break;
         case 10007:
            // 10007 stores its colour as red, green, blue, unlike the green, blue, red order of
            // readRgbColor, followed by a style short (8 bytes).
            FillColor color = new FillColor();
            color.red = this.readUnsignedShort();
            color.green = this.readUnsignedShort();
            color.blue = this.readUnsignedShort();
            color.style = this.readShort();
            entry.fill = color;
            break;
         case 10009:
            TextInfo text = new TextInfo();
            text.mode = this.readShort();
            text.style = this.readShort();
            text.width = this.readShort();
            text.height = this.readShort();
            text.fileName = this.readString(64);
            text.path = this.readString(64);
            text.flags = this.readShort();
            entry.fill = text;
            break;
         case 10011:
            // 10011 is two colour triples in green, blue, red order (12 bytes) followed by six
            // shorts (12 bytes), 24 bytes after the prefix.
            RangeInfo range = new RangeInfo();
            range.startColor.green = this.readUnsignedShort();
            range.startColor.blue = this.readUnsignedShort();
            range.startColor.red = this.readUnsignedShort();
            range.endColor.green = this.readUnsignedShort();
            range.endColor.blue = this.readUnsignedShort();
            range.endColor.red = this.readUnsignedShort();
            range.angle = this.readShort();
            range.style = this.readShort();
            range.centerX = this.readShort();
            range.centerY = this.readShort();
            range.steps = this.readShort();
            range.flags = this.readShort();
            entry.fill = range;
            break;
         default:
            break;
         }

      }
   }

   /**
    * The length counts characters, not bytes, so the bytes consumed double in two-byte files. The
    * result is cut at the first NUL.
    */
   private String readString(int length) throws IOException {
      char[] chars = new char[length];
      this.readChars(chars);
      return this.charsToString(chars);
   }

   /**
    * Returns null when there is no table, the table has no entries array, or the index is outside
    * it. A negative index stored in the file lands in this null case. Otherwise an empty slot gets
    * a new entry, so later records for the same index update one object.
    */
   private SeriesEntry getOrCreateEntry(SeriesTable table, int index) {
      if (table == null || table.entries == null || index < 0 || index >= table.entries.length) {
         return null;
      }

      SeriesEntry entry;
      if (table.entries[index] == null) {
         entry = new SeriesEntry();
         table.entries[index] = entry;
      } else {
         entry = table.entries[index];
      }

      return entry;
   }

   /**
    * After the 6-byte prefix come five shorts and eight value shorts, 26 bytes. The entry must
    * already fit inside the table's entries array, or the record is skipped.
    */
   private void readSeriesEntry(short length) throws IOException, ConverterException {
      short ownerIndex = this.readShort();
      short ownerTag = this.readShort();
      short entryIndex = this.readShort();
      SeriesTable table = this.findSeriesTable((int)ownerTag, (int)ownerIndex);
      SeriesEntry entry = this.getOrCreateEntry(table, entryIndex);
      if (entry == null) {
         this.skipRecord(ownerTag, length - 6);
      } else {
         entry.type = this.readShort();
         entry.style = this.readShort();
         entry.mode = this.readShort();
         entry.transparency = this.readShort();
         entry.flags = this.readShort();

         for(int i = 0; i < 8; ++i) {
            entry.values[i] = this.readShort();
         }

      }
   }

   /**
    * The prefix here is 4 bytes, with no entry index. Only size and rowCount are set; the entries
    * array is not allocated in this method, and getOrCreateEntry returns null while it is absent.
    */
   private void readSeriesTableInfo(short length) throws IOException, ConverterException {
      short ownerIndex = this.readShort();
      short ownerTag = this.readShort();
      SeriesTable table = this.findSeriesTable((int)ownerTag, (int)ownerIndex);
      if (table == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         table.size = this.readShort();
         table.rowCount = this.readShort();
      }
   }

   /**
    * Maps an owner tag to the ChartOptions that owns a series table, searching the model objects
    * through the other find helpers. The table is created on first use. An owner tag that has no
    * case, or whose lookup finds nothing, gives null, and the caller skips the record.
    */
   private SeriesTable findSeriesTable(int tag, int index) throws ConverterException {
      new SeriesTable();
      ChartOptions options = null;
      SeriesTable table;
      switch(tag) {
      case 1017:
      case 1042:
      case 2007:
      case 2132:
      case 3034:
      case 3048:
      case 3052:
      case 12015:
      case 12016:
      case 12017:
      case 12018:
      case 12019:
      case 12020:
      case 12021:
      case 12022:
      case 12023:
      case 12024:
      case 12025:
      case 12026:
      case 12027:
      case 12028:
      case 12029:
      case 12030:
      case 12031:
      case 12032:
      case 12137:
      case 12154:
      case 12155:
      case 12156:
      case 12169:
      case 12170:
      case 12172:
      case 12269:
      case 12270:
      case 30527:
      case 31527:
         // These tags take the options of an area instance. Tags in this list that findAreaInstRec
         // does not match give null, and the record is skipped.
         AreaInstRec area = this.findAreaInstRec(tag, index);
         if (area != null) {
            options = area.options;
         }
         break;
      case 1019:
      case 1044:
      case 1050:
      case 2147:
         // These tags take the options of a chart state, such as the frame or a series label
         // state.
         ChartState state = this.findChartState(tag, index);
         if (state != null) {
            options = state.options;
         }
         break;
      case 1041:
      case 1043:
      case 2133:
      case 2146:
         // These tags take the options of a line instance, creating the anode or series objects
         // when absent.
         LineInstRec line = this.findLineInstRec(tag, index);
         if (line != null) {
            options = line.options;
         }
         break;
      // The title and label owners are read straight from fixed model fields, with the same
      // mapping that findChartState uses.
      case 2015:
         options = this.pGraph.model.title.options;
         break;
      case 2016:
         options = this.pGraph.model.subtitle.options;
         break;
      case 2017:
         options = this.pGraph.model.footnote.options;
         break;
      case 2018:
         options = this.pGraph.model.groupsTitle.options;
         break;
      case 2019:
         options = this.pGraph.model.seriesTitle.options;
         break;
      case 2020:
         options = this.pGraph.model.o1Title.options;
         break;
      case 2021:
         options = this.pGraph.model.x1Title.options;
         break;
      case 2022:
         options = this.pGraph.model.y1Title.options;
         break;
      case 2023:
         options = this.pGraph.model.y2Title.options;
         break;
      case 2024:
         options = this.pGraph.model.o1Labels.options;
         break;
      case 2025:
         options = this.pGraph.model.x1Labels.options;
         break;
      case 2026:
         options = this.pGraph.model.y1Labels.options;
         break;
      case 2027:
         options = this.pGraph.model.y2Labels.options;
         break;
      // 2107 indexes the fonts array with the file's index and does not create the slot, unlike
      // readFont3D and findAreaInstRec.
      case 2107:
         options = this.pGraph.model.fonts[index].state.options;
      }

      // The table is created once per options object and reused afterwards, so table info, entries
      // and fill records aimed at the same owner build up in one table.
      if (options == null) {
         table = null;
      } else if (options.seriesTable == null) {
         table = new SeriesTable();
         options.seriesTable = table;
      } else {
         table = options.seriesTable;
      }

      return table;
   }

   /**
    * The index and owner-tag shorts are read and ignored because the target is always
    * pGraph.chartMetrics. After them come a flag, two doubles, five shorts and six flags, 40
    * bytes.
    */
   private void readMetrics(short length) throws IOException, ConverterException {
      this.readShort();
      this.readShort();
      ChartMetrics metrics = this.pGraph.chartMetrics;
      metrics.fontSize = this.readFlag();
      metrics.scaleX = this.readDouble();
      metrics.scaleY = this.readDouble();
      metrics.padding = this.readShort();
      metrics.columnCount = this.readShort();
      metrics.rowCount = this.readShort();
      metrics.lineCount = this.readShort();
      metrics.visibleFlag = this.readShort();
      metrics.showGrid = this.readFlag();
      metrics.showAxes = this.readFlag();
      metrics.showLabels = this.readFlag();
      metrics.showLegend = this.readFlag();
      metrics.showTitle = this.readFlag();
      metrics.showFrame = this.readFlag();
   }

   /**
    * 10024 sets only enabled and bold. 10025 writes the same pGraph.styleFlags with more fields,
    * so whichever record comes later decides the shared values.
    */
   private void readStyleFlags(short length) throws IOException, ConverterException {
      this.readShort();
      this.readShort();
      StyleFlags flags = this.pGraph.styleFlags;
      flags.enabled = this.readFlag();
      flags.bold = this.readFlag();
   }

   private void readStyleFlagsExt(short length) throws IOException, ConverterException {
      this.readShort();
      this.readShort();
      StyleFlags flags = this.pGraph.styleFlags;
      flags.enabled = this.readFlag();
      flags.bold = this.readFlag();
      flags.italic = this.readFlag();
      flags.underlined = this.readFlag();
      flags.fillStyle.left = this.readShort();
      flags.fillStyle.top = this.readShort();
      flags.fillStyle.right = this.readShort();
      flags.fillStyle.bottom = this.readShort();
      flags.lineStyle.left = this.readShort();
      flags.lineStyle.top = this.readShort();
      flags.lineStyle.right = this.readShort();
      flags.lineStyle.bottom = this.readShort();
      flags.hidden = this.readFlag();
   }

   /**
    * The file's index is used directly as the gaugeRanges slot. An empty slot is filled by
    * ensureInstance and stored back, so later area records (owner 12172) find the same object. The
    * owner-tag short is discarded.
    */
   private void readGaugeRange(short length) throws IOException, ConverterException {
      short index = this.readShort();
      this.readShort();
      GaugeRangeRec range = (GaugeRangeRec)this.ensureInstance(this.pGraph.renderState.gaugeRanges[index], GaugeRangeRec.class);
      this.pGraph.renderState.gaugeRanges[index] = range;
      range.enabled = this.readFlag();
      range.minValue = this.readDouble();
      range.maxValue = this.readDouble();
   }

   /**
    * Fills the single pGraph.renderState with gauge settings. The owner-tag prefix is read and
    * ignored, and the record ends with a needle colour in readRgbColor order.
    */
   private void readRangeInfo2(short length) throws IOException {
      this.readShort();
      this.readShort();
      RenderState state = this.pGraph.renderState;
      state.enabled = this.readFlag();
      state.gaugeStyle = this.readShort();
      state.needleStyle = this.readShort();
      state.showTicks = this.readFlag();
      state.showLabels = this.readFlag();
      state.tickCount = this.readShort();
      state.minorTickCount = this.readShort();
      state.startAngle = this.readShort();
      state.sweepAngle = this.readShort();
      state.showRanges = this.readFlag();
      state.showBorder = this.readFlag();
      state.showNeedle = this.readFlag();
      state.showCenter = this.readFlag();
      state.showValue = this.readFlag();
      state.autoRange = this.readFlag();
      state.minValue = this.readDouble();
      state.maxValue = this.readDouble();
      state.majorStep = this.readDouble();
      state.minorStep = this.readDouble();
      state.needleLength = this.readDouble();
      this.readRgbColor(state.needleColor);
   }

   /**
    * Each case reads an index and owner tag and then fills the owner's object. The chart-state
    * tags 9005 and 9014–9017 share one reader and differ only in the version passed: 1, 3, 4, 5
    * and 6.
    */
   private void readSection9000(short tag, short length) throws ConverterException, IOException {
      switch(tag) {
      case 9001:
         this.readChartOptions(length);
         break;
      case 9002:
         this.readBorderStyle2(length);
         break;
      case 9003:
         this.readLineRecord2(length);
         break;
      case 9004:
         this.readAreaRecord(length);
         break;
      case 9005:
         this.readChartState(length, 1);
         break;
      case 9006:
         this.readRect(length);
         break;
      case 9007:
         this.readDimensions(length);
         break;
      case 9008:
         this.readFontName(length);
         break;
      case 9014:
         this.readChartState(length, 3);
         break;
      case 9015:
         this.readChartState(length, 4);
         break;
      case 9016:
         this.readChartState(length, 5);
         break;
      case 9017:
         this.readChartState(length, 6);
         break;
      case 9019:
         this.readLineBorderStyle(length);
         break;
      default:
         this.skipRecord(tag, length);
      }

   }

   /**
    * A flag and five shorts (12 bytes) are written into the border object the line instance refers
    * to. When the owner is not a line, the rest of the record is skipped.
    */
   private void readLineBorderStyle(short length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      LineInstRec line = this.findLineInstRec(ownerTag, index);
      if (line == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         BorderStyle border = line.border;
         border.visible = this.readFlag();
         border.style = this.readShort();
         border.width = this.readShort();
         border.color = this.readShort();
         border.capStyle = this.readShort();
         border.joinStyle = this.readShort();
      }
   }

   /**
    * Axis, series and anode records. Several tags share a reader and select its layout with a
    * version or extended argument, which must match the record's actual size.
    */
   private void readSection6000(short tag, short length) throws ConverterException, IOException {
      switch(tag) {
      case 6000:
         this.readAxisSettings(length, 0);
         break;
      case 6004:
         this.loadStruct_PieLookClass(length, false);
         break;
      case 6005:
         this.readCaseValue(length);
         break;
      case 6007:
         this.readBarLayout2(length);
         break;
      case 6008:
         this.readRecordHeader(length);
         break;
      case 6010:
         this.readLayoutRecord(length);
         break;
      case 6011:
         this.readShapeFlags(length);
         break;
      case 6012:
         this.readExtent(length);
         break;
      case 6013:
         this.readTransformMatrix(length);
         break;
      case 6015:
         this.readFont3D(length);
         break;
      case 6019:
         this.readAxisPair(length);
         break;
      case 6020:
         this.readClassObjectList(length);
         break;
      case 6021:
         this.readSerDepLook(length, 1);
         break;
      case 6024:
         this.readAxisScale(length);
         break;
      case 6025:
         this.readSerDepData(length, 1);
         break;
      case 6026:
         this.readShapeRecord(length);
         break;
      case 6031:
         this.readAnodeExtras(length);
         break;
      case 6032:
         this.readMarkerInfo((int)length);
         break;
      case 6033:
         this.readPointSetInfo(length);
         break;
      case 6034:
         this.readDataPoint(length);
         break;
      case 6035:
         this.readPointSet(length);
         break;
      case 6037:
         this.readAnodeText(length);
         break;
      case 6038:
         this.readElementRecord(length);
         break;
      case 6039:
         this.readPointInfo(length);
         break;
      case 6040:
         this.readIndexHolder(length);
         break;
      case 6044:
         this.readNewSerDepData(length);
         break;
      case 6049:
         this.readAxisSettings(length, 1);
         break;
      case 6050:
         this.readLexerRecord(length);
         // After a 6050 record, a subrevision of 3 or less is raised to 4. For example, a file at
         // revision 2 subrevision 1 then compares as 204 in hasTwoByteChars for every later
         // record. The value is only raised, never lowered.
         if (this.header.subrevision <= 3) {
            this.header.subrevision = 4;
         }
         break;
      case 6060:
         this.readAxisSettings(length, 2);
         break;
      case 6061:
         this.readSerDepLook(length, 2);
         break;
      case 6062:
         this.loadStruct_PieLookClass(length, true);
         break;
      case 6063:
         this.readSerDepData(length, 2);
         break;
      default:
         this.skipRecord(tag, length);
      }

   }

   /**
    * Only owner 1014 (an anode) has a point set. The case falls through into default, so the same
    * block handles both the found and the skipped paths. At least 14 bytes are needed: the 4-byte
    * prefix, a discarded short and four bound shorts.
    */
   private void readPointSet(short length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      PointSet pointSet = null;
      switch(ownerTag) {
      case 1014:
         pointSet = ((AnodeInfoRec)this.pGraph.anodeTable.getOrCreate((int)index)).pointSet;
      default:
         if (pointSet == null || length < 14) {
            this.skipRecord(ownerTag, length - 4);
         } else {
            this.readShort();
            // Each point is two shorts (4 bytes). For example, a length of 26 gives (26-14)/4 = 3
            // points, and any odd leftover bytes are dropped by the integer division.
            pointSet.count = (length - 14) / 4;
            pointSet.bounds.top = this.readShort();
            pointSet.bounds.left = this.readShort();
            pointSet.bounds.bottom = this.readShort();
            pointSet.bounds.right = this.readShort();
            // The points array is replaced, so a second record for the same anode discards the
            // earlier points.
            pointSet.points = new Point[pointSet.count];

            for(int i = 0; i < pointSet.count; ++i) {
               short x = this.readShort();
               short y = this.readShort();
               pointSet.points[i] = new Point(x, y);
            }

         }
      }
   }

   /**
    * The text length comes from the record length, not from a count field. Only owner 1014 with a
    * length of at least 4 is read. Because case 1014 falls through into default, chars stays null
    * on every other path and the rest is skipped.
    */
   private void readAnodeText(short length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      char[] chars = null;
      switch(ownerTag) {
      case 1014:
         // For example, a length of 24 gives (24-4)/2 = 10 characters in two-byte files and 20
         // characters in one-byte files. A length of exactly 4 gives an empty string rather than a
         // skip.
         if (length >= 4) {
            if (this.hasTwoByteChars()) {
               chars = new char[(length - 4) / 2];
            } else {
               chars = new char[length - 4];
            }

            this.readChars(chars);
            ((AnodeInfoRec)this.pGraph.anodeTable.getOrCreate((int)index)).element.text = this.charsToString(chars);
         }
      default:
         if (chars == null) {
            this.skipRecord(ownerTag, length - 4);
         }

      }
   }

   /**
    * The index is ignored because each owner is a single model position. The payload is three
    * ints, x, y and z, 12 bytes.
    */
   private void readExtent(short length) throws ConverterException, IOException {
      this.readShort();
      short ownerTag = this.readShort();
      Extent extent = null;
      switch(ownerTag) {
      case 2097:
         extent = this.pGraph.model.viewerPosition;
         break;
      case 2099:
         extent = this.pGraph.model.targetPosition;
         break;
      case 2100:
         extent = this.pGraph.model.lightPosition;
         break;
      default:
         break;
      }

      if (extent == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         extent.x = this.readInt();
         extent.y = this.readInt();
         extent.z = this.readInt();
      }

   }

   /**
    * Version 1 (tag 6021) holds a flag and a style short, 4 bytes. Version 2 (tag 6061) adds
    * stacking and trend-line settings, 54 bytes. Only owner 2139 is read; it falls through into
    * default with the look already found.
    */
   private void readSerDepLook(short length, int version) throws IOException, ConverterException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      SerDepLookClass look = null;
      switch(ownerTag) {
      case 2139:
         look = (SerDepLookClass)this.pGraph.model.serDepLooks.getOrCreate((int)index);
      default:
         if (look == null) {
            this.skipRecord(ownerTag, length - 4);
         } else {
            if (version == 1) {
               look.visible = this.readFlag();
               look.style = this.readShort();
               // After a version 1 read, both visible and stacked are left false; only style keeps
               // a value from the file.
               look.visible = false;
               look.stacked = false;
            } else {
               Assert.assertTrue(version == 2);
               look.visible = this.readFlag();
               look.stacked = this.readFlag();
               look.style = this.readShort();
               look.trendline.startValue = this.readDouble();
               look.trendline.endValue = this.readDouble();
               look.trendline.type = this.readShort();
               look.trendline.order = this.readShort();
               look.trendline.period = this.readShort();
               look.trendline.style = this.readShort();
               look.trendline.forward = this.readDouble();
               look.trendline.backward = this.readDouble();
               look.trendline.color = this.readShort();
               look.trendline.width = this.readShort();
               look.trendline.pattern = this.readShort();
               look.trendline.flags = this.readShort();
            }

         }
      }
   }

   /**
    * The file's index picks pGraph.layouts directly. An empty slot is not created, so the record
    * is skipped, as it is for any owner other than 1002.
    */
   private void readDimensions(short length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      Dimensions dimensions = null;
      switch(ownerTag) {
      case 1002:
         dimensions = this.pGraph.layouts[index];
      default:
         if (dimensions == null) {
            this.skipRecord(ownerTag, length - 4);
         } else {
            dimensions.width = this.readShort();
            dimensions.height = this.readShort();
         }
      }
   }

   /**
    * Twelve shorts (24 bytes) after the prefix: type, style, two rectangles and two other shorts.
    * The anode is created on first reference.
    */
   private void readAnodeExtras(int length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      AnodeInfoRec anode = null;
      switch(ownerTag) {
      case 1014:
         anode = (AnodeInfoRec)this.pGraph.anodeTable.getOrCreate((int)index);
      default:
         if (anode == null) {
            this.skipRecord(ownerTag, length - 4);
         } else {
            anode.type = this.readShort();
            anode.style = this.readShort();
            anode.bounds.top = this.readShort();
            anode.bounds.left = this.readShort();
            anode.bounds.bottom = this.readShort();
            anode.bounds.right = this.readShort();
            anode.anchor = this.readShort();
            anode.mode = this.readShort();
            anode.textBounds.top = this.readShort();
            anode.textBounds.left = this.readShort();
            anode.textBounds.bottom = this.readShort();
            anode.textBounds.right = this.readShort();
         }
      }
   }

   /**
    * For owner 2107 an empty fonts slot is filled with a new font before the case falls through
    * into default. The rest is eight shorts, five flags and two shorts, 30 bytes.
    */
   private void readFont3D(short length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      Font3DStruct font = null;
      switch(ownerTag) {
      case 2107:
         font = this.pGraph.model.fonts[index];
         if (font == null) {
            font = new Font3DStruct();
            this.pGraph.model.fonts[index] = font;
         }
      default:
         if (font == null) {
            this.skipRecord(ownerTag, length - 4);
         } else {
            font.fontId = this.readShort();
            font.size = this.readShort();
            font.weight = this.readShort();
            font.charset = this.readShort();
            font.color = this.readShort();
            font.angle = this.readShort();
            font.effect = this.readShort();
            font.pitch = this.readShort();
            font.italic = this.readFlag();
            font.underline = this.readFlag();
            font.strikeout = this.readFlag();
            font.bold = this.readFlag();
            font.shadow = this.readFlag();
            font.outline = this.readShort();
            font.family = this.readShort();
         }
      }
   }

   /**
    * Fill settings for any owner that findAreaOptions can resolve. The colour is red, green, blue
    * as unsigned shorts, 14 bytes in total after the prefix.
    */
   private void readChartOptions(short length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      ChartOptions options = this.findAreaOptions(ownerTag, index);
      if (options == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         options.enabled = this.readFlag();
         options.style = this.readShort();
         options.pattern = this.readShort();
         options.red = this.readUnsignedShort();
         options.green = this.readUnsignedShort();
         options.blue = this.readUnsignedShort();
         // The stored format has no alpha component, so every loaded fill is fully opaque.
         options.alpha = 255;
      }
   }

   /**
    * Tries the owner kinds in a fixed order and stops at the first match: chart state, line, area,
    * cell, then page options. The order matters for tags known to more than one finder. For
    * example, 1041 matches findLineInstRec before findAreaInstRec, so it resolves to the anode
    * element's line options.
    */
   private ChartOptions findAreaOptions(int tag, int index) throws ConverterException {
      ChartOptions options = null;
      ChartState state = this.findChartState(tag, index);
      if (state != null) {
         options = state.options;
      } else {
         LineInstRec line = this.findLineInstRec(tag, index);
         if (line != null) {
            options = line.options;
         } else {
            AreaInstRec area = this.findAreaInstRec(tag, index);
            if (area != null) {
               options = area.options;
            } else {
               CellInfo cell = this.findCellInfo(tag, index);
               if (cell != null) {
                  options = cell.options;
               } else if (tag == 12150) {
                  if (this.pGraph.pageOptions[index] == null) {
                     this.pGraph.pageOptions[index] = new ChartOptions();
                  }

                  options = this.pGraph.pageOptions[index];
               }
            }
         }
      }

      return options;
   }

   /**
    * Only owner 2073 has a bar layout. The index is not used because the model holds a single bar
    * layout.
    */
   private BarLayout findBarLayout(int tag, int index) {
      BarLayout layout = null;
      switch(tag) {
      case 2073:
         layout = this.pGraph.model.barLayout;
      }

      return layout;
   }

   /**
    * Positions and sizes are stored y first, then x, followed by four shorts, 16 bytes.
    */
   private void readMarkerInfo(int length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      Marker marker = null;
      switch(ownerTag) {
      case 1014:
         marker = ((AnodeInfoRec)this.pGraph.anodeTable.getOrCreate((int)index)).marker;
      default:
         if (marker == null) {
            this.skipRecord(ownerTag, length - 4);
         } else {
            marker.position.y = this.readShort();
            marker.position.x = this.readShort();
            marker.size.y = this.readShort();
            marker.size.x = this.readShort();
            marker.shape = this.readShort();
            marker.color = this.readShort();
            marker.style = this.readShort();
            marker.layer = this.readShort();
         }
      }
   }

   /**
    * The matrix is 4 rows of 3 doubles, stored row by row, 96 bytes. The index short is ignored.
    */
   private void readTransformMatrix(int length) throws ConverterException, IOException {
      this.readShort();
      short ownerTag = this.readShort();
      TransformMatrix matrix = null;
      switch(ownerTag) {
      case 2098:
         matrix = this.pGraph.model.transformMatrix;
      default:
         if (matrix == null) {
            this.skipRecord(ownerTag, length - 4);
         } else {
            for(int row = 0; row < 4; ++row) {
               for(int column = 0; column < 3; ++column) {
                  matrix.values[row][column] = this.readDouble();
               }
            }

         }
      }
   }

   /**
    * The payload is just the closed flag. The point list itself comes from 6035 records.
    */
   private void readPointSetInfo(int length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      PointSet pointSet = null;
      switch(ownerTag) {
      case 1014:
         pointSet = ((AnodeInfoRec)this.pGraph.anodeTable.getOrCreate((int)index)).pointSet;
      default:
         if (pointSet == null) {
            this.skipRecord(ownerTag, length - 4);
         } else {
            pointSet.closed = this.readFlag();
         }
      }
   }

   /**
    * Bounds are stored top, right, left, bottom, an order unlike the other rectangles in this
    * class. Then come two points (y before x), two doubles and two shorts, 36 bytes.
    */
   private void readDataPoint(int length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      DataPoint point = null;
      switch(ownerTag) {
      case 1014:
         point = ((AnodeInfoRec)this.pGraph.anodeTable.getOrCreate((int)index)).dataPoint;
      default:
         if (point == null) {
            this.skipRecord(ownerTag, length - 4);
         } else {
            point.bounds.top = this.readShort();
            point.bounds.right = this.readShort();
            point.bounds.left = this.readShort();
            point.bounds.bottom = this.readShort();
            point.start.y = this.readShort();
            point.start.x = this.readShort();
            point.end.y = this.readShort();
            point.end.x = this.readShort();
            point.xValue = this.readDouble();
            point.yValue = this.readDouble();
            point.style = this.readShort();
            point.color = this.readShort();
         }

      }
   }

   /**
    * Twelve shorts (24 bytes) of element attributes for an anode.
    */
   private void readElementRecord(int length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      ElementRecord element = null;
      switch(ownerTag) {
      case 1014:
         element = ((AnodeInfoRec)this.pGraph.anodeTable.getOrCreate((int)index)).element;
      default:
         if (element == null) {
            this.skipRecord(ownerTag, length - 4);
         } else {
            element.type = this.readShort();
            element.style = this.readShort();
            element.fontId = this.readShort();
            element.fontSize = this.readShort();
            element.fontStyle = this.readShort();
            element.textColor = this.readShort();
            element.align = this.readShort();
            element.rotation = this.readShort();
            element.layer = this.readShort();
            element.flags = this.readShort();
            element.arrowStart = this.readShort();
            element.arrowEnd = this.readShort();
         }

      }
   }

   /**
    * Two points (y before x), a double and five shorts, 26 bytes.
    */
   private void readPointInfo(int length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      PointInfo info = null;
      switch(ownerTag) {
      case 1014:
         info = ((AnodeInfoRec)this.pGraph.anodeTable.getOrCreate((int)index)).pointInfo;
      default:
         if (info == null) {
            this.skipRecord(ownerTag, length - 4);
         } else {
            info.start.y = this.readShort();
            info.start.x = this.readShort();
            info.end.y = this.readShort();
            info.end.x = this.readShort();
            info.value = this.readDouble();
            info.style = this.readShort();
            info.color = this.readShort();
            info.width = this.readShort();
            info.layer = this.readShort();
            info.flags = this.readShort();
         }

      }
   }

   /**
    * A single short that is stored in the anode's index holder.
    */
   private void readIndexHolder(int length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      IndexHolder holder = null;
      switch(ownerTag) {
      case 1014:
         holder = ((AnodeInfoRec)this.pGraph.anodeTable.getOrCreate((int)index)).indexHolder;
      default:
         if (holder == null) {
            this.skipRecord(ownerTag, length - 4);
         } else {
            holder.index = this.readShort();
         }
      }
   }

   /**
    * Owners 3027–3030 select the x, y1, y2 and z scales. The payload mixes shorts, doubles and
    * flags, 52 bytes, and the index short is ignored.
    */
   private void readAxisScale(int length) throws ConverterException, IOException {
      this.readShort();
      short ownerTag = this.readShort();
      AxisScale scale = null;
      switch(ownerTag) {
      case 3027:
         scale = this.pGraph.seriesHolder.xScale;
         break;
      case 3028:
         scale = this.pGraph.seriesHolder.y1Scale;
         break;
      case 3029:
         scale = this.pGraph.seriesHolder.y2Scale;
         break;
      case 3030:
         scale = this.pGraph.seriesHolder.zScale;
         break;
      default:
         break;
      }

      if (scale == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         scale.scaleType = this.readShort();
         scale.minValue = this.readDouble();
         scale.maxValue = this.readDouble();
         scale.autoMin = this.readFlag();
         scale.divisions = this.readShort();
         scale.autoMax = this.readFlag();
         scale.minorDivisions = this.readShort();
         scale.autoStep = this.readFlag();
         scale.majorStep = this.readDouble();
         scale.minorStep = this.readDouble();
         scale.direction = this.readShort();
         scale.origin = this.readShort();
         scale.logScale = this.readFlag();
         scale.showZero = this.readFlag();
      }

   }

   /**
    * Six shorts, two ints and a short, 22 bytes. Only owner 2073 resolves.
    */
   private void readBarLayout2(int length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      BarLayout layout = this.findBarLayout(ownerTag, index);
      if (layout == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         layout.style = this.readShort();
         layout.color = this.readShort();
         layout.width = this.readShort();
         layout.depth = this.readShort();
         layout.gap = this.readShort();
         layout.overlap = this.readShort();
         layout.startValue = this.readInt();
         layout.endValue = this.readInt();
         layout.mode = this.readShort();
      }
   }

   /**
    * Owner tags come in blocks of six that follow the axis order group, series, y1, y2, y3, y4.
    * 2061–2066 are major labels, 2149–2154 minor labels, 2155–2160 titles, 2201–2206 major ticks
    * and 2207–2212 minor ticks. 2086 is the data labels. The index is not used.
    */
   private ShapeFlags findShapeFlags(int tag, int index) {
      ShapeFlags flags = null;
      switch(tag) {
      case 2061:
         flags = this.pGraph.model.groupAxis.majorLabels;
         break;
      case 2062:
         flags = this.pGraph.model.seriesAxis.majorLabels;
         break;
      case 2063:
         flags = this.pGraph.model.y1Axis.majorLabels;
         break;
      case 2064:
         flags = this.pGraph.model.y2Axis.majorLabels;
         break;
      case 2065:
         flags = this.pGraph.model.y3Axis.majorLabels;
         break;
      case 2066:
         flags = this.pGraph.model.y4Axis.majorLabels;
         break;
      case 2086:
         flags = this.pGraph.model.dataLabelFlags;
         break;
      case 2149:
         flags = this.pGraph.model.groupAxis.minorLabels;
         break;
      case 2150:
         flags = this.pGraph.model.seriesAxis.minorLabels;
         break;
      case 2151:
         flags = this.pGraph.model.y1Axis.minorLabels;
         break;
      case 2152:
         flags = this.pGraph.model.y2Axis.minorLabels;
         break;
      case 2153:
         flags = this.pGraph.model.y3Axis.minorLabels;
         break;
      case 2154:
         flags = this.pGraph.model.y4Axis.minorLabels;
         break;
      case 2155:
         flags = this.pGraph.model.groupAxis.titleFlags;
         break;
      case 2156:
         flags = this.pGraph.model.seriesAxis.titleFlags;
         break;
      case 2157:
         flags = this.pGraph.model.y1Axis.titleFlags;
         break;
      case 2158:
         flags = this.pGraph.model.y2Axis.titleFlags;
         break;
      case 2159:
         flags = this.pGraph.model.y3Axis.titleFlags;
         break;
      case 2160:
         flags = this.pGraph.model.y4Axis.titleFlags;
         break;
      case 2201:
         flags = this.pGraph.model.groupAxis.majorTicks;
         break;
      case 2202:
         flags = this.pGraph.model.seriesAxis.majorTicks;
         break;
      case 2203:
         flags = this.pGraph.model.y1Axis.majorTicks;
         break;
      case 2204:
         flags = this.pGraph.model.y2Axis.majorTicks;
         break;
      case 2205:
         flags = this.pGraph.model.y3Axis.majorTicks;
         break;
      case 2206:
         flags = this.pGraph.model.y4Axis.majorTicks;
         break;
      case 2207:
         flags = this.pGraph.model.groupAxis.minorTicks;
         break;
      case 2208:
         flags = this.pGraph.model.seriesAxis.minorTicks;
         break;
      case 2209:
         flags = this.pGraph.model.y1Axis.minorTicks;
         break;
      case 2210:
         flags = this.pGraph.model.y2Axis.minorTicks;
         break;
      case 2211:
         flags = this.pGraph.model.y3Axis.minorTicks;
         break;
      case 2212:
         flags = this.pGraph.model.y4Axis.minorTicks;
      }

      return flags;
   }

   private CellInfo findCellInfo(int tag, int index) {
      return null;
   }

   /**
    * Maps an owner tag to a chart state in the model. Unknown tags give null, so the callers in
    * findAreaOptions and readBorderStyle2 go on to other finders.
    */
   private ChartState findChartState(int tag, int index) throws ConverterException {
      ChartState state = null;
      switch(tag) {
      case 1019:
         state = this.pGraph.frameInfo;
         break;
      case 1044:
         // 1044 uses get, not getOrCreate, so it relies on the anode having been created by an
         // earlier record.
         state = ((AnodeInfoRec)this.pGraph.anodeTable.get(index)).textState;
         break;
      case 2015:
         state = this.pGraph.model.title;
         break;
      case 2016:
         state = this.pGraph.model.subtitle;
         break;
      case 2017:
         state = this.pGraph.model.footnote;
         break;
      case 2018:
         state = this.pGraph.model.groupsTitle;
         break;
      case 2019:
         state = this.pGraph.model.seriesTitle;
         break;
      case 2020:
         state = this.pGraph.model.o1Title;
         break;
      case 2021:
         state = this.pGraph.model.x1Title;
         break;
      case 2022:
         state = this.pGraph.model.y1Title;
         break;
      case 2023:
         state = this.pGraph.model.y2Title;
         break;
      case 2024:
         state = this.pGraph.model.o1Labels;
         break;
      case 2025:
         state = this.pGraph.model.x1Labels;
         break;
      case 2026:
         state = this.pGraph.model.y1Labels;
         break;
      case 2027:
         state = this.pGraph.model.y2Labels;
         break;
      case 2107:
         state = this.pGraph.model.fonts[index].state;
         break;
      case 2147:
         // A series look and its label state are created on first reference, so text, border and
         // option records for 2147 all reach one state.
         SerDepLookClass look = (SerDepLookClass)this.pGraph.model.serDepLooks.getOrCreate((int)index);
         if (look.labelState == null) {
            look.labelState = new ChartState();
         }

         state = look.labelState;
      }

      return state;
   }

   /**
    * Four shorts (8 bytes) for width, style, pattern and colour.
    */
   private void readLineRecord2(short length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      LineInstRec line = this.findLineInstRec(ownerTag, index);
      if (line == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         line.width = this.readShort();
         line.style = this.readShort();
         line.pattern = this.readShort();
         line.color = this.readShort();
      }
   }

   /**
    * A chart state's edge takes priority over an area's edge for the same owner tag. The payload
    * is five shorts, 10 bytes.
    */
   private void readBorderStyle2(short length) throws IOException, ConverterException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      EdgeStyle edge = null;
      ChartState state = this.findChartState(ownerTag, index);
      if (state != null) {
         edge = state.edge;
      } else {
         AreaInstRec area = this.findAreaInstRec(ownerTag, index);
         if (area != null) {
            edge = area.edge;
         }
      }

      if (edge == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         edge.style = this.readShort();
         edge.width = this.readShort();
         edge.color = this.readShort();
         edge.corner = this.readShort();
         edge.shadow = this.readShort();
      }
   }

   /**
    * Later versions add fields at the end of the payload. Version 1 reads 13 shorts (26 bytes),
    * version 3 reaches 38 bytes, version 4 40, version 5 42 and version 6 44. No caller passes
    * version 2. The early returns leave the fields of higher versions untouched.
    */
   private void readChartState(short length, int version) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      ChartState state = this.findChartState(ownerTag, index);
      if (state == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         state.fontId = this.readShort();
         state.fontStyle = this.readShort();
         state.widthScale = this.readShort();
         state.horizontalAlign = this.readShort();
         state.verticalAlign = this.readShort();
         state.rotation = this.readShort();
         state.wrapMode = this.readShort();
         state.autoFit = this.readShort();
         state.textColor = this.readShort();
         state.shadowStyle = this.readShort();
         state.shadowColor = this.readShort();
         state.textMode = this.readShort();
         state.format = this.readShort();
         if (version >= 3) {
            state.offsetX = this.readShort();
            state.offsetY = this.readShort();
            state.anchor = this.readShort();
            state.boxStyle = this.readShort();
            state.margins.horizontal = this.readShort();
            state.margins.vertical = this.readShort();
         } else {
            return;
         }

         if (version >= 4) {
            state.heightScale = this.readShort();
         } else {
            return;
         }

         if (version >= 5) {
            state.lineSpacing = this.readShort();
         } else {
            return;
         }

         // Only version 6 records replace zero scales, so a zero widthScale read from an older
         // version stays zero here.
         if (version >= 6) {
            state.charSpacing = this.readShort();
            // a zero scale means the default of 1000
            if (state.widthScale == 0) {
               state.widthScale = 1000;
            }

            if (state.heightScale == 0) {
               state.heightScale = 1000;
            }

         }
      }
   }

   /**
    * Rectangles here are stored left, top, right, bottom, four shorts.
    */
   private void readRect(short length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      Rect rect = this.findRect(ownerTag, index);
      if (rect == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         rect.left = this.readShort();
         rect.top = this.readShort();
         rect.right = this.readShort();
         rect.bottom = this.readShort();
      }
   }

   /**
    * The assertion expects 12 bytes: the 4-byte prefix plus four shorts. It is checked only once
    * an owner has been found.
    */
   private void readAreaRecord(int length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      AreaInstRec area = this.findAreaInstRec(ownerTag, index);
      if (area == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         Assert.assertTrue(length == 12);
         area.fillPattern = this.readShort();
         area.red = this.readUnsignedShort();
         area.green = this.readUnsignedShort();
         area.blue = this.readUnsignedShort();
      }
   }

   /**
    * A visibility flag and a style short (4 bytes) for an axis label, tick or title owner from
    * findShapeFlags.
    */
   private void readShapeFlags(int length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      ShapeFlags flags = this.findShapeFlags(ownerTag, index);
      if (flags == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         flags.visible = this.readFlag();
         flags.style = this.readShort();
      }
   }

   /**
    * 3032 and 3042 choose between the older and newer per-series data lists. Each entry is created
    * on first use. The shape is three shorts and five ints, 26 bytes.
    */
   private void readShapeRecord(short length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      ShapeRecord shape = null;
      switch(ownerTag) {
      case 3032:
         shape = ((SerDepDataClass)this.pGraph.seriesHolder.serDepData.getOrCreate((int)index)).shape;
         break;
      case 3042:
         shape = ((NewSerDepDataClass)this.pGraph.seriesHolder.newSerDepData.getOrCreate((int)index)).shape;
         break;
      default:
         break;
      }

      if (shape == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         shape.type = this.readShort();
         shape.visible = this.readFlag();
         shape.style = this.readShort();
         shape.x = this.readInt();
         shape.y = this.readInt();
         shape.width = this.readInt();
         shape.height = this.readInt();
         shape.depth = this.readInt();
      }

   }

   /**
    * Version 2 (tag 6063) adds a depthIndex short in the middle of the layout, 62 bytes against 60
    * for version 1 (tag 6025). Version 1 sets depthIndex to 0 explicitly so it never keeps a stale
    * value.
    */
   private void readSerDepData(short length, int version) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      SerDepDataClass data = null;
      switch(ownerTag) {
      case 3032:
         data = (SerDepDataClass)this.pGraph.seriesHolder.serDepData.getOrCreate((int)index);
      default:
         if (data == null) {
            this.skipRecord(ownerTag, length - 4);
         } else {
            data.showLabels = this.readFlag();
            data.showValues = this.readFlag();
            data.showMarkers = this.readFlag();
            data.showLine = this.readFlag();
            data.showArea = this.readFlag();
            data.showShadow = this.readFlag();
            data.markerShape = this.readShort();
            data.markerSize = this.readShort();
            data.lineWidth = this.readShort();
            data.lineStyle = this.readShort();
            data.barShape = this.readShort();
            data.barWidth = this.readShort();
            data.labelPosition = this.readShort();
            data.valuePosition = this.readShort();
            data.stacked = this.readFlag();
            data.percent = this.readFlag();
            data.curved = this.readFlag();
            data.filled = this.readFlag();
            data.riserType = this.readShort();
            data.explode = this.readFlag();
            data.cutCorner = this.readFlag();
            if (version == 2) {
               data.depthIndex = this.readShort();
            } else {
               data.depthIndex = 0;
            }

            data.useAxis2 = this.readFlag();
            data.showTrend = this.readFlag();
            data.showError = this.readFlag();
            data.autoColor = this.readFlag();
            data.errorType = this.readShort();
            data.errorValue = this.readShort();
            data.visible = this.readFlag();
            data.locked = this.readFlag();
            data.selected = this.readFlag();
         }
      }
   }

   /**
    * Two shorts, four flags and four shorts (20 bytes) for an entry in the newer series list.
    */
   private void readNewSerDepData(short length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      NewSerDepDataClass data = null;
      switch(ownerTag) {
      case 3042:
         data = (NewSerDepDataClass)this.pGraph.seriesHolder.newSerDepData.getOrCreate((int)index);
      default:
         if (data == null) {
            this.skipRecord(ownerTag, length - 4);
         } else {
            data.type = this.readShort();
            data.style = this.readShort();
            data.showLabels = this.readFlag();
            data.showValues = this.readFlag();
            data.showMarkers = this.readFlag();
            data.visible = this.readFlag();
            data.markerShape = this.readShort();
            data.markerSize = this.readShort();
            data.lineWidth = this.readShort();
            data.lineStyle = this.readShort();
         }
      }
   }

   /**
    * The payload after the prefix is a plain list of shorts. Owner 2134 fills the series order and
    * 2135 the group order.
    */
   private void readClassObjectList(short length) throws ConverterException, IOException {
      this.readShort();
      short ownerTag = this.readShort();
      ClassObjectList list = null;
      switch(ownerTag) {
      case 2134:
         list = this.pGraph.model.seriesOrder;
         break;
      case 2135:
         list = this.pGraph.model.groupOrder;
         break;
      default:
         break;
      }

      if (list == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         // The element count comes from the length. For example, a length of 10 gives (10-4)/2 = 3
         // shorts. getOrCreate on the last index grows the list first so that each setElement
         // index is in range.
         int count = (length - 4) / 2;
         list.getOrCreate(count - 1);

         for(int i = 0; i < count; ++i) {
            list.setElement(i, new Integer((int)this.readShort()));
         }
      }

   }

   /**
    * Maps an owner tag to an area instance, creating anode, font, series-look and gauge-range
    * objects on first reference. Tags with no case give null.
    */
   private AreaInstRec findAreaInstRec(int tag, int index) throws ConverterException {
      AreaInstRec area = null;
      switch(tag) {
      case 1017:
         area = this.pGraph.defaultArea;
         break;
      case 1041:
         area = (AreaInstRec)this.ensureInstance(((AnodeInfoRec)this.pGraph.anodeTable.getOrCreate(index)).element.area, AreaInstRec.class);
         break;
      case 1042:
         area = (AreaInstRec)this.ensureInstance(((AnodeInfoRec)this.pGraph.anodeTable.getOrCreate(index)).area, AreaInstRec.class);
         break;
      case 2007:
         if (this.pGraph.model.viewOptions[index] == null) {
            this.pGraph.model.viewOptions[index] = new AreaInstRec();
         }

         area = this.pGraph.model.viewOptions[index];
         break;
      case 2132:
         area = (AreaInstRec)this.pGraph.model.areaInstances.getOrCreate(index);
         break;
      case 3052:
         // Owner 3052 picks a wall by index: 0 is x, 1 is y, and any other index, negative ones
         // included, is z.
         if (index == 0) {
            area = this.pGraph.gridArea.xWall.frame.area;
         } else if (index == 1) {
            area = this.pGraph.gridArea.yWall.frame.area;
         } else {
            area = this.pGraph.gridArea.zWall.frame.area;
         }
         break;
      case 12015:
         area = this.pGraph.frameInfo.area;
         break;
      case 12016:
         area = this.pGraph.model.title.area;
         break;
      case 12017:
         area = this.pGraph.model.subtitle.area;
         break;
      case 12018:
         area = this.pGraph.model.footnote.area;
         break;
      case 12019:
         area = this.pGraph.model.groupsTitle.area;
         break;
      case 12020:
         area = this.pGraph.model.seriesTitle.area;
         break;
      case 12021:
         area = this.pGraph.model.o1Title.area;
         break;
      case 12022:
         area = this.pGraph.model.x1Title.area;
         break;
      case 12023:
         area = this.pGraph.model.y1Title.area;
         break;
      case 12024:
         area = this.pGraph.model.y2Title.area;
         break;
      case 12025:
         area = this.pGraph.model.o1Labels.area;
         break;
      case 12026:
         area = this.pGraph.model.x1Labels.area;
         break;
      case 12027:
         area = this.pGraph.model.y1Labels.area;
         break;
      case 12028:
         area = this.pGraph.model.y2Labels.area;
         break;
      case 12029:
         // The font slot is filled and stored back before its state's area is taken, so later font
         // records see the same object.
         this.pGraph.model.fonts[index] = (Font3DStruct)this.ensureInstance(this.pGraph.model.fonts[index], Font3DStruct.class);
         area = this.pGraph.model.fonts[index].state.area;
         break;
      case 12030:
         SerDepLookClass look = (SerDepLookClass)this.pGraph.model.serDepLooks.getOrCreate(index);
         if (look.labelState == null) {
            look.labelState = new ChartState();
         }

         area = look.labelState.area;
         break;
      case 12031:
         area = (AreaInstRec)this.ensureInstance(((AnodeInfoRec)this.pGraph.anodeTable.getOrCreate(index)).textState.area, AreaInstRec.class);
         break;
      // 12134 and 12137 use the pageFrames slot directly; no frame is created.
      case 12134:
      case 12137:
         area = this.pGraph.pageFrames[index].area;
         break;
      case 12161:
         area = this.pGraph.caseArea;
         break;
      case 12169:
         area = this.pGraph.renderState.faceArea;
         break;
      case 12170:
         area = this.pGraph.renderState.backgroundArea;
         break;
      case 12172:
         // As in readGaugeRange, a new range is stored back into its slot so later records for the
         // same index share it.
         this.pGraph.renderState.gaugeRanges[index] = (GaugeRangeRec)this.ensureInstance(this.pGraph.renderState.gaugeRanges[index], GaugeRangeRec.class);
         area = this.pGraph.renderState.gaugeRanges[index].area;
         break;
      case 30527:
         area = this.pGraph.renderState.valueText.area;
      }

      return area;
   }

   /**
    * Maps an owner tag to a fixed model rectangle or a series label rectangle. Series entries are
    * created on first reference and unknown tags give null.
    */
   private Rect findRect(int tag, int index) throws ConverterException {
      Rect rect = null;
      switch(tag) {
      case 2012:
         rect = this.pGraph.model.titleRect;
         break;
      case 2013:
         rect = this.pGraph.model.subtitleRect;
         break;
      case 2014:
         rect = this.pGraph.model.footnoteRect;
         break;
      case 2028:
         rect = this.pGraph.model.legendRect;
         break;
      case 2033:
         rect = this.pGraph.model.frameRect;
         break;
      case 2040:
         rect = this.pGraph.model.groupsTitleRect;
         break;
      case 2041:
         rect = this.pGraph.model.seriesTitleRect;
         break;
      case 2042:
         rect = this.pGraph.model.o1TitleRect;
         break;
      case 2043:
         rect = this.pGraph.model.x1TitleRect;
         break;
      case 2044:
         rect = this.pGraph.model.y1TitleRect;
         break;
      case 2045:
         rect = this.pGraph.model.y2TitleRect;
         break;
      case 2046:
         rect = this.pGraph.model.y3TitleRect;
         break;
      case 2088:
         rect = this.pGraph.model.dataRect;
         break;
      case 3032:
         rect = ((SerDepDataClass)this.pGraph.seriesHolder.serDepData.getOrCreate(index)).labelRect;
         break;
      case 3042:
         rect = ((NewSerDepDataClass)this.pGraph.seriesHolder.newSerDepData.getOrCreate(index)).labelRect;
         break;
      case 3054:
         rect = this.pGraph.renderState.valueRect;
      }

      return rect;
   }

   /**
    * Maps an owner tag to a line instance. Lines created here for anodes, series looks and
    * lineRecs slots are given BorderStyle.defaultStyle as their border.
    */
   private LineInstRec findLineInstRec(int tag, int index) throws ConverterException {
      LineInstRec line = null;
      switch(tag) {
      case 1018:
         line = this.pGraph.defaultLine;
         break;
      case 1041:
         line = (LineInstRec)this.ensureInstance(((AnodeInfoRec)this.pGraph.anodeTable.getOrCreate(index)).element.line, LineInstRec.class);
         line.border = BorderStyle.defaultStyle;
         break;
      case 1043:
         line = (LineInstRec)this.ensureInstance(((AnodeInfoRec)this.pGraph.anodeTable.getOrCreate(index)).line, LineInstRec.class);
         line.border = BorderStyle.defaultStyle;
         break;
      case 2011:
         // The lineRecs slot is created on first use and stored, so repeated records for 2011 and
         // the same index update one line.
         line = this.pGraph.model.lineRecs[index];
         if (line == null) {
            line = new LineInstRec();
            line.border = BorderStyle.defaultStyle;
            this.pGraph.model.lineRecs[index] = line;
         }
         break;
      case 2133:
         line = (LineInstRec)this.pGraph.model.lineInstances.getOrCreate(index);
         break;
      case 2146:
         SerDepLookClass look = (SerDepLookClass)this.pGraph.model.serDepLooks.getOrCreate(index);
         if (look.line == null) {
            look.line = new LineInstRec();
            look.line.border = BorderStyle.defaultStyle;
         }

         line = look.line;
         break;
      case 2213:
         line = ((SerDepLookClass)this.pGraph.model.serDepLooks.getOrCreate(index)).trendline.line;
         break;
      case 3056:
         line = this.pGraph.renderState.valueText.line;
         break;
      case 12115:
         line = this.pGraph.frameInfo.line;
         break;
      case 12116:
         line = this.pGraph.model.title.line;
         break;
      case 12117:
         line = this.pGraph.model.subtitle.line;
         break;
      case 12118:
         line = this.pGraph.model.footnote.line;
         break;
      case 12119:
         line = this.pGraph.model.groupsTitle.line;
         break;
      case 12120:
         line = this.pGraph.model.seriesTitle.line;
         break;
      case 12121:
         line = this.pGraph.model.o1Title.line;
         break;
      case 12122:
         line = this.pGraph.model.x1Title.line;
         break;
      case 12123:
         line = this.pGraph.model.y1Title.line;
         break;
      case 12124:
         line = this.pGraph.model.y2Title.line;
         break;
      case 12125:
         line = this.pGraph.model.o1Labels.line;
         break;
      case 12126:
         line = this.pGraph.model.x1Labels.line;
         break;
      case 12127:
         line = this.pGraph.model.y1Labels.line;
         break;
      case 12128:
         line = this.pGraph.model.y2Labels.line;
         break;
      case 12129:
         line = this.pGraph.model.fonts[index].state.line;
         break;
      case 12130:
         SerDepLookClass labelLook = (SerDepLookClass)this.pGraph.model.serDepLooks.getOrCreate(index);
         if (labelLook.labelState == null) {
            labelLook.labelState = new ChartState();
         }

         line = labelLook.labelState.line;
         break;
      case 12131:
         line = (LineInstRec)this.ensureInstance(((AnodeInfoRec)this.pGraph.anodeTable.getOrCreate(index)).textState.line, LineInstRec.class);
         line.border = BorderStyle.defaultStyle;
         break;
      case 12134:
      case 12136:
         line = this.pGraph.pageFrames[index].line;
         break;
      case 12158:
         line = this.pGraph.lineRecA;
         break;
      case 12159:
         line = this.pGraph.lineRecB;
         break;
      case 12165:
         line = this.pGraph.renderState.majorTickLine;
         break;
      case 12166:
         line = this.pGraph.renderState.minorTickLine;
         break;
      case 12167:
         line = this.pGraph.renderState.needleLine;
         break;
      case 12168:
         line = this.pGraph.renderState.borderLine;
      }

      return line;
   }

   /**
    * Version 0 is tag 6000, version 1 is 6049 and version 2 is 6060. The version decides the width
    * of the scale type, the character width of formatText and whether the cross fields at the end
    * are present. Owners 2061–2066 select the group, series and y1 to y4 axes.
    */
   private void readAxisSettings(int length, int version) throws ConverterException, IOException {
      this.readShort();
      short ownerTag = this.readShort();
      AxisSettings axis = null;
      switch(ownerTag) {
      case 2061:
         axis = this.pGraph.model.groupAxis;
         break;
      case 2062:
         axis = this.pGraph.model.seriesAxis;
         break;
      case 2063:
         axis = this.pGraph.model.y1Axis;
         break;
      case 2064:
         axis = this.pGraph.model.y2Axis;
         break;
      case 2065:
         axis = this.pGraph.model.y3Axis;
         break;
      case 2066:
         axis = this.pGraph.model.y4Axis;
         break;
      default:
         break;
      }

      if (axis == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         // older versions store a scale code that maps onto the current type values
         if (version < 2) {
            // Scale codes before version 2 are mapped: 0 to 2, 1 to 31 and 2 to 29. Any other code
            // leaves scaleType unchanged, but the short is still consumed.
            switch(this.readShort()) {
            case 0:
               axis.scaleType = 2;
               break;
            case 1:
               axis.scaleType = 31;
               break;
            case 2:
               axis.scaleType = 29;
            }
         } else {
            axis.scaleType = this.readInt();
         }

         axis.autoRange = this.readFlag();
         axis.gridStyle = this.readShort();
         axis.gridColor = this.readShort();
         axis.tickStyle = this.readShort();
         axis.tickColor = this.readShort();
         axis.labelStyle = this.readShort();
         axis.minValue = this.readDouble();
         axis.maxValue = this.readDouble();
         axis.stepValue = this.readDouble();
         axis.decimals = this.readShort();
         axis.numberFormat = this.readShort();
         axis.logScale = this.readFlag();
         axis.logBase = this.readDouble();
         axis.origin = this.readDouble();
         axis.labelAngle = this.readShort();
         axis.labelColor = this.readShort();
         axis.descending = this.readFlag();
         axis.majorStep = this.readDouble();
         axis.minorStep = this.readDouble();
         axis.majorCount = this.readShort();
         axis.minorCount = this.readShort();
         axis.lineStyle = this.readShort();
         axis.lineColor = this.readShort();
         axis.lineWidth = this.readShort();
         // The width of formatText follows the record version, not the header revision: one byte
         // per character before version 2 and two bytes from version 2.
         if (version < 2) {
            this.readChars(axis.formatText, false);
         } else {
            this.readChars(axis.formatText, true);
         }

         axis.showTitle = this.readFlag();
         axis.titleStyle = this.readShort();
         axis.titleColor = this.readShort();
         axis.position = this.readShort();
         axis.offset = this.readShort();
         axis.side = this.readShort();
         // Only versions 1 and 2 carry the cross value and its auto flag, 10 more bytes.
         if (version > 0) {
            axis.crossValue = this.readDouble();
            axis.crossAuto = this.readFlag();
         }

      }
   }

   /**
    * Owner 2071 has only the depthOptions enabled flag. Any other owner is skipped.
    */
   private void readCaseValue(short length) throws ConverterException, IOException {
      this.readShort();
      short ownerTag = this.readShort();
      switch(ownerTag) {
      case 2071:
         this.pGraph.model.depthOptions.enabled = this.readFlag();
         break;
      default:
         this.skipRecord(ownerTag, length - 4);
      }

   }

   /**
    * Tag 6004 passes false and tag 6062 passes true. The extended form adds two feeler shorts (4
    * bytes) after the base fields, which are four shorts, two flags, a short and three flags (22
    * bytes).
    */
   public void loadStruct_PieLookClass(short length, boolean extended) throws ConverterException, IOException {
      this.readShort();
      short ownerTag = this.readShort();
      switch(ownerTag) {
      case 2070:
         PieLookClass look = this.pGraph.model.pieLook;
         look.tilt = this.readShort();
         look.rotation = this.readShort();
         look.depth = this.readShort();
         look.holeSize = this.readShort();
         look.showLabels = this.readFlag();
         look.showValues = this.readFlag();
         look.labelPosition = this.readShort();
         look.sortSlices = this.readFlag();
         look.explodeAll = this.readFlag();
         look.ring = this.readFlag();
         if (extended) {
            look.feelerLength = this.readShort();
            look.feelerColor = this.readShort();
         }
         break;
      default:
         this.skipRecord(ownerTag, length - 4);
      }

   }

   /**
    * Owner 2082 fills the model's single layout record: three shorts, two flags and two shorts.
    */
   private void readLayoutRecord(short length) throws ConverterException, IOException {
      this.readShort();
      short ownerTag = this.readShort();
      switch(ownerTag) {
      case 2082:
         LayoutRecord layout = this.pGraph.model.layout;
         layout.style = this.readShort();
         layout.columns = this.readShort();
         layout.rows = this.readShort();
         layout.autoFit = this.readFlag();
         layout.reverse = this.readFlag();
         layout.spacing = this.readShort();
         layout.position = this.readShort();
         break;
      default:
         this.skipRecord(ownerTag, length - 4);
      }

   }

   /**
    * Skips count payload bytes. The tag is used only for the debug log, so callers pass the owner
    * tag after a failed lookup.
    */
   private void skipRecord(int tag, int count) throws IOException {
      if (logger.isDebugEnabled()) {
         logger.debug(new StringBuffer().append("Skip TIFF tag : ").append(Tags.lookupName(tag)).toString());
      }

      this.input.skipBytes(count);
   }

   private void skipBytes(short count) throws IOException {
      this.input.skipBytes(count);
   }

   /**
    * Owner 2074 fills the legend layout: two shorts and a visibility flag.
    */
   private void readRecordHeader(short length) throws ConverterException, IOException {
      this.readShort();
      short ownerTag = this.readShort();
      switch(ownerTag) {
      case 2074:
         RecordHeader legendLayout = this.pGraph.model.legendLayout;
         legendLayout.style = this.readShort();
         legendLayout.position = this.readShort();
         legendLayout.visible = this.readFlag();
         break;
      default:
         this.skipRecord(ownerTag, length - 4);
      }

   }

   /**
    * Owner 1021 creates font-table entries on first reference. The name takes the whole name array
    * in the header's character width, and is followed by two single bytes and a short.
    */
   private void readFontName(short length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      FontNameInfo fontInfo = null;
      switch(ownerTag) {
      case 1021:
         fontInfo = (FontNameInfo)this.pGraph.fontTable.fonts.getOrCreate((int)index);
      default:
         if (fontInfo == null) {
            this.skipRecord(ownerTag, length - 4);
         } else {
            this.readChars(fontInfo.name);
            // Forcing a NUL at position 31 caps the name at 31 characters when it is later turned
            // into a string, even if the stored text fills the array.
            fontInfo.name[31] = '\0';
            fontInfo.charset = this.readByte();
            fontInfo.pitch = this.readByte();
            fontInfo.size = this.readShort();
         }
      }
   }

   /**
    * Fills a number-format state: five ints, three character buffers, four ints, ten more buffers,
    * a short held in an int, and a double. The buffer sizes come from the Lexer arrays, and their
    * byte widths follow hasTwoByteChars.
    */
   private void readLexerRecord(int length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      Lexer format = this.findLexer(ownerTag, index);
      if (format == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         format.position = this.readInt();
         format.tokenStart = this.readInt();
         format.longLength = this.readInt();
         format.tokenEnd = this.readInt();
         format.tokenType = this.readInt();
         this.readChars(format.suffixBuf);
         this.readChars(format.shortBuf);
         this.readChars(format.digitsBuf);
         format.mantissaLength = this.readInt();
         format.exponentLength = this.readInt();
         format.depth = this.readInt();
         format.width = this.readInt();
         this.readChars(format.unitBuf);
         this.readChars(format.exponentBuf);
         this.readChars(format.mantissaBuf);
         this.readChars(format.hexBuf);
         this.readChars(format.wordBuf);
         this.readChars(format.symbolBuf);
         this.readChars(format.nameBuf);
         this.readChars(format.textBuf);
         this.readChars(format.stringBuf);
         this.readChars(format.numberBuf);
         format.shortCount = (short)this.readInt();
         format.doubleValue = this.readDouble();
         // the record length tells which optional trailing fields are present
         switch(length) {
         // For example, a length of 248 adds shortValue and base (8 bytes). 504, 508, 952 and 956
         // also read inputBuf. Any other length ends after doubleValue.
         case 248:
            format.shortValue = (short)this.readInt();
            format.base = this.readInt();
            break;
         case 504:
         case 508:
         case 952:
         case 956:
            format.shortValue = (short)this.readInt();
            format.base = this.readInt();
            this.readChars(format.inputBuf);
         }
      }

   }

   /**
    * Maps an owner tag to a label or value format: per-series formats for 3032 and 3042, 6051 for
    * the series holder's own format, 6052–6055 for the x, y1, y2 and z label formats, 6056–6059
    * for the matching value formats and 12174 for the gauge value format.
    */
   private Lexer findLexer(int tag, int index) throws ConverterException {
      Lexer format = null;
      switch(tag) {
      case 3032:
         format = ((SerDepDataClass)this.pGraph.seriesHolder.serDepData.getOrCreate(index)).labelFormat;
         break;
      case 3042:
         format = ((NewSerDepDataClass)this.pGraph.seriesHolder.newSerDepData.getOrCreate(index)).labelFormat;
         break;
      case 6051:
         format = this.pGraph.seriesHolder.format;
         break;
      case 6052:
         format = this.pGraph.seriesHolder.xScale.labelFormat;
         break;
      case 6053:
         format = this.pGraph.seriesHolder.y1Scale.labelFormat;
         break;
      case 6054:
         format = this.pGraph.seriesHolder.y2Scale.labelFormat;
         break;
      case 6055:
         format = this.pGraph.seriesHolder.zScale.labelFormat;
         break;
      case 6056:
         format = this.pGraph.seriesHolder.xScale.valueFormat;
         break;
      case 6057:
         format = this.pGraph.seriesHolder.y1Scale.valueFormat;
         break;
      case 6058:
         format = this.pGraph.seriesHolder.y2Scale.valueFormat;
         break;
      case 6059:
         format = this.pGraph.seriesHolder.zScale.valueFormat;
         break;
      case 12174:
         format = this.pGraph.renderState.valueFormat;
      }

      return format;
   }

   /**
    * Single-value settings of the series holder. Each case consumes its value's width, and other
    * tags are skipped by length.
    */
   private void readSection3000(short tag, short length) throws ConverterException, IOException {
      switch(tag) {
      case 3022:
         this.pGraph.seriesHolder.autoSeries = this.readFlag();
         break;
      case 3023:
         this.pGraph.seriesHolder.autoGroups = this.readFlag();
         break;
      case 3024:
         this.pGraph.seriesHolder.transposed = this.readFlag();
         break;
      case 3025:
         this.pGraph.seriesHolder.seriesCount = this.readShort();
         break;
      case 3026:
         this.pGraph.seriesHolder.groupCount = this.readShort();
         break;
      case 3031:
         this.pGraph.seriesHolder.dataReady = this.readFlag();
         break;
      case 3036:
         this.pGraph.seriesHolder.dataMode = this.readShort();
         break;
      default:
         this.skipRecord(tag, length);
      }

   }

   /**
    * Owner 2127 takes two axis shorts and then raw bytes into the two label arrays, sized by those
    * arrays. The labels are bytes, not characters, so the header's character width does not apply.
    */
   void readAxisPair(int length) throws ConverterException, IOException {
      this.readShort();
      short ownerTag = this.readShort();
      AxisPair pair = null;
      switch(ownerTag) {
      case 2127:
         pair = this.pGraph.model.axisPair;
      default:
         if (pair == null) {
            this.skipRecord(ownerTag, length - 4);
         } else {
            pair.primaryAxis = this.readShort();
            pair.secondaryAxis = this.readShort();
            this.readBytes(pair.primaryLabel);
            this.readBytes(pair.secondaryLabel);
         }
      }
   }

   /**
    * Five counter shorts (10 bytes) for an axis, pie or series-look owner. Only 2139 uses the
    * index, creating the series look on first reference.
    */
   private void readRangeCounters(int length) throws ConverterException, IOException {
      short index = this.readShort();
      short ownerTag = this.readShort();
      RangeCounters counters = null;
      switch(ownerTag) {
      case 2031:
         counters = this.pGraph.model.primaryCounters;
         break;
      case 2032:
         counters = this.pGraph.model.secondaryCounters;
         break;
      case 2061:
         counters = this.pGraph.model.groupAxis.counters;
         break;
      case 2062:
         counters = this.pGraph.model.seriesAxis.counters;
         break;
      case 2063:
         counters = this.pGraph.model.y1Axis.counters;
         break;
      case 2064:
         counters = this.pGraph.model.y2Axis.counters;
         break;
      case 2065:
         counters = this.pGraph.model.y3Axis.counters;
         break;
      case 2066:
         counters = this.pGraph.model.y4Axis.counters;
         break;
      case 2139:
         counters = ((SerDepLookClass)this.pGraph.model.serDepLooks.getOrCreate(index)).counters;
         break;
      case 2143:
         counters = this.pGraph.model.pieLook.sliceCounters;
         break;
      case 2144:
         counters = this.pGraph.model.pieLook.ringCounters;
         break;
      case 2145:
         counters = this.pGraph.model.pieLook.labelCounters;
      }

      if (counters == null) {
         this.skipRecord(ownerTag, length - 4);
      } else {
         counters.first = this.readShort();
         counters.second = this.readShort();
         counters.third = this.readShort();
         counters.fourth = this.readShort();
         counters.fifth = this.readShort();
      }

   }

   // returns the given object, or a new instance of the class when it is null
   Object ensureInstance(Object instance, Class type) throws ConverterException {
      // A new instance is created through the public no-argument constructor of type. The caller
      // must store the result back for later records to find it. A failure to create it stops the
      // load with a ConverterException.
      if (instance == null) {
         try {
            instance = type.newInstance();
         } catch (InstantiationException e) {
            logger.error("ExceptionCreatingNewObject : Unable to load chart");
            throw new ConverterException(Messages.getResourceBundle(), "ExceptionCreatingNewObject", instance, e);
         } catch (IllegalAccessException e) {
            logger.error("ExceptionCreatingNewObject : Unable to load chart");
            throw new ConverterException(Messages.getResourceBundle(), "ExceptionCreatingNewObject", instance, e);
         }
      }

      return instance;
   }

   /**
    * Copies characters up to the first NUL or the end of the array. For example, {'a','b',0,'c'}
    * gives "ab", and an array that starts with NUL gives an empty string.
    */
   private String charsToString(char[] chars) {
      StringBuffer buffer = new StringBuffer();

      int i;
      for(i = 0; i < chars.length && chars[i] != 0; ++i) {
         buffer.append(chars[i]);
      }

      return buffer.toString();
   }
}

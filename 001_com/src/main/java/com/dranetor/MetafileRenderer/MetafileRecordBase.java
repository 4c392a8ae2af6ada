package com.dranetor.MetafileRenderer;

import com.dranetor.DIBitmap.DeviceIndependentBitmap;
import com.dranetor.Utilities.LittleEndianDataByteArrayInputStream;
import com.dranetor.Utilities.LittleEndianDataInput;
import com.dranetor.Utilities.StreamRandomAccess;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.io.DataInput;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

abstract class MetafileRecordBase
        implements
        MetafileOp, LittleEndianDataInput, DataInput, StreamRandomAccess {
    int            recordType;
    int            dataSize;
    int            baseOffset;
    private byte[] rawData;

    private LittleEndianDataByteArrayInputStream dataStream;

    Metafile   metafile;
    boolean firstRender = true;

    // Records name their reading step prepare, read or parse: each form hands on to the next.
    boolean prepare(Metafile metafile) {
        return read(metafile);
    }

    boolean read(Metafile metafile) {
        return parse(metafile);
    }

    boolean parse(Metafile metafile) {
        return validate(metafile);
    }

    boolean validate(Metafile metafile) {
        /*
         * Default behavior is assume the record is unimplemented. Must override
         * on those records which ARE implemented
         */
        firstRender = false;
        metafile.markUnimplemented();
        return getRecordName() != null;
    }

    protected abstract MetafileRecordBase newInstance();

    /**
     * Make a copy of this record.
     */
    public MetafileRecordBase copy() {
        MetafileRecordBase rec = newInstance();
        rec.recordType = this.recordType;
        rec.dataSize = this.dataSize;
        rec.baseOffset = this.baseOffset;

        byte[] clonedData = null;
        if (rawData != null) {
            clonedData = rawData.clone();
        }
        rec.setData(clonedData);

        if (this.dataStream != null && this.dataStream.getCurByteN() > 0) {
            try {
                rec.readFully(new byte[this.dataStream.getCurByteN()]);
            }
            catch (IOException e) {
            }
        }

        return rec;
    }

    /**
     * @return a new instance of this record, initialized with the same data,
     *         or this record if no blank record is available.
     */
    MetafileRecordBase withData() {
        MetafileRecordBase newRecord = newBlankRecord();
        if (newRecord == null) {
            return this;
        }

        newRecord.recordType = this.recordType;
        newRecord.dataSize = this.dataSize;
        newRecord.baseOffset = this.baseOffset;
        newRecord.setData(this.getData());
        return newRecord;
    }

    abstract String getRecordName();

    abstract MetafileRecordBase newBlankRecord();

    /**
     * @return the record type associated with this record.
     */
    @Override
    public int getOpcode() {
        return recordType;
    }

    /**
     * Get the raw bytes associated with this record.
     * 
     * @return the raw data as a byte array, or null if not set
     */
    byte[] getData() {
        return rawData;
    }

    /**
     * Set the raw data associated with this record.
     * 
     * @param theData the data to set.
     */
    void setData(byte[] theData) {
        if (dataStream != null) {
            try {
                dataStream.close();
            }
            catch (IOException e) {
            }
            dataStream = null;
        }
        rawData = theData;
        if (rawData != null) {
            dataStream = new LittleEndianDataByteArrayInputStream(rawData);
        }
    }

    /**
     * Render the record.
     * 
     * @param dc the device context
     * @return true if successfully rendered
     */
    @Override
    public boolean play(DeviceContext dc,
                           int dpi) {
        return render(dc, dpi);
    }

    // Records name their drawing step play or render.
    public boolean render(DeviceContext dc,
                           int dpi) {
        return false;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(getRecordName());

        String extra = getExtraInfo();
        if (extra.length() > 0) {
            buf.append(" (").append(extra).append(")");
        }

        return buf.toString();
    }

    /**
     * Get extra record-specific information for debug output.
     * 
     * @return a string representing this record
     */
    public String getExtraInfo() {
        return toText();
    }

    // Records name their debug text getExtraInfo, toText or describe.
    public String toText() {
        return describe();
    }

    public String describe() {
        return "";
    }

    /**
     * Subclasses should override this method to implement custom reading of the
     * data.
     */
    boolean readOptional(DataInput data) throws IOException {
        return false;
    }

    /**
     * Read the rest of the record data directly and save it into the raw data
     * buffer.
     */
    void readRawData(DataInput data)
            throws IOException {
        if (dataSize > 0) {
            byte[] rawData = new byte[dataSize];
            data.readFully(rawData, 0, dataSize);
            setData(rawData);
        }
    }

    /**
     * Read 64bits from the metafile.
     */
    static long readInt48(DataInput data)
            throws IOException {
        long lo = readUInt32(data) & 0xffffffff; // 32 bits
        long hi = readInt32Raw(data) & 0xffffffff; // 32 bits
        return lo + (hi << 32);
    }

    /**
     * Read 32bits from the metafile.
     */
    static long readUInt32(DataInput data)
            throws IOException {
        long lo = readUInt16(data) & 0xffffffff; // 16 bits
        long hi = readUInt16(data) & 0xffffffff; // 16 bits
        return lo + (hi << 16);
    }

    /**
     * Read a signed 32bits from the metafile.
     */
    static int readInt32Raw(DataInput data)
            throws IOException {
        int lo = readUInt16(data); // 16 bits
        int hi = readInt16(data); // 16 bits
        return lo + (hi << 16);
    }

    /**
     * Read 16bits from the metafile.
     */
    static int readUInt16(DataInput data)
            throws IOException {
        int lo = readUInt8(data); // 8 bits
        int hi = readUInt8(data); // 8 bits
        return lo + (hi << 8);
    }

    /**
     * Read a signed 16bits from the metafile.
     */
    static int readInt16(DataInput data)
            throws IOException {
        int lo = readUInt8(data); // 8 bits (unsigned)
        int hi = readInt8(data); // 8 bits (signed)
        return lo + (hi << 8);
    }

    /**
     * Read 8bits (unsigned) from the metafile.
     */
    static int readUInt8(DataInput data)
            throws IOException {
        return data.readUnsignedByte();
    }

    /**
     * Read 8bits (signed) from the metafile.
     */
    static int readInt8(DataInput data)
            throws IOException {
        return data.readByte();
    }

    /**
     * @see com.dranetor.Utilities.LittleEndianDataInput#readInt64s()
     */
    @Override
    public long readInt64s()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        return dataStream.readInt64s();
    }

    /**
     * @see com.dranetor.Utilities.LittleEndianDataInput#readInt32u()
     */
    @Override
    public long readInt32u()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        return dataStream.readInt32u();
    }

    /**
     * @see com.dranetor.Utilities.LittleEndianDataInput#readInt32s()
     */
    @Override
    public int readInt32s()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        return dataStream.readInt32s();
    }

    /**
     * @see com.dranetor.Utilities.LittleEndianDataInput#readInt16u()
     */
    @Override
    public int readInt16u()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        return dataStream.readInt16u();
    }

    /**
     * @see com.dranetor.Utilities.LittleEndianDataInput#readInt16s()
     */
    @Override
    public int readInt16s()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        return dataStream.readInt16s();
    }

    /**
     * @see com.dranetor.Utilities.LittleEndianDataInput#readInt8u()
     */
    @Override
    public int readInt8u()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        return dataStream.readInt8u();
    }

    /**
     * @see com.dranetor.Utilities.LittleEndianDataInput#readInt8s()
     */
    @Override
    public int readInt8s()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        return dataStream.readInt8s();
    }

    @Override
    public boolean readBoolean()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        throw new IOException("'DataInput.readBoolean' not implemented.");
    }

    @Override
    public byte readByte()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        return dataStream.readByte();
    }

    @Override
    public char readChar()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }

        return dataStream.readChar();
    }

    @Override
    public double readDouble()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        return dataStream.readDouble();
    }

    @Override
    public float readFloat()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        return dataStream.readFloat();
    }

    @Override
    public void readFully(byte[] b)
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        dataStream.readFully(b);
    }

    @Override
    public void readFully(byte[] b,
                          int off,
                          int len)
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        dataStream.readFully(b, off, len);
    }

    @Override
    public int readInt()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        return dataStream.readInt();
    }

    @Override
    public String readLine()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        throw new IOException("'DataInput.readLine' not implemented.");
    }

    @Override
    public long readLong()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        return dataStream.readLong();
    }

    @Override
    public short readShort()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        return dataStream.readShort();
    }

    @Override
    public int readUnsignedByte()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        return dataStream.readUnsignedByte();
    }

    @Override
    public int readUnsignedShort()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        return dataStream.readUnsignedShort();
    }

    @Override
    public String readUTF()
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        throw new IOException("'DataInput.readUTF' not implemented.");
    }

    @Override
    public int skipBytes(int n)
            throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }
        return dataStream.skipBytes(n);
    }

    /**
     * @see com.dranetor.Utilities.StreamRandomAccess#getCurByteN()
     */
    @Override
    public int getCurByteN() throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }

        return dataStream.getCurByteN();
    }

    /**
     * @see com.dranetor.Utilities.StreamRandomAccess#seek(int)
     */
    @Override
    public void seek(int byteN) throws IOException {
        if (dataStream == null) {
            throw new EOFException();
        }

        dataStream.seek(byteN);
    }

    /**
     * Read a 32bit signed offset and do any necessary conversion based on the
     * current base offset.
     */
    int readOffset()
            throws IOException {
        return readInt32s() - baseOffset;
    }

    /**
     * Read a wide string from the data.
     */
    String readWideString(int maxSize)
            throws IOException {
        requireBytes(maxSize, 2);
        StringBuffer sb = new StringBuffer(maxSize);
        int i;
        boolean done = false;
        for (i = 0; i < maxSize; i++) {
            char c = readChar();
            if (c == 0) {
                done = true;
            }
            if (!done) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Read an ASCII string from the data.
     */
    String readAnsiString(int maxSize)
            throws IOException {
        byte[] b = new byte[maxSize];
        int i;
        for (i = 0; i < maxSize; i++) {
            b[i] = (byte) readInt8u();
            if (b[i] == 0) {
                maxSize = i;
                break;
            }
        }

        try {
            return new String(b, 0, maxSize, "windows-1252");
        }
        catch (UnsupportedEncodingException e) {
            return new String(b, 0, maxSize, "ISO-8859-1");
        }
    }

    /**
     * Read a 32bit color from the data.
     */
    Color readColor()
            throws IOException {
        int red = readInt8u();
        int green = readInt8u();
        int blue = readInt8u();
        readInt8u(); // reserved
        return new Color(red, green, blue);
    }

    /**
     * Read a 32bit point.
     */
    Point readPoint32()
            throws IOException {
        int x = readInt32s();
        int y = readInt32s();
        return new Point(x, y);
    }

    /**
     * Read a 16bit point.
     */
    Point readPoint16()
            throws IOException {
        int x = readInt16s();
        int y = readInt16s();
        return new Point(x, y);
    }

    /**
     * Read a 16bit point in reverse order (x,y) -> (y,x)
     */
    Point readPoint16Reversed()
            throws IOException {
        int x = readInt16s();
        int y = readInt16s();
        return new Point(y, x);
    }

    /**
     * Read a 32bit dimension.
     */
    Dimension readDimension32()
            throws IOException {
        int width = readInt32s();
        int height = readInt32s();
        return new Dimension(width, height);
    }

    /**
     * Read a 16bit dimension.
     */
    Dimension readDimension16()
            throws IOException {
        int width = readInt16s();
        int height = readInt16s();
        return new Dimension(width, height);
    }

    /**
     * Read a 16bit dimension in reverse order (height, width).
     */
    Dimension readDimension16Reversed()
            throws IOException {
        int height = readInt16s();
        int width = readInt16s();
        return new Dimension(width, height);
    }

    /**
     * Read a 32bit bounding rectangle.
     */
    Rectangle readRectangle32()
            throws IOException {
        return readRectangle32Ext(false);
    }

    /**
     * Read a 32bit bounding rectangle.
     * 
     * @param ext set to true if the record should use extended bounding
     *            rectangles
     */
    Rectangle readRectangle32Ext(boolean ext)
            throws IOException {
        int left = readInt32s();
        int top = readInt32s();
        int right = readInt32s();
        int bottom = readInt32s();
        return makeRectangle(left, top, right - left, bottom - top, ext);
    }

    /**
     * Read a 16bit bounding rectangle.
     */
    Rectangle readRectangle16()
            throws IOException {
        return readRectangle16Ext(false);
    }

    /**
     * Read a 16bit bounding rectangle.
     * 
     * @param ext set to true if the record should use extended bounding
     *            rectangles
     */
    Rectangle readRectangle16Ext(boolean ext)
            throws IOException {
        int left = readInt16s();
        int top = readInt16s();
        int right = readInt16s();
        int bottom = readInt16s();
        return makeRectangle(left, top, right - left, bottom - top, ext);
    }

    /**
     * Read a bounding rectangle in reverse order (btm,rt,top,lt) ->
     * (lt,top,rt,btm)
     */
    Rectangle readRectangleReversed16()
            throws IOException {
        return readRectangleReversed16Ext(false);
    }

    /**
     * Read a bounding rectangle in reverse order (btm,rt,top,lt) ->
     * (lt,top,rt,btm)
     * 
     * @param ext set to true if the record should use extended bounding
     *            rectangles
     */
    Rectangle readRectangleReversed16Ext(boolean ext)
            throws IOException {
        int bottom = readInt16s();
        int right = readInt16s();
        int top = readInt16s();
        int left = readInt16s();

        return makeRectangle(left, top, right - left, bottom - top, ext);
    }



    String readNarrowString(int maxSize) throws IOException {
        return readAnsiString(maxSize);
    }

    /**
     * Make a standard bounding rectangle.
     * 
     * @param ext is his extended bounds.
     */
    static Rectangle makeRectangle(int x,
                                    int y,
                                    int w,
                                    int h,
                                    boolean ext) {
        if (ext) {
            ++w;
            ++h;
        }
        if (w < 0) {
            w = -w;
            x -= w;
        }
        if (h < 0) {
            h = -h;
            y -= h;
        }

        return new Rectangle(x, y, w, h);
    }

    /**
     * Read a 32bit polygon
     * 
     * @param close is true if the polygon should be closed
     */
    Polygon readPolygon32(int count,
                           boolean close)
            throws IOException {
        requireBytes(count, 8);
        int[] xa = new int[count + 1];
        int[] ya = new int[count + 1];
        for (int i = 0; i < count; i++) {
            xa[i] = readInt32s();
            ya[i] = readInt32s();
        }
        if (close) {
            return makePolygon(xa, ya, count);
        }
        return new Polygon(xa, ya, count);
    }

    /**
     * Read a 16bit polygon
     * 
     * @param close is true if the polygon should be closed
     */
    Polygon readPolygon16(int count,
                           boolean close)
            throws IOException {
        requireBytes(count, 4);
        int[] xa = new int[count + 1];
        int[] ya = new int[count + 1];
        for (int i = 0; i < count; i++) {
            xa[i] = readInt16s();
            ya[i] = readInt16s();
        }
        if (close) {
            return makePolygon(xa, ya, count);
        }
        return new Polygon(xa, ya, count);
    }

    /**
     * Ensure that count items of bytesEach bytes remain in the record data.
     */
    private void requireBytes(long count,
                              int bytesEach)
            throws EOFException {
        if (count <= 0) {
            return;
        }
        int available = (rawData == null || dataStream == null) ? 0
                : rawData.length - dataStream.getCurByteN();
        if (count * bytesEach > available) {
            throw new EOFException();
        }
    }

    /**
     * Close the polygon specified by the xa and ya arrays
     */
    Polygon makePolygon(int[] xa,
                         int[] ya,
                         int count) {
        if (count > 2 && (xa[count - 1] != xa[0] || ya[count - 1] != ya[0])) {
            xa[count] = xa[0];
            ya[count] = ya[0];
            ++count;
        }
        return new Polygon(xa, ya, count);
    }

    /**
     * Read a region object from the data
     */
    Area readRegion()
            throws IOException {
        readInt32s();
        readInt32s();
        int regions = readInt32s();
        readInt32s();
        readRectangle32();
        
        Area result = null;
        
        if (regions > 0) {
            result = new Area(readRectangle32());
            for (int i = 1; i < regions; ++i) {
                result.add(new Area(readRectangle32()));
            }
        }
        return result;
    }

    /**
     * Read a region object as a list of rectangles.
     */
    Area readRegionRects()
            throws IOException {
        // region data header
        int headerSize = readInt16u();

        if (headerSize - 12 < 12) {
            return null;
        }

        Area ret = null;
        int lines = readInt16u();
        readInt16u();
        readRectangle16();
        int line;
        int elements;
        int i;
        for (line = 0; line < lines; line++) {
            elements = readInt16u();
            int top = readInt16s();
            int bottom = readInt16s();
            int height = bottom - top;
            for (i = 0; i < elements; i += 2) {
                int leftPos = readInt16s();
                int rightPos = readInt16s();
                int width = rightPos - leftPos;
                Rectangle rect = new Rectangle(leftPos, top, width, height);
                if (ret == null) {
                    ret = new Area(rect);
                }
                else {
                    ret.add(new Area(rect));
                }
            }
            readInt16u();
        }

        return ret;
    }

    /**
     * Read the transform for a world transformation.
     * 
     */
    AffineTransform readTransform()
            throws IOException {
        float m11 = readFloat(); // eM11
        float m12 = readFloat(); // eM12
        float m21 = readFloat(); // eM21
        float m22 = readFloat(); // eM22
        float dx = readFloat(); // eDx
        float dy = readFloat(); // eDy

        return new AffineTransform(m11, m12, m21, m22, dx, dy);
    }

    /**
     * Reads an embedded DIB from the record data.
     * 
     * @param width width of the DIB
     * @param height height of the DIB
     * @throws IOException
     * @return bitmap read from the Metafile
     */
    public DeviceIndependentBitmap readBitmap(int width,
                                                int height)
            throws IOException {
        return new DeviceIndependentBitmap(dataStream, width, height);
    }

    /**
     * Reads an embedded DIB with a source rectangle.
     * 
     * @param xSrc source left of DIB
     * @param ySrc source top of DIB
     * @param cxSrc source width of DIB
     * @param cySrc source height of DIB
     * @throws IOException
     * @return bitmap read from the Metafile
     */
    public DeviceIndependentBitmap readBitmapCropped(int xSrc,
                                                        int ySrc,
                                                        int cxSrc,
                                                        int cySrc)
            throws IOException {
        return new DeviceIndependentBitmap(dataStream, xSrc, ySrc, cxSrc, cySrc);
    }

    private static int imageCounter;

    /**
     * write image data to a BMP file called Image&lt;n&gt;.bmp where n is the
     * imageCounter value
     */
    private static void writeBitmapFile(MetafileRecordBase recin,
                                        int offset) {
        try {

            if (offset >= 0) {
                recin.seek(offset);
            }

            final byte[] myfileheader = new byte[] { 0x42, 0x4D, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x36, 0x00, 0x00, 0x00};

            byte[] imageVal = recin.readRemainingBytes();
            int bmpsize = myfileheader.length + imageVal.length;
            myfileheader[2] = (byte) (bmpsize & 0x000000ff);
            myfileheader[3] = (byte) (bmpsize >> 8 & 0x000000ff);
            myfileheader[4] = (byte) (bmpsize >> 16 & 0x000000ff);
            myfileheader[5] = (byte) (bmpsize >> 24 & 0x000000ff);
            OutputStream bmpfile = new FileOutputStream("Image"
                    + (imageCounter++) + ".bmp");
            bmpfile.write(myfileheader);
            bmpfile.write(imageVal);
            bmpfile.close();

        }
        catch (IOException e) {
        }

    }

    void checkBitmap(DeviceIndependentBitmap bitmap,
                     Metafile metafile) {
        // An invalid bitmap marks the metafile as unimplemented

        boolean failed = bitmap != null ? !bitmap.isValidBitmap() : false;
        if (failed) {
            metafile.markUnimplemented();
        }
    }

    /**
     * Compute the angle of a point on a bounding rectangle.
     * 
     * @param bounds the bounding rectangle
     * @param point the point that intersects the bounding rectangle and would
     *            be used to compute the angle
     * @return the angle
     */
    double computeAngle(Rectangle bounds,
                          Point point) {
        // compute the proper angle
        double centerX = bounds.x + (bounds.width / 2.0);
        double centerY = bounds.y + (bounds.height / 2.0);

        double dx = point.x - centerX;
        double dy = -(point.y - centerY);

        double aspect = bounds.height / (double) bounds.width;
        double angle = Math.atan2(dy, dx * aspect);
        if (angle < 0) {
            angle += (2 * Math.PI);
        }
        return (360 * angle / (2 * Math.PI));
    }
    
    public int getBytesRead() {
        if (rawData == null || dataStream == null) {
            return 0;
        }

        return rawData.length - dataStream.getCurByteN();
    }

    public byte[] readRemainingBytes() throws IOException {
        if (rawData == null || dataStream == null) {
            return null;
        }
        
        int numBytes = rawData.length - dataStream.getCurByteN();
        if (numBytes < 0) {
            return null;
        }
        
        byte[] bytes = new byte[numBytes];
        readFully(bytes);
        return bytes;
    }
    
    static String getCharsetName(int charset) {
        String charsetName = "windows-1252";
        
        switch (charset) {
        case 178:
            charsetName = "windows-1256";
            break;
            
        case 186:
            charsetName = "windows-1257";
            break;
            
        case 136:
            charsetName = "big5";
            break;
            
        case 134:
            charsetName = "GB2312";
            break;
            
        case 238:
            charsetName = "windows-1250";
            break;
            
        case 161:
            charsetName = "windows-1253";
            break;
            
        case 177:
            charsetName = "windows-1255";
            break;
            
        case 128:
            charsetName = "shift_jis";
            break;
            
        case 130:
            charsetName = "Johab";
            break;
            
        case 129:
            charsetName = "euc-kr";
            break;
            
        case 204:
            charsetName = "windows-1251";
            break;
            
        case 222:
            charsetName = "windows-874";
            break;
            
        case 162:
            charsetName = "windows-1254";
            break;
            
        case 163:
            charsetName = "windows-1258";
            break;
        }
        
        return charsetName;
    }
    
    static String decodeString(int charset, byte[] bytes) throws IOException {
        String text;
        try {
            text = new String(bytes, 0, bytes.length, getCharsetName(charset));
        }
        catch (UnsupportedEncodingException e) {
            text = new String(bytes, 0, bytes.length, "ISO-8859-1");
        }

        return text;
    }
    public byte[] readNullTerminatedBytes(int maxLength) throws IOException {
        int i;
        byte[] bytes = new byte[maxLength];

        for (i = 0; i < maxLength; i++) {
            bytes[i] = (byte)readInt8u();
            if (bytes[i] == '\0') {
                maxLength = i;
                break;
            }
        }
        return Arrays.copyOf(bytes, maxLength);
    }
}

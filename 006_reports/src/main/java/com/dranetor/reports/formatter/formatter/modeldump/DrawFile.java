/*
 * Writes and reads a binary dump of rectangles: a header of four ints encoded with LERawData, then
 * fixed 28-byte records that hold bounds and flag words. On the write side, openForWrite lays down
 * a header whose count is zero, writeRecord appends and counts one record per call, and closeWrite
 * rewrites the header in place with the final count. On the read side, openForRead takes the
 * record count and data offset from the header, and then loadRecordsInto or readRecord consume
 * records from the file pointer onward. Each side keeps its own file, path and counter.
 */
package com.dranetor.reports.formatter.formatter.modeldump;

import com.jalrolor.reports.common.filemanagement.LERawData;
import com.dranetor.reports.formatter.formatter.grid.Bounds;
import com.dranetor.reports.formatter.formatter.grid.GridNode;

import java.io.IOException;
import java.io.RandomAccessFile;

public class DrawFile {
    private RandomAccessFile writeFile = null;
    private RandomAccessFile readFile = null;
    /**
     * Records appended since openForWrite; closeWrite copies this value into the header.
     */
    private int recordCount;
    /**
     * Count taken from the header by openForRead; loadRecordsInto reads exactly this many records.
     */
    private int readCount;

    private String readPath = null;
    private String writePath = null;

    /**
     * Bit values for the record flag words: writeRecord always sets bit 1 in the kind word and
     * adds bit 32 for graphics, and readRecord tests only bit 32.
     */
    private static final int FLAG_BIT_1        = 0x00000001;
    private static final int FLAG_BIT_2        = 0x00000002;
    private static final int FLAG_BIT_4        = 0x00000004;
    private static final int FLAG_BIT_8        = 0x00000008;
    private static final int FLAG_BIT_16       = 0x00000010;
    private static final int FLAG_BIT_32       = 0x00000020;
    private static final int FLAG_BIT_64       = 0x00000040;
    private static final int FLAG_BIT_128      = 0x00000080;
    private static final int HEADER_SIZE_SHIFT = 6;
    private static final int RECORD_HEADER_LENGTH = 10;

    /**
     * Encodes with LERawData.putInt into a fresh four-byte buffer and writes it at the current
     * pointer, advancing the pointer by four.
     */
    private final void writeInt(int value, RandomAccessFile file)
            throws IOException {
        byte[] outb; // int size is probably always 4 bytes
        outb = new byte[4];
        LERawData.putInt(value, outb, 0);
        file.write(outb, 0, outb.length);
    }
    private final void writeShort(int value, RandomAccessFile file)
            throws IOException {
        byte[] outb;
        outb = new byte[2];
        LERawData.putShort(value, outb, 0);
        file.write(outb, 0, outb.length);
    }
    private final int readInt(RandomAccessFile file)
            throws IOException {
        byte[] inb; // int size is probably always 4 bytes
        inb = new byte[4];
        file.read(inb, 0, inb.length);
        return LERawData.getInt(inb, 0);
    }
    private final short readShort(RandomAccessFile file)
            throws IOException {
        byte[] inb;
        inb = new byte[2];
        file.read(inb, 0, inb.length);
        // The cast keeps the low 16 bits as a signed short, mirroring the two bytes that
        // writeShort wrote.
        return (short)LERawData.getShort(inb, 0);
    }

    public String getReadPath() {
        return this.readPath;
    }
    public String getWritePath() {
        return this.writePath;
    }

    public void openForWrite(String filePath) throws Exception {
        this.writePath = filePath;
        // Mode "rw" creates a missing file but does not truncate an existing one. After the
        // placeholder header is written, the pointer sits at byte 16, where the first record goes.
        this.writeFile = new RandomAccessFile(filePath, "rw");
        // initialize file header info
        DrawFileHeader header = new DrawFileHeader();
        // first write out the header
        header.writeTo(this.writeFile);
        // reset the record counter
        this.recordCount = 0;
    }
    /**
     * Must follow openForWrite. readFrom reads the header from offset 0 and then restores the
     * pointer, so mark is the end of the last record; the header is rewritten at offset 0 with the
     * final count before the file is closed.
     */
    public void closeWrite() throws Exception {
        DrawFileHeader header = new DrawFileHeader();
        header.readFrom(this.writeFile);
        header.recordCount = this.recordCount;
        long mark = this.writeFile.getFilePointer();
        this.writeFile.seek(0);
        header.writeTo(this.writeFile);
        this.writeFile.seek(mark);
        this.writeFile.close();
        this.writeFile = null;
    }
    public void writeRecord(Bounds bounds, boolean isGraphicObject)
        throws Exception
    {
        // Example: a graphic object gets kind 0x01 | 0x20 = 0x21 (33), and any other object gets
        // 1.
        int recordFlags = FLAG_BIT_1;
        if (isGraphicObject) {
            recordFlags |=  FLAG_BIT_32;
        }
        DrawRecordIO recInfo = new DrawRecordIO();
        recInfo.rect = bounds;
        recInfo.kind = (short)recordFlags;

        recInfo.writeTo(this.writeFile);
        this.recordCount++;
    }
    public void openForRead(String filePath) throws Exception {
        this.readPath = filePath;
        this.readFile = new RandomAccessFile(filePath, "r");
        DrawFileHeader header = new DrawFileHeader();
        header.readFrom(this.readFile);
        // The second header int, read into the field named version, serves as the offset of the
        // first record; files written here hold 0x10, that is 16, just past the header.
        this.readFile.seek(header.version);
        this.readCount = header.recordCount;
    }
    public void closeRead() throws Exception {
        // The null check and the reset make a second call, or a call without openForRead, do
        // nothing.
        if (null != this.readFile) {
            this.readFile.close();
            this.readFile = null;
        }
    }
    /**
     * Reads 28 bytes at the current read position; only the bounds and bit 32 of the kind word
     * reach the returned DrawRecord.
     */
    public DrawRecord readRecord() throws Exception {
        DrawRecordIO recInfo = new DrawRecordIO();
        recInfo.readFrom(this.readFile);
        return new DrawRecord(recInfo.rect,
            (FLAG_BIT_32 == (recInfo.kind & FLAG_BIT_32)) );
    }
    /**
     * Must follow openForRead. Each record adds one item to refNode with its bounds and graphic
     * flag. An exception prints its message and ends the loop, and items already added stay in
     * refNode.
     */
    public void loadRecordsInto(GridNode refNode) {
        DrawRecord recordIn = null;
        try {
            int count = 0;
            while (count < this.readCount) {
                recordIn = readRecord();
                refNode.createItem(recordIn.getBounds(), true).setGraphic(recordIn.isGraphic());
                count++;
            }
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * A 16-byte header at offset 0. The constructor supplies the values that openForWrite writes
     * before any record exists.
     */
    private class DrawFileHeader {
        public int magic;
        public int version; // 0x00 00 00 10
        public int recordCount;
        public int reserved;
        public DrawFileHeader() {
            super();
            this.magic = 1224710256;
            this.version = 0x10;
            this.recordCount = 0;
            this.reserved = 0;
        }
        public void writeTo(RandomAccessFile file) throws IOException {
            writeInt(this.magic, file);
            writeInt(this.version, file);
            writeInt(this.recordCount, file);
            writeInt(this.reserved, file);
        }
        /**
         * Always reads from offset 0 and seeks back to the earlier position, which lets closeWrite
         * call it on a file positioned after its records.
         */
        public void readFrom(RandomAccessFile file) throws IOException {
            long markedPosition = file.getFilePointer();
            file.seek(0);

            byte[] inb; // int size is probably always 4 bytes
            inb = new byte[4];

            // magic string
            file.read(inb, 0, inb.length);
            this.magic = LERawData.getInt(inb, 0);
            // offset of raw page data
            file.read(inb, 0, inb.length);
            this.version = LERawData.getInt(inb, 0);
            // record count
            file.read(inb, 0, inb.length);
            this.recordCount = LERawData.getInt(inb, 0);
            // reserved
            file.read(inb, 0, inb.length);
            this.reserved = LERawData.getInt(inb, 0);

            file.seek(markedPosition);
        }
    }
    public static class DrawRecord {
        private Bounds bounds;
        private boolean isGraphic;
        public DrawRecord(Bounds bounds, boolean isGraphic) {
            super();
            this.bounds = bounds;
            this.isGraphic = isGraphic;
        }
        public Bounds getBounds() {
            return this.bounds;
        }
        public boolean isGraphic() {
            return this.isGraphic;
        }
    }

    /**
     * On-disk record layout, in order: flags int, style short, kind short, then left, top, right
     * and bottom ints, then extra int, 28 bytes in all. The default flags are 0x20 | 0x40 | 0x80 =
     * 0xE0.
     */
    private class DrawRecordIO {
        public int flags;
        public short style;
        public short kind;
        public Bounds rect;
        public int extra;
        public DrawRecordIO() {
            super();
            this.flags = FLAG_BIT_32 | FLAG_BIT_64 | FLAG_BIT_128;
            this.style = (short)0x0;
            this.kind = (short)0x0;
            this.rect = new Bounds();
            this.extra = 0;
        }
        public void writeTo(RandomAccessFile file) throws IOException {
            writeInt(this.flags, file);
            writeShort(this.style, file);
            writeShort(this.kind, file);
            writeInt(this.rect.getLeft(), file);
            writeInt(this.rect.getTop(), file);
            writeInt(this.rect.getRight(), file);
            writeInt(this.rect.getBottom(), file);
            writeInt(this.extra, file);
        }
        /**
         * Reads the fields in writeTo's order into the Bounds this instance created, so each
         * readRecord returns its own Bounds.
         */
        public void readFrom(RandomAccessFile file) throws IOException {
            this.flags = readInt(file);
            this.style = readShort(file);
            this.kind = readShort(file);
            this.rect.setLeft(readInt(file));
            this.rect.setTop(readInt(file));
            this.rect.setRight(readInt(file));
            this.rect.setBottom(readInt(file));
            this.extra = readInt(file);
        }
    }
}

/*
 * Parses a byte array as a little-endian image header followed by padded pixel rows, and serves
 * those rows one at a time. getHeader lazily opens a stream over the array and reads the header
 * from it. RowCache then reads rows from that same stream, which by then sits just past the
 * header. release drops the parsed state and closes the stream but keeps the array, so a later
 * getHeader parses again from the start.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class RawImageData {
    private byte[] data;
    private ImageHeader header;
    private RowCache rowCache;
    private ByteArrayInputStream stream;

    RawImageData(byte[] data) {
        this.data = data;
        this.stream = null;
        this.header = null;
        this.rowCache = null;
    }

    ImageHeader getHeader() throws IOException {
        // The stream is created only here, so parsing always starts at byte zero and leaves the
        // stream at the first row.
        if (null == this.header) {
            this.stream = new ByteArrayInputStream(this.data);
            this.header = new ImageHeader(this.stream);
        }
        return this.header;
    }

    RowCache getRowCache() throws IOException {
        if (null == this.rowCache) {
            // Going through getHeader ensures the shared stream has consumed the header bytes
            // before any row is read.
            this.rowCache = new RowCache(getHeader(), this.stream);
        }
        return this.rowCache;
    }

    void release() {
        if (null != this.header) {
            this.header.release();
        }
        if (null != this.rowCache) {
            this.rowCache.clear();
        }
        try {
            if (null != this.stream) {
                this.stream.close();
            }
        } catch (IOException e) {
        }
        this.header = null;
        this.rowCache = null;
        this.stream = null;
    }

    /**
     * Keeps one byte array per image row; currentRow is the last row read from the stream, or -1
     * before any.
     */
    static class RowCache {
        private int currentRow;
        private byte[][] rows;
        private final ImageHeader header;
        private final ByteArrayInputStream stream;

        private RowCache(ImageHeader header, ByteArrayInputStream stream) {
            this.header = header;
            // Height may be negative, so its absolute value is the row count; the header has
            // already checked that this many rows fit.
            this.rows = new byte[Math.abs(header.getRowCount())][];
            this.currentRow = -1;
            this.stream = stream;
        }

        // Rows are read from the stream in order and cached; a null dest only asks for the stride.
        int readRow(int row, byte[] dest) {
            // A null dest gets stride times bytes per pixel without padding, while filled calls
            // return the padded length, e.g. 9 against 12.
            int stride = this.header.getStride() * this.header.getBytesPerPixel();
            if (null == dest) {
                return stride;
            } else if (row >= this.rows.length) {
                return -1;
            } else {
                // Reads every row from the last one read up to the requested one, so asking for
                // row 5 first also fills rows 0 to 4. A row at or before currentRow skips the loop
                // and is served from the cache.
                while(this.currentRow < row) {
                    int index = this.currentRow + 1;
                    int n = 0;
                    byte[] cached = this.rows[index];
                    if (this.rows[index] == null) {
                        // The buffer holds the pixel bytes plus the padding that getCount returns,
                        // so each pass consumes exactly one padded row.
                        this.rows[index] = new byte[stride + this.header.getCount()];

                        while(n < this.rows[index].length) {
                            int read = this.stream.read(this.rows[index], n, this.rows[index].length - n);
                            // If the stream ends early, reading stops and the rest of this row
                            // stays zero.
                            if (read < 0) {
                                break;
                            }
                            n += read;
                        }
                    }

                    ++this.currentRow;
                }

                // A dest shorter than the padded row gets nothing copied, yet the padded length is
                // still returned.
                if (dest.length >= this.rows[row].length) {
                    for(int i = 0; i < this.rows[row].length; ++i) {
                        dest[i] = this.rows[row][i];
                    }
                }

                return this.rows[row].length;
            }
        }

        void clear() {
            if (this.rows != null) {
                for(int i = 0; i < this.rows.length; ++i) {
                    if (this.rows[i] != null) {
                        this.rows[i] = null;
                    }
                }

                this.rows = (byte[][])null;
            }

            this.currentRow = -1;
        }
    }

    /**
     * Holds the header fields and the values derived from them; getRowCount returns height and
     * getCount returns the row padding, as RowCache uses them.
     */
    static class ImageHeader {
        private int width;
        private int planes;
        private int depth;
        private int flags;
        private int count;
        private int offset;
        private int rowCount;
        private int maxColors;
        private int size;
        private int colorCount;
        private int stride;
        private int height;
        private int padding;
        private int bytesPerPixel;

        int getWidth() {
            return this.width;
        }

        int getStride() {
            return this.stride;
        }

        int getRowCount() {
            return this.height;
        }

        int getPlanes() {
            return this.planes;
        }

        int getDepth() {
            return this.depth;
        }

        int getColorType() {
            return this.flags;
        }

        int getFlags() {
            return this.count;
        }

        int getSize() {
            return this.offset;
        }

        int getTileCount() {
            return this.rowCount;
        }

        int getOffset() {
            return this.maxColors;
        }

        int getRowSize() {
            return this.size;
        }

        int getMaxColors() {
            return this.colorCount;
        }

        int getCount() {
            return this.padding;
        }

        int getBytesPerPixel() {
            return this.bytesPerPixel;
        }

        /**
         * Reads width, stride and height as 32-bit values, then planes and depth as 16-bit values,
         * then six more 32-bit values, 40 bytes in all. A field is read only when enough bytes
         * remain; otherwise it stays 0.
         */
        private ImageHeader(ByteArrayInputStream stream) throws IOException {
            byte[] intBuff = new byte[4];
            byte[] shortBuff = new byte[2];
            if (stream.available() >= 4) {
                stream.read(intBuff);
                this.width = readInt(intBuff);
            }

            if (stream.available() >= 4) {
                stream.read(intBuff);
                this.stride = readInt(intBuff);
            }

            if (stream.available() >= 4) {
                stream.read(intBuff);
                this.height = readInt(intBuff);
            }

            if (stream.available() >= 2) {
                stream.read(shortBuff);
                this.planes = readUnsignedShort(shortBuff);
            }

            if (stream.available() >= 2) {
                stream.read(shortBuff);
                this.depth = readUnsignedShort(shortBuff);
            }

            if (stream.available() >= 4) {
                stream.read(intBuff);
                this.flags = readInt(intBuff);
            }

            if (stream.available() >= 4) {
                stream.read(intBuff);
                this.count = readInt(intBuff);
            }

            if (stream.available() >= 4) {
                stream.read(intBuff);
                this.offset = readInt(intBuff);
            }

            if (stream.available() >= 4) {
                stream.read(intBuff);
                this.rowCount = readInt(intBuff);
            }

            if (stream.available() >= 4) {
                stream.read(intBuff);
                this.maxColors = readInt(intBuff);
            }

            if (stream.available() >= 4) {
                stream.read(intBuff);
                this.size = readInt(intBuff);
            }

            // A shift by 31 or more would overflow, so such depths map to Integer.MAX_VALUE. Below
            // 24 bits a positive maxColors caps the count, so depth 8 gives 256, or 16 when
            // maxColors is 16.
            this.colorCount = this.depth >= 31 ? Integer.MAX_VALUE : 1 << this.depth;
            if (this.colorCount > this.maxColors && this.maxColors > 0 && this.depth < 24) {
                this.colorCount = this.maxColors;
            }

            this.bytesPerPixel = 0;
            // Depths up to 8 give 1 byte per pixel, 9 to 16 give 2, 17 to 24 give 3 and higher
            // depths give 4.
            if (this.depth > 24) {
                this.bytesPerPixel = 4;
            } else if (this.depth > 16) {
                this.bytesPerPixel = 3;
            } else if (this.depth > 8) {
                this.bytesPerPixel = 2;
            } else {
                this.bytesPerPixel = 1;
            }

            // Rows are padded to a multiple of 4 bytes.
            this.padding = (4 - this.stride * this.bytesPerPixel % 4) % 4;

            // The rows described by the header must fit in the pixel data that follows it.
            long rowBytes = (long) this.stride * this.bytesPerPixel + this.padding;
            long rows = Math.abs((long) this.height);
            // Long arithmetic keeps the product from overflowing, and Math.max counts each row as
            // at least 1 byte, so a zero row size cannot let any height pass. On failure getHeader
            // leaves header null.
            if (this.stride < 0 || rowBytes > Integer.MAX_VALUE || rows * Math.max(rowBytes, 1L) > stream.available()) {
                throw new IOException("Image dimensions exceed image data");
            }
        }

        void release() {
        }

        // Little-endian 16-bit value.
        private static int readUnsignedShort(byte[] number) {
            // Byte 0 is the low byte: bytes {1, 2} give 1 + 2 * 256 = 513.
            return 255 & number[0] | 255 * 256 & number[1] << 8;
        }

        // Little-endian 32-bit value.
        private static int readInt(byte[] number) {
            // Byte 3 supplies the top 8 bits including the sign, so results can be negative, as
            // height may be.
            return 255 & number[0] | 255 * 256 & number[1] << 8 | 255 * 256 * 256 & number[2] << 16 | -16777216 & number[3] << 24;
        }
    }
}

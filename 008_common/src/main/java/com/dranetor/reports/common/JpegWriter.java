/*
 * Encodes an AWT image as a JPEG stream. The constructor gets dimensions, components and table
 * numbers from JpegEncoder and builds quantization tables from the quality and Huffman tables from
 * the size. write() then sends the header segments, the coded blocks and the end marker, in that
 * order, through one buffered stream and flushes it. writeScanData passes each 8×8 block of each
 * component through forward DCT, quantization and Huffman coding, using the same imageInfo table
 * numbers that the header declares.
 */
package com.dranetor.reports.common;

import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class JpegWriter {
    Thread writerThread;
    BufferedOutputStream output;
    Image image;
    /**
     * Supplies dimensions, precision, component samples, sampling factors, component ids and table
     * numbers to both the header and the scan.
     */
    JpegEncoder imageInfo;
    HuffmanTables huffmanTables;
    JpegDctCodec quantTables;
    int height;
    int width;
    int quality;
    int restartInterval;
    /**
     * Index map that writeHeader uses to choose the order in which each table's 64 entries are
     * written.
     */
    public static int[] zigzagOrder = new int[]{};

    public JpegWriter(Image sourceImage, int quality, OutputStream stream, TwipSize optimalResolution) {
        this(sourceImage, quality, stream, false, optimalResolution);
    }

    public JpegWriter(Image sourceImage, int quality, OutputStream stream, boolean encoderFlag, TwipSize optimalResolution) {
        this.quality = quality;
        this.imageInfo = new JpegEncoder(sourceImage, encoderFlag, optimalResolution);
        // Height and width come from the encoder rather than from the Image, so the header and the
        // block loops use the encoder's dimensions.
        this.height = this.imageInfo.height;
        this.width = this.imageInfo.width;
        // Every write goes through this buffer and reaches the underlying stream when the buffer
        // fills or at the final flush in write().
        this.output = new BufferedOutputStream(stream);
        this.quantTables = new JpegDctCodec(this.quality);
        this.huffmanTables = new HuffmanTables(this.width, this.height);
    }

    public void setQuality(int quality) {
        // Replaces the tables used by both writeHeader and writeScanData, so it takes effect only
        // if called before write().
        this.quantTables = new JpegDctCodec(quality);
    }

    public int getQuality() {
        return this.quality;
    }

    public void write() throws IOException {
        // The order is required: the header declares the tables and sampling that the scan data
        // relies on, and the end marker follows the last Huffman output.
        this.writeHeader(this.output);
        this.writeScanData(this.output);
        this.writeEndMarker(this.output);

        try {
            this.output.flush();
        } catch (IOException exception) {
            throw exception;
        }
    }

    public void writeScanData(BufferedOutputStream out) throws IOException {
        // Scratch buffers shared by every block; dctBlock and quantizedBlock are replaced by the
        // values the codec returns.
        float[][] block = new float[8][8];
        double[][] dctBlock = new double[8][8];
        int[] quantizedBlock = new int[64];
        // One DC predictor per component, starting at 0; encodeBlock gets the previous quantized
        // DC of the same component, so blocks must be visited in this order.
        int[] lastDcValues = new int[this.imageInfo.numberOfComponents];
        // Rounds each dimension up to a multiple of 8; for example, width 20 gives floor(2.5) + 1
        // = 3, times 8 = 24, while an exact multiple such as 16 stays 16.
        int minBlockWidth = this.width % 8 != 0 ? (int) (Math.floor(this.width / 8.0) + 1.0D) * 8 : this.width;
        int minBlockHeight = this.height % 8 != 0 ? (int) (Math.floor(this.height / 8.0) + 1.0D) * 8 : this.height;

        int component;
        for (component = 0; component < this.imageInfo.numberOfComponents; ++component) {
            // The loop limit is the smallest of the padded size and every component's blockWidth
            // and blockHeight, so no component's reported extent is exceeded.
            minBlockWidth = Math.min(minBlockWidth, this.imageInfo.blockWidth[component]);
            minBlockHeight = Math.min(minBlockHeight, this.imageInfo.blockHeight[component]);
        }

        component = 0;

        for (int blockRow = 0; blockRow < minBlockHeight; ++blockRow) {
            for (int blockColumn = 0; blockColumn < minBlockWidth; ++blockColumn) {
                int xPos = blockColumn * 8;
                int yPos = blockRow * 8;

                for (int comp = 0; comp < this.imageInfo.numberOfComponents; ++comp) {
                    float[][] componentData = (float[][]) this.imageInfo.components[comp];

                    // A component with sampling factors h×v adds h×v blocks at each position, each
                    // offset by 8 samples; for example, 2×2 gives x,y offsets (0,0), (8,0), (0,8)
                    // and (8,8).
                    for (int vertical = 0; vertical < this.imageInfo.verticalSampling[comp]; ++vertical) {
                        for (int horizontal = 0; horizontal < this.imageInfo.horizontalSampling[comp]; ++horizontal) {
                            int xOffset = horizontal * 8;
                            int yOffset = vertical * 8;

                            for (int row = 0; row < 8; ++row) {
                                for (int column = 0; column < 8; ++column) {
                                    // componentData is indexed row first, that is [y][x].
                                    block[row][column] = componentData[yPos + yOffset + row][xPos + xOffset + column];
                                }
                            }

                            dctBlock = this.quantTables.forwardDctFast(block);
                            quantizedBlock = this.quantTables.quantize(dctBlock, this.imageInfo.quantTableNumber[comp]);
                            this.huffmanTables.encodeBlock(out, quantizedBlock, lastDcValues[comp], this.imageInfo.dcTableNumber[comp], this.imageInfo.acTableNumber[comp]);
                            // Stored after encoding so that the next block of this component is
                            // coded against this DC value.
                            lastDcValues[comp] = quantizedBlock[0];
                        }
                    }
                }
            }
        }

        // Lets HuffmanTables write its pending output before the end marker follows.
        this.huffmanTables.flushBuffer(out);
    }

    public void writeEndMarker(BufferedOutputStream out) throws IOException {
        byte[] marker = new byte[0];
        this.writeMarker(marker, out);
    }

    public void writeHeader(BufferedOutputStream out) throws IOException {
        byte[] startMarker = new byte[0];
        this.writeMarker(startMarker, out);
        // Fixed segment; bytes 2 and 3 give length 16, so writeSegment writes 16 + 2 = 18 bytes,
        // the whole array.
        byte[] jfif = new byte[]{-1, -32, 0, 16, 74, 70, 73, 70, 0, 1, 0, 0, 0, 1, 0, 1, 0, 0};
        this.writeSegment(jfif, out);
        int commentLength = this.imageInfo.getEncodingNote().length();
        byte[] comment = new byte[commentLength + 4];
        comment[0] = -1;
        comment[1] = -2;
        // The note length is split into a high byte and a low byte to form the comment segment's
        // length field.
        comment[2] = (byte) (commentLength >> 8 & 255);
        comment[3] = (byte) (commentLength & 255);
        System.arraycopy(this.imageInfo.encodingNote.getBytes(), 0, comment, 4, this.imageInfo.encodingNote.length());
        this.writeSegment(comment, out);
        byte[] dqt = new byte[134];
        dqt[0] = -1;
        dqt[1] = -37;
        dqt[2] = 0;
        // Length 0x84 = 132 = 2 + 2 × (1 id byte + 64 entries); with the marker, 134 bytes are
        // written for quantization tables 0 and 1.
        dqt[3] = -124;
        int index = 4;

        for (int table = 0; table < 2; ++table) {
            dqt[index++] = (byte) (0 + table);
            int[] quantTable = (int[]) this.quantTables.quantTables[table];

            for (int i = 0; i < 64; ++i) {
                dqt[index++] = (byte) quantTable[zigzagOrder[i]];
            }
        }

        this.writeSegment(dqt, out);
        byte[] sof = new byte[19];
        sof[0] = -1;
        sof[1] = -64;
        sof[2] = 0;
        // Length 17 = 8 + 3 × 3 fits three components, each adding its id, its sampling factors
        // packed with horizontal in the high nibble, and its quantization table number.
        sof[3] = 17;
        sof[4] = (byte) this.imageInfo.precision;
        sof[5] = (byte) (this.imageInfo.height >> 8 & 255);
        sof[6] = (byte) (this.imageInfo.height & 255);
        sof[7] = (byte) (this.imageInfo.width >> 8 & 255);
        sof[8] = (byte) (this.imageInfo.width & 255);
        sof[9] = (byte) this.imageInfo.numberOfComponents;
        index = 10;

        for (int comp = 0; comp < sof[9]; ++comp) {
            sof[index++] = (byte) this.imageInfo.componentId[comp];
            sof[index++] = (byte) ((this.imageInfo.horizontalSampling[comp] << 4) + this.imageInfo.verticalSampling[comp]);
            sof[index++] = (byte) this.imageInfo.quantTableNumber[comp];
        }

        this.writeSegment(sof, out);
        int markerLength = 2;
        index = 4;
        int segmentLength = 4;
        // A 17-byte staging area; subtracting segmentLength from the running index maps it back to
        // 0–16.
        byte[] bits = new byte[17];
        byte[] dht = new byte[4];
        dht[0] = -1;
        dht[1] = -60;

        // Grows dht into one segment that holds four Huffman tables. For each table, element 0 of
        // its bitsList entry is copied first, elements 1–16 are summed into valueCount, and that
        // many valuesList entries follow. combined then becomes dht and its size becomes
        // segmentLength; for example, with 12 values the first pass ends at index 4 + 17 + 12 =
        // 33.
        for (int table = 0; table < 4; ++table) {
            int valueCount = 0;
            bits[index++ - segmentLength] = (byte) ((int[]) this.huffmanTables.bitsList.elementAt(table))[0];

            for (int i = 1; i < 17; ++i) {
                int count = ((int[]) this.huffmanTables.bitsList.elementAt(table))[i];
                bits[index++ - segmentLength] = (byte) count;
                valueCount += count;
            }

            int valuesStart = index;
            byte[] values = new byte[valueCount];

            for (int i = 0; i < valueCount; ++i) {
                values[index++ - valuesStart] = (byte) ((int[]) this.huffmanTables.valuesList.elementAt(table))[i];
            }

            byte[] combined = new byte[index];
            System.arraycopy(dht, 0, combined, 0, segmentLength);
            System.arraycopy(bits, 0, combined, segmentLength, 17);
            System.arraycopy(values, 0, combined, segmentLength + 17, valueCount);
            dht = combined;
            segmentLength = index;
        }

        // The length leaves out the two marker bytes, so writeSegment writes exactly index bytes.
        dht[2] = (byte) (index - 2 >> 8 & 255);
        dht[3] = (byte) (index - 2 & 255);
        this.writeSegment(dht, out);
        byte[] sos = new byte[14];
        sos[0] = -1;
        sos[1] = -38;
        sos[2] = 0;
        // Length 12 = 6 + 2 × 3 components: a count byte, then an id and packed DC/AC table
        // numbers for each component, then spectral start, spectral end and the packed
        // approximation byte.
        sos[3] = 12;
        sos[4] = (byte) this.imageInfo.numberOfComponents;
        index = 5;

        for (int comp = 0; comp < sos[4]; ++comp) {
            sos[index++] = (byte) this.imageInfo.componentId[comp];
            sos[index++] = (byte) ((this.imageInfo.dcTableNumber[comp] << 4) + this.imageInfo.acTableNumber[comp]);
        }

        sos[index++] = (byte) this.imageInfo.spectralStart;
        sos[index++] = (byte) this.imageInfo.spectralEnd;
        sos[index++] = (byte) ((this.imageInfo.approxHigh << 4) + this.imageInfo.approxLow);
        this.writeSegment(sos, out);
    }

    void writeMarker(byte[] marker, BufferedOutputStream out) throws IOException {
        try {
            // Writes only the first two bytes of the array.
            out.write(marker, 0, 2);
        } catch (IOException exception) {
            throw exception;
        }
    }

    // The segment length is read from bytes 2 and 3; the two marker bytes are added to it.
    void writeSegment(byte[] segment, BufferedOutputStream out) throws IOException {
        try {
            out.write(segment, 0, ((segment[2] & 255) << 8) + (segment[3] & 255) + 2);
        } catch (IOException exception) {
            throw exception;
        }
    }
}

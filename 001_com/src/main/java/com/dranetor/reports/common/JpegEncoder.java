package com.dranetor.reports.common;

import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes an image as a JPEG stream.
 */

public class JpegEncoder
{
    Thread encodeThread;

    BufferedOutputStream out;

    Image image;
    JpegFrame frame;

    JpegHuffmanTables huffman;
    DctCodec dct;

    int imageWidth;
    int imageHeight;

    int quality;
    int approxBits;

    /**
     * For each position of the zigzag scan, the row-major index of that coefficient in an 8x8
     * block.
     */
    public static int zigzagOrder[] = JpegHuffmanTables.NATURAL_ORDER;

    // Constructors

    // constructor with image
    public JpegEncoder(Image image, int quality, OutputStream out, TwipSize size)
    {
        this(image, quality, out, false, size);
    }

    // constructor with optional greyscale output
    public JpegEncoder(Image image, int quality, OutputStream out,
            boolean grayScale, TwipSize size)
    {
        this.quality = quality;

        frame = new JpegFrame(image, grayScale, size);
        this.imageWidth = frame.height;
        this.imageHeight = frame.width;
        this.out = new BufferedOutputStream(out);

        dct = new DctCodec(this.quality);

        huffman = new JpegHuffmanTables(imageHeight, imageWidth);
    }

    // Quality control

    public void setQuality(int quality)
    {
        dct = new DctCodec(quality);
    }

    public int getQuality()
    {
        return quality;
    }

    // Encode control

    public void encode() throws IOException
    {

        writeHeaders(out);
        encodeBlocks(out);
        writeEoi(out);

        try
        {
            out.flush();
        }
        catch (IOException e)
        {
            throw e;
        }
    }

    // the actual jpeg encoding routine:
    public void encodeBlocks(BufferedOutputStream os) throws IOException
    {

        // Encode the image in 8x8 blocks
        //
        float inputArray[][] = new float[8][8];
        double dctArray[][] = new double[8][8];
        int quantArray[] = new int[64];

        // between blocks this value should persist
        int lastDCvalue[] = new int[frame.componentCount];

        int width = imageHeight;
        int height = imageWidth;

        // round the width and height up to a multiple of eight

        if (width % 8 != 0)
            width = (int) (Math.floor((double) width / 8) + 1) * 8;
        if (height % 8 != 0)
            height = (int) (Math.floor((double) height / 8) + 1) * 8;

        // now our widths may differ from the component counts

        for (int i = 0; i < frame.componentCount; i++)
        {

            width = Math.min(width, frame.bytesPerRow[i]);
            height = Math.min(height, frame.blockRowBytes[i]);
        }

        for (int j = 0; j < height; j++)
        {
            for (int i = 0; i < width; i++)
            {
                int px = i * 8;
                int py = j * 8;

                for (int c = 0; c < frame.componentCount; c++)
                {

                    float[][] data = (float[][]) frame.components[c];

                    for (int j2 = 0; j2 < frame.verticalSamplingFactors[c]; j2++)
                    {
                        for (int i2 = 0; i2 < frame.horizontalSamplingFactors[c]; i2++)
                        {
                            // px,py is upper left corner, i2, j2 is offset

                            int px2 = px + i2 * 8;
                            int py2 = py + j2 * 8;

                            for (int y = 0; y < 8; y++)
                                for (int x = 0; x < 8; x++)
                                    inputArray[y][x] = data[py2 + y][px2 + x];

                            // dct

                            dctArray = dct.fastForwardDct(inputArray);

                            // quantization

                            quantArray = dct.scaleByFactor(dctArray,
                                    frame.dcTableIds[c]);

                            // encode

                            huffman.encodeBlock(os, quantArray,
                                    lastDCvalue[c], frame.acTableIds[c],
                                    frame.quantTableIds[c]);

                            // set DC value for the next block

                            lastDCvalue[c] = quantArray[0];
                        }
                    }
                }
            }
        }

        // Do the bit alignment of the EOI marker

        huffman.finish(os);
    } // end encodeBlocks

    // mark the end of the data
    public void writeEoi(BufferedOutputStream out) throws IOException
    {
        byte[] EOI = { (byte) 0xff, (byte) 0xd9 };
        writeMarker(EOI, out);
    } // end writeEOI

    // write the header information including tables
    public void writeHeaders(BufferedOutputStream out) throws IOException
    {
        //
        // All of these things need to be written in order
        //

        // start of image
        byte[] misc = { (byte) 0xff, (byte) 0xd8 };

        writeMarker(misc, out);

        // Application Segment

        misc = new byte[18];

        misc[0] = (byte) 0xff;
        misc[1] = (byte) 0xe0;
        misc[2] = (byte) 0;
        misc[3] = (byte) 16;
        misc[4] = 'J';
        misc[5] = 'F';
        misc[6] = 'I';
        misc[7] = 'F';
        misc[8] = 0;
        misc[9] = (byte) 1;
        misc[10] = 0;
        misc[11] = 0;
        misc[12] = 0;
        misc[13] = (byte) 1;
        misc[14] = 0;
        misc[15] = (byte) 1;
        misc[16] = 0;
        misc[17] = 0;

        writeSegment(misc, out);

        // Comment segment
        misc = new byte[4 + frame.getComment().length()];
        misc[0] = (byte) 0xff;
        misc[1] = (byte) 0xfe;
        misc[2] = (byte) ((frame.getComment().length() >> 8) & 0xff);
        misc[3] = (byte) (frame.getComment().length() & 0xff);
        System.arraycopy(frame.comment.getBytes(), 0, misc, 4,
                frame.comment.length());

        writeSegment(misc, out);

        // Define Quantization Table(s)

        misc = new byte[5 + 128 + 1];
        misc[0] = (byte) 0xff;
        misc[1] = (byte) 0xdb;
        misc[2] = (byte) 0;
        misc[3] = (byte) (128 + 3 + 1);
        int index = 4;
        for (int i = 0; i < 2; i++)
        {
            // 2 quantization tables

            misc[index++] = (byte) (0 + i);
            int[] table = (int[]) dct.quantTables[i];
            for (int j = 0; j < 64; j++)
                misc[index++] = (byte) table[zigzagOrder[j]];
        }

        writeSegment(misc, out);

        // Start of Frame Segment

        misc = new byte[19];
        misc[0] = (byte) 0xff;
        misc[1] = (byte) 0xc0;
        misc[2] = (byte) 0;
        misc[3] = (byte) 17;
        misc[4] = (byte) frame.samplePrecision;
        misc[5] = (byte) ((frame.height >> 8) & 0xff);
        misc[6] = (byte) (frame.height & 0xff);
        misc[7] = (byte) ((frame.width >> 8) & 0xff);
        misc[8] = (byte) (frame.width & 0xff);
        misc[9] = (byte) frame.componentCount;

        index = 10;
        for (int i = 0; i < misc[9]; i++)
        {
            misc[index++] = (byte) frame.componentIds[i];
            misc[index++] = (byte) ((frame.horizontalSamplingFactors[i] << 4) + frame.verticalSamplingFactors[i]);
            misc[index++] = (byte) (frame.dcTableIds[i]);
        }

        writeSegment(misc, out);

        // Define Huffman Table(s)

        byte bits[] = new byte[17];

        // create the base header
        byte[] markerHeader = new byte[4];
        markerHeader[0] = (byte) 0xff;
        markerHeader[1] = (byte) 0xc4;

        // separate variables for reading/writing
        index = 4;
        int lastWorkingIndex = 4;

        for (int i = 0; i < 4; i++)
        {
            int bitCount = 0;
            bits[index++ - lastWorkingIndex] = (byte) ((int[]) huffman.bitCounts
                    .elementAt(i))[0];

            for (int j = 1; j < 17; j++)
            {
                int val = ((int[]) huffman.bitCounts.elementAt(i))[j];
                bits[index++ - lastWorkingIndex] = (byte) val;
                bitCount += val;
            }
            int lastSegmentIndex = index;

            byte[] vals = new byte[bitCount];

            for (int j = 0; j < bitCount; j++)
                vals[index++ - lastSegmentIndex] = (byte) ((int[]) huffman.symbolValues
                        .elementAt(i))[j];

            // write to the base header
            byte[] combinedMarker = new byte[index];
            System.arraycopy(markerHeader, 0, combinedMarker, 0,
                    lastWorkingIndex);
            System.arraycopy(bits, 0, combinedMarker, lastWorkingIndex, 17);
            System.arraycopy(vals, 0, combinedMarker, lastWorkingIndex + 17,
                    bitCount);
            markerHeader = combinedMarker;
            lastWorkingIndex = index;
        } // end for each bits element

        // outside of the loop
        markerHeader[2] = (byte) (((index - 2) >> 8) & 0xff);
        markerHeader[3] = (byte) ((index - 2) & 0xff);

        writeSegment(markerHeader, out);

        // Start of Scan Segment

        misc = new byte[14];
        misc[0] = (byte) 0xff;
        misc[1] = (byte) 0xda;
        misc[2] = (byte) 0;
        misc[3] = (byte) 12;
        misc[4] = (byte) frame.componentCount;

        index = 5;

        for (int i = 0; i < misc[4]; i++)
        {

            misc[index++] = (byte) frame.componentIds[i];
            misc[index++] = (byte) ((frame.acTableIds[i] << 4) + frame.quantTableIds[i]);
        }

        misc[index++] = (byte) frame.dcPredictor;
        misc[index++] = (byte) frame.lastCoefficient;
        misc[index++] = (byte) ((frame.pixelIndex << 4) + frame.previousDc);

        writeSegment(misc, out);
    } // end writeHeaders

    // write a marker to the data buffer
    void writeMarker(byte[] data, BufferedOutputStream os) throws IOException
    {
        try
        {
            os.write(data, 0, 2);
        }
        catch (IOException e)
        {
            throw e;
        }
    } // end writeMarker

    // write a segment to the data buffer
    void writeSegment(byte[] data, BufferedOutputStream os) throws IOException
    {
        try
        {
            os.write(data, 0, ((data[2] & 0xFF) << 8) + (data[3] & 0xFF) + 2);
        }
        catch (IOException e)
        {
            throw e;
        }
    } // end writeSegment

} // end class JpegEncoder

package com.dranetor.DIBitmap;

import com.dranetor.Utilities.LittleEndianDataInputStream;
import com.dranetor.Utilities.SubByteDataInputStream;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/** Reads Windows Device Independent Bitmap (DIB) images. */
public class DeviceIndependentBitmap
{
    private final static boolean legacyFlag = false;


    /** No of inches per metre. */
    private final static float INCHES_PER_METRE = 39.3701F;

    private Image       image;
    private int         width;
    private int         height;
    private boolean     topDown;
    private int         resolutionX;
    private int         resolutionY;
    private Dimension   resolution;
    private int         bitsPerPixel;
    private ColorModel  colourModel;
    private int[]       pixelData;


    // BitMap compression types.
    private static final int COMPRESSION_RGB            = 0;
    private static final int COMPRESSION_RLE8           = 1;
    private static final int COMPRESSION_RLE4           = 2;
    private static final int COMPRESSION_BITFIELDS      = 3;
    private static final int COMPRESSION_JPEG           = 4;
    private static final int COMPRESSION_PNG            = 5;

    // The largest DIB header size that is accepted.
    private static final int MAX_HEADER_SIZE = 2048;

    // Working variables used by readers.
    private int firstRow;
    private int rowStep;
    private int compression;
    private int redMask;
    private int greenMask;
    private int blueMask;
    private int[] palette;

    private static final int[] PALETTE_1BPP =
    {
        0xFF000000,     // Black.
        0xFFFFFFFF      // White.
    };

    private static final int[] PALETTE_2BPP =
    {
        0xFF000000,     // Black.
        0xFFC0C0C0,     // Light grey.
        0xFF808080,     // Dark grey.
        0xFFFFFFFF      // White.
    };

    private static final int[] PALETTE_4BPP =
    {
        0xFF000000,     // Black.
        0xFF800000,     // Dark red.
        0xFF008000,     // Dark green.
        0xFF808000,     // Dark yellow (yellow-ochre).
        0xFF000080,     // Dark blue.
        0xFF800080,     // Dark magenta (pink).
        0xFF008080,     // Dark cyan (blue-green).
        0xFFC0C0C0,     // Light grey.
        0xFF808080,     // Dark grey.
        0xFFFF0000,     // Red.
        0xFF00FF00,     // Green.
        0xFFFFFF00,     // Yellow.
        0xFF0000FF,     // Blue.
        0xFFFF00FF,     // Magenta (pink).
        0xFF00FFFF,     // Cyan (blue-green).
        0xFFFFFFFF      // White.
    };

    private static final int[] PALETTE_8BPP = {
        /*   0 */ 0xFF000000, // Black.
        /*   1 */ 0xFF800000, // Dark red.
        /*   2 */ 0xFF008000, // Dark green.
        /*   3 */ 0xFF808000, // Dark yellow (yellow-ochre).
        /*   4 */ 0xFF000080, // Dark blue.
        /*   5 */ 0xFF800080, // Dark magenta (pink).
        /*   6 */ 0xFF008080, // Dark cyan (blue-green).
        /*   7 */ 0xFFC0C0C0, // Light grey.
        /*   8 */ 0xFFC0DCC0, // Money green.
        /*   9 */ 0xFFA6CAF0, // Sky blue.
        /*  10 */ 0xFFC0C0C0, // Light grey.
        /*  11 */ 0xFFC0C0C0, // Light grey.
        /*  12 */ 0xFFC0C0C0, // Light grey.
        /*  13 */ 0xFFC0C0C0, // Light grey.
        /*  14 */ 0xFFC0C0C0, // Light grey.
        /*  15 */ 0xFFC0C0C0, // Light grey.
        /*  16 */ 0xFFC0C0C0, // Light grey.
        /*  17 */ 0xFFC0C0C0, // Light grey.
        /*  18 */ 0xFFC0C0C0, // Light grey.
        /*  19 */ 0xFFC0C0C0, // Light grey.
        /*  20 */ 0xFFC0C0C0, // Light grey.
        /*  21 */ 0xFFC0C0C0, // Light grey.
        /*  22 */ 0xFFC0C0C0, // Light grey.
        /*  23 */ 0xFFC0C0C0, // Light grey.
        /*  24 */ 0xFFC0C0C0, // Light grey.
        /*  25 */ 0xFFC0C0C0, // Light grey.
        /*  26 */ 0xFFC0C0C0, // Light grey.
        /*  27 */ 0xFFC0C0C0, // Light grey.
        /*  28 */ 0xFFC0C0C0, // Light grey.
        /*  29 */ 0xFFC0C0C0, // Light grey.
        /*  30 */ 0xFFC0C0C0, // Light grey.
        /*  31 */ 0xFFC0C0C0, // Light grey.
        /*  32 */ 0xFFC0C0C0, // Light grey.
        /*  33 */ 0xFFC0C0C0, // Light grey.
        /*  34 */ 0xFFC0C0C0, // Light grey.
        /*  35 */ 0xFFC0C0C0, // Light grey.
        /*  36 */ 0xFFC0C0C0, // Light grey.
        /*  37 */ 0xFFC0C0C0, // Light grey.
        /*  38 */ 0xFFC0C0C0, // Light grey.
        /*  39 */ 0xFFC0C0C0, // Light grey.
        /*  40 */ 0xFFC0C0C0, // Light grey.
        /*  41 */ 0xFFC0C0C0, // Light grey.
        /*  42 */ 0xFFC0C0C0, // Light grey.
        /*  43 */ 0xFFC0C0C0, // Light grey.
        /*  44 */ 0xFFC0C0C0, // Light grey.
        /*  45 */ 0xFFC0C0C0, // Light grey.
        /*  46 */ 0xFFC0C0C0, // Light grey.
        /*  47 */ 0xFFC0C0C0, // Light grey.
        /*  48 */ 0xFFC0C0C0, // Light grey.
        /*  49 */ 0xFFC0C0C0, // Light grey.
        /*  50 */ 0xFFC0C0C0, // Light grey.
        /*  51 */ 0xFFC0C0C0, // Light grey.
        /*  52 */ 0xFFC0C0C0, // Light grey.
        /*  53 */ 0xFFC0C0C0, // Light grey.
        /*  54 */ 0xFFC0C0C0, // Light grey.
        /*  55 */ 0xFFC0C0C0, // Light grey.
        /*  56 */ 0xFFC0C0C0, // Light grey.
        /*  57 */ 0xFFC0C0C0, // Light grey.
        /*  58 */ 0xFFC0C0C0, // Light grey.
        /*  59 */ 0xFFC0C0C0, // Light grey.
        /*  60 */ 0xFFC0C0C0, // Light grey.
        /*  61 */ 0xFFC0C0C0, // Light grey.
        /*  62 */ 0xFFC0C0C0, // Light grey.
        /*  63 */ 0xFFC0C0C0, // Light grey.
        /*  64 */ 0xFFC0C0C0, // Light grey.
        /*  65 */ 0xFFC0C0C0, // Light grey.
        /*  66 */ 0xFFC0C0C0, // Light grey.
        /*  67 */ 0xFFC0C0C0, // Light grey.
        /*  68 */ 0xFFC0C0C0, // Light grey.
        /*  69 */ 0xFFC0C0C0, // Light grey.
        /*  70 */ 0xFFC0C0C0, // Light grey.
        /*  71 */ 0xFFC0C0C0, // Light grey.
        /*  72 */ 0xFFC0C0C0, // Light grey.
        /*  73 */ 0xFFC0C0C0, // Light grey.
        /*  74 */ 0xFFC0C0C0, // Light grey.
        /*  75 */ 0xFFC0C0C0, // Light grey.
        /*  76 */ 0xFFC0C0C0, // Light grey.
        /*  77 */ 0xFFC0C0C0, // Light grey.
        /*  78 */ 0xFFC0C0C0, // Light grey.
        /*  79 */ 0xFFC0C0C0, // Light grey.
        /*  80 */ 0xFFC0C0C0, // Light grey.
        /*  81 */ 0xFFC0C0C0, // Light grey.
        /*  82 */ 0xFFC0C0C0, // Light grey.
        /*  83 */ 0xFFC0C0C0, // Light grey.
        /*  84 */ 0xFFC0C0C0, // Light grey.
        /*  85 */ 0xFFC0C0C0, // Light grey.
        /*  86 */ 0xFFC0C0C0, // Light grey.
        /*  87 */ 0xFFC0C0C0, // Light grey.
        /*  88 */ 0xFFC0C0C0, // Light grey.
        /*  89 */ 0xFFC0C0C0, // Light grey.
        /*  90 */ 0xFFC0C0C0, // Light grey.
        /*  91 */ 0xFFC0C0C0, // Light grey.
        /*  92 */ 0xFFC0C0C0, // Light grey.
        /*  93 */ 0xFFC0C0C0, // Light grey.
        /*  94 */ 0xFFC0C0C0, // Light grey.
        /*  95 */ 0xFFC0C0C0, // Light grey.
        /*  96 */ 0xFFC0C0C0, // Light grey.
        /*  97 */ 0xFFC0C0C0, // Light grey.
        /*  98 */ 0xFFC0C0C0, // Light grey.
        /*  99 */ 0xFFC0C0C0, // Light grey.
        /* 100 */ 0xFFC0C0C0, // Light grey.
        /* 101 */ 0xFFC0C0C0, // Light grey.
        /* 102 */ 0xFFC0C0C0, // Light grey.
        /* 103 */ 0xFFC0C0C0, // Light grey.
        /* 104 */ 0xFFC0C0C0, // Light grey.
        /* 105 */ 0xFFC0C0C0, // Light grey.
        /* 106 */ 0xFFC0C0C0, // Light grey.
        /* 107 */ 0xFFC0C0C0, // Light grey.
        /* 108 */ 0xFFC0C0C0, // Light grey.
        /* 109 */ 0xFFC0C0C0, // Light grey.
        /* 110 */ 0xFFC0C0C0, // Light grey.
        /* 111 */ 0xFFC0C0C0, // Light grey.
        /* 112 */ 0xFFC0C0C0, // Light grey.
        /* 113 */ 0xFFC0C0C0, // Light grey.
        /* 114 */ 0xFFC0C0C0, // Light grey.
        /* 115 */ 0xFFC0C0C0, // Light grey.
        /* 116 */ 0xFFC0C0C0, // Light grey.
        /* 117 */ 0xFFC0C0C0, // Light grey.
        /* 118 */ 0xFFC0C0C0, // Light grey.
        /* 119 */ 0xFFC0C0C0, // Light grey.
        /* 120 */ 0xFFC0C0C0, // Light grey.
        /* 121 */ 0xFFC0C0C0, // Light grey.
        /* 122 */ 0xFFC0C0C0, // Light grey.
        /* 123 */ 0xFFC0C0C0, // Light grey.
        /* 124 */ 0xFFC0C0C0, // Light grey.
        /* 125 */ 0xFFC0C0C0, // Light grey.
        /* 126 */ 0xFFC0C0C0, // Light grey.
        /* 127 */ 0xFFC0C0C0, // Light grey.
        /* 128 */ 0xFFC0C0C0, // Light grey.
        /* 129 */ 0xFFC0C0C0, // Light grey.
        /* 130 */ 0xFFC0C0C0, // Light grey.
        /* 131 */ 0xFFC0C0C0, // Light grey.
        /* 132 */ 0xFFC0C0C0, // Light grey.
        /* 133 */ 0xFFC0C0C0, // Light grey.
        /* 134 */ 0xFFC0C0C0, // Light grey.
        /* 135 */ 0xFFC0C0C0, // Light grey.
        /* 136 */ 0xFFC0C0C0, // Light grey.
        /* 137 */ 0xFFC0C0C0, // Light grey.
        /* 138 */ 0xFFC0C0C0, // Light grey.
        /* 139 */ 0xFFC0C0C0, // Light grey.
        /* 140 */ 0xFFC0C0C0, // Light grey.
        /* 141 */ 0xFFC0C0C0, // Light grey.
        /* 142 */ 0xFFC0C0C0, // Light grey.
        /* 143 */ 0xFFC0C0C0, // Light grey.
        /* 144 */ 0xFFC0C0C0, // Light grey.
        /* 145 */ 0xFFC0C0C0, // Light grey.
        /* 146 */ 0xFFC0C0C0, // Light grey.
        /* 147 */ 0xFFC0C0C0, // Light grey.
        /* 148 */ 0xFFC0C0C0, // Light grey.
        /* 149 */ 0xFFC0C0C0, // Light grey.
        /* 150 */ 0xFFC0C0C0, // Light grey.
        /* 151 */ 0xFFC0C0C0, // Light grey.
        /* 152 */ 0xFFC0C0C0, // Light grey.
        /* 153 */ 0xFFC0C0C0, // Light grey.
        /* 154 */ 0xFFC0C0C0, // Light grey.
        /* 155 */ 0xFFC0C0C0, // Light grey.
        /* 156 */ 0xFFC0C0C0, // Light grey.
        /* 157 */ 0xFFC0C0C0, // Light grey.
        /* 158 */ 0xFFC0C0C0, // Light grey.
        /* 159 */ 0xFFC0C0C0, // Light grey.
        /* 160 */ 0xFFC0C0C0, // Light grey.
        /* 161 */ 0xFFC0C0C0, // Light grey.
        /* 162 */ 0xFFC0C0C0, // Light grey.
        /* 163 */ 0xFFC0C0C0, // Light grey.
        /* 164 */ 0xFFC0C0C0, // Light grey.
        /* 165 */ 0xFFC0C0C0, // Light grey.
        /* 166 */ 0xFFC0C0C0, // Light grey.
        /* 167 */ 0xFFC0C0C0, // Light grey.
        /* 168 */ 0xFFC0C0C0, // Light grey.
        /* 169 */ 0xFFC0C0C0, // Light grey.
        /* 170 */ 0xFFC0C0C0, // Light grey.
        /* 171 */ 0xFFC0C0C0, // Light grey.
        /* 172 */ 0xFFC0C0C0, // Light grey.
        /* 173 */ 0xFFC0C0C0, // Light grey.
        /* 174 */ 0xFFC0C0C0, // Light grey.
        /* 175 */ 0xFFC0C0C0, // Light grey.
        /* 176 */ 0xFFC0C0C0, // Light grey.
        /* 177 */ 0xFFC0C0C0, // Light grey.
        /* 178 */ 0xFFC0C0C0, // Light grey.
        /* 179 */ 0xFFC0C0C0, // Light grey.
        /* 180 */ 0xFFC0C0C0, // Light grey.
        /* 181 */ 0xFFC0C0C0, // Light grey.
        /* 182 */ 0xFFC0C0C0, // Light grey.
        /* 183 */ 0xFFC0C0C0, // Light grey.
        /* 184 */ 0xFFC0C0C0, // Light grey.
        /* 185 */ 0xFFC0C0C0, // Light grey.
        /* 186 */ 0xFFC0C0C0, // Light grey.
        /* 187 */ 0xFFC0C0C0, // Light grey.
        /* 188 */ 0xFFC0C0C0, // Light grey.
        /* 189 */ 0xFFC0C0C0, // Light grey.
        /* 190 */ 0xFFC0C0C0, // Light grey.
        /* 191 */ 0xFFC0C0C0, // Light grey.
        /* 192 */ 0xFFC0C0C0, // Light grey.
        /* 193 */ 0xFFC0C0C0, // Light grey.
        /* 194 */ 0xFFC0C0C0, // Light grey.
        /* 195 */ 0xFFC0C0C0, // Light grey.
        /* 196 */ 0xFFC0C0C0, // Light grey.
        /* 197 */ 0xFFC0C0C0, // Light grey.
        /* 198 */ 0xFFC0C0C0, // Light grey.
        /* 199 */ 0xFFC0C0C0, // Light grey.
        /* 200 */ 0xFFC0C0C0, // Light grey.
        /* 201 */ 0xFFC0C0C0, // Light grey.
        /* 202 */ 0xFFC0C0C0, // Light grey.
        /* 203 */ 0xFFC0C0C0, // Light grey.
        /* 204 */ 0xFFC0C0C0, // Light grey.
        /* 205 */ 0xFFC0C0C0, // Light grey.
        /* 206 */ 0xFFC0C0C0, // Light grey.
        /* 207 */ 0xFFC0C0C0, // Light grey.
        /* 208 */ 0xFFC0C0C0, // Light grey.
        /* 209 */ 0xFFC0C0C0, // Light grey.
        /* 210 */ 0xFFC0C0C0, // Light grey.
        /* 211 */ 0xFFC0C0C0, // Light grey.
        /* 212 */ 0xFFC0C0C0, // Light grey.
        /* 213 */ 0xFFC0C0C0, // Light grey.
        /* 214 */ 0xFFC0C0C0, // Light grey.
        /* 215 */ 0xFFC0C0C0, // Light grey.
        /* 216 */ 0xFFC0C0C0, // Light grey.
        /* 217 */ 0xFFC0C0C0, // Light grey.
        /* 218 */ 0xFFC0C0C0, // Light grey.
        /* 219 */ 0xFFC0C0C0, // Light grey.
        /* 220 */ 0xFFC0C0C0, // Light grey.
        /* 221 */ 0xFFC0C0C0, // Light grey.
        /* 222 */ 0xFFC0C0C0, // Light grey.
        /* 223 */ 0xFFC0C0C0, // Light grey.
        /* 224 */ 0xFFC0C0C0, // Light grey.
        /* 225 */ 0xFFC0C0C0, // Light grey.
        /* 226 */ 0xFFC0C0C0, // Light grey.
        /* 227 */ 0xFFC0C0C0, // Light grey.
        /* 228 */ 0xFFC0C0C0, // Light grey.
        /* 229 */ 0xFFC0C0C0, // Light grey.
        /* 230 */ 0xFFC0C0C0, // Light grey.
        /* 231 */ 0xFFC0C0C0, // Light grey.
        /* 232 */ 0xFFC0C0C0, // Light grey.
        /* 233 */ 0xFFC0C0C0, // Light grey.
        /* 234 */ 0xFFC0C0C0, // Light grey.
        /* 235 */ 0xFFC0C0C0, // Light grey.
        /* 236 */ 0xFFC0C0C0, // Light grey.
        /* 237 */ 0xFFC0C0C0, // Light grey.
        /* 238 */ 0xFFC0C0C0, // Light grey.
        /* 239 */ 0xFFC0C0C0, // Light grey.
        /* 240 */ 0xFFC0C0C0, // Light grey.
        /* 241 */ 0xFFC0C0C0, // Light grey.
        /* 242 */ 0xFFC0C0C0, // Light grey.
        /* 243 */ 0xFFC0C0C0, // Light grey.
        /* 244 */ 0xFFC0C0C0, // Light grey.
        /* 245 */ 0xFFC0C0C0, // Light grey.
        /* 246 */ 0xFFFFFBF0, // Cream.
        /* 247 */ 0xFF3A6EA5, // Dark blue-grey.
        /* 248 */ 0xFF808080, // Dark grey.
        /* 249 */ 0xFFFF0000, // Red.
        /* 250 */ 0xFF00FF00, // Green.
        /* 251 */ 0xFFFFFF00, // Yellow.
        /* 252 */ 0xFF0000FF, // Blue.
        /* 253 */ 0xFFFF00FF, // Magenta (pink).
        /* 254 */ 0xFF00FFFF, // Cyan (blue-green).
        /* 255 */ 0xFFFFFFFF  // White.
    };


    /** Returns true if the specified byte array is the start of a DIB.  The method validates the header size, dimensions, planes, colour count and type. */
    public static boolean isDIB(byte[] buffer)
    {
        return isDIB(buffer, 0, buffer.length);
    }

    /** Returns true if the byte array between <code>offset</code> and <code>length</code> is the start of a DIB.  The method validates the header size, dimensions,
        planes, colour count and type. */
    public static boolean isDIB(byte[] buffer, int offset, int length)
    {
        return isDIB(new DataInputStream(
            new ByteArrayInputStream(buffer, offset, length)));
    }

    /** Returns true if the current input stream is the start of a DIB.  The method validates the header size, dimensions, planes, colour count and type. */
    public static boolean isDIB(DataInput dataInput)
    {
        return isDIB(new LittleEndianDataInputStream(dataInput));
    }

    /** Returns true if the current input stream is the start of a DIB.  The method validates the header size, dimensions, planes, colour count and type. */
    public static boolean isDIB(LittleEndianDataInputStream dataInput)
    {
        return isDIB(dataInput, -1, -1, -1, -1);
    }

    /** Returns true if the current input stream is the start of a DIB.  The method validates the header size, dimensions, planes, colour count and type. */
    public static boolean isDIB(DataInput dataInput, int imageDataSize, int offsetIntoFile)
    {
        return isDIB(new LittleEndianDataInputStream(dataInput), imageDataSize, offsetIntoFile);
    }

    /** Returns true if the current input stream is the start of a DIB.  The method validates the header size, dimensions, planes, colour count and type. */
    public static boolean isDIB(LittleEndianDataInputStream dataInput, int imageDataSize, int offsetIntoFile)
    {
        return isDIB(dataInput, imageDataSize,  -1, offsetIntoFile ,-1);
    }

    /** Returns true if the current input stream is the start of a DIB.  The method validates the header size, dimensions, planes, colour count and type. */
    public static boolean isDIB(DataInput dataInput, int headerSizeOverride, int imageDataSize, int offsetIntoFile, int curByteNum)
    {
        return isDIB(new LittleEndianDataInputStream(dataInput), headerSizeOverride, imageDataSize, offsetIntoFile, curByteNum);
    }

    /** Returns true if the current input stream is the start of a DIB.  The header is read from the current stream position; the offset arguments are not used. */
    public static boolean isDIB(LittleEndianDataInputStream dataInput, int headerSizeOverride, int imageDataSize, int offsetIntoFile, int curByteNum)
    {
        DeviceIndependentBitmap instance = new DeviceIndependentBitmap();
        try
        {
            instance.readHeader(dataInput, -1, -1, -1);
        }
        catch(IOException ioe)
        {
            return false;
        }
        finally
        {
            instance.palette = null;
        }
        return true;
    }

    /** Reads a DIB from a specified byte array. */
    public DeviceIndependentBitmap(byte[] buffer) throws IOException
    {
        this(buffer, 0, buffer.length);
    }

    /** Reads a DIB from a specified byte array from <code>offset</code> to <code>length</code>. */
    public DeviceIndependentBitmap(byte[] buffer, int offset, int length) throws IOException
    {
        this(new DataInputStream(
            new ByteArrayInputStream(buffer, offset, length)));
    }

    /** Reads a DIB from a specified stream. The method throws an <code>IOException</code> if a DIB is not contained in the data stream. */
    public DeviceIndependentBitmap(DataInput dataInput) throws IOException
    {
        this(new LittleEndianDataInputStream(dataInput));
    }

    /** Reads a DIB from a specified stream. The method throws an <code>IOException</code> if a DIB is not contained in the data stream. */
    public DeviceIndependentBitmap(LittleEndianDataInputStream dataInput) throws IOException
    {
        this(dataInput, -1, -1, -1, -1);
    }

    /** Reads a DIB from a specified stream. The method throws an <code>IOException</code> if a DIB is not contained in the data stream. */
    public DeviceIndependentBitmap(DataInput dataInput, int headerSizeOverride, int offsetIntoFile) throws IOException
    {
        this(new LittleEndianDataInputStream(dataInput), headerSizeOverride, offsetIntoFile);
    }

    /** Reads a DIB from a specified stream. The method throws an <code>IOException</code> if a DIB is not contained in the data stream. */
    public DeviceIndependentBitmap(LittleEndianDataInputStream dataInput, int headerSizeOverride, int offsetIntoFile) throws IOException
    {
        this(dataInput, headerSizeOverride, -1, offsetIntoFile, -1);
    }

    /** Reads a DIB from a specified stream. The method throws an <code>IOException</code> if a DIB is not contained in the data stream. */

    public DeviceIndependentBitmap(DataInput dataInput, int headerSizeOverride, int imageDataSize, int offsetIntoFile, int curByteNum) throws IOException
    {
        this(new LittleEndianDataInputStream(dataInput), headerSizeOverride, imageDataSize, offsetIntoFile, curByteNum);
    }

    /** Reads a DIB from a specified stream. The method throws an <code>IOException</code> if a DIB is not contained in the data stream. */
    public DeviceIndependentBitmap(LittleEndianDataInputStream dataInput, int headerSizeOverride, int imageDataSize, int offsetIntoFile, int curByteNum) throws IOException
    {
        try
        {
            readHeader(dataInput, headerSizeOverride, imageDataSize, offsetIntoFile);
            readPixels(dataInput, offsetIntoFile);
        }
        finally
        {
            palette = null;
        }
    }

    /** Creates an empty instance; used by isDIB to check a header without reading pixel data. */
    private DeviceIndependentBitmap()
    {
        super();
    }

    public boolean isValidBitmap()
    {
        return (pixelData != null);
    }

    /** Returns an <code>Image</code> object (created using this class's color model and size) that represents the image in the DIB. This method creates the <code>Image</code>
        object if it doesn't already exist. You can call the <code>Image.flush</code> method to release the resources used by this object and reclaim that memory.  */
    public Image getImage()
    {
        if(!isValidBitmap())
        {
            return null;
        }
        if(image == null)
        {
            image = createImage(width, height, getColourModel(), pixelData);
        }
        return image;
    }

    /** Returns the bitmap's width in pixels. */
    public int getWidth()
    {
        return width;
    }

    /** Returns the bitmap's height in pixels. */
    public int getHeight()
    {
        return height;
    }

    /** Returns a boolean indicating whether this DIB is top-down (true) or bottom-up (false). */
    public boolean isTopDownDIB()
    {
        return topDown;
    }

    /** Returns the resolution of this DIB, in pixels per inch of width and height. The value of the <code>Dimension.width</code> element is the x-resolution and the value of the
        <code>Dimension.height</code> element is the y-resolution. If the data stream does not contain resolution data, this method returns a null reference. */
    public Dimension getResolution()
    {
        if((resolutionX == 0) && (resolutionY == 0))
        {
            return null;
        }
        // resolutionX and resolutionY were converted to pixels per inch when the header was read.
        if(resolution == null)
        {
            resolution = new Dimension(resolutionX, resolutionY);
        }
        return resolution;
    }

    /** Returns the number of bits per pixel in this image. */
    public int getNBitsPerPixel()
    {
        return bitsPerPixel;
    }

    /** Returns the <code>ColorModel</code> object used with the image in this object. If the <code>ColorModel</code> object has not been previously created, this method
        creates a default RGB <code>ColorModel</code>, which is returned. */
    public ColorModel getColourModel()
    {
        if(colourModel == null)
        {
            colourModel = ColorModel.getRGBdefault();
        }
        return colourModel;
    }

    /** Returns the pixel data. */
    public int[] getPixelData()
    {
        return pixelData;
    }

    /** Creates an image using the specified parameters. */
    public static Image createImage(int iWidth, int iHeight, ColorModel colourModel, int[] iPixelData)
    {
        MemoryImageSource imageSource =
            new MemoryImageSource(iWidth, iHeight, colourModel, iPixelData, 0, iWidth);
        return Toolkit.getDefaultToolkit().createImage(imageSource);
    }

    /** Reads the DIB header data from the specified stream, and sets the corresponding instance variables based on the values contained in the header. The method presumes
        the input stream has been positioned at the beginning of the DIB header. */
    private void readHeader(LittleEndianDataInputStream dataInput, int headerOffset, int imageDataSize, int offsetIntoFile) throws IOException
    {
        int      headerSize;
        int      numColours              = 0;

        if(headerOffset >= 0)
        {
            dataInput.seek(headerOffset);
        }
        else
        {
            headerOffset = dataInput.getCurByteN();
        }
        headerSize = dataInput.readInt32s();
        if(imageDataSize!= -1)
        {
            headerSize = imageDataSize;
        }
        if((headerSize > 0) && (headerSize <= MAX_HEADER_SIZE))
        {
            // A 12 byte header is the OS/2 format with 16-bit dimensions.
            if(headerSize == 12)
            {
                width = dataInput.readInt16u();
                height = dataInput.readInt16s(); // Height may be negative!
            }
            else
            {
                width = dataInput.readInt32s();
                height = dataInput.readInt32s(); // Height may be negative!
            }
            // Check for invalid width or height.
            if (width > 0 && height != 0)
            {
                // The image rows are stored from bottom right to top left by default. This will cause the image to be upside down if drawn directly.
                // If the height is negative then the rows are stored in them natural order - but because we do not know if this is the case until we have read the fifth entry of the header we need to choose.
                firstRow = height-1;
                rowStep = -1;
                if (height < 0)
                {
                    // Bitmap is a top-down format.
                    topDown = true;
                    height = -height;
                    firstRow = 0;
                    rowStep = 1;
                }
                int numPlanes = dataInput.readInt16u();
                if(numPlanes != 1)
                {
                    throw new IOException("Unsupported number of planes: " + numPlanes );
                }
                // Read the bits per pixel.
                bitsPerPixel = dataInput.readInt16u();
                // OS2 bitmap files do not have the remaining fields.
                compression =  0;
                if(headerSize > 12)
                {
                    compression = dataInput.readInt32s();

                    // Discard image size.
                    dataInput.readInt32s();

                    int                  xPelsMeter         = dataInput.readInt32s();
                    int                  yPelsMeter         = dataInput.readInt32s();
                    numColours = dataInput.readInt32s();

                    // Discard special colours.
                    dataInput.readInt32s();

                    // Headers of 52 bytes or more hold the RGB masks themselves.
                    if((compression == COMPRESSION_BITFIELDS) && (headerSize >= 52))
                    {
                        redMask = dataInput.readInt32s();
                        greenMask = dataInput.readInt32s();
                        blueMask = dataInput.readInt32s();
                    }

                    // We have the x and y resolutions in pixels per metre, which we need to convert to pixels per inch (dpi).
                    resolutionX = Math.round(xPelsMeter/INCHES_PER_METRE);
                    resolutionY = Math.round(yPelsMeter/INCHES_PER_METRE);
                }
                // Default or validate the number of palette indexes.
                if (bitsPerPixel <= 8)
                {
                    if(numColours == 0)
                    {
                        numColours = (1 << bitsPerPixel);
                    }
                    else if(numColours > (1 << bitsPerPixel))
                    {
                        throw new IOException("Invalid number of indexes: " + numColours);
                    }
                }
                else
                {
                    if(numColours != 0)
                    {
                        throw new IOException("Non-zero number of indexes: " + numColours);
                    }
                }
                // Skip the rest of the header in case its size is different from expected.
                dataInput.seek(headerOffset + headerSize);

                {

                    // If the pixel data starts within the header there is no colour table, so use a default palette.
                    if(offsetIntoFile >=0 && offsetIntoFile <= (headerOffset + headerSize))
                    {
                        // masks will be set to zero but we need to know number of indexes
                        if (bitsPerPixel <= 8)
                        {
                            palette = defaultPalette(numColours);
                        }
                    }
                    else
                    {
                        // Read the RGB masks if required.
                        if((compression == COMPRESSION_BITFIELDS) && (headerSize < 52))
                        {
                            // Should only enter here for 16 or 32 bpp images.
                            redMask = dataInput.readInt32s();
                            greenMask = dataInput.readInt32s();
                            blueMask = dataInput.readInt32s();
                        }
                        // Read the indexes if required.
                        if(numColours > 0)
                        {
                            palette = readColourTable(dataInput, numColours, headerSize > 12 ? 4 : 3);
                        }
                    }

                }

                // Check if we support loading this dib.
                switch(bitsPerPixel)
                {
                    case 16:
                        if(compression == COMPRESSION_RGB)
                        {
                            redMask = 0x7C00; // 5 most significant bits in word.
                            greenMask = 0x03E0; // Next 5 most significant bits in word.
                            blueMask = 0x001F; // Least significant 5 bits in word.
                        }
                        break;
                    case 32:
                        if(compression == COMPRESSION_RGB)
                        {
                            redMask = 0x00FF0000; // 8 bits of red.
                            greenMask = 0x0000FF00; // 8 bits of green.
                            blueMask = 0x000000FF; // 8 bits of blue.
                        }
                    case 1:
                    case 2:
                    case 4:
                    case 8:
                    case 24:
                        break;
                    default:
                    {
                        throwUnsupported(bitsPerPixel, compression);
                        return;
                    }
                }
                switch(compression)
                {
                    case COMPRESSION_RGB:
                        break;
                    case COMPRESSION_RLE8:
                    {
                        if(bitsPerPixel != 8)
                        {
                            throwUnsupported(bitsPerPixel, compression);
                            return;
                        }
                        break;
                    }
                    case COMPRESSION_RLE4:
                    {
                        if(bitsPerPixel != 4)
                        {
                            throwUnsupported(bitsPerPixel, compression);
                            return;
                        }
                        break;
                    }
                    case COMPRESSION_BITFIELDS:
                    {
                        if((bitsPerPixel == 16) || (bitsPerPixel == 32))
                        {
                            break;
                        }
                    }
                    default:
                    {
                        throwUnsupported(bitsPerPixel, compression);
                        return;
                    }
                }
            }
            else
            {
                throw new IOException("Invalid image width (" + width + ")" + " or height (" + height + ").");
            }
        }
        else
        {
            throw new IOException("Invalid image header, header size: " + headerSize);
        }
    }

    /** Reads the pixel data for the DIB, advancing the current position of the end of the data stream. This method presumes the input stream is currently positioned at the
        beginning of the pixel data. */
    private void readPixels(LittleEndianDataInputStream dataInput, int pixelOffset) throws IOException
    {
        if(pixelOffset >= 0)
        {
            dataInput.seek(pixelOffset);
        }
        int[] localPixelData = null;
        try
        {
            localPixelData = new int[width * height];
        }
        catch (OutOfMemoryError e)
        {
          throw new IOException("OutOfMemoryError, ImageWidth:" + width + ", ImageHeight:" + height);
        }
        // Read the pixel data.
        switch(bitsPerPixel)
        {
            case 1:
                readPackedPixels1(dataInput, firstRow, rowStep, width, height, localPixelData, palette);
                break;
            case 2:
                readPackedPixels2(dataInput, firstRow, rowStep, width, height, localPixelData, palette);
                break;
            case 4:
                if (compression == COMPRESSION_RLE4)
                {
                    readRle4(dataInput, width, height, localPixelData, palette);
                }
                else
                {
                    readPackedPixels4(dataInput, firstRow, rowStep, width, height, localPixelData, palette);
                }
                break;
            case 8:
                if (compression == COMPRESSION_RLE8)
                {
                    readRle8(dataInput, width, height, localPixelData, palette);
                }
                else
                {
                    readPaletted8(dataInput, firstRow, rowStep, width, height, localPixelData, palette);
                }
                break;
            case 16:
                readBitfields16(dataInput, firstRow, rowStep, width, height, redMask, greenMask, blueMask, localPixelData);
                break;
            case 24:
                readRgb24(dataInput, firstRow, rowStep, width, height, localPixelData);
                break;
            case 32:
                readBitfields32(dataInput, firstRow, rowStep, width, height, redMask, greenMask, blueMask, localPixelData);
                break;
        }
        pixelData = localPixelData;
    }

    /** Throws an <code>IOException</code>, indicating that the DIB is of an unsupported image type. */
    private static void throwUnsupported(int bitsPerPixel, int compression) throws IOException
    {
        throw new IOException("Unimplemented DIB type: " + bitsPerPixel + " bits/pixel, compression = " + compression);
    }

    /** Reads the specified number of RGBQUAD indexes from the specified stream. */
    private static int[] readColourTable(LittleEndianDataInputStream dataInput, int numColours, int rgbQuadSize) throws IOException
    {

        int[] localColourTable = null;
        int  red, green, blue;

        try
        {
            // Read the indexes.
            localColourTable = new int[numColours];

            for(int i = 0; i < numColours; i++)
            {
                // RGBQUADs are presented in the file as BGR0 values (which looks like RGBX in little-endian form).
                blue = dataInput.readInt8u();
                green = dataInput.readInt8u();
                red = dataInput.readInt8u();

                if(rgbQuadSize == 4)
                {
                    dataInput.readInt8u();  // Skip reserved byte.
                }
                // Entry is stored.
                localColourTable[i] = 0xFF000000 | (red << 16) | (green << 8) | blue;
            }
        }
        catch(OutOfMemoryError e)
        {
            throw new IOException("OutOfMemoryError, ColoursInTable:" + numColours);
        }
        return localColourTable;
    }

    /** Returns the default palette for the specified number of colours. If the requested palette is unknown this returns null */
    private static int[] defaultPalette(int numColours)
    {
        int[] localColourTable = null;


        switch (numColours)
        {
            case 2:
                localColourTable = PALETTE_1BPP;
                break;
            case 4:
                localColourTable = PALETTE_2BPP;
                break;
            case 16:
                localColourTable = PALETTE_4BPP;
                break;
            case 256:
                localColourTable = PALETTE_8BPP;
                break;
        }
        return localColourTable;
    }

    /** Reads into a 32-bit image array, which is specified by the width, height, and pixels array parameters, using the specified 1 bit-per-pixel RGB
        color map in the packed pixel data. */
    private static void readPackedPixels1(LittleEndianDataInputStream dataInput, int firstRow, int rowStep, int width, int height, int[] pixelData, int[] colourTable) throws IOException
    {
        // A byte is stored as a set of packed 1 bit-per-pixel indexes. The most significant bits are aligned on the left side of the image.
        // Scanlines are stored on 32-bit boundaries with padding zero bytes.
        int paddingBytes = scanlineStride(width, 1) - unpaddedRowBytes(width, 1);

        SubByteDataInputStream subByteStream = new SubByteDataInputStream(dataInput, 1);

        // Rows are written starting at firstRow and moving by rowStep.
        int pixelRow = firstRow * width;
        for(int row = 0; row < height; row++)
        {
            for(int col = 0; col < width; col++)
            {
                pixelData[pixelRow + col] = paletteColour(colourTable, subByteStream.readUnsignedSubByte());
            }
            subByteStream.ignoreRemainingSubBytes();
            for(int i = 0; i < paddingBytes; i++)   // Consume padding bytes.
            {
                subByteStream.readUnsignedByte();
            }
            pixelRow += (rowStep * width);
        }
    }

    /** Reads into a 32-bit image array, which is specified by the width, height, and pixels array parameters, using the specified 2 bit-per-pixel RGB
        color map in the packed pixel data. */
    private static void readPackedPixels2(LittleEndianDataInputStream dataInput, int firstRow, int rowStep, int width, int height, int[] pixelData, int[] colourTable) throws IOException
    {
        // A byte is stored as a set of packed 2 bit-per-pixel indexes. The most significant bits are aligned on the left side of the image.
        // Scanlines are stored on 32-bit boundaries with padding zero bytes.
        int paddingBytes = scanlineStride(width, 2) - unpaddedRowBytes(width, 2);

        SubByteDataInputStream subByteStream = new SubByteDataInputStream(dataInput, 2);

        // Rows are written starting at firstRow and moving by rowStep.
        int pixelRow = firstRow * width;
        for(int row = 0; row < height; row++)
        {
            for(int col = 0; col < width; col++)
            {
                pixelData[pixelRow + col] = paletteColour(colourTable, subByteStream.readUnsignedSubByte());
            }
            subByteStream.ignoreRemainingSubBytes();
            for(int i = 0; i < paddingBytes; i++)   // Consume padding bytes.
            {
                subByteStream.readUnsignedByte();
            }
            pixelRow += (rowStep * width);
        }
    }

    /** Reads into a 32-bit image array, which is specified by the width, height, and pixels array parameters, using the specified 4 bit-per-pixel RGB
        color map in the packed pixel data. */
    private static void readPackedPixels4(LittleEndianDataInputStream dataInput, int firstRow, int rowStep, int width, int height, int[] pixelData, int[] colourTable) throws IOException
    {
        // A byte is stored as a set of packed 4 bit-per-pixel indexes. The high-order 4 bits come first.
        // Scanlines are stored on 32-bit boundaries with padding zero bytes.
        int paddingBytes = scanlineStride(width, 4) - unpaddedRowBytes(width, 4);

        SubByteDataInputStream subByteStream = new SubByteDataInputStream(dataInput, 4);

        // Rows are written starting at firstRow and moving by rowStep.
        int pixelRow = firstRow * width;
        for(int row = 0; row < height; row++)
        {
            for(int col = 0; col < width; col++)
            {
                pixelData[pixelRow + col] = paletteColour(colourTable, subByteStream.readUnsignedSubByte());
            }
            subByteStream.ignoreRemainingSubBytes();
            for(int i = 0; i < paddingBytes; i++)   // Consume padding bytes.
            {
                subByteStream.readUnsignedByte();
            }
            pixelRow += (rowStep * width);
        }
    }

    /** Decodes run-length encoded pixels, which are specified by the width and height parameters, using the specified 4 bit-per-pixel RGB
        color map. The data stream should be positioned at the beginning of the pixel data. */
    // Each pair starts with a count byte. A non-zero count is followed by a byte holding two 4-bit indexes which are drawn alternately.
    // A zero count is an escape: 0 ends the line, 1 ends the bitmap, 2 is a delta, and any other value is a number of absolute
    // 4-bit indexes padded to a 16-bit boundary.
    private static void readRle4(LittleEndianDataInputStream dataInput, int width, int height, int[] pixelData, int[] colourTable) throws IOException
    {
        SubByteDataInputStream subByteStream = new SubByteDataInputStream(dataInput, 4);
        int dx = 0;
        int dy = (height - 1) * width;
        int word;
        int length;
        int middleColour;
        while (true)
        {
            // Each RLE pair is stored as two separate bytes..
            middleColour = subByteStream.readUnsignedByte();
            if (middleColour==0)
            {
                word = subByteStream.readUnsignedByte();
                switch(word)
                {
                    case 0:
                        dx = 0;
                        dy-= width;
                        continue;
                    case 1:
                        return;
                    case 2:
                        dx += subByteStream.readUnsignedByte();
                        dy -= (subByteStream.readUnsignedByte() * width);
                        continue;
                }
                length = word;
                for(int i = 0; i < length; i++)
                {
                    setPixel(pixelData, dx++, dy, paletteColour(colourTable, subByteStream.readUnsignedSubByte()), width);
                }
                subByteStream.ignoreRemainingSubBytes();
                if ((length % 4 == 1) || (length % 4 == 2))
                {
                    subByteStream.readUnsignedByte(); // ignore extra byte
                }
                continue;
            }

            //The second byte of the pair is the 4 bit-per-pixel indexes of the two pixels to be drawn, consecutively, starting with the most significant 4 bits.
            final int color1 = paletteColour(colourTable, subByteStream.readUnsignedSubByte());
            final int color2 = paletteColour(colourTable, subByteStream.readUnsignedSubByte());
            int length2 = middleColour / 2;
            for (int i = 0; i < length2; i++)
            {
                setPixel(pixelData, dx++, dy, color1, width);
                setPixel(pixelData, dx++, dy, color2, width);
            }
            if (middleColour % 2 == 1)
            {
                //Write the last pixel
                setPixel(pixelData, dx++, dy, color1, width);
            }
        }
    }


    /** Reads into a 32-bit color image array, which is specified by the width, height, and pixels array parameters, using the specified 8 bit-per-pixel RGB
        color map in the packed pixel data. */
    private static void readPaletted8(LittleEndianDataInputStream dataInput, int firstRow, int rowStep, int width, int height, int[] pixelData, int[] colourTable) throws IOException
    {
        int paddingBytes = scanlineStride(width, 8) - unpaddedRowBytes(width, 8);

        // Rows are written starting at firstRow and moving by rowStep.
        int pixelRow = firstRow * width;
        for(int row = 0; row < height; row++)
        {
            for(int col = 0; col < width; col++)
            {
                int index = dataInput.readInt8u();
                pixelData[pixelRow + col] = paletteColour(colourTable, index);
            }
            for(int i = 0; i < paddingBytes; i++)   // Consume padding bytes.
            {
                dataInput.readInt8u();
            }
            pixelRow += (rowStep * width);
        }
    }

    /** Decodes run-length encoded pixels, which are specified by the width and height parameters, using the specified 8 bit-per-pixel RGB
      color map. The pixels are represented in two ways. If the first byte of a pair is 0, then the second byte is an escape code.
      If the first byte is not zero, then it is a count of the number of adjacent pixels that are all the color of the pixel represented by, the second byte.
      The data stream should be positioned at the beginning of the pixel data. */
    private static void readRle8(LittleEndianDataInputStream dataInput, int width, int height, int[] pixelData, int[] colourTable) throws IOException
    {
        int dx = 0;
        int dy = (height - 1) * width;

        int word;
        int length;
        int  middleColour;

        while(true)
        {
            middleColour = dataInput.readInt8u();
            word = dataInput.readInt8u();
            if(middleColour == 0)
            {
                switch (word)
                {
                    case 0:
                        dx = 0;
                        dy -= width;
                        continue;
                    case 1:
                        return;
                    case 2:
                        dx += dataInput.readInt8u();
                        dy -= (dataInput.readInt8u() * width);
                        continue;
                }
                length = word;
                for (int i = 0; i < length; i++)
                {
                    setPixel(pixelData, dx++, dy, paletteColour(colourTable, dataInput.readInt8u()), width);
                }
                if (length % 2 > 0)
                {
                    dataInput.readInt8u();
                }
            }
            else
            {
                int colour = paletteColour(colourTable, word);
                length = middleColour;
                for (int i=0; i<length; i++)
                {
                    setPixel(pixelData, dx++, dy, colour, width);
                }
            }
        }
    }

    /** Reads into a 32-bit color image array, which is specified by the width, height, and pixels array parameters, from 16-bit pixels.
        The masks corresponding to the red, green, and blue color components in the 2-byte DIB pixels must be specified. */
    private static void readBitfields16(LittleEndianDataInputStream dataInput, int firstRow, int rowStep, int width, int height, int redMask, int greenMask, int blueMask, int[] pixelData) throws IOException
    {
        int paddingBytes = scanlineStride(width, 16) - unpaddedRowBytes(width, 16);

        // Save the number of bits to shift red, green, and blue to convert to 8 bit per colour space.
        int redShift = trailingZeroBits(redMask);
        int greenShift = trailingZeroBits(greenMask);
        int blueShift = trailingZeroBits(blueMask);

        int redBits = countSetBits(redMask);
        int greenBits = countSetBits(greenMask);
        int blueBits = countSetBits(blueMask);

        // Rows are written starting at firstRow and moving by rowStep.
        int pixelRow = firstRow * width;
        for(int row = 0; row < height; row++)
        {
            for(int col = 0; col < width; col++)
            {
                int pixel = dataInput.readInt16u();
                // Descale each colour value and assign it to the pixel.
                int colour = 0xFF000000;   // Reserved byte.
                colour |= ((pixel & redMask) >> redShift) << (24 - redBits);
                colour |= ((pixel & greenMask) >> greenShift) << (16 - greenBits);
                colour |= ((pixel & blueMask) >> blueShift) << (8 - blueBits);

                pixelData[pixelRow + col] = colour;
            }
            for(int i = 0; i < paddingBytes; i++)   // Consume padding bytes.
            {
                dataInput.readInt8u();
            }
            pixelRow += (rowStep * width);
        }
    }

    /** Reads uncompressed 24-bit RGB data from the specified data source into an image represented in the specified integer array. The pixel data is read
        as a set of blue, green, and red bytes. */
    private static void readRgb24(LittleEndianDataInputStream dataInput, int firstRow, int rowStep, int width, int height, int[] pixelData) throws IOException
    {
        // BYTEs are stored in order of BLUE then GREEN then RED vales.
        // Scanlines are stored on 32-bit boundaries with padding zero bytes.
        int bytesPerScanLine = scanlineStride(width, 24);

        byte[] scanLineBuffer = null;
        try
        {
            scanLineBuffer = new byte[bytesPerScanLine];

            // Rows are written starting at firstRow and moving by rowStep.
            int pixelRow = firstRow * width;
            for(int row = 0; row < height; row++)
            {
                // Read in the full scan line including padding bytes.
                dataInput.readFully(scanLineBuffer);

                int scanLineOffset = 0;
                for(int col = 0; col < width; col++)
                {
                    int colour = 0xFF000000;
                    colour |= ((int)scanLineBuffer[scanLineOffset + 0] & 0x00FF);
                    colour |= (((int)scanLineBuffer[scanLineOffset + 1] & 0x00FF) << 8);
                    colour |= (((int)scanLineBuffer[scanLineOffset + 2] & 0x00FF) << 16);
                    scanLineOffset += 3;

                    pixelData[pixelRow + col] = colour;
                }
                pixelRow += (rowStep * width);
            }
        }
        catch (OutOfMemoryError e)
        {
           throw new IOException("OutOfMemoryError, BytesPerScanLine:" + bytesPerScanLine);
        }
    }

    private static void readBitfields32(LittleEndianDataInputStream dataInput, int firstRow, int rowStep, int width, int height, int redMask, int greenMask, int blueMask, int[] pixelData) throws IOException
    {
        // Save the number of bits to shift red, green, and blue to convert to 8 bit per colour space.
        int redShift = trailingZeroBits(redMask);
        int greenShift = trailingZeroBits(greenMask);
        int blueShift = trailingZeroBits(blueMask);

        int redBits = countSetBits(redMask);
        int greenBits = countSetBits(greenMask);
        int blueBits = countSetBits(blueMask);

        // Rows are written starting at firstRow and moving by rowStep.
        int pixelRow = firstRow * width;
        for(int row = 0; row < height; row++)
        {
            for(int col = 0; col < width; col++)
            {
                int pixel = dataInput.readInt32s();
                int colour = 0xFF000000;   // Reserved byte.
                colour |= limitTo8Bits((pixel & redMask)   >>> redShift,   redBits)   << 16;
                colour |= limitTo8Bits((pixel & greenMask) >>> greenShift, greenBits) << 8;
                colour |= limitTo8Bits((pixel & blueMask)  >>> blueShift,  blueBits);
                pixelData[pixelRow + col] = colour;
            }
            pixelRow += (rowStep * width);
        }
    }

    /** Reduces a colour value of the specified number of bits to at most 8 bits. */
    private static int limitTo8Bits(int value, int bits)
    {
        return (bits > 8) ? (value >>> (bits - 8)) : value;
    }

    /** Sets pixel value to color value at the (x, y) coordinate. */
    private static void setPixel(int[] pixelData, int dx, int dy, int colour, int width)
    {
        // Corrupt images may reference pixels outside the bitmap, so don't assume that the pixel coordinate is valid.
        if (dx < width && dy >= 0)
        {
            pixelData[dy+dx] = colour;
        }
    }

    /** Returns the colour at the specified palette index, throwing an <code>IOException</code> if the index is outside the palette. */
    private static int paletteColour(int[] colourTable, int index) throws IOException
    {
        if (colourTable == null || index < 0 || index >= colourTable.length)
        {
            throw new IOException("Invalid colour index: " + index);
        }
        return colourTable[index];
    }

    /** Every row of pixels takes up a number of bytes that is a multiple of 4. For example, every row in a 400x100 image with 24 bits-per-pixel contains 1200 bytes. Every
        row in a 201x100 image with 24 bits-per-pixel contains 604 bytes, some of which are extra padding bytes.*/
    private static int scanlineStride(int width, int bitsPerPixel)
    {
        return ((((width * bitsPerPixel) + 31) / 32) * 4);
    }

    /** Every row of pixels takes up a number of bytes that is not necessarily a multiple of 4. This number is used for reading rows without padding. */
    private static int unpaddedRowBytes(int width, int bitsPerPixel)
    {
        return ((width * bitsPerPixel) + 7) / 8;
    }

    /** Returns a count of the number of contiguous low-order bits set to zero (0) in the <code>int</code> passed in. */
    private static int trailingZeroBits(int iValue)
    {
        int nBits = 0;
        if(iValue != 0)
        {
            while((iValue & 1) == 0)
            {
                iValue >>= 1;
                nBits++;
            }
        }
        return nBits;
    }

    /** Returns a count of the number of bits set to one (1) in the <code>int</code> passed in. */
    private static int countSetBits(int iValue)
    {
        int nBits = 0;
        for(int i=0; i<32;i++)
        {
            if((iValue & 1) == 1)
            {
                nBits++;
            }
            iValue >>= 1;
        }
        return nBits;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("DeviceIndependentBitmap [width=");
        buffer.append(width);
        buffer.append(", height=");
        buffer.append(height);
        if (resolution != null)
        {
            buffer.append(", resolution=");
            buffer.append(resolution);
        }
        buffer.append(", bitsPerPixel=");
        buffer.append(bitsPerPixel);
        buffer.append(", compression=");
        buffer.append(compression);
        buffer.append("]");
        return buffer.toString();
    }
}

package com.dranetor.reports.common.quantizer;

import com.dranetor.reports.common.RasterImage;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Color quantization using an octree.
 * <p><b>Note:</b> there are supposed to be three types of nodes that live in the octree.
 * a normal parent node, a leaf node, and a reducible node. However, if we
 * keep pointers to the reducible nodes at each level in the tree as they
 * occur, we will never have to deal with parent nodes during reduction. We
 * will, rather, work solely with leaves (which are OctreeNode objects that
 * didn't get culled during pruning) and reducible nodes.
 */
public
class OctreeQuantizer implements ImageQuantizer {

    protected static final byte channelBits = 3;
    protected static final byte levelBits = 3;
    protected static final int octantCount = 8;
    protected static final int levelCount = 9;

    protected NodeSlot root;
    protected OctreeNode[] levelHeads = new OctreeNode[levelCount];

    /**
     * Array bitMasks is used to grab each bit in an 8-bit image individually, 
     * loaded with the proper values to grab the bit of interest.
     */
    protected final int[] bitMasks = { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };

    protected int leafCount;
    protected int maxColors;
    protected int colorBits;
    private int requestedColorBits;
    private int requestedMaxColors;
    protected int paletteSize;
    protected int[] palette;
    protected int[] pixels;
    protected int width;
    protected int height;

    //**************************************************************************
    //* Constructors
    //**************************************************************************

    /**
     * Construct the octree quantizer for the given number of colour bits,
     * which must be 1, 4 or 8.
     */
    public OctreeQuantizer(int reducedColors) {
        root = new NodeSlot();
        // Only entries 0..reducedColors are cleared, which needs reducedColors < levelCount. A
        // value such as 9 would throw ArrayIndexOutOfBoundsException here before the switch
        // rejects it.
        for (int i = 0; i <= reducedColors; i++) {
            levelHeads[i] = null;
        }
        switch (reducedColors) {
            case 1:
                maxColors = 2;
                break;
            case 4:
                maxColors = 16;
                break;
            case 8:
                maxColors = 256;
                break;
            default:
                throw new IllegalArgumentException("Invalid number of colour bits");
        }
        leafCount = 0;
        this.colorBits = reducedColors;
        requestedColorBits = reducedColors;
        requestedMaxColors = maxColors;

        pixels = null;
        height = 0;
        width = 0;
    }

    /**
     * Return the leaf count.
     *
     */
    protected int getLeafCount() {
        return leafCount;
    }

    /**
     * Quantize a bitmap image
     *
     * @param image Image object to quantize
     *
     */
    public void quantizeImage(Image image) throws InterruptedException {
        height = image.getHeight(null);
        width = image.getWidth(null);
        pixels = new int[height * width];
        (new PixelGrabber(image, 0, 0, width, height, pixels, 0, width)).grabPixels();
        insertPixels(pixels, width, height);
    }   // quantizeImage

    public void quantizeRaster(RasterImage rasterImage) {
        if (rasterImage == null)
            throw new NullPointerException();
        Dimension pixelSize = rasterImage.getPixelSize();
        height = (int) pixelSize.getHeight();
        width = (int) pixelSize.getWidth();
        pixels = rasterImage.getPixelData();

        insertPixels(pixels, width, height);
    }

    /**
     * Resets the octree leaving everything empty except the
     * color bits and max colors.
     *
     */
    public void reset() {
        palette = null;
        paletteSize = 0;
        leafCount = 0;
        root = new NodeSlot();
        colorBits = requestedColorBits;
        maxColors = requestedMaxColors;
        for (int i = 0; i <= colorBits; i++) {
            levelHeads[i] = null;
        }
    }

    /**
     * Do the actual work of parsing raw pixels.
     * Take a series of RGB values contained in a Java int array
     * and process every third pixel of every third row.
     *
     * @param pixelData The internal Java format pixel array
     * @param imageWidth The scanwidth of the image
     * @param imageHeight The depth of the image
     */
    protected void insertPixels(int[] pixelData, int imageWidth, int imageHeight) {
        int j;
        int c = 0;
        // Only every third column of every third row is inserted. The pixel writers depend on this
        // stride. When a pixel is unsampled they step back to a row and column that are multiples
        // of 3.
        for (int y = 0; y < imageHeight; y += 3) {
            for (int x = 0; x < imageWidth; x += 3) {
                j = (y * imageWidth) + x;
                c = pixelData[j];
                insertColor(this.root, c >> 16 & 0xFF, c >> 8 & 0xFF, c & 0xFF, this.colorBits, 0);
                // The leaf count is brought back to maxColors or fewer after each insertion. The
                // tree can therefore never hold more colors than the palette has slots.
                while (leafCount > maxColors)
                    reduceLevel(colorBits);
            }
        }
        // After sampling, the output depth is shrunk to fit the surviving leaves. Up to 2 leaves
        // gives a 1-bit image and up to 16 gives a 4-bit image. These settings change how write
        // and writeFile pack pixels and how long the palette is.
        if (leafCount <= 2) {
            colorBits = 1;
            maxColors = 2;
        }
        else if (leafCount <= 16) {
            colorBits = 4;
            maxColors = 16;
        }
    }

    /**
     * Map a particular color to a particular octant at a particular
     * level.
     *
     * @param redIntensity The raw red component
     * @param greenIntensity The raw green component
     * @param blueIntensity The raw blue component
     * @param level The level to map this
     * @return A color mapped to a particular octant
     */
    protected int colorIndex(int redIntensity, int greenIntensity, int blueIntensity, int level) {
        int intensity;
        int mask = 7 - level;
        intensity = ((redIntensity & bitMasks[level]) >> mask) << 2;
        intensity |= ((greenIntensity & bitMasks[level]) >> mask) << 1;
        intensity |= (blueIntensity & bitMasks[level]) >> mask;
        return intensity;
    }   // colorIndex

    //**************************************************************************
    //* Recursive insertion
    //**************************************************************************

    /**
     * Insert a color into node at level. Initially this is
     * called with the root node and level 0. If the slot holds
     * a leaf, the color is added to its running totals; otherwise
     * the routine descends into the matching child slot.
     *
     * @param nodeSlot The current nodeSlot
     * @param redIntensity Red component of current node
     * @param greenIntensity Green component of current node
     * @param blueIntensity Blue component of current node
     * @param leafLevel Level at which we want to find a leafNode
     * @param level Current level in the octree
     */
    protected void insertColor(NodeSlot nodeSlot, int redIntensity, int greenIntensity,
                               int blueIntensity, int leafLevel, int level) {
        int index;   //child index: which of 8 child slots to descend
        //if we're at a non-existent node, create one
        if (nodeSlot.node == null) {
            nodeSlot.node = createNode(level, leafLevel);
        }
        //if nothing could be created, bail out
        if (nodeSlot.node == null) {
            return;
        }
        if (nodeSlot.node.leaf) {
            // Update color average information in leaf
            ++nodeSlot.node.pixelCount;
            nodeSlot.node.greenSum += greenIntensity;
            nodeSlot.node.blueSum += blueIntensity;
            nodeSlot.node.redSum += redIntensity;
        }
        else {
            /* Recurse a level deeper */
            index = colorIndex(redIntensity, greenIntensity, blueIntensity, level);
            insertColor(nodeSlot.node.getChild(index), redIntensity, greenIntensity, blueIntensity,
                    leafLevel, level + 1);
        }
    }   // insertColor

    //**************************************************************************
    //* Leaf and reducible allocation
    //**************************************************************************

    /**
     * Allocate a node. The level of the node is checked to see if it
     * should be a leaf or a reducible, we assign a leaf if
     * if level == leafLevel, else reducible.
     *
     * @param level The level where we are to add a node
     * @param leafLevel The level at which we want a leaf
     */
    protected OctreeNode createNode(int level, int leafLevel) {
        OctreeNode node;   //new node to return
        node = new OctreeNode();
        // Only nodes at leafLevel count toward leafCount. Every other node is pushed onto the head
        // of its level's reducible list, so the most recent node is reduced first.
        node.leaf = (level == leafLevel) ? true : false;
        if (node.leaf) {
            ++leafCount;
        }
        else {
            //thread this as a potential reducible node on the correct level
            node.nextReducible = levelHeads[level];
            levelHeads[level] = node;
        }
        return node;
    }

    //**************************************************************************
    //* Reduction
    //**************************************************************************

    /**
     * Reduce the number of leaves by one reducible node.
     * This routine takes the most recently added reducible node on the
     * deepest non-empty level above <I>leafLevel</I>, merges the color
     * totals of all its children into it and turns it into a leaf.
     *
     * @param leafLevel The level at which we want all leaves
     */
    protected void reduceLevel(int leafLevel) {
        OctreeNode node;        //node to cull
        int cindex;             //index in child array
        int level;              //the level we're working with
        int childrenRemoved;    //number of children removed
        int redSum;             //sum of all reds
        int greenSum;           //sum of all greens
        int blueSum;            //sum of all blues
        //descend the tree to find a level to reduce
        for (level = leafLevel - 1; (level > 0) && (levelHeads[level] == null); --level) {
        }
        //remove the highest reducible node from the level we found
        node = levelHeads[level];
        levelHeads[level] = node.nextReducible;
        //coalesce all leaf children of this node, and detach them
        redSum = greenSum = blueSum = 0;
        childrenRemoved = 0;
        for (cindex = 0; cindex < octantCount; ++cindex) {
            if ((node.children[cindex] != null) && (node.children[cindex].node != null)) {
                redSum += node.children[cindex].node.redSum;
                greenSum += node.children[cindex].node.greenSum;
                blueSum += node.children[cindex].node.blueSum;
                node.pixelCount += node.children[cindex].node.pixelCount;
                node.children[cindex].node = null;
                childrenRemoved++;
            }
        }
        ///turn the node into a leaf
        node.leaf = true;
        node.redSum = redSum;
        node.greenSum = greenSum;
        node.blueSum = blueSum;
        // The removed children become a single leaf, so the net change is childrenRemoved - 1. For
        // example, merging 3 children lowers leafCount by 2.
        leafCount -= childrenRemoved - 1;
    }   // reduceLevel

    //**************************************************************************
    //* Palette builder
    //**************************************************************************

    /**
     * Create the palette from the octree.
     */
    protected int[] buildPalette() {
        // The palette is built once and cached until reset. Calling write after quantizing again
        // without reset would reuse the old palette and its palette indices.
        if (null != palette)
            return palette;
        palette = new int[maxColors];
        paletteSize = 0;
        if (this.root.node != null)
            collectPalette(this.root.node);
        // Unused palette slots are zero-filled, so the palette always has exactly maxColors
        // entries. This keeps the header's palette size consistent.
        for (int i = paletteSize; i < maxColors; i++)
            palette[i] = 0;
        return palette;
    }

    /**
     * Recurse for leaves and then add colors to the palette as we backtrack.
     */
    protected void collectPalette(OctreeNode node) {
        if (node.leaf) {
            // add the color to the palette list
            node.paletteIndex = paletteSize;
            palette[paletteSize++] = node.averageColor();
        }
        else {
            for (int i = 0; i < octantCount; i++) {
                if ((node.children[i] != null) && (node.children[i].node != null)) {
                    collectPalette(node.children[i].node);
                }
            }
        }
    }

    /**
     * Locate a color in the octree and return the leaf holding it,
     * or null if there is none.
     */
    protected OctreeNode findLeaf(int bits) {
        int level = 0;       //the level we're working with
        int index;           //index into the children
        int mask;            //how we mask out the correct bit we need
        int red, green, blue;
        NodeSlot nodeSlot;   //current OctreeNode we are examining

        if (this.root == null || this.root.node == null)
            return null;

        red = bits >> 16 & 0xFF;
        green = bits >> 8 & 0xFF;
        blue = bits & 0xFF;
        //default to the root
        nodeSlot = this.root;
        // The descent uses the same bit order as colorIndex. It returns null when a sampled path
        // was never created, so the writers move on to another nearby sampled pixel.
        while (!nodeSlot.node.leaf) {
            mask = 0x07 - level;
            index = ((red & this.bitMasks[level]) >> mask) << 2;
            index |= ((green & this.bitMasks[level]) >> mask) << 1;
            index |= (blue & this.bitMasks[level]) >> mask;
            level++;
            nodeSlot = nodeSlot.node.children[index];
            if (nodeSlot == null || nodeSlot.node == null) {
                return null;
            }

        }
        return nodeSlot.node;
    }

    //**************************************************************************
    //* File saving
    //**************************************************************************
    /**
     * Return the quantized image.
     */
    public RasterImage toRasterImage() throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        writeFile(outStream);
        byte[] data = outStream.toByteArray();
        RasterImage rasterImage = null;
        rasterImage = (RasterImage) RasterImage.fromBytes(data);
        try {
            outStream.close();
        } catch (IOException closeEx) {
        }

        return rasterImage;
    }

    /**
     * Return the number of bytes necessary to represent a width.
     */
    int computeStride(int colourBits, int imageWidth) {
        //adding 0.9 rounds a partial byte up
        int lineSize = (int) ((imageWidth * colourBits) / 8.0 + .9);

        if (lineSize % 4 != 0) {
            lineSize = ((lineSize + 3) / 4) * 4;
        }
        return lineSize;
    }

    /**
     * Write out the actual file format info header.
     */
    private void writeInfoHeader(OutputStream outStream) throws IOException {
        BmpFormat.BmpInfoHeader infoHeader = new BmpFormat.BmpInfoHeader();
        //initialize header from registers
        infoHeader.bitCount = (short) colorBits;
        infoHeader.compression = 0;   //no compression
        infoHeader.width = width;
        infoHeader.height = height;
        infoHeader.imageSize = computeStride(colorBits, width) * height;
        infoHeader.write(outStream);
    }

    /**
     * Write out the standard file header.
     */
    private void writeFileHeader(OutputStream outStream) throws IOException {
        BmpFormat.BmpFileHeader fileHeader = new BmpFormat.BmpFileHeader();

        int[] palette = buildPalette();
        int fileHeaderSize = 14;
        int infoHeaderSize = 40;

        int paletteSize = palette.length * 4;
        int lineSize = computeStride(colorBits, width);
        int imageSize = lineSize * height;

        //initialize the header from registers
        fileHeader.dataOffset = fileHeaderSize + infoHeaderSize + paletteSize;
        fileHeader.fileSize = fileHeaderSize + infoHeaderSize + paletteSize + imageSize;
        //write the data
        fileHeader.write(outStream);
    }

    //**************************************************************************
    //* Stream saving
    //**************************************************************************

    /**
     * Writes Octree infomation to <I>outStream</I> without the BMP file header
     */
    public void write(OutputStream outStream) throws IOException {
        int[] palette = buildPalette();
        writeInfoHeader(outStream);
        writePalette(outStream, palette);

        switch (colorBits) {
            case 8:
                writeEightBitPixels(outStream);
                break;
            case 4:
                writeFourBitPixels(outStream);
                break;
            case 1:
                writeOneBitPixels(outStream);
                break;
        }

    }   // write

    /**
     * Writes Octree infomation to <I>outStream</I> in the BMP file format
     */
    public void writeFile(OutputStream outStream) throws IOException {
        int[] palette = buildPalette();
        writeFileHeader(outStream);
        writeInfoHeader(outStream);
        writePalette(outStream, palette);

        switch (colorBits) {
            case 8:
                writeEightBitPixels(outStream);
                break;
            case 4:
                writeFourBitPixels(outStream);
                break;
            case 1:
                writeOneBitPixels(outStream);
                break;
        }

    }   // writeFile

    /**
     * Write out the palette
     */
    protected void writePalette(OutputStream outStream, int[] palette) throws IOException {
        //a single-colour palette is written with an extra black entry
        if (palette.length == 1) {
            outStream.write((byte) palette[0] & 0xFF);
            outStream.write((byte) (palette[0] >> 8) & 0xFF);
            outStream.write((byte) (palette[0] >> 16) & 0xFF);
            outStream.write(0);
            outStream.write(0);
            outStream.write(0);
            outStream.write(0);
            outStream.write(0);
        }
        //write out entire  palette
        for (int i = 0; i < palette.length; i++) {
            outStream.write((byte) palette[i] & 0xFF);
            outStream.write((byte) (palette[i] >> 8) & 0xFF);
            outStream.write((byte) (palette[i] >> 16) & 0xFF);
            outStream.write(0);
        }
    }   // writePalette

    /**
     * Write the image scanlines as 8 bit pixels
     */
    protected void writeEightBitPixels(OutputStream outStream) throws IOException {
        OctreeNode tempNode;           //node with the palette index in it

        //image data must be padded out to four byte boundarys.
        int paddingNeeded;
        // Each 8-bit row holds width bytes, padded up to a multiple of 4. For example, width 5
        // needs 3 padding bytes.
        paddingNeeded = 4 - width % 4;
        if (paddingNeeded == 4) {
            paddingNeeded = 0;
        }


        // BMP rows are stored bottom-up, so the last image row is written first.
        for (int y = height - 1; y >= 0; y--) {
            //write out one complete row of pixels
            for (int x = 0; x < width; x++) {
                //step back towards the nearest sampled pixel until its leaf is found
                tempNode = null;
                int cycleX = 0;
                int cycleY = 0;
                int j = 0;
                while (tempNode == null) {

                    // Each step moves x and y back toward the nearest multiple of 3, the inserted
                    // grid. The loop keeps going until findLeaf matches, which relies on sampled
                    // pixels being present in the tree.
                    j = ((y - cycleY) * width) + x - cycleX;

                    if (((x - cycleX) % 3) != 0) {
                        cycleX++;
                    }
                    if (((y - cycleY) % 3) != 0) {
                        cycleY++;
                    }
                    tempNode = findLeaf(pixels[j]);
                }
                //write out to disk
                outStream.write((byte) tempNode.paletteIndex);
            }
            //add appropriate padding after each scanline
            for (int i = 0; i < paddingNeeded; i++) {
                outStream.write(0);
            }
        }
    }   // writeEightBitPixels

    /**
     *  Save the quantized image as a four bit BMP
     */
    protected void writeFourBitPixels(OutputStream outStream) throws IOException {
        OctreeNode tempNode;           //node with the palette index in it
        byte writeData;

        // go through scanlines
        int paddingNeeded = 3 - ((width - 1) / 2) % 4;
        for (int y = height - 1; y >= 0; y--) {
            // write the width for each row
            for (int x = 0; x < width; x += 2) {
                // how many pixels right at the end
                int pixelCount = width - x;
                if (pixelCount > 2) {
                    pixelCount = 2;
                }
                writeData = 0;
                // doit for each 2-pixels set
                for (int i = 0; i < pixelCount; i++) {
                    int cycleX = 0;
                    int cycleY = 0;
                    int j = 0;
                    tempNode = null;
                    while (tempNode == null) {
                        j = ((y - cycleY) * width) + x + i - cycleX;

                        if (((x + i - cycleX) % 3) != 0) {
                            cycleX++;
                        }
                        if (((y - cycleY) % 3) != 0) {
                            cycleY++;
                        }
                        tempNode = findLeaf(pixels[j]);
                    }
                    //found the match, so add the bits to our 4bit pixel register
                    byte pixelValue = (byte) (tempNode.paletteIndex & 0x0F);
                    // The first pixel of each pair goes in the high nibble and the second in the
                    // low nibble. A trailing odd pixel leaves the low nibble zero.
                    writeData = (byte) (writeData + (pixelValue << (4 - 4 * i)));
                }
                // write the data to disk
                outStream.write(writeData);
            }
            // add padding if necessary
            for (int x = 0; x < paddingNeeded; x++) {
                outStream.write(0);
            }
        }
    }   // writeFourBitPixels

    /**
     * Write a monochrome image in BMP format
     */
    protected void writeOneBitPixels(OutputStream outStream) throws IOException {
        OctreeNode tempNode;           //node with the palette index in it
        byte writeData;

        // go through scanlines
        int paddingNeeded = 3 - ((width - 1) / 8) % 4;
        for (int y = height - 1; y >= 0; y--) {
            // write one width for each row
            for (int x = 0; x < width; x += 8) {
                // how many pixels at the end?
                int middleByteWidth = width - x;

                int pixelCount = 8;

                if (middleByteWidth > 8) {
                    pixelCount = 8;
                } else {
                    pixelCount = middleByteWidth;
                }

                // get ready to write data
                writeData = 0;
                // each byte consists of 8 1bit pixels
                for (int i = 0; i < 8; i++) {
                    if (i < pixelCount) {
                        int cycleX = 0;
                        int cycleY = 0;
                        int j = 0;
                        tempNode = null;
                        while (tempNode == null) {
                            j = ((y - cycleY) * width) + x + i - cycleX;

                            if (((x + i - cycleX) % 3) != 0) {
                                cycleX++;
                            }
                            if (((y - cycleY) % 3) != 0) {
                                cycleY++;
                            }
                            tempNode = findLeaf(pixels[j]);
                        }
                        //Add the pixels to the data byte
                        byte pixelValue = (byte) (tempNode.paletteIndex & 0x01);
                        // The leftmost pixel is stored in the most significant bit. Bits past the
                        // end of the row stay zero.
                        writeData = (byte) (writeData + (pixelValue << (7 - i)));
                    }
                }
                // write the data to disk
                outStream.write(writeData);
            }
            // add padding
            for (int x = 0; x < paddingNeeded; x++) {
                outStream.write(0);
            }
        }
    }   // writeOneBitPixels

    //**************************************************************************
    //* Node classes
    //**************************************************************************

    /**
     * OctreeNode represents a single node in the color tree. It stores all
     * of the accumulated information for its level as running totals,
     * and it maintains an array of references or 'children' to subtrees
     * which may also contain node structures within themselves; this is the
     * basic tree data structure.
     *
     */
    protected final class OctreeNode {
        public boolean leaf;
        public int pixelCount;                //number of pixels accumulated in this node
        public int redSum;                    //accumulated fullprecision red value
        public int greenSum;                  //accumulated fullprecision green value
        public int blueSum;                   //accumulated fullprecision blue value
        public int paletteIndex;              //final palettized value
        public NodeSlot children[];
        public OctreeNode nextReducible;      //next node on reducible list

        public OctreeNode() {
            leaf = true;
            pixelCount = redSum = greenSum = blueSum = paletteIndex = 0;
            children = new NodeSlot[octantCount];
            for (int i = 0; i < octantCount; i++) {
                children[i] = null;
            }
            nextReducible = null;
        }

        /**
         * The average color computation is used here only for leaves. This utility
         * routine calculates the fully-precision average value of accumulated
         * colors.
         */
        public int averageColor() {

            // This is only valid for leaves that have at least one pixel. A pixelCount of 0 throws
            // ArithmeticException.
            return (0
                    + ((redSum / pixelCount) << 16)
                    + ((greenSum / pixelCount) << 8)
                    + ((blueSum / pixelCount) << 0)
            );
        }

        public NodeSlot getChild(int index) {
            if (null == children[index]) {
                children[index] = new NodeSlot();
            }
            return children[index];
        }
    }   // OctreeNode

    /**
     * This is a mutable holder, so a parent's child reference can be filled in or cleared in place
     * during insertion and reduction.
     */
    protected final class NodeSlot {
        OctreeNode node;

        public NodeSlot() {
            node = null;
        }
    }   // NodeSlot
}   // OctreeQuantizer

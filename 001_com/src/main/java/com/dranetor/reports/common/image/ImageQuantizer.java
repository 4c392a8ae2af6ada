package com.dranetor.reports.common.image;

import com.dranetor.reports.common.BitmapImage;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
* Octree colour quantizer that writes Windows bitmaps.
**/
public class ImageQuantizer
  implements IBitmapQuantizer
{

  //BEGIN final constants
  protected static final byte CHANNEL_COUNT = 3;
  /**
   * Only every third pixel in each direction is sampled when building the tree.
   */
  protected static final byte PIXEL_GROUP_SIZE = 3;
  protected static final int OCTANT_COUNT = 8;
  /**
   * Index range for reducibleLists; the constructor clears entries 0..colors, so colors must be
   * below this.
   */
  protected static final int  MAX_LEVELS = 9;
  //END final constants

  //BEGIN inner class PQNode

  //inner class to facilitate doubly-linked pointer tree

  protected final class PQNode {
    QNode qNode;

    public PQNode(){
      this.qNode = null;
    }
  }
  //END inner class

  //BEGIN inner class QNode

  //inner class representing an octtree node
  protected final class QNode {
    public boolean leaf;
    public int pixelCount;
    public int redSum;
    public int greenSum;
    public int blueSum;
    public int paletteIndex;
    public PQNode[] children;
    public QNode nextInList;
    public QNode(){
        this.leaf = true;
        this.pixelCount = 0;
        this.redSum = 0;
        this.greenSum = 0;
        this.blueSum = 0;
        this.paletteIndex = 0;
        this.children = new PQNode[OCTANT_COUNT];
        for (int i = 0; i < ImageQuantizer.OCTANT_COUNT; i++){
            this.children[i] = null;
        }
        this.nextInList = null;
    }

    /**
     * Calculates RRGGBB packed color
     */
    public int getPackedColor(){
        int pixelsPerColorBlock = this.pixelCount;
        int result = 0;
        // Averages each channel over pixelCount, which is nonzero for any leaf that got a pixel;
        // red lands in bits 16-23, green 8-15, blue 0-7.
        result += (this.redSum / pixelsPerColorBlock) << (ImageQuantizer.CHANNEL_COUNT-1) * 8;
        result += (this.greenSum / pixelsPerColorBlock) << (ImageQuantizer.CHANNEL_COUNT-2) * 8;
        result += (this.blueSum / pixelsPerColorBlock) << (ImageQuantizer.CHANNEL_COUNT-3) * 8;
        return result;
    }

    public PQNode getOrCreateChild(int index){
        if (null == this.children[index]){
            this.children[index] = new PQNode();
        }
        return this.children[index];
    }

  }
  //END inner class

  //BEGIN instance variables
  protected PQNode root ;
  protected QNode[] reducibleLists = new QNode[MAX_LEVELS];
  /**
   * Selects the bit for each tree level from the most significant down, e.g. level 0 uses 128.
   */
  protected final int[] bitMasks = {128, 64, 32, 16, 8, 4, 2, 1};
  protected int leafCount; //number of leaf nodes in the octree
  protected int targetColors; //desired number of colors for output
  protected int colorBits; //number of color bits used for quantization, may be 1, 4 or 8
  private final int initialColorBits; //color bits given to the constructor
  protected int paletteIndex; //the index of the next free color palette entry
  protected int[] palette; //the color palette
  protected int[] pixels;
  protected int width;
  protected int height;
  //END instance variables

  //BEGIN ImageQuantizer
  /**
    * Creates an image quantizer
    *
    * @param colors the color bits; such as 1, 4, or 8
    */
  public ImageQuantizer(int colors)
    {
        this.root = new PQNode();
        // This runs before the switch, so a colour bit count of 9 or more fails here with an array
        // index exception rather than the IllegalArgumentException.
        for (int i = 0; i <= colors; i++)
        {
            this.reducibleLists[i] = null;
        }
        switch (colors)
        {
        case 1:
            this.targetColors = 2;
            break;
        case 4:
            this.targetColors = 16;
            break;
        case 8:
            this.targetColors = 256;
            break;
        default:
            throw new IllegalArgumentException("Invalid number of colour bits");
        }
        this.leafCount = 0;
        this.colorBits = colors;
        this.initialColorBits = colors;
        this.pixels = null;
        this.height = 0;
        this.width = 0;
    }
    //END ImageQuantizer

    //START getLeaveCount
    protected int getLeafCount()
    {
        return this.leafCount;
    }
    //END getLeaveCount

    //START quantize
    @Override
    public void quantize(Image image)
    throws InterruptedException
    {
    this.height = image.getHeight(null);
        this.width = image.getWidth(null);
        // PixelGrabber fills this array row by row with scan width equal to the image width.
        this.pixels = new int[this.height * this.width];
        PixelGrabber pixels = new PixelGrabber(image,0,0, this.width,
        this.height, this.pixels, 0, this.width);
        pixels.grabPixels(); //will throw InterruptedException
        this.quantizePixels(this.pixels, this.width, this.height);
    }

    /**
     * @see IBitmapQuantizer#setBitmap(BitmapImage)
     */
    @Override
    public void setBitmap (BitmapImage image) {
        if (image == null)
            throw new NullPointerException ();
        Dimension bimensions = image.getPixelSize();
        this.height = (int) bimensions.getHeight();
        this.width = (int) bimensions.getWidth();
        this.pixels = image.getPixelData ();
        this.quantizePixels(this.pixels, this.width, this.height);
    }

    /**
     * @see IBitmapQuantizer#reset()
     */
    @Override
    public void reset() {
        this.palette = null;
        this.paletteIndex = 0;
        this.leafCount = 0;
        this.colorBits = this.initialColorBits;
        this.targetColors = 1 << this.initialColorBits;
        this.root = new PQNode();
        for (int i = 0; i <= colorBits; i++)
        {
            this.reducibleLists[i] = null;
        }
    }

    protected void quantizePixels(int[] pixels, int width, int height) {
        int rowStride = width;
        int srcOffset;
        int lastRow, lastCol;
        int red, green, blue, tmp;
        // srcOffset counts rows; both loops step by 3, so rows and columns that are multiples of 3
        // are inserted.
        for (srcOffset = 0, lastRow = height; srcOffset < lastRow; srcOffset += PIXEL_GROUP_SIZE)
        {
            for (lastCol = width, tmp = 0; tmp < lastCol; tmp += PIXEL_GROUP_SIZE)
            {
                int j = srcOffset * rowStride + tmp;
                int pixel = pixels [j];
                red = (pixel >> 16) & 0xff;
                green = (pixel >> 8) & 0xff;
                blue = pixel & 0xff;
                insertColor(this.root, red, green, blue, this.colorBits, 0);
                // Reduction runs after every insert, so the leaf count never ends above the
                // target.
                while (getLeafCount() > this.targetColors)
                    reduceLevel(this.colorBits);
            }
        }

        //determine how many bits are need per pixel in the output format
        if (getLeafCount () <= 2) {
            this.colorBits = 1;
            this.targetColors = 2;
        } else if (getLeafCount () <= 16) {
            this.colorBits = 4;
            this.targetColors = 16;
        }
    }

    protected int packColorBits(int red, int green, int blue, int level)
    {
        // Example at level 0: red 200, green 50, blue 130 give bits 1,0,1, so child index 5.
        int shift = 7 - level;
        int result = ((red & bitMasks[level]) >> shift) << 2;
        result |= ((green & bitMasks[level]) >> shift) << 1;
        result |= (blue & bitMasks[level]) >> shift; //the RGB value in packed form
        return result;
    }

    protected void insertColor(PQNode rootNode, int r, int g, int b, int leaf_level, int level)
    {
        if (rootNode.qNode == null) {
            // Leaves are created at depth colorBits, so the tree is at most colorBits levels deep.
            rootNode.qNode = this.createNode(level, leaf_level);
        }

        if (rootNode.qNode == null)
        {
            return;
        }

        if (rootNode.qNode.leaf) {
            rootNode.qNode.pixelCount++;
            rootNode.qNode.greenSum += g;
            rootNode.qNode.blueSum += b;
            rootNode.qNode.redSum += r;
        }
        else
        {
            int child = this.packColorBits(r, g, b, level);
            PQNode pNode = rootNode.qNode.getOrCreateChild(child);
            insertColor(pNode, r, g, b, leaf_level, level + 1);
        }
    }

    protected QNode createNode(int level, int leaf_level)
    {
        QNode node = new QNode();
        // A reduced node keeps its children array, but their QNodes are nulled, so lookups stop at
        // it.
        node.leaf = level == leaf_level;
        //if we have not reached a leaf node, adds it to the reducible nodes list
        //Leaf nodes determine the colors in the output color map, and their
        //children are removed during reduction
        if (node.leaf)
        {
            this.leafCount++;
        }
        else
        {
            node.nextInList = this.reducibleLists[level];
            this.reducibleLists[level] = node;
        }
        return node;
    }


    protected void reduceLevel(int level)
    {
        //find the next reducible level
        int reducibleLevel = level - 1;
        // Searches from the deepest level below leaves upward; if no list is found down to level
        // 0, node is null and the next line throws.
        while( this.reducibleLists[reducibleLevel] == null && reducibleLevel > 0)
        {
            reducibleLevel--;
        }

        QNode node = this.reducibleLists[reducibleLevel];

        //remove the node from the list of reducible nodes
        this.reducibleLists[reducibleLevel] = node.nextInList;
        int redSum = 0, greenSum = 0, blueSum = 0, childrenCount = 0;

        int i;
        for (i = 0; i < OCTANT_COUNT; i++)
        {
            if (node.children[i] != null && node.children [i].qNode != null)
            {
                redSum += node.children[i].qNode.redSum;
                greenSum += node.children[i].qNode.greenSum;
                blueSum += node.children[i].qNode.blueSum;
                node.pixelCount += node.children [i].qNode.pixelCount;
                node.children[i].qNode = null;
                childrenCount++;
            }
        }

        node.leaf = true;
        node.redSum = redSum;
        node.greenSum = greenSum;
        node.blueSum = blueSum;
        // Merging n children into one leaf removes n-1 leaves; e.g. 3 children lower the count by
        // 2.
        this.leafCount -= (childrenCount - 1);
    }

    //START getPalette
    protected int[] getPalette()
    {
        if (null != this.palette){
            return this.palette;
        }
        // The palette is cached until reset; unused slots are filled with black.
        this.palette = new int[this.targetColors];
        this.paletteIndex = 0;
        if (this.root.qNode != null){
            this.collectPalette(this.root.qNode);
        }

        for (int i = this.paletteIndex; i < this.targetColors; i++){
            this.palette[i] = 0;
        }
        return this.palette;
    }
    //END getPalette

    protected void collectPalette(QNode myNode)
    {
        if (myNode.leaf)
        {
            myNode.paletteIndex = this.paletteIndex;
            this.palette[this.paletteIndex++] = myNode.getPackedColor(); //the color in packed RGB form
        }
        else
        {
            int i;
            for (i = 0; i < OCTANT_COUNT; i++)
            {
                if (myNode.children[i] != null && myNode.children [i].qNode != null)
                {
                    this.collectPalette(myNode.children[i].qNode);
                }
            }
        }
    }

    //START findLeaf
    protected QNode findLeaf(int color)
    {
        if (this.root != null && this.root.qNode != null)
        {
            int r, g, b;
            int nextLevel = 0;
            r = g = b = 0;
            PQNode rootNode = this.root;
            r = (color >> 16) & 0xff;
            g = (color >> 8) & 0xff;
            b = color & 0xff;

            while( !rootNode.qNode.leaf)
            {
                // Follows the same bit path as insertColor; a missing branch means the colour was
                // never inserted.
                int childIndex = this.packColorBits(r,g,b,nextLevel);
                nextLevel++;
                rootNode = rootNode.qNode.children[childIndex];
                if (rootNode == null || rootNode.qNode == null)
                {
                    return null;
                }
            }

            return rootNode.qNode;
        }
        else
        {
            return null;
        }
    }
    //END findLeaf

    /**
     * Answer the resulting quantized image as a bitmap
     *
     * @return the bitmap
     */
    @Override
    public BitmapImage getQuantizedBitmap () throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        //Get the file bitmap's data and headers
        this.writeBitmapFile(out);
        BitmapImage bi = (BitmapImage) BitmapImage.fromBytes(out.toByteArray());
        try{
            out.close();
        }catch(IOException e){
            // do nothing
            }
        return bi;
    }

    /*
     * Answer the length of each scan line in the image
     * Dword aligned - each line is padded to a multiple of 4 bytes
     */
    int bytesPerRow(int bitsPerPixel, int imageWidth) {
        // Rounds up partial bytes, e.g. 5 pixels at 4 bits gives 2.5 bytes, written as 3, then
        // padded to 4.
        int length = (int) ((imageWidth * bitsPerPixel / 8.0) + 0.9);
        if (length % 4 != 0)
            length = (((length + 3) / 4) * 4);
        return length;
    }

    /**
     * Writes the 'bitmap info header' section of the bitmap byte structure
     * Writes a bitmap header to this instance of the quantized image.
     *
     * @param out the stream to write to
     */
    private void writeBitmapInfoHeader (OutputStream out) throws IOException {
        ImageUtils.BITMAPINFOHEADER info = new ImageUtils.BITMAPINFOHEADER();
        info.biBitCount = (short) this.colorBits;//1, 4 or 8
        info.biCompression = 0;
        info.biWidth = this.width;
        info.biHeight = this.height;
        info.biSizeImage = (this.bytesPerRow(this.colorBits, this.width) * this.height);
        info.write(out);
    }

    /**
     * writes the 'file header' section of the bitmap byte structure.
     *
     * Writes a bitmap header to this instance of the quantized image.
     *
     * @param out the stream to write to
     */
    private void writeFileHeader (OutputStream out) throws IOException  {
        ImageUtils.BITMAPFILEHEADER fileheader2 = new ImageUtils.BITMAPFILEHEADER();
        int[] palette = this.getPalette();
        int width = this.width;
        int height = this.height;

        int RGBQUAD_SIZE = 4;
        int BITMAPINFOHEADER_SIZE = 40;
        int entries = palette.length;
        int tableSize = entries * RGBQUAD_SIZE;

        int bytesPerRow = this.bytesPerRow(this.colorBits, width);
        int imageSize = height * bytesPerRow;

        // 54 = 14-byte file header + 40-byte info header
        fileheader2.bfOffBits = 54 + tableSize;
        fileheader2.bfSize = 14 + BITMAPINFOHEADER_SIZE + tableSize + imageSize;
        fileheader2.write (out);
    }

    /**
     * Writes a bitmap with the given number of color bits per pixel to the output
     * Note, it assumes the initial file header has been written.
     *
     * @param out the stream to receive the output, it must not be null.
     */
    @Override
    public void writeBitmap(OutputStream out) throws IOException {

        int[] palette = this.getPalette();
        //palette has already been set up
        this.writeBitmapInfoHeader(out);
        this.writePalette(out, palette);

        switch (this.colorBits)
        {
        case 1:
            this.writeIndexedRows1(out);
            break;
        case 4:
            this.writeIndexedRows4(out);
            break;
        case 8:
            this.writeIndexedRows8(out);
            break;
        default:
            break;
        }
    }


    /**
     * Writes a bitmap file, including the initial file header, with the given
     * number of color bits per pixel to the output.
     *
     * @param out the stream to receive the output, it must not be null.
     */
    @Override
    public void writeBitmapFile(OutputStream out) throws IOException {
        //get the palette
        int[] palette = this.getPalette();
            this.writeFileHeader(out);
         this.writeBitmapInfoHeader(out);
        this.writePalette(out, palette);

        switch (this.colorBits)
        {
        case 1:
            this.writeIndexedRows1(out);
            break;
        case 4:
            this.writeIndexedRows4(out);
            break;
        case 8:
            this.writeIndexedRows8(out);
            break;
        default:
            break;
        }
    }

    /**
     * Writes the color table
     * @param out the destination stream
     * @param palette the palette to represent the color table
     */
    protected void writePalette(OutputStream out, int[] palette)
    throws IOException
    {
      /*
        a one-entry palette is followed by an extra black entry
      */
      if(palette.length == 1)
      {
        // Entries are written blue, green, red, reserved, as in the bitmap RGBQUAD order.
        out.write((byte) palette[0] & 0xff);
        out.write((byte) (palette[0] >> 8) & 0xff);
        out.write((byte) (palette[0] >> 16) & 0xff);
        out.write(0); // reserved byte
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
      }

      // Write out the color table
      for (int i = 0; i < palette.length; i++)
      {
        out.write((byte) palette[i] & 0xff);
        out.write((byte) (palette[i] >> 8) & 0xff);
        out.write((byte) (palette[i] >> 16) & 0xff);
        out.write(0); // reserved byte
      }
    }

    protected void writeIndexedRows8 (OutputStream out)
    throws IOException
    {
        // One byte per pixel, so padding is what is needed to reach a multiple of 4; e.g. width 5
        // needs 3 bytes.
        int rowUnused = ((4 - (this.width % 4)));
        if (rowUnused == 4)
        {
            rowUnused = 0;
        }
        // Bitmap rows are stored bottom-up, so the last image row is written first.
        for (int rowIndex = this.height - 1; rowIndex >= 0; rowIndex--)
        {
            for (int colIndex = 0; colIndex < this.width; colIndex++)
            {
                QNode colorNode = null;
                int nearbyR = 0, nearbyC = 0, i;
                // Steps back toward the nearest sampled row and column, both multiples of 3, whose
                // colour is surely in the tree.
                while (colorNode == null)
                {
                    i = (rowIndex - nearbyR) * width + (colIndex - nearbyC);
                    if ((colIndex - nearbyC) % 3 != 0)
                    {
                        nearbyC++;
                    }
                    if ((rowIndex - nearbyR) % 3 != 0)
                    {
                        nearbyR++;
                    }
                    colorNode = this.findLeaf(this.pixels[i]);
                }
                out.write((byte) colorNode.paletteIndex);
            }
            //pad the end of each row to a dword
            for (int x = 0; x < rowUnused; x++)
            {
                out.write(0);
            }
        }
    }

    //START writeIndexedRows4
    protected void writeIndexedRows4(OutputStream out)
    throws IOException
    {
        byte b = 0;
        int col = 0, i = 0;
        // Example: width 5 needs 3 data bytes, (4/2)%4 = 2, so 1 padding byte.
        int rowUnused = 3 - ((this.width - 1) / 2 % 4); //bytes are used to hold 2 pixes; rows are DWORD aligned
        for (int rowIndex = this.height - 1; rowIndex >= 0; rowIndex--)
        {
            for (int colIndex = 0; colIndex < this.width; colIndex += 2)
            {
                col = this.width - colIndex;

                if (col > 2)
                {
                    col = 2;
                }
                b = 0;
                for (i = 0; i < col; i++)
                {
                    int nearbyR = 0, nearbyC = 0, x;
                    QNode colorNode = null;
                    while (colorNode == null)
                    {
                        x = (rowIndex - nearbyR) * width + colIndex + i - nearbyC;
                        if ((colIndex + i - nearbyC) % 3 != 0)
                        {
                            nearbyC++;
                        }
                        if ((rowIndex - nearbyR) % 3 != 0)
                        {
                            nearbyR++;
                        }
                        colorNode = this.findLeaf(this.pixels[x]);
                    }
                    // The first pixel goes in the high nibble and the second in the low nibble.
                    b += (colorNode.paletteIndex & 15) << (4 - 4 * i);
                }

                out.write(b);
            }

            //pad the end of each row to a dword
            for (int x = 0; x < rowUnused; x++)
            {
                out.write(0);
            }
        }
    }

    //START writeIndexedRows1
    /**
     * Writes content in 1-bit per color form
     */
    protected void writeIndexedRows1(OutputStream out)
    throws IOException
    {
        byte b = 0;
        int col = 0, i = 0;
        // Example: width 10 needs 2 data bytes, (9/8)%4 = 1, so 2 padding bytes.
        int rowUnused = 3 - ((this.width - 1) / 8 % 4);

        for (int rowIndex = this.height - 1; rowIndex >= 0; rowIndex--)
        {
            for (int colIndex = 0; colIndex < this.width; colIndex += 8)
            {
                col = this.width - colIndex;
                if (col > 8)
                {
                    col = 8;
                }
                b = 0;
                for (i = 0; i < 8; i++)
                {
                    int nearbyR = 0, nearbyC = 0, x;
                    QNode colorNode = null;
                    if (i < col)
                    {
                        while (colorNode == null)
                        {
                            x = (rowIndex - nearbyR) * width + colIndex + i - nearbyC;
                            if ((colIndex + i - nearbyC) % 3 != 0)
                            {
                                nearbyC++;
                            }
                            if ((rowIndex - nearbyR) % 3 != 0)
                            {
                                nearbyR++;
                            }
                            colorNode = this.findLeaf(this.pixels[x]);
                        }
                        // Leftmost pixel is the most significant bit; bits past the row end stay
                        // 0.
                        b += ((colorNode.paletteIndex & 1) << (7 - i));
                    }
                }
                out.write(b);
            }
            //pad the end of each row to a dword
            for (int x = 0; x < rowUnused; x++)
            {
                out.write(0);
            }
        }
    }
}

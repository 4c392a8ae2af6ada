package com.dranetor.MetafileRenderer;

import com.dranetor.Utilities.Extent;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reader/renderer for WMF, EMF, and bitmap images.
 */

public class Metafile {

    // member variables
    private Vector records= new Vector();
    /**
     * Set from the extension or from the content probe, and may change from WMF to EMF after an
     * embedded EMF is read.
     */
    private int metafileType;
    private Rectangle frame;
    private Extent resolution;
    private boolean unimplemented;
    private boolean truncated;
    /**
     * Used as the rendering DPI unless a record calls setDpi.
     */
    private int dpi= 50;  // default
    private boolean rendering= false;
    private boolean embeddedEMF= false;

    //Metafile Types
    public static final int isEMF= 1;
    public static final int isWMF= 2;
    public static final int isBMP= 3;
    public static final int isDIB= 4;

    /**
     * Read through GDICommentRecord.readAll; not returned by deduceMetafileType.
     */
    static final int TYPE_PLACEABLE = 5;

    //determine metafile type from byte array - entire array size
    public static int deduceMetafileType(byte[] source)
    {
        return deduceMetafileType(source, 0, source.length);
    }

    //determine metafile type from byte array - specified offsets
    public static int deduceMetafileType(byte[] source,int ioffset,int ilength)
    {
        // try looking for the primary types
        if (EMFRecord.isEMF(source,ioffset,ilength))
            return isEMF;
        if (WMFRecord.isWMF(source,ioffset,ilength))
            return isWMF;
        if (BMPRecord.isBMP(source,ioffset,ilength))
            return isBMP;
        if (BMPRecord.isDIB(source,ioffset,ilength))
            return isDIB;

        // no luck
        return 0;
    }

    //is it an EMF byte array?
    public static boolean isEMF(byte[] source)
    {
        return isEMF(source,0,source.length);
    }

    //is it an EMF byte array?
    public static boolean isEMF(byte[] source,int offset,int length)
    {
        return EMFRecord.isEMF(source,offset,length);
    }

    //is it a WMF byte array?
    public static boolean isWMF(byte[] source)
    {
        return isWMF(source,0,source.length);
    }

    //is it a WMF byte array?
    public static boolean isWMF(byte[] source,int offset,int length)
    {
        return WMFRecord.isWMF(source,offset,length);
    }

    //is it a BMP byte array?
    public static boolean isBMP(byte[] source)
    {
        return isBMP(source,0,source.length);
    }

    //is it a BMP byte array?
    public static boolean isBMP(byte[] source,int offset,int length)
    {
        return BMPRecord.isBMP(source,offset,length);
    }

    //is it a DIB byte array?
    static public boolean isDIB(byte[] source)
    {
        return isDIB(source,0,source.length);
    }

    //is it a DIB byte array?
    static public boolean isDIB(byte[] source,int offset,int length)
    {
        return BMPRecord.isDIB(source,offset,length);
    }

    //constructor - get Metafile object from file whose name is specified
    public Metafile(String filename) throws IOException
    {
        this(new File(filename));
    }

    //constructor - get Metafile object from specified file
    public Metafile(File file) throws IOException
    {
        // get the metafile type from the file extension
        metafileType= typeFromExtension(file.getName().toLowerCase());

        // open the file
        loadFile(file);
    }

    //constructor - get Metafile object from specified byte array
    public Metafile(byte[] source) throws IOException
    {
        this(source, 0, source.length);
    }

    //constructor - get Metafile object from specified byte array
    public Metafile(byte[] source,int start,int length) throws IOException
    { 
        // get Metafile object from interpreted byte array
        this(new DataInputStream(new ByteArrayInputStream(source,start,length)), 
            deduceMetafileType(source,start,length));
    }

    /**
     * Reads at once; a type of 0 or any unknown value leaves the record list empty.
     */
    public Metafile(DataInput input, int type) throws IOException
    {
        metafileType= type;
        readFrom(input);
    }

    // map extension to metafile type
    private static int typeFromExtension(String name)
    {
        // Expects a lowercase name; the File constructor lowercases it first.
        return
              name.endsWith(".emf") ? isEMF
            : name.endsWith(".wmf") ? isWMF
            : name.endsWith(".bmp") ? isBMP
            : name.endsWith(".dib") ? isDIB
            : 0;
    }

    //returns metafile type flag
    public int getMetafileType()
    {
        return metafileType;
    }

    //returns whether it is an EMF
    public boolean isEMF()
    {
        return metafileType == isEMF;
    }

    //returns whether it is a WMF
    public boolean isWMF()
    {
        return metafileType == isWMF;
    }

    //returns whether it is a BMP
    public boolean isBMP()
    {
        return metafileType == isBMP;
    }

    //returns whether it is a DIB
    public boolean isDIB()
    {
        return metafileType == isDIB;
    }

    /**
     * A file that is missing or unreadable leaves an empty metafile without an exception.
     */
    private void loadFile(File file) throws IOException
    {
        try
        {
            // open the file
            InputStream istream= openStream(file);
            // openStream returns null when the file cannot be read.
            if (istream == null)
                return;
            try
            {
                // read its contents
                DataInputStream dstream= new DataInputStream(istream);
                readFrom(dstream);
                try { dstream.close(); } catch (IOException e) { }
            }
            finally
            {
                // make sure to clean up
                try { istream.close(); } catch (IOException e) { }
            }
        }
        catch (IOException ex)
        {
            // return to caller
            throw ex;
        }
    }

    private InputStream openStream(File file) throws IOException
    {
        // make sure that we can actually open it
        if (!file.exists())
            return null;
        if (!file.isFile())
            return null;
        if (!file.canRead())
            return null;

        // open a buffered stream to read the file
        return new BufferedInputStream(new FileInputStream(file));
    }

    private void readFrom(DataInput input)
    throws IOException
    {
        // read the records according to the metafile type
        if (metafileType == isEMF)
        {
            EMFRecord.readRecords(input, this);
        }

        else if (metafileType == isWMF)
        {
            // Reading the WMF may set the embedded-EMF flag through setHasEMFEmbeddedInWMF.
            WMFRecord.readRecords(input, this);

            // WMF File may contain an embedded EMF
            if (isEMFEmbeddedInWMF())
            {
                metafileType = isEMF;

                // Read embedded EMF and add records to records vector

                int count = getRecordCount();
                int i = count - 1;
                EmbeddedEMFRecord embeddedEMFRecord =  null;
                // Assumes the last WMF record holds the embedded EMF bytes.
                embeddedEMFRecord = ( EmbeddedEMFRecord ) getRecord(i);            

                //get bytes, dispose of EMF Embedded WMF records, create EMF from bytes
                byte[] buff = null;
                buff = embeddedEMFRecord.getEMFData();
                // The WMF records are dropped so that only the EMF records are rendered.
                this.clearRecords();
                DataInputStream inStream = new  DataInputStream(new  ByteArrayInputStream(buff,0,buff.length));
                EMFRecord.readRecords(inStream,this);
            }
        }

        else if (metafileType == isBMP)
            BMPRecord.readBitmapFile(input, this);

        else if (metafileType == isDIB)
            BMPRecord.readDIB(input, this);

        else if (metafileType == TYPE_PLACEABLE)
            GDICommentRecord.readAll(input,this);
    }

    /**
     * Only WMF input is rewritten; every other type returns null.
     */
    public static byte[] ReplaceWindowRecords(byte[] sourceImage, Rectangle originalWindowBounds, Rectangle newBounds) throws IOException
    {
        int fileType= deduceMetafileType(sourceImage);

        if (fileType == isWMF)
            return WMFRecord.replaceWindowRecords(sourceImage, originalWindowBounds, newBounds);
        else
            return null;
    }

    // ** accessors **

    //adds a record to the Metafile
    void addRecord(MetafileOp rec)
    {
        records.addElement(rec);
    }

    //clears all records from the Metafile
    void clearRecords()
    {
        records.clear();
    }

    //returns the count of records
    int getRecordCount()
    {
        return records.size();
    }

    //returns specified record
    MetafileOp getRecord(int index)
    {
        return (MetafileOp) records.get(index);
    }

    //returns the frame (logical bounds)
    public Rectangle getFrame()
    {
        return frame;
    }

    //sets the frame (logical bounds)
    void setFrame(Rectangle frame)
    {
        this.frame= frame;
    }

    //returns the resolution
    public Dimension getResolution()
    {
        if (resolution == null)
            return null;
        // Resolution is stored as doubles and rounded here to whole units.
        return new Dimension((int)Math.round(resolution.x), (int)Math.round(resolution.y));
    }

    //sets the resolution
    void setResolution(Extent resolution)
    {
        this.resolution= resolution;
    }

    //sets the dpi
    void setDpi(int dpi)
    {
        this.dpi= dpi;
    }

    //returns canBeRendered flag
    public boolean canBeRendered()
    {
        return !unimplemented;
    }

    //sets the unimplemented as true
    void markUnimplemented()
    {
        unimplemented= true;
    }

    //sets the truncated as true
    void markTruncated()
    {
        truncated= true;
    }

    /**
     * Renders this Metafile in the specified graphics object
     * maintaining its aspect ratio
     * @param g the graphics to draw on
     * @param bounds the area to draw into
     */
    public void render(Graphics2D g, Rectangle bounds)
    {
        renderInternal(g, bounds, true);
    }

    /**
     * Renders this Metafile in the specified graphics object
     * without preserving its aspect ratio
     * @param g the graphics to draw on
     * @param bounds the area to draw into
     */
    public void renderAnisotropically(Graphics2D g, Rectangle bounds)
    {
        renderInternal(g, bounds, false);
    }

    private void renderInternal(Graphics2D g, Rectangle bounds, boolean preserveAspect)
    {
        // render all records in the image using a new DeviceContext
        int index= 0;
        int numRecords= records.size();

        // Works on a copy so transform and clip changes from records do not leak into the caller's
        // Graphics.
        Graphics2D localGraphics= (Graphics2D) g.create();
        try
        {
            DeviceContext dc= new DeviceContext(
                localGraphics, dpi, frame, resolution, bounds, preserveAspect);
            // Records run in order against one DeviceContext, which carries state from record to
            // record.
            for (index= 0; index < numRecords; ++index)
                ((MetafileOp) records.elementAt(index)).play(dc, index);
        }
        finally
        {
            // Disposed even when a record throws, so the graphics copy is always released.
            localGraphics.dispose();
        }
    }

    boolean isRendering()
    {
        return rendering;
    }

    void setRendering(boolean rendering)
    {
        this.rendering= rendering;
    }

    @Override
    public String toString()
    {
        StringBuffer buf= new StringBuffer();
        buf.append("Metafile [");
        buf.append(
            metafileType == isEMF ? "EMF" 
            : metafileType == isWMF ? "WMF" 
            : metafileType == isBMP ? "BMP" 
            : metafileType == isDIB ? "DIB" 
            : "<unknown type>");
        if (frame != null)
        {
            buf.append(", frame=");
            buf.append(frame);
        }
        if (resolution != null)
        {
            buf.append(", resolution=");
            buf.append(resolution);
        }
        if (unimplemented)
            buf.append(", uses unimplemented command(s)");
        buf.append("]");
        return buf.toString();
    }

    // returns whether the WMF contains an embedded EMF
    public boolean isEMFEmbeddedInWMF()
    {
        return embeddedEMF;
    }

    // sets whether the WMF contains an embedded EMF
    public void setHasEMFEmbeddedInWMF(boolean hasEMF)
    {
        embeddedEMF = hasEMF;
    }
}

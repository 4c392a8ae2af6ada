package com.dranetor.reports.common.image;

import com.dranetor.reports.common.io.Endian;
import com.dranetor.reports.common.io.EndianReader;
import com.dranetor.reports.common.io.EndianWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wraps DIB data in Windows metafile records.
 */
public class MetafileEncoder extends ImageEncoder
{


    public MetafileEncoder() {}

    /**
     * Creates WMF-compatible data as wrapper for a DIB
     */
    @Override
    public byte[] getData() {
        if(null==data) {
            return null;
        }
        // The output stream grows as needed, so this figure only sizes its initial buffer. The
        // file size written into the header is taken from the finished output.
        int wmfFileTotLenBytes=28+data.length; // Length in bytes
        //Skip the DIB header size, then read width and height
        int intWidth,intHeight;
        ByteArrayInputStream inByteStream=new ByteArrayInputStream(data);
        EndianReader bytereader=new EndianReader(inByteStream);
        bytereader.setByteOrder(Endian.LITTLE);
        try {
            // The first little-endian int of a bitmap info header is its own size and is skipped.
            // The next two are the pixel width and height. If the data is too short for these
            // reads, the reader's IOException makes this method return null.
            bytereader.readInt();
            intWidth=bytereader.readInt();
            intHeight=bytereader.readInt();
        }
        catch(IOException e) {
            return null;
        }
        
        ByteArrayOutputStream outByteStream=new ByteArrayOutputStream(wmfFileTotLenBytes);
        EndianWriter bytewriter=new EndianWriter(outByteStream);
        bytewriter.setByteOrder(Endian.LITTLE);
        WMFRecords.WMFHEAD wmfHead=new WMFRecords.WMFHEAD(bytewriter);
        wmfHead.size=wmfFileTotLenBytes; //Filelength in bytes
        wmfHead.maxRecord=28+data.length;
        wmfHead.write();
        int headLen=outByteStream.size();
        wmfHead=null;
        WMFRecords.SETMAPMODE wmfSetMapMode;
        wmfSetMapMode=new WMFRecords.SETMAPMODE(bytewriter);
        // The window extent set below maps logical units onto the bitmap's pixel size, so the
        // mapping mode is written before it.
        wmfSetMapMode.setMode((short)8); //MM_ANISOTROPIC
        wmfSetMapMode.write();
        wmfSetMapMode=null;
        
        WMFRecords.SETWINDOWORG setWindowOrg=new WMFRecords.SETWINDOWORG(bytewriter);

        setWindowOrg.write();
        setWindowOrg=null;

        
        WMFRecords.SETWINDOWEXT setWindowExt=new WMFRecords.SETWINDOWEXT(bytewriter);
        // Width and height are cast to short, so values above 32767 wrap around. The same casts
        // are used for the draw record, so both records agree.
        setWindowExt.setExtent((short)intWidth, (short)intHeight);
        setWindowExt.write();
        setWindowExt=null;

        // Set HALFTONE stretch mode
        WMFRecords.SETSTRETCHBLTMODE setStrBltMd=new WMFRecords.SETSTRETCHBLTMODE(bytewriter);
        setStrBltMd.setMode(4);
        setStrBltMd.write();

        // Write DIB as stretchDIB record
        WMFRecords.STRETCHDIB stretchDibBlt;
        stretchDibBlt=new WMFRecords.STRETCHDIB(bytewriter);
        stretchDibBlt.rop=0x00CC0020; // SRCCOPY (from wingdi.h)
        stretchDibBlt.colorUsage=0; // DIB_RGB_COLORS
        stretchDibBlt.setData(data);
        // Source and destination get the same size, so the bitmap is drawn at 1:1 in logical
        // units. Any scaling comes only from the window extent.
        stretchDibBlt.srcHeight=stretchDibBlt.destHeight=(short)intHeight;
        stretchDibBlt.srcWidth= stretchDibBlt.destWidth=(short)intWidth;

        stretchDibBlt.write();
        stretchDibBlt=null;

        // Clean up (reset modes) 
        setStrBltMd.setMode(1);
        setStrBltMd.write();
        setStrBltMd=null;

        // Write EOF record
        WMFRecords.EOF eofMark=new WMFRecords.EOF(bytewriter);

        // The end-of-file record must come last, after every drawing record.
        eofMark.write();
        eofMark=null;

        // Rewrite the header with the length of the complete metafile
        byte[] records=outByteStream.toByteArray();
        outByteStream.reset();
        wmfHead=new WMFRecords.WMFHEAD(bytewriter);
        wmfHead.size=records.length; //Filelength in bytes
        wmfHead.maxRecord=28+data.length;
        wmfHead.write();
        outByteStream.write(records, headLen, records.length-headLen);

        // Output resulting byte array 
        return outByteStream.toByteArray();
    }

    /**
     * Returns the DIB wrapped in a metafile that is preceded by a
     * clipboard header.
     * 
     * Uses WMFRecords WMF_CF_HEAD, WMFHEAD, SETSTRETCHBLTMODE, STRETCHDIB, EOF
     * 
     * Reads pixel width and height from the bitmap header.
     * 
     * @return the metafile bytes, or null if there is no data or the
     * bitmap header cannot be read
     */
    public byte[] encodeWithCfHeader() {

        if(null==this.data) {
            return null;
        }
        //Skip the DIB header size, then read width and height
        int intWidth,intHeight;
        ByteArrayInputStream inByteStream=new ByteArrayInputStream(data);
        EndianReader bytereader=new EndianReader(inByteStream);
        bytereader.setByteOrder(Endian.LITTLE);

        try {
            bytereader.readInt();
            intWidth=bytereader.readInt();
            intHeight=bytereader.readInt();
        }
        catch(IOException e) {
        
            return null;
        }        

        // This size covers only the metafile that follows the clipboard header. The clipboard
        // header is not counted in it.
        int wmfFileTotLenBytes=62+data.length;// Length in bytes
        ByteArrayOutputStream outByteStream=new ByteArrayOutputStream(wmfFileTotLenBytes+16);
        EndianWriter bytewriter=new EndianWriter(outByteStream);
        bytewriter.setByteOrder(Endian.LITTLE);
        WMFRecords.WMF_CF_HEAD cfHead=new WMFRecords.WMF_CF_HEAD(bytewriter);
        // The clipboard header stores the bitmap size truncated to short, the same way as the draw
        // record does.
        cfHead.width=(short)intWidth;
        cfHead.height=(short)intHeight;
        cfHead.write();
        cfHead=null;
        WMFRecords.WMFHEAD wmfHead=new WMFRecords.WMFHEAD(bytewriter);
        wmfHead.size=wmfFileTotLenBytes; //Filelength in bytes
        // The largest-record field is given the whole metafile size rather than the size of one
        // record.
        wmfHead.maxRecord=wmfHead.size;
        wmfHead.write();
        wmfHead=null;

        // Set HALFTONE stretch mode
        WMFRecords.SETSTRETCHBLTMODE setStrBltMd=new WMFRecords.SETSTRETCHBLTMODE(bytewriter);
        // Unlike getData, this output has no map mode, window records or mode reset between the
        // stretch mode and the draw record.
        setStrBltMd.setMode(4);				
        setStrBltMd.write();


        // Write DIB as stretchDIB record
        WMFRecords.STRETCHDIB stretchDibBlt=new WMFRecords.STRETCHDIB(bytewriter);
        stretchDibBlt.rop=0x00CC0020; // SRCCOPY (from wingdi.h)
        stretchDibBlt.colorUsage=0; // DIB_RGB_COLORS

        stretchDibBlt.setData(data);
        stretchDibBlt.srcHeight=stretchDibBlt.destHeight=(short)intHeight;
        stretchDibBlt.srcWidth= stretchDibBlt.destWidth=(short)intWidth;

        stretchDibBlt.write(); 
        stretchDibBlt=null;

        // Write EOF record
        WMFRecords.EOF eofMark=new WMFRecords.EOF(bytewriter);

        eofMark.write();
        eofMark=null;

        // Output resulting byte array 
        return outByteStream.toByteArray();
    }

}

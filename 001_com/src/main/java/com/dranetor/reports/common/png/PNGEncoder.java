package com.dranetor.reports.common.png;

import java.awt.Image;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * Encodes an awt.Image object into a PNG (<i>Portable Network Graphics</i>) format
 * image file. This does not not write Java-specific or application-specific data into the
 * .png image file.
 *
 * <p>
 * <font color=red><b>Description of Flushing and Closing:</b></font>
 * <ol>
 *    <li>When using a constructor taking a <code>File</code>, the PNGEncoder opens
 *        the file and closes it at the end of <code>encode2()</code>.</li>
 *    <li>
 *        When using a constructor taking an <code>OutputStream</code>,
 *        the PNGEncoder flushes the stream (but does not close it) at the end of
 *        <code>encode2()</code>. The client is responsible for closing the OutputStream.</li>
 * </ol>
 */
public class PNGEncoder {

    /**
     * Static, so setChunkTypes on any one encoder changes the chunk order for every encoder
     * created afterwards.
     */
    private static Class[] chunkTypes;

    private Image image;
    private String title; // meta data which may be put into tEXt chunk(s)
    private PNGInfo info;
    private OutputStream output;
    private boolean closeOutput = false;
    private PrintStream log;

    /*  <div id="png-first-bytes">
        <table border="1" width="80%" style="border-collapse: collapse; border-bottom-color: #000000; border-spacing: 0px;text-align: center">
        <tbody><td colspan="8" rowspan="1">The first eight bytes of a PNG file always contain the following values</td></tbody>
        </tbody><tr>
        <td>decimal</td><td>137</td><td>80</td><td>78</td><td>71</td><td>13</td><td>10</td><td>26</td><td>10</td></tr>
        <tr><td>hexadecimal</td><td>89</td><td>50</td><td>4E</td><td>47</td><td>0D</td><td>0A</td><td>1A</td><td>0A</td></tr>
        <tr><td>ASCII</td><td>\211</td><td>P</td><td>N</td><td>G</td><td>\r</td><td>\n</td><td>\032</td><td>\n</td></tr>
        </tbody></table>
        </div>
     */
    private static final byte[] PNG_SIGNATURE = new byte[] {(byte) 137, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26, (byte) 10};

    static {
        // default chunk types, in the order they are written
        chunkTypes = new Class[] {HeaderChunk.class, TimeChunk.class, TextChunk.class, DataChunk.class, EndChunk.class};
    }


    /**
     * Creates a new PNGEncoder to read in Java <code>awt.Image</code> object from and
     * write out a PNG (<i>Portable Network Graphics</i>) file to.
     *
     * @param img the Java <code>Image</code> object to read and encode
     * @param file the <code>File</code> to write the encoded image to
     *
     * @throws PNGInvalidParamExc if a <code>null</code> parameter is passed, etc.
     */
    public PNGEncoder(Image img, File file) throws PNGInvalidParamExc {
        this(img, file, null);
    }

    /**
     * Creates a new PNGEncoder to read in Java <code>awt.Image</code> object from and
     * write out a PNG (<i>Portable Network Graphics</i>) file to.
     *
     * @param img the Java <code>Image</code> object to read from and encode
     * @param output the <code>OutputStream</code> to write the PNG image to.
     *        See "Description of Flushing and Closing" in the Class descriptions above for
     *        the flushing and closing implications.
     *
     *
     * @throws PNGInvalidParamExc if a <code>null</code> parameter is passed, etc.
     */
    public PNGEncoder(Image img, OutputStream output) throws PNGInvalidParamExc {
        this(img, output, null);
    }

    /**
     * Creates a new PNGEncoder to read in Java <code>awt.Image</code> object from and
     * write out a PNG (<i>Portable Network Graphics</i>) file to. Clients should generally
     * use the <code>PNGEncoder(Image, File)</code> or <code>PNGEncoder(Image, OutputStream)constructor</code>
     * methods.
     *
     *
     * @param img the Java <code>Image</code> object to read from and encode
     * @param file the <code>File</code> to write the PNG image to.
     * @param log optional PrintStream to log warnings to. Null will result in
     *        logging to no file.
     *
     * @throws PNGInvalidParamExc if a <code>null</code> parameter is passed, etc.
     */
    public PNGEncoder(Image img, File file, PrintStream log) throws PNGInvalidParamExc {
        if (img == null) {
            throw new PNGInvalidParamExc(this, PNGErrorCodes.NULL_PARAMETER, "PNGEncoder(Image, File, PrintStream)", "null Image parameter");
        }
        if (file == null) {
            throw new PNGInvalidParamExc(this, PNGErrorCodes.NULL_PARAMETER, "PNGEncoder(Image, File, PrintStream)", "null File parameter");
        }
        this.log = log;
        this.image = img;
        try {
            // Opens, and so creates or truncates, the file at construction time, not at encode
            // time.
            this.output = new FileOutputStream(file);
        } catch (IOException ioe) {
            throw new PNGInvalidParamExc(this, PNGErrorCodes.INVALID_FILE, "PNGEncoder(Image, File, PrintStream)", "Invalid File parameter", ioe);
        }
        // Only File-based encoders close the output; a stream passed in by the caller is flushed
        // and left open.
        closeOutput = true;
    }

    /**
     * Creates a new PNGEncoder to read in Java <code>awt.Image</code> object from and
     * write out a PNG (<i>Portable Network Graphics</i>) file to. Clients should generally
     * use the <code>PNGEncoder(Image, File)</code> or <code>PNGEncoder(Image, OutputStream)constructor</code>
     * methods.
     *
     * @param img the Java <code>Image</code> object to read from and encode
     * @param output the <code>OutputStream</code> to write the PNG image to.
     *        See "Description of Flushing and Closing" in the Class descriptions above for
     *        the flushing and closing implications.
     * @param log optional PrintStream to log warnings to. Null will result in
     *        logging to no file.
     *
     * @throws PNGInvalidParamExc if a <code>null</code> parameter is passed, etc
     */
    public PNGEncoder(Image img, OutputStream output, PrintStream log) throws PNGInvalidParamExc {
        if (img == null) {
            throw new PNGInvalidParamExc(this, PNGErrorCodes.NULL_PARAMETER, "PNGEncoder(Image, OutputStream, PrintStream)", "null Image parameter");
        }
        if (output == null) {
            throw new PNGInvalidParamExc(this, PNGErrorCodes.NULL_PARAMETER, "PNGEncoder(Image, OutputStream, PrintStream)", "null OutputStream parameter");
        }
        this.image = img;
        this.output = output;
        this.log = log;
    }

    /**
     * Sets the text to be written in the <i>tEXt</i> PNG chunk, which
     * will be written *if* a TextChunk is being included in the PNG chunks
     * being written out.
     *
     * @param title the title to use
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets which chunk types should be written out to the .png file
     * and in what order those chunks will be written.
     *
     * @param types the chunk classes, each deriving from <code>PNGChunk</code>
     *
     * @throws PNGInvalidParamExc if the array is <b>null</b>,
     *        the array length is == 0, if any value in the array is null or
     *        if any class in the array does not derive from <code>PNGChunk</code>
     */
    public void setChunkTypes(Class[] types) throws PNGInvalidParamExc {
        if (types == null) {
            throw new PNGInvalidParamExc(this, PNGErrorCodes.NULL_PARAMETER, "setPNGChunkTypes(Class[])",
                                          "null parameter");
        }
        int index, len = types.length;
        if (len == 0) {
            throw new PNGInvalidParamExc(this, PNGErrorCodes.INVALID_PARAMETER, "setPNGChunkTypes(Class[])",
                                          "array length == 0");
        }
        for (index = 0; index < len; index ++) {
            if (types[index] == null) {
                throw new PNGInvalidParamExc(this, PNGErrorCodes.INVALID_PARAMETER, "setPNGChunkTypes(Class[])",
                                              "index " + index + " in array is null");
            }
            // Only checks the type. Each class also needs a no-argument constructor that encode2
            // can reach through newInstance, or encoding fails with FAULTY_CHUNK.
            if (!PNGChunk.class.isAssignableFrom(types[index])) {
                throw new PNGInvalidParamExc(this, PNGErrorCodes.INVALID_PARAMETER, "setPNGChunkTypes(Class[])",
                                              "index " + index + " in array is  of type "
                                              + types[index].getName()
                                              + "; must derive from PNGChunk");
            }
        }
        // Keeps the caller's array itself, so later changes to that array alter the order the
        // chunks are written in.
        chunkTypes = types;
    }

    /**
     * Encodes the image as a .png image and writes it to the output given
     * at construction: first the PNG signature, then one chunk of each chunk
     * type, in order.
     * <p>
     * A chunk that fails to write aborts the encoding when it is a critical
     * chunk or when the failure was caused by an <code>IOException</code>;
     * otherwise the ancillary chunk is skipped and a warning is logged.
     *
     * @throws PNGException if the encoder fails to write out the image file
     */
    public final void encode2() throws PNGException {

        /********************* Test parameters ***************************/

        int width = this.image.getWidth(null);
        int height = this.image.getHeight(null);
        // getWidth(null) returns -1 while the size is not yet known, so the image should be
        // fully loaded before encoding.
        if ( (width <= 0) || (height <= 0) ) {
            throw new PNGException(this, PNGErrorCodes.IMAGE_ERROR, "encode()",
                                   "image width <= 0 || image height <= 0");
        }
        // The format values are fixed here. DataChunk rejects any filter, compression, color type
        // or interlace other than these.
        this.info = new PNGInfo(this.image, width, height, this.title, new Date(),

                PNGInfo.BIT_DEPTH_8,
                PNGInfo.COLOR_TYPE_RGBA,
                PNGInfo.COMPRESSION_DEFLATE,
                PNGInfo.FILTER_NONE,
                PNGInfo.INTERLACE_NONE);

        /********************* Write Signature ***************************/
        try {

        try {
            this.output.write(PNG_SIGNATURE);
        } catch (IOException ioe) {
            throw new PNGException(this, PNGErrorCodes.WRITE_ERROR, "encode()",
                                   "unable to write PNG file signature", ioe);
        }

        /********************* Write Chunks ******************************/

        int index, len = chunkTypes.length;
        PNGChunk currentChunk;
        DataOutputStream dataOutput = new DataOutputStream(this.output);

        for (index = 0; index < len; index ++) {
            try {
                // Each pass creates a new chunk, so no chunk state such as compressed data is
                // shared between chunks or between encodings.
                currentChunk = (PNGChunk) chunkTypes[index].newInstance();
            } catch (InstantiationException ie) {
                throw new PNGException(this, PNGErrorCodes.FAULTY_CHUNK, "encode()",
                                       "error instantiating PNGChunk", ie);
            } catch (IllegalAccessException ilaccE) {
                throw new PNGException(this, PNGErrorCodes.FAULTY_CHUNK, "encode()",
                                       "error instantiating PNGChunk", ilaccE);
            }
            try {
                // info was set just above, so the null check in setInfo cannot fire and its
                // exception is ignored.
                currentChunk.setInfo(this.info); // info is never null here
            } catch (PNGInvalidParamExc pngipE) {  }

            try {
                currentChunk.write(dataOutput);
            } catch (PNGException pngE) {
                /* take action based on chunk type -- skip the chunk when
                   it is an ancillary chunk;
                   pass up the error when the chunk is a critical chunk
                   similarly: problems writing the PNG file indicate that there
                   was a serious problem and we can't continue
                */
                if (currentChunk.isCritical()) {
                    // Critical chunks abort the encoding. The output may then hold a partial file,
                    // and a File output is closed.
                    throw pngE; // rethrow the error
                } if (pngE.getNestedException() instanceof IOException) {
                    throw pngE;
                } else {
                    // the ancillary chunk is not written out
                    logWarning("Error writing ancillary chunk; skipping chunk: "
                                + currentChunk.getClass().getName()
                                + "; Exception detail: " + pngE.getMessage());

                }
            } catch (Exception e) {
                /* catching any errors should not happen ... basically signals a coding or other "runtime" error */
                throw new PNGException(this, PNGErrorCodes.INTERNAL_ERROR, "encode()",
                                       "unknown Exception thrown when writing chunk", e);
            }
        }
        // A flush failure is reported as a write error, since buffered data may not have been
        // written.
            dataOutput.flush();
        } catch (PNGException pngE) {
            closeOutputIfOwned();
            throw pngE;
        } catch (IOException ioe) {
            closeOutputIfOwned();
            throw new PNGException(this, PNGErrorCodes.WRITE_ERROR, "encode()",
                                   "unable to flush the .png stream", ioe);
        }
        closeOutputIfOwned();
    }

    private void closeOutputIfOwned() {
        if (!this.closeOutput) { return; }
        try {
            this.output.close();
        } catch (IOException ioe) {
            logWarning("Unable to close() the .png file output stream; Exception detail: " + ioe.toString());
        }
    }

    private void logWarning(String warningMessage) {
        if (this.log == null) { return; }
        // Prints "null" rather than failing when given a null message.
        if (warningMessage == null) { warningMessage = "null"; }
        this.log.println(getClass().getName() + ": Warning: " + warningMessage);
    }

}

package com.jalrolor.reports.common.png;

import java.awt.Image;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * Encodes a java.awt.Image as a .png stream (8 bit RGB with alpha, no
 * interlacing).
 *
 * @see PNGException
 * @see PNGInvalidParamExc
 */
public class PNGEncoder {

    // PNG File signature - always the same at the start of the file
    private static final byte[] SIGNATURE = {-119, 80, 78, 71, 13, 10, 26, 10};

    /**
     * Ordered array of default chunk classes that are written into the .png
     * output stream.
     *
     * HeaderChunk must be first, TimeChunk and TextChunk come before the
     * DataChunk, and EndChunk must be last.
     *
     * @see #setChunkClasses
     */
    private static Class[] chunkClasses = {HeaderChunk.class, TimeChunk.class, TextChunk.class, DataChunk.class,
            EndChunk.class};

    /**
     * The Image to encode.
     */
    private Image image;

    /**
     * The PNG Title to be embedded and written into the .png output stream.
     *
     * @see #setTitle
     */
    private String title;

    /**
     * The PNGInfo passed to each PNGChunk that writes its contents into the
     * .png file output stream.
     */
    private PNGInfo info;

    /**
     * The stream that the .png information is written to.
     */
    private OutputStream output;

    /**
     * The PrintStream to report warnings to, or null for no reporting.
     */
    private PrintStream log;

    /**
     * true if this PNGEncoder opened the .png output stream itself and
     * should close() it after encoding.
     */
    private boolean ownsStream = false;

    /**
     * Converts the given java.awt.image Image to a .png image file.
     *
     * @param img
     *            the java.awt.image.Image to be encoded into the .png file
     * @param pngFile
     *            The File to save the .png stream in
     * @throws PNGInvalidParamExc
     */
    public PNGEncoder(Image img, File pngFile) throws PNGInvalidParamExc
    {
        // Same as the three-argument form, with warnings dropped.
        this(img, pngFile, null);
    }

    /**
     * Converts the given java.awt.image Image to a .png image to the specified
     * java.io.OutputStream.
     *
     * @param img
     *            the java.awt.image.Image to be encoded into the .png file
     * @param pngStream
     *            The stream to save the .png data in
     * @throws PNGInvalidParamExc
     */
    public PNGEncoder(Image img, OutputStream pngStream) throws PNGInvalidParamExc
    {
        // Same as the three-argument form, with warnings dropped.
        this(img, pngStream, null);
    }

    /**
     * Converts the given java.awt.image Image to a .png image file.
     *
     * This constructor instantiates a FileOutputStream from the File, and marks
     * the encoder as the owner of the stream, so the stream will be closed by
     * the PNGEncoder.
     *
     * @param img
     *            the java.awt.image.Image to be encoded into the .png file
     * @param pngFile
     *            The File to save the .png stream in
     * @param out
     *            The Stream to report warnings to, or null for no reporting
     * @throws PNGInvalidParamExc
     */
    public PNGEncoder(Image img, File pngFile, PrintStream out) throws PNGInvalidParamExc
    {

        // Both arguments are checked before the file is opened, so a bad call never creates or
        // truncates a file.
        if (img == null)
            throw new PNGInvalidParamExc(this, PNGErrorCodes.NULL_PARAMETER, "PNGEncoder(Image, File, PrintStream)",
                "null Image parameter");
        if (pngFile == null)
            throw new PNGInvalidParamExc(this, PNGErrorCodes.NULL_PARAMETER, "PNGEncoder(Image, File, PrintStream)",
                "null File parameter");

        this.log = out;
        image = img;
        try
        {
            // Opening creates or truncates the file now, before encode is ever called.
            output = new FileOutputStream(pngFile);
        }
        catch (IOException e)
        {
            // A missing directory or unwritable path ends here as INVALID_FILE, with the cause
            // nested.
            throw new PNGInvalidParamExc(this, PNGErrorCodes.INVALID_FILE, "PNGEncoder(Image, File, PrintStream)",
                "Invalid File parameter", e);
        }
        // Set only once the open has succeeded, so encode closes only a stream this encoder made.
        ownsStream = true;
    }

    /**
     * Converts the given java.awt.image Image to a .png image to the specified
     * java.io.OutputStream.
     *
     * This constructor marks the PNGEncoder as not owning the stream, and so
     * the encoder will NOT close() that OutputStream.
     *
     * @param img
     *            the java.awt.image.Image to be encoded into the .png file
     * @param pngStream
     *            The stream to save the .png data in
     * @param out
     *            The Stream to report warnings to, or null for no reporting
     * @throws PNGInvalidParamExc
     */
    public PNGEncoder(Image img, OutputStream pngStream, PrintStream out) throws PNGInvalidParamExc
    {

        if (img == null)
            throw new PNGInvalidParamExc(this, PNGErrorCodes.NULL_PARAMETER,
                "PNGEncoder(Image, OutputStream, PrintStream)", "null Image parameter");
        if (pngStream == null)
            throw new PNGInvalidParamExc(this, PNGErrorCodes.NULL_PARAMETER,
                "PNGEncoder(Image, OutputStream, PrintStream)", "null OutputStream parameter");

        image = img;
        // The caller keeps ownership. encode flushes this stream but never closes it.
        output = pngStream;
        log = out;
    }

    /**
     * No-arg constructor is never usable.
     */
    private PNGEncoder()
    {
        // Keeps the class from being built without an image and a stream.
        super();
    }

    /**
     * Sets the title that is written into the final .png file as a tEXt chunk.
     *
     * @param title
     *            A String containing the title, or null for no title
     */
    public void setTitle(String title)
    {
        // Used at the next encode. With null, the tEXt chunk holds only the keyword and its
        // separator.
        this.title = title;
    }

    /**
     * Sets the array of PNGChunk implementation classes to write to the .png
     * output stream, in the given order.
     *
     * @param types
     *            - Array of PNGChunk implementation Class objects to write to
     *            the final .png stream
     *
     * @see #chunkClasses
     *
     * @throws PNGInvalidParamExc
     */
    public void setChunkClasses(Class[] types) throws PNGInvalidParamExc
    {
        // Null or empty arrays, null entries and classes not derived from PNGChunk are rejected.
        // The current classes change only if every entry passes.
        if (types == null)
            throw new PNGInvalidParamExc(this, PNGErrorCodes.NULL_PARAMETER, "setPNGChunkTypes(Class[])",
                "null parameter");
        int length = types.length;
        if (length == 0)
            throw new PNGInvalidParamExc(this, PNGErrorCodes.INVALID_PARAMETER, "setPNGChunkTypes(Class[])",
                "array length == 0");
        // validate the array's contents
        for (int i = 0; i < length; i++)
        {
            if (types[i] == null)
                throw new PNGInvalidParamExc(this, PNGErrorCodes.INVALID_PARAMETER, "setPNGChunkTypes(Class[])",
                    "index " + i + " in array is null");
            // A usable no-arg constructor is not checked here. It is found missing only when
            // encode instantiates the class.
            if (!PNGChunk.class.isAssignableFrom(types[i]))
                throw new PNGInvalidParamExc(this, PNGErrorCodes.INVALID_PARAMETER, "setPNGChunkTypes(Class[])",
                    "index " + i + " in array is  of type " + types[i].getName() + "; must derive from PNGChunk");
        }
        // The array is static and kept as passed, so the choice applies to every PNGEncoder in
        // this JVM.
        chunkClasses = types;
    }

    /**
     * Writes out the PNG signature bytes, then instantiates each PNGChunk
     * specified in chunkClasses and invokes its write method.
     *
     * Closes the .png output stream if it was opened by the encoder itself and
     * not via client-specified OutputStream.
     *
     * @throws PNGException
     *             if a fatal error occurs
     */
    public final void encode() throws PNGException
    {

        int width = image.getWidth(null);
        int height = image.getHeight(null);

        // Width and height are read once here and fixed into the PNGInfo shared by all chunks.
        if (width <= 0 || height <= 0)
            throw new PNGException(this, PNGErrorCodes.IMAGE_ERROR, "encode()",
                "image width <= 0 || image height <= 0");

        // Build the info for this image
        info = new PNGInfo(image, width, height, title, new Date(), PNGInfo.BIT_DEPTH_8, PNGInfo.COLOR_TYPE_RGBA,
            PNGInfo.COMPRESSION_DEFLATE, PNGInfo.FILTER_NONE, PNGInfo.INTERLACE_NONE);

        // write the standard .png file signature to the .png
        // output stream
        try
        {
        try
        {
            // The signature must precede the first chunk.
            output.write(SIGNATURE);
        }
        catch (IOException e)
        {
            throw new PNGException(this, PNGErrorCodes.WRITE_ERROR, "encode()",
                "unable to write PNG file signature", e);
        }
        PNGChunk chunk;
        int length = chunkClasses.length;
        // One wrapper serves every chunk and is flushed once at the end.
        DataOutputStream dataWrapper = new DataOutputStream(output);
        for (int i = 0; i < length; i++)
        {
            chunk = null;
            // instantiate a new chunk instance
            try
            {
                // A new instance on every encode, so state such as DataChunk's compressed bytes
                // never carries over.
                chunk = (PNGChunk) chunkClasses[i].newInstance();
            }
            catch (InstantiationException e)
            {
                throw new PNGException(this, PNGErrorCodes.CHUNK_ERROR, "encode()", "error instantiating PNGChunk", e);
            }
            catch (IllegalAccessException e)
            {
                throw new PNGException(this, PNGErrorCodes.CHUNK_ERROR, "encode()", "error instantiating PNGChunk", e);
            }

            // hand the info for this .png image to the chunk
            try
            {
                chunk.setInfo(info);
            }
            catch (PNGInvalidParamExc e)
            {
                // not expected: info was created above and is never null
            }
            // let the chunk write itself to the .png file output stream
            try
            {
                chunk.write(dataWrapper);
            }
            // critical chunks and stream errors are fatal; a failing
            // ancillary chunk is skipped
            catch (PNGException e)
            {
                // A critical chunk failing aborts the encode, since the file would be invalid
                // without it.
                if (chunk.isCritical())
                    throw e;
                // A stream failure aborts even for an ancillary chunk, because part of the chunk
                // may already be written.
                if (e.getNestedException() instanceof IOException)
                    throw e;
                // Only ancillary chunks with non-stream errors get here. The loop goes on with the
                // next chunk.
                warn("Error writing ancillary chunk; skipping chunk: " + chunk.getClass().getName()
                        + "; Exception detail: " + e.getMessage());
            }
            catch (Exception e)
            {
                // Runtime errors from a chunk or the image producer become INTERNAL_ERROR with the
                // cause nested.
                throw new PNGException(this, PNGErrorCodes.INTERNAL_ERROR, "encode()",
                    "unknown Exception thrown when writing chunk", e);
            }
        }

        // flush, and close the .png output stream if it is ours
        try
        {
            dataWrapper.flush();
        }
        catch (IOException e3)
        {
            // A flush failure is a write error, since buffered data may not have been written.
            throw new PNGException(this, PNGErrorCodes.WRITE_ERROR, "encode()",
                "unable to flush the .png stream", e3);
        }
        }
        finally
        {
        // Only streams opened by the File constructors are closed here, also when encode fails.
        if (ownsStream)
        {
            try
            {
                output.close();
            }
            catch (IOException e2)
            {
                warn("Unable to close() the .png file output stream; Exception detail: " + e2.toString());
            }
        }
        }
    }

    /**
     * Prints a null-validated warning message to the specified PrintStream.
     *
     * @param msg
     *            the warning message
     */
    private void warn(String msg)
    {
        // Without a log, warnings are dropped.
        if (log != null)
        {
            if (msg == null)
            {
                msg = "null";
            }
            log.println(getClass().getName() + ": Warning: " + msg);
        }
    }
}

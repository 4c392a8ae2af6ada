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
 * This is the main class for the .png encoder. To format an Image object in the .png
 * format, construct a PNGEncoder with the Image object to encode, then call the encode()
 * method. The comment and the chunk types to write may be changed before encoding.
 *
 */
public class PNGEncoder
{
  //
  // Private class fields
  // 

  /*
   * .png file signature.
   * The first 8 bytes hex: 89 50 4E 47 0D 0A 1A 0A
   */
  private static final byte[] PNG_SIGNATURE = 
  {
    (byte) '\211','P','N','G','\r','\n','\032','\n'  };

  /**
   * The chunk types for the PNGEncoder class to use when writing a .png file. By
   * default the array contains the PNGChunk classes in the following index order:
   * <li>0. PNGHeaderChunk
   * <li>1. PNGTimeChunk
   * <li>2. PNGTextChunk
   * <li>3. PNGDataChunk
   * <li>4. PNGEndChunk
   * <p>
   */
  private static Class[] chunkTypes = new Class[]
  {
    PNGEncoder.headerChunkClass
      == null ? (PNGEncoder.headerChunkClass = classForName("com.dranetor.reports.common.png.PNGHeaderChunk"))
        : PNGEncoder.headerChunkClass,
    PNGEncoder.timeChunkClass
      == null ? (PNGEncoder.timeChunkClass = classForName("com.dranetor.reports.common.png.PNGTimeChunk"))
        : PNGEncoder.timeChunkClass,
    PNGEncoder.textChunkClass
      == null ? (PNGEncoder.textChunkClass = classForName("com.dranetor.reports.common.png.PNGTextChunk"))
        : PNGEncoder.textChunkClass,
    PNGEncoder.dataChunkClass
      == null ? (PNGEncoder.dataChunkClass = classForName("com.dranetor.reports.common.png.PNGDataChunk"))
        : PNGEncoder.dataChunkClass,
    PNGEncoder.endChunkClass == null  ? (PNGEncoder.endChunkClass = classForName("com.dranetor.reports.common.png.PNGEndChunk"))
   : PNGEncoder.endChunkClass };

  //
  // Private instance fields
  // 
  private Image image;

  /**
   * Read only when encode() builds its PNGInfo, so setComment() affects only encodes that start
   * after it.
   */
  private String comment;
  private PNGInfo pngInfo;
  private OutputStream outputStream;
  private PrintStream warningStream;
  //only file output streams are open/closed locally
  private boolean closeOnFinish = false;
  
  /**
   * Cached chunk Class objects. They are still null when chunkTypes is initialized, so
   * classForName() runs once for each; a missing class surfaces as NoClassDefFoundError during
   * class initialization.
   */
  static Class headerChunkClass;
  static Class timeChunkClass;
  static Class textChunkClass;
  static Class dataChunkClass;
  static Class endChunkClass;
  /**
   * Filled on the first call to setChunkTypes() that reaches the type check.
   */
  static Class pngChunkClass;
  

  //
  // Public constructors 
  // 
  /**
   * Constructor that takes the Image object to encode and the File object to which to
   * write the .png file.
   * 
   * @param image the Image object to be encoded
   * @param outputFile the File object to which to write the .png formatted Image
   * @throws PNGParameterException if one of the parameters passed to this constructor is
   *         null, or outputFile cannot be opened for writing
   */
  public PNGEncoder(Image image, File outputFile) throws PNGParameterException
  {
    this(image, outputFile, null);
  }

  /**
   * Constructor that takes the Image object to encode and the OutputStream to which to
   * write the .png data.
   * 
   * @param image the Image object to be encoded
   * @param outputStream the OutputStream to which to write the .png formatted Image
   * @throws PNGParameterException if one of the parameters passed to this constructor is
   *         null
   */
  public PNGEncoder(Image image, OutputStream outputStream)
    throws PNGParameterException
  {
    this(image, outputStream, null);
  }

  /**
   * Constructor that takes the Image object to encode, the File object to which to write
   * the .png file, and a PrintStream object to which to write warnings.
   * 
   * @param image the Image object to be encoded
   * @param outputFile the File object to which to write the .png formatted Image
   * @param warningStream the stream for warnings received during encoding; if null,
   *        warnings are not printed
   * @throws PNGParameterException if image or outputFile is null, or outputFile cannot
   *         be opened for writing
   */
  public PNGEncoder(Image image, File outputFile, PrintStream warningStream)
    throws PNGParameterException
  {
    // Both checks run before the file is opened, so a null argument never creates or truncates the
    // output file.
    if (image == null)
      throw new PNGParameterException(
        this,
        PNGConstants.NULL_PARAMETER,
        "PNGEncoder(Image, File, PrintStream)",
        "null Image parameter");
    if (outputFile == null)
      throw new PNGParameterException(
        this,
        PNGConstants.NULL_PARAMETER,
        "PNGEncoder(Image, File, PrintStream)",
        "null File parameter");

    this.warningStream = warningStream;
    this.image = image;
    try
    {
      // Opening here creates or truncates the file at construction, not in encode().
      // FileNotFoundException is an IOException, so an unwritable path becomes INVALID_FILE.
      outputStream = new FileOutputStream(outputFile);
    }
    catch (IOException e)
    {
      throw new PNGParameterException(
        this,
        PNGConstants.INVALID_FILE,
        "PNGEncoder(Image, File, PrintStream)",
        "Invalid File parameter",
        e);
    }
    // Set only after the file opened. It marks the stream as owned by this encoder, so encode()
    // closes it.
    closeOnFinish = true;
  }

  /**
   * Constructor that takes the Image object to encode, the OutputStream to which to
   * write the .png data, and a PrintStream object to which to write warnings.
   * 
   * @param image the Image object to be encoded
   * @param outputStream the OutputStream to which to write the .png formatted Image
   * @param warningStream the stream for warnings received during encoding; if null,
   *        warnings are not printed
   * @throws PNGParameterException if image or outputStream is null
   */
  public PNGEncoder(
    Image image,
    OutputStream outputStream,
    PrintStream warningStream)
    throws PNGParameterException
  {
    if (image == null)
      throw new PNGParameterException(
        this,
        PNGConstants.NULL_PARAMETER,
        "PNGEncoder(Image, OutputStream, PrintStream)",
        "null Image parameter");
    if (outputStream == null)
      throw new PNGParameterException(
        this,
        PNGConstants.NULL_PARAMETER,
        "PNGEncoder(Image, OutputStream, PrintStream)",
        "null OutputStream parameter");

    this.image = image;
    // The caller keeps ownership of this stream. closeOnFinish stays false, so encode() flushes it
    // but never closes it.
    this.outputStream = outputStream;
    this.warningStream = warningStream;
  }

  private PNGEncoder() {}

  //
  // Public instance methods
  // 
  /**
   * Sets the comment to be written to the PNG file when it is encoded with
   * encode().
   * 
   * @param comment the comment to be written as tEXt chunk data to the .png file
   */
  public void setComment(String comment)
  {
    this.comment = comment;
  }

  /**
   * Sets the PNGChunk classes to write when encoding images. Each Class object in
   * the array represents a PNG chunk, and the array must contain at least one
   * element. The setting is shared by all PNGEncoder instances.
   * 
   * @param pngChunkTypes the specified Class[] array
   * @throws PNGParameterException if pngChunkTypes is null, empty, contains null
   *         elements, or contains elements that are not PNGChunk sub-class
   *         Class objects
   */
  public void setChunkTypes(Class[] pngChunkTypes) throws PNGParameterException
  {
    if (pngChunkTypes == null)
      throw new PNGParameterException(
        this,
        PNGConstants.NULL_PARAMETER,
        "setPNGChunkTypes(Class[])",
        "null parameter");
    int classesLength = pngChunkTypes.length;
    if (classesLength == 0)
      throw new PNGParameterException(
        this,
        PNGConstants.INVALID_PARAMETER,
        "setPNGChunkTypes(Class[])",
        "array length == 0");
    // Every element is checked before the assignment, so a rejected array leaves the previous
    // setting in place.
    for (int i = 0; i < classesLength; i++)
    {
      if (pngChunkTypes[i] == null)
        throw new PNGParameterException(
          this,
          PNGConstants.INVALID_PARAMETER,
          "setPNGChunkTypes(Class[])",
          "index " + i + " in array is null");
      if (!(pngChunkClass == null ? (pngChunkClass = classForName("com.dranetor.reports.common.png.PNGChunk"))
          : pngChunkClass).isAssignableFrom(pngChunkTypes[i]))
        throw new PNGParameterException(
          this,
          PNGConstants.INVALID_PARAMETER,
          "setPNGChunkTypes(Class[])",
          "index "
            + i
            + " in array is "
            + " of type "
            + pngChunkTypes[i].getName()
            + "; must derive from PNGChunk");
    } // for each class

    // The array is kept as passed and is static, so later changes to it, or a call from any
    // instance, affect every encoder. Chunks are written in array order, so IHDR must come first
    // and IEND last.
    chunkTypes = pngChunkTypes;
  }

  /**
   * Encodes the Image specified in the constructor to .png format, and writes it to the
   * OutputStream specified in the constructor.
   * 
   * @throws PNGEncoderException if an error occurs during encoding
   */
  public final void encode() throws PNGEncoderException
  {
    // These sizes go into PNGInfo and the IHDR chunk. The scanlines use the sizes the producer
    // reports to PNGImageConsumer.
    try
    {
    int width = image.getWidth(null);
    int height = image.getHeight(null);
    if ((width <= 0) || (height <= 0))
      throw new PNGEncoderException(
        this,
        PNGConstants.IMAGE_ERROR,
        "encode()",
        "image width <= 0 || image height <= 0");
    // A new PNGInfo per call carries the current comment and the current time. Every chunk of one
    // encode sees the same values.
    pngInfo
      = new PNGInfo(
        image,
        width,
        height,
        comment,
        new Date(),
        PNGInfo.BIT_DEPTH,
        PNGInfo.COLOR_TYPE_RGBA,
        PNGInfo.COMPRESSION_DEFLATE,
        PNGInfo.FILTER_NONE,
        PNGInfo.INTERLACE_NONE);
    try
    {
      // The 8-byte signature must precede every chunk. A failure here stops before any chunk is
      // written.
      outputStream.write(PNG_SIGNATURE);
    }
    catch (IOException e)
    {
      throw new PNGEncoderException(
        this,
        PNGConstants.WRITE_ERROR,
        "encode()",
        "unable to write PNG file signature",
        e);
    }
    int chunkTypesLength = chunkTypes.length;
    PNGChunk pngChunk;

    // prepare the raw output stream; any byte translation for each Chunk being written
    // must be done in the PNGChunk objects
    DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

    for (int i = 0; i < chunkTypesLength; i++)
    {
      // A new chunk instance per type on every encode, so the compressed data cached in
      // PNGDataChunk never carries over. Each chunk class needs an accessible no-argument
      // constructor, or encoding fails with FAULTY_CHUNK.
      pngChunk = null;
      try
      {
        pngChunk = (PNGChunk) chunkTypes[i].newInstance();
      }
      catch (InstantiationException e)
      {
        throw new PNGEncoderException(
          this,
          PNGConstants.FAULTY_CHUNK,
          "encode()",
          "error instantiating PNGChunk",
          e);
      }
      catch (IllegalAccessException e)
      {
        throw new PNGEncoderException(
          this,
          PNGConstants.FAULTY_CHUNK,
          "encode()",
          "error instantiating PNGChunk",
          e);
      }

      // set the PNGInfo object for the Chunk object being written
      try
      {
        pngChunk.setInfo(pngInfo);
      }
      catch (PNGParameterException e)
      {
        // shouldn't happen since we're not passing null here
      }

      try
      {
        // PNGChunk.write() wraps a stream IOException in a PNGEncoderException with the
        // IOException nested. The check below relies on that to stop on write failures, even for
        // ancillary chunks.
        pngChunk.write(dataOutputStream);
      }
      catch (PNGEncoderException e)
      {
        // allow IOException to break processing of .png file; allow all exceptions to 
        // break processing if chunk is critical; otherwise log warning and continue
        if (pngChunk.isCritical() || (e.getNestedException() instanceof IOException))
          throw e;
        else
          logWarning(
            "Error writing ancillary chunk; skipping chunk: "
              + pngChunk.getClass().getName()
              + "; Exception detail: "
              + e.getMessage());
      }
      catch (Exception e)
      {
        // A runtime exception from any chunk, critical or not, ends the encode as INTERNAL_ERROR.
        throw new PNGEncoderException(
          this,
          PNGConstants.INTERNAL_ERROR,
          "encode()",
          "unknown Exception thrown when writing chunk",
          e);
      }
    } // for each chunk type

    try
    {
      // A flush failure is a write error, since buffered data may not have been written.
      dataOutputStream.flush();
    }
    catch (IOException e)
    {
      throw new PNGEncoderException(
        this,
        PNGConstants.WRITE_ERROR,
        "encode()",
        "unable to flush the .png stream",
        e);
    }

    }
    finally
    {
    // a FileOutputStream object was created from the passed-in File object, so we need
    // to close it; a passed-in OutputStream is left to the caller
    if (closeOnFinish)
    {
      try
      {
        outputStream.close();
      }
      catch (IOException e)
      {
        // A close failure is only a warning; it does not change the outcome of encode().
        logWarning(
          "Unable to close() the .png file output stream; Exception detail: "
            + e.toString());
      }
    } // if (closeOnFinish)
    }

  } // encode()

  // performs null check before attempting to use warning stream
  private void logWarning(String warning)
  {
    // With no warning stream, warnings are dropped.
    if (warningStream != null)
    {
      if (warning == null)
        warning = "null";
      warningStream.println(getClass().getName() + ": Warning: " + warning);
    }
  }
  
  /**
   * Looks up a class by name; a missing class is rethrown as NoClassDefFoundError.
   *  
   * @param className the fully qualified class name
   * @return the Class object for the name
   */
  static Class classForName(String className)
  {
    try
    {
      // The checked ClassNotFoundException becomes an Error, so this can be called from a static
      // initializer without a try block.
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}

package com.dranetor.reports.common.png;

import java.awt.Image;
import java.util.Date;

/**
 * Used for storing data to be written by the PNGEncoder class and associated classes
 * contained in this package. Once an instance of this class is constructed, the fields
 * cannot be changed.
 */
class PNGInfo
{

  /**
   * The Image instance field of this PNGInfo instance.
   */
  private Image image;
  /**
   * The width instance field of this PNGInfo instance.
   */
  private int width;
  /**
   * The height instance field of this PNGInfo instance.
   */
  private int height;
  /**
   * The comment instance field of this PNGInfo instance.
   */
  private String comment;
  /**
   * The timestamp instance field of this PNGInfo instance.
   */
  private Date timestamp;
  /**
   * The bit depth instance field of this PNGInfo instance.
   */
  private byte bitDepth;
  /**
   * The color type instance field of this PNGInfo instance.
   */
  private byte colorType;
  /**
   * The compression type instance field of this PNGInfo instance.
   */
  private byte compression;
  /**
   * The filter instance field of this PNGInfo instance.
   */
  private byte filter;
  /**
   * The interlace instance field of this PNGInfo instance.
   */
  private byte interlace;

  /**
   * Constant value for a bit depth of 8.
   */
  public static final byte BIT_DEPTH = 0x08;
  /**
   * Constant value for the RGB with alpha channel color type.
   */
  public static final byte COLOR_TYPE_RGBA = 0x06;
  /**
   * Constant value for the deflate/inflate compression method.
   */
  public static final byte COMPRESSION_DEFLATE = 0x00;
  /**
   * Constant value for specifying no interlacing.
   */
  public static final byte INTERLACE_NONE = 0x00;
  /**
   * Constant value for specifying no filtering.
   */
  public static final byte FILTER_NONE = 0x00;

  /**
   * Constructs a new PNGInfo instance representing image data found in the
   * specified Image object.
   * 
   * @param image the Image to be written to the .png file
   * @param width the image width
   * @param height the image height
   * @param comment the comment, or null
   * @param timestamp the timestamp, or null
   * @param bitDepth the bit depth
   * @param colorType the color type
   * @param compression the compression method
   * @param filter the filter method
   * @param interlace the interlace method
   */
  PNGInfo(
    Image image,
    int width,
    int height,
    String comment,
    Date timestamp,
    byte bitDepth,
    byte colorType,
    byte compression,
    byte filter,
    byte interlace)
  {
    // Values are stored as given, with no checks; PNGEncoder validates the image and its size
    // before constructing. Image and timestamp are not copied.
    this.image = image;
    this.width = width;
    this.height = height;
    this.comment = comment;
    this.timestamp = timestamp;
    // Bit depth 8 with color type 6 means 4 bytes per pixel in R, G, B, A order, which is what
    // PNGImageConsumer writes.
    this.bitDepth = bitDepth;
    this.colorType = colorType;
    this.compression = compression;
    this.filter = filter;
    this.interlace = interlace;
  }

  /**
   * @see java.lang.Object#clone()
   */
  public Object clone()
  {
    // Shallow copy: a new PNGInfo with the same Image, String and Date references.
    // PNGChunk.getInfo() returns one of these per call.
    return new PNGInfo(
      image,
      width,
      height,
      comment,
      timestamp,
      bitDepth,
      colorType,
      compression,
      filter,
      interlace);
  }

  private PNGInfo()
  {
    // not meant to be used; would result in an empty PNGInfo object
  }

  /**
   * @return the Image for this instance
   */
  Image getImage()
  {
    return image;
  }

  /**
   * @return the width for this instance
   */
  int getWidth()
  {
    return width;
  }

  /**
   * @return the height for this instance
   */
  int getHeight()
  {
    return height;
  }

  /**
   * @return the comment for this instance, or null if the comment for this
   *         instance has not been set
   */
  String getComment()
  {
    return comment;
  }

  /**
   * @return the timestamp for this instance, or null if the timestamp for this
   *         instance has not been set
   */
  Date getTimestamp()
  {
    return timestamp;
  }

  /**
   * @return the bit depth for this instance
   */
  byte getBitDepth()
  {
    return bitDepth;
  }

  /**
   * @return the color type for this instance
   */
  byte getColorType()
  {
    return colorType;
  }

  /**
   * @return the compression type for this instance
   */
  byte getCompression()
  {
    return compression;
  }

  /**
   * @return the filter for this instance
   */
  byte getFilter()
  {
    return filter;
  }

  /**
   * @return the interlace for this instance
   */
  byte getInterlace()
  {
    return interlace;
  }
}

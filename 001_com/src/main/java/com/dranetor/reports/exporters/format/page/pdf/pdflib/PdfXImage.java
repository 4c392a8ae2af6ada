package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

/**
 * Represents/writes a PDF XObject object
 */
public abstract class PdfXImage extends PdfDictionaryObject
{
  /**
   * Tracks if the image has been modified.
   */
  private int revision;

  /**
   * The colorspace object
   */
  private PdfObject colorSpace;

  /**
   * The name of this image object. This normally will
   * be unique for the images on the page.
   */
  private PdfName name;

  /**
   * Width of the image inside the PDF document in pixels
   */
  private int width;

  /**
   * Height of the image inside the PDF document in pixels
   */
  private int height;

  /**
   * Bit depth of the image in the PDF
   */
  private int bitsPerComponent;

  /**
   * Type key
   */
  private final static String TYPE_KEY = "/Type";

  /**
   * XObject value
   */
  private final static String XOBJECT_VALUE = "/XObject";

  /**
   * SubType key
   */
  private final static String SUBTYPE_KEY = "/Subtype";

  /**
   * Image value key
   */
  private final static String IMAGE_VALUE = "/Image";

  /**
   * Name key
   */
  private final static String NAME_KEY = "/Name";

  /**
   * Bits Per Component key
   */
  private final static String BITS_PER_COMPONENT_KEY = "/BitsPerComponent";

  /**
   * Height key
   */
  private final static String HEIGHT_KEY = "/Height";

  /**
   * Width key
   */
  private final static String WIDTH_KEY = "/Width";

  /**
   * ColorSpace key
   */
  private final static String COLOR_SPACE_KEY = "/ColorSpace";

  /**
   * DeviceRGB key
   */
  private final static String DEVICE_RGB_VALUE = "/DeviceRGB";

  /**
   * Creates a new instance of PdfXImage
   *
   * @param name The name of this image on this page
   */
  public PdfXImage( PdfName name )
  {
    // init
    this.name = name;
    this.revision = 0;
    this.colorSpace = null;
    this.width = 0;
    this.height = 0;
    this.bitsPerComponent = 0;
  }

  /**
   * Gets the color space object
   *
   * @return the color space object
   */
  public PdfObject getColorSpace()
  {
    return colorSpace;
  }

  /**
   * Sets the color space object
   *
   * @param colorSpace Sets the colorspace object
   */
  public void setColorSpace( PdfArray colorSpace )
  {
    this.colorSpace = colorSpace;
  }

  /**
   * Sets the color space object
   *
   * @param colorSpace Sets the colorspace object
   */
  public void setColorSpace( PdfName colorSpace )
  {
    this.colorSpace = colorSpace;
  }

  /**
   * Gets the image name
   *
   * @return the image name
   */
  public PdfName getName()
  {
    return name;
  }

  /**
   * Set the image width
   */
  public void setWidth( int width )
  {
    this.width = width;
  }

  /**
   * Set the image height
   */
  public void setHeight( int height )
  {
    this.height = height;
  }

  /**
   * Set the bits per component of the image
   */
  public void setBitsPerComponent( int bitsPerComponent )
  {
    this.bitsPerComponent = bitsPerComponent;
  }

  /**
   * Release the objects associated with this instance
   */
  @Override
  void release()
  {
    // mark this object serialized so it won't be serialized over again
    markSerialized();
    // The image is marked as serialized first, so a later writeContents() call returns without
    // writing anything.
    this.colorSpace = null;

    super.release();
  }

  /**
   * Write the contents of the object to the print stream
   *
   * @param output the output stream
   * @throws PdfException if there's a problem writing the object
   */
  @Override
  protected void writeContent( PdfPrintStream output, PdfObject object ) throws PdfException
  {
    // check to see if we already serialized the object
    if(isSerialized() == true)
    {
      return;
    }

    entries.put( TYPE_KEY, XOBJECT_VALUE );
    entries.put( SUBTYPE_KEY, IMAGE_VALUE );
    // name must not be null here, because getValue() is called on it.
    entries.put( NAME_KEY, name.getValue() );
    entries.put( BITS_PER_COMPONENT_KEY, this.bitsPerComponent );
    entries.put( HEIGHT_KEY, this.height );
    entries.put( WIDTH_KEY, this.width );

    // just default the colorspace
    if( null == colorSpace )
    {
      // When no color space was set, the image is written as DeviceRGB.
      entries.put( COLOR_SPACE_KEY, DEVICE_RGB_VALUE );
    }
    else
    {
      entries.put( COLOR_SPACE_KEY, this.colorSpace );
    }

    // write the contents we just setup
    super.writeContent( output, object );

  }

  /**
   * Returns a hash code value for the object
   *
   * @return a hash code value for the object
   */
  @Override
  public int hashCode()
  {
    // entries is filled by writeContents(), so the hash value and equality can change after the
    // first write. An image used as a hash key before that write can no longer be found
    // afterwards.
    int hash = 17;
    hash = hash*37 + revision;
    hash = hash*37 + (this.colorSpace != null ? this.colorSpace.hashCode() : 0);
    hash = hash*37 + (this.entries != null ? this.entries.hashCode() : 0);
    return hash;
  }

  /**
   * Indicates whether some other object is "equal to" this one
   */
  @Override
  public boolean equals(Object obj)
  {
    if( obj == this ) return true;
    if( !(obj instanceof PdfXImage )) return false;
    PdfXImage other = (PdfXImage)obj;

    // quick test of revision
    if( other.revision != this.revision ) return false;

    // do the color spaces match
    if( null == this.colorSpace && this.colorSpace != other.colorSpace ) return false;
    // Together with the check above: two null color spaces match, a null and a non-null color
    // space do not, and non-null color spaces are compared with equals().
    if( this.colorSpace != null && !this.colorSpace.equals( other.colorSpace ))
    {
      return false;
    }

    // compare the dictionaries
    return (this.entries == other.entries || null != this.entries && this.entries.equals( other.entries ));
  }


}

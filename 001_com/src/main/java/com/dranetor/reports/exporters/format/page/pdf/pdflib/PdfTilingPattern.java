/*
 * Builds a tiling pattern that repeats one image across cells of the given width and height. The
 * constructor fills the pattern dictionary with paint and tiling type 1, a bounding box from the
 * origin to width by height, and the resources that hold the image. It then writes a content
 * stream that scales the image into one cell and draws it, flushes that stream and calls
 * complete().
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfObjectSerializationException;

/**
 * PdfTilingPattern
 *
 */
public class PdfTilingPattern extends PdfPattern
{
  private static final String PAINT_TYPE_KEY = "/PaintType";

  private static final String TILING_TYPE_KEY = "/TilingType";

  private static final String X_STEP_KEY = "/XStep";

  private static final String Y_STEP_KEY = "/YStep";

  private static final String BBOX_KEY = "/BBox";

  private static final String RESOURCES_KEY = "/Resources";

  private final int paintType = 1;

  private final int tilingType = 1;

  private PdfRectangle bbox;
  private double width;
  private double height;

  /**
   * Constructor for PdfTilingPattern
   */
  public PdfTilingPattern(PdfXImage image,
                          PdfName imageName,
                          double width,
                          double height,
                          PdfResources resources ) throws PdfException
  {
    super( 1, imageName );

    // get the width of our tiling pattern
    this.width = width;
    this.height = height;

    // the bbox is our area to be painted
    this.bbox = new PdfRectangle( 0.0, 0.0, this.width, this.height );

    // Add the image to the resources
    resources.addImage( image );

    // put some tiling specific stuff
    put( PAINT_TYPE_KEY, 1 );
    put( TILING_TYPE_KEY, 1 );

    putObject( BBOX_KEY, bbox );
    // XStep and YStep equal the size of the bounding box, so each tile starts where the one before
    // it ends.
    put( X_STEP_KEY, this.width );
    put( Y_STEP_KEY, this.height );
    put( RESOURCES_KEY, resources );

    // now the contents
    PdfPrintStream print = new PdfPrintStream( getOutputStream() );
    // The cm matrix [width 0 0 -height 0 height] maps the unit image square into the cell with y
    // flipped: for width 10 and height 20, point (0,0) goes to (0,20) and (0,1) goes to (0,0).
    print.write( width );
    print.write( " 0 0 " );
    print.write( -height );
    print.write( " 0 " );
    print.write( height );
    print.writeOperator( " cm" );
    print.write( image.getName().getValue() );
    print.writeOperator( " Do" );

    // check for errors
    if( print.checkError() )
    {
      // Thrown when the print stream reports a write error after the drawing operators have been
      // written.
      throw new PdfObjectSerializationException( "JRC00003697" );
    }

    // flush as usual
    print.flush();

    this.complete();
  }

}

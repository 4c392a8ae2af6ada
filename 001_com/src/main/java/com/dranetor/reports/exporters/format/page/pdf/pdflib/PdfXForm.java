package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

/**
 * Represents a PDF XForm object which is a reuseable/clippable object.
 */
public class PdfXForm extends PdfDictionaryObject
{
  PdfStream contents = new PdfMemoryStream();
  PdfResources resources = null;
  /**
   * The constructor sets the matrix to [1 0 0 -1 0 0], which flips the vertical axis, and the
   * bounding box to [0 0 1 1].
   */
  int[] matrix = new int[6];
  int[] boundingBox = new int[4];

  /**
   * Create a new form XForm. Create resource object and content stream, and link them.
   */
  public static PdfXForm createForm(PdfDocumentManager documentManager)
  {
    PdfXForm form = new PdfXForm();
    // The form is registered before its resources, and the resources are registered before they
    // are attached to it.
    documentManager.addObject(form);

    PdfResources resources = new PdfResources();
    documentManager.addObject((PdfObject) resources);

    form.setResources(resources);

    // make indirect, or copy to each page
    form.getContents().setForceIndirect(true);
    return form;
  }

  /**
   * Get the content stream for this XForm object. Note, we guarantee the contents stream
   * will be non null in this method.
   */
  private PdfStream getContents()
  {
    if (contents == null)
    {
      contents = new PdfMemoryStream();
    }
    return contents;
  }

  /**
   * Constructor for creating a new form. Sets the default matrix and a 0,0,1,1 bounding box.
   */
  PdfXForm()
  {
    resources = null;
    // This overrides the field initializer, so the stream exists only after getContents() or
    // setContents() is called.
    contents = null;
    matrix[0] = 1;
    matrix[3] = -1;
    boundingBox[2] = 1;
    boundingBox[3] = 1;
  }

  /**
   * Set the resource objects for the form. The resources contain vital information such as fonts,
   * images, and even XForms.
   *
   * @param resources The resources for the form.
   */
  public void setResources( PdfResources resources )
  {
    this.resources = resources;
  }

  /**
   * Set the content stream.
   */
  public void setContents(PdfStream contents)
  {
    this.contents = contents;
  }

  /**
   * Draw a certain image at the current location.
   *
   * @param image The image to draw.
   */
  public void drawImage( PdfXImage image, PdfDocumentManager documentManager )
  {
    if (image == null)
    {
      return;
    }

    String name = image.getName().toString();
    // The field is used directly, so contents and resources must already be set, as createForm()
    // does. A name of "Im1" is written as "/Im1"; a name that already starts with '/' is written
    // unchanged.
    contents.put( (name.charAt( 0 ) == '/' ? name : "/" + name), "Do" );

    // Add the image to the form's resources
    resources.addImage( image );

    // register this object's resources with the document manager
    registerResources( documentManager );
  }

  /**
   * Adds the form's resources to the document manager.
   */
  private void registerResources( PdfDocumentManager documentManager )
  {
    documentManager.addObject( (PdfObject) resources );
  }

  /**
   * Write the XForm object to an output stream.
   */
  @Override
  public void writeContent( PdfPrintStream output, PdfObject param ) throws PdfException
  {
    // Build dictionary first, since length is evaluated when content stream is
    // written.
    output.write( "<< /Subtype/Form\n" );
    output.write( "/BBox [" );
    for( int i = 0; i < 4; i++ )
    {
      // The integer values are passed through DoubleFormatter so they use the same number format
      // as the rest of the output.
      output.write( DoubleFormatter.format(boundingBox[i]) );
      output.write( " " );
    }
    output.write( "] " );

    output.write( "/Matrix [" );
    for( int i = 0; i < 6; i++ )
    {
      output.write( DoubleFormatter.format(matrix[i]) );
      output.write( " " );
    }
    output.write( "]" );

    // Write the resources
    output.write( "\n/Resources " );
    resources.writeContent( output );

    // The stream entries must be written inside the dictionary, before ">>", and the data after
    // "stream".
    contents.writeDictionaryEntries( output, param );
    output.write( "\n>>\nstream\n" );
    contents.writeData( output, param );
    output.write( "\nendstream" );
  }

}

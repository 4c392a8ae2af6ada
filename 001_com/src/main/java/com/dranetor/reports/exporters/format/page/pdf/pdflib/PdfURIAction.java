package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

/**
 * Implements an action for a hyperlink to a URI
 */
public class PdfURIAction extends PdfAction
{
  /**
   * The URI
   */
  private String uri;

  /**
   * Write the contents of the action to the stream
   *
   * @param output output stream
   * @throws PdfException thrown if there's a problem writing
   * the contents of the object
   */
  @Override
  protected void writeBody( PdfPrintStream output, PdfObject param )
      throws PdfException
  {
    output.write( "/S /URI\n" );

    output.write( "/URI (" );
    // The URI is escaped so that parentheses stay balanced and backslashes cannot end the literal
    // string early.
    output.write( escapeLiteral( uri ) + ")" );
  }

  /**
   * Escapes the characters that have a special meaning inside a PDF literal string.
   */
  private static String escapeLiteral( String value )
  {
    if( value == null )
    {
      return null;
    }
    // The 8 extra characters leave room for a few escapes without growing the buffer; the builder
    // still grows if more are needed.
    StringBuilder sb = new StringBuilder( value.length() + 8 );
    for( int i = 0; i < value.length(); i++ )
    {
      char c = value.charAt( i );
      switch( c )
      {
        case '\\': sb.append( "\\\\" ); break;
        case '(': sb.append( "\\(" ); break;
        case ')': sb.append( "\\)" ); break;
        // CR and LF are escaped because a raw line break inside a PDF literal string is read back
        // as a single LF.
        case '\r': sb.append( "\\r" ); break;
        case '\n': sb.append( "\\n" ); break;
        default: sb.append( c );
      }
    }
    return sb.toString();
  }

  /**
   * Get the URI for the action
   *
   * @return the URI
   */
  public String getUri()
  {
    return uri;
  }

  /**
   * Set the URI for this action
   *
   * @param uri the uri
   */
  public void setUri( String uri )
  {
    this.uri = uri;
  }

  /**
   * Clears the PdfURIAction and releases any objects it has
   * references to
   */
  @Override
  void release()
  {
    // Only the URI is cleared here.
    this.uri = null;
  }
}

/*
 * Extends a report-part request with integer X and Y offsets, layering them onto the base class's
 * cloning, content comparison and XML reading and writing. Overrides that touch the offsets call
 * the base version first and then handle the two offsets, so base state is processed before them.
 * clone builds an empty instance and fills it through copyTo. The interface constructor uses the
 * argument's own copyTo in deep mode.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class DrillReportPartRequestContext extends ReportPartRequestContext implements IDrillReportPartRequestContext, IClone, IXMLSerializable {
  /**
   * The argument must implement IClone as well, or the cast throws ClassCastException.
   */
  public DrillReportPartRequestContext(IDrillReportPartRequestContext obj) {
    ((IClone) obj).copyTo(this, true);
  }
  public DrillReportPartRequestContext() {
  }
  public DrillReportPartRequestContext(ReportPartRequestContext clone) {
    super(clone);
  }
  
  private int xOffset = 0;
  private int yOffset = 0;

    private static final String ELEMENT_NAME = "PriteRio.DrillReportPartRequestContext";
  private static final String
    X_OFFSET_ELEMENT = "XOffset",
    Y_OFFSET_ELEMENT = "YOffset";

  //#region IClone Implementation
  @Override
  public Object clone(boolean fDeep) {
    DrillReportPartRequestContext rhtn = new DrillReportPartRequestContext();
    copyTo(rhtn, fDeep);
    return rhtn;
  }
  @Override
  public void copyTo(Object clone, boolean fDeep) {
      // A null target is rejected before any copying starts. A target without the offset setters
      // is rejected only after the base copy has run.
      if(clone == null)
          throw new NullPointerException();
    
    super.copyTo(clone, fDeep);

      if(!(clone instanceof IDrillReportPartRequestContext))
          throw new ClassCastException();

    IDrillReportPartRequestContext instance = (IDrillReportPartRequestContext)clone;

      instance.setXOffset(xOffset);
      instance.setYOffset(yOffset);
  }
  //#endregion

  //#region Public Accessors
  @Override
  public int getXOffset() {
    return xOffset;
  }
  
  @Override
  public int getYOffset() {
    return yOffset;
  }
 
  /**
   * Compares content, not identity. It gives false for null or a non-matching type, then for any
   * base difference, then for a differing X or Y offset.
   */
  @Override
  public boolean hasContent(Object obj) {
    if (obj == null) {
      return( false );
    }
            
    if (!(obj instanceof IDrillReportPartRequestContext))
    {
      return( false );
    }
    IDrillReportPartRequestContext other = (IDrillReportPartRequestContext)obj;
    
    if (!super.hasContent(other))
    {
      return( false );
    }
            
    if (xOffset != other.getXOffset()){
      return(false);
    }
    
    if (yOffset != other.getYOffset()){
      return(false);
    }
    return true;
  }
  @Override
  public void setXOffset(int r) {
    xOffset = r;
  }
  
  @Override
  public void setYOffset(int r){
    yOffset = r;
  }
  //#endregion

  //#region IXMLSerializable implementation

  @Override
  public Object createMember(String elementName, Attributes attrs, 
                XMLSerializationContext context, Map authority, boolean[] objectCreated) {
    // This class adds no nested elements of its own, so object creation is left entirely to the
    // base class.
    return super.createMember(elementName, attrs, context, authority, objectCreated);
  }

  @Override
  public void readElement(String elementName, String val, Attributes attrs, Map authority) {
    // Base elements are read first; XOffset and YOffset are then matched by exact name, and other
    // names are left alone here.
    super.readElement(elementName, val, attrs, authority);
    if (elementName.equals(X_OFFSET_ELEMENT))
      xOffset = XMLConverter.getInt(val);
    else if (elementName.equals(Y_OFFSET_ELEMENT))
      yOffset = XMLConverter.getInt(val);
  }

  /**
   * Writes a standalone root element named by ELEMENT_NAME, with header attributes derived from
   * this class's XML name.
   */
  @Override
  public void save( XMLWriter xmlOut, XMLSerializationContext context ) throws IOException {

    // Add the XML header
    xmlOut.writeStartElement(ELEMENT_NAME, 
      XMLSerializationHelper.getHeaderAttributes(
                  XMLConverter.getXMLFromClassName(this.getClass().getName())));

    // Add each of the data elements
      saveContents( xmlOut, context );

    // Add the XML footer
    xmlOut.writeEndElement(ELEMENT_NAME);
  }

  /**
   * Writes the same contents as the other overload, but under the caller's element name, opened
   * through writeStartObjectElement.
   */
  @Override
  public void save(XMLWriter xmlOut, String name, XMLSerializationContext context) throws IOException {
    
    // Add the XML header
    xmlOut.writeStartObjectElement(name, "2", this, context);

    // Add each of the data elements
    saveContents( xmlOut, context );

    // Add the XML footer
    xmlOut.writeEndElement(name);
  }

  @Override
  public void saveContents(XMLWriter out, XMLSerializationContext context)
      throws IOException {
    // Base elements come first, then XOffset and YOffset. The element is left open for the calling
    // save method to close.
    super.saveContents( out, context );
  
    // Add each of the base data elements
    out.writeIntElement(X_OFFSET_ELEMENT,
      xOffset, null);
    out.writeIntElement(Y_OFFSET_ELEMENT,
      yOffset, null);

  }
}

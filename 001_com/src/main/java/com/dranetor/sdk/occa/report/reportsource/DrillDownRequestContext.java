/*
 * Extends a page request with integer X and Y positions. It adds them to the base class's copying,
 * comparison and XML handling by calling the base version first and then handling the two
 * positions. Both clone and the interface constructor copy through copyTo. When reading XML,
 * createMember keeps a nested PageRequestContext element in a field, and at the end of the root
 * element its values are copied into this object. Base fields can therefore come from inline
 * elements or from that nested object.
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

public class DrillDownRequestContext extends PageRequestContext implements IDrillDownRequestContext, IClone, IXMLSerializable {
  /**
   * The argument must also implement IClone, or the cast throws ClassCastException; a deep copy
   * then fills this object's fields from it.
   */
  public DrillDownRequestContext(IDrillDownRequestContext obj) {
    ((IClone) obj).copyTo(this, true);
  }
  public DrillDownRequestContext() {
  }
  public DrillDownRequestContext(PageRequestContext clone) {
    super(clone);
  }
  
  private int xPosition = 0;
  private int yPosition = 0;
  /**
   * Holds only the nested object captured while reading; copyTo, hasContent and saveContents all
   * ignore it.
   */
  private PageRequestContext pageRequestContext = null;

    private static final String ELEMENT_NAME = "PriteRio.DrillDownRequestContext";
  private static final String
    X_POSITION_ELEMENT = "XPosition",
    Y_POSITION_ELEMENT = "YPosition";

  //#region IClone Implementation
  @Override
  public Object clone(boolean fDeep) {
    DrillDownRequestContext rhtn = new DrillDownRequestContext();
    copyTo(rhtn, fDeep);
    return rhtn;
  }
  @Override
  public void copyTo(Object clone, boolean fDeep) {
      if(clone == null)
          throw new NullPointerException();
    
    // The base copy runs first; only afterwards does the check below reject a target that lacks
    // the drill-down setters.
    super.copyTo(clone, fDeep);

      if(!(clone instanceof IDrillDownRequestContext))
          throw new ClassCastException();

    IDrillDownRequestContext instance = (IDrillDownRequestContext)clone;

    instance.setXPosition(xPosition);
    instance.setYPosition(yPosition);
  }
  //#endregion

  //#region Public Accessors
  @Override
  public int getXPosition() {
    return xPosition;
  }
  @Override
  public int getYPosition() {
    return yPosition;
  }
  
  /**
   * Compares content, not identity. Null or a non-drill-down object gives false, then the base
   * fields must match, then both positions. For example, identical base fields with X 10 against X
   * 12 give false.
   */
  @Override
  public boolean hasContent(Object obj) {
    if (obj == null) {
      return( false );
    }
            
    if (!(obj instanceof IDrillDownRequestContext))
    {
      return( false );
    }
    IDrillDownRequestContext other = (IDrillDownRequestContext)obj;
    
    if (!super.hasContent(other))
    {
      return( false );
    }
    
    if (xPosition != other.getXPosition()){
      return(false);
    }
    if (yPosition != other.getYPosition()){
      return(false);
    }
    
            
    return true;
  }

  @Override
  public void setXPosition(int r)
  {
    xPosition = r;
  }
  @Override
  public void setYPosition(int r)
  {
    yPosition = r;
  }
  //#endregion

  //#region IXMLSerializable implementation

  @Override
  public Object createMember(String elementName, Attributes attrs, 
                XMLSerializationContext context, Map authority, boolean[] objectCreated) {
    Object obj = super.createMember(elementName, attrs, context, authority, objectCreated);
    if (elementName.equals("PageRequestContext"))
      pageRequestContext = (PageRequestContext) obj;
    return obj;
  }

  @Override
  public void readElement(String elementName, String val, Attributes attrs, Map authority) {
    // The base class reads its own elements first; the X and Y names are checked afterwards, so
    // both levels see every element.
    super.readElement(elementName, val, attrs, authority);
    if (elementName.equals(X_POSITION_ELEMENT))
      xPosition = XMLConverter.getInt(val);
    else if (elementName.equals(Y_POSITION_ELEMENT))
      yPosition = XMLConverter.getInt(val);
  }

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
    // Base elements are written before XPosition and YPosition, so the base part comes first in
    // the output.
    super.saveContents( out, context );
  
    // Add each of the base data elements
    out.writeIntElement(X_POSITION_ELEMENT,
      xPosition, null);
    out.writeIntElement(Y_POSITION_ELEMENT,
      yPosition, null);

    // Do NOT close off this object, as this method may be
    // called from the extending class. Let that happen there.
  }
  //#endregion

  // At the end of the root element, copy a nested PageRequestContext into this object
   @Override
   public void endElement(String elementName, Map authority) {
    // Only an empty, non-null name triggers the copy, and nothing happens if no nested
    // PageRequestContext was read. The copy runs in shallow mode from the nested object onto this
    // one.
    if (elementName != null && elementName.length() == 0) {
      if (pageRequestContext != null) {
        pageRequestContext.copyTo(this, false);
      }
    }
  }
}

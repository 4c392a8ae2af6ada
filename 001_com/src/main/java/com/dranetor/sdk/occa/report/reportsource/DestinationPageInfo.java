/*
 * Holds a page number, a section number, a group path and a full-match flag, and moves them to and
 * from XML. While reading, the serializer calls createMember for nested objects and readElement
 * for simple values, each matched by element name. Either save overload opens an element,
 * delegates to saveContents for the four values, and closes that same element. saveContents leaves
 * the element open so a subclass can append its own values before it is closed.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class DestinationPageInfo implements IXMLSerializable {
  public DestinationPageInfo() {
  }
  public DestinationPageInfo(int pageNumber, int sectionNumber, 
        IGroupPath groupPath, boolean isFullMatch) {
    this.pageNumber = pageNumber;
    this.sectionNumber = sectionNumber;
    this.groupPath = groupPath;
    this.isFullMatch = isFullMatch;
  }
  
  /**
   * A default-constructed object keeps -1 for both numbers, and saveContents writes that value as
   * is.
   */
  private int pageNumber = -1;
  private int sectionNumber = -1;
  private IGroupPath groupPath = null;
  private boolean isFullMatch = true;

     private static final String ELEMENT_NAME = "PriteRio.DestinationPageInfo";
  private static final String
    GROUP_PATH_ELEMENT = "GroupPath",
    IS_FULL_MATCH_ELEMENT = "IsFullMatch",
    PAGE_NUMBER_ELEMENT = "PageNumber",
    SECTION_NUMBER_ELEMENT = "SectionNumber";

  //#region Public Accessors
  public IGroupPath getGroupPath() {
    return groupPath;
  }
  public int getPageNumber() {
    return pageNumber;
  }
  public int getSectionNumber() {
    return sectionNumber;
  }
  public boolean isIsFullMatch() {
    return isFullMatch;
  }
  public void setGroupPath(IGroupPath r) {
    groupPath = r;
  }
  public void setIsFullMatch(boolean r) {
    isFullMatch = r;
  }
  public void setPageNumber(int r) {
    pageNumber = r;
  }
  public void setSectionNumber(int r) {
    sectionNumber = r;
  }
  //#endregion

  //#region IXMLSerializable implementation

  @Override
  public Object createMember(String elementName, Attributes attrs, 
                XMLSerializationContext context, Map authority, boolean[] objectCreated) {

    // An object is created for every nested element whatever its name, but only one named
    // GroupPath is stored. The created object is returned to the caller either way.
    Object obj = ClassFactory.createObject(attrs, context, objectCreated);
    if (elementName.equals(GROUP_PATH_ELEMENT))
      groupPath = (IGroupPath)obj;
    return obj;
  }

  @Override
  public void readElement(String elementName, String val, Attributes attrs, Map authority) {
    // Names are matched exactly and case-sensitively. Any other name, GroupPath included, is
    // ignored here and leaves the fields unchanged.
    if (elementName.equals(PAGE_NUMBER_ELEMENT))
      pageNumber = XMLConverter.getInt(val);
    else if (elementName.equals(SECTION_NUMBER_ELEMENT))
      sectionNumber = XMLConverter.getInt(val);
    else if (elementName.equals(IS_FULL_MATCH_ELEMENT))
      isFullMatch = XMLConverter.getBooleanValue(val);
  }

  /**
   * Writes a standalone element named by ELEMENT_NAME, whose header attributes are built from this
   * class's XML name.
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
   * Names the element after the name argument instead of ELEMENT_NAME; the contents are identical.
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
  
    // Add each of the base data elements
    out.writeIntElement(PAGE_NUMBER_ELEMENT,
      pageNumber, null);
    out.writeIntElement(SECTION_NUMBER_ELEMENT,
      sectionNumber, null);
    out.writeBooleanElement(IS_FULL_MATCH_ELEMENT,
      isFullMatch, null);
    // Because of the cast, a group path whose class does not implement IXMLSerializable throws
    // ClassCastException here. A null group path passes the cast unchanged.
    out.writeObjectElement(
      (IXMLSerializable)groupPath,
      GROUP_PATH_ELEMENT,
      context);

    // Do NOT close off this object, as this method may be
    // called from the extending class. Let that happen there.
  }

  /**
   * No per-element set-up is needed, since createMember and readElement fill in all the state.
   */
  @Override
  public void startElement(String elementName, Map authority, Attributes attrs) {
    
  }

  // override if needed
   @Override
   public void endElement(String elementName, Map authority) {
  }
  //#endregion
}

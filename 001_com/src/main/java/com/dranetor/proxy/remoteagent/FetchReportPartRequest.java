/*
 * Holds the inputs of a request for part of a report page and moves them to and from XML: offsets,
 * page size and number, search direction, context strings, object names, parameter fields and a
 * client capability bag. Int, boolean and string values arrive through readElement by exact tag
 * match, after the base class has seen each element. The Fields and PropertyBag values are built
 * by createMember through ClassFactory and kept when their tag matches. saveContents writes the
 * base contents first and then every field in a fixed order. Because the string and Fields getters
 * store their empty defaults in the fields, calling them changes what a later save writes.
 */
package com.dranetor.proxy.remoteagent;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FetchReportPartRequest extends RequestBase
{
  private int yOffset;
  private int xOffset;
  private int pageSize;
  private int pageNumber;
  private boolean isSearchForward;
  private String bookmarkDataContext;
  private String dataContext;
  private String objectNames;
  private Fields parameterFields;
  private PropertyBag clientCapability;
 	
  /**
   * Defaults are zero for every number, forward for the search, and null for every string and
   * object until it is set or read.
   */
  public FetchReportPartRequest()
  {
    yOffset = 0;
    xOffset = 0;
    pageSize = 0;
    pageNumber = 0;
    isSearchForward = true;
    bookmarkDataContext = null;
    dataContext = null;
    objectNames = null;
    parameterFields = null;
    clientCapability = null;    
  }
  
  public Object createMember(final String tag, Attributes attrs, final XMLSerializationContext xml, Map createMap, final boolean[] bAlreadyRead)
  {
    // The object is created for every tag and handed back to the caller even when neither tag
    // below matches. A created object of the wrong type makes the cast throw ClassCastException.
    Object created = ClassFactory.createObject(attrs, xml, bAlreadyRead);
    if (tag.equals("ParameterFields"))
    {
      parameterFields = (Fields) created;
    }
    else if (tag.equals("ClientCapability"))
    {
      clientCapability = (PropertyBag) created;
    }
    return created;
  }

  public String getBookmarkDataContext()
  {
  // Stores "" in the field, so after this call saveContents writes an empty BookmarkDataContext
  // instead of null. getDataContext and getObjectNames follow the same pattern.
  if (bookmarkDataContext == null)
    bookmarkDataContext = "";

  return bookmarkDataContext;
  }

  public String getDataContext()
  {
    if (dataContext == null)
    {
      dataContext = "";
    }
    return dataContext;
	}

	public boolean getIsSearchForward()
  {
    return isSearchForward;
  }

  public String getObjectNames()
  {
    if (objectNames == null)
    {
      objectNames = "";
    }
    return objectNames;
  }

  public int getPageNumber()
  {
    return pageNumber;
  }

  public int getPageSize()
  {
    return pageSize;
  }

  public Fields getParameterFields()
  {
    if (parameterFields == null)
    {
      // The new empty Fields is kept in the field, so parameters a caller adds to the returned
      // object are saved with the request.
      parameterFields = new Fields();
    }
    return parameterFields;
  }

  public int getXOffset()
  {
    return xOffset;
  }

  public int getYOffset()
  {
    return yOffset;
  }

  public void readElement(final String tag, final String data, Attributes attrs, Map xmlMemberMap)
  {
    // Tags are matched exactly and independently of their order in the input. Tags not listed
    // here, and object tags handled by createMember, are ignored by this method.
    super.readElement(tag, data, attrs, xmlMemberMap);
    if (tag.equals("YOffset"))
      yOffset = XMLConverter.getInt(data);
    else if (tag.equals("XOffset"))
      xOffset = XMLConverter.getInt(data);
    else if (tag.equals("PageSize"))
      pageSize = XMLConverter.getInt(data);
    else if (tag.equals("PageNumber"))
      pageNumber = XMLConverter.getInt(data);
    else if (tag.equals("SearchForward"))
      isSearchForward = XMLConverter.getBooleanValue(data);
    else if (tag.equals("BookmarkDataContext"))
      bookmarkDataContext = data;
    else if (tag.equals("DataContext"))
      dataContext = data;
    else if (tag.equals("ObjectNames"))
      objectNames = data;
  }

  public void save(XMLWriter xml, XMLSerializationContext ctx) throws IOException
  {
    Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
    // The root element name is fixed, while the header attributes come from the XML name derived
    // from the runtime class name.
    xml.writeStartElement("CrystalAnalysis.FetchReportPartRequest", headerAttributes);
    this.saveContents(xml, ctx );
    xml.writeEndElement("CrystalAnalysis.FetchReportPartRequest");
  }

  public void save(XMLWriter xml, String name, XMLSerializationContext xmlSerializationContext) throws IOException
  {
    // Used when this request is written as a member of another object under the caller's element
    // name.
    xml.writeStartObjectElement(name, "2", this, xmlSerializationContext);
    this.saveContents(xml, xmlSerializationContext);
    xml.writeEndElement(name);
  }

  public void saveContents(XMLWriter xml, XMLSerializationContext ctx)
          throws IOException
  {
    // Writes the fields directly rather than through the getters, so a string or object that was
    // never set, read or fetched is passed to the writer as null.
    super.saveContents(xml, ctx );
    xml.writeIntElement("XOffset", xOffset, null);
    xml.writeIntElement("YOffset", yOffset, null);
    xml.writeIntElement("PageSize", pageSize, null);
    xml.writeIntElement("PageNumber", pageNumber, null);
    xml.writeBooleanElement("SearchForward", isSearchForward, null);
    xml.writeTextElement("BookmarkDataContext", bookmarkDataContext, null);
    xml.writeTextElement("DataContext", dataContext, null);
    xml.writeTextElement("ObjectNames", objectNames, null);
    xml.writeObjectElement(parameterFields, "ParameterFields", ctx );
    xml.writeObjectElement(clientCapability, "ClientCapability", ctx );
  }

  public void setBookmarkDataContext(final String bookMarkDataContext)
  {
    this.bookmarkDataContext = bookMarkDataContext;
  }

  public void setDataContext(String dataContext)
  {
    this.dataContext = dataContext;
  }

	public void setIsSearchForward(final boolean isSearchForward)
  {
    this.isSearchForward = isSearchForward;
  }

  public void setObjectNames(String objectNames)
  {
    this.objectNames = objectNames;
  }

  public void setPageNumber(final int pageNumber)
  {
    this.pageNumber = pageNumber;
  }

  public void setPageSize(int pageSize)
  {
    this.pageSize = pageSize;
  }

  public void setParameterFields(final Fields parameterFields)
  {
    this.parameterFields = parameterFields;
  }

  public void setXOffset(int offset)
  {
    xOffset = offset;
  }

  public void setYOffset(int offset)
  {
    yOffset = offset;
  }

  public void setClientCapability(PropertyBag clientCapability)
  {
    this.clientCapability = clientCapability;
  }
  
  /**
   * Unlike getParameterFields, this getter returns null when no bag has been set or read; it does
   * not create one.
   */
  public PropertyBag getClientCapability()
  {
  	return clientCapability;
  }
  



}

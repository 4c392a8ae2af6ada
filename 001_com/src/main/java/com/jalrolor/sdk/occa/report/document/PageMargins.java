package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Four integer margins with no unit or range checks; any int, including negatives, is stored as
 * given.
 */
public class PageMargins
  implements IPageMargins, IClone, IXMLSerializable
{
  /**
   * All margins start at zero, so a default-constructed instance matches any other whose margins
   * are all zero.
   */
  private int marginTop = 0;
  private int marginBottom = 0;
  private int marginLeft = 0;
  private int marginRight = 0;
  
  /**
   * Copy constructor: the source writes into this object, so a null source throws
   * NullPointerException here.
   */
  public PageMargins(IPageMargins paramIPageMargins)
  {
    paramIPageMargins.copyTo(this, true);
  }
  
  public PageMargins() {}
  
  /**
   * The deep flag is passed on but has no effect, since only primitive ints are copied.
   */
  public Object clone(boolean paramBoolean)
  {
    PageMargins localPageMargins = new PageMargins();
    copyTo(localPageMargins, paramBoolean);
    return localPageMargins;
  }
  
  /**
   * Value comparison across any IPageMargins implementation, not just this class; null or a
   * foreign type gives false rather than throwing.
   */
  public boolean hasContent(Object paramObject)
  {
    if (paramObject == null) {
      return false;
    }
    if (!(paramObject instanceof IPageMargins)) {
      return false;
    }
    IPageMargins localIPageMargins = (IPageMargins)paramObject;
    if (marginTop != localIPageMargins.getTop()) {
      return false;
    }
    if (marginBottom != localIPageMargins.getBottom()) {
      return false;
    }
    if (marginLeft != localIPageMargins.getLeft()) {
      return false;
    }
    if (marginRight != localIPageMargins.getRight()) {
      return false;
    }
    return true;
  }
  
  /**
   * Unlike hasContent, a null target throws NullPointerException and a non-IPageMargins target
   * throws ClassCastException.
   */
  public void copyTo(Object paramObject, boolean paramBoolean)
  {
    if (paramObject == null) {
      throw new NullPointerException();
    }
    if (!(paramObject instanceof IPageMargins)) {
      throw new ClassCastException();
    }
    IPageMargins localIPageMargins = (IPageMargins)paramObject;
    localIPageMargins.setTop(marginTop);
    localIPageMargins.setBottom(marginBottom);
    localIPageMargins.setLeft(marginLeft);
    localIPageMargins.setRight(marginRight);
  }
  
  public int getTop()
  {
    return marginTop;
  }
  
  public int getBottom()
  {
    return marginBottom;
  }
  
  public int getLeft()
  {
    return marginLeft;
  }
  
  public int getRight()
  {
    return marginRight;
  }
  
  public void setTop(int paramInt)
  {
    marginTop = paramInt;
  }
  
  public void setBottom(int paramInt)
  {
    marginBottom = paramInt;
  }
  
  public void setLeft(int paramInt)
  {
    marginLeft = paramInt;
  }
  
  public void setRight(int paramInt)
  {
    marginRight = paramInt;
  }
  
  /**
   * Element names are matched case-sensitively and must equal those written by saveContents;
   * unknown names are ignored and leave the field unchanged.
   */
  public void readElement(String paramString1, String paramString2, Attributes paramAttributes, Map paramMap)
  {
    if (paramString1.equals("Top")) {
      marginTop = XMLConverter.getInt(paramString2);
    } else if (paramString1.equals("Bottom")) {
      marginBottom = XMLConverter.getInt(paramString2);
    } else if (paramString1.equals("Left")) {
      marginLeft = XMLConverter.getInt(paramString2);
    } else if (paramString1.equals("Right")) {
      marginRight = XMLConverter.getInt(paramString2);
    }
  }
  
  /**
   * Writes a standalone element whose header attributes are derived from the runtime class name,
   * so a subclass is written under its own name.
   */
  public void save(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    paramXMLWriter.writeStartElement("PriteRio.PageMargins", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    
    paramXMLWriter.writeEndElement("PriteRio.PageMargins");
  }
  
  /**
   * Writes the margins under a caller-chosen element name, with "2" passed to
   * writeStartObjectElement.
   */
  public void save(XMLWriter paramXMLWriter, String paramString, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    paramXMLWriter.writeStartObjectElement(paramString, "2", this, paramXMLSerializationContext);
    
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    
    paramXMLWriter.writeEndElement(paramString);
  }
  
  /**
   * The element names written here must stay in step with the names readElement recognises, or the
   * margins will not survive a save and reload.
   */
  public void saveContents(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    paramXMLWriter.writeIntElement("Top", marginTop, null);
    paramXMLWriter.writeIntElement("Bottom", marginBottom, null);
    paramXMLWriter.writeIntElement("Left", marginLeft, null);
    paramXMLWriter.writeIntElement("Right", marginRight, null);
  }
  
  /**
   * The margins have no child objects, so there are no nested members to create.
   */
  public Object createMember(String paramString, Attributes paramAttributes, XMLSerializationContext paramXMLSerializationContext, Map paramMap, boolean[] paramArrayOfBoolean)
  {
    return null;
  }
  
  public void startElement(String paramString, Map paramMap, Attributes paramAttributes) {}
  
  public void endElement(String paramString, Map paramMap) {}
}

package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.CloneUtil;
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
 * Request context for a report part: bookmark, search direction, page number and page size on top
 * of the report part IDs held by the base class.
 */
public class ReportPartRequestContext extends ReportPartRequestContextBase 
   implements IReportPartRequestContext, IClone, IXMLSerializable
{
   private String sBookmark = null;
   /**
    * Defaults are a forward search, page 1 and a page size of 1.
    */
   private boolean bIsSearchForward = true;
   private int nPageNumber = 1;
   private int nPageSize = 1;

   /**
    * Only used while reading XML; holds a parsed Options member until endElement copies its values
    * over.
    */
   private IReportPartRequestContext m_Options = null;
   public ReportPartRequestContext(IReportPartRequestContext instance)
   {
      ((IClone)instance).copyTo(this, true);
   }
   
   public ReportPartRequestContext(RequestContext instance)
   {
      super(instance);
   }
   
   public ReportPartRequestContext()
   {
   }

   public ReportPartRequestContext(ReportPartRequestContext instance)
   {
      super(instance);

      // The base constructor copies the base state first; a null instance leaves these fields at
      // their defaults.
      if (instance != null)
      {
         this.sBookmark = instance.getBookmark();
         this.bIsSearchForward = instance.getIsSearchForward();
         this.nPageNumber = instance.getPageNumber();
         this.nPageSize = instance.getPageSize();
      }
   }
   
   public ReportPartRequestContext(ReportPartRequestContextBase instance)
   {
      super(instance);
   }

   /**
    * Returns an object of the type of 'this' which is a clone of 'this'.
    * The clone will have all the same data as 'this'.
    * 
    * @param doDeepCopy set to true if the clone should contain deep copies of any member objects of this instance.
    * @return A clone of 'this'.
    */
   public Object clone( boolean doDeepCopy )
   {
      ReportPartRequestContext clone = new ReportPartRequestContext();
      copyTo(clone, doDeepCopy);
      return clone;
   }

   /**
    * Copies 'this' data members to the data members of an object of the same type..
    * 
    * @param copyTo must be an instance of the same type as this object.
    * @param doDeepCopy set to true if the clone should contain deep copies of any member objects of this instance.
    * @throws ClassCastException thrown if 'copyTo' is not the same type as this object.
    */
   public void copyTo( Object copyTo, boolean doDeepCopy )
   {
      if ( copyTo == null )
      {
         throw new NullPointerException();
      }
      // Base fields are copied before the type check, so a target of the wrong type may already be
      // partly written when ClassCastException is thrown.
      super.copyTo(copyTo, doDeepCopy);
      if( copyTo instanceof IReportPartRequestContext == false )
         throw new ClassCastException();

      IReportPartRequestContext clone = (IReportPartRequestContext) copyTo;
      clone.setIsSearchForward(bIsSearchForward);
      clone.setPageNumber(nPageNumber);
      clone.setPageSize(nPageSize);
      // m_Options is never copied; it only matters during deserialization.
      clone.setBookmark(sBookmark);
   }

   /**
    * The Fragment Identifier needed for the Hyperlink.
    * Bookmark, Drill Down, and Group Tree should be used to navigate through the report.
    */
   public String getBookmark()
   {
      return sBookmark;
   }

   /**
    * The search direction needed for Page Number navigation requests
    */
   public boolean getIsSearchForward()
   {
      return bIsSearchForward;
   }

   /**
    * The page number requested for Page Number navigation requests
    */
   public int getPageNumber()
   {
      return nPageNumber;
   }

   /**
    * The number of pages we should return in an I call.
    */
   public int getPageSize()
   {
      return nPageSize;
   }

   /**
    * Determines whether this object has the same data content as another object of the same type. 
    * This method does a deep comparison of data content by looking at primitive data stored
    * in this object and performing a call to hasContent on all child objects. Derived instances of this 
    * method should always call this base implement before returning false.
    * <p>
    * Note: this method is used to determine content equivalence. Case of such data as strings will
    *       be ignored when performing a recursive compare.
    *       
    * 	 @param other instance of the same type of object to compare 
    * 	 @return true if this object has the same data as 'other'.
    */
   public boolean hasContent(Object other)
   {
      if (null == other)
      {
         return false;
      }
      if (!(other instanceof IReportPartRequestContext))
      {
         return false;
      }
      IReportPartRequestContext castedObj = (IReportPartRequestContext)other;

      // Base content, including the report part IDs, is compared first so the cheaper field checks
      // run only when it matches.
      if (!super.hasContent(castedObj)) return false;
      if ( bIsSearchForward != castedObj.getIsSearchForward() ) return false;
      if ( nPageNumber != castedObj.getPageNumber() ) return false;
      if ( nPageSize != castedObj.getPageSize() )  return false;
      // Bookmarks differing only in case count as the same content.
      if ( !CloneUtil.equalStringsIgnoreCase(sBookmark,castedObj.getBookmark()) ) return false;
      return true;
   }

   /**
    * The Fragment Identifier needed for the Hyperlink.
    * Bookmark, Drill Down, and Group Tree should be used to navigate through the report.
    */
   public void setBookmark( String newBookmark )
   {
      sBookmark = newBookmark;
   }

   /**
    * The search direction needed for Page Number navigation requests
    */
   public void setIsSearchForward(boolean newVal)
   {
      bIsSearchForward = newVal;
   }

   /**
    * The page number requested for Page Number navigation requests
    */
   public void setPageNumber(int newVal)
   {
      nPageNumber = newVal;
   }

   /**
    * The number of pages we should return in an I call.
    */
   public void setPageSize(int newVal)
   {
      nPageSize = newVal;
   }
   
//////////////////////////////////////////////////////////////////////////////	
//////////////////////////////////////////////////////////////////////////////
///////  IXMLSerializable implementation
//////////////////////////////////////////////////////////////////////////////
   private static final String XML_TAG = "PriteRio.ReportPartRequestContext";
   public Object createMember(String memberName , 
                              Attributes memberAttributes , 
                              XMLSerializationContext context , 
                              Map namespaces , 
                              boolean[] ifCreated)
   {
      Object ret = super.createMember(memberName, memberAttributes, context, namespaces, ifCreated);
      // An "Options" member carries the request values; they are applied in endElement
      if(memberName.equals("Options"))
         m_Options = (IReportPartRequestContext) ret; 
      return ret;
   }

   private static final String XML_TAG_Bookmark = "Bookmark";
   private static final String XML_TAG_IsSearchForward = "IsSearchForward";
   private static final String XML_TAG_PageNumber = "PageNumber";
   private static final String XML_TAG_PageSize = "PageSize";
   private static final String XML_TAG_Options = "Options";

   public void readElement(String tagName , 
                           String characterData , 
                           Attributes attributes , 
                           Map namespaces)
   {
      // The base class reads its own tags first; the tag names below do not clash with them, so
      // both can inspect every tag.
      super.readElement(tagName, characterData, attributes, namespaces);
      if(tagName.equals(XML_TAG_PageNumber))
         nPageNumber = XMLConverter.getInt(characterData);
      else if(tagName.equals(XML_TAG_PageSize))
         nPageSize = XMLConverter.getInt(characterData);
      else if(tagName.equals(XML_TAG_Bookmark))
         sBookmark = characterData;
      else if(tagName.equals(XML_TAG_IsSearchForward))
         bIsSearchForward = XMLConverter.getBooleanValue(characterData);
   }
   
   public void endElement(String root, Map namespaces) 
   {
      // At the end of the root element, take the values from a read "Options" member
      if((root != null) && (root.length() == 0) && (m_Options != null))
      {
         sBookmark = m_Options.getBookmark();
         bIsSearchForward = m_Options.getIsSearchForward();
         nPageNumber = m_Options.getPageNumber();
         nPageSize = m_Options.getPageSize();
      }
   }

   public void save(XMLWriter writer, 
                    XMLSerializationContext context) throws IOException
   {
      writer.writeStartElement(XML_TAG, XMLSerializationHelper.getHeaderAttributes(
                                 XMLConverter.getXMLFromClassName(getClass().getName())));
      saveContents(writer, context);   
      writer.writeEndElement(XML_TAG);
   }
   
   public void save(XMLWriter writer, 
                    String attrName, 
                    XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(attrName, 
                                     "2", this, 
                                     context);
      saveContents(writer, context);
      writer.writeEndElement(attrName);
   }

   public void saveContents(XMLWriter writer, 
                            XMLSerializationContext context) throws IOException
   {
      // The base contents are written first, so the report part IDs come before this class's own
      // elements.
      super.saveContents( writer, context );

      writer.writeIntElement(XML_TAG_PageNumber, nPageNumber, null);
      writer.writeIntElement(XML_TAG_PageSize, nPageSize, null);
      writer.writeBooleanElement(XML_TAG_IsSearchForward, bIsSearchForward, null);
      // IsSearchForward and Bookmark are written after the page values; reading matches by tag
      // name, not by order.
      writer.writeTextElement(XML_TAG_Bookmark, sBookmark, null);
   }
   //////////////////////////////////////////////////////////////////////////////
   ///////  END  IXMLSerializable implementation
   //////////////////////////////////////////////////////////////////////////////
}

package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Holds where a report part navigation landed: page and section numbers, both starting at 1, plus
 * an optional drill down context that is null unless set.
 */
public class ReportPartNavigationResult
   implements IReportPartNavigationResult, IClone, IXMLSerializable
{
   private int m_nPageNumber = 1;
   private int m_nSectionNumber = 1;
   private ITotallerNodeID m_DrillDownContext = null;

   public ReportPartNavigationResult(IReportPartNavigationResult instance)
   {
      // The source writes itself into this object with a deep copy; a null source throws here.
      instance.copyTo(this, true);
   }
   
   public ReportPartNavigationResult()
   {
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
      ReportPartNavigationResult clone = new ReportPartNavigationResult();
      // The clone starts at page 1 and section 1, and copyTo then overwrites every field, so these
      // defaults never leak into the result.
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

      // Any IReportPartNavigationResult is accepted, not only this class, so the copy works
      // through the interface setters.
      if (copyTo instanceof IReportPartNavigationResult == false)
      {
         throw new ClassCastException();
      }                  
        
      IReportPartNavigationResult clone = (IReportPartNavigationResult) copyTo;
      clone.setPageNumber(m_nPageNumber);
      clone.setSectionNumber(m_nSectionNumber);
      // The drill down context is cloned only for a deep copy and only when present; a shallow
      // copy or a null context passes the same reference, so both objects then share one context.
      if(null != m_DrillDownContext && doDeepCopy)
      {
         // This cast assumes every drill down context also implements IClone; one that does not
         // throws ClassCastException here.
         clone.setDrillDownContext((ITotallerNodeID)((IClone)m_DrillDownContext).clone(doDeepCopy));
      }
      else
      {
         clone.setDrillDownContext(m_DrillDownContext);
      }
   }

   /**
    * Returns the data necessary to drill down to an object in "end user" terms, such as primary key
    * value.  Will return null except for Drill Down type navigation requests.
    */
   public ITotallerNodeID getDrillDownContext()
   {
      return m_DrillDownContext;
   }

   /**
    * The page number.
    */
   public int getPageNumber()
   {
      return m_nPageNumber;
   }

   /**
    * The section number.
    */
   public int getSectionNumber()
   {
      return m_nSectionNumber;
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
      if (!(other instanceof IReportPartNavigationResult))
      {
         return false;
      }            
      IReportPartNavigationResult castedObj = (IReportPartNavigationResult)other;
      if(m_nPageNumber != castedObj.getPageNumber())
      {
         return false;
      }
      if(m_nSectionNumber != castedObj.getSectionNumber())
      {
         return false;
      }
      // A null context on both sides counts as equal here, as long as CloneUtil.hasContent treats
      // two nulls as matching.
      if(!CloneUtil.hasContent(m_DrillDownContext, castedObj.getDrillDownContext()))
      {
         return false;
      }
      
      return true;
   }

   /**
    * Sets the data necessary to drill down to an object in "end user" terms, such as primary key
    * value.  This will be null except for Drill Down type navigation requests.
    */
   public void setDrillDownContext( ITotallerNodeID newDrillDownContext )
   {
      m_DrillDownContext = newDrillDownContext;
   }
    
   /**
    * The page number.
    */
   public void setPageNumber(int newVal)
   {
      m_nPageNumber = newVal;
   }

   /**
    * The section number.
    */
   public void setSectionNumber(int newVal)
   {
      m_nSectionNumber = newVal;
   }

//////////////////////////////////////////////////////////////////////////////	
//////////////////////////////////////////////////////////////////////////////
///////  IXMLSerializable implementation
//////////////////////////////////////////////////////////////////////////////
   private static final String XML_TAG = "PriteRio.ReportPartNavigationResult";
   public void startElement(String elementName, 
                            Map namespaces,
                            Attributes attributes) 
   {
      }

   public Object createMember(String memberName , 
                              Attributes memberAttributes , 
                              XMLSerializationContext context , 
                              Map namespaces , 
                              boolean[] ifCreated)
   {
      Object ret = ClassFactory.createObject(memberAttributes, context, ifCreated);
      // Only the DrillDownContext member is kept; any other member is still created and returned
      // to the reader but not stored.
      if(memberName.equals(XML_TAG_DrillDownContext))
         m_DrillDownContext = (ITotallerNodeID)ret; 
      return ret;
   }
   
   public void readElement(String tagName , 
                           String characterData , 
                           Attributes attributes , 
                           Map namespaces)
   {
      // Unknown tags are ignored, so a missing PageNumber or SectionNumber keeps its default of 1.
      if(tagName.equals(XML_TAG_PageNumber))
         m_nPageNumber = XMLConverter.getInt(characterData);
      else if(tagName.equals(XML_TAG_SectionNumber))
         m_nSectionNumber = XMLConverter.getInt(characterData);
   }
   
   public void endElement(String root, Map namespaces) {/* no op */}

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
      // Nested form: the element is named by the caller's attribute name instead of XML_TAG.
      writer.writeStartObjectElement(attrName, 
                                     "2", this, 
                                     context);
      saveContents(writer, context);
      writer.writeEndElement(attrName);
   }

   private static final String XML_TAG_PageNumber = "PageNumber";
   private static final String XML_TAG_SectionNumber = "SectionNumber";
   private static final String XML_TAG_DrillDownContext = "DrillDownContext";
   public void saveContents(XMLWriter writer, 
                            XMLSerializationContext context) throws IOException
   {
      writer.writeIntElement(XML_TAG_PageNumber, m_nPageNumber, null);
      writer.writeIntElement(XML_TAG_SectionNumber, m_nSectionNumber, null);
      // The cast assumes the context is IXMLSerializable whenever it is not null.
      writer.writeObjectElement((IXMLSerializable)m_DrillDownContext, XML_TAG_DrillDownContext, context);
   }
}

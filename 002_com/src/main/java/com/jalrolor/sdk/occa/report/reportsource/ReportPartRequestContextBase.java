package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.sdk.occa.report.definition.ReportPartIDs;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Abstract base that adds report part IDs to the request context; subclasses provide clone and the
 * top level save.
 */
public abstract class ReportPartRequestContextBase extends RequestContextBase
   implements IReportPartRequestContextBase, IClone, IXMLSerializable
{

   private ReportPartIDs m_ReportPartIDs = null;

   public ReportPartRequestContextBase()
   {
   }

   public ReportPartRequestContextBase(RequestContextBase instance)
   {
      super(instance);
   }
   
   public ReportPartRequestContextBase(ReportPartRequestContextBase instance)
   {
      super(instance);

      if (instance != null)
      {
         if (instance.getReportPartIDs() != null)
         {
            // The IDs are deep cloned, so the new context never shares them with the source.
            this.m_ReportPartIDs = (ReportPartIDs)instance.getReportPartIDs().clone(true);
         }
      }
   }

   /**
    * Returns null; subclasses return their own clones.
    * 
    * @param doDeepCopy set to true if the clone should contain deep copies of any member objects of this instance.
    * @return null.
    */
   public Object clone( boolean doDeepCopy )
   {
      // Always null: callers must use the concrete subclass to get a real clone.
      return null;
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
      // The parent class copies its fields before the type check, so a wrong target may be partly
      // written before ClassCastException.
      super.copyTo(copyTo, doDeepCopy);
      if( copyTo instanceof IReportPartRequestContextBase == false )
         throw new ClassCastException();
        
      IReportPartRequestContextBase clone = (IReportPartRequestContextBase) copyTo;
      // Only a deep copy clones the IDs; otherwise both objects share the same ReportPartIDs.
      if(null != m_ReportPartIDs && doDeepCopy)
      {
         clone.setReportPartIDs((ReportPartIDs)m_ReportPartIDs.clone(doDeepCopy));
      }
      else
      {
         clone.setReportPartIDs(m_ReportPartIDs);
      }
   }

   /**
    * A class representing all the Hyperlink Information
    */
   public ReportPartIDs getReportPartIDs()
   {
      return m_ReportPartIDs;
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
      if (null ==  other)
      {
         return false;
      }
      if (!(other instanceof IReportPartRequestContextBase))
      {
         return false;
      }
      IReportPartRequestContextBase castedObj = (IReportPartRequestContextBase)other;

      if ( !super.hasContent(castedObj) ) return false;
      if ( !CloneUtil.hasContent(m_ReportPartIDs, castedObj.getReportPartIDs() ) ) return false;
      return true;
   }

   /**
    * A class representing all the Hyperlink Information
    */
   public void setReportPartIDs( ReportPartIDs newReportPartIDs )
   {
      m_ReportPartIDs = newReportPartIDs;
   }

//////////////////////////////////////////////////////////////////////////////	
//////////////////////////////////////////////////////////////////////////////
///////  IXMLSerializable implementation
//////////////////////////////////////////////////////////////////////////////
   private static final String XML_TAG_ReportPartIDs = "ReportPartIDs";

   public Object createMember(String memberName , 
                              Attributes memberAttributes , 
                              XMLSerializationContext context , 
                              Map namespaces , 
                              boolean[] ifCreated)
   {
      // The parent class sees every member first; only ReportPartIDs is kept here.
      Object ret = super.createMember(memberName, memberAttributes, context, namespaces, ifCreated);

      if(memberName.equals(XML_TAG_ReportPartIDs))
         m_ReportPartIDs = (ReportPartIDs) ret; 
      return ret;
   }
   public void readElement(String tagName , 
                           String characterData , 
                           Attributes attributes , 
                           Map namespaces)
   {
      super.readElement(tagName, characterData, attributes, namespaces);
   }

   public void save(XMLWriter writer, 
                    XMLSerializationContext context) throws IOException
   {}
   
   public void save(XMLWriter writer, 
                    String tagName, 
                    XMLSerializationContext context) throws IOException
   {
      // Writes only the contents; the tagName is ignored and no enclosing element is written here,
      // so subclasses wrap it.
      saveContents(writer, context);
   }


   public void saveContents(XMLWriter writer, 
                            XMLSerializationContext context) throws IOException
   {
      super.saveContents(writer, context);
      writer.writeObjectElement(m_ReportPartIDs, XML_TAG_ReportPartIDs, context);
   }   
}

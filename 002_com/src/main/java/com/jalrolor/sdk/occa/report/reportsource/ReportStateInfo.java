package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.ConnectionInfos;
import com.jalrolor.sdk.occa.report.data.Fields;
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
 * Report state carried between requests: logon infos, parameter fields and three selection
 * formulas, all null until set.
 */
public class ReportStateInfo implements IReportStateInfo, IClone, IXMLSerializable
{
   private ConnectionInfos	m_DatabaseLogOnInfos = null;
   private String	m_SelectionFormula = null;
   private Fields	m_ParameterFields = null;
   private String   m_ViewTimeSelectionFormula = null;
   private String   m_GroupSelectionFormula = null;

   /**
    * Instantiates but does not initialize.
    */
   public ReportStateInfo()
   {
   }

   public ReportStateInfo(IReportStateInfo rhs)
   {
      if(rhs != null)
      {
      
         // The null checks leave the fields at their null defaults, so the result matches a plain
         // copy of the strings.
         if(rhs.getSelectionFormula() != null)
            m_SelectionFormula = rhs.getSelectionFormula();
         if(rhs.getViewTimeSelectionFormula() != null)
            m_ViewTimeSelectionFormula = rhs.getViewTimeSelectionFormula();
         if(rhs.getGroupSelectionFormula() != null)
            m_GroupSelectionFormula = rhs.getGroupSelectionFormula();
         
         if(rhs.getParameterFields() != null)
            m_ParameterFields = (Fields)(rhs.getParameterFields().clone(true));
         if(rhs.getDatabaseLogOnInfos() != null)
            m_DatabaseLogOnInfos = (ConnectionInfos)(rhs.getDatabaseLogOnInfos().clone(true));
      }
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
      ReportStateInfo clone = new ReportStateInfo();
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

      if ( copyTo instanceof IReportStateInfo == false )
         throw new ClassCastException();
        
      IReportStateInfo clone = (IReportStateInfo)copyTo;
      // With doDeepCopy false, or a null value, the target shares the same logon infos object.
      if(null != m_DatabaseLogOnInfos && doDeepCopy)
      {
         clone.setDatabaseLogOnInfos((ConnectionInfos)m_DatabaseLogOnInfos.clone(doDeepCopy));
      }
      else
      {
         clone.setDatabaseLogOnInfos(m_DatabaseLogOnInfos);
      }
      if(null != m_ParameterFields && doDeepCopy)
      {
         clone.setParameterFields((Fields)m_ParameterFields.clone(doDeepCopy));
      }
      else
      {
         clone.setParameterFields(m_ParameterFields);
      }
      // Strings are immutable, so passing the references is enough for either kind of copy.
      clone.setSelectionFormula(m_SelectionFormula);
      clone.setViewTimeSelectionFormula(m_ViewTimeSelectionFormula);
      clone.setGroupSelectionFormula(m_GroupSelectionFormula);
   }
   
   /**
    * Returns the database logon infos.
    */
   public ConnectionInfos getDatabaseLogOnInfos()
   {
      return m_DatabaseLogOnInfos;
   }

   /**
    * Returns the parameter fields.
    */
   public Fields getParameterFields()
   {
      return m_ParameterFields;
   }

   /**
    * Retrieves the formula used to select records from the database.
    */
   public String getSelectionFormula( )
   {
      return m_SelectionFormula;
   }

   /**
    * Retrieves the formula used to select data set from the server.
    */
   public String getViewTimeSelectionFormula( )
   {
      return m_ViewTimeSelectionFormula;
   }

   public String getGroupSelectionFormula( )
   {
      return m_GroupSelectionFormula;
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
      if (!(other instanceof IReportStateInfo))
      {
         return false;
      }
      IReportStateInfo castedObj = (IReportStateInfo)other;

      // Logon infos and parameters compare by content; the formulas below compare ignoring case.
      if(!CloneUtil.hasContent(m_DatabaseLogOnInfos, castedObj.getDatabaseLogOnInfos()))
         return false;
      if(!CloneUtil.hasContent(m_ParameterFields, castedObj.getParameterFields()))
         return false;
      if(!CloneUtil.equalStringsIgnoreCase(m_SelectionFormula, castedObj.getSelectionFormula()))
         return false;
      if(!CloneUtil.equalStringsIgnoreCase(m_ViewTimeSelectionFormula, castedObj.getViewTimeSelectionFormula()))
         return false;
      if(!CloneUtil.equalStringsIgnoreCase(m_GroupSelectionFormula, castedObj.getGroupSelectionFormula()))
         return false;
      
      return true;
   }

   /**
    * Sets the database logon infos.
    */
   public void setDatabaseLogOnInfos( ConnectionInfos newDatabaseLogOnInfos )
   {
      m_DatabaseLogOnInfos = newDatabaseLogOnInfos;
   }

   /**
    * Sets the parameter fields.
    */
   public void setParameterFields( Fields newParameterFields )
   {
      m_ParameterFields = newParameterFields;
   }

   /**
    * Sets the formula used to select records from the database.
    */
   public void setSelectionFormula( String selectionFormula )
   {
      m_SelectionFormula = selectionFormula;
   }

   /**
    * Sets the formula used to select data set from the server.
    */
   public void setViewTimeSelectionFormula( String viewTimeSelectionFormula )
   {
      m_ViewTimeSelectionFormula = viewTimeSelectionFormula;
   }

   public void setGroupSelectionFormula( String groupSelectionFormula )
   {
      m_GroupSelectionFormula = groupSelectionFormula;
   }

   
//////////////////////////////////////		
// IXMLSerializable implementation
   ///////////////////////////////////////		
   public void startElement(String tagName, Map namespaces, Attributes attributes)
   {
      return;
   }   
   private static final String XML_TAG = "PriteRio.ReportStateInfo";
   private static final String XML_TAG_CONNECTIONINFOS = "ConnectionInfos";
   private static final String XML_TAG_SELECTIONFORMULA = "SelectionFormula";
   private static final String XML_TAG_PARAMETERFIELDS = "ParameterFields";

private static final String XML_TAG_VIEWTIME_SELECTIONFORMULA = "ViewTimeSelectionFormula";
private static final String XML_TAG_GROUP_SELECTIONFORMULA = "GroupSelectionFormula";

   public void saveContents(XMLWriter writer, 
                            XMLSerializationContext context) throws IOException
   {
      // Parameter fields are written before connection infos; reading matches by name, so this
      // order is not required to load.
      writer.writeObjectElement(m_ParameterFields, XML_TAG_PARAMETERFIELDS, context);
      writer.writeObjectElement(m_DatabaseLogOnInfos, XML_TAG_CONNECTIONINFOS, context);
      writer.writeTextElement(XML_TAG_SELECTIONFORMULA, m_SelectionFormula , null);
      writer.writeTextElement(XML_TAG_VIEWTIME_SELECTIONFORMULA, m_ViewTimeSelectionFormula , null);
      writer.writeTextElement(XML_TAG_GROUP_SELECTIONFORMULA, m_GroupSelectionFormula , null);
   }
   public Object createMember(String memberName , 
                              Attributes memberAttributes , 
                              XMLSerializationContext context , 
                              Map namespaces , 
                              boolean[] ifCreated)
   {
      Object ret = ClassFactory.createObject(memberAttributes, context, ifCreated);
      // Only ConnectionInfos and ParameterFields are stored; other members are created and
      // returned but dropped.
      if(memberName.equals(XML_TAG_CONNECTIONINFOS))
         m_DatabaseLogOnInfos = (ConnectionInfos) ret; 
      else if(memberName.equals(XML_TAG_PARAMETERFIELDS))
         m_ParameterFields = (Fields) ret; 
      return ret;
   }
   public void readElement(String tagName , 
                           String characterData , 
                           Attributes attributes , 
                           Map namespaces)
   {
      // A formula absent from the XML stays null.
      if(tagName.equals(XML_TAG_SELECTIONFORMULA))
         m_SelectionFormula = characterData;
      else if(tagName.equals(XML_TAG_VIEWTIME_SELECTIONFORMULA))
         m_ViewTimeSelectionFormula = characterData;
      else if(tagName.equals(XML_TAG_GROUP_SELECTIONFORMULA))
         m_GroupSelectionFormula = characterData;
   }
   public void endElement(String root, Map namespaces) {}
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
   
}

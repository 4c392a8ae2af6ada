/*
 * Links a main-report field, a subreport field and a linked parameter, stored as three strings.
 * Setters wrap each assignment in an IChange given to the ControllableMixin, and copyTo copies
 * through the target's setters. XML writing emits the three values as text elements under fixed
 * keys, and readElement matches the same keys to restore them. There are no child objects, so
 * createMember returns null and enumerateMembers visits nothing.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SubreportLink implements ISubreportLink, IClone, IXMLSerializable, IControllable
{

   public SubreportLink()
   {
   }


   /**
    * bDeep has no effect beyond being passed on, since only strings are copied.
    */
   public Object clone(boolean bDeep)
   {
      SubreportLink subreportLink = new SubreportLink();
      copyTo(subreportLink, bDeep);
      return subreportLink;
   }

   /**
    * A null target throws NullPointerException and a target that is not an ISubreportLink throws
    * ClassCastException. The three names, null included, are handed to the target's setters.
    */
   public void copyTo(Object obj, boolean bDeep)
   {
      if ( obj == null  )
      {
         throw new NullPointerException();
      }

      if ( ! ( obj instanceof ISubreportLink ) )
      {
         throw new ClassCastException();
      }

      ISubreportLink subreportLinkCopy = (ISubreportLink) obj;

      subreportLinkCopy.setMainReportFieldName( m_mainReportFieldName );
      subreportLinkCopy.setSubreportFieldName( m_subreportFieldName );
      subreportLinkCopy.setLinkedParameterName( m_linkedParameterName );
   }

   /**
    * No child objects are expected, so nothing is created and null is returned for every name.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map mapOfObjectsSeen, boolean[] newlyCreated)
   {
      return null;
   }

   public void endElement(String name, Map mapOfObjectsSeen)
   {
   }

   public String getMainReportFieldName ()
   {
      return m_mainReportFieldName;
   }

   public String getSubreportFieldName ()
   {
      return m_subreportFieldName;
   }

   public String getLinkedParameterName ()
   {
      return m_linkedParameterName;
   }

   /**
    * Answers true when all three names match under CloneUtil.equalStrings; null or another type
    * gives false. For example, two links that differ only in the linked parameter name fail at the
    * third check.
    */
   public boolean hasContent(Object obj)
   {
      if(obj == null)
      {
         return false;
      }

      if(!(obj instanceof ISubreportLink))
      {
         return false;
      }

      ISubreportLink objSubreportLink = (ISubreportLink) obj;

      if(!CloneUtil.equalStrings(m_mainReportFieldName, objSubreportLink.getMainReportFieldName()))
      {
         return false;
      }
      if(!CloneUtil.equalStrings(m_subreportFieldName, objSubreportLink.getSubreportFieldName()))
      {
         return false;
      }
      if(!CloneUtil.equalStrings(m_linkedParameterName, objSubreportLink.getLinkedParameterName()))
      {
         return false;
      }

      return true;
   }

   /**
    * Assigns the raw text directly, bypassing makeChange; unmatched names are ignored.
    */
   public void readElement(String name, String value, Attributes attributes, Map mapOfObjectsSeen)
   {
      if ( name.equals( mainReportFieldNameKey ) )
      {
         m_mainReportFieldName = value;
      }
      else if ( name.equals( subreportFieldNameKey ) )
      {
         m_subreportFieldName = value;
      }
      else if ( name.equals( linkedParameterNameKey ) )
      {
         m_linkedParameterName = value;
      }

   }

   /**
    * Root element named by CLASS_NAME, with header attributes from the runtime class name.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      writer.writeStartElement( CLASS_NAME, XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( getClass().getName() ) ) );
      saveContents(writer, context);
      writer.writeEndElement( CLASS_NAME );
   }

   /**
    * Nested form, used when a parent writes this link under its own element name, as
    * SubreportLinks does with "Link".
    */
   public void save(XMLWriter writer, String childName, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement( childName, "2", this, context );
      saveContents(writer, context);
      writer.writeEndElement( childName );
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      // readElement dispatches by element name, so reading does not depend on the order written
      // here.
      writer.writeTextElement( mainReportFieldNameKey , m_mainReportFieldName, null );
      writer.writeTextElement( subreportFieldNameKey, m_subreportFieldName, null );
      writer.writeTextElement( linkedParameterNameKey, m_linkedParameterName, null );

   }


   /**
    * No validation: any string, null included, is accepted and assigned through makeChange.
    */
   public void setMainReportFieldName (final String mainReportFieldName)
   {
      m_controlMixin.makeChange(new IChange() {
         public void run()
         {
            m_mainReportFieldName = mainReportFieldName;
         }
      });
   }

   public void setSubreportFieldName (final String subreportFieldName)
   {
      m_controlMixin.makeChange(new IChange() {
         public void run()
         {
            m_subreportFieldName = subreportFieldName;
         }
      });
   }

   public void setLinkedParameterName (final String linkedParameterName)
   {
      m_controlMixin.makeChange(new IChange() {
         public void run()
         {
            m_linkedParameterName = linkedParameterName;
         }
      });
   }

   public void startElement(String name , Map mapOfObjectsSeen, Attributes attributes)
   {
   }

   private final ControllableMixin m_controlMixin = new ControllableMixin(this);


   private String m_mainReportFieldName = null;
   private String m_subreportFieldName = null;
   private String m_linkedParameterName = null;

   /**
    * Element names shared by saveContents and readElement; changing one changes the XML format in
    * both directions.
    */
   private static final String mainReportFieldNameKey = "MainReportFieldName";
   private static final String subreportFieldNameKey = "SubreportFieldName";
   private static final String linkedParameterNameKey = "LinkedPName";


   private static final String CLASS_NAME = "PriteRio.SubreportLink";

   public ControllableMixin getControllableMixin()
   {
      return m_controlMixin;
   }

   /**
    * With assertions enabled this throws AssertionError, since isDirectlyControllable returns
    * false.
    */
   public void doControllerModification(Object modification)
   {
      assert isDirectlyControllable();
   }

   /**
    * Empty, because the link has no object members to visit.
    */
   public void enumerateMembers(IMemberVisitor v)
   {
   }

   public boolean isDirectlyControllable()
   {
      return false;
   }

}

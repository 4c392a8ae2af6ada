/*
 * Describes one placed element of a report. It stores its position and size as integers, its
 * section by code and by name, its kind, name and link, and optional format, border, bookmark and
 * replacement condition formulas. Format and border are created lazily by their getters and cannot
 * be set to null, while the bookmark and formulas may stay null. copyTo, hasContent and the XML
 * methods work over the same fields, except that copyTo does not set the kind, which clone sets
 * separately. The element names written by saveContents are the ones readElement and createMember
 * match when loading.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ReportObject
   implements IReportObject, IClone, IXMLSerializable
{
   /**
    * Unit ratios: 1440 twips make an inch and 20 make a point, so an inch is 1440 / 20 = 72
    * points.
    */
   protected static final int TWIPS_PER_INCH = 1440;
   protected static final int TWIPS_PER_POINT = 20;
   private int m_SectionCode;
   /**
    * Starts as invalid; only setKind, which is package-private, clone and the XML reader change
    * it.
    */
   private ReportObjectKind m_Kind;
   private String m_Name;
   /**
    * Null until getFormat creates a default ObjectFormat; setFormat rejects null.
    */
   private IObjectFormat m_ObjectFormat;
   /**
    * Null until getBorder creates a default Border; setBorder rejects null.
    */
   private IBorder m_Border;
   /**
    * Position and size are plain ints with no range checks; any value, including a negative one,
    * is stored and compared as given.
    */
   private int m_Left;
   private int m_Top;
   private int m_Width;
   private int m_Height;
   private String m_SectionName;
   private String m_LinkedURI;
   /**
    * May stay null, because getReportPartBookmark does not create one.
    */
   private IReportPartBookmark m_ReportPartBookmark;
   /**
    * Null until getReplacementConditionFormulas creates an empty set; it is saved only when it
    * holds at least one formula.
    */
   private ObjectReplacementConditionFormulas m_ConditionFormulas;

   /**
    * Copies the source deeply through its copyTo. ReportObject.copyTo does not set the kind, so a
    * copy made from a ReportObject keeps invalid here.
    */
   public ReportObject(IReportObject ireportobject)
   {
      m_SectionCode = 0;
      m_Kind = ReportObjectKind.invalid;
      m_Name = null;
      m_ObjectFormat = null;
      m_Border = null;
      m_Left = 0;
      m_Top = 0;
      m_Width = 0;
      m_Height = 0;
      m_SectionName = null;
      m_LinkedURI = null;
      m_ReportPartBookmark = null;
      m_ConditionFormulas = null;
      ireportobject.copyTo(this, true);
   }

   public ReportObject()
   {
      m_SectionCode = 0;
      m_Kind = ReportObjectKind.invalid;
      m_Name = null;
      m_ObjectFormat = null;
      m_Border = null;
      m_Left = 0;
      m_Top = 0;
      m_Width = 0;
      m_Height = 0;
      m_SectionName = null;
      m_LinkedURI = null;
      m_ReportPartBookmark = null;
      m_ConditionFormulas = null;
   }

   public Object clone(boolean deep)
   {
      ReportObject reportobject = new ReportObject();
      copyTo(reportobject, deep);
      // The kind is set after copyTo because copyTo never copies it.
      reportobject.setKind(m_Kind);
      return reportobject;
   }

   /**
    * Rejects a null target, or one that is not an IReportObject. Ints are copied by value and
    * strings by reference in every case.
    */
   public void copyTo(Object target, boolean deep)
   {
      if(target == null)
         throw new NullPointerException();
      if(!(target instanceof IReportObject))
         throw new ClassCastException();
      IReportObject ireportobject = (IReportObject)target;
      ireportobject.setSectionCode(m_SectionCode);
      ireportobject.setLeft(m_Left);
      ireportobject.setTop(m_Top);
      ireportobject.setWidth(m_Width);
      ireportobject.setHeight(m_Height);
      ireportobject.setName(m_Name);
      ireportobject.setSectionName(m_SectionName);
      ireportobject.setLinkedURI(m_LinkedURI);
      // A deep copy reads format and border through the getters, which create defaults on this
      // object if they are missing, so the target always gets its own clones. The bookmark is
      // cloned only if present; otherwise the target's is cleared.
      if(deep)
      {
         ireportobject.setFormat((IObjectFormat)getFormat().clone(deep));
         ireportobject.setBorder((IBorder)getBorder().clone(deep));
         if(m_ReportPartBookmark != null)
            ireportobject.setReportPartBookmark((IReportPartBookmark)m_ReportPartBookmark.clone(deep));
         else
            ireportobject.setReportPartBookmark(null);
      } else
      {
         // A shallow copy shares the same format, border and bookmark instances, again creating
         // format and border here first if they were null.
         ireportobject.setFormat(getFormat());
         ireportobject.setBorder(getBorder());
         ireportobject.setReportPartBookmark(getReportPartBookmark());
      }
      // Formulas are cloned only for a deep copy of a non-null set; otherwise the target gets the
      // same reference, possibly null.
      if(m_ConditionFormulas != null && deep)
         ireportobject.setReplacementConditionFormulas((ObjectReplacementConditionFormulas)m_ConditionFormulas.clone(deep));
      else
         ireportobject.setReplacementConditionFormulas(m_ConditionFormulas);
   }

   /**
    * The factory builds the child object, which is stored in the field chosen by the element name
    * when it is non-null. Other element names leave the fields alone, but the object is still
    * returned to the caller.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean flags[])
   {
      Object member = ClassFactory.createObject(attributes, xmlserializationcontext, flags);
      if(elementName.equals("ObjectFormat"))
      {
         if(member != null)
            m_ObjectFormat = (IObjectFormat)member;
      } else
      if(elementName.equals("Border"))
      {
         if(member != null)
            m_Border = (IBorder)member;
      } else
      if(elementName.equals("ReportPartBookmark"))
      {
         if(member != null)
            m_ReportPartBookmark = (IReportPartBookmark)member;
      } else
      if(elementName.equals("ConditionFormulas"))
      {
         member = ClassFactory.createObject(attributes, xmlserializationcontext, flags);
         if(member != null)
            m_ConditionFormulas = (ObjectReplacementConditionFormulas)member;
      }
      return member;
   }

   public void endElement(String elementName, Map map)
   {
   }

   /**
    * Lazy default: a missing border becomes a new Border on first access, so callers never receive
    * null.
    */
   public IBorder getBorder()
   {
      if(m_Border == null)
         m_Border = new Border();
      return m_Border;
   }

   /**
    * Lazy default: a missing set becomes an empty one on first access, and that empty set is still
    * skipped on save.
    */
   public ObjectReplacementConditionFormulas getReplacementConditionFormulas()
   {
      if(m_ConditionFormulas == null)
         m_ConditionFormulas = new ObjectReplacementConditionFormulas();
      return m_ConditionFormulas;
   }

   /**
    * Lazy default: a missing format becomes a new ObjectFormat on first access.
    */
   public IObjectFormat getFormat()
   {
      if(m_ObjectFormat == null)
         m_ObjectFormat = new ObjectFormat();
      return m_ObjectFormat;
   }

   public int getHeight()
   {
      return m_Height;
   }

   public ReportObjectKind getKind()
   {
      return m_Kind;
   }

   public int getLeft()
   {
      return m_Left;
   }

   public String getLinkedURI()
   {
      return m_LinkedURI;
   }

   public String getName()
   {
      return m_Name;
   }

   /**
    * Unlike format and border, no default is created, so this returns null when no bookmark is
    * set.
    */
   public IReportPartBookmark getReportPartBookmark()
   {
      return m_ReportPartBookmark;
   }

   public int getSectionCode()
   {
      return m_SectionCode;
   }

   public String getSectionName()
   {
      return m_SectionName;
   }

   public int getTop()
   {
      return m_Top;
   }

   public int getWidth()
   {
      return m_Width;
   }

   /**
    * Compares kind, position, size, section code and the three strings first, then format, border
    * and bookmark through CloneUtil.hasContent; the first mismatch returns false. The format and
    * border getters create defaults on both sides, so a missing one is compared as a fresh default
    * object.
    */
   public boolean hasContent(Object other)
   {
      if(other == null)
         return false;
      if(!(other instanceof IReportObject))
         return false;
      IReportObject ireportobject = (IReportObject)other;
      if(m_SectionCode != ireportobject.getSectionCode())
         return false;
      if(m_Left != ireportobject.getLeft())
         return false;
      if(m_Top != ireportobject.getTop())
         return false;
      if(m_Width != ireportobject.getWidth())
         return false;
      if(m_Kind != ireportobject.getKind())
         return false;
      if(m_Height != ireportobject.getHeight())
         return false;
      if(!CloneUtil.equalStrings(getName(), ireportobject.getName()))
         return false;
      if(!CloneUtil.equalStrings(m_LinkedURI, ireportobject.getLinkedURI()))
         return false;
      if(!CloneUtil.equalStrings(m_SectionName, ireportobject.getSectionName()))
         return false;
      if(!CloneUtil.hasContent(getFormat(), ireportobject.getFormat()))
         return false;
      if(!CloneUtil.hasContent(getBorder(), ireportobject.getBorder()))
         return false;
      if(!CloneUtil.hasContent(getReportPartBookmark(), ireportobject.getReportPartBookmark()))
         return false;
      // Formulas are read from the field where possible, so comparing creates no empty sets. A
      // ReportObject peer is read through internalGetConditionFormulas, while other
      // implementations go through their getter.
      ObjectReplacementConditionFormulas objectreplacementconditionformulas = null;
      if(ireportobject instanceof ReportObject)
         objectreplacementconditionformulas = ((ReportObject)ireportobject).internalGetConditionFormulas();
      else
         objectreplacementconditionformulas = ireportobject.getReplacementConditionFormulas();
      if(!CloneUtil.hasContent(m_ConditionFormulas, objectreplacementconditionformulas))
         return false;
      return true;
   }

   /**
    * Raw field access that skips the lazy creation in getReplacementConditionFormulas.
    */
   private ObjectReplacementConditionFormulas internalGetConditionFormulas()
   {
      return m_ConditionFormulas;
   }

   /**
    * Handles the text-valued elements written by saveContents. The name arrives as ObjectName, and
    * unknown element names are ignored.
    */
   public void readElement(String elementName, String value, Attributes attributes, Map map)
   {
      if(elementName.equals("SectionCode"))
         m_SectionCode = XMLConverter.getInt(value);
      else
      if(elementName.equals("Kind"))
         m_Kind = ReportObjectKind.from_string(value);
      else
      if(elementName.equals("ObjectName"))
         m_Name = value;
      else
      if(elementName.equals("Left"))
         m_Left = XMLConverter.getInt(value);
      else
      if(elementName.equals("Top"))
         m_Top = XMLConverter.getInt(value);
      else
      if(elementName.equals("Width"))
         m_Width = XMLConverter.getInt(value);
      else
      if(elementName.equals("Height"))
         m_Height = XMLConverter.getInt(value);
      else
      if(elementName.equals("SectionName"))
         m_SectionName = value;
      else
      if(elementName.equals("LinkedURI"))
         m_LinkedURI = value;
   }

   /**
    * Top-level form whose header attributes are built from the runtime class name, so a subclass
    * is written under its own class; the body comes from saveContents.
    */
   public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
      throws IOException
   {
      xmlwriter.writeStartElement("PriteRio.ReportObject", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
      saveContents(xmlwriter, xmlserializationcontext);
      xmlwriter.writeEndElement("PriteRio.ReportObject");
   }

   public void save(XMLWriter xmlwriter, String elementName, XMLSerializationContext xmlserializationcontext)
      throws IOException
   {
      xmlwriter.writeStartObjectElement(elementName, "2", this, xmlserializationcontext);
      saveContents(xmlwriter, xmlserializationcontext);
      xmlwriter.writeEndElement(elementName);
   }

   /**
    * Writes the raw fields rather than the getters, so a format or border that was never created
    * is passed on as null.
    */
   public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
      throws IOException
   {
      xmlwriter.writeIntElement("SectionCode", m_SectionCode, null);
      xmlwriter.writeTextElement("SectionName", getSectionName(), null);
      xmlwriter.writeIntElement("Top", m_Top, null);
      xmlwriter.writeIntElement("Left", m_Left, null);
      xmlwriter.writeIntElement("Width", m_Width, null);
      xmlwriter.writeIntElement("Height", m_Height, null);
      xmlwriter.writeEnumElement("Kind", m_Kind, null);
      xmlwriter.writeTextElement("ObjectName", m_Name, null);
      xmlwriter.writeObjectElement((IXMLSerializable)m_Border, "Border", xmlserializationcontext);
      xmlwriter.writeObjectElement((IXMLSerializable)m_ObjectFormat, "ObjectFormat", xmlserializationcontext);
      xmlwriter.writeTextElement("LinkedURI", getLinkedURI(), null);
      xmlwriter.writeObjectElement((IXMLSerializable)m_ReportPartBookmark, "ReportPartBookmark", xmlserializationcontext);
      // An empty or missing formula set is passed as null, so only a set with at least one formula
      // is written.
      xmlwriter.writeObjectElement(m_ConditionFormulas == null || m_ConditionFormulas.count() <= 0 ? null : m_ConditionFormulas, "ConditionFormulas", xmlserializationcontext);
   }

   /**
    * Rejects null, so a border, once present, can be replaced but not removed.
    */
   public void setBorder(IBorder iborder)
   {
      if(iborder == null)
         throw new IllegalArgumentException();
      m_Border = iborder;
   }

   /**
    * Accepts null, which getReplacementConditionFormulas later turns into an empty set.
    */
   public void setReplacementConditionFormulas(ObjectReplacementConditionFormulas objectreplacementconditionformulas)
   {
      m_ConditionFormulas = objectreplacementconditionformulas;
   }

   /**
    * Rejects null, so a format, once present, can be replaced but not removed.
    */
   public void setFormat(IObjectFormat iobjectformat)
   {
      if(iobjectformat == null)
         throw new IllegalArgumentException();
      m_ObjectFormat = iobjectformat;
   }

   public void setHeight(int height)
   {
      m_Height = height;
   }

   /**
    * Package-private and rejects null; clone uses it to restore the kind that copyTo leaves out.
    */
   void setKind(ReportObjectKind reportobjectkind)
   {
      if(reportobjectkind == null)
         throw new IllegalArgumentException();
      m_Kind = reportobjectkind;
   }

   public void setLeft(int left)
   {
      m_Left = left;
   }

   public void setLinkedURI(String linkedURI)
   {
      m_LinkedURI = linkedURI;
   }

   public void setName(String name)
   {
      m_Name = name;
   }

   public void setReportPartBookmark(IReportPartBookmark ireportpartbookmark)
   {
      m_ReportPartBookmark = ireportpartbookmark;
   }

   public void setSectionCode(int sectionCode)
   {
      m_SectionCode = sectionCode;
   }

   public void setSectionName(String sectionName)
   {
      m_SectionName = sectionName;
   }

   public void setTop(int top)
   {
      m_Top = top;
   }

   public void setWidth(int width)
   {
      m_Width = width;
   }

   public void startElement(String elementName, Map map, Attributes attributes)
   {
   }
}

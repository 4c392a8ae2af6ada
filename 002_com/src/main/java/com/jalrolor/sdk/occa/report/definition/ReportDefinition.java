/*
 * Holds a report's layout as an ordered list of areas plus a report style, and lets callers copy
 * it, compare it, save it to XML, rebuild it from XML, and look up areas, sections and objects in
 * it. The XML reader calls createMember for child objects and readElement for text values, while
 * saveContents writes the same two element names back, so those names must stay in step for a
 * saved definition to load. Name lookups walk areas, then each area's sections, then each
 * section's report objects. Area lookups by kind read the field directly and never create an Areas
 * list, but name lookups and hasContent go through getAreas and do.
 */
package com.jalrolor.sdk.occa.report.definition;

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

public class ReportDefinition
   implements IReportDefinition, IClone, IXMLSerializable
{
   /**
    * Null until first needed; getAreas fills it with an empty list on demand, while findAreaByKind
    * and findGroupArea treat null as zero areas.
    */
   private Areas m_Areas;
   /**
    * Never null: it starts at none and setReportStyle rejects null.
    */
   private ReportStyle m_ReportStyle;

   /**
    * Starts from the defaults, then has the source write a deep copy of its style and areas into
    * this instance.
    */
   public ReportDefinition(IReportDefinition ireportdefinition)
   {
      m_Areas = null;
      m_ReportStyle = ReportStyle.none;
      ireportdefinition.copyTo(this, true);
   }

   public ReportDefinition()
   {
      m_Areas = null;
      m_ReportStyle = ReportStyle.none;
   }

   /**
    * Builds an empty definition and lets copyTo fill it; deep decides whether the areas list is
    * cloned or shared.
    */
   public Object clone(boolean deep)
   {
      ReportDefinition reportdefinition = new ReportDefinition();
      copyTo(reportdefinition, deep);
      return reportdefinition;
   }

   /**
    * The target must be non-null and implement IReportDefinition, otherwise NullPointerException
    * or ClassCastException is thrown. A shallow copy, or a deep copy of a definition without
    * areas, hands the same Areas reference (possibly null) to the target; only a deep copy with
    * areas clones them.
    */
   public void copyTo(Object target, boolean deep)
   {
      if(target == null)
         throw new NullPointerException();
      if(!(target instanceof IReportDefinition))
         throw new ClassCastException();
      IReportDefinition ireportdefinition = (IReportDefinition)target;
      ireportdefinition.setReportStyle(m_ReportStyle);
      if(m_Areas != null && deep)
         ireportdefinition.setAreas((Areas)m_Areas.clone(deep));
      else
         ireportdefinition.setAreas(m_Areas);
   }

   /**
    * The factory builds the child object from the element's attributes. Only an Areas element with
    * a non-null result is stored; any other object is returned to the caller but not kept.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean flags[])
   {
      Object member = ClassFactory.createObject(attributes, xmlserializationcontext, flags);
      if(elementName.equals("Areas") && member != null)
         m_Areas = (Areas)member;
      return member;
   }

   public void endElement(String elementName, Map map)
   {
   }

   /**
    * Lazy: the first call on a definition with no areas installs an empty Areas, so later calls
    * and saves see that list instead of null.
    */
   public Areas getAreas()
   {
      if(m_Areas == null)
         m_Areas = new Areas();
      return m_Areas;
   }

   public ReportStyle getReportStyle()
   {
      return m_ReportStyle;
   }

   /**
    * Equal content needs the same style and matching areas under CloneUtil.hasContent. Both sides
    * go through getAreas, so a null areas list on either side is replaced by an empty one before
    * comparing.
    */
   public boolean hasContent(Object other)
   {
      if(other == null)
         return false;
      if(!(other instanceof IReportDefinition))
         return false;
      IReportDefinition ireportdefinition = (IReportDefinition)other;
      if(m_ReportStyle != ireportdefinition.getReportStyle())
         return false;
      if(!CloneUtil.hasContent(getAreas(), ireportdefinition.getAreas()))
         return false;
      return true;
   }

   /**
    * Only ReportStyle is read as text; every other text element is ignored.
    */
   public void readElement(String elementName, String value, Attributes attributes, Map map)
   {
      if(elementName.equals("ReportStyle"))
         m_ReportStyle = ReportStyle.from_string(value);
   }

   /**
    * Writes the definition as a top-level element whose header attributes are built from the
    * runtime class name; both save overloads delegate the body to saveContents.
    */
   public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
      throws IOException
   {
      xmlwriter.writeStartElement("PriteRio.ReportDefinition", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
      saveContents(xmlwriter, xmlserializationcontext);
      xmlwriter.writeEndElement("PriteRio.ReportDefinition");
   }

   /**
    * Writes the same body as the top-level form, but under an element name chosen by the caller.
    */
   public void save(XMLWriter xmlwriter, String elementName, XMLSerializationContext xmlserializationcontext)
      throws IOException
   {
      xmlwriter.writeStartObjectElement(elementName, "2", this, xmlserializationcontext);
      saveContents(xmlwriter, xmlserializationcontext);
      xmlwriter.writeEndElement(elementName);
   }

   /**
    * Writes the raw field, so areas never created through getAreas are passed on as null.
    */
   public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
      throws IOException
   {
      xmlwriter.writeTextElement("ReportStyle", m_ReportStyle.toString(), null);
      xmlwriter.writeObjectElement(m_Areas, "Areas", xmlserializationcontext);
   }

   public void setAreas(Areas areas)
   {
      m_Areas = areas;
   }

   /**
    * Rejecting null matters because saveContents calls toString on the style.
    */
   public void setReportStyle(ReportStyle reportstyle)
   {
      if(reportstyle == null)
         throw new IllegalArgumentException();
      m_ReportStyle = reportstyle;
   }

   public void startElement(String elementName, Map map, Attributes attributes)
   {
   }

   /**
    * Case-insensitive search in area, section, object order that returns the first match. Objects
    * with a null name never match because equalsIgnoreCase(null) is false, and a null or empty
    * name throws. A definition without areas gains an empty list here and returns null.
    */
   public IReportObject findObjectByName(String name)
   {
      if(name == null || name.length() == 0)
         throw new IllegalArgumentException();
      Areas areas = getAreas();
      for(int i = 0; i < areas.size(); i++)
      {
         Sections sections = areas.getArea(i).getSections();
         for(int j = 0; j < sections.size(); j++)
         {
            ReportObjects reportobjects = sections.getSection(j).getReportObjects();
            for(int k = 0; k < reportobjects.size(); k++)
            {
               IReportObject ireportobject = reportobjects.getReportObject(k);
               if(name.equalsIgnoreCase(ireportobject.getName()))
                  return ireportobject;
            }

         }

      }

      return null;
   }

   /**
    * Same walk as findObjectByName but stopping at sections; the first case-insensitive match
    * wins, and null means none matched.
    */
   public ISection findSectionByName(String name)
   {
      if(name == null || name.length() == 0)
         throw new IllegalArgumentException();
      Areas areas = getAreas();
      for(int i = 0; i < areas.size(); i++)
      {
         Sections sections = areas.getArea(i).getSections();
         for(int j = 0; j < sections.size(); j++)
         {
            ISection isection = sections.getSection(j);
            if(name.equalsIgnoreCase(isection.getName()))
               return isection;
         }

      }

      return null;
   }

   public IArea getDetailArea()
   {
      return findAreaByKind(AreaSectionKind.detail);
   }

   /**
    * groupIndex 0 is the outermost group; findGroupArea pairs headers and footers by counting from
    * opposite ends.
    */
   public IArea getGroupFooterArea(int groupIndex)
   {
      return findGroupArea(groupIndex, false);
   }

   public IArea getGroupHeaderArea(int groupIndex)
   {
      return findGroupArea(groupIndex, true);
   }

   public IArea getPageFooterArea()
   {
      return findAreaByKind(AreaSectionKind.pageFooter);
   }

   public IArea getPageHeaderArea()
   {
      return findAreaByKind(AreaSectionKind.pageHeader);
   }

   public IArea getReportFooterArea()
   {
      return findAreaByKind(AreaSectionKind.reportFooter);
   }

   public IArea getReportHeaderArea()
   {
      return findAreaByKind(AreaSectionKind.reportHeader);
   }

   private IArea findAreaByKind(AreaSectionKind areasectionkind)
   {
      // For the detail kind the middle-position check runs first, and a miss falls through to the
      // plain scan below.
      if(areasectionkind == AreaSectionKind.detail)
      {
         IArea iarea = findDetailArea();
         if(iarea != null)
            return iarea;
      }
      // Reads the field rather than getAreas, so looking up an area never creates an Areas list.
      int count = m_Areas == null ? 0 : m_Areas.size();
      for(int i = 0; i < count; i++)
      {
         IArea iarea1 = m_Areas.getArea(i);
         if(iarea1.getKind() == areasectionkind)
            return iarea1;
      }

      return null;
   }

   // The detail area normally sits in the middle of an odd number of areas.
   private IArea findDetailArea()
   {
      // Example: with 9 areas the middle index is (9 - 1) / 2 = 4. An even count, including 0,
      // skips the check and returns null.
      int count = m_Areas == null ? 0 : m_Areas.size();
      if(count % 2 == 1)
      {
         int middle = (count - 1) / 2;
         IArea iarea = m_Areas.getArea(middle);
         if(iarea.getKind() == AreaSectionKind.detail)
            return iarea;
      }
      return null;
   }

   // Group headers are counted from the start, group footers from the end.
   private IArea findGroupArea(int groupIndex, boolean header)
   {
      // found counts matches of the requested kind, starting at -1 so that the first match brings
      // it to 0. A negative or too large groupIndex never matches, and the method returns null.
      int found = -1;
      AreaSectionKind areasectionkind = header ? AreaSectionKind.groupHeader : AreaSectionKind.groupFooter;
      int count = m_Areas == null ? 0 : m_Areas.size();
      for(int k = 0; k < count; k++)
      {
         // Example with areas [reportHeader, pageHeader, groupHeader, groupHeader, detail,
         // groupFooter, groupFooter, pageFooter, reportFooter]: header index 0 is position 2, and
         // footer index 0 is position 6, reached after skipping positions 8 and 7.
         int areaIndex = header ? k : count - k - 1;
         IArea iarea = m_Areas.getArea(areaIndex);
         if(iarea.getKind() == areasectionkind)
         {
            if(++found == groupIndex)
               return iarea;
         }
      }

      return null;
   }
}

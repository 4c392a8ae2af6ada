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

/**
 * Report definition holding the area tree and a report style. The areas field may stay null until
 * getAreas creates an empty collection on first use.
 */
public class ReportDefinition implements IReportDefinition, IClone, IXMLSerializable
{
    private Areas areas = null;
    private ReportStyle reportStyle = ReportStyle.none;

    /**
     * Copy constructor. It always performs a deep copy from the given definition, and a null
     * argument throws before any field is set.
     */
    public ReportDefinition(IReportDefinition t)
    {
        t.copyTo(this, true);
    }

    public ReportDefinition()
    {
    }

    // implements the IClone interface
    public Object clone(boolean deep)
    {
        // create a new object to hold the copy
        ReportDefinition newReportDefinition = new ReportDefinition();
        // use copyTo to copy the object
        this.copyTo(newReportDefinition, deep);
        // return the object
        return newReportDefinition;
    }

    // implements the IClone interface
    public void copyTo(Object o, boolean deep)
    {
        // check for null
        if(o == null)
        {
            // throw an exception
            throw new NullPointerException();
        }
        // check for proper type
        if(!(o instanceof IReportDefinition))
        {
            // throw an exception
            throw new ClassCastException();
        }
        // cast our object to the same type as this object
        IReportDefinition reportDefinition = (IReportDefinition)o;
        // set the simple types using the accessor methods
        reportDefinition.setReportStyle(reportStyle);
        // check for deep copy if member objects exist
        if(areas != null && deep)
        {
            // set the member object to a copy of the original object
            reportDefinition.setAreas((Areas)areas.clone(deep));
        }
        else
        {
            // set the reference to the original object
            reportDefinition.setAreas(areas);
        }
    }

    // implements the IXMLSerializable interface
    public Object createMember(String memberName, Attributes attr,
        XMLSerializationContext context, Map prefixMap,
        boolean[] mustJump)
    {
        // create the object
        Object createdObject = ClassFactory.createObject(attr, context, mustJump);
        // check if the child of areas exists
        if(memberName.equals("Areas"))
        {
            // check if the object is not null
            if(createdObject != null)
            {
                // cast the object to the proper type and set it to the member
                // object
                areas = (Areas)createdObject;
            }
        }
        // return the created object
        return createdObject;
    }

    // implements the IXMLSerializable interface
    public void endElement(String tag, Map prefixMap)
    {
    }

    /**
     * Creates an empty Areas on first call, so callers never receive null. Because of this,
     * hasContent and the find methods also create the collection as a side effect.
     */
    public Areas getAreas()
    {
        if(areas == null)
        {
            areas = new Areas();
        }
        return areas;
    }

    public ReportStyle getReportStyle()
    {
        return reportStyle;
    }

    // implements the IClone interface
    public boolean hasContent(Object o)
    {
        // check for null
        if(o == null)
        {
            // the object has not content
            return false;
        }
        // check for right type and cast it if class is same
        if(!(o instanceof IReportDefinition)) 
        {
            // the object has no content
            return false;
        }
        // The areas are compared through getAreas on both sides, so a null collection and an empty
        // one are treated as equal, and both may be created during the comparison.
        IReportDefinition other = (IReportDefinition)o;
        // compare the simple types
        if(reportStyle != other.getReportStyle())
        {
            return false;
        }
        // compare the member objects
        if(!CloneUtil.hasContent(getAreas(), other.getAreas()))
        {
            return false;
        }
        // both objects have the same content
        return true;
    }

    // implements the IXMLSerializable interface
    public void readElement(String tag, String s, Attributes attr,
        Map prefixMap)
    {
        if(tag.equals("ReportStyle"))
        {
            // The style is parsed from the element text by from_string, so any text it rejects is
            // handled by that call and not checked here.
            reportStyle = ReportStyle.from_string(s);
        }
    }

    // implements the IXMLSerializable interface
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        // write out the opening tag for this object
        writer.writeStartElement("PriteRio.ReportDefinition",
            XMLSerializationHelper.getHeaderAttributes(XMLConverter
                .getXMLFromClassName(getClass().getName())));
        // Shared body that both save overloads write, so the ReportStyle and Areas elements come
        // out in the same order under either outer tag.
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.ReportDefinition");
    }

    // implements the IXMLSerializable interface
    public void save(XMLWriter writer, String tag,
        XMLSerializationContext context) throws IOException
    {
        // write out the opening tag for this object
        writer.writeStartObjectElement(tag, "2",
            this, context);
        saveContents(writer, context);
        writer.writeEndElement(tag);
    }

    // implements the IXMLSerializable interface
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        // write out the ReportStyle element
        writer.writeTextElement("ReportStyle", reportStyle.toString(), null);
        // write out the Areas element
        writer.writeObjectElement(areas, "Areas", context);
    }

    public void setAreas(Areas A)
    {
        areas = A;
    }

    /**
     * The style is never allowed to be null. This keeps reportStyle.toString() in saveContents and
     * the compare in hasContent from failing.
     */
    public void setReportStyle(ReportStyle style)
    {
        if(style == null)
        {
            throw new IllegalArgumentException();
        }
        reportStyle = style;
    }

    // implements the IXMLSerializable interface
    public void startElement(String tag, Map prefixMap,
        Attributes attr)
    {
    }

    // implements the IReportDefintion interface
    /**
     * This method searches the entire report for the named object and returns a
     * reference to the object if the named object is found. The object name is
     * case insensitive. null is returned if the object does not exist in the
     * report.
     * 
     * @param name The name of the object to search for.
     */
    public IReportObject findObjectByName(String name)
    {
        // A null or empty name is rejected here, so "no match" is only ever signalled by a null
        // return.
        if(name == null || name.length() == 0)
        {
            throw new IllegalArgumentException();
        }
        // Goes through getAreas so that a definition with no areas simply yields nothing instead
        // of failing.
        Areas allAreas = this.getAreas();
        Sections sections;
        // iterate over the areas
        int allAreasSize = allAreas.size();
        // Areas, sections and objects are searched in document order, and the first
        // case-insensitive match wins. If two objects share a name, the earlier one is returned.
        for(int areaIndex = 0; areaIndex < allAreasSize; areaIndex++)
        {
            // get the sections collection
            sections = allAreas.getArea(areaIndex).getSections();
            // iterate over the sections
            int sectionsSize = sections.size();
            for(int sectionIndex = 0; sectionIndex < sectionsSize; sectionIndex++)
            {
                // get the report objects collection
                ReportObjects reportObjects = sections.getSection(sectionIndex)
                    .getReportObjects();
                // iterate over the objects
                int reportObjectsSize = reportObjects.size();
                for(int objectIndex = 0; objectIndex < reportObjectsSize; objectIndex++)
                {
                    // get the object
                    IReportObject reportObject = reportObjects
                        .getReportObject(objectIndex);
                    // compare name
                    if(name.equalsIgnoreCase(reportObject.getName()))
                    {
                        // found it
                        return reportObject;
                    }
                }
            }
        }
        // did not find object
        return null;
    }

    // implements the IReportDefintion interface
    /**
     * This method searches the entire report for the named section and returns
     * the section. The section name is case insensitive. null is returned if
     * the section does not exist in the report.
     */
    public ISection findSectionByName(String name)
    {
        // Same argument rules as findObjectByName: null or empty throws, and a missing section
        // returns null.
        if(name == null || name.length() == 0)
        {
            throw new IllegalArgumentException();
        }
        Areas allAreas = this.getAreas();
        Sections sections;
        // iterate over the areas
        int allAreasSize = allAreas.size();
        for(int areaIndex = 0; areaIndex < allAreasSize; areaIndex++)
        {
            // get the sections collection
            sections = allAreas.getArea(areaIndex).getSections();
            // iterate over the sections
            int sectionsSize = sections.size();
            // The first section whose name matches without regard to case is returned, searching
            // each area from top to bottom.
            for(int sectionIndex = 0; sectionIndex < sectionsSize; sectionIndex++)
            {
                // get the section
                ISection section = sections.getSection(sectionIndex);
                // compare name
                if(name.equalsIgnoreCase(section.getName()))
                {
                    // found it
                    return section;
                }
            }
        }
        // did not find section
        return null;
    }

    /**
     * This method returns a reference to the detail area of the report.
     * <p>
     * If the center area of the report is a detail area, that area is
     * returned; otherwise the first detail area is returned. null is returned
     * if no detail area exists.
     */
    public IArea getDetailArea()
    {
        return findAreaByKind(AreaSectionKind.detail);
    }

    /**
     * This method returns a reference to the specified group number footer
     * area. The first group number is <b>0 </b>.The area will exist if the
     * report has a group with the given group number. null is returned if this
     * area does not exist in this report.
     * 
     * @param groupNumber The number of the group for which the footer is
     *            returned.
     */
    public IArea getGroupFooterArea(int groupNumber)
    {
        return getGroupArea(groupNumber, false);
    }

    /**
     * This method returns a reference to the specified group number header
     * area. The first group number is <b>0 </b>.The area will exist if the
     * report has a group with the given group number. null is returned if this
     * area does not exist in this report.
     * 
     * @param groupNumber The number of the group for which the header is
     *            returned.
     */
    public IArea getGroupHeaderArea(int groupNumber)
    {
        return getGroupArea(groupNumber, true);
    }

    /**
     * This method returns a reference to the page footer area of the report,
     * or null if it does not exist.
     */
    public IArea getPageFooterArea()
    {
        return findAreaByKind(AreaSectionKind.pageFooter);
    }

    /**
     * This method returns a reference to the page header area of the report,
     * or null if it does not exist.
     */
    public IArea getPageHeaderArea()
    {
        return findAreaByKind(AreaSectionKind.pageHeader);
    }

    /**
     * This method returns a reference to the report footer area of the report,
     * or null if it does not exist.
     */
    public IArea getReportFooterArea()
    {
        return findAreaByKind(AreaSectionKind.reportFooter);
    }

    /**
     * This method returns a reference to the report header area of the report,
     * or null if it does not exist.
     */
    public IArea getReportHeaderArea()
    {
        return findAreaByKind(AreaSectionKind.reportHeader);
    }

    /**
     * Returns the first area of the given kind in list order. For detail, the centre area takes
     * precedence when it qualifies. This reads the areas field directly, not through getAreas; with
     * no areas it returns null.
     */
    private IArea findAreaByKind(AreaSectionKind kind)
    {
        // if the area kind is detail, then we need to check
        // if there is a central detail area first
        if(kind == AreaSectionKind.detail)
        {
            // The centre detail area wins over an earlier detail area when both exist.
            IArea detailArea = getCentralDetailArea();
            if(detailArea != null)
            {
                return detailArea;
            }
        }
        int areasSize = areas == null ? 0 : areas.size();
        IArea tempArea;
        // iterate over all the areas
        for(int index = 0; index < areasSize; index++)
        {
            // get an area
            tempArea = areas.getArea(index);
            // look at the area kind
            if(tempArea.getKind() == kind)
            {
                return tempArea;
            }
        }
        // did not find area requested
        return null;
    }

    /**
     * Only an odd number of areas has a single middle one. For example, 5 areas give index (5-1)/2
     * = 2, while 4 areas have no middle and return null.
     */
    private IArea getCentralDetailArea()
    {
        IArea detailArea;
        // get the number of areas present in report
        int areaCount = areas == null ? 0 : areas.size();
        // if the area count is an even or odd number
        if(areaCount % 2 == 1)
        {
            // if the area count is odd then return the center area.
            int index = (areaCount - 1) / 2;
            detailArea = areas.getArea(index);
            // check if the center area is of detailarea type
            if(detailArea.getKind() == AreaSectionKind.detail)
                return detailArea;
        }
        // return null if the area count is even or the center area is not a detail area
        return null;
    }

    // gets the groupFooter or GroupHeader area as specified.
    private IArea getGroupArea(int groupNumber, boolean headerArea)
    {
        // Header and footer lookups share this loop, and the flag picks both the kind and the
        // direction of the scan.
        AreaSectionKind kind = headerArea
            ?   AreaSectionKind.groupHeader
            :   AreaSectionKind.groupFooter;
        
        int areasSize = areas == null ? 0 : areas.size();
        int groupNumberCount = 0;
        IArea groupArea;
        // iterate over the areas
        int index, actualIndex;
        // Headers are counted from the top and footers from the bottom, so group 0 is the header
        // or footer nearest the detail only when groups nest symmetrically. For example, with
        // areas RH, GH0, GH1, D, GF1, GF0, RF, footer group 0 is GF0, found at index 5.
        for(index = 0; index < areasSize; index++)
        {
            // if header area then areas are being enumerated from top to bottom.
            // if footer area then areas are being enumerated from bottom to top. 
            actualIndex = headerArea ? index : areasSize - index - 1;
            // get an area
            groupArea = areas.getArea(actualIndex);
            // look at the area kind
            if(groupArea.getKind() == kind)
            {
                // groupNumber is zero based. A negative number or one past the last group never
                // matches, so null is returned.
                if(groupNumberCount == groupNumber)
                {
                    return groupArea;
                }
                groupNumberCount++;
            }
        }
        // did not find area requested
        return null;
    }
}

package com.dranetor.sdk.occa.report.definition;

import java.util.Properties;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Default implementation of the IReportDefinition interface.
 * 
 * <p>
 * IReportDefinition describes a Crystal Report or a Crystal Subreport.
 */

public class ReportDefinition implements IReportDefinition, IClone, IXMLSerializable, IControllable
{
    private Areas areas = null;

    private ReportStyle reportStyle = ReportStyle.none;

    private final ControllableMixin controllableMixin = new ControllableMixin(this);

    
    /**
     * Initializes a new instance of the ReportDefinition class and copies the members of the specified object.
     * 
     * @param reportDefinition An instance of IReportDefinition which represents the object to be copied into this new
     *            object.
     */
    public ReportDefinition(IReportDefinition reportDefinition)
    {
        // The source decides how it is copied. A deep copy is always requested, so this object
        // does not share Areas with the source unless the source has none.
        reportDefinition.copyTo(this, true);
    }

    /**
     * Initializes a new instance of the ReportDefinition class.
     */
    public ReportDefinition()
    {

    }

    /**
     * Creates a copy of the current object.
     * 
     * @param deep a boolean <b>true</b> represents a "deep" copy, while <b>false</b> represents a bitwise copy of the
     *            original object.
     * @return A copy of the current object.
     */
    public Object clone(boolean deep)
    {
        ReportDefinition newclone = new ReportDefinition();
        copyTo(newclone, deep);
        return newclone;
    }

    /**
     * Copies the current object to a destination object.
     * 
     * @param other The destination object.
     * @param deep a boolean <b>true</b> represents a "deep" copy, while <b>false</b> represents a bitwise copy of the
     *            original object.
     */
    public void copyTo(Object other, boolean deep)
    {
        if (other == null)
        {
            throw new NullPointerException();
        }

        // Throws ClassCastException unless the destination is a ReportDefinition. A null
        // destination is rejected above so it fails with NullPointerException rather than a cast
        // error.
        ReportDefinition otherAsReportDefinition = (ReportDefinition)other;

        otherAsReportDefinition.setReportStyle(this.reportStyle);

        // On a shallow copy, or when this object has no areas yet, the destination shares the same
        // Areas reference (or gets null). The two objects then see each other's area edits.
        if (this.areas != null && deep)
        {
            // getAreas() creates an empty Areas on the destination if it has none, so canCopyTo
            // always compares against a real object. Copying into the existing instance keeps the
            // controller that getAreas() propagated to it.
            if (CloneUtil.canCopyTo(this.areas, otherAsReportDefinition.getAreas()))
            {
                this.areas.copyTo(otherAsReportDefinition.getAreas(), deep);
            }
            else
            {
                // Replacing the Areas goes through setAreas, which throws if the destination has
                // an enabled controller.
                otherAsReportDefinition.setAreas((Areas)this.areas.clone(deep));
            }
        }
        else
        {
            otherAsReportDefinition.setAreas(this.areas);
        }
    }

    /**
     * Returns a value indicating whether the specified object matches all the values in this object.
     * 
     * @param o The object to compare to.
     * @return A boolean value.
     */
    public boolean hasContent(Object o)
    {
        if (o == null)
        {
            return false;
        }

        if (!(o instanceof IReportDefinition))
        {
            return false;
        }

        IReportDefinition other = (IReportDefinition)o;

        // Styles are compared by identity, not with equals().
        if (this.reportStyle != other.getReportStyle())
        {
            return false;
        }

        // getAreas() creates empty Areas on either side when missing, so "no areas" compares equal
        // to "empty areas". As a side effect, this call can create this object's Areas.
        if (!CloneUtil.hasContent(this.getAreas(), other.getAreas()))
        {
            return false;
        }

        return true;
    }

    /**
     * Retrieves a list of all Areas in a Report Definition.
     * 
     * @return Areas A collection of all the areas in a report.
     */
    public Areas getAreas()
    {
        // defer construction until call
        if (this.areas == null)
        {
            this.areas = new Areas();
            this.controllableMixin.propagateController(this.areas);
        }
        return this.areas;
    }

    /**
     * Returns the report style.
     * 
     * @return ReportStyle The report style.
     */
    public ReportStyle getReportStyle()
    {
        return reportStyle;
    }

    /**
     * createMember is called during the parse phase of loading data to create a child object.
     * 
     * @param name the name of the element.
     * @param attributes the attributes of the element.
     * @param parseContext the current serialization context.
     * @param parseState the current parse state for this parse operation.
     * @param handled receives information about the creation.
     * @return The created object, or null.
     */
    public Object createMember(String name, Attributes attributes, XMLSerializationContext parseContext, Map parseState, boolean[] handled)
    {
        // Only an element named "Areas" is kept. Any other created member is returned to the
        // parser but not stored here. The field is assigned directly, so no controller check or
        // propagation happens while loading.
        Object member = ClassFactory.createObject(attributes, parseContext, handled);
        if (name.equals("Areas") && member != null)
        {
            this.areas = (Areas)member;
        }
        return member;
    }

    /**
     * readElement is called by objects implementing IXMLSerializable during the parse phase of loading data.
     * 
     * @param name the name of the data element.
     * @param value the value of the data element.
     * @param extra additional information about the data element.
     * @param parseContext the current parse context for this parse operation.
     */
    public void readElement(String name, String value, Attributes extra, Map parseContext)
    {
        // Unknown element names are ignored.
        if (name.equals("ReportStyle"))
        {
            this.reportStyle = ReportStyle.from_string(value);
        }
    }

    /**
     * startElement is called by objects implementing IXMLSerializable during the parse phase of loading data.
     * 
     * @param name the name of the element just started
     * @param parseContext the current parse context for this parse operation
     * @param extra information (if any) about this element
     */
    public void startElement(String name, Map parseContext, Attributes extra)
    {
    }

    /**
     * endElement is called by objects implementing IXMLSerializable during the parse phase of loading data.
     * 
     * @param name the name of the element just ended
     * @param parseContext the current parse context for this parse operation
     */
    public void endElement(String name, Map parseContext)
    {
    }

    /**
     * Save the contents of this object to the serialization stream.
     * 
     * @param writer the writer to write data to.
     * @param saveContext an object associated with this particular save operation.
     * @exception IOException a problem is occurred.
     */
    public void save(XMLWriter writer, XMLSerializationContext saveContext) throws IOException
    {
        // serialize the class info attributes blob
        String classNameKey = XMLConverter.getXMLFromClassName(getClass().getName());
        Properties attributes = XMLSerializationHelper.getHeaderAttributes(classNameKey);

        // Writes a fixed element name plus class header attributes. The other overload writes the
        // name chosen by the caller.
        writer.writeStartElement("PriteRio.ReportDefinition", attributes);        
        this.saveContents(writer, saveContext);
        writer.writeEndElement("PriteRio.ReportDefinition");
    }


    /**
     * Save the given object to the serialization stream.
     * 
     * @param writer the writer to write data to.
     * @param writeContext an object associated with this particular save operation.
     * @param thisElementName the name to use for the start element tag
     * @exception IOException a problem occurred
     */
    public void save(XMLWriter writer, String thisElementName, XMLSerializationContext writeContext)
            throws IOException
    {
        // serialize the class info attributes blob
        writer.writeStartObjectElement(thisElementName, "2", this, writeContext);       
        this.saveContents(writer, writeContext);
        writer.writeEndElement(thisElementName);
    }

    /**
     * Write the contents of this object out to the serialization stream.
     * 
     * @param writer the writer to write data to.
     * @param saveContext an object associated with this particular save operation.
     * @exception IOException a problem was occurred.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext saveContext) throws IOException
    {        
        // ReportStyle is written before Areas; keep this order in step with the reader.
        writer.writeTextElement("ReportStyle", this.reportStyle.toString(), null);
        writer.writeObjectElement(areas, "Areas", saveContext);
    }

    /**
     * Sets the areas of this report definition.
     * 
     * @param areas The list of areas to be used for this report.
     */
    public void setAreas(Areas areas)
    {
        // While an enabled controller is attached, areas may only be changed through the
        // controller, so direct replacement is refused.
        if (ControllableHelper.hasEnabledController(this))
        {
            throw new UnsupportedOperationException();
        }
        // the current areas must not have an enabled controller either
        assert (!ControllableHelper.hasEnabledController(this.areas));

        this.areas = areas;
    }

    /**
     * Indicates how to treat the report.
     * 
     * @param reportStyle The report style.
     */
    public void setReportStyle(ReportStyle reportStyle)
    {
        // Rejecting null keeps reportStyle non-null, which saveContents relies on when calling
        // toString().
        if (reportStyle == null)
        {
            throw new IllegalArgumentException();
        }
        this.reportStyle = reportStyle;
    }

    /**
     * Finds an report object of a given name.
     * 
     * <p>
     * When this method completes, one of the following is true:
     * <ul>
     * <li>It returns a report object of a given name.</li>
     * <li>It returns <b>null</b> if no report object is found.</li>
     * <li>It throws an Exception if a parameter is incorrect.</li>
     * </ul>
     * 
     * <p>Objects contained within a cross-tab object are searched as well.
     * 
     * @return IReportObject if the object is found within the subreport.
     * @param name A string representing the object's name.
     */
    public IReportObject findObjectByName(String name)
    {
        // A null or empty name is an argument error, not a "not found" result.
        if (name == null || name.length() == 0)
        {
            throw new IllegalArgumentException();
        }
        
        // getAreas() creates an empty Areas if none exists, so a definition without areas returns
        // null rather than throwing.
        Areas areas = this.getAreas();
        int areaCount = areas.size();
        
        for (int a = 0; a < areaCount; a++)
        {
            IArea area = areas.getArea(a);
            Sections sections = area.getSections();
            int sCount = sections.size();
            
            for (int s = 0; s < sCount; s++)
            {
                ISection section = sections.getSection(s);
                ReportObjects reportObjects = section.getReportObjects();
                int roCount = reportObjects.size();
                
                for (int ro = 0; ro < roCount; ro++)
                {
                    IReportObject reportObject = reportObjects.getReportObject(ro);
                    
                    // Matching ignores case, and the first match in area, section, object order
                    // wins.
                    if (name.equalsIgnoreCase(reportObject.getName()))
                    {
                        return reportObject;
                    }
                    
                    // The cross-tab itself is checked before the objects it contains, so a
                    // cross-tab whose name matches is returned in preference to its children.
                    if(reportObject instanceof ICrossTabObject)
                    {
                        IReportObject ro2 = ((ICrossTabObject)reportObject).findObjectByName(name);
                        
                        if(ro2 != null)
                        {
                            return ro2;
                        }
                    }
                }
            }
        }
        
        return null;
    }
    
    
    /**
     * Finds a section of a given name.
     * 
     * <p>
     * When this method completes, one of the following is true:
     * <ul>
     * <li>It returns a section of a given name.</li>
     * <li>It returns <b>null</b> if no section is found.</li>
     * <li>It throws an Exception if a parameter is incorrect.</li>
     * </ul>
     * 
     * @return ISection if the section is found within the subreport.
     * @param name A string representing the section's name.
     */
    public ISection findSectionByName(String name)
    {
        if (name == null || name.length() == 0)
        {
            throw new IllegalArgumentException();
        }
        
        Areas areas = this.getAreas();
        int areaCount = areas.size();
        
        for (int a = 0; a < areaCount; a++)
        {
            IArea area = areas.getArea(a);
            Sections sections = area.getSections();
            int sCount = sections.size();
            
            for (int s = 0; s < sCount; s++)
            {
                ISection section = sections.getSection(s);
                
                // Only sections directly in areas are searched; objects nested in cross-tabs are
                // not.
                if (name.equalsIgnoreCase(section.getName()))
                {
                    return section;
                }
            }
        }
        
        return null;
    }
    
    
    /**
     * Finds an area of a given name.
     * 
     * <p>
     * When this method completes, one of the following is true:
     * <ul>
     * <li>It returns an area of a given name.</li>
     * <li>It returns <b>null</b> if no area is found.</li>
     * <li>It throws an Exception if a parameter is incorrect.</li>
     * </ul>
     * 
     * @return IArea if the area is found within the subreport.
     * @param name A string representing the area's name.
     */
    public IArea findAreaByName(String name)
    {
        if (name == null || name.length() == 0)
        {
            throw new IllegalArgumentException();
        }
        
        Areas areas = this.getAreas();
        int areaCount = areas.size();
        
        for (int a = 0; a < areaCount; a++)
        {
            IArea area = areas.getArea(a);
            
            // Matching ignores case; the first area in list order wins.
            if (name.equalsIgnoreCase(area.getName()))
            {
                return area;
            }
        }
        
        return null;
    }    
    
    
    /**
     * Gets the detail band or an area representing the detail of a report if it exists.
     * 
     * If there is no detail area then null is returned.
     * 
     * @return IArea if the detail area exists, else null.
     */
    public IArea getDetailArea()
    {
        return findAreaByKind(AreaSectionKind.detail);
    }
    
    
    
    
    /**
     * Gets group footer by level.  The top level is 0, second level is 1, and so on.  If there is no group footer area
     * at the specified level then null is returned.
     * @param level the group level
     */
    public IArea getGroupFooterArea(int level)
    {
        return findGroupArea(level, false);
    }
    
    
    /**
     * Gets group header by level.  The top level is 0, second level is 1, and so on.  If there is no group header area
     * at the specified level then null is returned.
     * @param level the group level
     */
    public IArea getGroupHeaderArea(int level)
    {
        return findGroupArea(level, true);
    }    
    
    
    /**
     * Gets the pageFooter band or an area representing the pageFooter of a report if it exists.
     * 
     * If there is no pageFooter area then null is returned.
     * 
     * @return IArea if the pageFooter area exists, else null.
     */
    public IArea getPageFooterArea()
    {
        return findAreaByKind(AreaSectionKind.pageFooter);
    }   
    

    /**
     * Gets the pageHeader band or an area representing the pageHeader of a report if it exists.
     * 
     * If there is no pageHeader area then null is returned.
     * 
     * @return IArea if the pageHeader area exists, else null.
     */
    public IArea getPageHeaderArea()
    {
        return findAreaByKind(AreaSectionKind.pageHeader);
    }       
    
    /**
     * Gets the reportFooter band or an area representing the reportFooter of a report if it exists.
     * 
     * If there is no reportFooter area then null is returned.
     * 
     * @return IArea if the reportFooter area exists, else null.
     */
    public IArea getReportFooterArea()
    {
        return findAreaByKind(AreaSectionKind.reportFooter);
    }       
    
    /**
     * Gets the reportHeader band or an area representing the reportHeader of a report if it exists.
     * 
     * If there is no reportHeader area then null is returned.
     * 
     * @return IArea if the reportHeader area exists, else null.
     */
    public IArea getReportHeaderArea()
    {
        return findAreaByKind(AreaSectionKind.reportHeader);
    }           
    
    
    private IArea findAreaByKind(AreaSectionKind kind)
    {
        // special case?
        if(kind == AreaSectionKind.detail)
        {
            // The middle-area shortcut is tried first. When it finds nothing, the first detail
            // area in list order is returned.
            IArea a = findMiddleDetailArea();
            
            if(a != null)
            {
                return a;
            }
        }
        
        // Reads the field directly, unlike the public finders, which go through getAreas().
        int areaCount = this.areas == null ? 0 : this.areas.size();
        
        for (int a = 0; a < areaCount; a++)
        {
            IArea area = areas.getArea(a);
            AreaSectionKind ask = area.getKind();
            
            if(ask == kind)
            {
                return area;
            }
        }
        
        // looks like we did the work for nothing.
        return null;
    }
    
    
    private IArea findMiddleDetailArea()
    {
        int areaCount = areas == null ? 0 : areas.size();
        
        // A report laid out symmetrically (headers before, footers after) has its detail area
        // exactly in the middle. With 7 areas the index is (7 - 1) / 2 = 3. With an even count
        // there is no single middle, so this shortcut is skipped.
        if(areaCount % 2 == 1)
        {            
           // oh boy, areaCount is odd, align index to middle detail area
           int index = (areaCount - 1) / 2;
           
           IArea area = this.areas.getArea(index);
           AreaSectionKind ask = area.getKind();
           
           // If the middle area is not detail, null sends the caller back to a linear scan for the
           // first detail area.
           if(ask == AreaSectionKind.detail)
           {              
              return area;
           }
        }
        
        return null;
    }
    
    
    
    // group headers are counted from the start, group footers from the end
    private IArea findGroupArea(int index, boolean forward)
    {
        AreaSectionKind kind = forward?AreaSectionKind.groupHeader : AreaSectionKind.groupFooter;
        int areaCount = areas == null ? 0 : areas.size();
        int kindCount = 0;
        
        for(int i = 0; i < areaCount; i++)        
        {
           int mappedAreaIndex = forward?i : areaCount-i-1;
            
           IArea area = areas.getArea(mappedAreaIndex);
           AreaSectionKind ask = area.getKind(); 
           
           if(ask == kind)
           {
              if(kindCount == index)
              {
                  return area;
              }
              
              // Only areas of the requested kind are counted; other kinds do not shift the level.
              kindCount++;
           }          
        }
        
        return null;
    }
    
    
    /**
     * Returns an instance of the ControllableMixin class for this object.
     * This method is here to conform to the IControllable interface.
     * 
     * @return Returns an instance of the ControllableMixin class for this object.
     */
    public ControllableMixin getControllableMixin()
    {
        return this.controllableMixin;
    }
    
    
    /**
     *  Called before a member of this object is modified under an enabled controller.
     *
     *  @param targetMemberValue The value of the member that is about to be set.
     */
    public void doControllerModification(Object targetMemberValue)
    {
        // Checked only when assertions are enabled. This class always reports itself as directly
        // controllable.
        assert(this.isDirectlyControllable());
    }
    
    
    /**
     *  Indicates whether this object is a top-level controllable object.
     *
     *  @return Always true for this class.
     */
    public boolean isDirectlyControllable()
    {
        return true;
    }
    
    /**
     * Enumerates the possible owned members of this object. For each member the visitor is called
     * which allows the visitor to inspect and/or modify the actual member (byRef semantics).
     *
     *  @param visitor The object to visit.
     */
    public void enumerateMembers(IMemberVisitor visitor)
    {
        // The visitor may return a different Areas, so the result must be stored back for
        // by-reference semantics.
        this.areas = visitor.visit(this.areas, true);
    }
}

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

/**
 * Single positioned object inside a section. The four coordinates are plain ints with no range
 * check, and twipsPerInch and twipsPerPoint suggest twips as the unit.
 */
public class ReportObject implements IReportObject, IClone, IXMLSerializable
{
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 
    // Class Members
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    private int sectionCode = 0;
    private ReportObjectKind kind = ReportObjectKind.invalid;
    private String name = null;
    private IObjectFormat format = null;
    private IBorder border = null;
    private int left = 0;
    private int top = 0;
    private int width = 0;
    private int height = 0;
    private String sectionName = null;
    private String linkedURI = null;
    private IReportPartBookmark reportPartBookmark = null;
    private ObjectReplacementConditionFormulas replacementConditionFormulas = null;
    
    protected static final int twipsPerInch = 1440;
    protected static final int twipsPerPoint = 20;
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 
    // Constructors
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    public ReportObject(IReportObject t)
    {
        // Copy constructor doing a deep copy. copyTo does not copy the kind, so this instance
        // keeps invalid unless the source sets it some other way.
        t.copyTo(this, true);
    }
    
    public ReportObject()
    {
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 
    // Overridden methods
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    // implements the IClone interface
    public Object clone(boolean deep)
    {
        // create a new object to hold the copy
        ReportObject newReportObject = new ReportObject();
        // use copyTo to copy the object
        this.copyTo(newReportObject, deep);
        // copyTo leaves the kind alone, because setKind is package private and not part of the
        // target interface, so clone copies it here separately.
        newReportObject.setKind(kind);
        // return the object
        return newReportObject;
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
        if(!(o instanceof IReportObject))
        {
            // throw an exception
            throw new ClassCastException();
        }
        // cast our object to the same type as this object
        IReportObject reportObject = (IReportObject)o;
        // set the simple types using the accessor methods
        reportObject.setSectionCode(sectionCode); 
        // set the simple types using the accessor methods
        reportObject.setLeft(left);
        reportObject.setTop(top);
        reportObject.setWidth(width);
        reportObject.setHeight(height);
        reportObject.setName(name);
        reportObject.setSectionName(sectionName); 
        reportObject.setLinkedURI(linkedURI); 
        // check for deep copy if member objects exist
        if(deep)
        {
            // set the member object to a copy of the original object
            reportObject.setFormat((IObjectFormat)getFormat().clone(deep)); 
            // getFormat and getBorder create defaults on demand, so a deep copy always gives the
            // target its own format and border objects, even when the source never had any.
            reportObject.setBorder((IBorder)getBorder().clone(deep)); 
            if (reportPartBookmark != null)
            {
            	reportObject.setReportPartBookmark((IReportPartBookmark) reportPartBookmark.clone(deep));
            }
            else
            {
            	reportObject.setReportPartBookmark(null);
            }
        }
        else
        {
            // set the reference to the original object
            reportObject.setFormat(getFormat()); 
            reportObject.setBorder(getBorder());
            // In a shallow copy the format, border and bookmark objects are shared with the
            // source, so changes made through either object show in both.
            reportObject.setReportPartBookmark (getReportPartBookmark());
        }
        // copy the replacement condition formulas, deep only if they exist
        if(replacementConditionFormulas != null && deep)
        {
            // Formulas are copied deeply only when present. A null value is passed on as null
            // rather than being replaced by an empty object.
            reportObject.setReplacementConditionFormulas((ObjectReplacementConditionFormulas)replacementConditionFormulas.clone(deep)); 
        }
        else
        {
            reportObject.setReplacementConditionFormulas(replacementConditionFormulas);
        }
    }

    // implements the IXMLSerializable interface
    public Object createMember(String memberName, Attributes attr,
        XMLSerializationContext context, Map prefixMap,
        boolean[] mustJump)
    {
        // create the object
        Object createdObject = ClassFactory.createObject(attr, context, mustJump);
        // check if an object is to be created and that the created object is not null
        if(memberName.equals("ObjectFormat"))
        {
            // check if the object is not null
            if(createdObject != null)
            {
                // cast the object to the proper type and set it to the member
                // object
                format = (IObjectFormat)createdObject;
            }
        }
        // check if an object is to be created and that the created object is not null
        else if(memberName.equals("Border"))
        {
            // check if the object is not null
            if(createdObject != null)
            {
                // cast the object to the proper type and set it to the member
                // object
                border = (IBorder)createdObject;
            }
        }
        // check if an object is to be created and that the created object is not null
        else if(memberName.equals("ReportPartBookmark"))
        {
            // check if the object is not null
            if(createdObject != null)
            {
                // cast the object to the proper type and set it to the member
                // object
                reportPartBookmark = (IReportPartBookmark)createdObject;
            }
        }
        // check if an object is to be created and that the created object is not null
        else if(memberName.equals("ConditionFormulas"))
        {
            // create a second object; it replaces the one returned
            Object tempObject = ClassFactory.createObject(attr, context, mustJump);
            // check if the object is not null
            if(tempObject != null)
            {
                // cast the object to the proper type and set it to the member
                // object
                replacementConditionFormulas = (ObjectReplacementConditionFormulas)tempObject;
            }
            // In this branch the second object is returned, so the parser fills that one and not
            // the first object created above.
            createdObject = tempObject;
        }
        // return the created object
        return createdObject;
    }

    // implements the IXMLSerializable interface
    public void endElement(String tag, Map prefixMap)
    {
    }

    /**
     * Creates a default border on first access, so this getter never returns null. Note that
     * saveContents reads the field directly, so a border that was never accessed is written as
     * null.
     */
    public IBorder getBorder() 
    {
        if(border == null)
        {
            border = new Border();
        }
        return border;
    }

    /**
     * Lazy creation here means that simply calling this getter leaves an empty formulas object on
     * the instance. For that reason hasContent avoids it where it can.
     */
    public ObjectReplacementConditionFormulas getReplacementConditionFormulas()
    {
       if(replacementConditionFormulas == null)
        {
           replacementConditionFormulas = new ObjectReplacementConditionFormulas();
        } 
       return replacementConditionFormulas;
    }
    
    public IObjectFormat getFormat()
    {
        if(format == null)
        {
            format = new ObjectFormat();
        }
        return format;
    }

    public int getHeight()
    {
        return height;
    }

    public ReportObjectKind getKind()
    {
        return kind;
    }

    public int getLeft()
    {
        return left;
    }

    public String getLinkedURI()
    {
        return linkedURI;
    }
    
    public String getName()
    {
        return name;
    }

    public IReportPartBookmark getReportPartBookmark()
    {
    	return reportPartBookmark;
    }

    public int getSectionCode()
    {
        return sectionCode;
    }
    
    public String getSectionName()
    {
        return sectionName;
    }
    
    public int getTop() 
    {
        return top;
    }
    
    public int getWidth()
    {
        return width;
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
        if(!(o instanceof IReportObject)) 
        {
            // the object has no content
            return false;
        }
        IReportObject other = (IReportObject)o;
        // compare the simple types
        if(sectionCode != other.getSectionCode())
        {
            return false;
        }
        if(left != other.getLeft())
        {
            return false;
        }
        if(top != other.getTop())
        {
            return false;
        }
        if(width != other.getWidth())
        {
            return false;
        }
        if(kind != other.getKind())
        {
            return false;
        }
        if(height != other.getHeight())
        {
            return false;
        }
        if(!CloneUtil.equalStrings(getName(), other.getName()))
        {
            return false;
        }
        
        if (!CloneUtil.equalStrings(linkedURI, other.getLinkedURI()))
        {
            return false;
        }
        if(!CloneUtil.equalStrings(sectionName, other.getSectionName()))
        {
            return false;
        }
        // compare the member objects
        if(!CloneUtil.hasContent(getFormat(), other.getFormat()))
        {
            return false;
        }
        if(!CloneUtil.hasContent(getBorder(), other.getBorder()))
        {
            return false;
        }
        if (!CloneUtil.hasContent(getReportPartBookmark(), other.getReportPartBookmark()))
        {
        	return false;
        }
        // For another ReportObject, the raw field is read so that comparing does not create an
        // empty formulas object on the other instance. Our own side is compared as the raw field
        // too.
        ObjectReplacementConditionFormulas otherFormulas = null;
        // for our own implementation read the field directly so that no
        // empty formulas object is created by the getter
        if(other instanceof ReportObject)
        {
            ReportObject reportObject = (ReportObject)other;
            otherFormulas = reportObject.peekConditionFormulas();
        }
        else
        {
            otherFormulas = other.getReplacementConditionFormulas();
        }
        if(!CloneUtil.hasContent(replacementConditionFormulas, otherFormulas))
        {
            return false;
        }
        // both objects have the same content
        return true; 
    }
   
    private ObjectReplacementConditionFormulas peekConditionFormulas()
    {
        return replacementConditionFormulas;
    }
    
    // implements the IXMLSerializable interface
    public void readElement(String tag, String s, Attributes attr,
        Map prefixMap)
    {
        if(tag.equals("SectionCode"))
        {
            // Numeric tags are parsed with XMLConverter.getInt. Any tag not listed here is
            // ignored.
            sectionCode = XMLConverter.getInt(s);
        }
        else if(tag.equals("Kind"))
        {
            kind = ReportObjectKind.from_string(s);
        }
        else if(tag.equals("ObjectName"))
        {
            name = s;
        }
        else if(tag.equals("Left"))
        {
            left = XMLConverter.getInt(s);
        }
        else if(tag.equals("Top"))
        {
            top = XMLConverter.getInt(s);
        }
        else if(tag.equals("Width"))
        {
            width = XMLConverter.getInt(s);
        }
        else if(tag.equals("Height"))
        {
            height = XMLConverter.getInt(s);
        }
        else if(tag.equals("SectionName"))
        {
            sectionName = s;
        }
        else if (tag.equals("LinkedURI"))
        {
            linkedURI = s;
        }
    }

    // implements the IXMLSerializable interface
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        // write out the opening tag for this object
        writer.writeStartElement("PriteRio.ReportObject",
            XMLSerializationHelper.getHeaderAttributes(XMLConverter
                .getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.ReportObject");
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
        // write out the SectionCode element
        writer.writeIntElement("SectionCode", sectionCode, null);
        // write out the SectionName element
        writer.writeTextElement("SectionName", getSectionName(), null);
        // write out the Top element
        writer.writeIntElement("Top", top, null);
        // write out the Left element
        writer.writeIntElement("Left", left, null);
        // write out the Width element
        writer.writeIntElement("Width", width, null);
        // write out the Height element
        writer.writeIntElement("Height", height, null);
        // write out the Kind element
        writer.writeEnumElement("Kind", kind, null);
        // write out the ObjectName element
        writer.writeTextElement("ObjectName", name, null);
        // write out the Border element
        writer.writeObjectElement((IXMLSerializable)border, "Border", context);
        // write out the ObjectFormat element
        writer.writeObjectElement((IXMLSerializable)format, "ObjectFormat",
            context);
        // write out the LinkedURI element
        writer.writeTextElement("LinkedURI", getLinkedURI(), null);
        // write out the ReportPartBookmark element
        writer.writeObjectElement((IXMLSerializable)reportPartBookmark, "ReportPartBookmark", context);
        // write out the replacementConditionFormula element only if it contains data.
        // we don't want an empty element to be written out.
        writer.writeObjectElement((replacementConditionFormulas != null && replacementConditionFormulas.count() > 0) ? replacementConditionFormulas : null, "ConditionFormulas", context);
    }
    
    /**
     * Border and format must not be null, which keeps the non-null guarantee of their getters.
     */
    public void setBorder(IBorder b)
    {
        if(b == null)
        {
            throw new IllegalArgumentException();
        }
        border = b;
    }
   
    public void setReplacementConditionFormulas(ObjectReplacementConditionFormulas f)
    {
      replacementConditionFormulas = f;
    }
    
    public void setFormat(IObjectFormat o)
    {
        if(o == null)
        {
            throw new IllegalArgumentException();
        }
        format = o;
    }

    public void setHeight(int i)
    {
        height = i;
    }

    /**
     * Package private, so only code in this package, such as clone or subclasses, can change the
     * kind.
     */
    void setKind(ReportObjectKind o)
    {
        if(o == null)
        {
            throw new IllegalArgumentException();
        }
        kind = o;
    }

    public void setLeft(int i)
    {
        left = i;
    }
    
    public void setLinkedURI(String URIAddress) 
    {
        linkedURI = URIAddress;
    }
    
    public void setName(String s)
    {
        name = s;
    }

    public void setReportPartBookmark(IReportPartBookmark bookmark)
    {
    	reportPartBookmark = bookmark;
    }

    public void setSectionCode(int i)
    {
        sectionCode = i;
    }
    
    public void setSectionName(String s)
    {
        sectionName = s;
    }

    public void setTop(int i)
    {
        top = i;
    }
    
    public void setWidth(int i)
    {
        width = i;
    }

    // implements the IXMLSerializable interface
    public void startElement(String tag, Map prefixMap,
        Attributes attr)
    {
    }
}

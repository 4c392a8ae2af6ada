/*
 * Report object for a chart that adds a chart definition and a chart style to the fields of the
 * base report object, and clones, compares and writes them to XML. Both parts start out null.
 * createMember fills them while XML is read, or the setters set them. Each getter creates a
 * default part the first time it finds one null. The section code inherited from the base class
 * packs two values: its thousands give the report area and its remainder modulo 25 gives the chart
 * group index, which the paired getters and setters read and rewrite.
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

public class ChartObject extends ReportObject implements IChartObject, IClone
{
    /**
     * Null until a setter, createMember or the lazy getter fills it; saveContents reads this field
     * directly, so it writes what is stored without creating a default.
     */
    private IChartDefinition m_ChartDefinition;
    private IChartStyle m_ChartStyle;

    public ChartObject(IChartObject chartObj)
    {
        // this() sets the defaults first, then a deep copy from the source overwrites them, so the
        // new object shares neither part with the source unless that part was null.
        this();
        chartObj.copyTo(this, true);
    }

    public ChartObject()
    {
        this.m_ChartDefinition = null;
        this.m_ChartStyle = null;
        this.setKind(ReportObjectKind.chart);
        this.setWidth(5760);
        this.setHeight(2880);
    }

    public Object clone(boolean bDeep)
    {
        // clone starts from a default object and lets copyTo overwrite it, so clone and the copy
        // constructor share one copying path.
        ChartObject newObj = new ChartObject();
        this.copyTo(newObj, bDeep);
        return newObj;
    }

    public void copyTo(Object target, boolean bDeep)
    {
        // Base fields are copied before the type check, so a target that is not an IChartObject
        // has already received them when the ClassCastException is thrown.
        super.copyTo(target, bDeep);

        if(!(target instanceof IChartObject))
        {
            throw new ClassCastException();
        }

        IChartObject targetChartObj = (IChartObject) target;

        // Only a deep copy of a non-null part clones it; a shallow copy passes the same reference,
        // so source and target then share one definition.
        if(this.m_ChartDefinition != null && bDeep)
        {
            targetChartObj.setChartDefinition(
                    (IChartDefinition)this.m_ChartDefinition.clone(bDeep));
        }
        else
        {
            targetChartObj.setChartDefinition(this.m_ChartDefinition);
        }

        if(this.m_ChartStyle != null && bDeep)
        {
            targetChartObj.setChartStyle((IChartStyle)
                    this.m_ChartStyle.clone(bDeep));
        }
        else
        {
            targetChartObj.setChartStyle(this.m_ChartStyle);
        }
    }

    public Object createMember(String name, Attributes attr,
                               XMLSerializationContext context, Map elementMap, boolean[] bOptional)
    {
        Object retObj = null;

        if(name.equals("ChartDefinition"))
        {
            // ClassFactory builds the child from the element's attributes; a null result leaves
            // the current field unchanged and is returned to the reader as null.
            retObj = ClassFactory.createObject(attr, context, bOptional);

            if(retObj != null)
            {
                this.m_ChartDefinition = (IChartDefinition) retObj;
            }
        }
        else if(name.equals("ChartStyle"))
        {
            retObj = ClassFactory.createObject(attr, context, bOptional);

            if(retObj != null)
            {
                this.m_ChartStyle = (IChartStyle) retObj;
            }
        }
        else
        {
            // Element names other than the two children go to the base class.
            retObj = super.createMember(name, attr, context, elementMap,
                    bOptional);
        }

        return retObj;
    }

    /**
     * No end-of-element work; each child is stored as soon as createMember builds it.
     */
    public void endElement(String name, Map elementMap)
    {
    }

    public IChartDefinition getChartDefinition()
    {
        // Lazy default: the first read of a null definition stores a new ChartDefinition, so this
        // getter never returns null but may change the object.
        if(this.m_ChartDefinition == null)
        {
            this.m_ChartDefinition = new ChartDefinition();
        }

        return this.m_ChartDefinition;
    }

    public int getChartGroupIndex()
    {
        // Group index is the section code modulo 25, e.g. code 3057 gives 3057 - 122*25 = 7.
        return this.getSectionCode() % 25;
    }

    public AreaSectionKind getChartReportArea()
    {
        // Area is the thousands of the section code: 3057 / 1000 = 3 is handed to
        // AreaSectionKind.from_int.
        return AreaSectionKind.from_int(this.getSectionCode() / 1000);
    }

    public IChartStyle getChartStyle()
    {
        if(this.m_ChartStyle == null)
        {
            this.m_ChartStyle = new ChartStyle();
        }

        return this.m_ChartStyle;
    }

    public boolean hasContent(Object o)
    {
        if(o == null)
        {
            return false;
        }
        else if(!(o instanceof IChartObject))
        {
            return false;
        }

        IChartObject chartObject = (IChartObject) o;

        // Calling the getters gives this object default parts if its own were null, and the same
        // happens to the other object when it is a ChartObject, before CloneUtil compares them.
        if(!super.hasContent(chartObject))
        {
            return false;
        }
        else if(!CloneUtil.hasContent(this.getChartDefinition(),
                chartObject.getChartDefinition()))
        {
            return false;
        }
        else if(!CloneUtil.hasContent(this.getChartStyle(),
                chartObject.getChartStyle()))
        {
            return false;
        }

        return true;
    }

    public void readElement(String arg0, String arg1, Attributes arg2,
                            Map arg3)
    {
        super.readElement(arg0, arg1, arg2, arg3);
    }

    public void save(XMLWriter writer, XMLSerializationContext context)
            throws IOException
    {
        // The header attributes are derived from the runtime class name; the overload below
        // instead writes the element name the caller passes.
        writer.writeStartElement(
                "PriteRio." + "ChartObject",
                XMLSerializationHelper.getHeaderAttributes(XMLConverter.
                        getXMLFromClassName(this.getClass().getName())));

        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio." + "ChartObject");
    }

    public void save(XMLWriter writer, String elementName,
                     XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(elementName, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context)
            throws IOException
    {
        // Base contents come first, then the two children under the names that createMember
        // recognises when reading.
        super.saveContents(writer, context);

        writer.writeObjectElement((IXMLSerializable) this.m_ChartDefinition, "ChartDefinition",
                context);
        writer.writeObjectElement((IXMLSerializable) this.m_ChartStyle, "ChartStyle", context);
    }

    public void setChartDefinition(IChartDefinition chartDefinition)
    {
        this.m_ChartDefinition = chartDefinition;
    }

    public void setChartGroupIndex(int nIndex)
    {
        int nCode = this.getSectionCode();
        // Keeps the thousands (area) and the middle part ((code/25)%40)*25, and replaces only the
        // remainder modulo 25. Example: code 3050, index 7 gives 3000 + 7 + 2*25 = 3057. An index
        // of 25 or more wraps, so 30 stores 5.
        nCode = ((nCode / 1000) * 1000) + nIndex % 25 + (((nCode / 25) % 40) * 25);
        this.setSectionCode(nCode);
    }

    public void setChartReportArea(AreaSectionKind rfArea)
    {
        // The code is rewritten only when the area changes, so the group index survives a repeated
        // call. A new area resets the whole code to area*1000: code 3057 moved to an area whose
        // value is 2 becomes 2000, and its group index drops to 0.
        if(this.getChartReportArea() != rfArea)
        {
            this.setSectionCode(rfArea.value() * 1000);
        }
    }

    public void setChartStyle(IChartStyle chartStyle)
    {
        this.m_ChartStyle = chartStyle;
    }

    public void startElement(String arg0, Map arg1, Attributes arg2)
    {
    }
}

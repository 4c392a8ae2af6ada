package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/** This class represents the report part ID. */

public class ReportPartID
    implements IReportPartID, IClone, IXMLSerializable
{

    /**
     * IClone Constructor.
     * @param pid a <code>ReportPartID</code> to copy fields from. */
    public ReportPartID(IReportPartID pid)
    {
        // The argument must be non-null; it copies its own fields into this object through its
        // copyTo.
        pid.copyTo(this, true);
    }

    /**
     * Default constructor.
     */
    public ReportPartID()
    {
    }

    /** Copy one <code>ReportPartID</code> into another via this constructor.
     *  @param pid a <code>ReportPartID</code> to copy fields from.*/
    public ReportPartID(ReportPartID pid)
    {
        // This overload is picked over the interface constructor when the static type is
        // ReportPartID, and it copies the fields directly.
        if (pid != null)
        {
            m_Name = pid.getName();
            m_DataContext = pid.getDataContext();
        }
        else
        {
            throw new NullPointerException();
        }
    }

    // Implementation of IClone
    /**
     * Clone.
     */
    public Object clone(boolean deep)
    {
        // copyTo copies only the two strings, so a deep and a shallow clone turn out the same.
        ReportPartID copy = new ReportPartID();
        copyTo(copy, deep);
        return copy;
    }

    /**
     * Copy to a target.
     */
    public void copyTo(Object target, boolean deep)
    {
        // A null target throws; a target of any other type throws ClassCastException.
        if (target == null)
        {
            throw new NullPointerException();
        }

        // check if the specified target is an instance of IReportPartID
        if (target instanceof IReportPartID)
        {
            IReportPartID copy = (IReportPartID) target;

            copy.setName(this.m_Name);
            copy.setDataContext(this.m_DataContext);

        }
        else
        {
            throw new ClassCastException();
        }

    }

    // Implemenation of IXMLSerializable

    /**
     * Create an other object as a member
     */
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map dynamicPropertyMap, boolean[] ignore)
    {
        // there will not be any other members
        return null;
    }


    /**
     * Called on the end of an element.
     */
    public void endElement(String elementName, Map dynamicPropertyMap)
    {
        // not implemented because we do not have any nested objects
    }


    /**
     * Method getDataContext
     */
    public String getDataContext()
    {
        return m_DataContext;
    }

    /**
     * Method getName
     */
    public String getName()
    {
        return m_Name;
    }


    /**
     * Does the given object have the same content as this <code>ReportPartID</code>?
     * @param o the object to compare with; may be <code>null</code>.
     * @return <code>true</code> if <code>o</code> is an <code>IReportPartID</code> with the
     *         same name and data context.
     */
    public boolean hasContent(Object o)
    {
        if (o == null)
        {
            return false;
        }

        if (!(o instanceof IReportPartID))
        {
            return false;
        }

        IReportPartID toCompare = (IReportPartID) o;

        // Equal names and equal data contexts are both needed; the order of the checks only
        // changes which check fails first.
        if (!CloneUtil.equalStrings(this.m_Name, toCompare.getName()))
        {
            return false;
        }


        if (!CloneUtil.equalStrings(this.m_DataContext, toCompare.getDataContext()))
        {
            return false;
        }

        return true;
    }

    /**
     * Called on the parsing of the text part of an XML element.
     */
    public void readElement(String elementName, String text, Attributes attributes, Map dynamicPropertyMap)
    {
        // Element names other than Name and DataContext are ignored silently.
        if (elementName.equals("Name"))
        {
            this.m_Name = text;
        }
        else if (elementName.equals("DataContext"))
        {
            this.m_DataContext = text;
        }
    }


    /**
     * Save to an XMLWriter.
     */
    public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        xmlWriter.writeStartElement("PriteRio.ReportPartID", XMLSerializationHelper.getHeaderAttributes(
                                        XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("PriteRio.ReportPartID");
    }

    /**
     * Save to an XMLWriter.
     */
    public void save(XMLWriter xmlWriter, String tagName, XMLSerializationContext context) throws IOException
    {
            xmlWriter.writeStartObjectElement(tagName, "2", this, context);
            saveContents(xmlWriter, context);
            xmlWriter.writeEndElement(tagName);
    }

    /**
     * @see <code>save</code>
     */
    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        // Both fields are always written, even when they are empty strings.
        xmlWriter.writeTextElement("Name", this.m_Name, null);
        xmlWriter.writeTextElement("DataContext", this.m_DataContext, null);
    }


    /**
     * Method setDataContext
     */
    public void setDataContext(String dataContext)
    {
        m_DataContext = dataContext;
    }

    /**
     * Method setName
     */
    public void setName(String name)
    {
        m_Name = name;
    }

    /**
     * Called on the start of an element.
     */
    public void startElement(String elementName, Map dynamicPropertyMap, Attributes attributes)
    {
    }

    /**
     * Both fields start as empty, distinct strings and not null, so a new ID compares equal to
     * another new one and serializes empty text.
     */
    private String m_Name = new String();
    private String m_DataContext = new String();

}

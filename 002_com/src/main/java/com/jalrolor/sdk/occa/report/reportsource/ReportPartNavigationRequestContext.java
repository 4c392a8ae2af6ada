package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.definition.IReportPartID;
import com.jalrolor.sdk.occa.report.definition.ReportPartID;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The class used to specify the parameters  to be used to
 * be navigate the report to a specific report part.
 */
public class ReportPartNavigationRequestContext extends RequestContextBase 
implements IReportPartNavigationRequestContext, IClone, IXMLSerializable {

    /** 
   * The report part ID used to navigate to. The IReportPartID interface 
     * is defined in the com.jalrolor.sdk.occa.report.definition 
     * package. 
   */
    private IReportPartID m_ReportPart = null;

    //XML Keys
    private static final String XML_TAG = "PriteRio.ReportPartNavigationRequestContext";
    /**
     * createMember and saveContents both use this name, so reading and writing stay in step.
     */
    private static final String XML_TAG_ReportPartID = "ReportPartID";


    
    /** 
     * Initialize an empty ReportPartNavigationRequestContext instance. 
   */
    public ReportPartNavigationRequestContext() {
    }
  
    // IClone
    public ReportPartNavigationRequestContext(IReportPartNavigationRequestContext rhs) {
        ((IClone) rhs).copyTo(this, true);
    }
  
    /**
     * Only the base fields come from rhs. The report part stays null until it is set, read from
     * XML or first requested.
     */
    public ReportPartNavigationRequestContext(RequestContextBase rhs)
    {
        super(rhs);
    }

    
    /***********************************************************************
   *   IClone
   **********************************************************************/

    /**
     * The clone method duplicates the ReportPartNavigationRequestContext interface.
     * The boolean value indicates if the implementation is to clone the 
     * objects contained by the caller, or just create a new local 
     * reference to the same object.
     * @param deep true to clone the contained objects as well.
   */
    public Object clone(boolean deep) {
        ReportPartNavigationRequestContext rhs = new ReportPartNavigationRequestContext();
        copyTo(rhs, deep);
        return rhs;
    }
  
    /**
     * Make the clone the same as the object.
     * @param obj the object to copy the values to.
     * @param deep true to clone the contained objects as well.
     */
    public void copyTo(Object obj, boolean deep) {
        // A null target fails here, before the base class sees it.
        if (obj == null) throw new NullPointerException();
        // first clone the base class values
        super.copyTo(obj, deep);
        // The base copy has already run at this point, so a target of the wrong type may hold base
        // fields when this throws.
        if ( !( obj instanceof IReportPartNavigationRequestContext ) ) {
            throw new ClassCastException();
        }
        // then clone the values  specific to this class
        IReportPartNavigationRequestContext rhs = (IReportPartNavigationRequestContext)obj;
        // Deep copies get a clone of the report part. Shallow copies, or a null part, give the
        // target the same reference.
        if (this.m_ReportPart != null && deep ) {
            rhs.setReportPart((IReportPartID) this.m_ReportPart.clone(deep));
        } else {
            rhs.setReportPart(this.m_ReportPart);
        }
    }

    /**
     * Gets the report part ID to use as the request context, creating an
     * empty one if none is set.
     * The IReportPartID interface is defined in the 
   * com.jalrolor.sdk.occa.report.definition package. 
     * @return a reference to the IReportPartID report part ID.
   */
    public IReportPartID getReportPart() {
        // Creates an empty ReportPartID on first read, so this getter never returns null but may
        // change the object. hasContent calls it on both sides, so a comparison can install empty
        // parts on both objects.
        if (m_ReportPart == null) {
            m_ReportPart = new ReportPartID();
        }
        return m_ReportPart;
    }

    /**
     * Determine if the object passed to the hasContent matches the object
     * upon which this call is made. The method returns true if the objects
     * have the same content.
   * @param obj an object that implements IReportPartNavigationRequestContext.
     * @return true if both objects are equal, false otherwise.
   */
    public boolean hasContent(Object obj) {
        // Verify input object type
        if (obj == null) return false;
        if ( ! ( obj instanceof IReportPartNavigationRequestContext )) return false;

        // Compare the base object values
        IReportPartNavigationRequestContext rhs = (IReportPartNavigationRequestContext)obj;
        // Base content must match before the report part is compared.
        if ( !super.hasContent( rhs)) return false;

        // Compare the values specific to this class
        if ( !CloneUtil.hasContent(getReportPart(), rhs.getReportPart()) ) return false;
        return true;
    }

    
    /***********************************************************************
   *   IReportPartNavigationRequestContext
   **********************************************************************/

    /**
     * Sets the report part ID to use as the request context.
     * The IReportPartID interface is defined in the 
   * com.jalrolor.sdk.occa.report.definition package. 
   * @param newReportPart The new report part ID.
   */
    public void setReportPart(IReportPartID newReportPart) {
        // Null is accepted here. The next getReportPart call replaces it with an empty
        // ReportPartID.
        m_ReportPart = newReportPart;
    }
  
  
    /***********************************************************************
   *   IXMLSerializable
   **********************************************************************/

  /**
   * Create the member object for an XML node. Called by the serializable
   * framework while reading.
   * @param tag the name of the current XML tag.
   * @param xmlsc the context of the serialization operation.
   * @return the created member object.
   */
    public Object createMember(String tag, Attributes attributes, XMLSerializationContext xmlsc, Map mappings, boolean[] flags)
    {
        // The base class builds the member. A reference is kept only for the "ReportPartID" tag.
        Object member = super.createMember(tag, attributes, xmlsc, mappings, flags);

        if (tag.equals( XML_TAG_ReportPartID ) )
        {
            this.m_ReportPart = (IReportPartID) member;
        }

        return member;
    }

  /**
   * Read the value of an XML node. Called by the serializable framework
   * while reading.
   * @param tag the name of the current XML tag.
   * @param value the text value of the node.
   */
    public void readElement(String tag, String value, Attributes attributes, Map mappings)
    {
        // Only delegates to the base class. The report part comes in through createMember, not as
        // element text.
        super.readElement(tag, value, attributes, mappings);
    }

  /**
   * Write an object to an XML node. Called by the serializable framework
   * to write out a node. 
   * @param writer the object to write contents to.
   * @param xmlsc the context of the serialization operation.
   * @throws IOException if the object cannot be written.
   */
    public void save(XMLWriter writer, XMLSerializationContext xmlsc)
    throws IOException
    {
        // Top-level form: a fixed root tag plus header attributes derived from the runtime class
        // name.
        String tag = XML_TAG;
        String localName = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(tag, XMLSerializationHelper.getHeaderAttributes(localName));
        saveContents(writer, xmlsc);
        writer.writeEndElement(tag);
    }
  
    /**
     * Write an object to an XML node. Called by the serializable framework
     * to write out a node. 
   * @param writer the object to write contents to.
   * @param tag the name of the current XML tag.
   * @param xmlsc the context of the serialization operation.
     * @throws IOException if the object cannot be written.
   */
    public void save(XMLWriter writer, String tag, XMLSerializationContext xmlsc)
    throws IOException
    {
        // Nested form, written under the caller's tag with "2" passed to writeStartObjectElement.
        writer.writeStartObjectElement(tag, "2", this, xmlsc);
        saveContents(writer, xmlsc);
        writer.writeEndElement(tag);
    }
  
    /**
     * Write an object to an XML node. Called by the serializable framework
     * to write out a node. 
   * @param writer the object to write contents to.
   * @param xmlsc the context of the serialization operation.
     * @throws IOException if the object cannot be written.
   */
    public void saveContents(XMLWriter writer, XMLSerializationContext xmlsc)
    throws IOException
    {
    // Base contents go first. The field is written directly rather than through getReportPart, so
    // an unset part is passed on as null.
    super.saveContents(writer, xmlsc);
        writer.writeObjectElement((IXMLSerializable) m_ReportPart, XML_TAG_ReportPartID, xmlsc);
    }
}

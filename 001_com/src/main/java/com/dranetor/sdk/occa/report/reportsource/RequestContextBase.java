/*
 * Holds the report state info and client capability bag common to request contexts, and supplies
 * the copy, comparison and XML steps that subclasses such as RequestContext call before handling
 * their own members. copyTo and the copy constructor make deep or shared copies, hasContent
 * compares member by member, createMember keeps objects built by ClassFactory, and saveContents
 * writes both members as object elements. The save methods here write no wrapping element of their
 * own, so a complete document comes from a subclass's save.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Common request fields
 * @shortdoc Common request fields
 */
public abstract class RequestContextBase
    implements IRequestContextBase, IClone, IXMLSerializable
{
    public RequestContextBase()
    {
    }

    // copy constructor
    public RequestContextBase(RequestContextBase copy)
    {
        // Deep copy through the ReportStateInfo and PropertyBag copy constructors rather than
        // clone; null members stay null.
        if (copy != null)
        {
            if (copy.getReportStateInfo() != null)
            {
                reportStateInfo =
                    new ReportStateInfo(copy.getReportStateInfo());
            }
            if (copy.getClientCapability() != null)
            {
                clientCapability =
                    new PropertyBag(copy.getClientCapability());
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // IClone
    ////////////////////////////////////////////////////////////////////////////////

    public Object clone(boolean copyMembers)
    {return null;
        // this class is abstract so can't create instance
    }

    public void copyTo(Object objectRef, boolean copyMembers)
    {
        if (objectRef == null)
        {
            throw new NullPointerException();
        }

        if (!(objectRef instanceof IRequestContextBase))
        {
            throw new ClassCastException();
        }

        final IRequestContextBase to = (IRequestContextBase) objectRef;

        // With copyMembers true each non-null member is cloned, and a null member leaves the
        // target's current value untouched; with false both references are handed over as they
        // are, nulls included.
        if (copyMembers)
        {
            if (reportStateInfo != null)
            {
                to.setReportStateInfo((IReportStateInfo) reportStateInfo.clone(copyMembers));
            }

            if (clientCapability != null)
            {
                to.setClientCapability(((PropertyBag)clientCapability.clone(copyMembers)));
            }
        }
        else
        {
            to.setReportStateInfo(reportStateInfo);
            to.setClientCapability(clientCapability);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // IRequestContextBase
    ////////////////////////////////////////////////////////////////////////////////

    public IReportStateInfo getReportStateInfo()
    {
        return reportStateInfo;
    }

    /**
     * False for null or anything that is not an IRequestContextBase; otherwise true only when
     * CloneUtil.hasContent accepts both report state info and client capability.
     */
    public boolean hasContent(Object otherObjectRef)
    {
        // if null or failed type check
        if (otherObjectRef == null)
        {
            return false;
        }

        if (!(otherObjectRef instanceof IRequestContextBase))
        {
            return false;
        }

        IRequestContextBase otherRequestContext = (IRequestContextBase) otherObjectRef;

        if (!CloneUtil.hasContent(reportStateInfo, otherRequestContext.getReportStateInfo()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(clientCapability, otherRequestContext.getClientCapability()))
        {
            return false;
        }

        return true;
    }

    public void setReportStateInfo(IReportStateInfo reportStateInfo)
    {
        this.reportStateInfo = reportStateInfo;
    }

    public void setClientCapability(PropertyBag clientCap)
    {
        clientCapability = clientCap;
    }

    public PropertyBag getClientCapability()
    {
        return clientCapability;
    }

    private IReportStateInfo reportStateInfo = null;
    private PropertyBag clientCapability = null;

    ////////////////////////////////////////////////////////////////////////////////////
    // Serialization
    ////////////////////////////////////////////////////////////////////////////////////

	public void endElement(String elementName, Map objs)
	{
		// N/A
	}

	public Object createMember(String objectName, Attributes attrs,
		XMLSerializationContext ctxt, Map propIds, boolean[] passObjName)
	{
		// ClassFactory builds the object from the element's attributes and the context, and the
		// element name then picks the field that keeps it. The object is returned in every case,
		// which lets RequestContext.createMember match its own names against the same object.
		Object obj = ClassFactory.createObject(attrs, ctxt, passObjName);

		if (objectName.equals(REPORT_STATE_INFO_TAG))
		{
			reportStateInfo = (IReportStateInfo) obj;
		}
		else if (objectName.equals(CLIENT_CAPABILITY_TAG))
		{
			clientCapability = (PropertyBag) obj;
		}

		return obj;
	}

	public void readElement(String elementName, String elementValue,
			Attributes attrs, Map propIds)
	{
        // this class is abstract
        // nothing to do
	}

	/**
	 * Writes nothing; the root element comes only from subclass overrides such as
	 * RequestContext.save.
	 */
	public void save(XMLWriter writer, XMLSerializationContext ctxt)
		throws IOException
    {
        // this class is abstract
        // nothing to do
    }

	public void save(
		XMLWriter writer, String elementName, XMLSerializationContext ctxt)
		throws IOException
    {
        // Only the members are written, with no start or end element around them.
        saveContents(writer, ctxt);
    }

	public void saveContents(
		XMLWriter writer, XMLSerializationContext ctxt)
		throws IOException
    {
        // Report state is written before client capability, and RequestContext.saveContents calls
        // this before writing its own members.
        writer.writeObjectElement(
			(IXMLSerializable)reportStateInfo, REPORT_STATE_INFO_TAG, ctxt);

        writer.writeObjectElement(
			(IXMLSerializable)clientCapability, CLIENT_CAPABILITY_TAG, ctxt);
    }

	public void startElement(String elementName, Map objs, Attributes attrs)
	{
		// N/A
	}

    /**
     * Shared by saveContents and createMember.
     */
    private static final String REPORT_STATE_INFO_TAG = "ReportStateInfo";
    private static final String CLIENT_CAPABILITY_TAG = "ClientCapability";
}

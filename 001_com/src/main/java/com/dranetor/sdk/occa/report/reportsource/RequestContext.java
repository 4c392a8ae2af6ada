/*
 * Adds a subreport context and a totaller node ID to the report state and client capability kept
 * by RequestContextBase, and copies, compares and serializes all four together. Each of copyTo,
 * hasContent, createMember and saveContents runs the matching RequestContextBase step first and
 * then handles the two members declared here. Writing goes through save, which wraps saveContents
 * in a root or named element. Reading goes through createMember, which receives each nested object
 * already built and keeps it according to its element name.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RequestContext extends RequestContextBase implements IRequestContext, IClone, IXMLSerializable
{
    /**
     * Has the argument copy itself into this new instance with copyMembers true, so members are
     * deep copies; the argument must implement IClone, and a null argument throws
     * NullPointerException.
     */
    public RequestContext(IRequestContext requestContext)
    {
        ((IClone) requestContext).copyTo(this, true);
    }

    public RequestContext()
    {
    }

    // copy constructor
    public RequestContext(RequestContext copy)
    {
        // The base copy constructor handles report state and client capability, and the two
        // members below are cloned with clone(true), so nothing is shared with the source; a null
        // copy leaves all four members null.
        super(copy);
        if (copy != null)
        {
            ISubreportRequestContext subReportRequestContext = copy.getSubreportRequestContext();
            if (subReportRequestContext != null)
            {
                subreportContext = (ISubreportRequestContext)((IClone) subReportRequestContext).clone(true);
            }

            ITotallerNodeID totallerNode = copy.getTotallerNodeID();
            if (totallerNode != null)
            {
                totallerNodeId = (ITotallerNodeID)((IClone) totallerNode).clone(true);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // IClone
    ////////////////////////////////////////////////////////////////////////////////

    public Object clone(boolean copyMembers)
    {
        // An empty instance filled by copyTo, so clone and copyTo cannot drift apart.
        RequestContext copy = new RequestContext();

        copyTo(copy, copyMembers);
        return copy;
    }

    public void copyTo(Object objectRef, boolean copyMembers)
    {
        if (objectRef == null)
        {
            throw new NullPointerException();
        }

        // Base members are written before this type check, so a target that is only an
        // IRequestContextBase gets its report state and client capability replaced before the
        // ClassCastException.
        super.copyTo(objectRef, copyMembers);

        if (!(objectRef instanceof IRequestContext))
        {
            throw new ClassCastException();
        }

        final IRequestContext to = (IRequestContext) objectRef;

		// A member is deep-cloned only when copyMembers is true and it is non-null; otherwise the
		// target receives the same reference, or null.
		if (subreportContext != null && copyMembers)
		{
			to.setSubreportRequestContext((ISubreportRequestContext)((IClone) subreportContext).clone(copyMembers));
		}
        else
		{
			to.setSubreportRequestContext(subreportContext);
		}

		if (totallerNodeId != null && copyMembers)
		{
			to.setTotallerNodeID((ITotallerNodeID)((IClone) totallerNodeId).clone(copyMembers));
		}
        else
		{
			to.setTotallerNodeID(totallerNodeId);
		}
    }

    ////////////////////////////////////////////////////////////////////////////////
    // IRequestContext
    ////////////////////////////////////////////////////////////////////////////////

    public ISubreportRequestContext getSubreportRequestContext()
    {
        return subreportContext;
    }

    public ITotallerNodeID getTotallerNodeID()
    {
        return totallerNodeId;
    }

    /**
     * True only for an IRequestContext whose base members pass RequestContextBase.hasContent and
     * whose two members each pass CloneUtil.hasContent; checking stops at the first mismatch.
     */
    public boolean hasContent(Object otherObjectRef)
    {
        // if null or failed type check
        if (otherObjectRef == null)
        {
            return false;
        }

        if (!(otherObjectRef instanceof IRequestContext))
        {
            return false;
        }

        IRequestContext otherRequestContext = (IRequestContext) otherObjectRef;

        if (!super.hasContent(otherObjectRef))
        {
            return false;
        }

        if (!CloneUtil.hasContent(subreportContext, otherRequestContext.getSubreportRequestContext()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(totallerNodeId, otherRequestContext.getTotallerNodeID()))
        {
            return false;
        }

        return true;
    }

    public void setSubreportRequestContext(ISubreportRequestContext subreportRequestContext)
    {
        subreportContext = subreportRequestContext;
    }

    public void setTotallerNodeID(ITotallerNodeID totallerNodeID)
    {
        totallerNodeId = totallerNodeID;
    }

    private ISubreportRequestContext subreportContext = null;
    private ITotallerNodeID totallerNodeId = null;

    ////////////////////////////////////////////////////////////////////////////////////
    // Serialization
    ////////////////////////////////////////////////////////////////////////////////////

	public Object createMember(String objectName, Attributes attrs,
		XMLSerializationContext ctxt, Map propId, boolean[] passObjName)
	{
		// The base builds the object and keeps it for its own element names; this method then
		// keeps it for these two names, and returns it whatever the name.
		Object obj = super.createMember(objectName, attrs, ctxt, propId,
			passObjName);

		if (objectName.equals(SUBREPORT_CONTEXT_TAG))
		{
			subreportContext = (ISubreportRequestContext) obj;
		}
		else if (objectName.equals(TOTALLER_NODE_ID_TAG))
		{
			totallerNodeId = (ITotallerNodeID) obj;
		}

		return obj;
	}

	public void readElement(String element_name, String element_value,
			Attributes attrs, Map propId)
	{
		// No member here is plain element text, so reading is left to the base.
		super.readElement(element_name, element_value, attrs, propId);
	}

    public void save(XMLWriter writer, XMLSerializationContext context)
		throws IOException
    {
        writer.writeStartElement(
			REQUEST_CONTEXT_TAG,
			XMLSerializationHelper.getHeaderAttributes(
				XMLConverter.getXMLFromClassName(getClass().getName())));

        saveContents(writer, context);

        writer.writeEndElement(REQUEST_CONTEXT_TAG);
    }

    public void save(
		XMLWriter writer, String elementName, XMLSerializationContext context)
		throws IOException
    {
        writer.writeStartObjectElement(
			elementName,
			"2",
                this,
                context);

        saveContents(writer, context);

        writer.writeEndElement(elementName);
    }

    public void saveContents(
		XMLWriter writer, XMLSerializationContext context)
		throws IOException
    {
        // Base members are written first; a non-null member must implement IXMLSerializable for
        // these casts to succeed.
        super.saveContents(writer, context);

        // subreportContext/TotallerNodeID
        writer.writeObjectElement(
			(IXMLSerializable)subreportContext,
			SUBREPORT_CONTEXT_TAG,context);

        writer.writeObjectElement(
			(IXMLSerializable)totallerNodeId,
			TOTALLER_NODE_ID_TAG, context);
    }

    protected static final String REQUEST_CONTEXT_NAME = "RequestContext";

    private static final String REQUEST_CONTEXT_TAG =
		"PriteRio.RequestContext";
    /**
     * Used both when writing and when matching elements in createMember, so renaming one breaks
     * loading of saved XML.
     */
    private static final String SUBREPORT_CONTEXT_TAG = "SubreportContext";
    private static final String TOTALLER_NODE_ID_TAG = "TotallerNodeID";
}

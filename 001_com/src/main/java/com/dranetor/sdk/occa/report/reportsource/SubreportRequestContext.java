/*
 * Pins a position inside a subreport by name, page number, x and y offsets, print record number
 * and an optional totaller node ID, and copies, compares and serializes these values. The five
 * plain values travel as element text through saveContents and readElement. The totaller node ID
 * is written as an object element and read back through createMember. RequestContext holds an
 * ISubreportRequestContext such as this one and clones it through clone and copyTo.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Request context for a subreport
 */
public class SubreportRequestContext
    implements ISubreportRequestContext, IClone, IXMLSerializable
{
    /**
     * Copies val's values into this object with copyMembers true; val must implement IClone.
     */
    public SubreportRequestContext(ISubreportRequestContext val)
    {
        ((IClone) val).copyTo(this, true /*copyMember*/
    );
    }

    public SubreportRequestContext()
    {
    }

    ////////////////////////////////////////////////////////////////////////////////
    // IClone
    ////////////////////////////////////////////////////////////////////////////////

    public Object clone(boolean copyMembers)
    {
        final SubreportRequestContext copy = new SubreportRequestContext();
        copyTo(copy, copyMembers);
        return copy;
    }

    public void copyTo(
        Object objectRef, boolean copyMembers)
    {
        if (objectRef == null)
        {
            throw new NullPointerException();
        }

        if (!(objectRef instanceof ISubreportRequestContext))
        {
            throw new ClassCastException();
        }

        final ISubreportRequestContext to = (ISubreportRequestContext) objectRef;
        
        // The name string and the integers are assigned as they are.
        to.setSubreportName(subreportName);
        to.setPageNumber(pageNumber);
        to.setXOffset(xOffset);
        to.setYOffset(yOffset);
        to.setPrintRecordNumber(printRecordNumber);

        // The totaller node ID is cloned whatever copyMembers says, and the flag only goes on to
        // that clone, so the target never shares this object's ID. A null ID clears the target's
        // ID explicitly.
        if (totallerNodeId != null)
        {
            to.setTotallerNodeID((ITotallerNodeID)
					((IClone) totallerNodeId).clone(copyMembers));
        }
        else
        {
            to.setTotallerNodeID(null);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // ISubreportRequestContext
    ////////////////////////////////////////////////////////////////////////////////

    public int getPageNumber()
    {
        return pageNumber;
    }

    public String getSubreportName()
    {
        return subreportName;
    }

    public ITotallerNodeID getTotallerNodeID()
    {
        return totallerNodeId;
    }

    public int getXOffset()
    {
        return xOffset;
    }

    public int getYOffset()
    {
        return yOffset;
    }

    public int getPrintRecordNumber()
    {
        return printRecordNumber;
    }

    public boolean hasContent(Object objectRef)
    {
        // if null or failed type check
        if (objectRef == null)
        {
            return false;
        }

        if (!(objectRef instanceof ISubreportRequestContext))
        {
            return false;
        }

        ISubreportRequestContext otherSubreportContext = (ISubreportRequestContext) objectRef;
        // Checks run in the order x offset, y offset, page number, name, totaller node ID, print
        // record number, and stop at the first difference. Example: two contexts equal except for
        // print record numbers 3 and -1 pass the first five checks and fail the last.
        if (xOffset != otherSubreportContext.getXOffset())
        {
            return false;
        }

        if (yOffset != otherSubreportContext.getYOffset())
        {
            return false;
        }

        if (pageNumber != otherSubreportContext.getPageNumber())
        {
            return false;
        }

		//subreport name
        if (subreportName == null)
        {
            // A null name matches only a null name; otherwise CloneUtil.equalStrings decides.
            if (otherSubreportContext.getSubreportName() != null)
			{
                return false;
			}
        }
        else if (!CloneUtil.equalStrings(
			subreportName, otherSubreportContext.getSubreportName()))
        {
            return false;
        }

		//totaller nodeId
        if (totallerNodeId == null)
        {
            // A null ID matches only a null ID; otherwise the ID's own hasContent decides, which
            // requires it to implement IClone.
            if (otherSubreportContext.getTotallerNodeID() != null)
			{
                return false;
			}
        }
        else if (!((IClone) totallerNodeId).hasContent(
			otherSubreportContext.getTotallerNodeID()))
        {
            return false;
        }

        if (printRecordNumber != otherSubreportContext.getPrintRecordNumber())
        {
            return false;
        }

        return true;
    }

    public void setPageNumber(int n)
    {
        pageNumber = n;
    }

    public void setSubreportName(String s)
    {
        subreportName = s;
    }

    public void setTotallerNodeID(ITotallerNodeID id)
    {
        totallerNodeId = id;
    }

    public void setXOffset(int n)
    {
        xOffset = n;
    }

    public void setYOffset(int n)
    {
        yOffset = n;
    }

    public void setPrintRecordNumber(int n)
    {
        printRecordNumber = n;
    }

    private String subreportName = null;
    /**
     * Defaults are page 1, offsets 0, print record number -1 and no name or totaller node ID;
     * readElement leaves a field at its current value when its element is absent.
     */
    private int pageNumber = 1;
    private int xOffset = 0;
    private int yOffset = 0;
    private ITotallerNodeID totallerNodeId = null;
    private int printRecordNumber = -1;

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
		// Only the TotallerNodeID element is kept, and the built object is returned either way.
		Object obj = ClassFactory.createObject(attrs, ctxt, passObjName);

		if (objectName.equals(TOTALLER_NODE_ID_TAG))
		{
			totallerNodeId = (ITotallerNodeID) obj;
		}

		return obj;
	}

	public void readElement(String objectName, String objectValue,
		Attributes attrs, Map objs)
	{
		// Each known tag sets one field, with integers parsed by XMLConverter.getInt; unknown tags
		// are ignored.
		if (objectName.equals(X_OFFSET_TAG))
		{
			xOffset = XMLConverter.getInt(objectValue);
		}
		else if (objectName.equals(Y_OFFSET_TAG))
		{
			yOffset = XMLConverter.getInt(objectValue);
		}
		else if (objectName.equals(PAGE_NUMBER_TAG))
		{
			pageNumber = XMLConverter.getInt(objectValue);
		}
		else if (objectName.equals(SUBREPORT_NAME_TAG))
		{
			subreportName = objectValue;
		}
		else if (objectName.equals(PRINT_RECORD_NUMBER_TAG))
		{
			printRecordNumber = XMLConverter.getInt(objectValue);
		}
	}

	public void save(XMLWriter writer, XMLSerializationContext ctxt)
		throws IOException
    {
        // Root form, whose header attributes come from the runtime class name.
        writer.writeStartElement(
			SUBREPORT_REQUEST_CONTEXT_NAME,
			XMLSerializationHelper.getHeaderAttributes(
				XMLConverter.getXMLFromClassName(getClass().getName())));

        saveContents(writer, ctxt);

        writer.writeEndElement(SUBREPORT_REQUEST_CONTEXT_NAME);
    }

	public void save(XMLWriter writer, String objectName, 
		XMLSerializationContext ctxt)
		throws IOException
    {
        writer.writeStartObjectElement(
			objectName, "2",
			this, ctxt);

        saveContents(writer, ctxt);

        writer.writeEndElement(objectName);
    }

	public void saveContents(
		XMLWriter writer,
		XMLSerializationContext ctxt)
		throws IOException
    {
        // The writing order is fixed here, but reading matches by tag, not position.
        writer.writeIntElement(X_OFFSET_TAG, xOffset, null);

        writer.writeIntElement(Y_OFFSET_TAG, yOffset, null);

        writer.writeIntElement(PAGE_NUMBER_TAG, pageNumber, null);

        writer.writeTextElement(SUBREPORT_NAME_TAG, subreportName, null);

        writer.writeObjectElement((IXMLSerializable)totallerNodeId,
                                TOTALLER_NODE_ID_TAG, ctxt);

        writer.writeIntElement(PRINT_RECORD_NUMBER_TAG, printRecordNumber, null);
    }

	public void startElement(String objectName, Map objs, Attributes attrs)
	{
		// N/A
	}

    private static final String SUBREPORT_REQUEST_CONTEXT_NAME =
		"PriteRio.SubreportRequestContext";

    /**
     * Shared by saveContents, readElement and createMember; the TotallerNodeID name is the same
     * one RequestContext uses for its own member.
     */
    private static final String SUBREPORT_NAME_TAG = "SubreportName";

    private static final String PAGE_NUMBER_TAG = "PageNumber";

    private static final String X_OFFSET_TAG = "XOffset";

    private static final String Y_OFFSET_TAG = "YOffset";

    private static final String TOTALLER_NODE_ID_TAG = "TotallerNodeID";

    private static final String PRINT_RECORD_NUMBER_TAG = "PrintRecordNumber";
}

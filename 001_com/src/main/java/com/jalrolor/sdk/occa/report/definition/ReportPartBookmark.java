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
 * A bookmark to a report part. It holds the URI of the main report
 * to which the part belongs, and the ID of the part.
 */

public class ReportPartBookmark implements IReportPartBookmark, IClone, IXMLSerializable
{
	/**
	 * Both fields start as null. The ID is created lazily by getReportPartID.
	 */
	private String reportURI;
	private IReportPartID reportPartID;
	
	public ReportPartBookmark(IReportPartBookmark t)
	{
        reportURI = null;
        reportPartID = null;
        
        // Deep copy from the source. The null assignments above only repeat the default field
        // values.
        t.copyTo(this, true);
	}
	
	public ReportPartBookmark()
	{
	}

    // implements the IClone interface
    public Object clone(boolean deep)
    {
        // create a new object to hold the copy
        ReportPartBookmark newReportPartBookmark = new ReportPartBookmark();
        // use copyTo to copy the object
        this.copyTo(newReportPartBookmark, deep);
        // return the object
        return newReportPartBookmark;
    }

	public void copyTo (Object o, boolean deep)
	{
		// check for null
		if (o == null)
		{
			//throw an exception
			throw new NullPointerException();
		}
		// check for proper type
		if(!(o instanceof IReportPartBookmark))
		{
			// throw an exception
			throw new ClassCastException();
		}
		
        // cast our object to the same type as this object
		IReportPartBookmark reportBookmark = (IReportPartBookmark) o;
		
        // set the simple types using the accessor methods
		reportBookmark.setReportURI(reportURI);
		
        // A deep copy always clones through getReportPartID, so the target receives a new
        // ReportPartID even when the source had none.
        if (deep)
        {
            // set the member object to a copy of the original object
        	reportBookmark.setReportPartID((IReportPartID)getReportPartID().clone(deep));
        }
        else
        {
            // set the reference to the original object
        	reportBookmark.setReportPartID(getReportPartID());
        }
	}
	
    // implements the IXMLSerializable interface
    public Object createMember(String memberName, Attributes attr, XMLSerializationContext context, Map prefixMap, boolean[] mustJump)
    {
    	// create the object
    	Object createdObject = ClassFactory.createObject(attr, context, mustJump);
    	
    	// check if an object is to be created and that the created object is not null
    	if (memberName.equals("ReportPartID"))
    	{
    		// check if the object is not null
    		if(createdObject != null)
    		{
    			// cast the object to the proper type and set it as the member object
    			reportPartID = (IReportPartID)createdObject;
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
     * Lazy creation means this never returns null, but saveContents writes the raw field, so an ID
     * that was never accessed is written as null.
     */
    public IReportPartID getReportPartID()
    {
       	if(reportPartID == null)
    	{
       		reportPartID = new ReportPartID();
    	}
    	return reportPartID;   	
    }
    
    public String getReportURI()
    {
    	return reportURI;
    }

    // implements the IClone interface
	public boolean hasContent(Object o)
	{
		// check for null
		if (o == null)
		{
            // the object has not content
            return false;
		}
        // check for right type and cast it if class is same
        if (!(o instanceof IReportPartBookmark)) 
        {
            // the object has no content
            return false;
        }
        IReportPartBookmark bookmark = (IReportPartBookmark) o;
        
        // compare the simple types
        if (!CloneUtil.equalStrings(reportURI, bookmark.getReportURI()))
        {
        	return false;
        }

        // compare the member objects
        if (!CloneUtil.hasContent(getReportPartID(), bookmark.getReportPartID()))
        {
        	return false;
        }
        
        // both objects have the same content
        return true;
	}

	// implements the IXMLSerializable interface
	public void readElement(String tag, String s, Attributes attr, Map prefixMap)
	{
		if(tag.equals("ReportURI"))
		{
			reportURI = s;
		}
	}

	// implements the IXMLSerializable interface
	public void save(XMLWriter writer, XMLSerializationContext context)
		throws IOException
	{
        // write out the opening tag for this object
        writer.writeStartElement("PriteRio.ReportPartBookmark", 
        		XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.ReportPartBookmark");	
	}
	
	// implements the IXMLSerializable interface
	public void save(XMLWriter writer, String tag, XMLSerializationContext context)
	  throws IOException
	{    
		// write out the opening tag for this object
	    writer.writeStartObjectElement(tag, "2", this, context);
	    saveContents(writer, context);
	    writer.writeEndElement(tag);
    }
	  
	// implements the IXMLSerializable interface
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
    	throws IOException
    {
    	writer.writeTextElement("ReportURI", reportURI, null);
    	writer.writeObjectElement((IXMLSerializable) reportPartID, "ReportPartID", context);
    }	

    /**
     * Null is accepted here. The getter will then create a new default ID on the next call.
     */
    public void setReportPartID(IReportPartID id)
    {
    	reportPartID = id;
    }
    
    public void setReportURI(String URI)
    {
    	reportURI = URI;
    }

    // implements the IXMLSerializable interface
	public void startElement(String tag, Map prefixMap, Attributes attr)
    {
    }
    
}

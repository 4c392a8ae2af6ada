package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Vector of report objects. The add overrides keep out null and values that are not IReportObject,
 * while ensureSize can still insert null entries.
 */
public class ReportObjects extends ReportSDKVector implements IClone,IXMLSerializable
{
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 
    // Constructors
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    public ReportObjects(ReportObjects t)
    {
        // Deep copy constructor. It relies on copyTo inherited from ReportSDKVector.
        t.copyTo(this, true);
    }
    
    public ReportObjects()
    {
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 
    // Overriding methods
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // implements the IXMLSerializable interface
    public Object createMember(String memberName, Attributes attr,
        XMLSerializationContext context, Map prefixMap,
        boolean[] mustJump)
    {
        // create the object
        Object createdObject = ClassFactory.createObject(attr, context, mustJump);
        // check if an object is to be created and that the created object is not null
        if(memberName.equals("ReportObject"))
        {
            // check if the object is not null
            if(createdObject != null)
            {
                // add to it the collection of reportobjects
                this.add(createdObject);
                
            }
        }
        // return the created object
        return createdObject;
    }

    // implements the IXMLSerializable interface
    public void endElement(String tag, Map prefixMap)
    {
    }
    
    public IReportObject getReportObject(int i)
    {
        // The cast fails with ClassCastException only if an entry is not an IReportObject. A null
        // slot left by ensureSize is returned as null.
        return (IReportObject)get(i);
    }    
    
    // implements the IXMLSerializable interface
    public void readElement(String tag, String s, Attributes attr,
        Map prefixMap)
    {
    }

    // implements the IXMLSerializable interface
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        // write out the opening tag for this object
        writer.writeStartElement("PriteRio.ReportObjects",
            XMLSerializationHelper.getHeaderAttributes(XMLConverter
                .getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.ReportObjects");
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
        // write out the ReportObject elements
        int reportObjectsSize = this.size();
        for(int index = 0; index < reportObjectsSize; index++)
        {
            // A null slot from ensureSize would be passed on to the writer as null.
            writer.writeObjectElement((IXMLSerializable)getReportObject(index),
                "ReportObject", context);
        }
    }

    // implements the IXMLSerializable interface
    public void startElement(String tag, Map prefixMap,
        Attributes attr)
    {
    }
    
    // The next two methods override the add methods so that only IReportObject
    // objects can be stored in this vector.
    
    public boolean add(Object obj)
	{
	    // check if the object that was passed in was null
		if (obj == null)
		{
		    // it was, so throw an exception
			throw new NullPointerException();
		}
		// make sure that it implements the IReportObject interface
		if (!(obj instanceof IReportObject))
		{
		    // it does not, throw an exception
			throw new ClassCastException();
		}
		// call the Vector version of add to add this object to the internal vector
		return super.add(obj);
	}
    
    /**
     * Same checks as add(Object), so positional inserts cannot bypass the type rule.
     */
    public void add(int index, Object obj) 
    {
        // check if the object that was passed in was null
        if (obj == null)
        {
            // it was, so throw an exception
            throw new NullPointerException();
        }
        // make sure that it implements the IReportObject interface
        if (!(obj instanceof IReportObject))
        {
            // it does not, throw an exception
            throw new ClassCastException();
        }
	// call the Vector version of add to add this object to the internal vector
	super.add(index,obj);        
    }
    
    //
    // Pads the vector with null entries until it holds at least ensureIndex elements.
    //
    void ensureSize(int ensureIndex)
    {
        // Pads with null through super.add, which skips the null check in the override. If the
        // vector is already that long or longer, the loop does not run and nothing is added.
        super.ensureCapacity(ensureIndex);
        int currentSize = size();
        int iterationsNeeded = ensureIndex - currentSize;
        for(int i = 0; i < iterationsNeeded; i++)
        {
            super.add(null); 
        }   
    }
}

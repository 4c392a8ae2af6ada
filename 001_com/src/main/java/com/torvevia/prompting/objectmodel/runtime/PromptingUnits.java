/*
 * Keeps an ordered list of prompting units, finds one by its LOV network UUID, and reads and
 * writes the list as XML. createMember appends each non-null object created for a "Unit" element.
 * saveContents writes each unit as a "Unit" element inside a single "Units" wrapper, so saving and
 * then reading keeps the list order.
 */
package com.torvevia.prompting.objectmodel.runtime;

import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.xml.sax.Attributes;

public class PromptingUnits extends ArrayList<IPromptingUnit> implements IPromptingUnits, IXMLSerializable
{
    /**
     * Typed accessor used only by saveContents; it throws IndexOutOfBoundsException for an index
     * outside 0 to size()-1.
     */
    private IPromptingUnit unitAt(int idx)
    {
        return this.get(idx);
    }

    /**
     * The first match in list order wins. A null key, an empty list or no match returns null, and
     * units without a UUID never match.
     */
    @Override
    public IPromptingUnit find(UUID lovNetworkId)
    {
        if (lovNetworkId == null)
        {
            return null;
        }
        
        for (IPromptingUnit unit : this)
        {
            UUID unitUUID = unit.getLOVNetworkUUID();
            
            if (unitUUID != null && lovNetworkId.equals(unitUUID))
            {
                return unit;
            }
        }
        
        return null;
    }
    
    // =============================
    // DESERIALIZATION
    // =============================
    
    @Override
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map<Object, Object> inTransitObjects, boolean[] pbHasId)
    {
        // Objects built for other element names are still returned to the reader but are not added
        // to this list.
        Object createdValue = ClassFactory.createObject(attributes, context, pbHasId);
        if (elementName.equals(unitElementName) && createdValue != null)
        {
            add((IPromptingUnit) createdValue);
        }
        return createdValue;
    }
    
    @Override
    public void startElement(String elementName, Map<Object, Object> inTransitObjects, Attributes attributes) 
    {
        // Nothing to be done
    }
    
    @Override
    public void endElement(String elementName, Map<Object, Object> inTransitObjects) 
    {
        // Nothing to be done
    }
    
    @Override
    public void readElement(String elementName, String text, Attributes attributes, Map<Object, Object> inTransitObjects) 
    {
        // There's no basic element to process.
    }

    // =============================
    // SERIALIZATION
    // =============================
    private static final String unitElementName = "Unit";
    
    @Override
    public void save(XMLWriter w, XMLSerializationContext context) throws IOException 
    {
        String name = XMLConverter.getXMLFromClassName(this.getClass().getName());
        w.writeStartElement(name, SerializationHelper.getHeaderAttributes(name));
        saveContents(w, context);
        w.writeEndElement(name);
    }
    
    @Override
    public void save(XMLWriter w, String elementName, XMLSerializationContext context) throws IOException 
    {
        w.writeStartObjectElement(elementName, "2", this, context);
        saveContents(w, context);
        w.writeEndElement(elementName);
    }
    
    @Override
    public void saveContents(XMLWriter w, XMLSerializationContext context) throws IOException
    {
        // The wrapper name is written as a literal here, while each child element uses the
        // unitElementName constant.
        w.writeStartElement("Units", null);
        
    	// The count is read once, and units are saved by index in list order.
    	int numUnits  = size();
    	for (int index = 0; index < numUnits; index++)
    	{
    		IPromptingUnit unit = unitAt(index);
    		unit.save(w, unitElementName, context);
    	}
        
        w.writeEndElement("Units");
    }
}

/*
 * Holds an ordered list of resolve units, looks one up by the LOV network UUID of each unit's
 * prompting unit, and writes the list to XML or rebuilds it from XML. During reading, createMember
 * appends each non-null object created for a "Unit" element. During writing, saveContents puts
 * each unit in a "Unit" element inside one "Units" wrapper, so both directions use the same
 * element name.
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

public class PromptingResolveUnits extends ArrayList<IPromptingResolveUnit> implements IPromptingResolveUnits, IXMLSerializable
{
    /**
     * Scans the list in order and returns the first unit whose prompting unit has an equal UUID. A
     * null key, an empty list or no match all return null, and units whose UUID is null are
     * skipped.
     */
    @Override
    public IPromptingResolveUnit find(UUID lovNetworkId)
    {
        if (lovNetworkId == null)
        {
            return null;
        }
        
        for (IPromptingResolveUnit resolveUnit : this)
        {
            UUID resolveUnitUUID = resolveUnit.getPromptingUnit().getLOVNetworkUUID();
            
            if (resolveUnitUUID != null && lovNetworkId.equals(resolveUnitUUID))
            {
                return resolveUnit;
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
        // The object is built from the element's attributes whatever the element name, and it is
        // returned to the reader either way. Only objects for "Unit" elements are kept in this
        // list, in the order they arrive.
        Object createdValue = ClassFactory.createObject(attributes, context, pbHasId);
        if (elementName.equals(unitElementName) && createdValue != null)
        {
            add((IPromptingResolveUnit) createdValue);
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
    private static final String unitsElementName = "Units";
    private static final String unitElementName = "Unit";
    
    @Override
    public void save(XMLWriter w, XMLSerializationContext context) throws IOException 
    {
        // Top-level form: the element name comes from this class's name and carries the
        // serializer's header attributes, unlike the nested overload below, which uses the
        // caller's element name.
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
        w.writeStartElement(unitsElementName, null);
        
    	int numUnits  = size();
    	for (int index = 0; index < numUnits; index++)
    	{
    		// Each unit must also implement IXMLSerializable, or this cast throws
    		// ClassCastException. Units are written in list order, which is the order createMember
    		// adds them back.
    		IXMLSerializable unit = (IXMLSerializable) get(index);
    		unit.save(w, unitElementName, context);
    	}
        
        w.writeEndElement(unitsElementName);
    }
}

/*
 * Stores one prompting unit and moves it to and from XML: a name, a description, an LOV network
 * UUID, the UUIDs of the prompts it requires, a list of string IDs, and a map from prompt UUID to
 * ParameterID. readElement fills the text fields and lists one element at a time. createMember
 * rebuilds the map by pairing each created ParameterID with the PromptUUID text read just before
 * it. saveContents writes the fields in a fixed order and puts each PromptUUID ahead of its
 * ParameterID inside one mapping element, which is the order the reader depends on.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xml.sax.Attributes;

public class PromptingUnit implements IPromptingUnit
{
    public PromptingUnit()
    {
        
    }
    
    /**
     * Leaves the prompt list, ID list and map at their field defaults, so requiredPromptIDs stays
     * null until the first call to addRequiredPromptID.
     */
    public PromptingUnit(String name, String description, UUID lovNetworkUUID)
    {
        this.name = name;
        this.description = description;
        this.lovNetworkUUID = lovNetworkUUID;
    }
    
    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public UUID getLOVNetworkUUID()
    {
        return lovNetworkUUID;
    }

    @Override
    public void setLOVNetworkUUID(UUID uuid)
    {
        lovNetworkUUID = uuid;
    }

    /**
     * Returns the live list, or null when no prompt ID has been added, so callers must handle
     * null.
     */
    @Override
    public List<UUID> getRequiredPromptIDs()
    {
        return requiredPromptIDs;
    }
    
    @Override
    public void addRequiredPromptID(UUID promptID)
    {
        // The list is created on first use. Duplicates are not filtered, so adding the same UUID
        // twice stores it twice.
        if (requiredPromptIDs == null)
        {
            requiredPromptIDs = new ArrayList<UUID>();
        }
        requiredPromptIDs.add(promptID);
    }

    @Override
    public List<String> getID()
    {
        return promptingUnitIDs;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show up here and in
     * saveContents.
     */
    @Override
    public void setID(List<String> unitIDs)
    {
        promptingUnitIDs = unitIDs;
    }
    
    public Map<UUID, ParameterID> getPromptUUIDtoParameterMap()
    {
        return promptUUIDtoParameterMap;
    }
    
    /**
     * Replaces the whole map with the caller's instance; saveContents iterates whatever map is
     * held here.
     */
    public void setPromptUUIDtoParameterMap(Map<UUID, ParameterID> promptUUIDtoParameterIDMap)
    {
        promptUUIDtoParameterMap = promptUUIDtoParameterIDMap;
    }
    
    private String name = null; 
    private String description = null;
    private UUID lovNetworkUUID = null;
    private List<UUID> requiredPromptIDs = null;
    private List<String> promptingUnitIDs = new ArrayList<String>();
    private Map<UUID, ParameterID> promptUUIDtoParameterMap = new HashMap<UUID, ParameterID>();
    private UUID promptUUID = null; // Temp storage when deserializing map entries
    
    // =============================
    // DESERIALIZATION
    // =============================
    
    @Override
    public void startElement(String elementName, Map<Object, Object> inTransitObjects, Attributes attributes) 
    {
        // Nothing to be done
    }
    
    @Override
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map<Object, Object> inTransitObjects, boolean[] pbHasId)
    {
        // A ParameterID must come after the PromptUUID of the same mapping, because its key is the
        // last PromptUUID that readElement stored.
        Object createdValue = ClassFactory.createObject(attributes, context, pbHasId);
        if (createdValue != null && 
            elementName.equals(parameterIdElementName))
        {
            // Found a Prompt Parameter mapping
            assert(this.promptUUID != null) : "Found null Prompt UUID when deserializing PromptingUnit's Parameter mappings";
            
            // The assert only runs when assertions are enabled. Without them, a mapping that has
            // no earlier PromptUUID is dropped with no error.
            if (this.promptUUID != null)
            {
                promptUUIDtoParameterMap.put(this.promptUUID, (ParameterID)createdValue);
            }
        }
        return createdValue;
    }
    
    @Override
    public void endElement(String elementName, Map<Object, Object> inTransitObjects) 
    {
        // Nothing to be done
    }
    
    @Override
    public void readElement(String elementName, String text, Attributes attributes, Map<Object, Object> inTransitObjects) 
    {
        // Matches the element names that saveContents writes and ignores any other name. The UUID
        // branches use UUID.fromString, which throws IllegalArgumentException on malformed text.
        if (elementName.equals(nameElementName))
        {
            this.name = text;
        }
        else if (elementName.equals(descriptionElementName))
        {
            this.description = text;
        }
        else if (elementName.equals(lovNetworkUuidElementName))
        {
            this.lovNetworkUUID = UUID.fromString(text);
        }
        else if (elementName.equals(promptIdElementName))
        {
            addRequiredPromptID(UUID.fromString(text));
        }
        else if (elementName.equals(promptUnitIdElementName))
        {    
            // Appends rather than replaces, so repeated PromptUnitID elements are added in the
            // order they were written, after whatever the list already holds.
            promptingUnitIDs.add(text);
        }
        else if (elementName.equals(promptUuidElementName))
        {    
            // Only remembered here; the map entry is added later, when the matching ParameterID
            // object is created.
            promptUUID = UUID.fromString(text);
        }
    }

    // =============================
    // SERIALIZATION
    // =============================
    private static final String nameElementName = "Name";
    private static final String descriptionElementName = "Desc";
    private static final String lovNetworkUuidElementName = "LOVNetUUID";
    private static final String promptIdElementName = "PromptID";
    private static final String promptUnitIdElementName = "PromptUnitID";
    /**
     * Wrapper element that keeps each prompt UUID next to its ParameterID when the map is written.
     */
    private static final String promptIdParamIdMappingElementName = "PromptIDParamIDMapping";
    private static final String parameterIdElementName = "ParameterID";
    private static final String promptUuidElementName = "PromptUUID";
    
    @Override
    public void save(XMLWriter w, XMLSerializationContext context) throws IOException 
    {
        // Top-level form with an element name taken from the class and header attributes; the
        // other overload nests the unit under a name the caller chooses, such as "Unit".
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
        w.writeTextElement(nameElementName, name, null);
        w.writeTextElement(descriptionElementName, description, null);
        w.writeTextElement(lovNetworkUuidElementName, lovNetworkUUID.toString(), null);
        
        // The list is created lazily, so it may still be null here
        int numUUIDs = requiredPromptIDs == null ? 0 : requiredPromptIDs.size();
        for (int index = 0; index < numUUIDs; index++)
        {
            w.writeTextElement(promptIdElementName, requiredPromptIDs.get(index).toString(), null);
        }
        
        int numUnitIDs = promptingUnitIDs.size();
        for (int index = 0; index < numUnitIDs; index++)
        {
            w.writeTextElement(promptUnitIdElementName, promptingUnitIDs.get(index), null);
        }
        
        // HashMap iteration order is not specified, so mapping elements may come out in a
        // different order on each save. Reading does not depend on that order, because each pair
        // sits in its own wrapper.
        for (Map.Entry<UUID, ParameterID> entry : promptUUIDtoParameterMap.entrySet())
        {
            w.writeStartElement(promptIdParamIdMappingElementName, null);
            w.writeTextElement(promptUuidElementName, entry.getKey().toString(), null);
            // The value must implement IXMLSerializable for this cast to succeed.
            w.writeObjectElement((IXMLSerializable)entry.getValue(), parameterIdElementName, context);
            w.writeEndElement(promptIdParamIdMappingElementName);
        }
    }
}

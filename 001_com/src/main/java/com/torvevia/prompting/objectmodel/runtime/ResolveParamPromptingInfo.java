/*
 * Maps prompt UUIDs to their value lists and tags the whole map with a resolve type: report values
 * or personalized values. It can be built from a collection of prompt infos, using each one's UUID
 * and current values, or rebuilt from XML. Writing emits the resolve type first, then one key text
 * element followed by one value object element per entry. Reading takes the key from readElement
 * and the value from createMember, and puts the pair into the map once both are present. equals
 * and hashCode cover the resolve type as well as the entries.
 */
package com.torvevia.prompting.objectmodel.runtime;

import com.torvevia.prompting.objectmodel.common.IPromptInfo;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xml.sax.Attributes;

public class ResolveParamPromptingInfo extends HashMap<UUID, IPromptValue.IPromptValueList> implements IPromptValue.IPromptUUIDToValuesMap
{
    public enum ResolveType { setReportValues, setPersonalizedValues };
    
    public ResolveParamPromptingInfo()
    {
        
    }
    
    /**
     * A prompt info whose UUID repeats an earlier one overwrites that entry, so the map keeps the
     * last current values seen for each UUID. A null collection throws NullPointerException in the
     * loop.
     */
    public ResolveParamPromptingInfo(ResolveType resolveType, Collection<IPromptInfo> promptInfosToResolve)
    {
        this.resolveType = resolveType;
        
        for (IPromptInfo promptInfo : promptInfosToResolve)
        {
            put(promptInfo.getUUID(), promptInfo.getCurrentValues()); 
        }
    }
    
    public ResolveType getResolveType()
    {
        return resolveType;
    }
    
    /**
     * Default kept by the no-argument constructor until a resolveType element is read.
     */
    private ResolveType resolveType = ResolveType.setReportValues;
    
    /**
     * Hold one half-read entry between callbacks; both are reset to null once the pair is stored.
     */
    private UUID key = null; 
    private IPromptValue.IPromptValueList value = null;
    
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
        // An object is created for every member element, but only one created for an element named
        // "value" becomes the pending value.
        Object createdValue = ClassFactory.createObject(attributes, context, pbHasId);
        if (elementName.equals(valueElementName))
        {
            value = (IPromptValue.IPromptValueList) createdValue;
        }
        
        // The pair is stored only if the key has already arrived through readElement. saveContents
        // writes each key before its value, so for entries A and B the sequence is key A, value A
        // (put), key B, value B (put).
        if (key != null && value != null)
        {
            put(key, value);
            key = null;
            value = null;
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
        if (elementName.equals(resolveTypeElementName))
        {
            // ResolveType.valueOf needs the exact constant name, such as setPersonalizedValues,
            // and throws IllegalArgumentException for anything else. UUID.fromString below also
            // throws on malformed text.
            resolveType = ResolveType.valueOf(text);
        }
        else if (elementName.equals(keyElementName))
        {
            key = UUID.fromString(text);
        }
    }

    // =============================
    // SERIALIZATION
    // =============================
    private static final String resolveTypeElementName = "resolveType";
    private static final String keyElementName = "key";
    private static final String valueElementName = "value";
    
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
        w.writeEnumElement(resolveTypeElementName, resolveType, null);
   
        // Entry order follows the HashMap and is not fixed, but each key is always written
        // directly before its value.
        for (Map.Entry<UUID, IPromptValue.IPromptValueList> entry : this.entrySet())
        {
            w.writeTextElement(keyElementName, entry.getKey().toString(), null);
            w.writeObjectElement((IXMLSerializable)entry.getValue(), valueElementName, context);
        }
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        // Combines the map's entry-based hash with the resolve type as 31 * mapHash + typeHash.
        // Two maps with equal entries but different resolve types therefore usually hash
        // differently, which matches equals.
        int result = super.hashCode();
        result = prime * result + ((resolveType == null) ? 0 : resolveType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Runs before the getClass check, so a null argument is rejected by the map's own equality
        // test, which returns false for anything that is not a Map, and never reaches
        // obj.getClass().
        if (!super.equals(obj))
        {
            return false;
        }
        // Another map type with the same entries passes the check above but is rejected here,
        // because the resolve type also has to be compared.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        ResolveParamPromptingInfo other = (ResolveParamPromptingInfo) obj;
        if (resolveType == null)
        {
            if (other.resolveType != null)
            {
                return false;
            }
        }
        else if (!resolveType.equals(other.resolveType))
        {
            return false;
        }
        return true;
    }
}

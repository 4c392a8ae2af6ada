/*
 * Defines a named list of values: an ordered list of column definitions, a filter type, its own
 * UUID, the UUIDs of other lists it depends on and extra info, with XML load and save. During
 * load, child objects under "LOVFields" arrive through createMember and are appended to the field
 * list, while leaf text arrives through readElement. Saving writes the fields through their nested
 * save and then the scalar members. copyTo either shares or deep-copies the two lists depending on
 * the deepCopy flag.
 */
package com.torvevia.lov;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.sdk.occa.report.lib.ClonableList;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.xml.sax.Attributes;

public class LOVObject  implements ILOVObject {
	
	private static final String OBJECT_ELEMENT = "LOV";
	private static final String NAME_ELEMENT = "Name";
	private static final String FIELDS_ELEMENT = "LOVFields";
	private static final String FILTER_TYPE_ELEMENT = "FilterType";
	private static final String UUID_ELEMENT = "uuid";
	private static final String DEPENDENT_UUIDS_ELEMENT = "Dependent_uuids";
	private static final String ADDITIONAL_INFO_ELEMENT = "AdditionalInfo";
	
	protected String m_name = "";
	/**
	 * Column definitions in display order; each one is saved and reloaded as a "LOVFields" child
	 * element.
	 */
	protected ClonableList<ILOVField> m_Fields = new ClonableList<ILOVField>();
	protected ILOVContext.FilterType m_FilterType = ILOVContext.FilterType.EQUAL_TO;
	protected UUID m_uuid = UUID.randomUUID();
	/**
	 * UUIDs of other lists this one depends on. Each is stored as its own repeated
	 * "Dependent_uuids" element.
	 */
	protected ClonableList<UUID> m_dependent_uuids = new ClonableList<UUID>();
	protected String m_additionalInfo = "";
	
	protected String m_objectTypeName = OBJECT_ELEMENT;
	
	@Override
    public String getName() 
		{  return m_name;  }
	public void putName(String newName) 
		{  m_name = newName;  }

	@Override
    public ClonableList<ILOVField> getFields() 
		{  return m_Fields;  }
	public void putFields(ClonableList<ILOVField> lovFields) 
		{  m_Fields = lovFields;  }
	
	@Override
    public ILOVContext.FilterType getFilterType() 
		{  return m_FilterType;  }
	public void putFilterType(ILOVContext.FilterType filterType) 
		{  m_FilterType = filterType;  }
	
	@Override
    public UUID getUUID() 
		{  return m_uuid;  }
	public void putUUID(UUID uuid) 
		{  m_uuid = uuid;  }
	
	/**
	 * Returns the live list, so changes made by the caller change this object.
	 */
	@Override
    public List<UUID> getDependentUUIDs() 
		{  return m_dependent_uuids;  }
	/**
	 * A null argument leaves the list unchanged. Otherwise the contents replace the current ones
	 * in the existing list, so the object keeps its own list instead of holding the caller's.
	 */
	public void putDependentUUIDs(List<UUID> uuids) {
		if(uuids == null)
			return;
		m_dependent_uuids.clear();
		m_dependent_uuids.addAll(uuids);
	}
	
	/**
	 * The factory builds the child from its element attributes and reports through
	 * outForwardToData whether the reader should pass data to it. Only children of "LOVFields" are
	 * stored; others are returned to the reader but kept nowhere here. Fields are appended in
	 * document order.
	 */
	@Override
	public Object createMember(String elementName, Attributes attributes,
			XMLSerializationContext context,
			Map<Object, Object> objectState, boolean[] outForwardToData) {
		Object obj = ClassFactory.createObject(attributes, context, outForwardToData);
		if(elementName.equals(FIELDS_ELEMENT)) {
			m_Fields.add((ILOVField) obj);
		}
		return obj;
	}

	@Override
	public void endElement(String elementName, Map<Object, Object> objectState) {
	}

	/**
	 * Unknown element names are ignored. A FilterType text that is not a constant name makes
	 * valueOf throw IllegalArgumentException, and a bad UUID string makes UUID.fromString throw.
	 */
	@Override
	public void readElement(String elementName, String elementValue,
			Attributes attributes, Map<Object, Object> objectState) {
		if(elementName.equals(NAME_ELEMENT)) { 
			m_name = elementValue;
        }
		else if(elementName.equals(FILTER_TYPE_ELEMENT)) { 
			m_FilterType = ILOVContext.FilterType.valueOf(elementValue);
        }
		else if(elementName.equals(UUID_ELEMENT)) {  
			m_uuid = UUID.fromString(elementValue);
        }
		else if(elementName.equals(DEPENDENT_UUIDS_ELEMENT)) 
			m_dependent_uuids.add(UUID.fromString(elementValue));
		else if(elementName.equals(ADDITIONAL_INFO_ELEMENT)) { 
			m_additionalInfo = elementValue;
        }
		else if(elementName.equals(OBJECT_ELEMENT)) { 
			m_objectTypeName = elementValue;
        }
	}

	@Override
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
		String altName = XMLConverter.getXMLFromClassName(getClass().getName());
		Properties headerAttributes = SerializationHelper.getHeaderAttributes(altName); 
        writer.writeStartElement(m_objectTypeName, headerAttributes);
        saveContents(writer, context);
        writer.writeEndElement(m_objectTypeName);
	}

	@Override
	public void save(XMLWriter writer, String elementName,
                                 XMLSerializationContext context) throws IOException {
	    String kObjectVersion = "2";
	    writer.writeStartObjectElement(elementName, kObjectVersion, this, context);
	    saveContents(writer, context);
	    writer.writeEndElement(elementName);
	}

	/**
	 * Each field is written with the nested save under "LOVFields", matching what createMember
	 * looks for on load. The UUID element is left out when m_uuid is null, and then a reload keeps
	 * the new random UUID.
	 */
	@Override
	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
		writer.writeTextElement(NAME_ELEMENT, m_name, null);
		for(ILOVField f : m_Fields)
			f.save(writer, FIELDS_ELEMENT, context);
		writer.writeTextElement(FILTER_TYPE_ELEMENT, m_FilterType.toString(), null);
		if(m_uuid != null) writer.writeTextElement(UUID_ELEMENT, m_uuid.toString(), null);
		for(UUID uuid: m_dependent_uuids)
			writer.writeTextElement(DEPENDENT_UUIDS_ELEMENT, uuid.toString(), null);
		writer.writeTextElement(ADDITIONAL_INFO_ELEMENT, m_additionalInfo, null);
		writer.writeTextElement(OBJECT_ELEMENT, m_objectTypeName, null);		
	}
	
	@Override
	public void startElement(String elementName, Map<Object, Object> objectState,
			Attributes attributes) {
	}
	
	@Override
	public Object clone(boolean deepCopy) {
		Object newObj = new LOVObject();
		copyTo(newObj, deepCopy);
		return newObj;
	}

	/**
	 * Name, filter type, UUID and strings are assigned directly. With deepCopy false, or a null
	 * source list, the destination shares the very same list instances as this object. With
	 * deepCopy true, each list is copied into the destination's existing list when CloneUtil
	 * allows it, or else replaced by a clone.
	 */
	@Override
	public void copyTo(Object destObj, boolean deepCopy) {
		LOVObject dest = (LOVObject) destObj;
		dest.m_name = m_name;
		
		if (m_Fields != null && deepCopy) {
			if (CloneUtil.canCopyTo(m_Fields, dest.m_Fields))
				m_Fields.copyTo(dest.m_Fields, deepCopy);
			else
				dest.m_Fields = (ClonableList<ILOVField>) m_Fields.clone(deepCopy);
		} else {
			dest.m_Fields = m_Fields;
		}
		
		dest.m_FilterType = m_FilterType;
		dest.m_uuid = m_uuid;
		
		if (m_dependent_uuids != null && deepCopy) {
			if (CloneUtil.canCopyTo(m_dependent_uuids, dest.m_dependent_uuids))
				m_dependent_uuids.copyTo(dest.m_dependent_uuids, deepCopy);
			else
				dest.m_dependent_uuids = (ClonableList<UUID>) m_dependent_uuids.clone(deepCopy);
		} else {
			dest.m_dependent_uuids = m_dependent_uuids;
		}
		
		dest.m_additionalInfo = m_additionalInfo;
		dest.m_objectTypeName = m_objectTypeName;
		
	}

	/**
	 * Compares member by member and leaves the lists to CloneUtil.hasContent. Like the field
	 * comparison, the UUID must match too.
	 */
	@Override
	public boolean hasContent(Object object) {
		if (!(object instanceof LOVObject)) {
			return false;
		}
		LOVObject testObject = (LOVObject)object;
		
		if(! CloneUtil.equalStrings(m_name, testObject.m_name))
			return false;
        if(! CloneUtil.hasContent(m_Fields, testObject.m_Fields))
        	return false;
        if( m_FilterType != testObject.m_FilterType)
        	return false;
        if(! CloneUtil.equalObjects( m_uuid, testObject.m_uuid))
        	return false;
        if(! CloneUtil.hasContent(m_dependent_uuids, testObject.m_dependent_uuids))
        	return false;
        if(! CloneUtil.equalStrings(m_additionalInfo, testObject.m_additionalInfo))
        	return false;
        if( ! CloneUtil.equalStrings(m_objectTypeName, testObject.m_objectTypeName))
        	return false;
		
		return true;
	}

}

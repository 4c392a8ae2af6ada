package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * <p>Represents the area elements that make up a Crystal Reports layout.</p>
 */
public class Areas extends ReportSDKVector<IArea> implements IClone, IXMLSerializable {

	/**
	 * Constructs a new instance of the <b>Areas</b> object from the specified <b>Areas</b> object.
	 * @param other the other object to create this new <b>Areas</b> object from.
	 */
	public Areas(Areas other) {
		// Deep copy, so this collection holds its own area objects rather than sharing the ones in
		// the source collection.
		other.copyTo(this, true); // creates the areas in the collection
	}
	
	/**
	 * Constructs a new instance of the <b>Areas</b> object.
	 */
	public Areas() {
	}
	
	/**
	 * Creates objects when reading an XML stream. Created "Area" elements are added to the collection.
	 * @param szElement the element to create
	 * @param attributes the attributes for the element
	 * @param context the xml conversion context
	 * @param proxyMap the map of proxy objects for this deserialization session
	 * @param needsPostInit the array of flags telling whether the created objects need post-init
	 * @return the created object
	 */
	public Object createMember(String szElement, Attributes attributes, XMLSerializationContext context, Map proxyMap, boolean[] needsPostInit) {
		// The object is created for every child element, but only one named "Area" is kept; other
		// created objects are returned without being added.
		Object obj = ClassFactory.createObject(attributes, context, needsPostInit);
		// A null result from the factory is skipped, so an element it cannot build never leaves a
		// null entry in the collection.
		if( szElement.equals("Area") && obj != null ) {
			// This plain add is the deserialization path; adds that go through the controller are
			// refused by doControllerAdd below.
			add((IArea) obj);
		}
		return obj;
	}
	
	/**
	 * Ends processing of an XML stream and its associated child objects.  
	 * @param szName the name of the object
	 * @param proxyMap the map of proxy objects for this deserialization session
	 */
	public void endElement(String szName, Map proxyMap) { 
	}
	
	 /**
	  * <p>Retrieves the specified area element.</p>
	  * @param lIndex The index of the area to retrieve from the list of report layout objects.
	  * @return The specified report layout object (an <b>IArea</b> object).	
	  */
	public IArea getArea(int lIndex) {
		// Throws the list's index exception for an index outside 0 to size minus one; there is no
		// null fallback.
		return get(lIndex);
	}
	
	/**
	 * Processes key values when reading an XML stream.  
	 * @param szName the name of the object
	 * @param szValue the value of key-value pair
	 * @param attributes the attributes for pair
	 * @param proxyMap the map of proxy objects for this deserialization session
	 */
	public void readElement(String szName, String szValue, Attributes attributes, Map proxyMap) {
	}

	/**
	 * Serializes an area representation object to an XML stream.  
	 * @param writer the XML writer
	 * @param context the xml conversion context
	 * @exception throws IOException if writing to the stream fails.  
	 */
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
		writer.writeStartElement("PriteRio.Areas", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
		saveContents(writer, context);
		writer.writeEndElement("PriteRio.Areas");
	}

	/**
	 * Serializes a collection object to XML, creates the start element, then delegates to saveContents method
	 */
	public void save(XMLWriter writer, String szName, XMLSerializationContext context) throws IOException {
		// Version "2" is written with the element so a reader can check the format; keep it in
		// step with the other definition classes.
		writer.writeStartObjectElement(szName, "2", this, context);
		saveContents(writer, context);
		writer.writeEndElement(szName);
	}

	/**
	 * Serializes all members of a collection object to XML.
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
		int nSize = size();
		for( int i=0; i < nSize; i++ ) {
			// Each area must also implement IXMLSerializable, or this cast throws
			// ClassCastException partway through writing.
			IXMLSerializable obj = (IXMLSerializable) get(i);
			// Every member is written as an "Area" element, the same name createMember accepts, so
			// a saved collection reads back in order.
			obj.save(writer, "Area", context);
		}
	}

	/**
	 * Starts processing of an XML stream and its associated child objects.  
	 * @param szName the name of the object
	 * @param proxyMap the map of proxy objects for this deserialization session
	 * @param attributes the attributes for object
	 */
	public void startElement(String szName, Map proxyMap, Attributes attributes) {
	}
	
	/**
	 * Areas cannot be added to a controlled collection.
	 */
	protected void doControllerAdd(int nIndex, IArea value) {
		// The size of this collection stays fixed once a controller is attached: every controlled
		// add is refused with a localized message.
		String sMessage = com.dranetor.client.helper.SDKResourceManager.getString("Error_AreasCannotBeAddedOrRemoved",
			this.m_controllableMixin.getControllerInterface().getLocale());
		throw new ReportSDKRuntimeException(sMessage);
	}
	/**
	 * Areas cannot be removed from a controlled collection.
	 */
	protected void doControllerRemove(int nIndex) {
		// Controlled removal is refused the same way, so the collection always keeps the areas it
		// was given.
		String sMessage = com.dranetor.client.helper.SDKResourceManager.getString("Error_AreasCannotBeAddedOrRemoved",
			this.m_controllableMixin.getControllerInterface().getLocale());
		throw new ReportSDKRuntimeException(sMessage);
	}
	
	/**
	 * This collection needs to be controllable so that adding or removing objects directly can be refused.
	 */
	public boolean isDirectlyControllable() {
		// Returning true routes direct adds and removes through the controller hooks above;
		// returning false would let them bypass the refusal.
		return true;
	}
	
}

package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * <p>Represents a blob field object that defines the properties of a binary large object (Blob) field within a Crystal Reports object in a report.</p>
 */
public class BlobFieldObject extends GraphicObject implements IBlobFieldObject, IClone, IXMLSerializable {

	/**
	 * Null means no data source has been set; it is also what a new or copied-from-empty object
	 * holds.
	 */
	private String dataSourceName; 
	
	/**
	 * Constructs a new instance of the <b>BlobFieldObject</b> object based on an existing <b>IBlobFieldObject</b> object.
	 * @param other the other object to create this new BlobFieldObject object from.
	 */
	public BlobFieldObject(IBlobFieldObject other) {
		// Cleared before the copy so the field has a defined value even if the source leaves it
		// unset.
		this.dataSourceName = null;
		other.copyTo(this, true);
	}
	
	/**
	 * Constructs a new instance of the <b>BlobFieldObject</b> object.
	 */
	public BlobFieldObject() {
		this.dataSourceName = null;
		// The kind is set only in the no-argument constructor; the copy constructor takes its kind
		// from the source through copyTo.
		this.setKind(ReportObjectKind.blobField);
	}
	
	/**
	 * Creates another instance of this object and initializes it based on this object's values.
     * @param deep - pass true when all subcontents should be physically copied, pass false when different instances can share mutable subcontents.
	 */
	public Object clone(boolean deep) {
		BlobFieldObject cloned = new BlobFieldObject();
		this.copyTo(cloned, deep);
		return cloned;
	}
	
	/**
	 * Copies this object's values to another instance of this object.
	 * @param other the other object to copy to.
     * @param deep - pass true when all data should be physically copied, pass false when different instances can share mutable subcontents.
	 */
	public void copyTo(Object other, boolean deep) {
		// The base class copies shared graphic properties first and also checks the target's type.
		super.copyTo(other, deep);
		// A target that is a graphic object but not a blob field object fails here after the base
		// properties have already been copied.
		if( other instanceof IBlobFieldObject == false ) { 
			throw new ClassCastException();
		}
		IBlobFieldObject blobField = (IBlobFieldObject) other;
		// Goes through the target's setter, so the change is recorded by its change mechanism
		// rather than assigned directly.
		blobField.setDataSourceName(this.dataSourceName);
	}

	/**
	 * Creates objects when reading an XML stream.  This method just calls the <b>createMember</b> method for the base class.
	 * @param szElement the element to create
	 * @param attributes the attributes for the element
	 * @param context the xml conversion context
	 * @param proxyMap the map of proxy objects for this deserialization session
	 * @param needsPostInit the array of flags telling whether the created objects need post-init
	 * @return the created object
	 */
	public Object createMember(String szElement, Attributes attributes, XMLSerializationContext context, Map proxyMap, boolean[] needsPostInit) {
		return super.createMember(szElement, attributes, context, proxyMap, needsPostInit);
	}
	
	/**
	 * Ends processing of an XML stream and its associated child objects.
	 * @param szName the name of the object
	 * @param proxyMap the map of proxy objects for this deserialization session
	 */
	public void endElement(String szName, Map proxyMap) { 
	}

	/**
	 * Retrieves the name of the data source for the blob field object.
	 * @return the data source name for the blob field object
	 */
	public String getDataSourceName() {
		return this.dataSourceName;
	}
	
	/**
	 * Checks to see whether the specified object has the same content as this blob field object.
	 * @param other the other object to check for content.
	 */
	public boolean hasContent(Object other) {
		if( other == null ) {
			return false;
		}
		if( other instanceof IBlobFieldObject == false ) {
			return false;
		}
		IBlobFieldObject blobField = (IBlobFieldObject) other;
		// Base properties are compared first; the data source name is checked only when they
		// match.
		if( super.hasContent(blobField) == false ) {
			return false;
		}
		// The name comparison ignores case, so "Sales" and "SALES" count as the same content.
		if( CloneUtil.equalStringsIgnoreCase(this.dataSourceName, blobField.getDataSourceName()) == false ) {
			return false;
		}
		return true;
	}

	/**
	 * Processes key values when reading an XML stream.  Calls the base class implementation first and then processes the specific blob field key-value pairs.
	 * @param szName the name of the object
	 * @param szValue the value of key-value pair
	 * @param attributes the attributes for pair
	 * @param proxyMap the map of proxy objects for this deserialization session
	 */
	public void readElement(String szName, String szValue, Attributes attributes, Map proxyMap) {
		// The base class reads its own keys first; "DataSource" is handled here in addition.
		super.readElement(szName, szValue, attributes, proxyMap);
		if( szName.equals("DataSource") ) {
			// Assigned directly, without makeChange, because loading from XML is not a user edit.
			this.dataSourceName = szValue; 
		}
	}
	
	/**
	 * Serializes a blob field object to an XML stream.  This method calls the <B>saveContents</B> method.
	 * @param writer the XML writer
	 * @param context the xml conversion context
	 * @exception throws IOException if writing to the stream fails.  
	 */
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
		writer.writeStartElement("PriteRio.BlobFieldObject", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
		saveContents(writer, context);
		writer.writeEndElement("PriteRio.BlobFieldObject");
	}

	/**
	 * Serializes an object to XML, creates the start element, then delegates to saveContents method
	 */
	public void save(XMLWriter writer, String szName, XMLSerializationContext context) throws IOException {
		writer.writeStartObjectElement(szName, "2", this, context);
		saveContents(writer, context);
		writer.writeEndElement(szName);
	}

	/**
	 * Serializes all members of the object to XML.
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
		super.saveContents(writer, context);
		// The name is written even when null, in which case the writer decides how an absent value
		// appears.
		writer.writeTextElement("DataSource", this.getDataSourceName(), null);
	}

	/**
	 * Sets the data source name for the blob field object.
	 * @param value the data source name to set for the blob field object to the value of this parameter.
	 */
	public void setDataSourceName(final String value) {
		// The assignment runs inside makeChange so the report object can record or refuse the
		// edit.
		controllableMixin.makeChange(new com.dranetor.sdk.occa.report.lib.IChange() { public void run() { BlobFieldObject.this.dataSourceName = value;} } );
	}
	
	/**
	 * Starts processing of an XML stream and its associated child objects.
	 * @param szName the name of the object
	 * @param proxyMap the map of proxy objects for this deserialization session
	 * @param attributes the attributes for object
	 */
	public void startElement(String szName, Map proxyMap, Attributes attributes) {
	}
}

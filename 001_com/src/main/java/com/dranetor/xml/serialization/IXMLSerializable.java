package com.dranetor.xml.serialization;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Classes that implement this interface are capable of serializing their member variables to XML, and de-serializing (reading
 * them from XML). Serialization is useful for example when an object graph needs to be converted into a flattened XML-based
 * representation.
 * <p/>
 * The object referred to by the value of the 'xsi:type' attribute of the element corresponding to an instance of an
 * IXMLSerializable will be 'restored' to the same type as it was prior to serialization.
 */

public interface IXMLSerializable {

	/**
	 * Builds this object's "members" from data in the parameters passed in, and returns the resulting object. This method serves
	 * the purpose of providing the calling IXMLSerializable with the ability to create the desired instances.
	 * <p/>
	 * <b>NOTE</b>: this method serves a different purpose than <code>startElement()</code>, which is invoked after result of
	 * this method is used as the member.
	 * <p/>
	 * The parameter description below refers to the following snippet:
	 * 
	 * <pre>
	 *    &lt;parentElement&gt;
	 *       &lt;member xsi:type=&quot;...&quot; .../&gt;
	 *    &lt;/parentElement&gt;
	 * </pre>
	 * 
	 * @param parentElementName
	 *            the name of the parent element contaning the element for which a "member" is sought. In the snippet, this would
	 *            be <b>parentElement.</b>
	 * @param parentAttributes
	 *            the attributes associated with the parent element contaning the element for which a "member" is sought. In the
	 *            snippet, this would be the <b>attributes</b> associated with <b>parentElement.</b>
	 * @param p_context
	 *            the XMLSerializationContext in effect while reading.
	 * @param p_properties
	 *            the Properties in effect while reading.
	 * @param isRef
	 *            This parameter is set by this method. When the parent element is itself a reference, it is often unnecessary to
	 *            provide a member object, as the calling object should know that a reference element's member is another object
	 *            introduced in an earlier part of the XML. This method can set this parameter to specify when the parent element
	 *            is a reference. For e.g., isRef is set to true when the parent element contains the content-id corresponding to
	 *            an id of an object introduced elsewhere in the XML, as done by "ClassFactory.createObject()":
	 * 
	 * <pre>
	 * &lt;foo&gt;
	 *   &lt;member xsi:type=&quot;bar&quot; id=&quot;0&quot;\&gt;
	 *   &lt;member content-id=&quot;0&quot; xsi:type=&quot;bar&quot;\&gt;
	 * &lt;foo&gt;
	 * </pre>
	 * 
	 * <br />
	 * Returns the object to be contained as a "member" of the parent object. If more processing is required for the member, then
	 * this method may return a new instance; otherwise, it may return null as is often the case for a reference type. <br />
	 * <br />
	 * <b>NOTE</b> that <code>startElement()</code> may be called on the object returned by this method.
	 */
	Object createMember(String parentElementName, Attributes parentAttributes, XMLSerializationContext p_context,
			Map<Object, Object> p_properties, boolean[] isRef);

	/**
	 * Called for each element encountered in the XML after processing of all children of the element is completed. This method
	 * serves the purpose of providing the calling IXMLSerializable with any additional processing that it may need to perform
	 * on a member object.
	 * 
	 * @param elementName
	 * @param p_properties
	 */
	void endElement(String elementName, Map<Object, Object> p_properties);

	/**
	 * To be called each time an element without an explicit object attached (i.e. no "xsi:type" attribute) has been read.
	 * 
	 * @param elementName
	 *            element name for the member
	 * @param value
	 *            value of the element
	 * @param attributes
	 *            XML attributes associated with the element
	 * @param p_properties
	 *            properties to be used in the processing
	 * 
	 */
	void readElement(String elementName, String value, Attributes attributes, Map<Object, Object> p_properties);

	/**
	 * 
	 * Saves the object to a Writer in XML format. This is the "lowest" level implementation (no XML information other than
	 * contents) and doesn't add any assumptions for types or xml elements or anything else.
	 * 
	 * @param writer
	 *            where to write the XML encoded information to
	 * @param context
	 *            an XMLSerializationContext, used to ensure implementations adhere to the proper aliasing rules and for
	 *            hiding/exposing elements properly.
	 */
	void save(XMLWriter writer, XMLSerializationContext context) throws IOException;

	/**
	 * Writes this object's representation into a passed in Writer using the name as the top-level XML tag.
	 * 
	 * @param writer
	 *            the writer to which this object whould be encoded to
	 * @param name
	 *            the name of the high level element
	 * @param p_context
	 *            an XMLSerializationContext, used to ensure implementations adhere to the proper aliasing rules and for
	 *            hiding/exposing elements properly.
	 */
	void save(XMLWriter writer, String name, XMLSerializationContext p_context) throws IOException;

	/**
	 * Like save() but only writes XML for the object's members, not including a high level element that would be created by
	 * save(Writer, name).
	 * <p/>
	 * The same XMLSerializationContext must be passed along to ensure the caching, hiding, and reference behavior work properly.
	 * 
	 * @see #save
	 */
	void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException;

	/**
	 * Called when an element is about to be read.
	 * 
	 * @param elementName
	 *            name of the element
	 * @param p_properties
	 *            properties to be used in the processing
	 * @param attributes
	 *            XML attributes associated with the element
	 */
	void startElement(String elementName, Map<Object, Object> p_properties, Attributes attributes);
}

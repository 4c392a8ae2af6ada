package com.dranetor.sdk.occa.report.lib;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Class <code>Strings</code> implements a vector of <code>String</code> objects.
 * <br>
 * Implements <code>IStrings</code> interface.
 **/

public class Strings extends ReportSDKVector<String> implements IXMLSerializable,
		IStrings
{

	/**
	 * This constructor instantiates a new <code>Strings</code> object containing
	 * the strings of the given <code>Strings</code> object.
	 * 
	 * @param strings the list to copy
	 **/
	public Strings(Strings strings)
	{
		strings.copyTo(this, true);
	}

	/**
	 * This constructor instantiates a new <code>Strings</code> object.
	 */
	public Strings()
	{

		// no action required
	}

	/**
	 * This method copies this list to <code>dest</code>.
	 * @param dest - an IStrings list
	 * @param updateParent
	 * @throws NullPointerException - if <code>dest</code> is null.
	 * @throws ClassCastException - if <code>dest</code> is not an IStrings.
	 */
	public void copyTo(Object dest, boolean updateParent)
	{
		// The copy replaces dest's contents rather than merging; updateParent is not used by this
		// implementation.
		if (dest == null)
			throw new NullPointerException();

		if (!(dest instanceof IStrings))
			throw new ClassCastException();

		IStrings ilist = (IStrings) dest;

		int i;
		int destsize = ilist.size();

		// Removes from the end backwards so each index stays valid while the list shrinks.
		for (i = destsize - 1; i >= 0; --i) {
			ilist.remove(i);
		}

		int thissize = size();

		for (i = 0; i < thissize; ++i) {
			// Calls get on this list and add on dest, so copying a list onto itself empties it
			// first and ends empty.
			ilist.add(get(i));
		}
	}

	/**
	 * This list has no member objects to create.
	 * 
	 * @return null
	 */
	public Object createMember(String name, Attributes attrs, XMLSerializationContext uctx,
			Map info, boolean[] isNull)
	{
		// A Strings list has no child objects; names arrive as text through readElement.
		return null;
	}

	/**
	 * Called at the end of an XML element; nothing to do for this list.
	 */
	public void endElement(String name, Map info)
	{
		// no actions required
	}

	/**
	 * This method compares this object to <code>stringsobj</code>.
	 * 
	 * @param stringsobj
	 *            - an IStrings object
	 * 
	 * @return true if <code>stringsobj</code> is an IStrings containing the same strings
	 *         (ignoring case) in the same order.
	 */
	public boolean equalsIgnoreCase(IStrings stringsobj)
	{
		// Compares size first, then each pair in order; a null element in this list would throw
		// NullPointerException.
		if (stringsobj == null)
			return false;

		int thissize = size();

		int objsize = stringsobj.size();

		if (thissize != objsize)
			return false;

		for (int i = 0; i < thissize; ++i) {
			String str1 = this.get(i);
			String str2 = stringsobj.getString(i);

			if (!str1.equalsIgnoreCase(str2))
				return false;
		}

		return true;
	}

	/**
	 * This method get the string at the specified index.
	 * 
	 * @return string
	 * @param index
	 *            - the position in this list of the string to return.
	 */
	public String getString(int index)
	{
		return get(index);
	}

	/**
	 * This method compares this object to <code>comp</code>.
	 * 
	 * @param comp - an Object containing an IStrings object.
	 * 
	 * @return true if <code>comp</code> contains an IStrings with the same strings (ignoring
	 *         case) in the same order.
	 */
	public boolean hasContent(Object comp)
	{
		// A non-IStrings or null argument returns false instead of throwing.
		if (comp == null)
			return false;

		if (!(comp instanceof IStrings))
			return false;

		return equalsIgnoreCase((IStrings) comp);
	}

	/**
	 * This method is called when an XML Element is encountered; a <code>Name</code> element
	 * adds its text value to this list.
	 * 
	 * @param nodeName
	 *            The name of the encountered Element
	 * @param nodeValue
	 *            If a text element the text value of the element; otherwise the empty String will
	 *            be passed
	 * @param attrs
	 *            the attributes of the element if any
	 * @param info
	 *            This is information object which is passed from element to element
	 */
	public void readElement(String nodeName, String nodeValue, Attributes attrs, Map info)
	{
		// Only Name elements add an entry; other elements are ignored. The text goes through add,
		// so it must not be null.
		if (nodeName.equals("Name")) {
			add(nodeValue);
		}
	}

	/**
	 * This method saves this list inside a <code>Strings</code> element with header attributes
	 * and then writes its contents.
	 * 
	 * @param writer
	 *            [In] the stream to serialize to
	 * @param uctx
	 *            [In] the context of the serialization
	 */
	public void save(XMLWriter writer, XMLSerializationContext uctx) throws java.io.IOException
	{
		// The element name and header attributes match those expected when the list is read back
		// as a standalone Strings document.
		writer.writeStartElement("Strings", XMLSerializationHelper
				.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
		saveContents(writer, uctx);
		writer.writeEndElement("Strings");
	}

	/**
	 * This method saves this list inside an object element with the given tag name.
	 * 
	 * @param writer
	 *            [In] stream to output to
	 * @param tag
	 *            [In] tag name for the collection
	 * @param uctx
	 *            [In] serialization context
	 */
	public void save(XMLWriter writer, String tag, XMLSerializationContext uctx)
			throws IOException
	{
		// Writes under the caller's tag, for a list stored as a member of another object.
		writer.writeStartObjectElement(tag, "2", this, uctx);
		saveContents(writer, uctx);
		writer.writeEndElement(tag);
	}

	/**
	 * This method writes each string of this list as a <code>Name</code> text element.
	 * 
	 * @param writer
	 *            [In] the stream to serialize to
	 * @param uctx
	 *            [In] the context of the serialization
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext uctx) throws IOException
	{
		int length = size();

		for (int i = 0; i < length; i++) {
			// Each entry becomes one Name element in list order; readElement reads them back in
			// the same order.
			writer.writeTextElement("Name", get(i), null);
		}
	}

	/**
	 * Called at the start of an XML element; nothing to do for this list.
	 * 
	 * @param nodeName
	 *            The name of the encountered Element
	 * @param info
	 *            This is information object which is passed from element to element.
	 * @param attrs
	 *            the attributes of the element if any.
	 */
	public void startElement(String nodeName, Map info, Attributes attrs)
	{
		// no actions required
	}

	/**
	 * This method transforms <code>Strings</code> to an array of String.
	 * 
	 * @return the strings of this list, or null if the list is empty
	 */
	public String[] toStringArray()
	{
		int count = size();

		// An empty list gives null, not a zero-length array, so callers must check for null.
		if (count == 0)
			return null;

		String[] strarr = new String[count];

		for (int i = 0; i < count; ++i) {
			strarr[i] = get(i);
		}

		return strarr;
	}

	/**
	 * Notify controller about element insertion. This list is not directly controllable, so
	 * this implementation only asserts.
	 * 
	 * @param index
	 *            index
	 * @param obj
	 *            element
	 */
	protected void doControllerAdd(int index, String obj)
	{
		// No action required.
		assert false : "not directly controllable";
	}

	/**
	 * Notify controller about element removal. This list is not directly controllable, so
	 * this implementation only asserts.
	 * 
	 * @param index
	 *            index
	 */
	protected void doControllerRemove(int index)
	{
		// No action required.
		assert false : "not directly controllable";
	}

	/**
	 * Returns true if this list is directly controllable, that is, if it controls its own elements,
	 * or false if its elements are controlled by another object in the hierarchy.
	 * 
	 * @return <code>false</code>
	 */
	public boolean isDirectlyControllable()
	{
		return false;
	}

              }

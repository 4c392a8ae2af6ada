/*
 * A SAX callback handler that rebuilds an object graph from XML. An element with a non-empty
 * xsi:type other than dateTime starts a new object: at top level through ClassFactory, and inside
 * an object through the parent's createMember, with the parent pushed on a stack. Plain child
 * elements become the current object's open element, with outer ones saved on per-object stacks.
 * Their text is collected and delivered through readElement when they close. When the outermost
 * object's element closes, it becomes the result of getResultObject.
 */
package com.dranetor.xml.serialization;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;

import java.util.Properties;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serves as callback handler of an XML reader
 */
public class CrystalSAXParserHandler extends DefaultHandler {
	static private final ILogger log = LoggerManager.getLogger(CrystalSAXParserHandler.class.getName());

	/**
	 * One per object being built. elementName is the innermost open plain child element, or null
	 * while the object's own element is innermost. isReference marks an object that was already
	 * known or could not be created, and the handler skips content callbacks for it.
	 */
	static class SerializableObject {
		IXMLSerializable object = null;
		String elementName = null;
		Attributes elementAttributes = null;
		Stack<String> elementNames = new Stack<String>();
		Stack<Attributes> attributesStack = new Stack<Attributes>();
		Properties properties = new Properties();
		boolean isReference = false;
	}

	private IXMLSerializable rootObject = null;
	private SerializableObject current = null;
	/**
	 * Text of the innermost element only: cleared at every startElement and after readElement, so
	 * text before a child element is dropped.
	 */
	private StringBuffer textBuffer = new StringBuffer();
	private Stack<SerializableObject> stack = new Stack<SerializableObject>();
	protected XMLSerializationContext context = new XMLSerializationContext();
	private SaveOption saveOption = null;

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		if (current == null || current.object == null || current.isReference) {
			return;
		}
		if (current.object instanceof IAdvancedXMLSerializable) {
			IAdvancedXMLSerializable object = (IAdvancedXMLSerializable) current.object;
			// A two-step check. A null probe asks whether the object wants raw characters.
			// Buffering is skipped only if both the probe and the call with a copy of the chunk
			// return true.
			if (object.readElementCharacters(current.elementName, null, current.elementAttributes, current.properties)) {
				char[] newBuffer = new char[length];
				System.arraycopy(ch, start, newBuffer, 0, length);
				if (object.readElementCharacters(current.elementName, newBuffer, current.elementAttributes,
						current.properties)) {
					return;
				}
			}
		}
		textBuffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String elementName, String qName) throws SAXException {
		if (current == null) {
			return;
		}
		if (current != null && current.object != null && current.isReference == false) {
			if (current.elementName != null) {
				String value = textBuffer.toString();
				// check the xsi:nil
				String nil = current.elementAttributes.getValue("xsi:nil");
				if (nil != null && nil.equals("true")) {
					value = null;
				}
				current.object.readElement(current.elementName, value, current.elementAttributes, current.properties);
				textBuffer.setLength(0);
			}

			if (current.elementName == null) {
				// The object's own element is reported to its endElement with an empty name,
				// matching startElement.
				elementName = "";
			}
			current.object.endElement(elementName, current.properties);
		}

		// the current model element is serialized
		if (current.elementName == null) {
			if (stack.empty()) {
				rootObject = current.object;
				current = null;
				return;
			} else {
				// The popped parent's elementName still names the member element just closed, so
				// the restore below replaces it with the enclosing one.
				current = stack.pop();
			}
		}

		// Set the old elementName if any
		if (current.elementNames.size() > 0) {
			current.elementName = current.elementNames.pop();
			current.elementAttributes = current.attributesStack.pop();
		} else {
			current.elementName = null;
			current.elementAttributes = null;
		}
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		if (log.isInfoEnabled()) {
			log.info("SAX error: ", e);
		}
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		if (log.isWarnEnabled()) {
			log.warn("SAX fatal error: ", e);
		}
	}

	public Object getResultObject() {
		return rootObject;
	}

	protected boolean hasXsiType(Attributes attributes) {
		if (attributes == null) {
			return false;
		}
		String xsType = attributes.getValue("xsi:type");
		// Elements typed dateTime are treated as plain values for readElement, not as objects.
		return xsType != null && xsType.length() > 0 && !xsType.equals("dateTime");
	}

	/**
	 * Clearing the context keeps ids from an earlier document from resolving as references.
	 * rootObject is not cleared.
	 */
	public void reset() {
		if (context != null) {
			context.reset();
		}
		current = null;
		textBuffer = new StringBuffer();
		stack = new Stack<SerializableObject>();
	}

	@Override
	public void startElement(String uri, String elementName, String qName, Attributes attributes) throws SAXException {

		textBuffer.setLength(0);

		if (current == null) {
			// Outside any object, untyped elements are ignored, and endElement returns at once for
			// them.
			if (!hasXsiType(attributes)) {
				return;
			}
			current = new SerializableObject();
			if (saveOption != null && saveOption.getTimeZone() != null) {
				current.properties.setProperty(XMLConverter.XML_TAG_TIMEZONE, saveOption.getTimeZone().getID());
			}
			boolean[] isRef = new boolean[1];
			isRef[0] = false;
			current.object = (IXMLSerializable) ClassFactory.createObject(attributes, context, isRef);
			// A null object is treated like a reference, so its whole subtree is skipped.
			current.isReference = isRef[0] || current.object == null;
			elementName = "";
		} else {
			// Save the old element if any
			if (current.elementName != null) {
				current.attributesStack.push(current.elementAttributes);
				current.elementNames.push(current.elementName);
			}

			current.elementName = elementName;
			// Copied because a SAX parser may reuse the Attributes instance after this callback
			// returns.
			current.elementAttributes = new CrystalSAXAttributes(attributes);

			// If current object is a reference, then no need to continue
			if (current.isReference) {
				return;
			}

			if (hasXsiType(attributes)) {
				boolean[] isRef = new boolean[1];
				isRef[0] = false;
				Object obj = current.object.createMember(elementName, attributes, context, current.properties, isRef);

				// The parent stays on the stack until the member's element closes in endElement.
				stack.push(current);
				current = new SerializableObject();
				if (saveOption != null && saveOption.getTimeZone() != null) {
					current.properties.setProperty(XMLConverter.XML_TAG_TIMEZONE, saveOption.getTimeZone().getID());
				}
				current.object = (IXMLSerializable) obj;
				current.isReference = isRef[0] || obj == null;
				elementName = "";
			}
		}

		if (current.isReference) {
			return;
		}

		if (current.object != null) {
			current.object.startElement(elementName, current.properties, attributes);
		}

	}

	@Override
	public void warning(SAXParseException e) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("SAX warning: ", e);
		}
	}

	protected Object currentObject() {
		if (current == null || current.object == null) {
			return null;
		}
		return current.object;
	}

	/**
	 * Must be set before parsing, since startElement reads the time zone for each new object.
	 */
	void setSaveOption(SaveOption option) {
		saveOption = option;
	}
}

/*
 * Carries the outcome of a prompting call: an integer status, a context handle string, a render
 * result and a set of resolve units. It converts all four to and from XML. Status and
 * ContextHandle arrive as text through readElement, while RenderResult and ResolveUnits are built
 * by createMember and stored in the matching field. Both save overloads write the same body
 * through saveContents and differ only in the wrapping element.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingResult implements IPromptingResult, IXMLSerializable {
	public int getStatus() {
		return this.m_status;
	}

	public void setStatus(int status) {
		this.m_status = status;
	}

	public String getContextHandle() {
		return this.m_contextHandle;
	}

	public void setContextHandle(String contextHandle) {
		this.m_contextHandle = contextHandle;
	}

	public IPromptingRenderResult getRenderResult() {
		return this.m_renderResult;
	}

	public void setRenderResult(IPromptingRenderResult result) {
		this.m_renderResult = result;
	}

	public IPromptingResolveUnits getResolveUnits() {
		return this.m_resolveUnits;
	}

	public void setResolveUnits(IPromptingResolveUnits resolveUnits) {
		this.m_resolveUnits = resolveUnits;
	}

	/**
	 * The created object is stored for RenderResult or ResolveUnits even when it is null,
	 * replacing any earlier value. Any other element name produces an object that is returned to
	 * the caller but kept nowhere.
	 */
	public Object createMember(String elementName, Attributes xmlAttrs, XMLSerializationContext xmlContext, Map objectMap, boolean[] isNullValue) {
		Object oRet = ClassFactory.createObject(xmlAttrs, xmlContext, isNullValue);
		if (elementName.equals("RenderResult")) {
			this.m_renderResult = (IPromptingRenderResult)oRet;
		} else if (elementName.equals("ResolveUnits")) {
			this.m_resolveUnits = (IPromptingResolveUnits)oRet;
		} 
		return oRet;
	}

	public void startElement(String elementName, Map objectMap, Attributes xmlAttrs) {}

	public void endElement(String elementName, Map objectMap) {}

	public void readElement(String elementName, String value, Attributes xmlAttrs, Map objectMap) {
		if (elementName.equals("Status")) {
			// Status text is converted with XMLConverter.getInt; if no Status element is read, the
			// field keeps its initial 0.
			this.m_status = XMLConverter.getInt(value);
		} else if (elementName.equals("ContextHandle")) {
			this.m_contextHandle = value;
		} 
	}

	/**
	 * Writes this object as a top-level PromptingResult element whose header attributes are
	 * derived from the runtime class name, so a subclass's name is what goes into the header.
	 */
	public void save(XMLWriter xmlWriter, XMLSerializationContext xmlContext) throws IOException {
		xmlWriter.writeStartElement("PromptingResult", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
		saveContents(xmlWriter, xmlContext);
		xmlWriter.writeEndElement("PromptingResult");
	}

	public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext xmlContext) throws IOException {
		xmlWriter.writeStartObjectElement(elementName, "2", this, xmlContext);
		saveContents(xmlWriter, xmlContext);
		xmlWriter.writeEndElement(elementName);
	}

	/**
	 * Fields are written in the fixed order Status, ContextHandle, RenderResult, ResolveUnits,
	 * using the same element names that readElement and createMember look for.
	 */
	public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlContext) throws IOException {
		xmlWriter.writeIntElement("Status", this.m_status, null);
		xmlWriter.writeTextElement("ContextHandle", this.m_contextHandle, null);
		xmlWriter.writeObjectElement((IXMLSerializable)this.m_renderResult, "RenderResult", xmlContext);
		xmlWriter.writeObjectElement((IXMLSerializable)this.m_resolveUnits, "ResolveUnits", xmlContext);
	}

	private static final String XML_RESULT_TYPENAME = "PromptingResult";

	private static final String XML_RESULT_STATUS = "Status";

	private static final String XML_RESULT_CONTEXTHANDLE = "ContextHandle";

	private static final String XML_RESULT_RENDERRESULT = "RenderResult";

	private static final String XML_RESULT_RESOLVEUNITS = "ResolveUnits";

	private int m_status = 0;

	private String m_contextHandle;

	private IPromptingRenderResult m_renderResult = null;

	private IPromptingResolveUnits m_resolveUnits = null;
}

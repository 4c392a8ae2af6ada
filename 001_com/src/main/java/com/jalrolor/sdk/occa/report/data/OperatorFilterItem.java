/*
 * A filter item whose whole state is one operator string, such as AND or OR, the two words
 * displayText recognizes. copyTo copies the field, hasContent compares it ignoring case, and
 * saveContents writes it as an Operator text element. readElement reads that element back.
 * computeText pads the raw operator with spaces, while displayText swaps AND and OR for localized
 * strings.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class OperatorFilterItem extends FilterItem implements IOperatorFilterItem, IClone, IXMLSerializable {
	/**
	 * Null until set; computeText turns null into two spaces and displayText into an empty string.
	 */
	private String operator = null;

	/**
	 * The other item writes its operator into this new one through copyTo with deep set to true; a
	 * null argument throws NullPointerException.
	 */
	public OperatorFilterItem(IOperatorFilterItem other) {
		other.copyTo(this, true);
	}

	public OperatorFilterItem() {
	}

	/**
	 * Deep and shallow give the same result here, because the only value copied is a String, which
	 * is immutable.
	 */
	public Object clone(boolean deep) {
		OperatorFilterItem clone = new OperatorFilterItem();
		this.copyTo(clone, deep);
		return clone;
	}

	/**
	 * With operator "AND" the result is " AND ", and with null it is just two spaces.
	 */
	public String computeText() {
		StringBuilder buf = new StringBuilder();
		buf.append(" ");
		if (this.operator != null) {
			buf.append(this.operator);
		}

		buf.append(" ");
		return buf.toString();
	}

	/**
	 * Any IOperatorFilterItem is accepted as a target, not only this class, and deep is ignored.
	 * Any other target, including null, throws ClassCastException rather than being skipped.
	 */
	public void copyTo(Object o, boolean deep) {
		if (!(o instanceof IOperatorFilterItem)) {
			throw new ClassCastException();
		} else {
			IOperatorFilterItem copyTo = (IOperatorFilterItem)o;
			copyTo.setOperator(this.operator);
		}
	}

	/**
	 * No child objects are created while reading, since the item's only content is the Operator
	 * text element handled by readElement.
	 */
	public Object createMember(String name, Attributes attributes, XMLSerializationContext ctx, Map nsource, boolean[] ohavedata) {
		return null;
	}

	/**
	 * fieldDisplayNameType is not used. OR and AND are matched ignoring case and replaced by
	 * localized strings; any other operator, such as "XOR", is returned unchanged.
	 */
	public String displayText(FieldDisplayNameType fieldDisplayNameType, Locale locale) {
		if (this.operator == null) {
			return "";
		} else if (this.operator.equalsIgnoreCase("OR")) {
			return SDKResourceManager.getString("Str_Or", locale);
		} else {
			return this.operator.equalsIgnoreCase("AND") ? SDKResourceManager.getString("Str_And", locale) : this.operator;
		}
	}

	/**
	 * Nothing is needed at element boundaries, because readElement alone handles the single text
	 * element.
	 */
	public void endElement(String localName, Map object) {
	}

	public String getOperator() {
		return this.operator;
	}

	/**
	 * True only when obj is an IOperatorFilterItem whose operator matches ignoring case, so "and"
	 * and "AND" count as the same content; a null obj gives false.
	 */
	public boolean hasContent(Object obj) {
		if (obj != null && obj instanceof IOperatorFilterItem) {
			IOperatorFilterItem that = (IOperatorFilterItem)obj;
			if (!CloneUtil.equalStringsIgnoreCase(this.operator, that.getOperator())) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Only the Operator element is read, and its raw text replaces the current operator; other
	 * element names are ignored.
	 */
	public void readElement(String localName, String value, Attributes attributes, Map object) {
		if (localName.equals("Operator")) {
			this.operator = value;
		}

	}

	/**
	 * Top-level form: the contents go inside a fixed root element whose header attributes come
	 * from this class name converted to its XML form.
	 */
	public void save(XMLWriter writer, XMLSerializationContext ctx) throws IOException {
		writer.writeStartElement("PriteRio.OperatorFilterItem", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
		this.saveContents(writer, ctx);
		writer.writeEndElement("PriteRio.OperatorFilterItem");
	}

	/**
	 * Nested form: the caller names the element, which is opened as an object element and then
	 * filled by the same saveContents.
	 */
	public void save(XMLWriter writer, String localName, XMLSerializationContext ctx) throws IOException {
		writer.writeStartObjectElement(localName, "2", this, ctx);
		this.saveContents(writer, ctx);
		writer.writeEndElement(localName);
	}

	/**
	 * Both save methods share this, so its element name must match the one readElement checks, or
	 * a saved operator would not load back.
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext ctx) throws IOException {
		writer.writeTextElement("Operator", this.operator, null);
	}

	/**
	 * No checks are made, so any string, including null, is stored.
	 */
	public void setOperator(String opr) {
		this.operator = opr;
	}

	public void startElement(String localName, Map object, Attributes attributes) {
	}
}

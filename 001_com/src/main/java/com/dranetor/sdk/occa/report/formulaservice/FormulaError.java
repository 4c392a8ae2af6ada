/*
 * Records one formula error as a message plus start and end positions, and carries it through
 * cloning and XML serialization. copyTo and hasContent work through the IFormulaError interface,
 * so any implementation can be a copy target or a comparison partner. saveContents writes
 * StartPosition, EndPosition and ErrorMessage in that order, and readElement restores each field
 * under the same names. One save overload names the enclosing element from the caller's tag, the
 * other from the runtime class.
 */
package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.IFormulaError;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FormulaError implements IFormulaError, IClone, IXMLSerializable {
	private String errorMessage = null;
	/**
	 * Both positions start at -1 until they are set, copied in or read from XML.
	 */
	private int startLocation = -1;
	private int endLocation = -1;


	private final static String START_POSITION_KEY = "StartPosition";
	private final static String END_POSITION_KEY = "EndPosition";
	private final static String ERROR_MESSAGE_KEY = "ErrorMessage";



	/**
	 * Data flows from the formula field into this new error through the field's own copyTo, so the
	 * field must implement IClone or the cast throws ClassCastException.
	 */
	public FormulaError(IFormulaField formulaField) {
		((IClone)formulaField).copyTo(this, true);
	}

	public FormulaError() {
	}

	public String getErrorMessage () { return errorMessage; }
	public int getStartLocation () { return startLocation; }
	public int getEndLocation () { return endLocation; }
	public void setErrorMessage (String value) { errorMessage = value; }
	public void setStartLocation (int value) { startLocation = value; }
	public void setEndLocation (int value) { endLocation = value; }


	// IClone
	public Object clone(boolean deep) {
		FormulaError res = new FormulaError();
		copyTo(res, deep);
		return res;
	}
	public void copyTo(Object obj, boolean deep) {
        if (obj==null) throw new NullPointerException();
        // Any IFormulaError is accepted as a target, so copying does not depend on this concrete
        // class.
        if (!(obj instanceof IFormulaError)) throw new ClassCastException();
        IFormulaError val = (IFormulaError) obj;

		val.setStartLocation(startLocation);
		val.setEndLocation(endLocation);
		val.setErrorMessage(errorMessage);
	}
	public boolean hasContent (Object obj) {
        if (obj==null) return false;
        if (!(obj instanceof IFormulaError)) return false;
        IFormulaError val = (IFormulaError) obj;

        // Both positions must match before the message is compared.
        if (startLocation!=val.getStartLocation()) return false;
        if (endLocation!=val.getEndLocation()) return false;
        // The messages are compared through CloneUtil.equalStrings rather than a direct equals
        // call on the field.
        if (!CloneUtil.equalStrings(errorMessage,val.getErrorMessage())) return false;
        return true;
	}


	// IXMLSerializable
	public Object createMember(String elementName, Attributes attrs, XMLSerializationContext ctx, Map idrefs, boolean badrefs[]) {
        // No nested objects are expected, so no child element yields a member.
        return null;
	}
	public void endElement (String elementName, Map idrefs) {}
	public void readElement (String elementName, String characters, Attributes attrs, Map idrefs) {
		// Unknown element names are ignored; the message is stored as the raw character text with
		// no conversion.
		if (elementName.equals (START_POSITION_KEY))
			startLocation = XMLConverter.getInt (characters);
		else if (elementName.equals (END_POSITION_KEY))
			endLocation = XMLConverter.getInt (characters);
		else if (elementName.equals (ERROR_MESSAGE_KEY))
			errorMessage = characters;
	}
	public void save (XMLWriter writer, String tag, XMLSerializationContext ctx) throws IOException {
		writer.writeStartObjectElement(tag, "2", this, ctx);
		saveContents(writer, ctx);
		writer.writeEndElement(tag);
	}
	public void save (XMLWriter writer, XMLSerializationContext ctx) throws IOException {
		// Here the class-derived tag serves both as the element name and as the source of the
		// header attributes.
		String tag = XMLConverter.getXMLFromClassName(this.getClass().getName());
		writer.writeStartElement(tag, XMLSerializationHelper.getHeaderAttributes(tag));
		saveContents(writer, ctx);
		writer.writeEndElement(tag);
	}
	public void saveContents (XMLWriter writer, XMLSerializationContext ctx) throws IOException {
		writer.writeIntElement (START_POSITION_KEY, startLocation, null);
		writer.writeIntElement (END_POSITION_KEY, endLocation, null);
		// The message follows the two positions, matching the names readElement looks for.
		writer.writeTextElement (ERROR_MESSAGE_KEY, errorMessage, null);
	}
	public void startElement(String tag, Map idrefs, Attributes attrs) {}

}

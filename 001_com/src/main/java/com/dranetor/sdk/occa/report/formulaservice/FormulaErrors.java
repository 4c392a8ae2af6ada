/*
 * Collects formula errors in a vector and serializes them as a list. createMember builds each
 * child from the reader's attributes and keeps it when the element is named FormulaError.
 * saveContents writes every entry back under that same name in list order, so a saved list reads
 * back in the same order. The copy constructor fills the new list through the source's copyTo.
 */
package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.IFormulaError;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FormulaErrors extends ReportSDKVector <IFormulaError> implements IClone, IXMLSerializable {

	/**
	 * The source is cast to IClone and copies itself into this new list; a null source fails on
	 * that call.
	 */
	public FormulaErrors (FormulaErrors formulaErrors) {
		((IClone)formulaErrors).copyTo(this, true);
	}

	public FormulaErrors () {
	}


	// IXMLSerializable
	public Object createMember(String elementName, Attributes attrs, XMLSerializationContext ctx, Map idrefs, boolean badrefs[]) {
	    // The object is created for every child element, but it is added to the list only under
	    // the FormulaError name.
	    Object obj = ClassFactory.createObject(attrs, ctx, badrefs);
	    if (elementName.equals("FormulaError") && obj != null)
	    {
			// If the factory produces something other than an IFormulaError under that name, this
			// cast throws ClassCastException.
			add((IFormulaError)obj);
	    }
	    return obj;
	}
	public void endElement (String elementName, Map idrefs) {}
	public IFormulaError getFormulaError(int index) {
		return get(index);
	}
	/**
	 * The list has no text fields; entries arrive only through createMember.
	 */
	public void readElement(String elementName, String characters, Attributes attrs, Map idrefs) {	}
	public void save (XMLWriter writer, XMLSerializationContext ctx) throws IOException {
		String tag = XMLConverter.getXMLFromClassName(this.getClass().getName());
		// The element is always PriteRio.FormulaErrors, while the header comes from the
		// runtime class name.
		writer.writeStartElement("PriteRio.FormulaErrors", XMLSerializationHelper.getHeaderAttributes(tag));
		saveContents(writer, ctx);
		writer.writeEndElement("PriteRio.FormulaErrors");
	}
	public void save (XMLWriter writer, String tag, XMLSerializationContext ctx) throws IOException {
		writer.writeStartObjectElement(tag, "2", this, ctx);
		saveContents(writer, ctx);
		writer.writeEndElement(tag);
	}
	public void saveContents (XMLWriter writer, XMLSerializationContext ctx) throws IOException {
		int c = size ();
		for (int i = 0 ; i < c ; i++)
		    ((IXMLSerializable)get(i)).save(writer, "FormulaError", ctx);
	}
	public void startElement(String tag, Map idrefs, Attributes attrs) {}

}

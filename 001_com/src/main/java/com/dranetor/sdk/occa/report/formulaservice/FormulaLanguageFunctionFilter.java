/*
 * Describes a function filter by a name and two syntax values, and carries them through cloning
 * and XML. copyTo requires the concrete class as its target, while hasContent accepts any
 * IFormulaLanguageFunctionFilter. saveContents always writes Name but writes Syntax and
 * VisibleSyntax only when they are set. readElement assigns a field only when its element appears,
 * so an unset syntax reads back as null on a fresh instance.
 */
package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FormulaLanguageFunctionFilter implements IFormulaLanguageFunctionFilter, IClone, IXMLSerializable {
	private String name = null;
	private FormulaSyntax syntax = null;
	/**
	 * Both syntax fields start null, and saveContents skips them while they stay null.
	 */
	private FormulaSyntax visibleSyntax = null;



	public FormulaLanguageFunctionFilter () {}

	/**
	 * The source copies itself into this new filter through its own copyTo; it must implement
	 * IClone or the cast throws ClassCastException.
	 */
	public FormulaLanguageFunctionFilter (IFormulaLanguageFunctionFilter languageFunctionFilter) {
		((IClone)languageFunctionFilter).copyTo(this, true);
	}

	// IFormulaLanguageFunctionFilter
	public String getName () { return name; }
	public FormulaSyntax getSyntax () { return syntax; }
	public FormulaSyntax getVisibleSyntax () { return visibleSyntax; }
	public void setName (String value) { name = value; }
	public void setSyntax (FormulaSyntax value) { syntax = value; }
	public void setVisibleSyntax (FormulaSyntax value) { visibleSyntax = value; }


	// IClone
	public Object clone(boolean deep) {
		FormulaLanguageFunctionFilter res = new FormulaLanguageFunctionFilter();
		copyTo(res, deep);
		return res;
	}
	public void copyTo(Object obj, boolean deep) {
        // A null target fails this instanceof test, so it also raises ClassCastException rather
        // than NullPointerException.
        if (!(obj instanceof FormulaLanguageFunctionFilter)) throw new ClassCastException();
        IFormulaLanguageFunctionFilter val = (FormulaLanguageFunctionFilter) obj;
		val.setName(name);
		val.setSyntax(syntax);
		val.setVisibleSyntax(visibleSyntax);
	}
	public boolean hasContent (Object obj) {
		if (obj==null) return false;
        if (!(obj instanceof IFormulaLanguageFunctionFilter)) return false;
        IFormulaLanguageFunctionFilter val = (IFormulaLanguageFunctionFilter) obj;

        // The name and both syntax values must all match; the first difference returns false.
        if (!CloneUtil.equalStrings(name,val.getName())) return false;
        if (!CloneUtil.equalObjects(syntax,val.getSyntax())) return false;
        if (!CloneUtil.equalObjects(visibleSyntax,val.getVisibleSyntax())) return false;
        return true;
	}


	// IXMLSerializable
	public Object createMember(String elementName, Attributes attrs, XMLSerializationContext ctx, Map idrefs, boolean badrefs[]) {
	    // Any child element yields a factory-built object that is returned to the reader but not
	    // stored in this filter.
	    return ClassFactory.createObject(attrs, ctx, badrefs);
	}
	public void endElement (String elementName, Map idrefs) {}
	public void readElement (String elementName, String characters, Attributes attrs, Map idrefs) {
		// Unknown element names are ignored; the syntax text is converted back through
		// FormulaSyntax.from_string.
		if (elementName.equals("Name"))
			name = characters;
		else if (elementName.equals("Syntax"))
			syntax = FormulaSyntax.from_string (characters);
		else if (elementName.equals("VisibleSyntax"))
			visibleSyntax = FormulaSyntax.from_string (characters);
	}
	public void save (XMLWriter writer, String tag, XMLSerializationContext ctx) throws IOException {
		writer.writeStartObjectElement(tag, "2", this, ctx);
		saveContents(writer, ctx);
		writer.writeEndElement(tag);
	}
	public void save (XMLWriter writer, XMLSerializationContext ctx) throws IOException {
		String tag = XMLConverter.getXMLFromClassName(this.getClass().getName());
		writer.writeStartElement(tag, XMLSerializationHelper.getHeaderAttributes(tag));
		saveContents(writer, ctx);
		writer.writeEndElement(tag);
	}
	public void saveContents (XMLWriter writer, XMLSerializationContext ctx) throws IOException {
		writer.writeTextElement("Name",name,null);
		// Skipping a null syntax leaves the element out entirely, and on read-back the field then
		// keeps its current value.
		if (syntax != null) {
			writer.writeEnumElement("Syntax",syntax,null);
		}
		// The same rule applies to the visible syntax: a null value writes no element.
		if (visibleSyntax != null) {
			writer.writeEnumElement("VisibleSyntax",visibleSyntax,null);
		}
	}
	public void startElement(String tag, Map idrefs, Attributes attrs) {}

}

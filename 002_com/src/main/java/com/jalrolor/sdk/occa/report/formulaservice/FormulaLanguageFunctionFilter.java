/*
 * Holds a named formula function filter with two FormulaSyntax values, a syntax and a visible
 * syntax, and supports copying, comparison and XML round trips of them. clone and the copy
 * constructor fill a fresh instance through copyTo, which here requires the concrete class rather
 * than the interface. saveContents always writes Name but writes each syntax only when it is set.
 * readElement maps the same names back, so a missing syntax element leaves that field as it was,
 * which is null for a new instance.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.FormulaSyntax;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Holds the name, syntax and visible syntax of a formula language function filter.
 */
public class FormulaLanguageFunctionFilter implements IFormulaLanguageFunctionFilter, IClone, IXMLSerializable {
	private String m_Name;
	private FormulaSyntax m_Syntax;
	private FormulaSyntax m_VisibleSyntax;
	
	/**
	 * @param source
	 */
	public FormulaLanguageFunctionFilter(IFormulaLanguageFunctionFilter source) {
		// The fields are cleared before the source's copyTo runs. A null source throws
		// NullPointerException at that call.
		this.m_Name = null;
		this.m_Syntax = null;
		this.m_VisibleSyntax = null;
		source.copyTo(this, true);
	}
	
	public FormulaLanguageFunctionFilter() {
		this.m_Name = null;
		this.m_Syntax = null;
		this.m_VisibleSyntax = null;
	}
	
	public String getName() {
		return this.m_Name;
	}
	
	public FormulaSyntax getSyntax() {
		return this.m_Syntax;
	}
	
	public FormulaSyntax getVisibleSyntax() {
		return this.m_VisibleSyntax;
	}
	
	/**
	 * @param szName
	 */
	public void setName(String szName) {
		this.m_Name = szName;
	}
	
	/**
	 * @param syntax
	 */
	public void setSyntax(FormulaSyntax syntax) {
		this.m_Syntax = syntax;
	}
	
	/**
	 * @param szVisibleSyntax
	 */
	public void setVisibleSyntax(FormulaSyntax szVisibleSyntax) {
		this.m_VisibleSyntax = szVisibleSyntax;
	}
	
	/**
	 * Copies into a new, empty instance, so the result holds exactly what copyTo sets.
	 */
	public Object clone(boolean recurse) {
		FormulaLanguageFunctionFilter clonedFormulaLanguageFunctionFilter = new FormulaLanguageFunctionFilter();
		this.copyTo(clonedFormulaLanguageFunctionFilter, recurse);
		return clonedFormulaLanguageFunctionFilter;
	}
	
	/**
	 * Only this concrete class or a subclass is accepted. A null target fails the instanceof test
	 * and so throws ClassCastException, not NullPointerException.
	 */
	public void copyTo(Object target, boolean recurse) {
		if (!(target instanceof FormulaLanguageFunctionFilter)) {
		    throw new ClassCastException();
		}
		
		FormulaLanguageFunctionFilter formulaLanguageFunctionFilter = (FormulaLanguageFunctionFilter) target;
		formulaLanguageFunctionFilter.setName(this.m_Name);
		formulaLanguageFunctionFilter.setSyntax(this.m_Syntax);
		formulaLanguageFunctionFilter.setVisibleSyntax(this.m_VisibleSyntax);
	}
	
	/**
	 * Unlike copyTo, this accepts any IFormulaLanguageFunctionFilter. It compares the name with
	 * CloneUtil.equalStrings and both syntaxes with CloneUtil.equalObjects. For example, the same
	 * name and syntax but a different visible syntax returns false at the last test.
	 */
	public boolean hasContent(Object target) {
		if (target == null) {
		    return false;
		} else if (!(target instanceof IFormulaLanguageFunctionFilter)) {
		    return false;
		}

		IFormulaLanguageFunctionFilter type1 = (IFormulaLanguageFunctionFilter) target;

		if (!CloneUtil.equalStrings(this.m_Name, type1.getName())) {
		    return false;
		}

		if (!CloneUtil.equalObjects(this.m_Syntax, type1.getSyntax())) {
		    return false;
		}

		if (!CloneUtil.equalObjects(this.m_VisibleSyntax, type1.getVisibleSyntax())) {
		    return false;
		}

		return true;
	}
	
	/**
	 * Nested elements become objects through ClassFactory.createObject, which is given their
	 * attributes, the context and savedReference.
	 */
	public Object createMember(String name, Attributes atts, XMLSerializationContext context, Map memberVariables, boolean savedReference[]) {
		/*
         * Create an object in this case
         */
        return ClassFactory.createObject(atts, context, savedReference);
	}
	
	public void endElement(String name, Map memberVariables) {
		
	}
	
	/**
	 * Syntax values are parsed with FormulaSyntax.from_string, and any other element name is
	 * ignored.
	 */
	public void readElement(String name, String value, Attributes atts, Map memberVariables) {
		if (name.equals("Name")) {
		    this.m_Name = value;
		} else if (name.equals("Syntax")) {
		    this.m_Syntax = FormulaSyntax.from_string(value);
		} else if (name.equals("VisibleSyntax")) {
		    this.m_VisibleSyntax = FormulaSyntax.from_string(value);
		}
	}
	
	/**
	 * Opens an element named after this class with header attributes from XMLSerializationHelper,
	 * writes the contents, then closes it.
	 */
	public void save(XMLWriter out, XMLSerializationContext context) throws IOException {

		String className = XMLConverter.getXMLFromClassName(this.getClass().getName());
		
		/*
		 * Retrieve the header attributes of the BO in question, and save the start element.
		 */
		Attributes objectAttributes = XMLSerializationHelper.getHeaderAttributes(className);
		out.writeStartElement(className, objectAttributes);
		
		/*
		 * Delegate to saveContents() to save the content of this instance.
		 */
		this.saveContents(out, context);
	
		out.writeEndElement(className);
	
	}
	public void save(XMLWriter out, String tag, XMLSerializationContext context) throws IOException {
		out.writeStartObjectElement(tag, "2", this, context);
		saveContents(out, context);
		out.writeEndElement(tag);
	}
	public void saveContents(XMLWriter out, XMLSerializationContext context) throws IOException {
		out.writeTextElement("Name", this.m_Name, null);

		// Each syntax element is written only when that syntax is set, so a null syntax produces
		// no element and reading the output leaves that field untouched.
		if (this.m_Syntax != null) {
		    out.writeEnumElement("Syntax", this.m_Syntax, null);
		}
		if (this.m_VisibleSyntax != null) {
		    out.writeEnumElement("VisibleSyntax", this.m_VisibleSyntax, null);
		}
	}
    
	public void startElement(String name, Map memberVariables, Attributes atts) {
		
	}
}

package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.LocaleID;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.FormulaSyntax;
import com.jalrolor.sdk.occa.report.formulaservice.FormulaLanguageRequestType;
import com.jalrolor.sdk.occa.report.formulaservice.IFormulaLanguageFunctionFilter;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * This request command is used for getting the language reference in different formats
 */
public class FormulaLanguageRequest extends RequestBase
{
	/**
	 * Fields have package access; objectType has no default and stays null until set or read.
	 */
	Locale locale = null;
	FormulaLanguageRequestType objectType;
	IFormulaLanguageFunctionFilter functionFilter = null;
	FormulaSyntax syntax = null;


	/**
	 * returns the requested locale
	 *
	 */
	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * returns the requested the object type for the requested languagae
	 *
	 */
	public FormulaLanguageRequestType getFormulaLanguageObjectType()
	{
		return objectType;
	}


	/**
	 * returns the function filter used for filtering out patterns
	 *
	 */
	public IFormulaLanguageFunctionFilter getFunctionFilter()
	{
		return functionFilter;
	}


	/**
	 * returns the formula syntax
	 *
	 */
	public FormulaSyntax getSyntax()
	{
		return syntax;
	}

	/**
	 * Sets the formula language object type
	 * @param objectType
	 */
	public void setFormulaLanguageObjectType(FormulaLanguageRequestType objectType)
	{
		this.objectType = objectType;
	}


	/**
	 * Sets the function filter
	 * @param filter
	 */
	public void setFunctionFilter(IFormulaLanguageFunctionFilter filter)
	{
		this.functionFilter  = filter;
	}

	/**
	 * Sets the syntax
	 * @param syntax
	 */
	public void setSyntax(FormulaSyntax syntax)
	{
		this.syntax  = syntax;
	}

	/**
	 * Sets the locale
	 * @param loc
	 */
	public void setLocale(Locale loc)
	{
		this.locale  = loc;
	}


	/*
	 * Reading
	 */

	public Object createMember( String name, Attributes attributes, XMLSerializationContext context, Map xmlSaveElement, boolean[] bHasClassId)
	{
		Object member = ClassFactory.createObject( attributes, context, bHasClassId );

		if (name.equals("FunctionFilter"))
		{
			// A null created object leaves any earlier filter in place instead of clearing it.
			if (member != null)
			{
				this.functionFilter = (IFormulaLanguageFunctionFilter)member ;
			}
		}
		return member;
	}//end of method createMember



	public void endElement( String name, Map xmlSaveElement)
	{
	}//end of method endElement



	public void readElement(String name, String body, Attributes attributes, Map xmlSaveElement)
	{
		super.readElement( name, body, attributes, xmlSaveElement );

		if ( name.equals("ObjectType") )
		{
			this.objectType = FormulaLanguageRequestType.from_string(body);
		}
		else if (name.equals("Syntax") )
		{
			this.syntax = FormulaSyntax.from_string(body);
		}
		else if (name.equals("LocaleID") )
		{
			// The XML holds a numeric locale id, which is turned into a Locale through LocaleID.
			this.locale = LocaleID.from_int(XMLConverter.getInt(body)).toLocale();
		}
	}//end of method readElement



	public void startElement( String name, Map xmlSaveElement, Attributes attributes)
	{
	}//end of method startElement



	/*
	 * Writing
	 */

	public void save( XMLWriter writer, XMLSerializationContext context) throws IOException 
	{
		// Unlike the other requests, the element name and the header attributes both come from the
		// runtime class name.
		String s = XMLConverter.getXMLFromClassName(this.getClass().getName());

		writer.writeStartElement(s, XMLSerializationHelper.getHeaderAttributes(s));

		this.saveContents( writer, context);

		writer.writeEndElement(s);
	}//end of method save

	public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
	{
		writer.writeStartObjectElement( name, "2", this, context);

		this.saveContents( writer, context);

		writer.writeEndElement( name);
	}//end of method save



	public void saveContents( XMLWriter writer, XMLSerializationContext context) throws IOException 
	{
		// Save inherited properties
		super.saveContents(writer, context);

		// The locale is always written, even when null; what LocaleID makes of a null locale
		// depends on that class.
		writer.writeIntElement( "LocaleID", new LocaleID(locale).value(),null);
		writer.writeEnumElement( "ObjectType", objectType, null );
		// The filter and the syntax are optional and left out when null; ObjectType is always
		// written.
		if (functionFilter != null )
		{
			writer.writeObjectElement( (IXMLSerializable)functionFilter, "FunctionFilter",context);
		}
		if (syntax != null)
		{
			writer.writeEnumElement( "Syntax", syntax,null );
		}    
	}//end of method saveContents


}//end of class FormulaLanguageRequest

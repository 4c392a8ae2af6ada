/*
 * Describes a request for formula-language information and serializes it: which kind of object to
 * fetch, an optional function filter, an optional syntax and a locale. The locale travels as an
 * integer. saveContents builds a LocaleID from the held locale and writes its value, and
 * readElement turns the read integer back through LocaleID.from_int(...).toLocale(). ObjectType,
 * Syntax and LocaleID are read as text, while the filter is built by createMember. The filter and
 * syntax are written only when non-null, whereas LocaleID and ObjectType are written on every
 * save.
 */
package com.dranetor.proxy.remoteagent;

import java.util.Properties;

import com.dranetor.client.helper.LocaleID;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageRequestType;
import com.dranetor.sdk.occa.report.formulaservice.IFormulaLanguageFunctionFilter;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class FormulaLanguageRequest extends RequestBase
{
  /**
   * These fields have package access and start null. formulaLanguageObjectType has no initializer,
   * so it too is null until set or read.
   */
  Locale locale = null;
  FormulaLanguageRequestType formulaLanguageObjectType;
  IFormulaLanguageFunctionFilter functionFilter = null;
  FormulaSyntax syntax = null;

  public FormulaLanguageRequestType getFormulaLanguageObjectType()
  {
    return this.formulaLanguageObjectType;
  }

  public void setFormulaLanguageObjectType(FormulaLanguageRequestType formulaLanguageObjectType)
  {
    this.formulaLanguageObjectType = formulaLanguageObjectType;
  }
  
  public IFormulaLanguageFunctionFilter getFunctionFilter()
  {
    return this.functionFilter;
  }
  
  public void setFunctionFilter(IFormulaLanguageFunctionFilter functionFilter)
  {
    this.functionFilter = functionFilter;
  }
  
  public FormulaSyntax getSyntax()
  {
    return this.syntax;
  }
  
  public void setSyntax(FormulaSyntax syntax)
  {
    this.syntax = syntax;
  }
  
  public Locale getLocale()
  {
   return this.locale; 
  }
  
  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }
  
  public Object createMember(final String tag,
															 Attributes attrs,
															 XMLSerializationContext xmlSerializationContext,
															 Map populatedMembersMap,
															 final boolean[] bAlreadyRead)
  {
		Object newObject = ClassFactory.createObject(attrs, xmlSerializationContext, bAlreadyRead); 
		// Keeps the object only when the tag is FunctionFilter and creation returned something, so
		// a null result never overwrites a filter set earlier. Objects for other tags are only
		// returned.
		if(tag.equals("FunctionFilter") && newObject != null)
		{
		  functionFilter = (IFormulaLanguageFunctionFilter)newObject;
		}
		return newObject;
  }

	/**
	 * Nothing is assembled at element boundaries; all state is set in readElement and
	 * createMember.
	 */
	public void endElement(String tag, Map populatedObjectMap)
	{
	}
  
  public void readElement(final String tag, String data, Attributes attrs, Map xmlMemberMap)
  {
    super.readElement(tag, data, attrs, xmlMemberMap);
		if (tag.equals("ObjectType"))
		{
			// The element text is turned into the request-type enum by its from_string.
			formulaLanguageObjectType = FormulaLanguageRequestType.from_string(data);
		}
    else
    if(tag.equals("Syntax"))
    {
      syntax = FormulaSyntax.from_string(data);
    }
    else
    if(tag.equals("LocaleID"))
    {
      // The element holds the integer form written by saveContents, which is mapped back through
      // LocaleID to a Locale.
      int iIntegerLocale = XMLConverter.getInt(data);
      locale = LocaleID.from_int(iIntegerLocale).toLocale();
    }
  }
  
  public void save(XMLWriter xmlWriter, XMLSerializationContext ctx) throws IOException
  {
		// One name derived from the runtime class name serves as the start tag, the end tag and
		// the source of the header attributes.
		String root = XMLConverter.getXMLFromClassName(getClass().getName());
		Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(root);
		xmlWriter.writeStartElement(root, headerAttributes);
		saveContents(xmlWriter, ctx);
		xmlWriter.writeEndElement(root);
  }

	public void save(XMLWriter xmlWriter, String name, XMLSerializationContext xmlSerializationContext) throws IOException
	{
		xmlWriter.writeStartObjectElement(name, "2", this, xmlSerializationContext);
		saveContents(xmlWriter, xmlSerializationContext);
		xmlWriter.writeEndElement(name);
	}

	public void saveContents(XMLWriter xmlWriter, XMLSerializationContext ctx) throws IOException
  {
    super.saveContents(xmlWriter, ctx);
    // A new LocaleID is built from whatever locale is held on every save, and its integer value is
    // written.
    xmlWriter.writeIntElement("LocaleID", (new LocaleID(locale)).value(), null);
		xmlWriter.writeEnumElement("ObjectType", formulaLanguageObjectType, null);
    
    // Optional members are skipped entirely when absent, so a read that finds no FunctionFilter or
    // Syntax element leaves them null again.
    if(functionFilter != null)
    {
      xmlWriter.writeObjectElement((IXMLSerializable) functionFilter, "FunctionFilter", ctx);
    }
    
    if(syntax != null)
    {
      xmlWriter.writeEnumElement("Syntax", syntax, null);
    }
  }

	/**
	 * No per-element setup is needed before child elements are read.
	 */
	public void startElement(String tag, Map populatedObjectMap, Attributes attrs)
	{
	}

}

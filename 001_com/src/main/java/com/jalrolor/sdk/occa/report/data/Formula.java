/*
 * Holds a formula's text, syntax and null treatment, and supports cloning, content comparison and
 * XML reading and writing of those three values. copyTo pushes values through the target's
 * setters, so a subclass target applies its own setter rules. Subclasses extend readElement,
 * saveContents and copyTo by calling these first and then handling their own fields.
 */
package com.jalrolor.sdk.occa.report.data;

import java.util.Properties;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Formula implements IFormula, IClone, IXMLSerializable
{

	/**
	 * Copy constructor; the source copies itself into this new instance with deep set to true.
	 */
	public Formula (IFormula formula)
	{
		formula.copyTo(this,true);
	}

	public Formula()
	{

	}

  public FormulaNullTreatment getFormulaNullTreatment()
	{
	  return nullTreatment;
  }

	public FormulaSyntax getSyntax()
	{
	  return syntax;
  }

	public String getText()
	{
	  return formulaText;
  }

	public void setSyntax(FormulaSyntax newSyntax)
	{
	    // A null syntax falls back to crystal, so this setter never leaves the field null.
	    if ( newSyntax == null)
			{syntax = FormulaSyntax.crystal;}
      else
			{syntax = newSyntax;}
	}

	public void setText(String text)
	{
	    formulaText = text;
	}

	public Object clone(boolean deep)
  {
		Formula formula = new Formula();
		copyTo(formula,deep);
    return formula;
  }

	public void copyTo(Object target, boolean deep)
	{
		if( target == null){throw new NullPointerException();}
		if(!(target instanceof IFormula)){throw new ClassCastException();}
		IFormula formula = (IFormula)target;

		// Values go through the target's setters, so a Filter target clears its items in setText
		// and null values get this class's defaults.
		formula.setText(formulaText);
		formula.setSyntax(syntax);
		formula.setFormulaNullTreatment(nullTreatment);

	}

	public boolean hasContent(Object other)
	{
	    if (other == null){return false;}
	    // Requires a Formula instance; syntax and null treatment are compared by their int values
	    // and text through getRawText.
	    if(!(other instanceof Formula)) {return false;}
	    else
	    {
	        Formula formula = (Formula)other;
	        if(syntax.value() != formula.getSyntax().value()) {return false;}
	        if(nullTreatment.value() != formula.getFormulaNullTreatment().value()) {return false;}
	        if(CloneUtil.equalStrings(formulaText,formula.getRawText()) == false){return false;}
	        return true;
	    }
	}

    /**
     * Returns the stored text directly, so comparisons are not affected by subclasses such as
     * Filter that override getText.
     */
    final String getRawText()
    {
	    return formulaText;
	}

	/**
	 * Formula has no child objects, so no member is created while reading.
	 */
	public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean created[]) {
      return null;
	}
	public void endElement(String name, Map map) {}

	public void readElement(String name, String value, Attributes attributes, Map map)
	{
	    // Unknown element names are ignored; enum values are parsed from their text through
	    // from_string.
	    if(name.equals(SYNTAX_TAG)) {syntax = FormulaSyntax.from_string(value);}
	    else{ if(name.equals(NULL_TREATMENT_TAG)) { nullTreatment = FormulaNullTreatment.from_string(value);}
	    else{ if(name.equals(TEXT_TAG)) { formulaText = value; }}}
	}

  public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
  {
    writer.writeStartObjectElement(name,"2",this,context);
    saveContents(writer,context);
    writer.writeEndElement(name);
  }

	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
	  // The element name is derived from the runtime class name, so a subclass that does not
	  // override save is written under its own name.
	  String xmlName = XMLConverter.getXMLFromClassName(getClass().getName());
	  Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(xmlName);
	  writer.writeStartElement(xmlName, headerAttributes);
	  saveContents(writer,context);
	  writer.writeEndElement(xmlName);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
	  writer.writeTextElement(TEXT_TAG,formulaText,null);
	  writer.writeEnumElement(SYNTAX_TAG,syntax,null);
	  writer.writeEnumElement(NULL_TREATMENT_TAG,nullTreatment,null);
	}

	public void setFormulaNullTreatment(FormulaNullTreatment treatment)
	{
      if ( treatment == null)
			{nullTreatment = FormulaNullTreatment.asException;}
      else
			{nullTreatment = treatment;}
	}

	public void startElement(String name, Map map, Attributes attributes) {}

	protected String formulaText = null;
	private FormulaSyntax syntax = FormulaSyntax.crystal;
	private FormulaNullTreatment nullTreatment = FormulaNullTreatment.asException;
	protected static final String SYNTAX_TAG = "Syntax";
	protected static final String TEXT_TAG = "Text";
	protected static final String NULL_TREATMENT_TAG = "FormulaNullTreatment";

}

/*
 * Represents a field whose kind is formulaField: formula text, syntax, null treatment and an
 * option bit set, on top of Field's own state. The option bits drive getIsRecurring and
 * getIsPrintTime, and the syntax also sets the prefix getShortName uses. Copying, comparison and
 * XML reading and writing each run Field's version first and then handle these members.
 */
package com.jalrolor.sdk.occa.report.data;

import java.util.Properties;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class FormulaField extends Field implements IFormulaField, IClone
{

	public FormulaField(IFormulaField field)
	{
		field.copyTo(this,true);
	}

	public FormulaField()
	{
	}

	public Object clone(boolean deep)
	{
		FormulaField field = new FormulaField();
		copyTo(field, deep);
    return field;
	}

	public void copyTo(Object target, boolean deep)
	{
	    // Field's part is copied first; syntax is then set through setSyntax so the target's
	    // short-name prefix follows it.
	    super.copyTo(target,deep);

	    if(!(target instanceof IFormulaField)){throw new ClassCastException();}
	    IFormulaField field = (IFormulaField)target;

	    field.setText(formulaText);
	    field.setOptions(options);
	    field.setSyntax(syntax);
	    field.setFormulaNullTreatment(nullTreatment);
	}

	public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean created[]) {
		return null;}
	public void endElement(String name, Map map) {}

	public boolean getIsRecurring()
	{
		// True only when bit 2 is set and bits 4, 8 and 16 are all clear: options 2 gives true,
		// while 6 or 0 give false.
		boolean recurring = true;
		if ( (options & 2) == 0){ recurring  = false;}
		if ( (options & 4) != 0){ recurring = false;}
		if ( (options & 8) != 0){ recurring = false;}
		if ( (options & 16) != 0){ recurring = false;}
		return recurring;
	}
	public boolean getIsPrintTime()
	{
		// True when any of bits 4, 8 or 16 is set, so it is false whenever getIsRecurring is true;
		// options 10 gives true here and false there.
		boolean printTime = false;
		if ( (options & 4) != 0){ printTime = true;}
		if ( (options & 8) != 0){ printTime = true;}
		if ( (options & 16) != 0){ printTime = true;}
		return printTime;
	}

	public FieldKind getKind()
	{
	  return FieldKind.formulaField;
  }

	public int getOptions()
	{
	  return options;
  }

    public String getShortName(Locale locale)
    {
        // The locale is unused; a field named "Total" with the default prefix gives "@Total", and
        // a null name yields just the prefix.
        StringBuilder builder = new StringBuilder(shortNamePrefix);
        if(getName() != null)
	    {
	      builder.append(getName());
	    }
	    return builder.toString();
    }

	public FormulaSyntax getSyntax()
	{
	  return syntax;
  }

	public String getText()
	{
	  return formulaText;
  }

	public FormulaNullTreatment getFormulaNullTreatment()
	{
	  return nullTreatment;
	}

	public boolean hasContent(Object other)
	{
	    if (other == null){return false;}
	    if(!(other instanceof IFormulaField)) {return false;}
	    else
	    {
	      IFormulaField field = (IFormulaField)other;
	      // Field's comparison runs first; options must match exactly, and text is compared with
	      // CloneUtil.equalStringsIgnoreCR rather than plain equality.
	      if(super.hasContent(field) == false){return false;}
	      if(syntax.value() != field.getSyntax().value()) {return false;}
	      if(nullTreatment.value() != field.getFormulaNullTreatment().value()) {return false;}
	      if(options != field.getOptions()){return false;}
              if(CloneUtil.equalStringsIgnoreCR(formulaText,field.getText()) == false){return false;}
	      return true;
	    }
	}

	public void readElement(String name, String value, Attributes attributes, Map map)
	{
	    super.readElement(name,value,attributes,map);
	    // Syntax is read through setSyntax rather than a plain assignment, so the short-name
	    // prefix is refreshed too; options arrive as text and are parsed to the bit set.
	    if(name.equals(Formula.TEXT_TAG)) {formulaText = value;}
	    else{ if(name.equals(Formula.SYNTAX_TAG)) {setSyntax(FormulaSyntax.from_string(value));}
	    else{ if(name.equals(Formula.NULL_TREATMENT_TAG)) { nullTreatment = FormulaNullTreatment.from_string(value);}
	    else{ if(name.equals(OPTIONS_TAG)) { options = FormulaFieldOptions.parseOptions(value);}}}}
	}

	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
	  String xmlName = XMLConverter.getXMLFromClassName(getClass().getName());
	  Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(xmlName);
	  writer.writeStartElement(xmlName, headerAttributes);
	  saveContents(writer,context);
	  writer.writeEndElement(xmlName);
	}

  public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
	{
	  writer.writeStartObjectElement(name,"2",this,context);
	  saveContents(writer,context);
	  writer.writeEndElement(name);
  }

	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
	  super.saveContents(writer, context);
	  writer.writeEnumElement(Formula.SYNTAX_TAG,syntax,null);
	  writer.writeTextElement(Formula.TEXT_TAG,formulaText,null);
	  // Options are written as text via FormulaFieldOptions and parsed back to bits in
	  // readElement, so both conversions must agree.
	  writer.writeTextElement(OPTIONS_TAG,FormulaFieldOptions.parseOptions(options),null);
	  writer.writeEnumElement(Formula.NULL_TREATMENT_TAG,nullTreatment,null);
	}

	public void setOptions(int newOptions)
	{
	  options = newOptions;
	}

	public void setSyntax(FormulaSyntax newSyntax)
	{
	    // Unlike setFormulaNullTreatment, a null syntax is rejected with IllegalArgumentException
	    // instead of defaulted.
	    if ( newSyntax == null)
			{throw new IllegalArgumentException();}
	    else
	    {
		syntax = newSyntax;
		// syntax value -1 uses the "%" prefix, all others "@"
		if(syntax.value() == -1)
		{shortNamePrefix = "%";}
		else
		{shortNamePrefix = "@";}
	    }
	}

	public void setText(String text)
	{
	    formulaText = text;
	}

	public void setFormulaNullTreatment(FormulaNullTreatment treatment)
	{
	  if ( treatment == null)
	  {nullTreatment = FormulaNullTreatment.asException;}
	  else
	  {nullTreatment = treatment;}
	}

	public void startElement(String name, Map map, Attributes attributes) {}

	private String formulaText = null;
	private FormulaSyntax syntax = FormulaSyntax.crystal;
	private FormulaNullTreatment nullTreatment = FormulaNullTreatment.asException;
	/**
	 * Starts as "@" and changes only in setSyntax, so it matches the syntax once one has been set.
	 */
	private String shortNamePrefix = "@";
	/**
	 * Bit set read by getIsRecurring and getIsPrintTime; zero makes both return false.
	 */
	private int options = 0;
	private static final String OPTIONS_TAG = "Options";

}

/*
 * Holds a formula as plain text together with its syntax and a field name, exchanged with XML as
 * three text elements and no child objects. readElement fills the fields from Formula, Syntax and
 * FieldName, and saveContents writes them back in that order after the base request's contents.
 * Getters replace a null field with an empty string or the crystal syntax and store the
 * replacement, while saveContents reads the fields directly.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.FormulaSyntax;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CheckFormulaRequest extends RequestBase
{
    private String formula;
    private FormulaSyntax syntax;
    private String fieldName;

    public CheckFormulaRequest()
    {
        this.formula = null;
        // New requests start with crystal syntax, so the field is null only after it is explicitly
        // set or read as null.
        this.syntax = FormulaSyntax.crystal;
        this.fieldName = null;
    }

    public Object createMember(String name, Attributes attribs, XMLSerializationContext context,
            Map links, boolean[] inplace)
    {
        // Returns null for every element name, since all data here travels as text elements.
        return null;
    }

    public void endElement(String fullName, Map links)
    {
    }

    public String getFormula()
    {
        if (this.formula == null)
        {
            this.formula = "";
        }
        return this.formula;
    }

    public String getFieldName()
    {
        if (this.fieldName == null)
        {
            this.fieldName = "";
        }
        return this.fieldName;
    }

    public FormulaSyntax getSyntax()
    {
        if (this.syntax == null)
        {
            this.syntax = FormulaSyntax.crystal;
        }
        return this.syntax;
    }

    public void readElement(String name, String data, Attributes attribs, Map links)
    {
        super.readElement(name, data, attribs, links);

        if (name.equals("Formula"))
        {
            this.formula = data;
        }
        else if (name.equals("Syntax"))
        {
            // The text is converted by FormulaSyntax.from_string, and saveContents produces it
            // with toString, so the two conversions must stay in step.
            this.syntax = FormulaSyntax.from_string(data);
        }
        else if (name.equals("FieldName"))
        {
            this.fieldName = data;
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeStartElement(
                "CrystalAnalysis.CheckFormulaRequest",
                XMLSerializationHelper
                        .getHeaderAttributes(XMLConverter
                                .getXMLFromClassName(getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("CrystalAnalysis.CheckFormulaRequest");
    }

    public void save(XMLWriter writer, String name, XMLSerializationContext context)
            throws IOException
    {
        writer.writeStartObjectElement(name, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(name);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        super.saveContents(writer, context);
        writer.writeTextElement("Formula", this.formula, null);
        String syntaxStr = null;
        if (syntax != null)
        {
            // Trace: after setSyntax(null), Syntax is written with null text, and a later
            // getSyntax() call returns crystal and stores it.
            syntaxStr = this.syntax.toString();
        }
        writer.writeTextElement("Syntax", syntaxStr, null);
        // Fields are written as stored, so a formula or field name never read through its getter
        // may still be null here.
        writer.writeTextElement("FieldName", this.fieldName, null);
    }

    public void setFormula(String formula)
    {
        this.formula = formula;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public void setSyntax(FormulaSyntax fsyntax)
    {
        this.syntax = fsyntax;
    }

    public void startElement(String fullName, Map links, Attributes attribs)
    {
    }
}

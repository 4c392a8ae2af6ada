/*
 * Describes a formula check in which the formula, its syntax and a field name are all plain text,
 * and converts it to and from XML. readElement fills the three fields from elements of the same
 * names, and createMember accepts no nested objects. The getters replace null with a default and
 * store it: an empty string for formula and field name, crystal for syntax. saveContents reads the
 * fields directly, so values never passed through a getter are written as null.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CheckFormulaRequest extends RequestBase
{

    public CheckFormulaRequest()
    {
        formula = null;
        // Crystal is the starting syntax; getSyntax restores it if a setter later clears the
        // value.
        syntax = FormulaSyntax.crystal;
        fieldName = null;
    }

    public Object createMember(String s,
			Attributes attributes,
			XMLSerializationContext xmlserializationcontext,
			Map map,
			boolean flags[])
    {
        // Every nested element is refused with null, so only text content is read.
        return null;
    }

    public void endElement(String s, Map map)
    {
    }

    public String getFormula()
    {
        // The empty string is stored as well as returned, so a later save writes it instead of
        // null.
        if(formula == null)
        {
            formula = "";
        }
        return formula;
    }

    public String getFieldName()
    {
        if(fieldName == null)
        {
            fieldName = "";
        }
        return fieldName;
    }

    public FormulaSyntax getSyntax()
    {
        if(syntax == null)
        {
            syntax = FormulaSyntax.crystal;
        }
        return syntax;
    }

    public void readElement(String s, String data, Attributes attributes, Map map)
    {
        super.readElement(s, data, attributes, map);
        if(s.equals("Formula"))
        {
            formula = data;
        } else
        if(s.equals("Syntax"))
        {
            // Syntax text is turned back into a FormulaSyntax by from_string; saveContents writes
            // it with toString.
            syntax = FormulaSyntax.from_string(data);
        } else
        if(s.equals("FieldName"))
        {
            fieldName = data;
        }
    }

    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        xmlwriter.writeStartElement("CrystalAnalysis.CheckFormulaRequest", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("CrystalAnalysis.CheckFormulaRequest");
    }

    public void save(XMLWriter xmlwriter, String s, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        xmlwriter.writeStartObjectElement(s, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(s);
    }

    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        super.saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeTextElement("Formula", formula, null);
        // A null syntax is written as a null text value, not as the crystal default.
        String s = null;
        if(syntax != null)
        {
            s = syntax.toString();
        }
        xmlwriter.writeTextElement("Syntax", s, null);
        xmlwriter.writeTextElement("FieldName", fieldName, null);
    }

    public void setFormula(String s)
    {
        formula = s;
    }

    public void setFieldName(String s)
    {
        fieldName = s;
    }

    public void setSyntax(FormulaSyntax newSyntax)
    {
        syntax = newSyntax;
    }

    public void startElement(String s, Map map, Attributes attributes)
    {
    }

    private String formula;
    private FormulaSyntax syntax;
    private String fieldName;
}

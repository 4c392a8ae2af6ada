/*
 * Holds two SQL text values, a statement and a special statement, and moves them to and from XML
 * as Statement and SpecialStatement text elements. It has no nested objects, so createMember
 * returns null and readElement takes both values. save wraps saveContents in a
 * CrystalAnalysis.SQLStatementResult element, and the two-argument form uses a property name
 * chosen by the caller.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SQLStatementResult implements IXMLSerializable
{
    private String statement = null;
    private String specialStatement = null;

    public Object createMember(String xmlLocalElementName,
                               Attributes attributes,
                               XMLSerializationContext context,
                               Map skipList,
                               boolean[] objectReturned)
    {
        // No element is turned into a child object here.
        return null;
    }

        public void endElement(String elementFullName, Map skipList)
    {
    }
    public String getSpecialStatement()
    {
        // An unset value reads as an empty string. That string is stored, so a later save writes
        // it rather than null.
        if (specialStatement == null)
            specialStatement = "";
        return specialStatement;
    }

    public String getStatement()
    {
        if (statement == null)
            statement = "";
        return statement;
    }

    public void readElement(
            String xmlLocalElementName,
            String xmlElementContent,
            Attributes attributes,
            Map skipList)
    {
        // Element names are compared exactly. Other elements are ignored, and a repeated element
        // overwrites the earlier value.
        if (xmlLocalElementName.equals("Statement"))
        {
            this.statement = xmlElementContent;
        }
        else if (xmlLocalElementName.equals("SpecialStatement"))
        {
            this.specialStatement = xmlElementContent;
        }
    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        // The element name is fixed, but the header attributes come from the runtime class name,
        // so a subclass records its own class.
        String s = XMLConverter.getXMLFromClassName(getClass().getName());
        xmlWriter.writeStartElement(
                "CrystalAnalysis.SQLStatementResult",
                XMLSerializationHelper.getHeaderAttributes(s));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("CrystalAnalysis.SQLStatementResult");
    }

    public void save(XMLWriter xmlWriter,
                     String xmlPropertyName,
                     XMLSerializationContext context) throws IOException
    {
        xmlWriter.writeStartObjectElement(xmlPropertyName,
                                          "2",
                                          this,
                                          context);
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(xmlPropertyName);
    }

    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context)
                                       throws IOException
    {
        // Fields are written as stored, not through the getters, so a value that was never read or
        // set reaches the writer as null.
        xmlWriter.writeTextElement("Statement",
                                   statement,
                                   null);
        xmlWriter.writeTextElement("SpecialStatement",
                                   specialStatement,
                                   null);
    }
    public void setSpecialStatement(String st)
    {
        this.specialStatement = st;
    }

        public void setStatement(String st)
    {
        this.statement = st;
    }

    public void startElement(String xmlLocalElementName, Map skipList, Attributes attributes)
    {
    }
}

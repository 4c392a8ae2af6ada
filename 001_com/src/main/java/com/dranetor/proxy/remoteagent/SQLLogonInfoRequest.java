/*
 * Carries a table alias, a connection info object and a Tables collection on top of the
 * RequestBase fields, and moves them to and from XML. While parsing, createMember receives the
 * nested ConnectionInfo and Tables objects, and readElement receives the TableAlias text after
 * passing the element to RequestBase. save wraps saveContents in a
 * CrystalAnalysis.SQLLogonInfoRequest element, and the two-argument save wraps it in an element
 * named by the caller. Getters replace unset fields with empty defaults and store them.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.Tables;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SQLLogonInfoRequest extends RequestBase
{
    private String tableAlias = null;
    private IConnectionInfo connectionInfo = null;
    private Tables tables = null;

    public Object createMember(String xmlLocalElementName,
                               Attributes attributes,
                               XMLSerializationContext context,
                               Map skipList,
                               boolean[] objectReturned)
    {
        // An object is built from the attributes of every element. Only a non-null result for
        // ConnectionInfo or Tables is kept, and the object is returned in every case.
        Object o = ClassFactory.createObject(attributes, context, objectReturned);
        if (xmlLocalElementName.equals("ConnectionInfo"))
        {
            if (o != null)
                this.connectionInfo = (IConnectionInfo) o;
        }
        else if (xmlLocalElementName.equals("Tables"))
        {
            if (o != null)
                this.tables = (Tables) o;
        }
        return o;
    }

        public void endElement(String elementFullName, Map skipList)
    {
    }
    public IConnectionInfo getConnectionInfo()
    {
        // The new ConnectionInfo is stored. After this getter runs, saveContents writes an empty
        // connection info instead of a null field.
        if (this.connectionInfo == null)
        {
            connectionInfo = new ConnectionInfo();
        }
        return this.connectionInfo;
    }
    public String getTableAlias()
    {
        if (this.tableAlias == null)
        {
            this.tableAlias = "";
        }
        return this.tableAlias;
    }
    public Tables getTables()
    {
        if (this.tables == null)
            this.tables = new Tables();
        return tables;
    }

    public void readElement(
            String xmlLocalElementName,
            String xmlElementContent,
            Attributes attributes,
            Map skipList)
    {
        // The base class sees every element first, so its fields are filled even when the element
        // is TableAlias.
        super.readElement(xmlLocalElementName,
                          xmlElementContent,
                          attributes,
                          skipList);

        if (xmlLocalElementName.equals("TableAlias"))
        {
            this.tableAlias = xmlElementContent;
        }
    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        // The element name is fixed, but the header attributes come from the runtime class name,
        // so a subclass is written with its own class name.
        String s = XMLConverter.getXMLFromClassName(getClass().getName());
        xmlWriter.writeStartElement(
                "CrystalAnalysis.SQLLogonInfoRequest",
                XMLSerializationHelper.getHeaderAttributes(s));

        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("CrystalAnalysis.SQLLogonInfoRequest");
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
        // Base fields are written before TableAlias, ConnectionInfo and Tables. The fields are
        // passed as stored rather than through the getters, so unset ones reach the writer as
        // null.
        super.saveContents(xmlWriter, context);
        xmlWriter.writeTextElement("TableAlias",
                                   tableAlias,
                                   null);
        // The cast needs the connection info object to implement IXMLSerializable as well, or
        // saving throws ClassCastException.
        xmlWriter.writeObjectElement(
                (IXMLSerializable) this.connectionInfo,
                "ConnectionInfo",
                context);
        xmlWriter.writeObjectElement(
                this.tables,
                "Tables",
                context);
    }
    public void setConnectionInfo(IConnectionInfo connInfo)
    {
        this.connectionInfo = connInfo;
    }
    public void setTableAlias(String alias)
    {
            this.tableAlias = alias;
    }
    public void setTables (Tables tbls)
    {
            this.tables = tbls;
    }

    public void startElement(String xmlLocalElementName, Map skipList, Attributes attributes)
    {
    }
}

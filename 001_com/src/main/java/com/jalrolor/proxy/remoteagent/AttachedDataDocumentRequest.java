/*
 * Bundles a property bag, a byte array and repository logon details, read from and written to the
 * child elements UID, ObjectBytes and RepositoryLogon. Deserialization routes each created child
 * object into a field by its element name, and saveContents writes the three back in that order
 * after the base request's contents. The UID and byte getters create and store empty defaults when
 * unset, so calling them before a save changes what is written; the logon getter does not.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.document.IRepositoryLogonInfo;
import com.jalrolor.sdk.occa.report.lib.ByteArray;
import com.jalrolor.sdk.occa.report.lib.IByteArray;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class AttachedDataDocumentRequest extends RequestBase
{
    private PropertyBag uid;
    private IByteArray byteStream;
    private IRepositoryLogonInfo repositoryLogon;

    public AttachedDataDocumentRequest()
    {
        this.uid = null;
        this.byteStream = null;
        this.repositoryLogon = null;
    }

    public Object createMember(String name, Attributes attribs, XMLSerializationContext context,
            Map links, boolean[] inplace)
    {
        Object rv = ClassFactory.createObject(attribs, context, inplace);
        // Each cast throws ClassCastException when the created object is of another type, and a
        // null result overwrites the field with null; objects for other names are built and
        // returned but not stored.
        if (name.equals("UID"))
        {
            this.uid = (PropertyBag) rv;
        }
        else if (name.equals("ObjectBytes"))
        {
            this.byteStream = (IByteArray) rv;
        }
        else if (name.equals("RepositoryLogon"))
        {
            this.repositoryLogon = (IRepositoryLogonInfo) rv;
        }
        return rv;
    }

    public IByteArray getByteStream()
    {
        if (this.byteStream == null)
        {
            // Stored, not just returned, so later calls and saveContents see this same empty
            // array.
            this.byteStream = new ByteArray(null);
        }
        return this.byteStream;
    }

    public IRepositoryLogonInfo getRepositoryLogon()
    {
        return this.repositoryLogon;
    }

    public PropertyBag getUID()
    {
        if (this.uid == null)
        {
            // Stored so that properties added to the returned bag are kept and later saved.
            this.uid = new PropertyBag();
        }
        return this.uid;
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeStartElement(
                "CrystalAnalysis.AttachedDataDocumentRequest",
                XMLSerializationHelper
                        .getHeaderAttributes(XMLConverter
                                .getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("CrystalAnalysis.AttachedDataDocumentRequest");
    }

    public void save(XMLWriter writer, String element, XMLSerializationContext context)
            throws IOException
    {
        writer.writeStartObjectElement(element, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(element);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        super.saveContents(writer, context);
        writer.writeObjectElement(this.uid, "UID", context);
        // Both interface-typed fields must also implement IXMLSerializable for these casts; null
        // passes through unchanged.
        writer.writeObjectElement((IXMLSerializable) this.byteStream, "ObjectBytes", context);
        writer.writeObjectElement((IXMLSerializable) this.repositoryLogon, "RepositoryLogon", context);
    }

    public void setByteStream(IByteArray arr)
    {
        this.byteStream = arr;
    }

    public void setRepositoryLogon(IRepositoryLogonInfo logon)
    {
        this.repositoryLogon = logon;
    }

    public void setUID(PropertyBag bag)
    {
        this.uid = bag;
    }
}

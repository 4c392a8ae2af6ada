/*
 * Holds the state of a report client document and converts it to and from XML. The state is a
 * modified flag, a cookie, a report application server string, a document options int, a security
 * context, a UID property bag, a repository logon, a communication adapter and a client time zone.
 * On load, the serializer calls createMember for nested object elements and readElement for text
 * elements, and each matches by tag name. On save, saveContents writes the same tags. The cookie
 * is encrypted when written and decrypted when read, so the field holds plain text in memory.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.client.helper.PasswordEncryptHelper;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.proxy.remoteagent.ICommunicationAdapter;
import com.dranetor.sdk.occa.report.document.IRepositoryLogonInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.TimeZone;

import org.xml.sax.Attributes;

public class ReportClientDocumentState implements IXMLSerializable
{
    /**
     * Builds the nested object for any tag through ClassFactory and returns it so the serializer
     * can fill it. Only the four known tags also store it in a field; for any other tag the object
     * is returned but kept nowhere. Each cast fails with ClassCastException if the created object
     * is not of that field's type.
     */
    public Object createMember(final String pchTag, final Attributes attributes, final XMLSerializationContext xmlSerializationContext, final Map map, final boolean[] array)
    {
        final Object member = ClassFactory.createObject(attributes, xmlSerializationContext, array);
        if (pchTag.equals("SecurityContext")) {
            this.securityContext = (ISecurityContext)member;
        }
        else if (pchTag.equals("UID")) {
            this.uid = (PropertyBag)member;
        }
        else if (pchTag.equals("RepositoryLogon")) {
            this.repositoryLogon = (IRepositoryLogonInfo)member;
        }
        else if (pchTag.equals("CommunicationAdapter")) {
            this.communicationAdapter = (ICommunicationAdapter)member;
        }
        return member;
    }
    
    public void endElement(final String s, final Map map) {
    }
    
    /**
     * The second argument carries the element's text for every tag, not only Cookie. Each known
     * tag parses that text into its field's type, and unknown tags are ignored.
     */
    public void readElement(final String s, final String pchEncPassword, final Attributes attributes, final Map map) {
        if (s.equals("Modified")) {
            this.modified = XMLConverter.getBooleanValue(pchEncPassword);
        }
        else if (s.equals("Cookie")) {
            // Reverses the encryptPassword call in saveContents, so a cookie that is saved and
            // reloaded comes back as the original plain text.
            this.cookie = PasswordEncryptHelper.decryptPassword(pchEncPassword);
        }
        else if (s.equals("ReportAppServer")) {
            this.reportAppServer = pchEncPassword;
        }
        else if (s.equals("DocumentOptions")) {
            this.documentOptions = XMLConverter.getInt(pchEncPassword);
        }
        else if (s.equals("CLIENT_TIMEZONE_DESP")) {
            // Looks the zone up by the ID that saveContents writes with getID. For example,
            // "Europe/Paris" comes back as that zone, while an ID Java does not know yields GMT.
            this.clientTimeZone = TimeZone.getTimeZone(pchEncPassword);
        }
    }
    
    /**
     * Writes this state as a top-level element with header attributes built from the class name.
     * The overload below writes the same contents nested under a tag the caller chooses.
     */
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartElement("PriteRio.ReportClientDocumentState", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement("PriteRio.ReportClientDocumentState");
    }
    
    public void save(final XMLWriter xmlWriter, final String s, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement(s);
    }
    
    /**
     * Writes the plain value elements first and the four nested objects after them. Each nested
     * object is written under the tag that createMember matches on when loading.
     */
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeBooleanElement("Modified", this.modified, null);
        xmlWriter.writeTextElement("Cookie", PasswordEncryptHelper.encryptPassword(this.cookie), null);
        xmlWriter.writeTextElement("ReportAppServer", this.reportAppServer, null);
        xmlWriter.writeIntElement("DocumentOptions", this.documentOptions, null);
        xmlWriter.writeObjectElement((IXMLSerializable)this.securityContext, "SecurityContext", xmlSerializationContext);
        xmlWriter.writeObjectElement(this.uid, "UID", xmlSerializationContext);
        xmlWriter.writeObjectElement((IXMLSerializable)this.repositoryLogon, "RepositoryLogon", xmlSerializationContext);
        xmlWriter.writeObjectElement((IXMLSerializable)this.communicationAdapter, "CommunicationAdapter", xmlSerializationContext);
        // With no time zone set, no CLIENT_TIMEZONE_DESP element is written, so a later load
        // leaves clientTimeZone null.
        if (this.clientTimeZone != null) {
            xmlWriter.writeTextElement("CLIENT_TIMEZONE_DESP", this.clientTimeZone.getID(), null);
        }
    }
    
    public void startElement(final String s, final Map map, final Attributes attributes) {
    }
    
    /**
     * These accessors are package-private, so only classes in this package read or replace the
     * state between loads and saves.
     */
    String getCookie() {
        return this.cookie;
    }
    
    TimeZone getClientTimeZone() {
        return this.clientTimeZone;
    }
    
    ICommunicationAdapter getCommunicationAdapter() {
        return this.communicationAdapter;
    }
    
    int getDocumentOptions() {
        return this.documentOptions;
    }
    
    boolean getModified() {
        return this.modified;
    }
    
    String getReportAppServer() {
        return this.reportAppServer;
    }
    
    IRepositoryLogonInfo getRepositoryLogon() {
        return this.repositoryLogon;
    }
    
    ISecurityContext getSecurityContext() {
        return this.securityContext;
    }
    
    PropertyBag getUid() {
        return this.uid;
    }
    
    void setCookie(final String cookie) {
        this.cookie = cookie;
    }
    
    void setDocumentOptions(final int documentOptions) {
        this.documentOptions = documentOptions;
    }
    
    void setModified(final boolean modified) {
        this.modified = modified;
    }
    
    void setReportAppServer(final String reportAppServer) {
        this.reportAppServer = reportAppServer;
    }
    
    void setRepositoryLogon(final IRepositoryLogonInfo repositoryLogon) {
        this.repositoryLogon = repositoryLogon;
    }
    
    void setSecurityContext(final ISecurityContext securityContext) {
        this.securityContext = securityContext;
    }
    
    void setUid(final PropertyBag uid) {
        this.uid = uid;
    }
    
    void setCommunicationAdapter(final ICommunicationAdapter communicationAdapter) {
        this.communicationAdapter = communicationAdapter;
    }
    
    void setClientTimeZone(final TimeZone clientTimeZone) {
        this.clientTimeZone = clientTimeZone;
    }
    
    /**
     * Until a setter or a load replaces them, the defaults are: not modified, options 0, and every
     * reference null.
     */
    private boolean modified = false;
    
    private String cookie = null;
    
    private String reportAppServer = null;
    
    private ISecurityContext securityContext = null;
    
    private PropertyBag uid = null;
    
    private IRepositoryLogonInfo repositoryLogon = null;
    
    private int documentOptions = 0;
    
    private ICommunicationAdapter communicationAdapter = null;
    
    private TimeZone clientTimeZone = null;
    
    private static final String ROOT_ELEMENT = "PriteRio.ReportClientDocumentState";
    
    private static final String MODIFIED_ELEMENT = "Modified";
    
    private static final String COOKIE_ELEMENT = "Cookie";
    
    private static final String REPORT_APP_SERVER_ELEMENT = "ReportAppServer";
    
    private static final String DOCUMENT_OPTIONS_ELEMENT = "DocumentOptions";
    
    private static final String SECURITY_CONTEXT_ELEMENT = "SecurityContext";
    
    private static final String UID_ELEMENT = "UID";
    
    private static final String REPOSITORY_LOGON_ELEMENT = "RepositoryLogon";
    
    private static final String COMMUNICATION_ADAPTER_ELEMENT = "CommunicationAdapter";
}

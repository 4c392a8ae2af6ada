/*
 * Holds a client document's session state and round-trips it through XML. The state covers the
 * modified flag, cookie, server, options, security context, UID bag, repository logon,
 * communication adapter and client time zone. save writes an element header and then saveContents.
 * On load, readElement sets simple values by element name, while createMember builds nested
 * objects through ClassFactory and stores each in the field its element names. The cookie is
 * written through PasswordEncryptHelper.encryptPassword and read back through decryptPassword. The
 * time zone is written only when set.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.ISecurityContext;
import com.jalrolor.client.helper.PasswordEncryptHelper;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.proxy.remoteagent.ICommunicationAdapter;
import com.jalrolor.sdk.occa.report.document.IRepositoryLogonInfo;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.TimeZone;

import org.xml.sax.Attributes;

public class ReportClientDocumentState implements IXMLSerializable {

  private boolean modified = false;
  private String  cookie   = null;
  private String  reportAppServer  = null;

  private ISecurityContext            securityContext  = null;
  private PropertyBag                 uid              = null;
  private IRepositoryLogonInfo        repositoryLogon  = null;
  private int documentOptions = 0;
  private com.jalrolor.proxy.remoteagent.ICommunicationAdapter communicationAdapter = null;
  private TimeZone clientTimeZone = null;
  /**
   * Root element name used only by the single-argument save; the other save takes its element name
   * from the caller.
   */
  private static final String ELEMENT_NAME = "PriteRio.ReportClientDocumentState";
  private static final String MODIFIED_ELEMENT = "Modified";
  private static final String COOKIE_ELEMENT = "Cookie";
  private static final String REPORT_APP_SERVER_ELEMENT = "ReportAppServer";
  private static final String DOCUMENT_OPTIONS_ELEMENT = "DocumentOptions";
  private static final String SECURITY_CONTEXT_ELEMENT = "SecurityContext";
  private static final String UID_ELEMENT = "UID";
  private static final String REPOSITORY_LOGON_ELEMENT = "RepositoryLogon";
  private static final String COMMUNICATION_ADAPTER_ELEMENT = "CommunicationAdapter";

  /**
   * The object is created before the element name is checked. An unrecognised element still
   * returns a new object, but none of the fields stores it.
   */
  public Object createMember(String rdscFragment, Attributes rdscAttributes, XMLSerializationContext exporter, Map classNames, boolean[] bNewObject)
  {
    Object newMember = ClassFactory.createObject(rdscAttributes, exporter, bNewObject);
    if ( rdscFragment.equals(SECURITY_CONTEXT_ELEMENT))
    {
      securityContext = (ISecurityContext)newMember;
    }
    else if ( rdscFragment.equals(UID_ELEMENT) )
    {
      uid = (PropertyBag)newMember;
    }
    else if ( rdscFragment.equals(REPOSITORY_LOGON_ELEMENT) )
    {
      repositoryLogon = (IRepositoryLogonInfo)newMember;
    }
    else if(rdscFragment.equals(COMMUNICATION_ADAPTER_ELEMENT))
    {
        communicationAdapter = (ICommunicationAdapter) newMember;
    }

    return newMember;
  }

  /**
   * Left empty because all values are taken in readElement and createMember.
   */
  public void endElement(String rdscFragment, Map exporter)
  {
  }

  String getCookie()
  {
    return cookie;
  }

  TimeZone getClientTimeZone()
  {
    return clientTimeZone;
  }
  ICommunicationAdapter getCommunicationAdapter()
  {
      return communicationAdapter;
  }

  int getDocumentOptions()
  {
    return documentOptions;
  }

  boolean isModified()
  {
    return modified;
  }

  String getReportAppServer()
  {
    return reportAppServer;
  }

  IRepositoryLogonInfo getRepositoryLogon()
  {
    return repositoryLogon;
  }

  ISecurityContext getSecurityContext()
  {
    return securityContext;
  }
  PropertyBag getUid()
  {
    return uid;
  }

  /**
   * Unknown element names are ignored and leave their fields unchanged. The time zone element
   * holds an ID, and TimeZone.getTimeZone returns GMT for an ID it does not recognise.
   */
  public void readElement(String rdscFragment, String value, Attributes rdscAttributes, Map input)
  {
    if ( rdscFragment.equals(MODIFIED_ELEMENT) )
    {
      modified = XMLConverter.getBooleanValue(value);
    }
    else if ( rdscFragment.equals(COOKIE_ELEMENT) )
    {
      //the cookie is sent encrypted, so decrypt it.
      cookie = PasswordEncryptHelper.decryptPassword(value);
    }
    else if ( rdscFragment.equals(REPORT_APP_SERVER_ELEMENT) )
    {
      reportAppServer = value;
    }
    else if ( rdscFragment.equals(DOCUMENT_OPTIONS_ELEMENT) )
    {
      documentOptions = XMLConverter.getInt(value);
    }
    else if(rdscFragment.equals("CLIENT_TIMEZONE_DESP")) {
        // The ID is the value saveContents writes, so a saved zone round-trips to an equal zone.
        clientTimeZone = TimeZone.getTimeZone(value);
    }    
  }

  public void save(XMLWriter xmlOut, XMLSerializationContext exporter) throws IOException
  {
    // Header attributes are derived from this class's name, which the reader side uses to choose
    // the class to build.
    String elementattributes = XMLConverter.getXMLFromClassName(this.getClass().getName());
    xmlOut.writeStartElement(ELEMENT_NAME,XMLSerializationHelper.getHeaderAttributes(elementattributes));
    saveContents(xmlOut, exporter);
    xmlOut.writeEndElement(ELEMENT_NAME);
  }

  public void save(XMLWriter xmlOut, String element, XMLSerializationContext exporter) throws IOException
  {
    // Writes the state as a nested object under the caller's element name, with the same contents
    // as the standalone form.
    xmlOut.writeStartObjectElement(element, "2", this, exporter);
    saveContents(xmlOut, exporter);
    xmlOut.writeEndElement(element);
  }

  /**
   * Writes simple values first, then the nested objects, then the optional time zone. The element
   * names must match those readElement and createMember test for.
   */
  public void saveContents(XMLWriter xmlOut, XMLSerializationContext exporter) throws IOException
  {
    xmlOut.writeBooleanElement(MODIFIED_ELEMENT, modified, null);
    //let's encrypt this before we send it over the wire.
    xmlOut.writeTextElement(COOKIE_ELEMENT, PasswordEncryptHelper.encryptPassword(cookie), null );
    xmlOut.writeTextElement(REPORT_APP_SERVER_ELEMENT, reportAppServer, null);

    xmlOut.writeIntElement(DOCUMENT_OPTIONS_ELEMENT, documentOptions, null);
    xmlOut.writeObjectElement((IXMLSerializable)securityContext, SECURITY_CONTEXT_ELEMENT, exporter);
    xmlOut.writeObjectElement(uid, UID_ELEMENT, exporter);
    xmlOut.writeObjectElement((IXMLSerializable)repositoryLogon, REPOSITORY_LOGON_ELEMENT, exporter);
    xmlOut.writeObjectElement((IXMLSerializable)communicationAdapter, COMMUNICATION_ADAPTER_ELEMENT, exporter);
    //Persist client timezone description. we persist ID rather than displayname
    if(clientTimeZone != null) {
        xmlOut.writeTextElement("CLIENT_TIMEZONE_DESP", clientTimeZone.getID(), null);
    }
  }

  void setCookie(String cookie)
  {
    this.cookie = cookie;
  }

  void setDocumentOptions(int documentOptions)
  {
    this.documentOptions = documentOptions;
  }

  void setModified(boolean modified)
  {
    this.modified = modified;
  }

  void setReportAppServer(String reportAppServer)
  {
    this.reportAppServer = reportAppServer;
  }

  void setRepositoryLogon(IRepositoryLogonInfo repositoryLogon)
  {
    this.repositoryLogon = repositoryLogon;
  }

  void setSecurityContext(ISecurityContext securityContext)
  {
    this.securityContext = securityContext;
  }

  void setUid(PropertyBag uid)
  {
    this.uid = uid;
  }
  void setCommunicationAdapter(com.jalrolor.proxy.remoteagent.ICommunicationAdapter adapter)
  {
      this.communicationAdapter = adapter;
  }
  
  void setClientTimeZone(TimeZone timezone)
  {
    this.clientTimeZone = timezone;
  }

  public void startElement(String rdscFragment, Map exporter, Attributes rdscAttributes)
  {
  }
}

/*
 * Holds the user name, password, server name and authentication text for logging on to a
 * repository, and moves them between objects and XML. copyTo pushes the four values into any
 * IRepositoryLogonInfo through its setters, and both the copy constructor and clone are built on
 * it. On output, saveContents writes four text elements, and the two save overloads wrap them in
 * either an element the caller names or a fixed root element. On input, the XML reader hands each
 * text element to readElement, which fills the matching field. The password is written through
 * PasswordEncryptHelper.encryptPassword and read back through decryptPassword.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.PasswordEncryptHelper;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RepositoryLogonInfo implements IRepositoryLogonInfo, IXMLSerializable {
   private String m_UserName = null;
   private String m_Password = null;
   private String m_ServerName = null;
   private String m_Authentication = null;

   /**
    * The source must be non-null, and it is the source's copyTo that fills this new object through
    * its setters.
    */
   public RepositoryLogonInfo(IRepositoryLogonInfo source) {
      source.copyTo(this, true);
   }

   public RepositoryLogonInfo() {
   }

   /**
    * A null target throws NullPointerException and a target that is not an IRepositoryLogonInfo
    * throws ClassCastException. Otherwise all four fields go through the target's setters, so a
    * target that overrides a setter sees every value.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof IRepositoryLogonInfo)) {
         throw new ClassCastException();
      } else {
         IRepositoryLogonInfo info = (IRepositoryLogonInfo)target;
         info.setUserName(this.m_UserName);
         info.setPassword(this.m_Password);
         info.setServerName(this.m_ServerName);
         info.setAuthentication(this.m_Authentication);
      }
   }

   /**
    * The copy is always a plain RepositoryLogonInfo, even when this method is called on a
    * subclass, because it is created here and then filled by copyTo.
    */
   public Object clone(boolean deep) {
      IRepositoryLogonInfo copy = new RepositoryLogonInfo();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * Returns null because this object has no child objects; all of its content arrives as text
    * through readElement.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map objects, boolean[] created) {
      return null;
   }

   public void startElement(String elementName, Map objects, Attributes attributes) {
   }

   public void endElement(String elementName, Map objects) {
   }

   /**
    * Element names are matched exactly, and unknown names are ignored. A field whose element is
    * absent keeps its current value, which is null on a new instance.
    */
   public void readElement(String elementName, String value, Attributes attributes, Map objects) {
      if (elementName.equals("UserName")) {
         this.m_UserName = value;
      } else if (elementName.equals("Password")) {
         // The password is stored encrypted in the XML.
         this.m_Password = PasswordEncryptHelper.decryptPassword(value);
      } else if (elementName.equals("ServerName")) {
         this.m_ServerName = value;
      } else if (elementName.equals("Authentication")) {
         this.m_Authentication = value;
      }

   }

   /**
    * Nested form: the caller chooses the element name, and this object and the fixed "2" go to the
    * writer's object start element.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Root form: the element name is fixed, and the header attributes come from the runtime class
    * name as converted by XMLConverter.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("PriteRio.RepositoryLogonInfo", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.RepositoryLogonInfo");
   }

   /**
    * Each element name here matches a branch in readElement, so a saved object reads back field by
    * field. The password is the only value changed on the way out.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeTextElement("UserName", this.m_UserName, null);
      writer.writeTextElement("Password", PasswordEncryptHelper.encryptPassword(this.m_Password), null);
      writer.writeTextElement("ServerName", this.m_ServerName, null);
      writer.writeTextElement("Authentication", this.m_Authentication, null);
   }

   public String getPassword() {
      return this.m_Password;
   }

   public void setPassword(String password) {
      this.m_Password = password;
   }

   public String getUserName() {
      return this.m_UserName;
   }

   public void setUserName(String userName) {
      this.m_UserName = userName;
   }

   public String getServerName() {
      return this.m_ServerName;
   }

   public void setServerName(String serverName) {
      this.m_ServerName = serverName;
   }

   public String getAuthentication() {
      return this.m_Authentication;
   }

   public void setAuthentication(String authentication) {
      this.m_Authentication = authentication;
   }

   /**
    * Returns true only when all four values match. The user name is compared with
    * CloneUtil.equalStringsIgnoreCase and the other three with equalStrings. A null argument, or
    * one that is not an IRepositoryLogonInfo, returns false instead of throwing.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IRepositoryLogonInfo)) {
         return false;
      } else {
         IRepositoryLogonInfo info = (IRepositoryLogonInfo)other;
         if (!CloneUtil.equalStringsIgnoreCase(this.m_UserName, info.getUserName())) {
            return false;
         } else if (!CloneUtil.equalStrings(this.m_Password, info.getPassword())) {
            return false;
         } else if (!CloneUtil.equalStrings(this.m_ServerName, info.getServerName())) {
            return false;
         } else {
            return CloneUtil.equalStrings(this.m_Authentication, info.getAuthentication());
         }
      }
   }
}

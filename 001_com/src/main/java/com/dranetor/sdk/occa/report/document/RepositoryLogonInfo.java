/*
 * Holds a user name, password, server name and authentication string for a repository logon. It
 * copies them between IRepositoryLogonInfo objects, compares them, and reads and writes them as
 * XML. On output the password is passed through PasswordEncryptHelper.encryptPassword, and
 * readElement passes it through decryptPassword when the XML is loaded. The two save methods
 * differ only in the outer element they open, and both delegate the body to saveContents.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.PasswordEncryptHelper;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RepositoryLogonInfo
   implements
      IRepositoryLogonInfo,
      IXMLSerializable
{
   private String  mUsername       = null;
   private String  mPassword       = null;
   private String  mServerName     = null;
   private String  mAuthentication = null;

   public RepositoryLogonInfo()
   {
   }

   /**
    * Delegates to the source's copyTo with copyChildContent set to true, so the source decides
    * which values arrive here; a null source throws NullPointerException.
    */
   public RepositoryLogonInfo(IRepositoryLogonInfo copyFromLogonInfo)
   {
      copyFromLogonInfo.copyTo(this, true);
   }

   public Object clone(boolean copyChildContent)
   {
      IRepositoryLogonInfo cloneObj = new RepositoryLogonInfo();
      copyTo(cloneObj, copyChildContent);
      return cloneObj;
   }

   /**
    * Rejects null with NullPointerException and a target that is not an IRepositoryLogonInfo with
    * ClassCastException. It then pushes all four strings through the target's setters;
    * copyChildContent is never read.
    */
   public void copyTo(Object objToCreate, boolean copyChildContent)
   {
      if (objToCreate == null)
      {
         throw new NullPointerException();
      }
      if (objToCreate instanceof IRepositoryLogonInfo == false)
      {
         throw new ClassCastException();
      }
      IRepositoryLogonInfo logonInfoObj = (IRepositoryLogonInfo)objToCreate;
      logonInfoObj.setUserName(mUsername);
      logonInfoObj.setPassword(mPassword);
      logonInfoObj.setServerName(mServerName);
      logonInfoObj.setAuthentication(mAuthentication);
   }

   public String getPassword()
   {
      return mPassword;
   }

   public String getUserName()
   {
      return mUsername;
   }

   public String getServerName()
   {
      return mServerName;
   }

   public String getAuthentication()
   {
      return mAuthentication;
   }

   /**
    * Returns false for null or foreign types. Only the user name is compared ignoring case:
    * "Admin" and "admin" match, but passwords "Pw" and "pw" do not.
    */
   public boolean hasContent(Object objToTestAgainst)
   {
      if (objToTestAgainst == null)
      {
         return false;
      }
      if (objToTestAgainst instanceof IRepositoryLogonInfo == false)
      {
         return false;
      }
      IRepositoryLogonInfo logonInfoObj = (IRepositoryLogonInfo)objToTestAgainst;
      if (!CloneUtil.equalStringsIgnoreCase(mUsername, logonInfoObj.getUserName()))
      {
         return false;
      }
      if (!CloneUtil.equalStrings(mPassword, logonInfoObj.getPassword()))
      {
         return false;
      }
      if (!CloneUtil.equalStrings(mServerName, logonInfoObj.getServerName()))
      {
         return false;
      }
      if (!CloneUtil.equalStrings(mAuthentication, logonInfoObj.getAuthentication()))
      {
         return false;
      }
      return true;
   }

   public void setPassword(String password)
   {
      mPassword = password;
   }

   public void setUserName(String userName)
   {
      mUsername = userName;
   }

   public void setServerName(String serverName)
   {
      mServerName = serverName;
   }

   public void setAuthentication(String authentication)
   {
      mAuthentication = authentication;
   }

   /**
    * Returns null because this type builds no child objects; all of its data arrives as text
    * through readElement.
    */
   public Object createMember(
      String elementName,
      Attributes attribs,
      XMLSerializationContext context,
      Map constituents,
      boolean[] create)
   {
      return null;
   }

   /**
    * Element names are matched exactly and any other name is ignored, so the fields it doesn't
    * name keep their earlier values; the password text is decrypted here to undo the encryption
    * done in saveContents.
    */
   public void readElement(String elementName, String elementData, Attributes attribs, Map constituents)
   {
      if (elementName.equals("UserName"))
         mUsername = elementData;
      else if (elementName.equals("Password"))
         mPassword = PasswordEncryptHelper.decryptPassword(elementData);
      else if (elementName.equals("ServerName"))
         mServerName = elementData;
      else if (elementName.equals("Authentication"))
         mAuthentication = elementData;
   }

   public void startElement(String elementName, Map constituents, Attributes attributes)
   {
   }

   public void endElement(String elementName, Map constituents)
   {
   }

   /**
    * Writes a standalone root element whose header attributes come from a namespace derived from
    * this class's name.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      String namespace = XMLConverter.getXMLFromClassName(getClass().getName());
      writer.writeStartElement(
         "PriteRio.RepositoryLogonInfo",
         XMLSerializationHelper.getHeaderAttributes(namespace));
      saveContents(writer, context);
      writer.writeEndElement("PriteRio.RepositoryLogonInfo");
   }

   /**
    * Used when this object is nested in another document; the caller chooses the element name.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext serContext)
      throws IOException
   {
      writer.writeStartObjectElement(elementName, "2", this, serContext);
      saveContents(writer, serContext);
      writer.writeEndElement(elementName);
   }

   /**
    * Writes the four fields as text elements whose names match those readElement expects; only the
    * password is transformed before it is written.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      writer.writeTextElement("UserName", mUsername, null);
      writer.writeTextElement("Password", PasswordEncryptHelper.encryptPassword(mPassword), null);
      writer.writeTextElement("ServerName", mServerName, null);
      writer.writeTextElement("Authentication", mAuthentication, null);
   }
}

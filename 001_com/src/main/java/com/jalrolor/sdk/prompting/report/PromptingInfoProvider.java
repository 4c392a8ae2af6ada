/*
 * Carries an enterprise token, an objects string and a set of prompt groups under MissingInfo, and
 * round-trips them through the XML serialization framework. saveContents writes them as Token,
 * Objects and MissingInfo child elements, encrypting the token first. On load, readElement handles
 * the two text elements and decrypts the token, while createMember builds the nested MissingInfo
 * object. The two save overloads differ only in the wrapping element: a top-level element with
 * header attributes, or a named object element inside a parent.
 */
package com.jalrolor.sdk.prompting.report;

import com.jalrolor.client.helper.PasswordEncryptHelper;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.prompting.IPromptGroups;
import com.jalrolor.sdk.prompting.IPromptingInfoProvider;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingInfoProvider implements IPromptingInfoProvider, IXMLSerializable {
   private static final String PROVIDER_ELEMENT = "PromptingInfoProvider";
   private static final String TOKEN_ELEMENT = "Token";
   private static final String OBJECTS_ELEMENT = "Objects";
   private static final String MISSING_INFO_ELEMENT = "MissingInfo";
   /**
    * Raw text read from the Objects element and written back to it unchanged; no other member of
    * this class reads it.
    */
   private String objects = null;
   private IPromptGroups missingInfo = null;
   /**
    * Held as clear text in memory and encrypted only when written, so any value set here must be
    * the plain token.
    */
   private String enterpriseToken = null;

   public PromptingInfoProvider() {
   }

   /**
    * Package-private, so code outside this package obtains a token-carrying instance through
    * PromptingInfoProviderFactory.
    */
   PromptingInfoProvider(String entToken) {
      this.enterpriseToken = entToken;
   }

   @Override
   public Object getObject(String kind, String id) {
      return null;
   }

   @Override
   public IPromptGroups getLOVMissingInfo(IPromptGroups missing) {
      return null;
   }

   @Override
   public void setLOVMissingInfo(IPromptGroups updated) {
   }

   @Override
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext serializationContext, Map classIdRegistry, boolean[] containedInnerElements) {
      // Every child object is built from its attributes by ClassFactory and handed back to the
      // framework, but only the one under MissingInfo is kept; the cast assumes that element
      // describes an IPromptGroups.
      Object obj = ClassFactory.createObject(attributes, serializationContext, containedInnerElements);
      if (elementName.equals("MissingInfo")) {
         this.missingInfo = (IPromptGroups)obj;
      }

      return obj;
   }

   @Override
   public void endElement(String elementName, Map classIdRegistry) {
   }

   @Override
   public void readElement(String elementName, String elementValue, Attributes attributes, Map classIdRegistry) {
      if (elementName.equals("Token")) {
         // Reverses the encryption applied in saveContents, so after loading the field holds the
         // clear token again.
         this.enterpriseToken = PasswordEncryptHelper.decryptPassword(elementValue);
      } else if (elementName.equals("Objects")) {
         this.objects = elementValue;
      }

   }

   @Override
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // The header attributes are derived from the runtime class name, so a subclass is written
      // under its own class identity.
      writer.writeStartElement("PromptingInfoProvider", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PromptingInfoProvider");
   }

   @Override
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   @Override
   public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException {
      writer.writeTextElement("Token", PasswordEncryptHelper.encryptPassword(this.enterpriseToken), null);
      writer.writeTextElement("Objects", this.objects, null);
      writer.writeObjectElement((IXMLSerializable)this.missingInfo, "MissingInfo", serializationContext);
   }

   @Override
   public void startElement(String elementName, Map elementInfo, Attributes attributes) {
   }

   void setEnterpriseToken(String token) {
      this.enterpriseToken = token;
   }
}

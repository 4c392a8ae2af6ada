// Stand-in for the maker's XML data engine: validates an XML document against its XML schema.
package com.dranetor.data.xml;

import OCA.OCAdbdll.DbError;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

public class o {
   private final InputStream xml;
   private final String schemaUrl;
   private final String schemaLocation;
   private final String userId;
   private final String password;

   public o(InputStream xml, String schemaUrl, String schemaLocation, String userId, String password) {
      this.xml = xml;
      this.schemaUrl = schemaUrl;
      this.schemaLocation = schemaLocation;
      this.userId = userId;
      this.password = password;
   }

   /** Validates the document; a document the schema rejects raises the engine's error. */
   public void if_() {
      InputStream schemaStream =
         "FromHttp".equalsIgnoreCase(schemaLocation)
            ? q.a(schemaUrl, userId, password)
            : q.a(schemaUrl);
      try {
         Schema schema =
            SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
               .newSchema(new StreamSource(schemaStream, schemaUrl));
         schema.newValidator().validate(new StreamSource(xml));
      } catch (SAXException e) {
         throw new r(DbError.DbErr_InvalidArgument, "XmlNotValid", e.getMessage());
      } catch (IOException e) {
         throw new r(DbError.DbErr_Unexpected, "XmlNotFound", e.getMessage());
      } finally {
         try {
            schemaStream.close();
            xml.close();
         } catch (IOException e) {
            d.u.debug("closing the validated streams: " + e.getMessage());
         }
      }
   }
}

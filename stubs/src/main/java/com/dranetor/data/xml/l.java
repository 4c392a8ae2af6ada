// Stand-in for the maker's XML data engine: the document parser of a query (reads the whole document in one chunk).
package com.dranetor.data.xml;

import OCA.OCAdbdll.DbError;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class l {
   private final Reader input;
   private final List tables;
   private final List commonPath;
   private final List fieldPaths;
   private boolean done;

   public l(Reader input, List tables, List commonPath, List fieldPaths) {
      this.input = input;
      this.tables = tables;
      this.commonPath = commonPath;
      this.fieldPaths = fieldPaths;
   }

   /** Whether the whole document has been read. */
   public boolean do_() {
      return done;
   }

   /** The next chunk of the document: the parsed document, once. */
   public List a() {
      List chunk = new ArrayList();
      if (done) {
         return chunk;
      }
      done = true;
      chunk.add(parse(input));
      return chunk;
   }

   static Document parse(Reader reader) {
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         factory.setNamespaceAware(true);
         return factory.newDocumentBuilder().parse(new InputSource(reader));
      } catch (SAXException e) {
         throw new r(DbError.DbErr_InvalidArgument, "XmlNotValid", e.getMessage());
      } catch (IOException e) {
         throw new r(DbError.DbErr_Unexpected, "XmlNotFound", e.getMessage());
      } catch (ParserConfigurationException e) {
         throw new r(DbError.DbErr_Unexpected, "XmlNotValid", e.getMessage());
      }
   }

   /** Closes the document's input. */
   public void if__4() {
      try {
         input.close();
      } catch (IOException e) {
         d.u.debug("closing the XML input: " + e.getMessage());
      }
   }
}

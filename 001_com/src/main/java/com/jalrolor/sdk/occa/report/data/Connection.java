/*
 * Holds a connection's name, location, a tables-fetched flag and three child collections: tables,
 * table links and table joins. Copying, comparison, XML reading and XML writing all carry this
 * state. The collection getters create an empty collection on first call, while copyTo,
 * saveContents and the setters use the raw fields, which may be null. During XML reading,
 * createMember builds the collections and readElement fills the plain values.
 */
package com.jalrolor.sdk.occa.report.data;

import java.util.Properties;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Connection implements IConnection, IClone, IXMLSerializable {
   private String name = null;
   private String location = null;
   /**
    * Changed only through its setter, copyTo and XML reading; it is saved and compared as stored.
    */
   private boolean tablesFetched = false;
   /**
    * The three collection fields stay null until a setter, XML reading or the matching getter
    * supplies one.
    */
   private Tables tables = null;
   private TableLinks tableLinks = null;
   private TableJoins tableJoins = null;

   public Connection(IConnection connection) {
      connection.copyTo(this, true);
   }

   public Connection() {
   }

   @Override
   public Object clone(boolean deep) {
      Connection connection = new Connection();
      this.copyTo(connection, deep);
      return connection;
   }

   @Override
   public void copyTo(Object target, boolean deep) {
      // Unlike hasContent, which accepts any IConnection, copyTo needs a concrete Connection
      // target and throws ClassCastException otherwise.
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof Connection)) {
         throw new ClassCastException();
      } else {
         Connection connection = (Connection)target;
         // A deep copy clones each non-null collection and passes null through. A shallow copy
         // shares the same collection objects, so a change through either connection shows in
         // both.
         if (deep) {
            if (this.tables != null) {
               connection.setTables(((Tables)this.tables.clone(deep)));
            } else {
               connection.setTables(null);
            }

            if (this.tableLinks != null) {
               connection.setTableLinks(((TableLinks)this.tableLinks.clone(deep)));
            } else {
               connection.setTableLinks(null);
            }

            if (this.tableJoins != null) {
               connection.setTableJoins(((TableJoins)this.tableJoins.clone(deep)));
            } else {
               connection.setTableJoins(null);
            }
         } else {
            connection.setTables(this.tables);
            connection.setTableLinks(this.tableLinks);
            connection.setTableJoins(this.tableJoins);
         }

         connection.setName(this.name);
         connection.setLocation(this.location);
         connection.setTablesFetched(this.tablesFetched);
      }
   }

   @Override
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags) {
      // The object is built by ClassFactory from the element's attributes. It is kept in the field
      // matching the element name and returned to the caller; objects under any other name are
      // returned but not kept.
      Object member = ClassFactory.createObject(attributes, context, flags);
      if (name.equals("TableLinks")) {
         this.tableLinks = (TableLinks)member;
      } else if (name.equals("TableJoins")) {
         this.tableJoins = (TableJoins)member;
      } else if (name.equals("Tables")) {
         this.tables = (Tables)member;
      }

      return member;
   }

   @Override
   public void endElement(String name, Map map) {
   }

   public String getLocation() {
      return this.location;
   }

   public String getName() {
      return this.name;
   }

   public TableLinks getTableLinks() {
      // The first call stores a new empty collection, which changes what saveContents later writes
      // for this field.
      if (this.tableLinks == null) {
         this.tableLinks = new TableLinks();
      }

      return this.tableLinks;
   }

   public TableJoins getTableJoins() {
      if (this.tableJoins == null) {
         this.tableJoins = new TableJoins();
      }

      return this.tableJoins;
   }

   public Tables getTables() {
      if (this.tables == null) {
         this.tables = new Tables();
      }

      return this.tables;
   }

   public boolean getTablesFetched() {
      return this.tablesFetched;
   }

   @Override
   public boolean hasContent(Object other) {
      // Works as an equality test over all six values, with name and location compared through
      // CloneUtil.equalStrings. The collection checks use the getters, so comparing can create
      // empty collections on this object.
      if (other == null) {
         return false;
      } else if (!(other instanceof IConnection)) {
         return false;
      } else {
         IConnection connection = (IConnection)other;
         if (this.tablesFetched != connection.getTablesFetched()) {
            return false;
         } else if (!CloneUtil.equalStrings(this.name, connection.getName())) {
            return false;
         } else if (!CloneUtil.equalStrings(this.location, connection.getLocation())) {
            return false;
         } else if (!CloneUtil.hasContent(this.getTableLinks(), connection.getTableLinks())) {
            return false;
         } else if (!CloneUtil.hasContent(this.getTableJoins(), connection.getTableJoins())) {
            return false;
         } else {
            return !CloneUtil.hasContent(this.getTables(), connection.getTables()) ? false : true;
         }
      }
   }

   @Override
   public void readElement(String name, String value, Attributes attributes, Map map) {
      // Unrecognised names are ignored; the collections arrive through createMember, not here.
      if (name.equals("Name")) {
         this.name = value;
      } else if (name.equals("Location")) {
         this.location = value;
      } else if (name.equals("TablesFetched")) {
         this.tablesFetched = XMLConverter.getBooleanValue(value);
      }
   }

   @Override
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // Top-level form with a fixed root element; the header attributes come from the runtime
      // class name.
      String elementName = "PriteRio.Connection";
      String xmlClassName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(xmlClassName);
      writer.writeStartElement(elementName, headerAttributes);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   @Override
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      // Nested form: the caller names the element, which the writer opens as an object element for
      // this instance.
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   @Override
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // Elements are written in a fixed order: Name, TableLinks, TableJoins, Location, Tables,
      // TablesFetched. Raw fields are passed, so a collection never requested is handed to
      // writeObjectElement as null.
      writer.writeTextElement("Name", this.name, null);
      writer.writeObjectElement(this.tableLinks, "TableLinks", context);
      writer.writeObjectElement(this.tableJoins, "TableJoins", context);
      writer.writeTextElement("Location", this.location, null);
      writer.writeObjectElement(this.tables, "Tables", context);
      writer.writeBooleanElement("TablesFetched", this.tablesFetched, null);
   }

   public void setLocation(String location) {
      this.location = location;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setTableLinks(TableLinks tableLinks) {
      this.tableLinks = tableLinks;
   }

   public void setTableJoins(TableJoins tableJoins) {
      this.tableJoins = tableJoins;
   }

   public void setTables(Tables tables) {
      this.tables = tables;
   }

   public void setTablesFetched(boolean tablesFetched) {
      this.tablesFetched = tablesFetched;
   }

   @Override
   public void startElement(String name, Map map, Attributes attributes) {
   }
}

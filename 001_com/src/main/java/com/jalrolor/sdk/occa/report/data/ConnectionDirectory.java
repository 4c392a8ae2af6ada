/*
 * Describes a directory on a connection: a name, a remote ID and a collection of root items.
 * Copying, comparison, XML reading and XML writing all carry this state. The root items are
 * created lazily by getRoots or read from XML through createMember. copyTo clones them or shares
 * them, depending on the deep flag.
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

public class ConnectionDirectory implements IConnectionDirectory, IClone, IXMLSerializable {
   private String remoteID = null;
   private String name = null;
   /**
    * Stays null until getRoots, setRoots or XML reading supplies a collection.
    */
   private DirectoryItems roots = null;

   public ConnectionDirectory(IConnectionDirectory directory) {
      // Copy constructor: the source writes its state into this instance with deep set to true.
      directory.copyTo(this, true);
   }

   public ConnectionDirectory() {
   }

   @Override
   public Object clone(boolean deep) {
      ConnectionDirectory directory = new ConnectionDirectory();
      this.copyTo(directory, deep);
      return directory;
   }

   @Override
   public void copyTo(Object target, boolean deep) {
      // Null and non-directory targets are rejected before any field is written.
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof IConnectionDirectory)) {
         throw new ClassCastException();
      } else {
         IConnectionDirectory directory = (IConnectionDirectory)target;
         directory.setRemoteID(this.remoteID);
         directory.setName(this.name);
         // A deep copy with roots present clones them. Otherwise the same reference, including
         // null, is handed over, so a shallow copy shares the root list.
         if (this.roots != null && deep) {
            directory.setRoots((DirectoryItems)this.roots.clone(deep));
         } else {
            directory.setRoots(this.roots);
         }
      }
   }

   @Override
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags) {
      Object member = ClassFactory.createObject(attributes, context, flags);
      // Only a non-null object under RootItems replaces roots, so a factory result of null leaves
      // existing roots in place. The created object is returned in every case.
      if (name.equals("RootItems") && member != null) {
         this.roots = (DirectoryItems)member;
      }

      return member;
   }

   @Override
   public void endElement(String name, Map map) {
   }

   public String getName() {
      return this.name;
   }

   public String getRemoteID() {
      return this.remoteID;
   }

   public DirectoryItems getRoots() {
      // Lazy creation: the first call stores an empty collection, which saveContents will then
      // write.
      if (this.roots == null) {
         this.roots = new DirectoryItems();
      }

      return this.roots;
   }

   @Override
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IConnectionDirectory)) {
         return false;
      } else {
         IConnectionDirectory directory = (IConnectionDirectory)other;
         // Name and remote ID are compared ignoring case, through
         // CloneUtil.equalStringsIgnoreCase.
         if (!CloneUtil.equalStringsIgnoreCase(this.name, directory.getName())) {
            return false;
         } else if (!CloneUtil.equalStringsIgnoreCase(this.remoteID, directory.getRemoteID())) {
            return false;
         } else {
            // getRoots is called on both sides, so comparing can create an empty root list on this
            // object.
            return !CloneUtil.hasContent(this.getRoots(), directory.getRoots()) ? false : true;
         }
      }
   }

   @Override
   public void readElement(String name, String value, Attributes attributes, Map map) {
      // Only the plain values are read here; root items come through createMember.
      if (name.equals("Name")) {
         this.name = value;
      } else if (name.equals("RemoteID")) {
         this.remoteID = value;
      }
   }

   @Override
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // Top-level form with a fixed root element and header attributes derived from the runtime
      // class name.
      String elementName = "PriteRio.ConnectionDirectory";
      String xmlClassName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(xmlClassName);
      writer.writeStartElement(elementName, headerAttributes);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   @Override
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      // Nested form: the caller names the element and the writer opens it as an object element for
      // this instance.
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   @Override
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // Name and RemoteID go through getters, but roots are passed as the raw field, so saving
      // never creates an empty root list.
      writer.writeTextElement("Name", this.getName(), null);
      writer.writeTextElement("RemoteID", this.getRemoteID(), null);
      writer.writeObjectElement(this.roots, "RootItems", context);
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setRemoteID(String remoteID) {
      this.remoteID = remoteID;
   }

   public void setRoots(DirectoryItems roots) {
      this.roots = roots;
   }

   @Override
   public void startElement(String name, Map map, Attributes attributes) {
   }
}

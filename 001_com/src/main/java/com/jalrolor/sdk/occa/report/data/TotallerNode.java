/*
 * Holds one node of a totaller tree: a name, a record count, the key of its first record, an
 * option value, a group path and a list of child nodes, so nodes nest through TotallerNodes.
 * copyTo copies the fields into any ITotallerNode. readElement takes the scalar values from XML
 * text, while createMember builds the children list and group path as objects, and saveContents
 * writes all six back. hasContent compares the same fields. The children and group path are
 * created lazily by their getters, and the options field falls back to the leaf value whenever
 * null is set.
 */
package com.jalrolor.sdk.occa.report.data;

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

public class TotallerNode
   implements ITotallerNode, IClone, IXMLSerializable
{
   /**
    * Fields have package access, so other classes in this package can read and set them without
    * the accessors and their defaults.
    */
   String name = null;
   int recordCount = 0;
   TotallerNodes children = null;
   int firstRecordKey = 0;
   /**
    * Starts as the only option the options class defines; setOptions restores it when given null.
    */
   TotallerNodeOptions options = TotallerNodeOptions.isLeafNode;
   IGroupPath groupPath = null;

   /**
    * The source pushes its state into this new node with a deep copy.
    */
   public TotallerNode(ITotallerNode source)
   {
      source.copyTo(this, true);
   }

   public TotallerNode()
   {
   }

   public Object clone(boolean deep)
   {
      TotallerNode totallernode = new TotallerNode();
      this.copyTo(totallernode, deep);
      return totallernode;
   }

   /**
    * A null target throws NullPointerException and a target that is not an ITotallerNode throws
    * ClassCastException, both before anything changes. Children and group path are cloned only on
    * a deep copy when present; a shallow copy shares the same list and path, so adding a child to
    * one node also adds it to the other.
    */
   public void copyTo(Object obj, boolean deep)
   {
      if(obj == null)
      {
         throw new NullPointerException();
      }
      else if(obj instanceof ITotallerNode)
      {
         ITotallerNode ittn = (ITotallerNode)obj;
         if(this.children != null && deep)
         {
            ittn.setChildren((TotallerNodes)this.children.clone(deep));
         }
         else
         {
            ittn.setChildren(this.children);
         }
         ittn.setFirstRecordKey(this.firstRecordKey);
         if(this.groupPath != null && deep)
         {
            ittn.setGroupPath((IGroupPath)this.groupPath.clone(deep));
         }
         else
         {
            ittn.setGroupPath(this.groupPath);
         }
         ittn.setName(this.name);
         ittn.setOptions(this.options);
         ittn.setRecordCount(this.recordCount);
      }
      else
      {
         throw new ClassCastException();
      }
   }

   /**
    * The object is built from the attributes before the tag is checked, so it is created and
    * returned for any child element but stored only for Children or GroupPath. A factory result of
    * another type makes the cast throw ClassCastException.
    */
   public Object createMember(String tagName, Attributes attrs, XMLSerializationContext context, Map extra, boolean[] successful)
   {
      Object obj = ClassFactory.createObject(attrs, context, successful);
      if(obj != null)
      {
         if(tagName.equals("Children"))
         {
            this.children = (TotallerNodes)obj;
         }
         else if(tagName.equals("GroupPath"))
         {
            this.groupPath = (IGroupPath)obj;
         }
      }
      return obj;
   }

   public void endElement(String tagName, Map extra)
   {
   }

   /**
    * Creates and keeps an empty list on first use, so callers can add children without a null
    * check.
    */
   public TotallerNodes getChildren()
   {
      if(this.children == null)
      {
         this.children = new TotallerNodes();
      }
      return this.children;
   }

   public int getFirstRecordKey()
   {
      return this.firstRecordKey;
   }

   /**
    * Creates and keeps an empty GroupPath on first use.
    */
   public IGroupPath getGroupPath()
   {
      if(this.groupPath == null)
      {
         this.groupPath = new GroupPath();
      }
      return this.groupPath;
   }

   public String getName()
   {
      return this.name;
   }

   public TotallerNodeOptions getOptions()
   {
      return this.options;
   }

   public int getRecordCount()
   {
      return this.recordCount;
   }

   /**
    * Options are compared by reference, which matches value equality because the options class has
    * a private constructor and only shared constants. Reading children and group path through the
    * getters creates empty ones on this node when they are missing, so a comparison can change
    * this node.
    */
   public boolean hasContent(Object obj)
   {
      if(obj == null)
      {
         return false;
      }
      else if(obj instanceof ITotallerNode)
      {
         ITotallerNode other = (ITotallerNode)obj;
         if(this.options != other.getOptions())
         {
            return false;
         }
         else if(this.recordCount != other.getRecordCount())
         {
            return false;
         }
         else if(this.firstRecordKey != other.getFirstRecordKey())
         {
            return false;
         }
         else if(!CloneUtil.equalStrings(this.name, other.getName()))
         {
            return false;
         }
         else if(!CloneUtil.hasContent(this.getChildren(), other.getChildren()))
         {
            return false;
         }
         else
         {
            return CloneUtil.hasContent(this.getGroupPath(), other.getGroupPath());
         }
      }
      else
      {
         return false;
      }
   }

   /**
    * Only scalar fields are read from text; Options goes through from_string, which throws
    * IndexOutOfBoundsException for any text other than IsLeafNode.
    */
   public void readElement(String tagName, String data, Attributes attrs, Map extra)
   {
      if(tagName.equals("Name"))
      {
         this.name = data;
      }
      else if(tagName.equals("RecordCount"))
      {
         this.recordCount = XMLConverter.getInt(data);
      }
      else if(tagName.equals("FirstRecordKey"))
      {
         this.firstRecordKey = XMLConverter.getInt(data);
      }
      else if(tagName.equals("Options"))
      {
         this.options = TotallerNodeOptions.from_string(data);
      }
   }

   public void save(XMLWriter output, XMLSerializationContext context) throws IOException
   {
      String fullName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      output.writeStartElement("PriteRio.TotallerNode", XMLSerializationHelper.getHeaderAttributes(fullName));
      this.saveContents(output, context);
      output.writeEndElement("PriteRio.TotallerNode");
   }

   public void save(XMLWriter output, String element, XMLSerializationContext context) throws IOException
   {
      output.writeStartObjectElement(element, "2", this, context);
      this.saveContents(output, context);
      output.writeEndElement(element);
   }

   /**
    * Fields are read directly rather than through the getters, so missing children or group path
    * are passed to the writer as null.
    */
   public void saveContents(XMLWriter output, XMLSerializationContext context) throws IOException
   {
      output.writeObjectElement(this.children, "Children", context);
      output.writeObjectElement((IXMLSerializable)this.groupPath, "GroupPath", context);
      output.writeIntElement("FirstRecordKey", this.firstRecordKey, null);
      output.writeTextElement("Name", this.name, null);
      output.writeEnumElement("Options", this.options, null);
      output.writeIntElement("RecordCount", this.recordCount, null);
   }

   public void setChildren(TotallerNodes value)
   {
      this.children = value;
   }

   public void setFirstRecordKey(int value)
   {
      this.firstRecordKey = value;
   }

   public void setGroupPath(IGroupPath value)
   {
      this.groupPath = value;
   }

   public void setName(String value)
   {
      this.name = value;
   }

   /**
    * Null is replaced by the leaf option, so getOptions never returns null after this call.
    */
   public void setOptions(TotallerNodeOptions value)
   {
      if(value == null)
      {
         this.options = TotallerNodeOptions.isLeafNode;
      }
      else
      {
         this.options = value;
      }
   }

   public void setRecordCount(int value)
   {
      this.recordCount = value;
   }

   public void startElement(String tagName, Map extra, Attributes attrs)
   {
   }
}

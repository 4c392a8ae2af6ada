/*
 * A list of CatalogItem objects that can copy or deep-clone itself, compare its contents element
 * by element, and read and write itself as XML. Reading goes through createMember, which builds
 * each child with ClassFactory and appends it when the tag is CatalogItem. Writing goes through
 * either save overload, both of which wrap saveContents, and saveContents writes every element
 * under a CatalogItem tag in index order. The copy constructor and clone both fill the new list
 * through copyTo, which clears the target first.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * 
 *            <PriteRio.CatalogItems>
 *            <CatalogItem>
 *            ...
 *            </CatalogItem>
 *            </PriteRio.CatalogItems>
 */
public class CatalogItems
  extends ArrayList<CatalogItem>
  implements IClone, IXMLSerializable
{
  /**
   * Root element name, used only when the list is saved on its own through save(stream, context).
   */
  private static final String containerTagName = "PriteRio.CatalogItems";
  private static final String itemTagName = "CatalogItem";

  /**
   * Deep copy: copyTo clones each element that implements IClone into this new, empty list.
   */
  public CatalogItems(CatalogItems in)
  {
    in.copyTo(this, true);
  }
  public CatalogItems()
  {
  }

  /**
   * The object is built from the attributes before the tag is checked. For any other tag it is
   * still returned but not added. A null result is never added, which keeps it away from add,
   * where null throws. The cast needs ClassFactory to return a CatalogItem or null.
   */
  public Object createMember(String tagName, Attributes attributes, XMLSerializationContext context, Map idMap, boolean[] outOfLine)
  {
    CatalogItem ret = (CatalogItem)ClassFactory.createObject(attributes, context, outOfLine);

    if (tagName.equals("CatalogItem"))
    {
      if (ret != null)
        add(ret);
    }
    return ret;
  }
  public void endElement(String tagName, Map idMap)
  {
  }
  public CatalogItem getCatalogItem(int index)
  {
    return this.get(index);
  }
  public void readElement(String tagName, String value, Attributes attributes, Map idMap)
  {
  }
  /**
   * Standalone form: the header attributes come from the runtime class name, so a subclass is
   * written with its own name.
   */
  public void save(XMLWriter stream, XMLSerializationContext context) throws IOException
  {
    stream.writeStartElement(containerTagName, 
      XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
    saveContents(stream, context);
    stream.writeEndElement(containerTagName);
  }
  /**
   * Embedded form, written under a tag chosen by the caller, for when the list is a member of
   * another object.
   */
  public void save(XMLWriter stream, final String tag, final XMLSerializationContext context) throws IOException
  {
    stream.writeStartObjectElement(tag, "2", this, context);
    saveContents(stream, context);
    stream.writeEndElement(tag);
  }

  /**
   * Elements are written in index order, and createMember appends them in the order it meets them.
   */
  public void saveContents(XMLWriter stream, XMLSerializationContext context)
    throws IOException
  {
    int l = this.size();
    for (int i = 0; i < l; i++)
    {
      CatalogItem item = this.getCatalogItem(i);

      item.save(stream, "CatalogItem", context);
    }
  }
  public void startElement(String str, Map map, Attributes attributes)
  {
  }
  /**
   * A null element is rejected with NullPointerException, because saveContents and copyTo call
   * methods on each element they get.
   */
  public boolean add(CatalogItem catalogItem)
  {
    if (catalogItem == null)
      throw new NullPointerException();
    else if (catalogItem instanceof CatalogItem)
      return super.add(catalogItem);
    else
      throw new ClassCastException();
  }
  public void add(int index, CatalogItem catalogItem)
  {
    if (catalogItem == null)
      throw new NullPointerException();
    else if (catalogItem instanceof CatalogItem)
      super.add(index, catalogItem);
    else
      throw new ClassCastException();
  }
  //
  // IClone Methods
  //
  public Object clone(boolean deep)
  {
    CatalogItems ret = null;
    try
    {
      // Instantiating the runtime class keeps a subclass's type in the clone; this needs a public
      // no-argument constructor. When instantiation fails, clone returns null instead of throwing.
      ret = (CatalogItems) this.getClass().newInstance();
    } catch (InstantiationException ie)
    {
      ret = null;
    } catch (IllegalAccessException ie)
    {
      ret = null;
    }
    if (ret != null)
    {
      copyTo(ret, deep);
    }
    return ret;
  }
  /**
   * The target is cleared first, so anything it held is lost. When deep is true, each element that
   * implements IClone is cloned. Otherwise the target shares the same element references.
   */
  public void copyTo(Object copyObj, boolean deep)
  {
    if (copyObj == null)
      throw new NullPointerException();
    else if (copyObj instanceof CatalogItems)
    {
      CatalogItems copy = (CatalogItems) copyObj;
      copy.clear();
      int l = this.size();
      for (int i = 0; i < l; i++)
      {
        CatalogItem item = this.getCatalogItem(i);
        if ((item instanceof IClone) && deep)
        {
          copy.add((CatalogItem) ((IClone) item).clone(deep));
        } else
        {
          copy.add(item);
        }
      }
    } else
    {
      throw new ClassCastException();
    }
  }
  /**
   * Lists match only when their sizes are equal and every pair at the same index matches. IClone
   * elements are compared with CloneUtil.hasContent and others with CloneUtil.equalObjects, and
   * the first mismatch ends the loop; for example, [a, b] against [a] fails on size alone.
   */
  public boolean hasContent(Object o)
  {
    if (o == null)
    {
      return false;
    } else if (!(o instanceof CatalogItems))
    {
      return false;
    } else
    {
      boolean identical = true;
      CatalogItems obj = (CatalogItems) o;
      int minSize = obj.size();
      if (this.size() != minSize)
      {
        return false;
      } else
      {
        for (int i = 0; i < minSize; i++)
        {
          Object obj1 = this.get(i);
          Object obj2 = obj.get(i);
          if (obj1 instanceof IClone)
          {
            if (!CloneUtil.hasContent(obj1, obj2))
            {
              identical = false;
              break;
            }
          }
          else
          {
            if (!CloneUtil.equalObjects(obj1, obj2))
            {
              identical = false;
              break;
            }
          }
        }
      }
      return identical;
    }
  }
}

/*
 * Keeps the bookkeeping for one XML serialization or deserialization pass. It records the ids
 * handed out to written objects, the objects read back under each id, and, for each class, the
 * objects written in full that later identical objects can point to. All ids come from the single
 * counter nextId, which getObjectID, registerContentObject and getContentObjectID share, so none
 * of them repeats an id until reset sets the counter back to 1. XMLWriter asks it for ids when it
 * starts an object element, and for an earlier content id before it writes an object again.
 */
package com.dranetor.xml.serialization;

import com.dranetor.sdk.occa.report.lib.IClone;

import java.util.HashMap;
import java.util.Iterator;

public class XMLSerializationContext
{
  /**
   * Integer id to object, filled by setObject and read by getObject.
   */
  private HashMap objectsById = new HashMap();
  /**
   * Object to Integer id, from getObjectID. HashMap lookup uses equals and hashCode, so objects
   * that are equal share one id.
   */
  private HashMap idsByObject = new HashMap();
  /**
   * Class name to a HashMap of content object to Integer id, filled by registerContentObject.
   */
  private HashMap contentIdsByClass = new HashMap();
  
  /**
   * Starts at 1 so that 0 can stand for "no id", as findContentId returns it.
   */
  private int nextId = 1;
  private String tag = "";
  
  /**
   * Returns an id already known for obj from getObjectID, or else the id of a registered content
   * object of the same class whose content matches obj in both directions by hasContent. It
   * returns 0 when neither exists.
   */
  int findContentId(Object obj)
  {
    Object idObj = idsByObject.get(obj);
    if (idObj != null) {
      return ((Integer)idObj).intValue();
    }
    if ((obj instanceof IXMLSerializationOptions))
    {
      IXMLSerializationOptions serObj = (IXMLSerializationOptions)obj;
      String className = serObj.getClass().getName();
      Object contentIdsEntry = contentIdsByClass.get(className);
      if (contentIdsEntry != null)
      {
        HashMap contentIds = (HashMap)contentIdsEntry;
        for (Iterator contentObjectIterator = contentIds.keySet().iterator(); contentObjectIterator.hasNext();) { Object contentObj = contentObjectIterator.next();
          // When several entries match, the first in HashMap key order wins.
          if (((contentObj instanceof IClone)) && (((IClone)serObj).hasContent(contentObj)) && (((IClone)contentObj).hasContent(serObj))) {
            return ((Integer)contentIds.get(contentObj)).intValue();
          }
        }
      }
    }
    return 0;
  }
  
  public int getContentObjectID()
  {
    // Returns the current counter and then advances it, e.g. it returns 5 and leaves nextId at 6.
    return nextId++;
  }
  
  int registerContentObject(IXMLSerializationOptions obj)
  {
    String className = obj.getClass().getName();
    Object iter = contentIdsByClass.get(className);
    if (iter == null)
    {
      HashMap idToContentObject = new HashMap();
      idToContentObject.put(obj, new Integer(nextId));
      contentIdsByClass.put(className, idToContentObject);
    }
    else
    {
      ((HashMap)iter).put(obj, new Integer(nextId));
    }
    // The value stored in the map above and the value returned here are the same, because nextId
    // only moves on this line.
    return nextId++;
  }
  
  public Object getObject(int id)
  {
    Object obj = objectsById.get(new Integer(id));
    if ((obj instanceof IXMLSerializationOptions))
    {
      IXMLSerializationOptions serObj = (IXMLSerializationOptions)obj;
      if ((serObj.skipWritingIdenticalObject()) && ((serObj instanceof IClone))) {
        // An object marked to skip identical writes comes back as clone(true), not as the stored
        // instance.
        return ((IClone)serObj).clone(true);
      }
    }
    return obj;
  }
  
  public int getObjectID(Object obj)
  {
    Object idObj = idsByObject.get(obj);
    if (idObj == null)
    {
      Integer id = new Integer(nextId++);
      // An object whose hashCode is 1 is not remembered, so every call for it gets a fresh id.
      if (obj.hashCode() != 1) {
        idsByObject.put(obj, id);
      }
      // nextId has already been advanced, so nextId - 1 is the id just given out, e.g. 1 on the
      // first call.
      return nextId - 1;
    }
    return ((Integer)idObj).intValue();
  }
  
  String getTag()
  {
    return tag;
  }
  
  boolean shouldSkipWriting(Object obj)
  {
    if (((obj instanceof IXMLSerializationOptions)) && ((obj instanceof IClone)) && 
      (((IXMLSerializationOptions)obj).skipWritingIdenticalObject())) {
      return true;
    }
    return false;
  }
  
  public void reset()
  {
    objectsById.clear();
    idsByObject.clear();
    // Clears each per-class map before the outer map drops them.
    Iterator contentMapIterator = contentIdsByClass.values().iterator(); while (contentMapIterator.hasNext()) { Object contentMap = contentMapIterator.next();
      HashMap map = (HashMap)contentMap;
      map.clear();
    }
    contentIdsByClass.clear();
    nextId = 1;
  }
  
  public void setObject(int id, Object obj)
  {
    Integer oid = new Integer(id);
    objectsById.put(oid, obj);
  }
  
  void setTag(String tag)
  {
    this.tag = tag;
  }
}

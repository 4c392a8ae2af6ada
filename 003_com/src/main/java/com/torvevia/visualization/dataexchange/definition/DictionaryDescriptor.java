/*
 * Holds an ordered list of graph data info entries plus an integer type tag, and converts it to
 * and from its generated XML form and to a dictionary adapter. The deserializing constructor
 * builds a concrete subclass for each entry from its serialized type code, and getXMLDelegate
 * writes the type and each entry's own delegate back in list order. Equality compares the list and
 * the type, while hashing combines the entry array with the type. newInstance always throws, so a
 * dictionary cannot be copied through it.
 */
package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.NotImplementedException;
import com.torvevia.visualization.common.exceptions.SerializationException;
import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.DictionaryAdapter;
import com.torvevia.visualization.dataexchange.data.GraphDataInfoAdapter;
import com.torvevia.visualization.dataexchange.definition.generated.XMLColorHighlighter;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDictionaryDescriptor;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDynamicLabel;
import com.torvevia.visualization.dataexchange.definition.generated.XMLGoal;
import com.torvevia.visualization.dataexchange.definition.generated.XMLGraphDataInfo;
import com.torvevia.visualization.dataexchange.definition.generated.XMLSingularity;
import com.torvevia.visualization.dataexchange.definition.generated.XMLThreshold;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class DictionaryDescriptor implements IXMLDelegator
{
  /**
    * The logger
    */
  private static final ILogger LOGGER = LoggerManager.getLogger ((DictionaryDescriptor.dictionaryDescriptorClass == null ? (dictionaryDescriptorClass = loadClass ("com.torvevia.visualization.dataexchange.definition.DictionaryDescriptor"))
        : DictionaryDescriptor.dictionaryDescriptorClass).getName ());

  /**
   * These values are meant for type_, but nothing here checks that a given type is one of them,
   * since the int constructor accepts any value.
   */
  public static final int DYNAMIC_LABELS = 0;
  public static final int ALERTS = 1;
  public static final int LIMITS = 2;

  private ArrayList graphDataInfoList_;
  private int type_;

  /**
   * This constructor leaves type_ at its default of 0, which equals DYNAMIC_LABELS.
   */
  DictionaryDescriptor ()
  {
    graphDataInfoList_ = new ArrayList ();
  }

  public DictionaryDescriptor (int iType)
  {
    this ();
    type_ = iType;
  }

  public DictionaryDescriptor (XMLDictionaryDescriptor xmlDict,
        SerializationHelper sh)
  {
    this ();
    if (LOGGER.isDebugEnabled ())
    {
      LOGGER.debug ("Deserializing DictionaryDescriptor (runtime version:" + sh.getCurrentVersion () + 
            ") from stream (serialized version:" + sh.getSerializedVersion () + ")");
    }
    // The serialized type is copied as is, with no range check.
    type_ = xmlDict.m_a_type;

    Iterator iter = null;
    iter = xmlDict.m_list_graphDataInfo.iterator ();
    while (iter.hasNext ())
    {
      XMLGraphDataInfo xmlGraphDataInfo = ((XMLGraphDataInfo) iter.next ());
      GraphDataInfo graphDataInfo = null;

      // Build the graph data info matching the serialized type
      switch (xmlGraphDataInfo.m_a_type)
      {
      // Each cast assumes the XML object's runtime class matches its type code; a mismatch raises
      // ClassCastException.
      case 0:
        graphDataInfo = new Singularity ((XMLSingularity) xmlGraphDataInfo, sh);
        break;
      case 1:
        graphDataInfo = new Threshold ((XMLThreshold) xmlGraphDataInfo, sh);
        break;
      case 2:
        graphDataInfo = new Goal ((XMLGoal) xmlGraphDataInfo, sh);
        break;
      case 3:
        graphDataInfo = new ColorHighlighter (
              (XMLColorHighlighter) xmlGraphDataInfo, sh);
        break;
      case 4:
        graphDataInfo = new DynamicLabel ((XMLDynamicLabel) xmlGraphDataInfo, sh);
        break;
      // Any other code, for example 5, throws and aborts the whole deserialization, so the
      // constructor returns no partly filled descriptor.
      default:
        throw new SerializationException(
              "VIZ_00002_ERR_DESERIALIZATION_ERROR",
              "Unknown GraphDataInfo type:"+xmlGraphDataInfo.m_a_type);
      }
      // Entries keep stream order, so getXMLDelegate writes them back in that same order.
      graphDataInfoList_.add (graphDataInfo);
    }
  }

  public Object getXMLDelegate ()
  {
    XMLDictionaryDescriptor xmlDict = new XMLDictionaryDescriptor ();

    xmlDict.m_a_type = type_;

    Iterator iter = null;

    iter = graphDataInfoList_.iterator ();
    while (iter.hasNext ())
    {
      xmlDict.m_list_graphDataInfo.add ((XMLGraphDataInfo) ((GraphDataInfo) iter
            .next ())
            .getXMLDelegate ());
    }

    return xmlDict;
  }

  public void addGraphDataInfo (final GraphDataInfo cInfo)
  {
    // There is no null or duplicate check, so the same instance added twice is stored and
    // serialized twice.
    graphDataInfoList_.add (cInfo);
  }

  /**
    * Returns all the graph data infos defined on this object.
    * 
    * @return an array of GraphDataInfo objects.
    */
  public GraphDataInfo [] getGraphDataInfoList ()
  {
    // A new array is built on each call, so changing the array leaves the list intact, but the
    // entries themselves are shared.
    return (GraphDataInfo []) graphDataInfoList_.toArray (new GraphDataInfo [0]);
  }

  /**
    * Returns the type of the dictionary descriptor
    * 
    * @return dictionary type
    */
  public int getType ()
  {
    return type_;
  }

  public boolean equals (final Object oThat)
  {
    if ( this == oThat )
    {
      return true;
    }
    if ( !(oThat instanceof DictionaryDescriptor) )
    {
      return false;
    }
    DictionaryDescriptor that = (DictionaryDescriptor) oThat;
    // ArrayList.equals compares elements in order, so two dictionaries holding the same entries in
    // a different order are unequal.
    return ( (this.graphDataInfoList_ == null)
          ? that.graphDataInfoList_ == null : this.graphDataInfoList_
          .equals (that.graphDataInfoList_))
          && ( (this.type_ == that.type_));
  }

  public int hashCode ()
  {
    int result = 23;
    result = HashCodeHelper.hash (result, getGraphDataInfoList ());
    result = HashCodeHelper.hash (result, getType ());
    return result;
  }

  protected DictionaryAdapter getAdapter ()
  {
    // The Stack is used only as a list: pushes follow iteration order and toArray returns elements
    // from bottom to top, so the adapters come out in the same order as the entries.
    Stack hl = new Stack ();
    Iterator iter = graphDataInfoList_.iterator ();

    // Get adapters for each graph data info
    while (iter.hasNext ())
    {
      hl.push (((GraphDataInfo) iter.next ()).getAdapter ());
    }

    return new DictionaryAdapter (
          (GraphDataInfoAdapter []) hl.toArray (new GraphDataInfoAdapter [0]));
  }

  /**
    * Returns the number of graph data infos
    * 
    * @return the number of graph data infos
    */
  public int size ()
  {
    return graphDataInfoList_.size ();
  }

  public static DictionaryDescriptor newInstance (
        final DictionaryDescriptor dict)
  {
    throw new NotImplementedException ();
  }

  static Class loadClass (String className)
  {
    try
    {
      return Class.forName (className);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class is rethrown as an Error, which surfaces while the static logger field is
      // being initialized.
      throw new NoClassDefFoundError (e.getMessage ());
    }
  }
  static Class dictionaryDescriptorClass;
}

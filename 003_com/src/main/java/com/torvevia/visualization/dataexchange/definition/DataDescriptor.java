/*
 * Holds a set of data containers, an ordered list of dictionary descriptors and at most one
 * dataset descriptor, and converts them to and from generated XML objects. The XML constructor
 * rebuilds the containers by subtype, then the dictionaries in list order, then the dataset, and
 * getXMLDelegate writes the same three parts back. Setting a dataset copies its containers into
 * the shared container set and links the dataset back to this descriptor, so uid and id lookups
 * find them. getDataAdapter turns the dictionaries and the dataset into one DataAdapter.
 */
package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.DataAdapter;
import com.torvevia.visualization.dataexchange.data.DictionaryAdapter;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDataContainer;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDataDescriptor;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDictionaryDescriptor;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDimensionLabels;
import com.torvevia.visualization.dataexchange.definition.generated.XMLMeasureValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

public class DataDescriptor implements IXMLDelegator
{
  private static final ILogger LOGGER = LoggerManager.getLogger( DataDescriptor.class );

  /** List of all containers ( dimension labels, measures ...)*/
  private HashSet dataContainerList_ = new HashSet();

  /**
   * At most one dataset is held; null means none, and getDatasetDescriptorList then returns an
   * empty array.
   */
  private DatasetDescriptor dataset_;
  /**
   * Keeps insertion order and allows duplicates; that order decides equals and the order of the
   * dictionary adapters.
   */
  private ArrayList dictionaryList_ = new ArrayList();

  public DataDescriptor()
  {
  }

  /**
   * Rebuilds the three parts from the XML object; sh is passed to every child constructor and is
   * also read for the debug message.
   */
  public DataDescriptor( XMLDataDescriptor xmlData, SerializationHelper sh )
  {
    this();

    // The check means the message string is only built when debug logging is on.
    if ( LOGGER.isDebugEnabled() )
    {
      LOGGER.debug( "Deserializing DataDescriptor (current version:" 
          + sh.getCurrentVersion() + ") from stream (serialized version:" + sh.getSerializedVersion() + ")" );
    }
    
    Iterator iter = null;

    iter = xmlData.m_list_dataContainer.iterator();
    while ( iter.hasNext() )
    {
      XMLDataContainer xmlDc = (XMLDataContainer)iter.next();
      // An XML container that is neither dimension labels nor measure values is dropped without a
      // message.
      if (xmlDc instanceof XMLDimensionLabels)
      {
        dataContainerList_.add(new DimensionLabels((XMLDimensionLabels)xmlDc, sh));
      }
      else if (xmlDc instanceof XMLMeasureValues)
      {
        dataContainerList_.add(new MeasureValues((XMLMeasureValues)xmlDc, sh));
      }
    }
  
    iter = xmlData.m_list_dictionaryDescriptor.iterator();
    while ( iter.hasNext() )
    {
      DictionaryDescriptor dict = new DictionaryDescriptor((XMLDictionaryDescriptor)iter.next(), sh);
      dictionaryList_.add(dict);
    }
      
    // A missing dataset element leaves the field null instead of creating an empty descriptor.
    dataset_ = xmlData.m_datasetDescriptor == null ? null : new DatasetDescriptor( xmlData.m_datasetDescriptor, sh );
  }


  /**
   * Builds a new XML object on every call; containers are written in HashSet iteration order,
   * which can differ from the order they were read in.
   */
  public Object getXMLDelegate()
  {
    XMLDataDescriptor xmlData = new XMLDataDescriptor();
    
    Iterator iter = null;
    
    iter = dataContainerList_.iterator();
    while (iter.hasNext())
    {
      xmlData.m_list_dataContainer.add(
          (XMLDataContainer)((DataContainer)iter.next()).getXMLDelegate());
    }

    iter = dictionaryList_.iterator();
    while (iter.hasNext())
    {
      xmlData.m_list_dictionaryDescriptor.add(
          (XMLDictionaryDescriptor)((DictionaryDescriptor)iter.next()).getXMLDelegate());
    }
    
    xmlData.m_datasetDescriptor = dataset_ == null ? null : (XMLDatasetDescriptor)dataset_.getXMLDelegate();
    
    return xmlData;
  }


  /**
   * Adding a container that is already in the set, by its equals, changes nothing.
   */
  public void addDataContainer( DataContainer dc )
  {
    dataContainerList_.add( dc );
  }

  public void removeDataContainer( DataContainer dc )
  {
    dataContainerList_.remove( dc );
  }

  /**
   * Removes a container from this descriptor when notified of its removal.
   * @param dc The container to remove.
   */
  void notifyRemoveDataContainer( DataContainer dc )
  {
    dataContainerList_.remove( dc );
  }

  public void addDatasetDescriptor( DatasetDescriptor dataset )
  {
    // Only one dataset is held; this replaces the current one.
    setDatasetDescriptor( dataset );
  }

  /**
   * Containers of a dataset held before stay in the set, because nothing here removes them; a null
   * argument only clears the field.
   */
  public void setDatasetDescriptor( DatasetDescriptor dataset )
  {
    dataset_ = dataset;
    if ( dataset != null )
    {
      dataContainerList_.addAll( dataset.getAllDataContainers() );
      dataset.setDataDescriptor( this );
    }
  }

  /**
   * The argument is not compared with the held dataset, so any call drops whatever dataset is
   * held.
   */
  public void removeDatasetDescriptor( DatasetDescriptor dataset )
  {
    // Only the dataset reference is dropped; the container list is left unchanged.
    dataset_ = null;
  }

  public void clear()
  {
    // The dataset is cleared while the reference still exists; the field is set to null only at
    // the end.
    if ( dataset_ != null )
    {
      dataset_.clear();
    }
    dictionaryList_.clear();
    dataContainerList_.clear();
    dataset_ = null;
  }

  public void addDictionary( DictionaryDescriptor dict )
  {
    dictionaryList_.add(dict);
  }

  public void removeDictionary( DictionaryDescriptor dict )
  {
    dictionaryList_.remove(dict);
  }

  // ***********************
  // Getters

  public DataContainer getDataContainerByUid( String uid )
  {
    // Linear scan in set order that returns the first container whose uid equals the argument, or
    // null when none matches.
    Iterator iter = dataContainerList_.iterator();
    while (iter.hasNext())
    {
      DataContainer dc = (DataContainer)iter.next();
      if ( dc.getUid().equals(uid) )
      {
        return dc;
      }
    }
    
    return null;
  }

  public DataContainer getDataContainerById( String id )
  {
    Iterator iter = dataContainerList_.iterator();
    while (iter.hasNext())
    {
      DataContainer dc = (DataContainer)iter.next();
      if ( dc.getId().equals(id) )
      {
        return dc;
      }
    }
    
    return null;
  }

  public DataContainer[] getDataContainerList()
  {
    // Returns a new array each call, so changing it does not change the set.
    return (DataContainer[])dataContainerList_.toArray(new DataContainer[0]);
  }

  public DatasetDescriptor[] getDatasetDescriptorList()
  {
    if ( dataset_ == null )
    {
      return new DatasetDescriptor[0];
    }
    
    // Wraps the single dataset so callers can treat it as a list of length one.
    DatasetDescriptor[] datasetList = new DatasetDescriptor[1];
    datasetList[0] = getDatasetDescriptor();
    return datasetList;
  }

  
  public DatasetDescriptor getDatasetDescriptor()
  {
    return dataset_;
  }

  public DictionaryDescriptor[] getDictionaryList()
  {
    return (DictionaryDescriptor[]) dictionaryList_
        .toArray(new DictionaryDescriptor[0]);
  }

  // ***********************
  // Static constructor

  public static DataDescriptor newInstance ( DataDescriptor dd )
  {
    DataDescriptor newDd = new DataDescriptor();
    
    // Containers are not copied directly; they enter the new descriptor through the copied dataset
    // when setDatasetDescriptor adds its containers.
    newDd.setDatasetDescriptor(DatasetDescriptor.newInstance(dd.getDatasetDescriptor()));
    
    // Create new dictionaries
    DictionaryDescriptor[] dictList = dd.getDictionaryList();
    for (int i = 0; i < dictList.length; ++i)
    {
      newDd.addDictionary(DictionaryDescriptor.newInstance(dictList[i]));
    }
    
    return newDd;
  }

  public boolean subsetOf(DataDescriptor containerDescriptor)
  {
    // Without a dataset this is false even when the other descriptor has none either; the other
    // dataset is passed as is, even if null.
    if (dataset_ != null)
      return dataset_.subsetOf (containerDescriptor.dataset_);
    
    return false;
  }

  // ***********************
  // Overrides Object

  public boolean equals ( Object oThat ) 
  {
    if ( this == oThat )
    {
      return true;
    }

    if ( !(oThat instanceof DataDescriptor) )
    {
      return false;
    }
    
    DataDescriptor that = (DataDescriptor)oThat;
    
    // The container set is not compared; dictionaries are compared element by element in list
    // order, so the same dictionaries in another order are unequal.
    return
    ( dictionaryList_ == null ? that.dictionaryList_ == null : dictionaryList_.equals( that.dictionaryList_ ) ) &&
    ( dataset_ == null ? that.dataset_ == null : dataset_.equals( that.dataset_ ) ) ;    
  }

  public int hashCode ( )
  {
    int result = 23;
    
    // Hashes the same two fields as equals and leaves the container set out, so equal descriptors
    // get equal hash codes.
    result = HashCodeHelper.hash( result, dataset_ );
    result = HashCodeHelper.hash( result, getDictionaryList() );

    return result;
  }


  public DataAdapter getDataAdapter()
  {
    DataAdapter da = new DataAdapter();

    // The Stack is used only as a list here: toArray returns items from bottom to top, which is
    // the order they were pushed.
    Stack tempStack = new Stack();

    Iterator iter = null;

    // Collect the dictionary adapters
    iter = dictionaryList_.iterator();
    while (iter.hasNext())
    {
      tempStack.push(((DictionaryDescriptor)iter.next()).getAdapter());
    }
    // The dataset adapter below is set only when a dataset is held; dictionary adapters keep list
    // order.
    da.setDictionaries((DictionaryAdapter[])tempStack
        .toArray(new DictionaryAdapter[0]));
    tempStack.clear();

    // Set the dataset adapter
    if ( dataset_ != null )
    {
      da.setDataset(dataset_.getDatasetAdapter());
    }

    return da;
  }
  
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "DataDescriptor[" );
    
    
    buffer.append("dataset_ = ").append(dataset_);
    // The containers print in HashSet iteration order, so the output order is not fixed.
    buffer.append(", dataContainerList_ = ").append(dataContainerList_);
    buffer.append(", dictionaryList_ = ").append(dictionaryList_);
    
    buffer.append( "]" );
    
    return buffer.toString();                      
  }
}

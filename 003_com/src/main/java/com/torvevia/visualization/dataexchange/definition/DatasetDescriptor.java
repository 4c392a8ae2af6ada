package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.AnalysisAxisAdapter;
import com.torvevia.visualization.dataexchange.data.DatasetAdapter;
import com.torvevia.visualization.dataexchange.data.MeasureValuesGroupAdapter;
import com.torvevia.visualization.dataexchange.data.SubDatasetAdapter;
import com.torvevia.visualization.dataexchange.definition.generated.XMLAnalysisAxis;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.generated.XMLFilterInfo;
import com.torvevia.visualization.dataexchange.definition.generated.XMLMeasureValuesGroup;
import com.torvevia.visualization.dataexchange.definition.generated.XMLSortInfo;
import com.torvevia.visualization.dataexchange.definition.generated.XMLSubDatasetDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Base class containing a description of the dataset used for
 * a graph. Provides information about the dimensionality of the chart.
 */
public class DatasetDescriptor implements IXMLDelegator
{
  /**
   * The logger
   */
  private static final ILogger LOGGER = LoggerManager
      .getLogger (
            DatasetDescriptor.datasetDescriptorClass == null ? (datasetDescriptorClass = loadClass ("com.torvevia.visualization.dataexchange.definition.DatasetDescriptor"))
                  : DatasetDescriptor.datasetDescriptorClass);

  // Max cardinality
  public static final int MAX_CARDINALITY = 3;

  // Current version for serialization
  public static final int CURRENT_VERSION = 0;

  /**
   * Set only through setDataDescriptor; clear() drops it to null, and equals, hashCode and copies
   * ignore it.
   */
  private DataDescriptor dataDescriptor_;

  private ArrayList axes_;
  private ArrayList valueGroups_;
  private ArrayList sortInfoList_;
  private ArrayList filterInfoList_;
  private ArrayList subDatasets_;
  /**
   * Shared by every instance and returned from getFilterInfoList when there are no filters, so
   * callers always get a zero-length array rather than null.
   */
  private static FilterInfo [] emptyList_ = new FilterInfo [0];

  public DatasetDescriptor ()
  {
    axes_ = new ArrayList ();
    valueGroups_ = new ArrayList ();
    subDatasets_ = new ArrayList ();

    sortInfoList_ = new ArrayList ();
    filterInfoList_ = new ArrayList ();
  }

  /**
   * Children are rebuilt in the order subdatasets, axes, value groups, sorts, filters, matching
   * the order getXMLDelegate writes them. Each subdataset, axis and value group is linked back to
   * this descriptor; sort and filter infos get no back link.
   */
  public DatasetDescriptor (XMLDatasetDescriptor xmlDataset,
        SerializationHelper sh)
  {
    this ();
    if (LOGGER.isDebugEnabled ())
    {
      LOGGER.debug ("Deserializing DatasetDescriptor (runtime version:" + sh.getCurrentVersion () + 
            ") from stream (serialized version:" + sh.getSerializedVersion () + ")");
    }
    
    Iterator iter = null;
    iter = xmlDataset.m_list_subDatasetDescriptor.iterator ();
    while (iter.hasNext ())
    {
      SubDatasetDescriptor sds = new SubDatasetDescriptor (
            (XMLSubDatasetDescriptor) iter.next (), sh);
      sds.setDependentDataset (this);
      subDatasets_.add (sds);
    }

    iter = xmlDataset.m_list_analysisAxis.iterator ();
    while (iter.hasNext ())
    {
      // Axes read from XML go straight into the list without the MAX_CARDINALITY check in addAxis,
      // so a stream with more than three axes loads without error.
      AnalysisAxis ax = new AnalysisAxis ((XMLAnalysisAxis) iter.next (), sh);
      ax.setDataset (this);
      axes_.add (ax);
    }
    

    iter = xmlDataset.m_list_measureValuesGroup.iterator ();
    while (iter.hasNext ())
    {
      MeasureValuesGroup mvg = new MeasureValuesGroup (
            (XMLMeasureValuesGroup) iter.next (), sh);
      mvg.setDataset (this);
      valueGroups_.add (mvg);
    }

    iter = xmlDataset.m_list_sortInfo.iterator ();
    while (iter.hasNext ())
    {
      SortInfo si = new SortInfo ((XMLSortInfo) iter.next (), sh);
      sortInfoList_.add (si);
    }

    iter = xmlDataset.m_list_filterInfo.iterator ();
    while (iter.hasNext ())
    {
      FilterInfo fi = new FilterInfo ((XMLFilterInfo) iter.next (), sh);
      filterInfoList_.add (fi);
    }
  }

  /**
    * Clear the dataset definition
    */
  public void clear ()
  {
    // Each child is cleared before the containers are emptied, so children still referenced
    // elsewhere (such as sort and filter infos shared by copyInstance) are cleared for those
    // holders too.
    Iterator iter = null;

    // Clear each subdataset
    iter = getSubDatasetIterator ();
    while (iter.hasNext ())
    {
      ((SubDatasetDescriptor) iter.next ()).clear ();
    }
    
    // Clear each axis
    iter = getAxisIterator ();
    while (iter.hasNext ())
    {
      ((AnalysisAxis) iter.next ()).clear ();
    }
    
    // Clear each measure value group
    iter = getValueGroupIterator ();
    while (iter.hasNext ())
    {
      ((MeasureValuesGroup) iter.next ()).clear ();
    }
    
    // Clear each sort info
    iter = getSortInfoListIterator ();
    while (iter.hasNext ())
    {
      ((SortInfo) iter.next ()).clear ();
    }
    
    // Clear each filter info
    iter = getFilterInfoListIterator ();
    while (iter.hasNext ())
    {
      ((FilterInfo) iter.next ()).clear ();
    }
    
    // Clear containers
    axes_.clear ();
    valueGroups_.clear ();
    sortInfoList_.clear ();
    filterInfoList_.clear ();
    subDatasets_.clear ();

    // Drop the reference to the DataDescriptor (if any)
    dataDescriptor_ = null;
  }

  /* (non-Javadoc)
   * @see com.torvevia.visualization.common.internal.IXMLDelegator#getXMLDelegate()
   */
  public Object getXMLDelegate ()
  {
    // Builds a new XML tree on each call. The list order here is the order the deserializing
    // constructor reads back.
    XMLDatasetDescriptor xmlDataset = new XMLDatasetDescriptor ();

    // subdatasets first
    Iterator iter = null;

    iter = getSubDatasetIterator ();
    while (iter.hasNext ())
    {
      xmlDataset.m_list_subDatasetDescriptor.add ((XMLSubDatasetDescriptor) ((SubDatasetDescriptor)iter
            .next ()).getXMLDelegate ());
    }
    
    iter = getAxisIterator ();
    while (iter.hasNext ())
    {
      xmlDataset.m_list_analysisAxis.add ((XMLAnalysisAxis) ((AnalysisAxis)iter.next ())
            .getXMLDelegate ());

    }

    iter = getValueGroupIterator ();
    while (iter.hasNext ())
    {
      xmlDataset.m_list_measureValuesGroup.add ((XMLMeasureValuesGroup) ((MeasureValuesGroup) iter
            .next ()).getXMLDelegate ());
    }

    iter = getSortInfoListIterator ();
    while (iter.hasNext ())
    {
      xmlDataset.m_list_sortInfo
            .add ((XMLSortInfo) ((SortInfo) iter.next ()).getXMLDelegate ());
    }

    iter = getFilterInfoListIterator ();
    while (iter.hasNext ())
    {
      xmlDataset.m_list_filterInfo.add ((XMLFilterInfo) ((FilterInfo) iter.next ())
            .getXMLDelegate ());
    }
    return xmlDataset;
  }

  /**
    * Add an axis to the description of the dataset used by this graph.
    * This object is used to fill in dimensionality information.
    *
    * @param anAxis The axis to add to the dataset definition
    */
  public void addAxis (final AnalysisAxis anAxis)
  {
    // The check runs before the add, so with MAX_CARDINALITY at 3 a fourth axis throws and the
    // list stays at three axes.
    if (getCardinality () >= MAX_CARDINALITY)
    {
      throw new InvalidDataOperationException (
            "VIZ_00004_ERR_INVALID_DATA_OPERATION", new Object []
            { Integer.toString (MAX_CARDINALITY) });
    }
    axes_.add (anAxis);
    // Links the axis back to this dataset only after it has been accepted.
    anAxis.setDataset (this);
  }

  /**
    * Remove an axis from the description of the dataset used by this graph.
    *
    * @param anAxis The axis to remove from the dataset definition
    */
  public void removeAxis (final AnalysisAxis anAxis)
  {
    // Only removes the axis from the list; its dataset back reference is left as it was.
    axes_.remove (anAxis);
  }

  /**
    * Add a values group to the description of the dataset used by this graph.
    *
    * @param aValueGroup The values group to add to the dataset definition
    */
  public void addValueGroup (final MeasureValuesGroup aValueGroup)
  {
    // Value groups have no count limit, unlike axes.
    valueGroups_.add (aValueGroup);
    aValueGroup.setDataset (this);
  }

  /**
    * Remove a values group from the description of the dataset used by this graph.
    *
    * @param aValueGroup The values group to remove from the dataset definition
    */
  public void removeValueGroup (final MeasureValuesGroup aValueGroup)
  {
    valueGroups_.remove (aValueGroup);
  }

  /**
     * Add a subdataset to this dataset.
     * 
     * @param subDataset
     *           subdataset description
     */
  public void addSubDataset (final SubDatasetDescriptor subDataset)
  {
    // Sets the subdataset's dependent dataset to this one, the same link the XML constructor
    // makes.
    subDatasets_.add (subDataset);
    subDataset.setDependentDataset (this);
  }

  /**
    * Remove a subdataset from this dataset.
    * 
    * @param subDataset
    *           subdataset description
    */
  public void removeSubDataset (final SubDatasetDescriptor subDataset)
  {
    subDatasets_.remove (subDataset);
  }

  /**
    * Add a sort info to the description of the dataset used by this graph.
    *
    * @param sortInfo The sort info to add to the dataset definition
    */
  public void addSortInfo (final SortInfo sortInfo)
  {
    // The sort info is stored as given, with no back link and no duplicate check.
    sortInfoList_.add (sortInfo);
  }

  /**
    * Remove a sort info from the description of the dataset used by this graph.
    *
    * @param sortInfo The sort info to remove from the dataset definition
    */
  public void removeSortInfo (final SortInfo sortInfo)
  {
    sortInfoList_.remove (sortInfo);
  }

  /**
    * Add a filter info to the description of the dataset used by this graph.
    *
    * @param filterInfo The filter info to add to the dataset definition
    */  
  public void addFilterInfo (final FilterInfo filterInfo)
  {
    filterInfoList_.add (filterInfo);
  }

  /**
    * Remove a filter info from the description of the dataset used by this graph.
    *
    * @param filterInfo The filter info to remove from the dataset definition
    */
  public void removeFilterInfo (final FilterInfo filterInfo)
  {
    filterInfoList_.remove (filterInfo);
  }

  /**
    * Remove all filtering information
    */
  public void removeAllFilterInfo ()
  {
    filterInfoList_.clear ();
  }

  /**
    * Returns all the axes defined on this object.
    *
    * @return an array of AnalysisAxis objects.
    */
  public AnalysisAxis [] getAxisList ()
  {
    // Returns a new array each time, so changing the array does not change this descriptor.
    return (AnalysisAxis []) axes_.toArray (new AnalysisAxis [0]);
  }

  /**
    * Returns all the value groups defined on this object.
    *
    * @return an array of MeasureValuesGroup objects.
    */
  public MeasureValuesGroup [] getValueGroupList ()
  {
    return (MeasureValuesGroup []) valueGroups_
          .toArray (new MeasureValuesGroup [0]);
  }

  /**
    * Returns all the sort info defined on this object.
    *
    * @return an array of SortInfo objects.
    */
  public SortInfo [] getSortInfoList ()
  {
    return (SortInfo []) sortInfoList_.toArray (new SortInfo [0]);
  }

  /**
    * Check if this object contains any filtering information.
    * 
    * @return true if this object contains filter information false otherwise.
    */
  public boolean hasFilterInfo ()
  {
    return (filterInfoList_.size () > 0);
  }

  /**
    * Returns all the filter info defined on this object.
    * 
    * @return an array of FilterInfo objects.
    */
  public FilterInfo [] getFilterInfoList ()
  {
    // With no filters the shared empty array is returned; callers must not rely on getting a fresh
    // array.
    if (filterInfoList_.size () == 0)
    {
      // Always return a list so we
      // can avoid a lot of null
      // checking in the core.
      return emptyList_;
    }
    return (FilterInfo []) filterInfoList_.toArray (new FilterInfo [filterInfoList_.size ()]);
  }

  /**
    * Returns all sub datasets
    * @return an array of SubDatasetDescriptor objects
    */
  public SubDatasetDescriptor [] getSubDatasetList ()
  {
    return (SubDatasetDescriptor []) subDatasets_
          .toArray (new SubDatasetDescriptor [subDatasets_.size ()]);
  }

  /**
    * Get the cardinality of the dataset
    * (number of axes)
    */
  public int getCardinality ()
  {
    // Cardinality is simply the axis count, ranging from 0 to MAX_CARDINALITY when axes are added
    // through addAxis.
    return axes_.size ();
  }

  /**
    * Returns an iterator on all the axes defined on this
    * object.
    *
    * @return an iterator on AnalysisAxis objects.
    */
  public Iterator getAxisIterator ()
  {
    return axes_.iterator ();
  }

  /**
     * Returns an iterator on all subdatasets
     * @return iterator on subdatasets
     */
  public Iterator getSubDatasetIterator ()
  {
    return subDatasets_.iterator ();
  }

  /**
    * Returns an iterator on all the value groups defined on this object.
    *
    * @return an iterator on MeasureValuesGroup objects.
    */
  public Iterator getValueGroupIterator ()
  {
    return valueGroups_.iterator ();
  }

  /**
    * Returns an iterator on all the sort info defined on this object.
    *
    * @return an iterator on SortInfo objects.
    */
  public Iterator getSortInfoListIterator ()
  {
    return sortInfoList_.iterator ();
  }

  /**
    * Returns an iterator of FilterInfo or an empty iterator
    * if no filter info is defined.
    *
    * @return an iterator on FilterInfo objects.
    */
  public Iterator getFilterInfoListIterator ()
  {
    return filterInfoList_.iterator ();
  }

  /**
    * Converts this descriptor to a dataset adapter.
    */
  public DatasetAdapter getDatasetAdapter ()
  {
    // Axes, value groups and subdatasets are converted; sort and filter infos are not carried into
    // the adapter.
    DatasetAdapter dsAdapter = new DatasetAdapter ();

    // First we build the list of the axes.
    AnalysisAxis [] axeList = getAxisList ();
    AnalysisAxisAdapter [] axisAdapters = new AnalysisAxisAdapter [axeList.length];
    for (int i = 0; i < axisAdapters.length; i++)
    {
      axisAdapters [i] = axeList [i].getAxisAdapter ();
    }
    dsAdapter.setAxisList (axisAdapters);

    // Do the same for the value groups
    MeasureValuesGroup [] valueGroupList = getValueGroupList ();
    MeasureValuesGroupAdapter [] valueGroupAdapters = new MeasureValuesGroupAdapter [valueGroupList.length];
    for (int i = 0; i < valueGroupAdapters.length; i++)
    {
      valueGroupAdapters [i] = valueGroupList [i].getValueGroupAdapter ();
    }
    dsAdapter.setValueGroups (valueGroupAdapters);

    // Handle sub datasets
    SubDatasetDescriptor [] subDatasetList = getSubDatasetList ();
    SubDatasetAdapter [] subDatasetAdapters = new SubDatasetAdapter [subDatasetList.length];
    for (int i = 0; i < subDatasetAdapters.length; i++)
    {
      // The subdataset adapters receive the parent adapter. At that point its axes and value
      // groups are already set, so those two steps must stay ahead of this one.
      subDatasetAdapters [i] = subDatasetList [i]
            .getSubDatasetAdapter (dsAdapter);
    }
    dsAdapter.setSubDatasets (subDatasetAdapters);

    return dsAdapter;
  }

  /**
    * Utility method to copy the content of an existing data set
    * in a new data set.
    * 
    * @param aDataset The dataset to copy in the new one.
    * @param newDataset The new Dataset in which to store the copy.
    */
  static void copyInstance (final DatasetDescriptor aDataset,
        final DatasetDescriptor newDataset)
  {
    // Axes, value groups and subdatasets are rebuilt with newInstance. Sort and filter infos are
    // added by reference, so the copy and the original share those objects.
    Iterator iter = null;

    // Create a new instance of the axes in this data set.
    iter = aDataset.getAxisIterator ();
    while (iter.hasNext ())
    {
      // Goes through addAxis, so the cardinality limit applies here and back links are set on the
      // new axes.
      newDataset.addAxis (AnalysisAxis.newInstance ((AnalysisAxis) iter.next ()));
    }

    // Do the same for the value groups
    iter = aDataset.getValueGroupIterator ();
    while (iter.hasNext ())
    {
      newDataset.addValueGroup (MeasureValuesGroup.newInstance ((MeasureValuesGroup) iter
            .next ()));
    }

    // Do the same for the subdatasets
    iter = aDataset.getSubDatasetIterator ();
    while (iter.hasNext ())
    {
      newDataset.addSubDataset (SubDatasetDescriptor
            .newInstance ((SubDatasetDescriptor) iter.next ()));
    }

    // Copy the sorts
    iter = aDataset.getSortInfoListIterator ();
    while (iter.hasNext ())
    {
      // The existing sort info instance is shared.
      newDataset.addSortInfo ((SortInfo) iter.next ());
    }

    // Copy the filters.
    iter = aDataset.getFilterInfoListIterator ();
    while (iter.hasNext ())
    {
      // The existing filter info instance is shared.
      newDataset.addFilterInfo ((FilterInfo) iter.next ());
    }
  }

  /**
    * Creates a distinct copy of the specified data set. It
    * can then be modified separately from the original.
    * 
    * @param aDataset The dataset to copy
    * @return The new instance of the data set.
    */
  public static DatasetDescriptor newInstance (final DatasetDescriptor aDataset)
  {
    // The data descriptor reference is not copied; the new dataset starts with none.
    DatasetDescriptor newDataset = new DatasetDescriptor ();

    copyInstance (aDataset, newDataset);
    
    return newDataset;
  }

  /**
   * Compares all five lists in order, element by element, and logs the first one that differs. The
   * data descriptor is not compared.
   */
  public boolean equals (final Object oThat)
  {
    if ( this == oThat )
    {
      return true;
    }
    if ( !(oThat instanceof DatasetDescriptor) )
    {
      return false;
    }
    DatasetDescriptor that = (DatasetDescriptor) oThat;

    if (!Arrays.equals (getAxisList (), that.getAxisList ()))
    {
      if (LOGGER.isDebugEnabled ())
      {
        LOGGER.debug ("AxisList not equal");
      }
      return false;
    }
    if (!Arrays.equals (getValueGroupList (), that.getValueGroupList ()))
    {
      if (LOGGER.isDebugEnabled ())
      {
        LOGGER.debug ("ValueGroup not equal");
      }
      return false;
    }
    if (!Arrays.equals (getSubDatasetList (), that.getSubDatasetList ()))
    {
      if (LOGGER.isDebugEnabled ())
      {
        LOGGER.debug ("SubDatasetDescriptor not equal");
      }
      return false;
    }
    if (!Arrays.equals (getSortInfoList (), that.getSortInfoList ()))
    {
      if (LOGGER.isDebugEnabled ())
      {
        LOGGER.debug ("SortInfoList not equal");
      }
      return false;
    }
    if (!Arrays.equals (getFilterInfoList (), that.getFilterInfoList ()))
    {
      if (LOGGER.isDebugEnabled ())
      {
        LOGGER.debug ("FilterInfoList not equal");
      }
      return false;
    }
    return true;
  }

  /**
   * Hashes the same five lists that equals compares, so equal descriptors give equal hashes.
   */
  public int hashCode ()
  {
    int result = 23;
    result = HashCodeHelper.hash (result, getAxisList ());
    result = HashCodeHelper.hash (result, getValueGroupList ());
    result = HashCodeHelper.hash (result, getSubDatasetList ());
    result = HashCodeHelper.hash (result, getSortInfoList ());
    result = HashCodeHelper.hash (result, getFilterInfoList ());
    return result;
  }
  
  /**
    * Return all data containers on this dataset
    * @return ArrayList of DataContainerDescriptor
    */
  public ArrayList getAllDataContainers()
  {
    // Only axis and value-group containers are collected; subdatasets, sorts and filters add
    // nothing. Duplicates are kept.
    ArrayList al = new ArrayList();
    // Add all the values on the axis to the list.
    Iterator iter = getAxisIterator();
    while (iter.hasNext())
    {
      al.addAll(((AnalysisAxis)iter.next()).getAllDataContainers());
    }
    // Do the same for the value groups.
    iter = getValueGroupIterator();
    while (iter.hasNext())
    {
      al.addAll(((MeasureValuesGroup)iter.next()).getAllDataContainers());
    }
    return al;
  }

  /**
     * Find the index of the axis that contains the specified DimensionLabels.
     * 
     * @param dl
     *           The DimensionLabels to look for.
     */
  public int getAxisIndex (final DimensionLabels dl)
  {
    // Returns the position of the first axis containing dl, or -1 when no axis does.
    Iterator iter = axes_.iterator ();

    int i = 0;
    while (iter.hasNext ())
    {
      // If the DimensionLabels object is in the axis,
      // then it's a match.
      int j = ((AnalysisAxis) iter.next ()).getDimensionLabelsIndex (dl);
      if (j != -1)
      {
        return i;
      }
      i++;
    }
    return -1;
  }

  /**
    * Find the index of the measures group that contains the specified MeasureValues
    *
    * @param mv The MeasureValues to look for
    */
  public int getMeasureGroupIndex (final MeasureValues mv)
  {
    // Returns the position of the first value group containing mv, or -1 when none does.
    Iterator iter = valueGroups_.iterator ();

    int i = 0;
    while (iter.hasNext ())
    {
      // If the MeasureValues object is in the group
      // then it's a match.
      int j = ((MeasureValuesGroup) iter.next ()).getMeasureValuesIndex (mv);
      if (j != -1)
      {
        return i;
      }
      i++;
    }
    return -1;
  }

  /**
    * Determines if this dataset's shape is a subset of the shape of the specified
    * data set. A dataset shape is defined by the number of axes of this chart,
    * plus the number of value groups it has.
    * 
    * @param containerDescriptor
    *           the DatasetDescriptor of the parent object.
    * @return true if this dataset shape is a subset of the shape of the
    *         containerDescriptor.
    */
  public boolean subsetOf (DatasetDescriptor containerDescriptor)
  {
    // If we have more value groups to create than our parent,
    // then it's obviously false.
    if (valueGroups_.size () > containerDescriptor.valueGroups_.size ())
    {
      // This check must run first: the loop below calls next() on the container's iterator once
      // per own group, so it would run out of elements if this side had more groups.
      return false;
    }

    // The simple check of equivalence is not good enough.
    // What matters is if the data containers of each value group
    // are a subset of those of the parent's corresponding value group.
    Iterator vGroupIter = valueGroups_.iterator ();
    // Groups are paired by position, so the first group is compared with the container's first
    // group, and so on. Container groups with no partner are ignored.
    Iterator containerGroupIter = containerDescriptor.valueGroups_.iterator ();

    MeasureValuesGroup mvg, containerMvg;
    while (vGroupIter.hasNext ())
    {
      mvg = (MeasureValuesGroup) vGroupIter.next ();
      containerMvg = (MeasureValuesGroup) containerGroupIter.next ();
      if (!containerMvg.getAllDataContainers ().containsAll (
              mvg.getAllDataContainers ()))
      {
        return false;
      }
    }

    // The number of axes must match.
    if (axes_.size () != containerDescriptor.axes_.size ())
    {
      // Axes must match exactly in number, so the paired walk below cannot run past the end of
      // either list.
      return false;
    }

    // Every single datacontainer we have must be found in
    // the corresponding axis of the container.
    Iterator vAxisIter = axes_.iterator ();
    Iterator containerAxisIter = containerDescriptor.axes_.iterator ();

    AnalysisAxis aa, containerAa;
    while (vAxisIter.hasNext ())
    {
      aa = (AnalysisAxis) vAxisIter.next ();
      containerAa = (AnalysisAxis) containerAxisIter.next ();
      if (!containerAa.getAllDataContainers ().containsAll (
              aa.getAllDataContainers ()))
      {
        return false;
      }
    }
    return true;
  }

  /**
    * Sets the Data Descriptor that will be used
    * to fill the container described by this descriptor
    */
  void setDataDescriptor (DataDescriptor dd)
  {
    dataDescriptor_ = dd;
  }

  /**
    * Returns the Data Descriptor that will be used
    * to fill the container described by this descriptor
    */
  DataDescriptor getDataDescriptor ()
  {
    return dataDescriptor_;
  }

  public String toString ()
  {
    StringBuffer buffer = new StringBuffer ();
    buffer.append ("DatasetDescriptor[");
    buffer.append ("axes_ = ").append (axes_);
    buffer.append (", valueGroups_ = ").append (valueGroups_);
    buffer.append (", sortInfoList_ = ").append (sortInfoList_);
    buffer.append (", filterInfoList_ = ").append (filterInfoList_);
    buffer.append (", subDatasets_ = ").append (subDatasets_);
    buffer.append ("]");
    return buffer.toString ();
  }
  
  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, so a failure here shows up as an error
   * during class initialization of the logger field.
   */
  static Class loadClass (String className)
  {
    try
    {
      return Class.forName (className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError (e.getMessage ());
    }
  }
  /**
   * Filled lazily by the LOGGER initializer on first use and reused afterwards.
   */
  static Class datasetDescriptorClass;
}

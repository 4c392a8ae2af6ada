/*
 * Keeps an ordered list of dimension labels and an ordered list of grouping dimensions, tells an
 * optional dataset's data descriptor when labels are added or removed, and converts the axis to
 * and from XML. Labels are written to XML as uid references and resolved through a
 * SerializationHelper on reading, while grouping dimensions are written and rebuilt as nested XML
 * elements. getAxisAdapter turns both lists into adapter arrays in the same order. Equality and
 * hashing use the two lists in order and ignore the dataset.
 */
package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.AnalysisAxisAdapter;
import com.torvevia.visualization.dataexchange.data.DimensionLabelsAdapter;
import com.torvevia.visualization.dataexchange.data.GroupingDimensionAdapter;
import com.torvevia.visualization.dataexchange.definition.generated.XMLAnalysisAxis;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDimensionLabelsRef;
import com.torvevia.visualization.dataexchange.definition.generated.XMLGroupingDimension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * The AnalysisAxis class represents an axis. An axis holds a list of
 * DimensionLabels and a list of GroupingDimension objects.
 */
public class AnalysisAxis implements IXMLDelegator
{
    private static final ILogger LOGGER = LoggerManager.getLogger(AnalysisAxis.class);
    
    /**
     * Insertion order is kept, and it is the order used by the getters, the adapter, the XML
     * output and getDimensionLabelsIndex.
     */
    private ArrayList dimensionLabelsList_ = new ArrayList();
    private ArrayList groupingDimensionList_ = new ArrayList();
    /**
     * Owning descriptor, null until setDataset is called; while it and its data descriptor are
     * set, label additions and removals are forwarded to that data descriptor.
     */
    private DatasetDescriptor dataset_;

    public AnalysisAxis()
    {
    }

    /**
     * Each label is looked up in sh by the uid in its reference rather than constructed, so it is
     * the same object as elsewhere in the deserialized model, while each grouping dimension is
     * built anew from its XML element; dataset_ is still null here, so no descriptor is notified.
     */
    protected AnalysisAxis(XMLAnalysisAxis xmlAxis, SerializationHelper sh)
    {
        this();
        Iterator iter = xmlAxis.m_list_dimensionLabelsRef.iterator();
        while (iter.hasNext())
        {
            XMLDimensionLabelsRef dimRef = (XMLDimensionLabelsRef) iter.next();
            dimensionLabelsList_.add((DimensionLabels) sh.getObjectFromSerialUid(dimRef.m_a_dataContainerId.id));
        }
        
        iter = xmlAxis.m_list_groupingDimension.iterator();
        while (iter.hasNext())
        {
            XMLGroupingDimension group = (XMLGroupingDimension) iter.next();
            groupingDimensionList_.add(new GroupingDimension(group, sh));            
        }
    }

    
    /**
     * Every current label is reported as removed before dataset_ is cleared, because once dataset_
     * is null notifyRemoved does nothing.
     */
    public void clear()
    {
        Iterator iter = getDimensionLabelsIterator();
        while (iter.hasNext())
            notifyRemoved((DimensionLabels) iter.next());
            
        iter = getGroupingDimensionIterator();
            
        dimensionLabelsList_.clear();
        groupingDimensionList_.clear();
        dataset_ = null;
    }
    
    /**
     * 
     * @param aLabel A DimensionLabels object to add to the axis display.
     */
    public void addDimensionLabels(DimensionLabels aLabel)
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Adding to current:"+ this+ " dl:"+aLabel);
        }
        dimensionLabelsList_.add(aLabel);
        // The dataset or its data descriptor may be null, in which case the label is only kept
        // locally; the list accepts duplicates.
        if (dataset_!=null && dataset_.getDataDescriptor()!=null)
        {
            dataset_.getDataDescriptor().addDataContainer(aLabel);
        }
    }

    private void notifyRemoved(DimensionLabels aLabel)
    {
                
        if (dataset_!=null && dataset_.getDataDescriptor()!=null)
        {
            dataset_.getDataDescriptor().notifyRemoveDataContainer(aLabel);
        }

    }
    
    /**
     * Removes one dimension from this axis.
     * @param aLabel the dimension to be removed
     */
    public void removeDimensionLabels(DimensionLabels aLabel)
    {
        
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Removing from current:"+ this+ " dl:"+aLabel);
        }
        // ArrayList.remove drops only the first element equal to aLabel, and the descriptor is
        // notified whether or not anything was removed.
        dimensionLabelsList_.remove(aLabel);

        notifyRemoved(aLabel);
        
    }
    
    /**
     * 
     * @param groupingDimension A GroupingDimension object to add to the axis.
     */
    public void addGroupingDimension(GroupingDimension groupingDimension)
    {
        // Grouping dimensions are not reported to the data descriptor, unlike labels.
        groupingDimensionList_.add(groupingDimension);      
    }
    
    /**
     * 
     * @param groupingDimension A GroupingDimension object to remove.
     */
    public void removeGroupingDimension(GroupingDimension groupingDimension)
    {
        groupingDimensionList_.remove(groupingDimension);
        
    }

    /**
     * Returns the list of DimensionLabels objects in this axis.
     * @return An array of DimensionLabels.
     */
    public DimensionLabels[] getDimensionLabelsList()
    {
        // A new array is returned on each call, so changing its slots does not change the axis,
        // though the elements are the same objects.
        return (DimensionLabels[]) dimensionLabelsList_
                .toArray(new DimensionLabels[0]);
    }
    
    /**
     * Returns the list of GroupingDimension objects in this axis.
     * @return An array of GroupingDimension objects.
     */
    public GroupingDimension[] getGroupingDimensionList()
    {
        return (GroupingDimension[]) groupingDimensionList_
                .toArray(new GroupingDimension[0]);
    }
    

    /**
     * Builds one label adapter per label and one calculation adapter per grouping dimension, each
     * in list order; an axis with empty lists yields two empty arrays.
     */
    protected AnalysisAxisAdapter getAxisAdapter()
    {
        DimensionLabels[] labelList = getDimensionLabelsList();
        DimensionLabelsAdapter[] labelAdapters = new DimensionLabelsAdapter[labelList.length];
        for (int i=0; i < labelAdapters.length; i++)
        {
            labelAdapters[i] = labelList[i].getLabelAdapter();
        }
        GroupingDimension[] groupingList = getGroupingDimensionList();
        GroupingDimensionAdapter[] groupingAdapters = new GroupingDimensionAdapter[groupingList.length];
        for (int i=0; i < groupingAdapters.length; i++)
        {
            groupingAdapters[i] = groupingList[i].getCalculationAdapter();
        }
            
        return new AnalysisAxisAdapter(labelAdapters, groupingAdapters);
    }

    /**
     * Gets the DatasetDescriptor to which this AnalysisAxis belongs.
     * 
     * @return the DatasetDescriptor
     */
    public DatasetDescriptor getDataset()
    {
        return dataset_;
    }
    
    /**
     * 
     * @param aDataset the DatasetDescriptor to set
     */
    public void setDataset(DatasetDescriptor aDataset)
    {
        dataset_ = aDataset;
    }



    private Iterator getDimensionLabelsIterator()
    {
        return dimensionLabelsList_.iterator();
    }
    
    private Iterator getGroupingDimensionIterator()
    {
        return groupingDimensionList_.iterator();
    }


    /**
     * Create a new instance of AnalysisAxis from an other instance
     * 
     * @param axis
     * @return a new instance
     */
    protected static AnalysisAxis newInstance(AnalysisAxis axis)
    {
        // The new axis shares the same label and grouping objects, not copies; its dataset_ is
        // null, so addDimensionLabels registers nothing with a data descriptor, and the dataset is
        // not carried over.
        AnalysisAxis newAxis = new AnalysisAxis();

        Iterator iter = axis.getDimensionLabelsIterator();
        while (iter.hasNext())
        {
            newAxis.addDimensionLabels((DimensionLabels) iter.next());
        }
        
        iter = axis.getGroupingDimensionIterator();
        while (iter.hasNext())
        {
            newAxis.addGroupingDimension((GroupingDimension) iter.next());
        }
        return newAxis;
    }
    
    /* (non-Javadoc)
     * @see com.torvevia.visualization.common.internal.IXMLDelegator#getXMLDelegate()
     */
    public Object getXMLDelegate()
    {
        XMLAnalysisAxis xmlAxis = new XMLAnalysisAxis();
        Iterator iter = getDimensionLabelsIterator();        
        while (iter.hasNext())
        {
            XMLDimensionLabelsRef aRef = new XMLDimensionLabelsRef();
            // Only the label's uid is written; reading it back depends on sh resolving that uid to
            // a registered object.
            aRef.m_a_dataContainerId.id = ((DimensionLabels) iter.next()).getUid();
            xmlAxis.m_list_dimensionLabelsRef.add(aRef);
        }
        
        iter = getGroupingDimensionIterator();
        while (iter.hasNext())
        {
            // Each grouping dimension produces its own XML element, which the XML constructor
            // reads back as XMLGroupingDimension.
            xmlAxis.m_list_groupingDimension.add((XMLGroupingDimension) ((GroupingDimension) iter.next()).getXMLDelegate());
        }
                
        return xmlAxis;
    }

    public boolean equals(Object oThat)
    {
        if (this == oThat) return true;
        if (!(oThat instanceof AnalysisAxis)) return false;
        AnalysisAxis that = (AnalysisAxis) oThat;
        // Order matters: an axis with labels A, B is not equal to one with B, A.
        return Arrays.equals(this.getDimensionLabelsList(), that.getDimensionLabelsList()) && Arrays.equals(this.getGroupingDimensionList(), that.getGroupingDimensionList());
    }

    public int hashCode()
    {
        int result = 23;
        result = HashCodeHelper.hash(result, this.getDimensionLabelsList());
        result = HashCodeHelper.hash(result, this.getGroupingDimensionList());
        return result;
    }
    
    /**
     * Returns a fresh list holding only the labels; grouping dimensions are not included.
     */
    Collection getAllDataContainers()
    {
        ArrayList al = new ArrayList();
        al.addAll(dimensionLabelsList_);
        return al;
    }

    /**
     * Attempts to find a DimensionLabel in this axis.
     * @param dl : the dimensionLabels we are looking for.
     * @return : the index of the position in the list dimensionLabelsList_. Returns
     * -1 if not found.
     */
    public int getDimensionLabelsIndex(DimensionLabels dl)
    {
        // Matching uses equals, so the result is the first label equal to dl, not necessarily the
        // same instance; for labels [A, B, C] and dl equal to B it returns 1.
        Iterator iter = dimensionLabelsList_.iterator();
        int i = 0;
        while (iter.hasNext())
        {
            DimensionLabels aDl = (DimensionLabels) iter.next();
            if (aDl.equals(dl))
            {
                return i;
            }
            i++;                        
        }
        return -1;
    }
    
    public String toString()
    {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("AnalysisAxis[");
    		buffer.append(", dimensionLabelsList_ = ").append(dimensionLabelsList_);
    		buffer.append(", groupingDimensionList_ = ").append(groupingDimensionList_);
    	buffer.append("]");
    	return buffer.toString();
    }

}

package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.CalculationAdapter;
import com.torvevia.visualization.dataexchange.data.MeasureValuesAdapter;
import com.torvevia.visualization.dataexchange.data.MeasureValuesGroupAdapter;
import com.torvevia.visualization.dataexchange.definition.generated.XMLCalculation;
import com.torvevia.visualization.dataexchange.definition.generated.XMLMeasureValuesGroup;
import com.torvevia.visualization.dataexchange.definition.generated.XMLMeasureValuesRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class represents a set of measure values relative to a DataDescriptor.
 * Wrapper for the reccurrence on measure : measures can be grouped with calculations.
 * This class maps to the XMLMeasureValuesGroup defined in the schema
 */
public class MeasureValuesGroup implements IXMLDelegator
{
	private static final ILogger LOGGER = LoggerManager
			.getLogger(MeasureValuesGroup.class.getName());

	/**
	 * Name given to a group by default
	 */
	public static final String DEFAULT_GROUPNAME = "Default";
	
	private String groupName_ = DEFAULT_GROUPNAME;
	/**
	 * @exclude
	 */
	private ArrayList valueList_ = new ArrayList();
	/**
	 * @exclude
	 */
	private ArrayList calculationList_ = new ArrayList();
	/**
	 * @exclude
	 */
	private DatasetDescriptor dataset_;

	/**
	 * Creates a measure group
	 */
	public MeasureValuesGroup()
	{
		super();
	}

	/**
	 * @exclude
	 * For XML Deserialization only
	 */
	protected MeasureValuesGroup(XMLMeasureValuesGroup xmlGroup, SerializationHelper sh)
	{
		this();
		groupName_ = xmlGroup.m_a_groupName;

		Iterator iter = xmlGroup.m_list_measureValuesRef.iterator();
		while (iter.hasNext())
		{
			XMLMeasureValuesRef mesRef = (XMLMeasureValuesRef) iter.next();
			// Measures are resolved by serial uid, so each referenced MeasureValues must already
			// be registered in the helper when the group is read.
			MeasureValues mv = (MeasureValues) sh.getObjectFromSerialUid(mesRef.m_a_dataContainerId.id);
			valueList_.add(mv);
		}

		iter = xmlGroup.m_list_calculation.iterator();
		while (iter.hasNext())
		{
			XMLCalculation xmlCalc = (XMLCalculation) iter.next();
			calculationList_.add(new Calculation(xmlCalc,sh));
		}
	}

	/**
	 * Clears the MeasureValuesGroup
	 *
	 */
	public void clear()
	{
		// Listeners are notified for every measure before the list is emptied; after the clear
		// below, the removed values can no longer be reached for notification.
		Iterator iter = getMeasureValuesIterator();

		while (iter.hasNext())
		{
			notifyRemoved((MeasureValues)iter.next());
		}

		iter = getCalculationIterator();

		valueList_.clear();
		calculationList_.clear();

		// Dropping the dataset last means later adds and removes no longer reach any data
		// descriptor until setDataset is called again.
		dataset_ = null;
	}

	/**
	 * Adds a measureValues to this group of measures
	 * @param aValue
	 */
    public void addMeasureValues(MeasureValues aValue)
	{
	    if (LOGGER.isDebugEnabled())
	    {
	        LOGGER.debug("Adding to current:"+this + " mv:" + aValue);           
	    }
		valueList_.add(aValue);
		// The new measure is registered with the data descriptor only when this group is attached
		// to a dataset that has one. Measures added before attachment are not registered by this
		// method.
		if (dataset_ != null && dataset_.getDataDescriptor() != null)
			dataset_.getDataDescriptor().addDataContainer(aValue);
	}
	
	private void notifyRemoved(MeasureValues measureValues)
	{
		// With no dataset or data descriptor attached, a removal only changes the local list.
		if (dataset_ != null && dataset_.getDataDescriptor() != null)
			dataset_.getDataDescriptor().notifyRemoveDataContainer(measureValues);
	}

    /**
     * Remove a MeasureValues from the current group.
     * @param measureValues    
     */
    public void removeMeasureValues(MeasureValues measureValues)
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Removing to current:"+this + " mv:" + measureValues);
        }

        // List.remove drops only the first equal entry, yet the descriptor is notified even if the
        // value was not in the list.
        valueList_.remove(measureValues);
    	notifyRemoved(measureValues);
    }
    
	/**
	 * Adds a calculation to this group of measures
	 * @param aCalc
	 */
	public void addCalculation(Calculation aCalc)
	{
		calculationList_.add(aCalc);
	}
	
    /**
     * Remove a calculation to this group of measures
     * @param aCalc
     */
    public void removeCalculation(Calculation aCalc)
    {
        // Calculations are kept only locally; no descriptor is told about them.
        calculationList_.remove(aCalc);
    }

	/**
	 * Gets the array of measure values
	 * @return the array of measure values
	 */
	public MeasureValues[] getMeasureValuesList()
	{
		return (MeasureValues[]) valueList_.toArray(new MeasureValues[0]); 
	}

	/**
	 * Gets the array of calculations
	 * @return the array of calculations
	 */
	public Calculation[] getCalculationList()
	{
		return (Calculation[]) calculationList_.toArray(new Calculation[0]); 
	}

	/**
	 * Gets the group name
	 * @return the group name
	 */
	public String getGroupName()
	{
		return groupName_;
	}
	
	public void setGroupName(String groupName)
	{
	    groupName_ = groupName;
	}

	/**
	 * @exclude
	 */
	public DatasetDescriptor getDataset()
	{
		return dataset_;
	}

	/**
	 * @exclude
	 */
	public void setDataset(DatasetDescriptor aDataset)
	{
		dataset_ = aDataset;	
	}


	/**
	 * @exclude
	 * Gives the MeasuresGroupAdapter for this group
	 * @return the MeasuresGroupAdapter for this group
	 */
	protected MeasureValuesGroupAdapter getValueGroupAdapter()
	{
		MeasureValues [] valueList = getMeasureValuesList();
		MeasureValuesAdapter [] valueAdapters = new MeasureValuesAdapter[valueList.length];
		for (int i = 0; i < valueAdapters.length; i++)
			valueAdapters[i] = valueList[i].getValueAdapter();

		Calculation [] calculations = getCalculationList();
		CalculationAdapter [] calculationAdapters = new CalculationAdapter[calculations.length];
		for (int i = 0; i < calculationAdapters.length; i++)
			calculationAdapters[i] = calculations[i].getCalculationAdapter();

		return  new MeasureValuesGroupAdapter(valueAdapters, calculationAdapters);
	}

	/**
	 * Gets an iterator over the measure values
	 * @return an iterator over the measure values
	 */
	public Iterator getMeasureValuesIterator()
	{
		return valueList_.iterator();
	}

	/**
	 * Gets an iterator over the calculations
	 * @return an iterator over the calculations
	 */
	public Iterator getCalculationIterator()
	{
		return calculationList_.iterator();	
	}

	/**
	 * @exclude
	 * @param group
	 * @return a new instance of a MeasureValuesGroup
	 */
	protected static MeasureValuesGroup newInstance(MeasureValuesGroup group)
	{
		// The copy has no dataset, so addMeasureValues below registers nothing with any
		// descriptor. The measures and calculations are shared with the source group, not copied.
		MeasureValuesGroup newValueGroup = new MeasureValuesGroup();
		newValueGroup.setGroupName(group.getGroupName());

		Iterator iter = group.getMeasureValuesIterator();
		while (iter.hasNext())
			newValueGroup.addMeasureValues((MeasureValues)iter.next());

		iter = group.getCalculationIterator();
		while (iter.hasNext())
			newValueGroup.addCalculation((Calculation)iter.next());

		return newValueGroup;
	}

	/**
	 * @exclude
	 * Returns an XMLMeasureValuesGroup to be serialized
	 * @return an XMLMeasureValuesGroup to be serialized
	 */
	public Object getXMLDelegate()
	{
		XMLMeasureValuesGroup xmlGroup = new XMLMeasureValuesGroup();

		xmlGroup.m_a_groupName = groupName_;

		Iterator iter = getMeasureValuesIterator();
		while (iter.hasNext()) {
			XMLMeasureValuesRef aRef = new XMLMeasureValuesRef();
			// As with grouping labels, only the uid is written, so the measure itself must be
			// serialized elsewhere for the reference to resolve on load.
			aRef.m_a_dataContainerId.id = ((MeasureValues)iter.next()).getUid();
			xmlGroup.m_list_measureValuesRef.add(aRef);
		}
		iter = getCalculationIterator();
		while (iter.hasNext())
		{
			xmlGroup.m_list_calculation.add(((Calculation)iter.next()).getXMLDelegate());
		}
		return xmlGroup;
	}

    /** @inheritDoc */
	public boolean equals(Object oThat)
	{
		// Check obvious and trivial cases first
		if (this == oThat)
		{
			return true;
		}
		if (!(oThat instanceof MeasureValuesGroup))
		{
			return false;
		}

		final MeasureValuesGroup that = (MeasureValuesGroup) oThat;
		// The group name and dataset are ignored, so groups that differ only in name are equal;
		// order of measures and calculations matters.
		return ( Arrays.equals(this.getMeasureValuesList(), that.getMeasureValuesList()) &&
				 Arrays.equals(this.getCalculationList(), that.getCalculationList()) );

	}

    /** @inheritDoc */
	public int hashCode()
	{
		int result = 23;
		// This hashes the same two arrays that equals compares, keeping the two consistent.
		result = HashCodeHelper.hash( result, getMeasureValuesList() );
		result = HashCodeHelper.hash( result, getCalculationList() );

		return result;
	}

    /**
     * @exclude
     */
    Collection getAllDataContainers()
    {
    	// This returns the live backing list, not a copy, so changes through it bypass descriptor
    	// notification.
    	return valueList_;
    }

	public int getMeasureValuesIndex(MeasureValues mv)
	{
		// Returns -1 when the measure is absent; lookup uses equals, so an equal but distinct
		// instance matches.
		return valueList_.indexOf(mv);		
	}
	
    /** @inheritDoc */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("MeasureValuesGroup[");
		buffer.append("calculationList_").append(" = ").append(calculationList_);
		buffer.append(", groupName_").append(" = ").append(groupName_);
		buffer.append(", valueList_").append(" = ").append(valueList_);
		buffer.append("]");
		return buffer.toString();
	}
}

/*
 * Extends a dataset with a link to the dataset it depends on and an array of label values, and
 * converts it to and from its generated XML form. The XML constructor copies the label list into
 * an int array. getXMLDelegate builds an XMLSubDatasetAdapter from the axis and value-group lists
 * of the parent's XML object and writes the label values back as Integers. The dependent dataset
 * comes from the first constructor or setDependentDataset, and getXMLDelegate does not write it.
 */
package com.torvevia.visualization.dataexchange.data;

import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.generated.XMLDatasetAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLSubDatasetAdapter;

import java.util.Iterator;

public class SubDatasetAdapter extends DatasetAdapter
{
	private DatasetAdapter dependentDataset;
	/**
	 * Filled only by the XML constructor or by setDependentLabelValues; the first constructor
	 * leaves it null, and getXMLDelegate then writes no label values.
	 */
	private int []  dependentLabelValues;

	public SubDatasetAdapter (DatasetAdapter masterDataset, 
						 AnalysisAxisAdapter [] axes,
						 MeasureValuesGroupAdapter[] valueGroups,
						 DatasetAdapter [] subDatasets)
	{
		super (axes, valueGroups, subDatasets);
		this.dependentDataset = masterDataset;
	}
	
	public SubDatasetAdapter (XMLSubDatasetAdapter adapter, SerializationHelper sh)
	{
		super (adapter, sh);
		
		// Sized from the list first, then filled in list order; an entry that is not an Integer
		// fails the cast.
		dependentLabelValues = new int [adapter.m_list_dependentLabelValues.size()];
        Iterator iter = adapter.m_list_dependentLabelValues.iterator();
        int i = 0; 
        while (iter.hasNext()) {
        	dependentLabelValues [i++] = ((Integer) iter.next()).intValue();
        } 
        
	}
	
	void setDependentDataset(DatasetAdapter dataset)
	{
		this.dependentDataset = dataset;
	}
	
	public int [] getDependentLabelValues()
	{
		
		return this.dependentLabelValues;
	}
	
	/**
	 * Keeps the caller's array itself, so later changes to it show up in the next getXMLDelegate
	 * output.
	 */
	public void setDependentLabelValues (int [] dependentLabelValues)
	{
		
			this.dependentLabelValues = dependentLabelValues;
	}
	
	public DatasetAdapter getDependentDataset()
	{
		return dependentDataset;
	}
		
	public Object getXMLDelegate()
	{
		
		XMLSubDatasetAdapter xmlSub = new XMLSubDatasetAdapter();
		
		XMLDatasetAdapter xmlDataset = (XMLDatasetAdapter) super.getXMLDelegate();
	
		xmlSub.m_list_analysisAxisListAdapter = xmlDataset.m_list_analysisAxisListAdapter;
		xmlSub.m_list_measureValuesGroupListAdapter =  xmlDataset.m_list_measureValuesGroupListAdapter;
		
		// Writes no label values when they were never set, as with the first
		// constructor.
		for (int i=0; dependentLabelValues != null && i < dependentLabelValues.length; i++) {
			xmlSub.m_list_dependentLabelValues.add (new Integer (dependentLabelValues [i]));
		}
		
		return xmlSub;
	}
}

/*
 * Describes a dataset that hangs off one data container of another dataset and keeps that
 * container and a label-values formula on top of the base descriptor state. The XML constructor
 * builds the base part first and then resolves the container from its serialized UID;
 * getXMLDelegate does the reverse by writing the UID and the formula. The parent dataset is only
 * set through setDependentDataset, and no method shown here serializes or copies it. newInstance
 * and getSubDatasetAdapter both build on state that the base class holds.
 */
package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.DatasetAdapter;
import com.torvevia.visualization.dataexchange.data.SubDatasetAdapter;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.generated.XMLSubDatasetDescriptor;

/**
 * Define a dataset that depends on a data container of another dataset.
 * 
 */
public class SubDatasetDescriptor extends DatasetDescriptor {
	private final static ILogger LOGGER = LoggerManager
			.getLogger(SubDatasetDescriptor.class.getName());

	private DatasetDescriptor dependentDataset;
	private DataContainer dependentDataContainer;
	private String dependentLabelValuesFormula;

	/**
	 * Constructor
	 * 
	 * @param dependentDataContainer
	 *            the dependent data container
	 * @param dependentLabelValuesFormula
	 *            the dependent label values formula
	 */
	public SubDatasetDescriptor(DataContainer dependentDataContainer,
			String dependentLabelValuesFormula) {
		this.dependentDataContainer = dependentDataContainer;
		this.dependentLabelValuesFormula = dependentLabelValuesFormula;
	}

	/**
	 * Constructor from XMLDelegate
	 * 
	 * @param xmlDataset
	 *            XML delegate
	 * @param sh
	 *            ID resolver
	 */
	protected SubDatasetDescriptor(final XMLSubDatasetDescriptor xmlDataset,
			SerializationHelper sh) {
		// Must come first under Java rules, so the base lists are filled before the dependent
		// container is looked up.
		super(xmlDataset, sh);

        // Retrieve the dependent data container associated with this sub dataset
        dependentDataContainer = (DataContainer) sh.getObjectFromSerialUid(xmlDataset.m_a_dependentDataContainerId.id);
        // Set the dependent label values formula
        dependentLabelValuesFormula = xmlDataset.m_a_dependentDataContainerFormula;
	}
		
	/**
	 * @see IXMLDelegator.getXMLDelegate
	 */
	public Object getXMLDelegate() {
		XMLSubDatasetDescriptor xmlSubDataset = new XMLSubDatasetDescriptor();
		// The subclass delegate is filled from the base delegate. Only these six lists are carried
		// over, and they are shared by reference, not copied.
		XMLDatasetDescriptor xmlDataset = (XMLDatasetDescriptor) super.getXMLDelegate();
		xmlSubDataset.m_list_analysisAxis = xmlDataset.m_list_analysisAxis;
		xmlSubDataset.m_list_measureValuesGroup = xmlDataset.m_list_measureValuesGroup;
		xmlSubDataset.m_list_sortInfo = xmlDataset.m_list_sortInfo;
        xmlSubDataset.m_list_filterInfo = xmlDataset.m_list_filterInfo;
		xmlSubDataset.m_list_subDatasetDescriptor = xmlDataset.m_list_subDatasetDescriptor;
		xmlSubDataset.m_list_transformStack = xmlDataset.m_list_transformStack;

        // Clears the reference form so the container is identified by its UID alone, which the XML
        // constructor reads back.
        xmlSubDataset.m_a_dependentDataContainerId.ref = null;
        // Throws NullPointerException if this descriptor was built with a null container.
        xmlSubDataset.m_a_dependentDataContainerId.id = dependentDataContainer.getUid();
		// Reads through the getter, so a subclass that overrides it controls the value that gets
		// written.
		xmlSubDataset.m_a_dependentDataContainerFormula = getDependentLabelValuesFormula();
        return xmlSubDataset;
		
  }
	
    /**
     * Neither constructor sets this field, so getDependentDataset returns null until this has been
     * called.
     */
    protected void setDependentDataset(DatasetDescriptor dataset) {
        dependentDataset = dataset;
    }
    
	public DatasetDescriptor getDependentDataset() {
		return dependentDataset;
	}

	/**
	 * Get the dependant DataContainer Formula
	 * 
	 * @return String
	 */
	public String getDependentLabelValuesFormula() {
		return dependentLabelValuesFormula;
	}

	/**
	 * Get the dependant DataContainer
	 * 
	 * @return DataContainer
	 */
	public DataContainer getDependentDataContainer() {
		return dependentDataContainer;
	}
    
    /**
     * Builds the adapter from this descriptor's own axes, value groups and sub-datasets, with the
     * given parent adapter as the dependency.
     */
    protected SubDatasetAdapter getSubDatasetAdapter(DatasetAdapter dependentDatasetAdapter) {		
        DatasetAdapter dsAdapter = getDatasetAdapter();
        return new SubDatasetAdapter(dependentDatasetAdapter, 
                dsAdapter.getAxisList(),
                dsAdapter.getValueGroupList(),
                dsAdapter.getSubDatasets());
    }
	
    protected static SubDatasetDescriptor newInstance(SubDatasetDescriptor subDataset) {
    	// Passes the container and formula by reference, and copyInstance then copies the base
    	// state. The dependent dataset is not carried into the copy.
    	SubDatasetDescriptor newSubDataset = new SubDatasetDescriptor(subDataset.dependentDataContainer, subDataset.dependentLabelValuesFormula);
    	DatasetDescriptor.copyInstance(subDataset, newSubDataset);
    	return newSubDataset;
    }
    
	/**
	 * Override equals so that two instances that describes the same Object are
	 * equal
	 */
	public boolean equals(Object oThat) {
		if (this == oThat) return true;
		if (!(oThat instanceof SubDatasetDescriptor)) return false;
		SubDatasetDescriptor that = (SubDatasetDescriptor) oThat;
		// Compares only the container and the formula, with null equal to null; base-class state
		// and the dependent dataset do not affect the result.
		return (this.dependentDataContainer == null ? that.dependentDataContainer == null : this.dependentDataContainer
				.equals(that.dependentDataContainer))
				&& (this.dependentLabelValuesFormula == null ? that.dependentLabelValuesFormula == null : this.dependentLabelValuesFormula
						.equals(that.dependentLabelValuesFormula));
	}
}

package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.definition.generated.XMLSingularity;

import java.util.Collection;

/**
 * Graph data info describing a labelled singularity.
 */
public class Singularity extends GraphDataInfo {
	/**
	 * Shares the type-0 graph data info with its base class and adds only the label.
	 */
	private final static ILogger LOGGER = LoggerManager.getLogger(Singularity.class.getName());
  private static final long serialVersionUID = 1438139639202772192L;
	private String label;

	/**
	 * Constructor with all required infos
	 * 
	 * @param thresholdName
	 *            name of the singularity
	 * @param clientInfo
	 *            holder for client data
	 * @param dependentDataContainers
	 *            the dependent data containers
	 * @param aLabel
	 *            label of the singularity
	 */
	public Singularity(String thresholdName, ClientInfoHolder clientInfo,
						Collection dependentDataContainers, String aLabel) {
		// Initialise the base class
		title = thresholdName;
		// These are fields of the base class, set directly rather than through a super
		// constructor.
		clientInfoHolder = clientInfo;

		// Initialise singularity attributes
		label = aLabel;
		// graph data info type of a singularity
		type = 0;

		// Store dependent Data Containers
		dependentDataContainerList.addAll(dependentDataContainers);
	}

	/**
	 * Constructor from XMLDelegate
	 * 
	 * @param m_singularity
	 *            XML delegate
	 * @param sh
	 *            ID resolver
	 */
	protected Singularity(XMLSingularity m_singularity, SerializationHelper sh) {
		// Base fields must be read first; the label is then taken from the same delegate. A null
		// label is allowed.
		super.fromXMLDelegate(m_singularity, sh);

		label = m_singularity.m_a_label;
	}

	/**
	 * Get the label
	 * 
	 * @return the associated label as string
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Get the XML delegate associated with this object
	 * 
	 * @return XMLSingularity delegate
	 */
	public Object getXMLDelegate() {
		XMLSingularity xmlsingularity = new XMLSingularity();
		xmlsingularity.m_a_label = label;
		// The base class fills in its own fields on the delegate that already holds the label.
		super.toXMLDelegate(xmlsingularity);
		return xmlsingularity;
	}

	/**
	 * Override equals so that two instances that describes the same Object are
	 * equal
	 */
	public boolean equals(Object oThat) {
		if (this == oThat) return true;
		if (!(oThat instanceof Singularity)) return false;
		// The base class equality check must hold before the labels are compared.
		if (!super.equals(oThat)) return false;

		Singularity that = (Singularity) oThat;
		return (this.label == null ? that.label == null : this.label.equals(that.label));
	}
}

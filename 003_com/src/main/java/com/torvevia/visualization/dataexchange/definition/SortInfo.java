package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDataContainerRef;
import com.torvevia.visualization.dataexchange.definition.generated.XMLSortInfo;

/**
 * Store information about sorting criteria for data.
 * 
 */
public class SortInfo implements IXMLDelegator {
	/**
	 * Sort key, ascending flag plus the data container it applies to.
	 */
	private final static ILogger LOGGER = LoggerManager.getLogger(SortInfo.class.getName());

	private boolean ascending_;
	private DataContainer dataContainer_;

	/**
	 * Constructor from inputs
	 * 
	 * @param ascending
	 *            ascending order
	 * @param datacontainer
	 *            the data container to sort on
	 */
	public SortInfo(boolean ascending, DataContainer datacontainer) {
		if (LOGGER.isDebugEnabled()) LOGGER.debug("SortInfo()");

		ascending_ = ascending;
		dataContainer_ = datacontainer;
	}

	/**
	 * Constructor from XMLDelegate
	 * 
	 * @param xmlSortInfo
	 *            XML holder
	 * @param sh
	 *            ID resolver
	 */
	protected SortInfo(XMLSortInfo xmlSortInfo, SerializationHelper sh) {
		ascending_ = xmlSortInfo.m_a_ascending;
		// Resolves the stored uid through sh, so the container must already have been registered.
		// If it was not, the result depends on sh.
		dataContainer_ = (DataContainer) sh.getObjectFromSerialUid(xmlSortInfo.m_dataContainerRef.m_a_dataContainerId.id);
	}

	/**
	 * Get ascending order or not
	 * 
	 * @return true ascending, false descending
	 */
	public boolean isAscending() {
		return ascending_;
	}

	/**
	 * Get the data container
	 * 
	 * @return DataContainer
	 */
	public DataContainer getDataContainer() {
		return dataContainer_;
	}

	/**
	 * Clear the data container reference
	 */
	public void clear() {
		// After clear(), getXMLDelegate throws NullPointerException, because it reads the
		// container's uid.
		dataContainer_ = null;
	}

	/**
	 * Get the XML delegate associated with this object
	 * 
	 * @return XMLSortInfo delegate
	 */
	public Object getXMLDelegate() {
		XMLSortInfo xmlSortInfo = new XMLSortInfo();
		xmlSortInfo.m_a_ascending = ascending_;
		xmlSortInfo.m_dataContainerRef = new XMLDataContainerRef();
		// Only the uid is serialized, not the container itself; reading it back relies on the same
		// uid being resolved.
		xmlSortInfo.m_dataContainerRef.m_a_dataContainerId.id = dataContainer_.getUid();
		return xmlSortInfo;
	}

	/**
	 * Override equals so that two instances that describes the same Object are
	 * equal
	 */
	public boolean equals(Object oThat) {
		if (this == oThat) return true;
		if (!(oThat instanceof SortInfo)) return false;
		SortInfo that = (SortInfo) oThat;
		return (this.ascending_ == that.ascending_)
				&& (this.dataContainer_ == null ? that.dataContainer_ == null : this.dataContainer_.equals(that.dataContainer_));
	}

	/**
	 * Override hashcode so that two instances that describes the same Object
	 * have same hashcode
	 */

	public int hashCode() {
		// Combines the container and the flag, consistent with equals, so equal instances hash the
		// same.
		int result = 23;
		result = HashCodeHelper.hash(result, dataContainer_);
		result = HashCodeHelper.hash(result, ascending_);
		return result;
	}
}

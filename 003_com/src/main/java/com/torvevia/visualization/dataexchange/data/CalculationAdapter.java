package com.torvevia.visualization.dataexchange.data;

import com.torvevia.visualization.common.exceptions.SerializationException;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.generated.XMLCalculationAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLClientInfoAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLData;
import com.torvevia.visualization.dataexchange.data.impl.DoubleValueData;

/**
 * Pairs the client formula info with the double values calculated for it.
 */
public class CalculationAdapter {

	private ClientInfoAdapter clientInfoAdapter_;
	private Data data_;
	

	public CalculationAdapter(ClientInfoAdapter cia) {
		this.clientInfoAdapter_ = cia;
	}
	
	public CalculationAdapter(XMLCalculationAdapter xmlAdapter, SerializationHelper sh) {
		if (xmlAdapter.m_clientInfoAdapter != null) {
			clientInfoAdapter_ = new ClientInfoAdapter(xmlAdapter.m_clientInfoAdapter, sh);
		}
		// Data is left null when the XML has no values.
		if (xmlAdapter.m_values != null) {
			// calculated values must be of double type
			if (xmlAdapter.m_values.m_dataType.value() != 1)
				throw new SerializationException("VIZ_00002_ERR_DESERIALIZATION_ERROR", "Invalid datatype for calculation:" + xmlAdapter.m_values.m_dataType);
			// Only data type 1 is accepted above, so the values are always read as doubles here.
			data_ = new DoubleValueData(xmlAdapter.m_values, sh);
		}
	}

	/**
	 * Get the calculated data
	 */
	public Data getData() {
		return data_;
	}

	/**
	 * @param data the calculated data to set
	 */
	public void setData(Data data) {
		this.data_ = data;
	}
	
	public Object getXMLDelegate() {
		XMLCalculationAdapter xmlAdapter = new XMLCalculationAdapter();
		// The client info is left out if it is null, as it is after reading XML that
		// has none.
		if (clientInfoAdapter_ != null)
			xmlAdapter.m_clientInfoAdapter = (XMLClientInfoAdapter) clientInfoAdapter_.getXMLDelegate();
		if (data_ != null)
			xmlAdapter.m_values = (XMLData) data_.getXMLDelegate();
		return xmlAdapter;
	}
}

package com.torvevia.visualization.dataexchange.data;

import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.generated.XMLClientInfoAdapter;

/**
 * Adapter for the calculation interface<br>
 * Contain a string used by the client library to parse supported formula<br>
 */
public class ClientInfoAdapter implements IXMLDelegator {
	/**
	 * The Formula in which the calculation is done<br> 
	 */
	private String formulaResult_;
	
	/**
	 * constructor
	 */
	public ClientInfoAdapter() {
	}
	
	/**
	 * Constructor
	 * @param formulaResult
	 */
	public ClientInfoAdapter(String formulaResult) {
		formulaResult_ = formulaResult;
	}
	
	/**
	 * Internal constructor from xml delegate.
	 * @param adapter
	 * @param sh
	 */
	public ClientInfoAdapter(XMLClientInfoAdapter adapter, SerializationHelper sh) {
		// The serialization helper is not used; only the formula string is copied.
		this.formulaResult_ = adapter.m_a_formulaResult;
	}
	
	/**
	 * Get the formula to be interpreted by the client<br>
	 * @return formulaResult_ the formula set
	 */
	public String getFormulaResult() {
		return formulaResult_;
	}

	/**
	 * Set the formula used by the client<br>
	 * @param formulaResult the formula in which the calculation is done<br>
	 */
	public void setFormulaResult(String formulaResult) {
		formulaResult_ = formulaResult;
	}

	public Object getXMLDelegate() {
		XMLClientInfoAdapter xcia = new XMLClientInfoAdapter();
		// A null formula is written as it is.
		xcia.m_a_formulaResult = formulaResult_;
		return xcia;
	}
}

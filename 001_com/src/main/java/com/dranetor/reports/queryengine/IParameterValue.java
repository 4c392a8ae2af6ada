package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.CrystalValue;

/**
 * Holds an IParameter and a value for that parameter.
 *
 */
public interface IParameterValue extends IQEBase {
	/**
	 * Pairs a parameter with the value supplied for it.
	 */
	IParameter getParameter();
	
	void setParameter(IParameter parameter);
	
	
	CrystalValue getValue();
	
	void setValue(CrystalValue value);

}

package com.dranetor.sdk.occa.report.data;

/**
 * A value that holds one object of any type, set and read as Object.
 */
public interface IConstantValue extends IValue
{

	/**
	 * @return Object The return value.
	 */
	Object getValue();

	/**
	 * @param value The value to set.
	 */
	void setValue( Object value );

}

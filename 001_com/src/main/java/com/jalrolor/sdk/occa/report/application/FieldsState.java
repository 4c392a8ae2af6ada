package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.Fields;

/**
 * Holds a field collection together with an enabled flag.
 */
final class FieldsState
{

	/**
	 * The no-argument constructor always yields a non-null empty collection. The two-argument
	 * constructor stores what it is given, null included.
	 */
	private Fields fields = new Fields();


	private boolean enabled = false;


	/**
     * Creates a field state with an empty field collection and disabled.
     */
	public FieldsState()
	{
	}


	FieldsState(Fields fields, boolean enabled)
	{
		this.fields = fields;
		this.enabled = enabled;
	}


	Fields getFields()
	{
		return this.fields;
	}


	boolean isEnabled()
	{
		return this.enabled;
	}


}

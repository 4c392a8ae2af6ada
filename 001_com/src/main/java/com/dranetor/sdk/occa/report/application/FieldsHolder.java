/*
 * Pairs a Fields collection with an enabled flag; the no-argument constructor starts with an empty
 * Fields and the flag off.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.Fields;

final class FieldsHolder
{

	private Fields fields = new Fields();
	private boolean enabled = false;
public FieldsHolder()
{
	//parameterless
}
FieldsHolder(Fields fields, boolean enabled)
{
	this.fields = fields;
	this.enabled = enabled;
}
Fields getFields()
{
	return fields;
}
boolean isEnabled()
{
	return enabled;
}
}

/*
 * A text object that refers to a field object by its name string.
 */
package com.jalrolor.sdk.occa.report.definition;

public interface IFieldHeadingObject extends ITextObject
{
	String getFieldObjectName();

	void setFieldObjectName(String p0);

}

package com.dranetor.sdk.occa.report.definition;

/**
 * An object which describes various properties of a field header as it was created via two-step process in Crystal Reports therefore requiring the field name to be set along with its heading text.
 *
 * @see {@link ITextObject}
 * @see {@link IFieldObject}
 */
public interface IFieldHeadingObject extends ITextObject
{
	/**
	 * Returns the name of the field for which the FieldHeader object is associated.
	 */
	public String getFieldObjectName();
	/**
	 * Sets the name of the field for which the FieldHeader object is associated.
	 */
	public void setFieldObjectName( String fieldObjectName);


}

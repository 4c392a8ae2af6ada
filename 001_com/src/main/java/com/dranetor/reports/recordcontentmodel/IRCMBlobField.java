package com.dranetor.reports.recordcontentmodel;

/**
 * A field containing binary data represented by a graphic object.
 *
 */
public interface IRCMBlobField extends IRCMGraphicObject {

	/**
	 * The definition of the fields referenced by the blob object
	 */
	IRCMFieldDefinition getFieldDefinition();

	/**
	 * Return {@code true} if field value is {@code null}. If true, the field could represent database {@code null} or report's {@code null}.
	 */
	boolean isNullValue();

}

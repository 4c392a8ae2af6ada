package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Represents the field format associated with a field.
 *
 * @see {@link IFieldObject#getFieldFormat}
 * @see {@link IBooleanFieldFormat}
 * @see {@link ICommonFieldFormat}
 * @see {@link IDateFieldFormat}
 * @see {@link IDateTimeFieldFormat}
 * @see {@link INumericFieldFormat}
 * @see {@link IStringFieldFormat}
 * @see {@link ITimeFieldFormat}
 */
public interface IFieldFormat extends IClone
{
	/**
	 * Returns the Boolean Field Format object.
	 *
	 * @return IBooleanFieldFormat
	 */
	public IBooleanFieldFormat getBooleanFormat()  ;
	/**
	 * Sets the Boolean Field Format object.
	 *
	 * @param IBooleanFieldFormat
	 */
	public void setBooleanFormat( IBooleanFieldFormat booleanFormat)  ;

	/**
	 * Returns the Common Field Format object .
	 *
	 * @return ICommonFieldFormat
	 */
	public ICommonFieldFormat getCommonFormat() ;
	/**
	 * Sets the Common Field Format object .
	 *
	 * @param ICommonFieldFormat
	 */
	public void setCommonFormat( ICommonFieldFormat commonFormat)  ;

	/**
	 * Returns the Date Field Format object of this field.
	 *
	 * @return IDateFieldFormat
	 */
	public IDateFieldFormat getDateFormat() ;
	/**
	 * Sets the Date Field Format object of this field.
	 *
	 * @param DateFieldFormat
	 */
	public void setDateFormat( IDateFieldFormat dateFormat )  ;

	/**
	 * Returns the Date-Time Field Format object of this field
	 *
	 * @return IDateTimeFieldFormat
	 */
	public IDateTimeFieldFormat getDateTimeFormat() ;
	/**
	 * Sets the Date-Time Field Format object of this field
	 *
	 * @param IDateTimeFieldFormat
	 */
	public void setDateTimeFormat(IDateTimeFieldFormat dateTimeFormat)  ;

	/**
	 * Returns the numeric field format object for the field. It is invalid to call this method when the field is not Numeric-type.
	 *
	 * @return INumericFieldFormat
	 */
	public INumericFieldFormat getNumericFormat() ;
	/**
	 * Sets the numeric field format object for the field. It is invalid to call this method when the field is not Numeric-type.
	 *
	 * @param INumericFieldFormat
	 */
	public void setNumericFormat( INumericFieldFormat numericFormat )  ;

	/**
	 * Returns the string field format object for the field.It is only valid to call this method when the calling field is a STRING-type field.
	 *
	 * @return IStringFieldFormat
	 */
	public IStringFieldFormat getStringFormat()  ;
	/**
	 * Sets the string field format object for the field.It is only valid to call this method when the calling field is a STRING-type field.
	 *
	 * @param IStringFieldFormat
	 */
	public void setStringFormat( IStringFieldFormat stringFormat )  ;

	/**
	 * Returns the Time Field Format object of this field.
	 *
	 * @return ITimeFieldFormat
	 */
	public ITimeFieldFormat getTimeFormat() ;
	/**
	 * Sets the Time Field Format object of this field.
	 *
	 * @param ITimeFieldFormat
	 */
	public void setTimeFormat( ITimeFieldFormat timeFormat) ;


}

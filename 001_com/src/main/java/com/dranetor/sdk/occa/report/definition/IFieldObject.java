package com.dranetor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.FieldValueType;

import java.util.Locale;

/**
 * An object which describes various properties of a field drawn in a section.
 */
public interface IFieldObject extends IReportObject
{
	/**
	 * Returns the database field for the selected field object or the formula name when the field object is of formula field.
	 */
	public String getDataSource() ;
	/**
	 * Sets the database field for the selected field object or the formula name when the field object is of formula field.
	 */
	public void setDataSource( String dataSource)  ;

	/**
	 * Returns the data source name of the object. For details, see setDataSourceName.
	 */
	public String getDataSourceName() ;
	/**
	 * Sets the data source name of the object. A data source name is the database name or table name inside it. 
	 * Generally, this is particularly valuable when you create database field objects or summary field objects (without going through the report designer user interface). 
	 * Normally, this is not needed when adding field objects through the report designer user interface.
	 *<p>
	 * The user must provide a valid name of a database field that exists in the report. 
	 * Then this method can assign the correct data source name to this field object. Otherwise, the method throws an exception.
	 * </p>
	 */
	public void setDataSourceName( String tableName)  ;

	/**
	 * Returns the Field Format object that holds the type specific formatting for the field object.
	*/
	public IFieldFormat getFieldFormat() ;
	/**
	 * Sets the Field Format object that holds the type specific formatting for the field object.
	 */
	public void setFieldFormat( IFieldFormat fieldFormat)  ;

	/**
	 * Returns the field type for the selected field object or the return type of an underlying formula when the field object is a formula field.
	 */
	public FieldValueType getFieldValueType() ;
	/**
	 * Sets the field type for the selected field object or the return type of an underlying formula when the field object is a formula field. 
	 */
	public void setFieldValueType( FieldValueType fieldValueType)  ;

	/**
	 * Sets the field type for this field object with a specific locale.
	 */
	public void setFieldValueType( FieldValueType valueType, Locale  locale  )  ;

	/**
	 * Returns the Font Color object for this HTML tag when the object is an HTML object.
	 */
	public IFontColor getFontColor() ; 
	/**
	 * Sets the Font Color object for this HTML tag when the object is an HTML object.
	 */
	public void setFontColor(  IFontColor fontColor)  ;

}

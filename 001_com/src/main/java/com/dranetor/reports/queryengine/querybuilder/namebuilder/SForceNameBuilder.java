package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

/**
 *	SForce Name Builder
 */
public class SForceNameBuilder extends NameBuilder
{
	public SForceNameBuilder(QuoteCharType quoteCharType, 
							 QualifierSeparatorCharType catalogSeparatorCharType, 
							 QualifierSeparatorCharType schemaSeparatorCharType, 
							 FullyQualifiedNameOptionType fullyQualifiedNameOptionType,
							 QualifierLocation qualifierLocationType,
							 ExtendableOptions extendableOptions)	
	{
		super(quoteCharType, catalogSeparatorCharType, schemaSeparatorCharType, fullyQualifiedNameOptionType, qualifierLocationType, extendableOptions);
	}

	/**
	 *	Appends the plain field name, without qualifiers or quotes
	 *	@param fieldInfo The field for which we want to build the name
	 *	@param extendableOptions collaboration options
	 *	@param fullFieldName the buffer the name is appended to
	 *	@exception IllegalArgumentException
	 */	
	public void buildFullFieldName(FieldInfo fieldInfo, ExtendableOptions extendableOptions, StringBuffer fullFieldName) throws IllegalArgumentException
	{
		// Appends m_Name as is, ignoring the quote and qualifier settings handed to the
		// constructor.
		fullFieldName.append(fieldInfo.m_Name);
	}

	/**
	*	Build the table name
	*	For SForce, we return the table name, or the Alias if there is no name
	*/
	public void buildFullTableName(TableInfo tableInfo, ExtendableOptions extendableOptions, StringBuffer fullTableName)
	{
	    // A null name falls back to the alias; if the alias is null as well, StringBuffer appends
	    // the text "null".
	    if(tableInfo.m_Name != null)
	        fullTableName.append(tableInfo.m_Name);
	    else
	        fullTableName.append(tableInfo.m_Alias);
	}
}

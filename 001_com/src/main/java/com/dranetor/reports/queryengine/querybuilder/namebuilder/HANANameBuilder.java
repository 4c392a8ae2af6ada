package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

/**
 * This splits only at the schema separator and never sets a catalog.
 */
public class HANANameBuilder extends NameBuilder
{

	public HANANameBuilder( QuoteCharType quoteCharType, QualifierSeparatorCharType catalogSeparatorCharType, QualifierSeparatorCharType schemaSeparatorCharType,
	                        FullyQualifiedNameOptionType fullyQualifiedNameOptionType, QualifierLocation qualifierLocationType, ExtendableOptions extendableOptions )
	{
		super( quoteCharType, catalogSeparatorCharType, schemaSeparatorCharType, fullyQualifiedNameOptionType, qualifierLocationType, extendableOptions );
	}

	//
	//	extractTableQualifiers():  pull apart a qualified table name into its component pieces.
	//
	//      		  parameters:  qualifiedName - the table name to be parsed
	//                           catalog       - the table's catalog
	//                           schema        - the table's schema
	//                           tableName     - the table's actual name
	//
	//               remarks:     o catalog, schema, and tableName should be non-null StringBuffers; any data
	//                            currently in them will be deleted
	//                            o the catalog is always left empty.

	public void extractTableQualifiers( String qualifiedName, StringBuffer catalog, StringBuffer schema, StringBuffer tableName )
		throws IllegalArgumentException
	{
		String qualifiedNameCopy = qualifiedName;

		catalog.delete(0, catalog.length());
		schema.delete(0, schema.length());
		tableName.delete(0, tableName.length());

		//
		//  Find the schema separator character in the full name
		//
		int schemaSepCharIdx = QueryBuilderUtilities.findUnquotedChar( qualifiedNameCopy, schemaSeparator.charAt(0),
		                                                               leftQuoteArray(), rightQuoteArray(),
		                                                               true );
		if ( schemaSepCharIdx < 0 )
		{
			tableName.append( qualifiedNameCopy );
			qualifiedNameCopy = "";
		}
		else
		{
			tableName.append( qualifiedNameCopy.substring(schemaSepCharIdx + 1) );			// everything to the right
			// A leading separator leaves the schema empty.
			if ( 0 != schemaSepCharIdx )
				schema.append( qualifiedNameCopy.substring(0,schemaSepCharIdx) );				// everything to the left
		}

		return;
	}
}

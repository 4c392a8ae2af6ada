package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.common.TableType;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class DB2ZOSNameBuilder extends NameBuilder
{
	public DB2ZOSNameBuilder(QuoteCharType quoteCharType, QualifierSeparatorCharType catalogSeparatorCharType, QualifierSeparatorCharType schemaSeparatorCharType,
							 FullyQualifiedNameOptionType fullyQualifiedNameOptionType, QualifierLocation qualifierLocationType, ExtendableOptions extendableOptions)
	{
		super(quoteCharType, catalogSeparatorCharType, schemaSeparatorCharType, fullyQualifiedNameOptionType, qualifierLocationType, extendableOptions);
	}


	// buildFullTableName() - synonyms are handled here; all other tables go to the base class
	public void buildFullTableName( TableInfo table, ExtendableOptions extendableOptions, StringBuffer clause)
	{
		//
		//  For a synonym, build the string by hand: the quoted synonym name followed by the alias.
		//  Existing quotes in the name are not checked.
		if (table.m_Type == TableType.synonym)
		{
			// The synonym name is wrapped in quotes directly, so a name that already has quotes
			// gets a second pair.
			clause.append(this.leftQuote);
			clause.append(table.m_Name);
			clause.append(this.rightQuote);
			clause.append(" ");
			// The alias always follows a single space, even for synonyms.
			super.appendAlias(clause, table.m_Alias);
		}
		else
		{
			// Every table type other than a synonym uses the base class layout.
			super.buildFullTableName(table, extendableOptions, clause);
		}

		return;
	}
}

package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.ArrayList;
import java.util.Locale;

public class ExcelNameBuilder extends SQLServerNameBuilder
{
    private final String EXCEL2007_SUFFIX = ".XLSX";
    private final String EXCEL2003_SUFFIX = ".XLS";
    
	public ExcelNameBuilder(QuoteCharType quoteCharType, QualifierSeparatorCharType catalogSeparatorCharType, QualifierSeparatorCharType schemaSeparatorCharType,
							FullyQualifiedNameOptionType fullyQualifiedNameOptionType, QualifierLocation qualifierLocationType, ExtendableOptions extendableOptions)
	{
		super(quoteCharType, catalogSeparatorCharType, schemaSeparatorCharType, fullyQualifiedNameOptionType, qualifierLocationType, extendableOptions);
	}

    //	extractTableQualifiers():  pull apart a qualified table name into its component pieces.
    //
    //      		  parameters:  qualifiedName - the table name to be parsed
    //                           catalog       - the table's catalog
    //                           schema        - the table's schema
    //                           tableName     - the table's actual name
    //
    //               remarks:     o catalog, schema, and tableName should be non-null StringBuffers; any data
    //                            currently in them will be deleted
    //                            o a leading Excel workbook file name (.XLS or .XLSX) is kept as one piece.
    //                            o the full name is parsed according to this object's QualifierLocation.
    //                            o an IllegalArgumentException is thrown if the name can't be split into
    //                            its pieces.

    public void extractTableQualifiers( String qualifiedName, StringBuffer catalog, StringBuffer schema, StringBuffer tableName )
        throws IllegalArgumentException
    {
        String qualifiedNameCopy = qualifiedName;

        ArrayList<String> qualifiers = new ArrayList<String>();

        catalog.delete(0, catalog.length());
        schema.delete(0, schema.length());
        tableName.delete(0, tableName.length());

        // Upper-casing with Locale.ENGLISH keeps the suffix match the same under locales with
        // different case rules.
        int excel03FullnameIndex = qualifiedNameCopy.toUpperCase(Locale.ENGLISH).indexOf(EXCEL2003_SUFFIX);
        // The ".XLS" search also matches the start of ".XLSX", so at one position both indexes are
        // equal.
        int excel07fullnameIndex = qualifiedNameCopy.toUpperCase(Locale.ENGLISH).indexOf(EXCEL2007_SUFFIX);

        // separate the Excel workbook file name from the rest of the name
        if ((excel03FullnameIndex >= 0) && ((excel07fullnameIndex < 0) || (excel03FullnameIndex < excel07fullnameIndex)))
        {
            // The workbook name, suffix included, becomes the first qualifier even if it contains
            // separator characters.
            qualifiers.add(qualifiedNameCopy.substring(0, excel03FullnameIndex + EXCEL2003_SUFFIX.length()));
            qualifiedNameCopy = qualifiedNameCopy.substring(excel03FullnameIndex + EXCEL2003_SUFFIX.length(), qualifiedNameCopy.length());
        }

        // The ".XLSX" index was taken from the unmodified name, so this relies on the ".XLS"
        // branch not having run at the same time.
        if ((excel07fullnameIndex >= 0) && (excel07fullnameIndex <= excel03FullnameIndex))
        {
            qualifiers.add(qualifiedNameCopy.substring(0, excel07fullnameIndex + EXCEL2007_SUFFIX.length()));
            qualifiedNameCopy = qualifiedNameCopy.substring(excel07fullnameIndex + EXCEL2007_SUFFIX.length(), qualifiedNameCopy.length());
        }

        // Empty pieces between adjacent separators are skipped, so "a..b" gives two qualifiers.
        while( qualifiedNameCopy.length() > 0 )
        {
            // Split the remaining name at unquoted schema separator characters.
            int schemaSepCharIdx = QueryBuilderUtilities.findUnquotedChar( qualifiedNameCopy, this.schemaSeparator.charAt(0), leftQuoteArray(),
                                                                           rightQuoteArray(), true );
            if ( schemaSepCharIdx < 0 )
            {
                qualifiers.add(qualifiedNameCopy);
                qualifiedNameCopy = "";
            }
            else
            {
                if ( 0 != schemaSepCharIdx )
                    qualifiers.add(qualifiedNameCopy.substring(0,schemaSepCharIdx));

                qualifiedNameCopy = qualifiedNameCopy.substring(schemaSepCharIdx + 1);
            }
        }

        // Qualifier location values: 1 = no location, 2 = at beginning, 3 = at end
        switch( qualifiers.size() )
        {
        // An empty input, or one made only of separators, ends up here and is rejected.
        case 0:      // No data from which to work
            CrystalAssert.ASSERT(false);
            throw new IllegalArgumentException();
        case 1:      // Just a table name
            tableName.append(qualifiers.get(0));
            qualifiers.clear();
            break;
        // With two pieces the first is always taken as the schema, whatever the qualifier
        // location.
        case 2:      // Not enough elements for both a catalog and a schema
            schema.append(qualifiers.get(0));
            tableName.append(qualifiers.get(1));
            break;
        case 3:

            // 2 means the qualifiers come first; with three pieces they read catalog, schema,
            // table.
            if( qualifierLocation.value() == 2 )
            {
                catalog.append(qualifiers.get(0));
                schema.append(qualifiers.get(1));
                tableName.append(qualifiers.get(2));
            }
            else if( qualifierLocation.value() == 3 )
            {
                // With qualifiers at the end, the last piece is the catalog and the first is the
                // schema.
                schema.append(qualifiers.get(0));
                tableName.append(qualifiers.get(1));
                catalog.append(qualifiers.get(2));
            }
            else if( qualifierLocation.value() == 1 )
            {
                // The first item is taken as the schema and everything to the right of it
                // as the table name.
                schema.append(qualifiers.get(0));
                // The table name is cut from the original input, so it keeps any separators past
                // the schema; this assumes the schema was the very first text.
                tableName.append(qualifiedName.substring(schema.length() + 1));
            }
            else
            {
                CrystalAssert.ASSERT(false);
                throw new IllegalArgumentException();
            }
            break;

        default:     // multiple items to account for
            if( qualifierLocation.value() == 2 )
            {
                // Catalog and schema separated at the front
                catalog.append(qualifiers.get(0));
                schema.append(qualifiers.get(1));
                // The offset of +2 counts one separator after the catalog and one after the
                // schema; for "c.s.t.u" it is 1+1+2=4, which gives "t.u".
                tableName.append(qualifiedName.substring(catalog.length() + schema.length() + 2));
            }
            else if( qualifierLocation.value() == 3 )
            {
                catalog.append(qualifiers.get(qualifiers.size() - 1));
                schema.append(qualifiers.get(0));
                String temp = qualifiedName.substring(schema.length() + 1);
                // The catalog and its separator are removed from the end of the remaining text;
                // "s.t.u.c" gives "t.u.c" and then "t.u".
                tableName.append(temp.substring(0, (temp.length() - catalog.length() - 1)));
            }
            else if( qualifierLocation.value() == 1 )
            {
                // The first item is taken as the schema and everything to the right of it
                // as the table name.
                schema.append(qualifiers.get(0));
                tableName.append(qualifiedName.substring(schema.length() + 1));
            }
            else
            {
                CrystalAssert.ASSERT(false);
                throw new IllegalArgumentException();
            }
            break;
        }

        // A split that leaves no table name, such as a trailing separator, is rejected.
        if( tableName.length() == 0 )
        {
            CrystalAssert.ASSERT(false);
            throw new IllegalArgumentException();
        }
    }
	

	// extractTableQualifiers():		"pull apart" a qualified or fully qualified table name into its
	//                              component pieces.
	//	
	//   parameter:    fullyQualifiedName - the fully qualified table name to be parsed
	//                  tableName          for "qualifiers".  When the table name (sans qualifiers)
	//                  qualifiers         is already known, however, the table name should be
	//                                     passed into this method. This can eliminate
	//                                     some ambiguity in the parsing, especially if the
	//                                     table name contains qualifier characters. 
	protected void extractTableQualifiers( String fullyQualifiedName, String tableName, ArrayList<String> qualifiers )
		throws IllegalArgumentException
	{
		//  If no table name has been supplied, come up with a likely suspect.
		if ( tableName.length() == 0 )
		{
			// With qualifiers at the end, the table name is taken as the piece just before the
			// first unquoted catalog separator.
			if ( qualifierLocation.value() == 3 )
			{
				//
				//   The qualifier is at the end.  Find the catalog separator
				//   and assume the possible table name ends at that point.
				//   		  
				int catSepCharIdx = QueryBuilderUtilities.findUnquotedChar(fullyQualifiedName, catalogSeparator.charAt(0),
						   										  leftQuoteArray(), rightQuoteArray(), false);
				if ( catSepCharIdx >= 0 )
				{
					//	Only the part before the catalog separator char is searched for the table name.
					//	
					String qualifiedName = fullyQualifiedName.substring(0, catSepCharIdx);
					
					int schemaSepCharIdx = QueryBuilderUtilities.findUnquotedChar( qualifiedName, schemaSeparator.charAt(0),
							   						leftQuoteArray(), rightQuoteArray(), false);
					if ( schemaSepCharIdx >= 0)
						tableName = qualifiedName.substring(schemaSepCharIdx + 1);
					else
						tableName = qualifiedName;
				}
			}

			// This is the fallback when no name was found yet: the text after the first unquoted
			// schema separator, or else the whole name.
			if ( tableName.length() == 0 )
			{
				//
				//  Presume that the table portion of the name starts after the
				//  unquoted schema separator.
				//  
				int schemaSepCharIdx = QueryBuilderUtilities.findUnquotedChar( fullyQualifiedName, schemaSeparator.charAt(0),
						   										leftQuoteArray(), rightQuoteArray(), false);
				if ( schemaSepCharIdx >= 0 )
					tableName = fullyQualifiedName.substring(schemaSepCharIdx + 1);
				else
					tableName = fullyQualifiedName;
			}
		}

		int tableNameLength = tableName.length();
		// The last match is used so that qualifiers that contain the table name do not move the
		// split point.
		int p				= fullyQualifiedName.lastIndexOf(tableName);

		if ( p < 0 )
		{
			//
			//  The table name was not found as given; retry ignoring case.
			//	
			String fullyQualifiedNameUpper = fullyQualifiedName.toUpperCase();
			String tableNameUpper          = tableName.toUpperCase();

			p = fullyQualifiedNameUpper.lastIndexOf(tableNameUpper);
			
			if ( p < 0 )
			{
				//
				//  If the supplied table name is quoted, remove the quotes and search for the
				//  unquoted name (again ignoring case if needed).
				//
				if ( !isAlreadyQuoted(tableName) )
					throw new IllegalArgumentException();
					
				// This strips one character from each end, on the assumption that the quotes are
				// one character each; tableNameLength is reduced to match.
				String unquotedTableName = tableName.substring(1, tableName.length() - 1);
					
				tableNameLength -= 2;
				p				 = fullyQualifiedName.lastIndexOf(unquotedTableName);
				if ( p < 0 )
				{
					String unquotedTableNameUpper = unquotedTableName;
	
					unquotedTableNameUpper = unquotedTableNameUpper.toUpperCase();
	
					p = fullyQualifiedNameUpper.lastIndexOf(unquotedTableNameUpper);
				
					if ( p < 0 )
						throw new IllegalArgumentException();
				}
			}
		}

		//
		//  Now we know where to split the string.  Check for a matching pair
		//  of quotes around the table name and back up p a character if there is one.
		//
		String[] leftQuoteCharacters = leftQuoteArray();
		String[] rightQuoteCharacters = rightQuoteArray();
	
		for ( int n = 0; n < leftQuoteCharacters.length && n < rightQuoteCharacters.length; n++ )
		{
			// If quotes wrap the match, p moves onto the left quote so that the quotes stay with
			// the table name and not the qualifiers.
			if ( ((p > 0) && fullyQualifiedName.startsWith(leftQuoteCharacters[n], p - 1)) &&
					(p + tableNameLength < fullyQualifiedName.length()) && fullyQualifiedName.startsWith(rightQuoteCharacters[n], p + tableNameLength) )
			{
				p--;
				tableNameLength += 2;
			}
		}

        // separate the Excel workbook file name from the rest of the name
        int excel03FullnameIndex = fullyQualifiedName.toUpperCase(Locale.ENGLISH).indexOf(EXCEL2003_SUFFIX);
        int excel07fullnameIndex = fullyQualifiedName.toUpperCase(Locale.ENGLISH).indexOf(EXCEL2007_SUFFIX);

        if ((excel03FullnameIndex >= 0) && ((excel07fullnameIndex < 0) || (excel03FullnameIndex < excel07fullnameIndex)))
        {
            qualifiers.add(fullyQualifiedName.substring(0, excel03FullnameIndex + EXCEL2003_SUFFIX.length()));
            // p is shifted by the removed prefix so that it still indexes the shortened name.
            p = p - (excel03FullnameIndex + EXCEL2003_SUFFIX.length());
            fullyQualifiedName = fullyQualifiedName.substring(excel03FullnameIndex + EXCEL2003_SUFFIX.length(), fullyQualifiedName.length());
        }

        if ((excel07fullnameIndex >= 0) && (excel07fullnameIndex <= excel03FullnameIndex))
        {
            qualifiers.add(fullyQualifiedName.substring(0, excel07fullnameIndex + EXCEL2007_SUFFIX.length()));
            p = p - (excel07fullnameIndex + EXCEL2007_SUFFIX.length());
            fullyQualifiedName = fullyQualifiedName.substring(excel07fullnameIndex + EXCEL2007_SUFFIX.length(), fullyQualifiedName.length());
        }

        int q = 0;

		for (;;)
		{
			// Qualifiers are collected from the separators up to p; if no separator lands exactly
			// on p - 1, the search runs past p and the name is rejected.
			if ( q == p )
				break;

			int r = fullyQualifiedName.indexOf(schemaSeparator.charAt(0), q);

			if ( r < 0 )
				throw new IllegalArgumentException();

			// Empty pieces between adjacent separators are not added.
			if ( q != r )
				qualifiers.add(fullyQualifiedName.substring(q,r));

			q = r + 1;
		}
	}

	/**
	 * This works like the Access helper: all qualifiers are joined with "." into one quoted
	 * qualifier, and it always returns true.
	 */
	protected boolean appendWithQuoteCharHelper( TableInfo table, StringBuffer quotedFullTableName, boolean isStoredProcedure, ArrayList<String> qualifiers, StringBuffer baseTableName )
		throws IllegalArgumentException
	{
		String[] tableQualifiers = table.m_Qualifiers;
		if( tableQualifiers != null && tableQualifiers.length > 0 )
		{
			StringBuffer fullQualifiers = new StringBuffer();
			for (int i = 0; i < tableQualifiers.length - 1; i++)
			{
				fullQualifiers.append(tableQualifiers[i]);
				fullQualifiers.append(".");
			}
			fullQualifiers.append(tableQualifiers[tableQualifiers.length - 1]);
			appendQualifier( quotedFullTableName, fullQualifiers.toString() );
			quotedFullTableName.append( "." );
		}
		appendQuotedName( quotedFullTableName, baseTableName.toString(), isStoredProcedure );
		return true;
	}

}

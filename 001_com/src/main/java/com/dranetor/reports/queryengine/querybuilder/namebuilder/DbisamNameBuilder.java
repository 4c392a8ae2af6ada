package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class DbisamNameBuilder extends NameBuilder
{
  //
  //  This class is a fairly low-level (and constrained) 
  //  specialization to support DbIsam databases.
  //
  public DbisamNameBuilder(QuoteCharType quoteCharType, QualifierSeparatorCharType catalogSeparatorCharType, QualifierSeparatorCharType schemaSeparatorCharType,
			  					FullyQualifiedNameOptionType fullyQualifiedNameOptionType, QualifierLocation qualifierLocationType, ExtendableOptions extendableOptions)
  {
     super(quoteCharType, catalogSeparatorCharType, schemaSeparatorCharType, fullyQualifiedNameOptionType, qualifierLocationType, extendableOptions);
  }

  //	buildFullTableName() - builds a table reference in the form:
  //
  //                                      <qualifier><catalog separator><name> <alias>
  //
  //                             The qualifier part is only written when the table has exactly
  //                             one qualifier; with more than one qualifier nothing is appended.
  //
  //       parameter:  table            - table to be written
  //                   extendableOptions- supplies the catalog separator character
  //					 clause			- current version of the string into which to append the 
  //                                      fully-qualified table name   
  public void buildFullTableName( TableInfo table, ExtendableOptions extendableOptions, StringBuffer clause)
  {
     //
     //  Validate the arguments
     //
     if ( table == null )
        return;
  
     // A null alias appends nothing at all to the clause, not even the table name.
     String alias = table.m_Alias;
     if ( alias == null )
        return;
     
     
     StringBuffer quotedFullTableName=new StringBuffer();
     // Reading m_Qualifiers.length here assumes the array is non-null.
     if (table.m_Qualifiers.length==0)
         appendQuotedName(quotedFullTableName,table.m_Name, false); 
     else if (table.m_Qualifiers.length==1)
     {
         appendQualifier(quotedFullTableName, table.m_Qualifiers[0]);
         
         // The separator comes from extendableOptions rather than this builder's own catalog
         // separator.
         quotedFullTableName.append(extendableOptions.catalogSeparatorChar);
         
         appendQuotedName(quotedFullTableName,table.m_Name, false);
     }
     else
         return;
         
     // The clause is only touched once the name has built without failing, so a table with two or
     // more qualifiers leaves the clause unchanged.
     clause.append(quotedFullTableName);
     clause.append(" ");
     appendAlias(clause, alias);
     
     return; 
  }
}

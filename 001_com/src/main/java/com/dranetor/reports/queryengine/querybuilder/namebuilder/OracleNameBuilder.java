/*
 * Oracle variant of the name builder that changes only how the final name part is quoted;
 * qualifiers, separators and field names come from NameBuilder.
 */
package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class OracleNameBuilder
  extends NameBuilder
{
  public OracleNameBuilder(QuoteCharType lQuoteChar, QualifierSeparatorCharType lCatalogSeparatorChar, QualifierSeparatorCharType lSchemaSeparatorChar, FullyQualifiedNameOptionType lFullyQualifiedNameOption, QualifierLocation qualifierLocation, ExtendableOptions lOptions)
  {
    super(lQuoteChar, lCatalogSeparatorChar, lSchemaSeparatorChar, lFullyQualifiedNameOption, qualifierLocation, lOptions);
  }
  
  protected void appendQuotedName(StringBuffer tableNameStrBuilder, String modified, boolean isStoredProc)
  {
    // Unlike the base version, this wraps the name in the active quotes without checking for
    // existing quotes or doubling embedded ones. For stored procedures, a dot after the first
    // character splits package from procedure, so PKG.PROC gives "PKG"."PROC". The dot is checked
    // first, so PKG.PROC;1 keeps its ;1.
    if (isStoredProc)
    {
      int start = 0;
      int end = 0;
      
      // package.procedure: quote both parts separately
      int offset = modified.indexOf('.');
      if (offset > 0)
      {
        tableNameStrBuilder.append(this.leftQuote);
        tableNameStrBuilder.append(modified.substring(0, offset));
        tableNameStrBuilder.append(this.rightQuote);
        tableNameStrBuilder.append(".");
        
        tableNameStrBuilder.append(this.leftQuote);
        offset++;
        tableNameStrBuilder.append(modified.substring(offset));
        tableNameStrBuilder.append(this.rightQuote);
        return;
      }
      // drop a trailing ";n" suffix
      int offset2 = modified.indexOf(';');
      // Without a dot, the text from the semicolon on is dropped, so PROC;1 gives "PROC"; a
      // semicolon at position 0 is ignored.
      if (offset2 > 0)
      {
        tableNameStrBuilder.append(this.leftQuote);
        tableNameStrBuilder.append(modified.substring(0, offset2));
        tableNameStrBuilder.append(this.rightQuote);
        return;
      }
    }
    tableNameStrBuilder.append(this.leftQuote);
    tableNameStrBuilder.append(modified);
    tableNameStrBuilder.append(this.rightQuote);
  }
}

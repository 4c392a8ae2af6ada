/*
 * Builds dialect-specific SQL text for field, table and stored-procedure names, and splits
 * qualified table names back into catalog, owner and table parts. The constructor sets the quote
 * strings, the catalog and schema separators and the qualifier location from its enum arguments,
 * and non-empty ExtendableOptions values override them; every later method reads these fields.
 * Table and procedure names pass through collectQualifiers, which takes an overridden name,
 * explicit qualifiers or pieces split from the qualified name. appendTableName then arranges those
 * pieces by qualifier location and quotes each one. Field names are built recursively, with a
 * summary wrapped around the field it summarizes.
 */
package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.ExpressionFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.SummaryFieldInfo;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.ArrayList;

public class NameBuilder implements INameBuilder
{
  /**
   * openParen through countPrefix are filled by initStrings, which the constructor calls before
   * setting quotes and separators.
   */
  protected String openParen;
  protected String closeParen;
  protected String memberSeparator;
  protected String quote;
  protected String sumPrefix;
  protected String avgPrefix;
  protected String minPrefix;
  protected String maxPrefix;
  protected String countPrefix;
  /**
   * leftQuote and rightQuote are what gets written around names and may come from
   * ExtendableOptions. The Default pair comes only from the QuoteCharType, and it is what
   * leftQuoteArray and rightQuoteArray report.
   */
  protected String leftQuote = "";
  protected String rightQuote = "";
  protected String leftQuoteDefault = "";
  protected String rightQuoteDefault = "";
  protected String catalogSeparator = "";
  protected String schemaSeparator = "";
  /**
   * When true, collectQualifiers gathers nothing, so table names are written bare, without
   * catalog, owner or overridden qualified name.
   */
  protected boolean skipQualifiers = false;
  /**
   * Compared by value() throughout: 2 writes the catalog before the name and 3 writes it after. In
   * appendTableName, any other value writes every qualifier in front of the name.
   */
  protected QualifierLocation qualifierLocation;
  
  public NameBuilder(QuoteCharType lQuoteChar, QualifierSeparatorCharType lCatalogSeparatorChar, QualifierSeparatorCharType lSchemaSeparatorChar, FullyQualifiedNameOptionType lFullyQualifiedNameOption, QualifierLocation lQualifierLocation, ExtendableOptions lOptions)
  {
    this.qualifierLocation = lQualifierLocation;
    
    this.initStrings();
    // Any QuoteCharType other than these three, including noQuotes, leaves the default quotes
    // empty.
    if (lQuoteChar == QuoteCharType.doubleQuotation)
    {
      this.leftQuoteDefault = "\"";
      this.rightQuoteDefault = "\"";
    }
    else if (lQuoteChar == QuoteCharType.backQuotation)
    {
      this.leftQuoteDefault = "`";
      this.rightQuoteDefault = "`";
    }
    else if (lQuoteChar == QuoteCharType.squareBracket)
    {
      this.leftQuoteDefault = "[";
      this.rightQuoteDefault = "]";
    }
    // The option quotes apply only when both are given and quoting is not switched off. With
    // noQuotes, the empty defaults win even if the options supply characters.
    if (lOptions.leftQuoteChar == null || lOptions.rightQuoteChar == null || lQuoteChar == QuoteCharType.noQuotes)
    {
      this.leftQuote = this.leftQuoteDefault;
      this.rightQuote = this.rightQuoteDefault;
    }
    else
    {
      // a single space means "no quote character"
      if (!lOptions.leftQuoteChar.equals(" ")) {
        this.leftQuote = lOptions.leftQuoteChar;
      } else {
        this.leftQuote = "";
      }
      if (!lOptions.rightQuoteChar.equals(" ")) {
        this.rightQuote = lOptions.rightQuoteChar;
      } else {
        this.rightQuote = "";
      }
    }
    // A null or empty option falls back to the enum code: 1 gives '.', 2 gives '@' and 3 gives
    // ':', and any other code throws. Both separators therefore end up at least one character
    // long, which the later charAt(0) calls rely on.
    if ((lOptions.catalogSeparatorChar == null) || (lOptions.catalogSeparatorChar.equals("")))
    {
      switch (lCatalogSeparatorChar.value())
      {
      case 1: 
        this.catalogSeparator = ".";
        break;
      case 2: 
        this.catalogSeparator = "@";
        break;
      case 3: 
        this.catalogSeparator = ":";
        break;
      default: 
        throw new IllegalArgumentException();
      }
    }
    else {
      this.catalogSeparator = lOptions.catalogSeparatorChar;
    }
    // Same fallback rule as the catalog separator.
    if ((lOptions.schemaSeparatorChar == null) || (lOptions.schemaSeparatorChar.equals("")))
    {
      switch (lSchemaSeparatorChar.value())
      {
      case 1: 
        this.schemaSeparator = ".";
        break;
      case 2: 
        this.schemaSeparator = "@";
        break;
      case 3: 
        this.schemaSeparator = ":";
        break;
      default: 
        throw new IllegalArgumentException();
      }
    }
    else {
      this.schemaSeparator = lOptions.schemaSeparatorChar;
    }
    // A null option keeps the qualifier location given to the constructor; unknown is handled like
    // noQualifier.
    if (lOptions.qualifierLocation != null) {
      this.qualifierLocation = lOptions.qualifierLocation;
    }
  }
  
  /**
   * Appends to fieldStrBuilder. A database field becomes its alias, the member separator and its
   * name, each quoted, so alias T and field Amt with double quotes give "T"."Amt". A summary
   * writes its operation prefix, then recurses into the summarised field inside parentheses,
   * giving " SUM("T"."Amt")". An expression field is its raw text in parentheses. Any other
   * FieldInfo subtype throws.
   */
  public void buildFullFieldName(FieldInfo fiField, ExtendableOptions lOptions, StringBuffer fieldStrBuilder)
    throws IllegalArgumentException
  {
    if ((fiField instanceof DbFieldInfo))
    {
      DbFieldInfo dbField = (DbFieldInfo)fiField;
      TableInfo table = dbField.table;
      StringBuffer memberStrBuilder = new StringBuffer();
      appendAlias(memberStrBuilder, table.m_Alias);
      
      fieldStrBuilder.append(memberStrBuilder);
      fieldStrBuilder.append(this.memberSeparator);
      
      // The scratch buffer is emptied and reused for the field name once the alias has been copied
      // out.
      memberStrBuilder.delete(0, memberStrBuilder.length());
      appendQuoted(memberStrBuilder, fiField.m_Name);
      
      fieldStrBuilder.append(memberStrBuilder);
    }
    else if ((fiField instanceof SummaryFieldInfo))
    {
      SummaryFieldInfo summField = (SummaryFieldInfo)fiField;
      appendSummaryOperation(summField, lOptions, fieldStrBuilder);
      FieldInfo field1 = summField.summarizedField;
      fieldStrBuilder.append(this.openParen);
      buildFullFieldName(field1, lOptions, fieldStrBuilder);
      fieldStrBuilder.append(this.closeParen);
    }
    else if ((fiField instanceof ExpressionFieldInfo))
    {
      ExpressionFieldInfo expr = (ExpressionFieldInfo)fiField;
      fieldStrBuilder.append(this.openParen);
      fieldStrBuilder.append(expr.expressionText);
      fieldStrBuilder.append(this.closeParen);
    }
    else
    {
      throw new IllegalArgumentException();
    }
  }
  
  /**
   * Writes the qualified, quoted table name, one space, then the quoted alias, for example
   * [dbo].[Orders] [o] with square brackets.
   */
  public void buildFullTableName(TableInfo ti, ExtendableOptions lOptions, StringBuffer lTableNameStrBuf)
  {
    StringBuffer nameStrBuffer = new StringBuffer();
    appendTableName(ti, nameStrBuffer, false);
    
    lTableNameStrBuf.append(nameStrBuffer);
    
    lTableNameStrBuf.append(" ");
    
    StringBuffer aliasStrBuffer = new StringBuffer();
    appendAlias(aliasStrBuffer, ti.m_Alias);
    
    lTableNameStrBuf.append(aliasStrBuffer);
  }
  
  /**
   * Same path as the table form, but with isStoredProc set so a proc( wrapper is removed and
   * handled specially by subclasses; no alias follows.
   */
  public void buildFullStoredProcedureName(TableInfo ti, ExtendableOptions lOptions, StringBuffer procStrBuilder)
  {
    StringBuffer nameStrBuffer = new StringBuffer();
    appendTableName(ti, nameStrBuffer, true);
    
    procStrBuilder.append(nameStrBuffer);
  }
  
  /**
   * Each summary prefix begins with a space, which appears in front of the operator name in the
   * output.
   */
  protected void initStrings()
  {
    this.openParen = "(";
    this.closeParen = ")";
    this.memberSeparator = ".";
    this.quote = "'";
    this.sumPrefix = " SUM";
    this.avgPrefix = " AVG";
    this.minPrefix = " MIN";
    this.maxPrefix = " MAX";
    this.countPrefix = " COUNT";
  }
  
  /**
   * Maps the operation code to its prefix: 1 SUM, 2 AVG, 3 MAX, 4 MIN, 5 COUNT. Any other code
   * throws before anything is appended.
   */
  protected void appendSummaryOperation(SummaryFieldInfo summField, ExtendableOptions lOptions, StringBuffer operationStrBuilder)
  {
    switch (summField.summaryOperation.value())
    {
    case 1: 
      operationStrBuilder.append(this.sumPrefix);
      break;
    case 2: 
      operationStrBuilder.append(this.avgPrefix);
      break;
    case 3: 
      operationStrBuilder.append(this.maxPrefix);
      break;
    case 4: 
      operationStrBuilder.append(this.minPrefix);
      break;
    case 5: 
      operationStrBuilder.append(this.countPrefix);
      break;
    default: 
      throw new IllegalArgumentException();
    }
  }
  
  /**
   * In the qualifiers list, index 0 is the catalog slot (possibly empty) for locations 2 and 3,
   * and later entries are owners. Owners and the name are always joined with a literal dot,
   * whatever the schema separator is.
   */
  protected void appendTableName(TableInfo ti, StringBuffer tableNameStrBuilder, boolean isStoredProc)
  {
    ArrayList qualifiers = new ArrayList();
    StringBuffer name = new StringBuffer(ti.m_Name);
    // An overridden qualified name has already been appended verbatim, so nothing else is added.
    if (collectQualifiers(ti, tableNameStrBuilder, isStoredProc, qualifiers, name)) {
      return;
    }
    int discoveredQualifiersCount = qualifiers.size();
    // Catalog first: qualifiers [Sales, dbo] and name Orders, with brackets and a '.' catalog
    // separator, give [Sales].[dbo].[Orders]. An empty catalog entry is skipped together with its
    // separator.
    if (this.qualifierLocation.value() == 2)
    {
      if (discoveredQualifiersCount > 0 && ((String)qualifiers.get(0)).length() > 0)
      {
        appendQualifier(tableNameStrBuilder, (String)qualifiers.get(0));
        tableNameStrBuilder.append(this.catalogSeparator);
      }
      if (discoveredQualifiersCount > 1)
      {
        appendQualifiers(qualifiers, 1, tableNameStrBuilder);
        tableNameStrBuilder.append(".");
      }
      appendQuotedName(tableNameStrBuilder, name.toString(), isStoredProc);
    }
    else if (this.qualifierLocation.value() == 3)
    {
      // Catalog last: qualifiers [db, own] and name T, with double quotes and an '@' catalog
      // separator, give "own"."T"@"db".
      if (discoveredQualifiersCount > 1)
      {
        appendQualifiers(qualifiers, 1, tableNameStrBuilder);
        tableNameStrBuilder.append(".");
      }
      appendQuotedName(tableNameStrBuilder, name.toString(), isStoredProc);
      if (discoveredQualifiersCount > 0 && ((String)qualifiers.get(0)).length() > 0)
      {
        tableNameStrBuilder.append(this.catalogSeparator);
        appendQualifier(tableNameStrBuilder, (String)qualifiers.get(0));
      }
    }
    else
    {
      // Every qualifier, starting at index 0, is written before the name.
      if (discoveredQualifiersCount > 0)
      {
        appendQualifiers(qualifiers, 0, tableNameStrBuilder);
        tableNameStrBuilder.append(".");
      }
      appendQuotedName(tableNameStrBuilder, name.toString(), isStoredProc);
    }
  }
  
  /**
   * Joins entries from startIndex with dots. An empty entry writes nothing, but the dots on either
   * side of it remain.
   */
  protected void appendQualifiers(ArrayList<String> qualifiers, int startIndex, StringBuffer tableNameStrBuilder)
  {
    int size = qualifiers.size();
    for (int i = startIndex; i < size; i++)
    {
      appendQualifier(tableNameStrBuilder, qualifiers.get(i));
      if (i < size - 1) {
        tableNameStrBuilder.append(".");
      }
    }
  }
  
  /**
   * Empty qualifiers write nothing. Text already inside the default quote pair is copied
   * unchanged. Otherwise embedded closing quotes are doubled and surrounding spaces trimmed before
   * the text is wrapped in the active quotes.
   */
  protected void appendQualifier(StringBuffer tableNameStrBuilder, String qualifier)
  {
    if (qualifier.length() == 0)
    {
      return;
    }
    if (isAlreadyQuoted(qualifier))
    {
      tableNameStrBuilder.append(qualifier);
    }
    else
    {
      StringBuffer modified = new StringBuffer(qualifier);
      escapeQuotes(modified);
      trimSpaces(modified);
      tableNameStrBuilder.append(this.leftQuote);
      tableNameStrBuilder.append(modified);
      tableNameStrBuilder.append(this.rightQuote);
    }
  }
  
  /**
   * Unlike appendQualifier this does not trim spaces; OracleNameBuilder overrides it for stored
   * procedure names.
   */
  protected void appendQuotedName(StringBuffer tableNameStrBuilder, String modified, boolean isStoredProc)
  {
    if (isAlreadyQuoted(modified))
    {
      tableNameStrBuilder.append(modified);
    }
    else
    {
      StringBuffer stringBuffer = new StringBuffer(modified);
      escapeQuotes(stringBuffer);
      
      tableNameStrBuilder.append(this.leftQuote);
      tableNameStrBuilder.append(stringBuffer);
      tableNameStrBuilder.append(this.rightQuote);
    }
  }
  
  /**
   * Used for field names, with the same already-quoted test and escaping as appendAlias.
   */
  protected void appendQuoted(StringBuffer nameStrBuffer, String quoted)
  {
    if (isAlreadyQuoted(quoted))
    {
      nameStrBuffer.append(quoted);
    }
    else
    {
      StringBuffer stringBuffer = new StringBuffer(quoted);
      escapeQuotes(stringBuffer);
      
      nameStrBuffer.append(this.leftQuote);
      nameStrBuffer.append(stringBuffer);
      nameStrBuffer.append(this.rightQuote);
    }
  }
  
  // Removes a surrounding "proc(...)" wrapper from the name.
  protected void stripProc(StringBuffer lNameStrBuffer)
    throws IllegalArgumentException
  {
    // For example proc(GetOrders) becomes GetOrders. A name starting with proc( but lacking the
    // closing parenthesis asserts and throws; any other name is left unchanged.
    String tmp = lNameStrBuffer.toString();
    if (tmp.startsWith("proc("))
    {
      if (tmp.charAt(tmp.length() - 1) != ')')
      {
        CrystalAssert.ASSERT(false);
        throw new IllegalArgumentException();
      }
      lNameStrBuffer.delete(0, 5);
      lNameStrBuffer.delete(lNameStrBuffer.length() - 1, lNameStrBuffer.length());
    }
  }
  
  protected boolean isAlreadyQuoted(String quoted)
  {
    // Strings of two characters or fewer never count, so a bare [] is quoted again. Only the
    // default pair is checked. If that pair is empty, every longer string matches, since every
    // string starts and ends with the empty string.
    if (quoted.length() <= 2) {
      return false;
    }
    String[] leftQuotes = leftQuoteArray();
    String[] rightQuotes = rightQuoteArray();
    for (int i = 0; (i < leftQuotes.length) && (i < rightQuotes.length); i++) {
      if ((quoted.startsWith(leftQuotes[i])) && (quoted.endsWith(rightQuotes[i]))) {
        return true;
      }
    }
    return false;
  }
  
  // Doubles every embedded closing quote character.
  protected void escapeQuotes(StringBuffer lNameStrBuffer)
  {
    // Rebuilds the buffer character by character from a copy; with ] as right quote, a]b becomes
    // a]]b. Only the first character of rightQuote is matched, and an empty right quote leaves the
    // text unchanged.
    String tmp = lNameStrBuffer.toString();
    int len = lNameStrBuffer.length();
    
    lNameStrBuffer.delete(0, len);
    for (int i = 0; i < len; i++)
    {
      char chr = tmp.charAt(i);
      if ((this.rightQuote.length() > 0) && (chr == this.rightQuote.charAt(0))) {
        lNameStrBuffer.append(chr).append(chr);
      } else {
        lNameStrBuffer.append(tmp.substring(i, i + 1));
      }
    }
  }
  
  /**
   * Removes only the ' ' character, trailing ones first and then leading ones; tabs stay. A null
   * buffer is ignored.
   */
  protected void trimSpaces(StringBuffer tablespec)
  {
    if (tablespec == null) {
      return;
    }
    int len = tablespec.length();
    while ((len > 0) && (tablespec.charAt(len - 1) == ' '))
    {
      tablespec.delete(len - 1, len);
      len--;
    }
    while ((len > 0) && (tablespec.charAt(0) == ' '))
    {
      tablespec.delete(0, 1);
      len--;
    }
  }
  
  /**
   * Adds the parts of qualifiedName that lie around the bare name rawName. For locations 2 and 3,
   * index 0 is the catalog; it is filled with an empty string when no catalog is found and the two
   * separators differ. Later entries are owners in order. Throws when the name cannot be located,
   * or when the text before it does not split cleanly on the schema separator.
   */
  protected void splitQualifiers(String qualifiedName, String rawName, ArrayList<String> qualifiers)
    throws IllegalArgumentException
  {
    String name = rawName;
    
    int offset = 0;
    // With no bare name given, it is derived. For location 3, take the text before the catalog
    // separator, then the part after its schema separator. Otherwise, or if that yields nothing,
    // take the part of the whole name after the schema separator, or the whole name.
    if (name.length() == 0)
    {
      if (this.qualifierLocation.value() == 3)
      {
        offset = QueryBuilderUtilities.findUnquotedChar(qualifiedName, this.catalogSeparator.charAt(0), leftQuoteArray(), rightQuoteArray(), false);
        
        String test = qualifiedName;
        if (offset >= 0)
        {
          test = qualifiedName.substring(0, offset);
          offset = QueryBuilderUtilities.findUnquotedChar(test, this.schemaSeparator.charAt(0), leftQuoteArray(), rightQuoteArray(), false);
          if (offset >= 0)
          {
            offset++;
            name = test.substring(offset);
          }
          else
          {
            name = test;
          }
        }
      }
      if (name.length() == 0)
      {
        offset = QueryBuilderUtilities.findUnquotedChar(qualifiedName, this.schemaSeparator.charAt(0), leftQuoteArray(), rightQuoteArray(), false);
        if (offset >= 0)
        {
          offset++;
          name = qualifiedName.substring(offset);
        }
        else
        {
          name = qualifiedName;
        }
      }
    }
    int len = name.length();
    // Locates the last occurrence of the name: first exactly, then ignoring case, then with the
    // name's own quotes removed. If all of these fail, it throws.
    int tbnpos = qualifiedName.lastIndexOf(name);
    if (tbnpos < 0)
    {
      String upperCaseQualifiedName = qualifiedName.toUpperCase();
      tbnpos = upperCaseQualifiedName.lastIndexOf(name.toUpperCase());
      if (tbnpos < 0)
      {
        if (isAlreadyQuoted(name))
        {
          name = name.substring(1, name.length() - 1);
          len -= 2;
          
          tbnpos = qualifiedName.lastIndexOf(name);
          if (tbnpos < 0)
          {
            tbnpos = upperCaseQualifiedName.lastIndexOf(name.toUpperCase());
            if (tbnpos < 0) {
              throw new IllegalArgumentException();
            }
          }
        }
        else
        {
          throw new IllegalArgumentException();
        }
      }
    }
    // include surrounding quote characters in the located name
    String[] prefix = leftQuoteArray();
    String[] postfix = rightQuoteArray();
    // For example, in "dbo"."Orders" with name Orders, tbnpos 7 and len 6 widen to 6 and 8, so
    // tbnpos now marks the opening quote.
    for (int i = 0; (i < prefix.length) && (i < postfix.length); i++) {
      if ((tbnpos > 0) && (prefix[i].length() > 0) && (postfix[i].length() > 0) && (qualifiedName.startsWith(prefix[i], tbnpos - 1)) && (tbnpos + len < qualifiedName.length()) && (qualifiedName.startsWith(postfix[i], tbnpos + len)))
      {
        tbnpos--;
        len += 2;
      }
    }
    offset = 0;
    // Location 3: whatever follows the name's catalog separator is the catalog, added as the first
    // qualifier.
    if (this.qualifierLocation.value() == 3)
    {
      int nameEndPos = tbnpos + len;
      if (nameEndPos < qualifiedName.length())
      {
        String nextDelimiter = qualifiedName.substring(nameEndPos, nameEndPos + 1);
        if (nextDelimiter.equals(this.catalogSeparator))
        {
          nameEndPos++;
          if (nameEndPos < qualifiedName.length()) {
            qualifiers.add(qualifiedName.substring(nameEndPos));
          }
        }
      }
      if (qualifiers.isEmpty() && this.catalogSeparator.charAt(0) != this.schemaSeparator.charAt(0)) {
        qualifiers.add("");
      }
    }
    else
    {
      // Other locations: text before the catalog separator becomes index 0 and scanning resumes
      // after it. If none is found, location 2 with distinct separators gets an empty catalog
      // entry.
      offset = QueryBuilderUtilities.findUnquotedChar(qualifiedName, this.catalogSeparator.charAt(0), leftQuoteArray(), rightQuoteArray(), true);
      if (offset >= 0)
      {
        qualifiers.add(qualifiedName.substring(0, offset));
        offset++;
      }
      else
      {
        offset = 0;
        if (this.qualifierLocation.value() == 2 && this.catalogSeparator.charAt(0) != this.schemaSeparator.charAt(0)) {
          qualifiers.add("");
        }
      }
    }
    // Cuts owners at the schema separator until offset lands exactly on the name start. Starting
    // at 0 with the name at 8, cat.own.T yields cat and then own. If no separator remains before
    // that point, it throws.
    while (offset != tbnpos)
    {
      int offsetnew = qualifiedName.indexOf(this.schemaSeparator.charAt(0), offset);
      if (offsetnew < 0) {
        throw new IllegalArgumentException();
      }
      qualifiers.add(qualifiedName.substring(offset, offsetnew));
      offset = offsetnew;
      offset++;
    }
  }
  
  /**
   * Clears all three buffers, then splits qualifiedName into catalog (qualifier), owner and table.
   * Pieces are cut at whichever unquoted separator comes first, then assigned by piece count and
   * qualifier location. With location 1, or with four or more pieces, the table keeps the
   * remaining raw text, separators included. An empty input, or an empty resulting table, asserts
   * and throws.
   */
  public void extractTableQualifiers(String qualifiedName, StringBuffer qualifier, StringBuffer ownerName, StringBuffer tableName)
    throws IllegalArgumentException
  {
    String temp = qualifiedName;
    ArrayList qualifiers = new ArrayList();
    ownerName.delete(0, ownerName.length());
    qualifier.delete(0, qualifier.length());
    tableName.delete(0, tableName.length());
    // Each pass removes one piece and its separator. When both separators are the same character
    // they share an offset, and the catalog branch takes it.
    while (temp.length() > 0)
    {
      int offset = QueryBuilderUtilities.findUnquotedChar(temp, this.catalogSeparator.charAt(0), leftQuoteArray(), rightQuoteArray(), true);
      
      int offset2 = QueryBuilderUtilities.findUnquotedChar(temp, this.schemaSeparator.charAt(0), leftQuoteArray(), rightQuoteArray(), true);
      if ((offset < 0) && (offset2 < 0))
      {
        qualifiers.add(temp);
        temp = "";
      }
      else if ((offset2 >= 0) && ((offset < 0) || (offset > offset2)))
      {
        qualifiers.add(temp.substring(0, offset2));
        offset2++;
        temp = temp.substring(offset2);
      }
      else if ((offset >= 0) && ((offset2 < 0) || (offset <= offset2)))
      {
        qualifiers.add(temp.substring(0, offset));
        
        offset++;
        temp = temp.substring(offset);
      }
    }
    switch (qualifiers.size())
    {
    case 0: 
      CrystalAssert.ASSERT(false);
      throw new IllegalArgumentException();
    case 1: 
      tableName.append((String)qualifiers.get(0));
      break;
    case 2: 
      // With distinct separators and a catalog separator present, the catalog follows the table:
      // EMP@PROD with an '@' catalog and a '.' schema gives table EMP and catalog PROD. Otherwise
      // the two pieces are owner then table.
      if (this.catalogSeparator.charAt(0) != this.schemaSeparator.charAt(0)) {
        if (QueryBuilderUtilities.findUnquotedChar(qualifiedName, this.catalogSeparator.charAt(0), leftQuoteArray(), rightQuoteArray(), true) >= 0)
        {
          tableName.append((String)qualifiers.get(0));
          qualifier.append((String)qualifiers.get(1));
        }
        else
        {
          ownerName.append((String)qualifiers.get(0));
          tableName.append((String)qualifiers.get(1));
        }
      } else {
        ownerName.append((String)qualifiers.get(0));
        tableName.append((String)qualifiers.get(1));
      }
      break;
    case 3: 
      if (this.qualifierLocation.value() == 2)
      {
        qualifier.append((String)qualifiers.get(0));
        ownerName.append((String)qualifiers.get(1));
        tableName.append((String)qualifiers.get(2));
      }
      else if (this.qualifierLocation.value() == 3)
      {
        ownerName.append((String)qualifiers.get(0));
        tableName.append((String)qualifiers.get(1));
        qualifier.append((String)qualifiers.get(2));
      }
      else if (this.qualifierLocation.value() == 1)
      {
        ownerName.append((String)qualifiers.get(0));
        // The table is everything after the owner plus one separator character, so scott.EMP.X
        // gives owner scott and table EMP.X.
        tableName.append(qualifiedName.substring(ownerName.length() + 1));
      }
      else
      {
        CrystalAssert.ASSERT(false);
        throw new IllegalArgumentException();
      }
      break;
    case 4: 
    default: 
      if (this.qualifierLocation.value() == 2)
      {
        qualifier.append((String)qualifiers.get(0));
        ownerName.append((String)qualifiers.get(1));
        // Skips the catalog, the owner and their two separator characters, so the table keeps any
        // further pieces exactly as written.
        tableName.append(qualifiedName.substring(qualifier.length() + ownerName.length() + 2));
      }
      else if (this.qualifierLocation.value() == 3)
      {
        // The catalog is the last piece and the owner the first; the table is the text between
        // them, found by cutting the catalog and its separator off the end.
        qualifier.append((String)qualifiers.get(qualifiers.size() - 1));
        ownerName.append((String)qualifiers.get(0));
        tableName.append(qualifiedName.substring(ownerName.length() + 1));
        String test = tableName.toString();
        tableName.delete(0, tableName.length());
        tableName.append(test.substring(0, test.length() - qualifier.length() - 1));
      }
      else if (this.qualifierLocation.value() == 1)
      {
        ownerName.append((String)qualifiers.get(0));
        tableName.append(qualifiedName.substring(ownerName.length() + 1));
      }
      else
      {
        CrystalAssert.ASSERT(false);
        throw new IllegalArgumentException();
      }
      break;
    }
    if (tableName.length() == 0)
    {
      CrystalAssert.ASSERT(false);
      throw new IllegalArgumentException();
    }
  }
  
  /**
   * Only the default pair is reported, so quotes supplied through ExtendableOptions are not
   * recognised when names are searched or tested.
   */
  protected String[] leftQuoteArray()
  {
    String[] result = { this.leftQuoteDefault };
    return result;
  }
  
  protected String[] rightQuoteArray()
  {
    String[] result = { this.rightQuoteDefault };
    return result;
  }
  
  /**
   * Quotes the alias the same way appendQuoted quotes a field name.
   */
  protected void appendAlias(StringBuffer aliasStrBuffer, String alias)
  {
    if (isAlreadyQuoted(alias))
    {
      aliasStrBuffer.append(alias);
    }
    else
    {
      StringBuffer stringBuffer = new StringBuffer(alias);
      escapeQuotes(stringBuffer);
      
      aliasStrBuffer.append(this.leftQuote);
      aliasStrBuffer.append(stringBuffer);
      aliasStrBuffer.append(this.rightQuote);
    }
  }
  
  // Returns true when the overridden qualified name was written directly.
  protected boolean collectQualifiers(TableInfo ti, StringBuffer tableNameStrBuilder, boolean isStoredProc, ArrayList<String> qualifiers, StringBuffer name)
    throws IllegalArgumentException
  {
    if (qualifiers == null)
    {
      CrystalAssert.ASSERT(false);
      throw new IllegalArgumentException();
    }
    String qualifiedName = ti.m_QualifiedName;
    // The proc( wrapper is stripped before name is compared with the qualified name below.
    if (isStoredProc) {
      stripProc(name);
    }
    if (!this.skipQualifiers)
    {
      String qualifiedName2 = ti.m_OverriddenQualifiedName;
      // An overridden name is written verbatim, without quoting, and stops all further work.
      if ((qualifiedName2 != null) && (qualifiedName2.length() > 0))
      {
        tableNameStrBuilder.append(qualifiedName2);
        return true;
      }
      String[] qualifiers2 = ti.m_Qualifiers;
      // Explicit qualifiers are used before any splitting and are copied as given, so
      // appendTableName treats their index 0 as the catalog.
      if ((qualifiers2 != null) && (qualifiers2.length > 0))
      {
        for (int i = 0; i < qualifiers2.length; i++) {
          qualifiers.add(qualifiers2[i]);
        }
      }
      else if (!name.toString().equals(qualifiedName))
      {
        // Splitting runs only when the bare name differs from the qualified one; equal names yield
        // no qualifiers.
        splitQualifiers(qualifiedName, name.toString(), qualifiers);
      }
    }
    return false;
  }
}

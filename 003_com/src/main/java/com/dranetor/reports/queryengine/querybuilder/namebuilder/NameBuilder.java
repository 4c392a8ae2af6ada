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

/**
 * An implementation of the INameBuilder interface that handles quoting of
 * identifiers and splitting and joining of qualified table names.
 */

public class NameBuilder implements INameBuilder
{
	protected String leftQuote = "";
	protected String rightQuote = "";
	protected String defaultLeftQuote = "";
	protected String defaultRightQuote = "";
	protected String catalogSeparator = "";
	protected String schemaSeparator = "";
	protected String openParenthesis;
	protected String closeParenthesis;
	protected String dotSeparator;
	protected String singleQuote;
	protected String sumKeyword;
	protected String avgKeyword;
	protected String minKeyword;
	protected String maxKeyword;
	protected String countKeyword;
	protected boolean skipQualifierParsing = false;
	protected QualifierLocation qualifierLocation = QualifierLocation.unknown;
	
	public NameBuilder(QuoteCharType quoteCharType,
							QualifierSeparatorCharType catalogSeparatorCharType,
							QualifierSeparatorCharType schemaSeparatorCharType,
							FullyQualifiedNameOptionType qnameTypeDontCare,
							ExtendableOptions options)
	{
		// initLiterals runs before any option is read. A subclass override runs here before the
		// subclass's own field initializers.
		initLiterals();
		
		//Default quote characters follow the quote type; explicit quote
		//characters in the options override them unless no quoting is
		//requested. A single space in the options means no quote character.
		if(quoteCharType == QuoteCharType.doubleQuotation)
		{
			defaultLeftQuote = defaultRightQuote = "\"";
		}
		else if(quoteCharType == QuoteCharType.backQuotation)
		{
			defaultLeftQuote = defaultRightQuote = "`";
		}
		else if(quoteCharType == QuoteCharType.squareBracket)
		{
			defaultLeftQuote = "[";
			defaultRightQuote = "]";
		}
		
		// Option quote characters take effect only when both are given and quoting is not turned
		// off. A single space stands for no quote character on that side.
		if(options.leftQuoteChar == null || options.rightQuoteChar == null ||
		   quoteCharType == QuoteCharType.noQuotes)
		{
			leftQuote = defaultLeftQuote;
			rightQuote = defaultRightQuote;
		}
		else
		{
			if(!options.leftQuoteChar.equals(" "))
				leftQuote = options.leftQuoteChar;
			else 
				leftQuote = "";
			if(! options.rightQuoteChar.equals(" "))
				rightQuote = options.rightQuoteChar;
			else
				rightQuote = "";
		}
		
		//Just do as above except for the separators.
		if(options.catalogSeparatorChar == null ||
		   options.catalogSeparatorChar.equals(""))
		{
			// Values outside 1 to 3 fail only when the options supply no separator. Parsing later
			// uses only the first character of each separator.
			switch(catalogSeparatorCharType.value())
			{
			 case 1:
			 	catalogSeparator = ".";
				 break;
			 case 2:
			 	catalogSeparator = "@";
			 	break;
			 case 3:
			 	catalogSeparator = ":";
			 	break;
			 default:
			 	throw new IllegalArgumentException();
			}
		}
		else
			catalogSeparator = options.catalogSeparatorChar;

		if(options.schemaSeparatorChar == null ||
		   options.schemaSeparatorChar.equals(""))
		{
			switch(schemaSeparatorCharType.value())
			{
			 case 1:
			 	schemaSeparator = ".";
			 	break;
			 case 2:
			 	schemaSeparator = "@";
			 	break;
			 case 3:
			 	schemaSeparator = ":";
			 	break;
			 default:
			 	throw new IllegalArgumentException();
			}
		}
		else
			schemaSeparator = options.schemaSeparatorChar;
		
		//An explicit qualifier location in the options overrides the default.
		if(options.qualifierLocation != null)
			qualifierLocation = options.qualifierLocation;
	}

	// The implementation of the APIs published through the INameBuilder.
	/**
	 * Builds the full name of a field: the quoted alias and column name for
	 * a database field, the summary keyword applied to the summarized field,
	 * or the parenthesized expression text. Names that are already quoted
	 * are not quoted again.
	 */
	public void buildFullFieldName(FieldInfo fieldInfo, 
									ExtendableOptions options, 
									StringBuffer fieldName)
		throws IllegalArgumentException
	{
		if(fieldInfo instanceof DbFieldInfo)
		{		
			TableInfo table = ((DbFieldInfo)fieldInfo).table;
			StringBuffer sBuffer = new StringBuffer();
			appendAlias(sBuffer, table.m_Alias);
			fieldName.append(sBuffer);
			fieldName.append(dotSeparator);
			// The buffer is cleared so the column name is quoted apart from the alias.
			sBuffer.delete(0, sBuffer.length());
			appendQuotedName(sBuffer, fieldInfo.m_Name);
			fieldName.append(sBuffer);
		}
		else if(fieldInfo instanceof SummaryFieldInfo)
		{
			SummaryFieldInfo summaryField = (SummaryFieldInfo)fieldInfo;
			appendSummaryOperator(summaryField, options, fieldName);
			FieldInfo orgnlField = summaryField.summarizedField;			
			fieldName.append(openParenthesis);
			// The recursion allows a summary of a summary. Any other field kind ends in
			// IllegalArgumentException.
			buildFullFieldName(orgnlField, options, fieldName);
			fieldName.append(closeParenthesis);
		}
		else if(fieldInfo instanceof ExpressionFieldInfo)
		{
			ExpressionFieldInfo expField = (ExpressionFieldInfo)fieldInfo;
			fieldName.append(openParenthesis);
			fieldName.append(expField.expressionText);
			fieldName.append(closeParenthesis);
		}
		else
			throw new IllegalArgumentException();
	}
	
	/**
	 * Builds the qualified table name followed by a space and the quoted
	 * alias. Names that are already quoted are not quoted again.
	 */
	public void buildFullTableName(TableInfo table, 
									ExtendableOptions options,
									StringBuffer tableName)
	{
		StringBuffer sBuffer = new StringBuffer();
		
		appendTableName(table, sBuffer, false);
		tableName.append(sBuffer);
		// The alias follows the qualified name after one space, as in "s"."t" "a".
		tableName.append(" ");
		sBuffer = new StringBuffer();
		appendAlias(sBuffer, table.m_Alias);
		tableName.append(sBuffer);
	}

	//Like buildFullTableName, but the table is treated as a stored procedure
	//(isProcedure is true) and no alias is appended.
	public void buildFullStoredProcedureName(	TableInfo proc, 
												ExtendableOptions options, 
												StringBuffer procName)
	{
		StringBuffer sBuffer = new StringBuffer();
		
		appendTableName(proc, sBuffer, true);
		procName.append(sBuffer);
	}
	
	/** 
	 * Initialize some useful literals.
	 */
	protected void initLiterals()
	{
		openParenthesis = "(";
		closeParenthesis = ")";
		dotSeparator = ".";
		singleQuote = "'";
		// The leading space keeps the keyword apart from text already in the buffer. Alias T,
		// column C, double quotes and operation 1 give ' SUM("T"."C")'.
		sumKeyword = " SUM";
		avgKeyword = " AVG";
		minKeyword = " MIN";
		maxKeyword = " MAX";
		countKeyword = " COUNT";
	}
	
	/**
	 * Translates the summary operation of a summary field to a keyword in
	 * SQL statements.
	 * @param strMe the StringBuffer to which the keyword string should be
	 * appended
	 */
	protected void appendSummaryOperator(	SummaryFieldInfo summaryField, 
											ExtendableOptions options, 
											StringBuffer strMe)
	{
		switch(summaryField.summaryOperation.value())
		{
		 // Values 3 and 4 map to MAX and MIN in that order, not MIN then MAX.
		 case 1:
		 	strMe.append(sumKeyword);
		 	break;
		 case 2:
		 	strMe.append(avgKeyword);
		 	break;
		 case 3:
		 	strMe.append(maxKeyword);
		 	break;
		 case 4:
		 	strMe.append(minKeyword);
		 	break;
		 case 5:
		 	strMe.append(countKeyword);
		 	break;
		 default:
		 	throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Assembles the qualified name of a table. Depending on the qualifier
	 * location, the catalog qualifier is placed before or after the schema
	 * qualifiers and the table name; otherwise all qualifiers are joined
	 * with dots before the table name. An overridden qualified name is
	 * appended as it is.
	 * @param isProcedure false if table is a regular table
	 */
	protected void appendTableName(TableInfo table,
									StringBuffer strMe,
									boolean isProcedure)
	{
		ArrayList qualifiers = new ArrayList();
		StringBuffer sBuffer = new StringBuffer(table.m_Name);
		
		// A true result means an overridden qualified name was already appended unquoted, so
		// nothing more may be added.
		if(collectQualifiers(table, strMe, isProcedure, qualifiers, sBuffer))
			return;
		
		int qCount = qualifiers.size();
		
		// Location 2 puts the catalog first. For qualifiers {cat, sch}, name t, double quotes and
		// catalog separator "@", this gives "cat"@"sch"."t".
		if(qualifierLocation.value() == 2)
		{
			//The first qualifier is the catalog, placed in front.
			if(qCount > 0 && ((String)qualifiers.get(0)).length() > 0)
			{
				appendIdentifier(strMe, (String)qualifiers.get(0));
				strMe.append(catalogSeparator);
			}
			//Then all the schema qualifiers, and a dot in the middle.
			if(qCount > 1)
			{
				appendQualifiers(qualifiers, 1, strMe);
				strMe.append(".");
			}
			appendFlaggedName(strMe, sBuffer.toString(), isProcedure);
		}
		else if(qualifierLocation.value() == 3)
		{
			//The schema qualifiers come first.
			if(qCount > 1)
			{
				appendQualifiers(qualifiers, 1, strMe);
				strMe.append(".");
			}
			//Then the core name of the table.
			appendFlaggedName(strMe, sBuffer.toString(), isProcedure);
			//In the end, the catalog qualifier.
			if(qCount > 0 && ((String)qualifiers.get(0)).length() > 0)
			{
				strMe.append(catalogSeparator);
				appendIdentifier(strMe, (String)qualifiers.get(0));
			}
		}
		else
		{
			//All qualifiers joined with dots, then the table name.
			if(qCount > 0)
			{
				appendQualifiers(qualifiers, 0, strMe);
				strMe.append(".");
			}
			appendFlaggedName(strMe, sBuffer.toString(), isProcedure);
		}
	}
	
	/**
	 * Append the qualifiers kept in strArrMe to strMe, starting from the
	 * startIndex entry, separated by dots.
	 */
	protected void appendQualifiers(ArrayList<String> strArrMe,
									int startIndex,
									StringBuffer strMe)
	{
		int strArrLen = strArrMe.size();

		for(int i = startIndex; i < strArrLen; i++)
		{
			appendIdentifier(strMe, (String)strArrMe.get(i));
			if(i < strArrLen - 1) 
				strMe.append(".");
		}
	}
	
	/**
	 * Appends a qualifier, quoted unless already quoted. Empty names are
	 * skipped and surrounding spaces are trimmed before quoting.
	 */
	protected void appendIdentifier(StringBuffer strMe, String name)
	{
		// An empty qualifier writes nothing, but callers still append the separator after it.
		if(name.length() == 0)
			return;
		else if(isAlreadyQuoted(name))
			strMe.append(name);
		else
		{
			//Double embedded quotes before quoting.
			StringBuffer tmp = new StringBuffer(name);
			// Quotes are doubled before the spaces are trimmed. Only qualifiers are trimmed;
			// table, field and alias names keep their spaces.
			escapeQuotes(tmp);
			trimSpaces(tmp);
			
			strMe.append(leftQuote);
			strMe.append(tmp); 
			strMe.append(rightQuote);
		}
	}
 	/**
 	 * Appends a table or procedure name to strMe, quoted unless already
 	 * quoted. isProcedure does not change the result here.
 	 */
	protected void appendFlaggedName(StringBuffer strMe,
										String name,
										boolean isProcedure)
	{
		if(isAlreadyQuoted(name))
			strMe.append(name);
		else
		{
			//Double embedded quotes before quoting.
			StringBuffer tmp = new StringBuffer(name);
			escapeQuotes(tmp);

			strMe.append(leftQuote);
			strMe.append(tmp); 
			strMe.append(rightQuote);
		}
	}
	
	/**
	 * Append a name to a StringBuffer passed in by parameter. If the name is
	 * already quoted, just append the name, or append the quoted name.
	 */
	protected void appendQuotedName(StringBuffer strMe, String name)
	{		
		if(isAlreadyQuoted(name))
			strMe.append(name);
		else
		{
			//Double embedded quotes before quoting.
			StringBuffer tmp = new StringBuffer(name);
			escapeQuotes(tmp);
			
			strMe.append(leftQuote);
			strMe.append(tmp); 
			strMe.append(rightQuote);
		}
	}
 	/**
 	 * Strip the "proc(" ")" wrapper if the buffer starts with "proc(". A
 	 * buffer that starts with "proc(" but does not end with ")" is rejected.
 	 */
	protected void stripProcWrapper(StringBuffer strMe)
		throws IllegalArgumentException
	{
		// ====================== PROCEDURE  CLEANUP ==========================
		// shorten the full table name by removing the proc( string from the
		// beginning and removing the ) from the end
		String str = strMe.toString();
		final String procStart = "proc(";
		if ( str.startsWith(procStart) )
		{// starts with proc(, make sure ends with )
			// A name that starts with "proc(" but lacks the closing ")" is rejected. "proc(x)"
			// becomes "x".
			if ( str.charAt(str.length()-1)!= ')' )
			{
				CrystalAssert.ASSERT( false );
				throw new IllegalArgumentException();
			}
			// remove the ending )
			strMe.delete(strMe.length()-1, strMe.length());
			// now remove the starting proc( so get just the full table name 
			strMe.delete(0,5+0); // 5 = length(procStart) 
		}
	}

	/**
	 * Tells whether the name is longer than two characters and starts and
	 * ends with a matching pair of quote strings.
	 */
	protected boolean isAlreadyQuoted(String fieldName)
	{
		// Names of two characters or fewer never count as quoted, so a bare pair of quotes gets
		// quoted again.
		if(fieldName.length() <= 2)
			return false;
		
		// Recognition uses only the default quote strings, not the quote characters overridden by
		// the options.
		String[] lQuotes = getLeftQuotes();
		String[] rQuotes = getRightQuotes();

		// Left and right quotes are paired by index. Overriding getLeftQuotes and getRightQuotes
		// must keep the arrays aligned, and any extra entries in the longer array are ignored.
		for(int i = 0; i < lQuotes.length && i < rQuotes.length; i++)
		{
			if(fieldName.startsWith(lQuotes[i]) &&
			   fieldName.endsWith(rQuotes[i]))
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Double each closing quote character appearing in the buffer.
	 */
	protected void escapeQuotes(StringBuffer srcStrMe)
	{
		String orgnlStr = srcStrMe.toString();
		int orgnlStrLen = srcStrMe.length();
		
		srcStrMe.delete(0, orgnlStrLen); //Clean buffer
		for(int i = 0; i < orgnlStrLen; i++)
		{
			// The closing quote character is doubled: a"b becomes a""b with double quotes and a]b
			// becomes a]]b with brackets.
			if(rightQuote.length() > 0 && orgnlStr.charAt(i) == rightQuote.charAt(0))
				srcStrMe.append(orgnlStr.charAt(i)).append(orgnlStr.charAt(i));
			else
				srcStrMe.append(orgnlStr.substring(i, i+1));
		}
		return;
	}
	
	/** 
	 * Remove the space characters at the end and at the start of the buffer.
	 */
	protected void trimSpaces(StringBuffer sb)
	{
		if(sb == null)
			return;
		
		int i = sb.length();
		
		// Trailing spaces go first and i tracks the current length. An all-space buffer is emptied
		// by this loop, so the leading loop never reads index 0 of an empty buffer.
		while(i > 0 && sb.charAt(i - 1) == ' ')
		{
			sb.delete(i - 1, i);
			i--;
		}
		
		while(i > 0 && sb.charAt(0) == ' ')
		{
			sb.delete(0, 1);
			i--;
		}
		
		return;
	}
	
	/** 
	 * Split the qualifiers of a fully qualified name into strArrqualifiers.
 	 * @param fullyQualifiedName -in; full table name
 	 * @param name -in; the table name, or empty if it has to be found in
 	 * the full name
 	 * @param strArrqualifiers -out; the parsed qualifiers
 	 * @throws IllegalArgumentException if the name cannot be located
 	 */
	protected void splitQualifiers(String fullyQualifiedName,
									String name,
									ArrayList<String> strArrqualifiers)
		throws IllegalArgumentException
	{
		int quantifierStart, currentIndex;
		
		// With no name given, the table name is taken from the text after the last schema
		// qualifier. Under location 3 the catalog text after the catalog separator is dropped
		// first.
		if(name.length() == 0)
		{
			if(qualifierLocation.value() == 3)
			{
				//The catalog follows the table name.
				quantifierStart = QueryBuilderUtilities.findUnquotedChar(
												fullyQualifiedName,
												catalogSeparator.charAt(0),
												getLeftQuotes(),
												getRightQuotes(),
												false);
				if(quantifierStart >= 0)
				{
					String tmp = fullyQualifiedName.substring(0,
																quantifierStart);
					quantifierStart = QueryBuilderUtilities.findUnquotedChar(
												tmp,
												schemaSeparator.charAt(0),
												getLeftQuotes(),
												getRightQuotes(),
												false);
					if(quantifierStart >= 0)
						name = tmp.substring(quantifierStart + 1);
					else
						name = tmp;
				}
			}
			if(name.length() == 0)
			{
				quantifierStart = QueryBuilderUtilities.findUnquotedChar(
											fullyQualifiedName,
											schemaSeparator.charAt(0),
											getLeftQuotes(),
											getRightQuotes(),
											false);
				if(quantifierStart >= 0)
					name = fullyQualifiedName.substring(quantifierStart + 1);
				else
					name = fullyQualifiedName;
			}
		}
		
		int strTableNameLen = name.length();
		// lastIndexOf finds the table name at the end even when a qualifier holds the same text.
		// For "t.t" with name "t" it gives 2, not 0.
		int strTableNameStart = fullyQualifiedName.lastIndexOf(name);

		if(strTableNameStart < 0)
		{
			//Fall back to a case-insensitive match.
			String caseInsensitiveFullName = 
								fullyQualifiedName.toUpperCase();
			strTableNameStart = caseInsensitiveFullName.lastIndexOf(
											name.toUpperCase());
			if(strTableNameStart < 0)
			{
				//Try again with the quotes around the name taken away.
				if(!isAlreadyQuoted(name))
					throw new IllegalArgumentException();

				// Drops the outer quote characters, so the search looks for the bare name. The
				// length is cut by the two removed characters.
				String str = name.substring(1, name.length() - 1);
				strTableNameLen -= 2;
				strTableNameStart = fullyQualifiedName.lastIndexOf(str);
				
				if(strTableNameStart < 0)
				{
					strTableNameStart = caseInsensitiveFullName.lastIndexOf(
													str.toUpperCase());
					if(strTableNameStart < 0)
						throw new IllegalArgumentException();
				}
			}
		}
		
		//If the name is surrounded by quoting characters in the full name,
		//include them in the table name.
		String[] lQuotes = getLeftQuotes();
		String[] rQuotes = getRightQuotes();

		for(int i = 0; i < lQuotes.length && i < rQuotes.length; i++)
		{
			// Widening by one character on each side assumes each quote string is one character
			// long. For "s."t"" with name t, the start moves back to the opening quote and the
			// length grows from 1 to 3.
			if(strTableNameStart > 0 && 
			   lQuotes[i].length() > 0 && rQuotes[i].length() > 0 &&
			   fullyQualifiedName.startsWith(lQuotes[i], strTableNameStart -1) &&
			   strTableNameStart + strTableNameLen < fullyQualifiedName.length() &&
			   fullyQualifiedName.startsWith(rQuotes[i], strTableNameStart + strTableNameLen))
			{
				strTableNameStart--;
				strTableNameLen += 2;
			}
		}

		//////////////////////////////////////////////////////////////////////
		//Now we parse the qualifiers around the table name.
		if(qualifierLocation.value() == 3)
		{
			//The catalog follows the table name.
			currentIndex = 0;
			quantifierStart = strTableNameStart + strTableNameLen;
			if(quantifierStart < fullyQualifiedName.length() &&
				fullyQualifiedName.substring(
							quantifierStart,
							quantifierStart + 1).equals(catalogSeparator))
			{
				quantifierStart++;
				if(quantifierStart < fullyQualifiedName.length())
					strArrqualifiers.add(
							fullyQualifiedName.substring(quantifierStart));
			}
			if(strArrqualifiers.isEmpty() &&
			   catalogSeparator.charAt(0) != schemaSeparator.charAt(0))
				strArrqualifiers.add("");
		}
		else
		{
			currentIndex = QueryBuilderUtilities.findUnquotedChar(
										fullyQualifiedName,
										catalogSeparator.charAt(0),
										getLeftQuotes(),
										getRightQuotes(),
										true);
			if(currentIndex >= 0)
			{
				strArrqualifiers.add(
						fullyQualifiedName.substring(0, currentIndex));
				currentIndex++; 
			}
			else
			{
				currentIndex = 0;
				if(qualifierLocation.value() == 2 &&
				   catalogSeparator.charAt(0) != schemaSeparator.charAt(0))
					strArrqualifiers.add("");
			}
		}
		// Walks the schema separators from the catalog end up to the table name. The name must
		// start exactly at currentIndex or just after a separator; otherwise indexOf steps past it
		// and the walk ends in IllegalArgumentException. For "c.s.t" with name "t", the default
		// location and both separators ".", this collects "s" after the catalog "c".
		while(currentIndex != strTableNameStart)
		{
			int curIndexBegin = currentIndex;
			
			currentIndex = fullyQualifiedName.indexOf(
													schemaSeparator.charAt(0),
													currentIndex);
			if(currentIndex < 0)
				throw new IllegalArgumentException();

			strArrqualifiers.add(fullyQualifiedName.substring(
											curIndexBegin, 
											currentIndex));
			currentIndex++;
		}
		return;
	}
	
	/**
	 * Splits a full table or procedure name into catalog name, schema name
	 * and table name at the unquoted catalog and schema separators. Where
	 * the catalog name goes depends on the qualifier location.
	 * @param fullName in; full-table-name
	 * @param catalogName out; catalog qualifier
	 * @param schemaName out; schema qualifier
	 * @param tableName out; core name
	 */
	public void extractTableQualifiers(String fullName,
										StringBuffer catalogName,
										StringBuffer schemaName,
										StringBuffer tableName)
		throws IllegalArgumentException
	{
		String str = fullName;

		ArrayList tmpstrArr = new ArrayList();
		
		catalogName.delete(0, catalogName.length());
		schemaName.delete(0, schemaName.length());
		tableName.delete(0, tableName.length());
		
		// split the fully qualified table name into its parts
		while(str.length() > 0)
		{
			int cIndex = QueryBuilderUtilities.findUnquotedChar(str,
					catalogSeparator.charAt(0),
					getLeftQuotes(),
					getRightQuotes(),
					true);
			int sIndex = QueryBuilderUtilities.findUnquotedChar(str,
					schemaSeparator.charAt(0),
					getLeftQuotes(),
					getRightQuotes(),
					true);;
			
			if(cIndex < 0 && sIndex < 0)
			{
				//no separators found now.
				tmpstrArr.add(str);
				str = "";
			}
			else if(sIndex >= 0 && (cIndex < 0 || cIndex > sIndex))
			{
				// found a schema separator and
				//if catalog separator found, it's after the schema separator
				tmpstrArr.add(str.substring(0, sIndex));
				str = str.substring(sIndex + 1);
			}
			else if(cIndex >= 0 && (sIndex < 0 || cIndex <= sIndex))
			{
				// found a catalog separator and
				//if schema separator was found, it was after the catalog one
				tmpstrArr.add(str.substring(0, cIndex));
				str = str.substring(cIndex + 1);
			}
		}
		
		switch(tmpstrArr.size())
		{
		 // An empty full name yields no parts and is rejected.
		 case 0:
			CrystalAssert.ASSERT(false);
			throw new IllegalArgumentException();
		 case 1:
			tableName.append((String)tmpstrArr.get(0));
			break;
		 case 2:
			// With one shared separator, two parts can only be schema and name. Otherwise a
			// catalog separator means the catalog follows the name, whatever the qualifier
			// location, as in "t@c".
			if(catalogSeparator.charAt(0) == schemaSeparator.charAt(0))
			{
				// same separator for both, so we have schema.name
				schemaName.append((String)tmpstrArr.get(0));
				tableName.append((String)tmpstrArr.get(1));
			}
			else if(QueryBuilderUtilities.findUnquotedChar(fullName,
								catalogSeparator.charAt(0),
								getLeftQuotes(),
								getRightQuotes(),
								true) >= 0)
			{// we found a catalog separator, so we have name followed by catalog
				tableName.append((String)tmpstrArr.get(0));
				catalogName.append((String)tmpstrArr.get(1));
			}
			else
			{
				schemaName.append((String)tmpstrArr.get(0));
				tableName.append((String)tmpstrArr.get(1));
			}
			break;
		 case 3:
			if(qualifierLocation.value() == 2)
			{
				catalogName.append((String)tmpstrArr.get(0));
				schemaName.append((String)tmpstrArr.get(1));
				tableName.append((String)tmpstrArr.get(2));
			}
			else if(qualifierLocation.value() == 3)
			{
				schemaName.append((String)tmpstrArr.get(0));
				tableName.append((String)tmpstrArr.get(1));
				catalogName.append((String)tmpstrArr.get(2));
			}
			else if(qualifierLocation.value() == 1)
			{
				schemaName.append((String)tmpstrArr.get(0));
				// Under location 1 the table keeps everything after the first part, so "s.t.x"
				// gives schema "s" and table "t.x".
				tableName.append(fullName.substring(schemaName.length() + 1));
			}
			else
			{
				CrystalAssert.ASSERT(false);
				throw new IllegalArgumentException();
			}
			break;
		 default:
			if(qualifierLocation.value() == 2)
			{
				catalogName.append((String)tmpstrArr.get(0));
				schemaName.append((String)tmpstrArr.get(1));
				tableName.append(
					fullName.substring(catalogName.length() + schemaName.length() + 2));
			}
			else if(qualifierLocation.value() == 3)
			{
				// get off the catalog name
				catalogName.append((String)tmpstrArr.get(tmpstrArr.size() -1));
				schemaName.append((String)tmpstrArr.get(0));
				// get off the table (or proc) name
				str = fullName.substring(schemaName.length() + 1);
				tableName.append(
					str.substring(0, str.length() - (catalogName.length() + 1)));
			}
			else if(qualifierLocation.value() == 1)
			{
				schemaName.append((String)tmpstrArr.get(0));
				tableName.append(fullName.substring(schemaName.length() + 1));
			}
			else
			{
				CrystalAssert.ASSERT(false);
				throw new IllegalArgumentException();
			}
			break;
		}
		
		if(tableName.length() == 0)
		{
			CrystalAssert.ASSERT(false);
			throw new IllegalArgumentException();
		}
		
		return;
	}

	//The following methods may be overridden by subclasses.

	/**
	 * The left quote strings recognized in names; subclasses may supply
	 * more than one.
	 */
	protected String[] getLeftQuotes()
	{
		String[] rt = new String[1];
		rt[0] = defaultLeftQuote;
		return rt;
	}
	/**
	 * The right quote strings recognized in names; subclasses may supply
	 * more than one.
	 */
	protected String[] getRightQuotes()
	{
		String[] rt = new String[1];
		rt[0] = defaultRightQuote;
		return rt;
	}
	
	/**
	 * If alias is already quoted, just append alias to strBuf, otherwise
	 * escape its quotes and append it quoted.
	 * @param strBuf StringBuffer to which alias should be appended
 	 * @param alias alias to be appended
	 */
	protected void appendAlias(StringBuffer strBuf, String alias)
	{
		if(isAlreadyQuoted(alias))
			strBuf.append(alias);
		else
		{
			StringBuffer tmp = new StringBuffer(alias);

			escapeQuotes(tmp);
			strBuf.append(leftQuote);
			strBuf.append(tmp);
			strBuf.append(rightQuote);
		}
	}

	/**
	 * Collects the qualifiers of a table into strArrqualifiersMe. Returns
	 * true if an overridden qualified name was appended to strtablMe
	 * instead.
	 */
	protected boolean collectQualifiers(TableInfo table,
										StringBuffer strtablMe,
										boolean isProcedure,
										ArrayList<String> strArrqualifiersMe,
										StringBuffer sBuffer)
									throws IllegalArgumentException
	{
		if(strArrqualifiersMe == null)
		{
			CrystalAssert.ASSERT(false);
			throw new IllegalArgumentException();
		}

		String fullName = table.m_QualifiedName;
		String[] qualifiers;
		String overriddenQualifiedName;
		
		// The proc( wrapper is removed in place before anything else. appendTableName then writes
		// the stripped name.
		if(isProcedure)
			stripProcWrapper(sBuffer);
		
		//When qualifier parsing is skipped, no qualifiers are collected.
		if(!skipQualifierParsing)
		{
			overriddenQualifiedName = table.m_OverriddenQualifiedName;
			if(overriddenQualifiedName != null && 
			   overriddenQualifiedName.length() > 0)
			{
				strtablMe.append(overriddenQualifiedName);
				return true;
			}
			
			qualifiers = table.m_Qualifiers;
			
			//Collect qualifiers into a ArrayList<String>.
			if(qualifiers != null && qualifiers.length > 0)
			{
				for(int i = 0; i < qualifiers.length; i++)
				{
					strArrqualifiersMe.add(qualifiers[i]);
				}
			}
			else
			{
				// When m_Qualifiers is empty, the qualifiers are recovered by parsing
				// m_QualifiedName against the name left in sBuffer, after any proc( wrapper was
				// removed.
				if(sBuffer.toString().equals(fullName) == false)
					splitQualifiers(fullName, sBuffer.toString(), strArrqualifiersMe);
			}
		}

		return false;
	}
}

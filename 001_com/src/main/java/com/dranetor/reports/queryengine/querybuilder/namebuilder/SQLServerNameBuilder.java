/*
 * Quotes SQL Server identifiers with square brackets. Names already wrapped in brackets are
 * appended untouched; otherwise the name is escaped through the base class and wrapped. For a
 * fully qualified name, only the part before the first ';' is bracketed, and the rest follows
 * unquoted.
 */
package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class SQLServerNameBuilder extends NameBuilder
{

    public SQLServerNameBuilder(QuoteCharType quoteChar, QualifierSeparatorCharType catalogSeparatorChar, QualifierSeparatorCharType schemaSeparatorChar, FullyQualifiedNameOptionType fullyQualifiedNameOption, QualifierLocation qualifierLocation, ExtendableOptions options)
    {
        super(quoteChar, catalogSeparatorChar, schemaSeparatorChar, fullyQualifiedNameOption, qualifierLocation, options);
    }

    @Override
    protected void appendQuotedName(StringBuffer buffer, String name, boolean bFullyQualified)
    {
        // delPos stays 0 unless the name is fully qualified. A ';' at index 0, or no ';' at all
        // (-1), makes the whole name count as one identifier.
        int delPos = 0;
        if(bFullyQualified)
            delPos = name.indexOf(';');
        if(bFullyQualified && delPos > 0)
        {
            if(isAlreadyQuoted(name.substring(0, delPos)))
            {
                buffer.append(name);
                return;
            }
        } else
        if(isAlreadyQuoted(name))
        {
            buffer.append(name);
            return;
        }
        StringBuffer escaped = new StringBuffer(name);
        escapeQuotes(escaped);
        name = escaped.toString();
        buffer.append(leftQuote);
        if(bFullyQualified && delPos > 0)
        {
            // The split point is found again in the escaped text so the prefix and suffix match
            // what was escaped; for example "orders;1" becomes "[orders];1".
            delPos = name.indexOf(';');
            buffer.append(name.substring(0, delPos));
        } else
        {
            buffer.append(name);
        }
        buffer.append(rightQuote);
        if(bFullyQualified && delPos > 0)
            buffer.append(name.substring(delPos));
    }

    @Override
    protected boolean isAlreadyQuoted(String name)
    {
        // Requires more than two characters, so "[]" counts as unquoted while "[a]" counts as
        // quoted.
        int length = name.length();
        if(length > 2 && name.substring(0, 1).equals("[") && name.substring(length - 1, length).equals("]"))
            return true;
        else
            return false;
    }

    @Override
    protected String[] leftQuoteArray()
    {
        String quote[] = new String[1];
        quote[0] = "[";
        return quote;
    }

    @Override
    protected String[] rightQuoteArray()
    {
        String quote[] = new String[1];
        quote[0] = "]";
        return quote;
    }
}

/*
 * Quotes Sybase identifiers using the base class's quote characters and its already-quoted test.
 * Names that are already quoted are appended unchanged; otherwise they are escaped and wrapped. A
 * fully qualified name is quoted only up to its first ';', and the remainder is appended after the
 * closing quote.
 */
package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class SybaseNameBuilder extends NameBuilder
{

    public SybaseNameBuilder(QuoteCharType quoteChar, QualifierSeparatorCharType catalogSeparatorChar, QualifierSeparatorCharType schemaSeparatorChar, FullyQualifiedNameOptionType fullyQualifiedNameOption, QualifierLocation qualifierLocation, ExtendableOptions options)
    {
        super(quoteChar, catalogSeparatorChar, schemaSeparatorChar, fullyQualifiedNameOption, qualifierLocation, options);
    }

    @Override
    protected void appendQuotedName(StringBuffer buffer, String name, boolean bFullyQualified)
    {
        // A ';' at index 0, or no ';' at all, leaves delPos at 0 or -1, so the whole name is
        // checked and quoted.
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
            // Recomputed on the escaped text so the prefix length matches what escaping produced.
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
}

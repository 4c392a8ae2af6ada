package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class SybaseNameBuilder extends NameBuilder
{

    public SybaseNameBuilder(QuoteCharType quoteChar, QualifierSeparatorCharType catalogSeparatorChar, QualifierSeparatorCharType schemaSeparatorChar, FullyQualifiedNameOptionType fullyQualifiedNameOption, ExtendableOptions options)
    {
        super(quoteChar, catalogSeparatorChar, schemaSeparatorChar, fullyQualifiedNameOption, options);
    }

    @Override
    protected void appendName(StringBuffer buffer, String name, boolean bFullyQualified)
    {
        // Same split rule as the SQL Server builder: only a ';' past position 0 in a fully
        // qualified name separates a suffix.
        int delPos = 0;
        if(bFullyQualified)
            delPos = name.indexOf(';');
        if(bFullyQualified && delPos > 0)
        {
            if(isQuoted(name.substring(0, delPos)))
            {
                buffer.append(name);
                return;
            }
        } else
        if(isQuoted(name))
        {
            buffer.append(name);
            return;
        }
        processName(new StringBuffer(name));
        // The suffix from ';' onward stays outside the quotes, e.g. "proc;1" becomes openQuote +
        // "proc" + closeQuote + ";1".
        buffer.append(openQuote);
        if(bFullyQualified && delPos > 0)
        {
            delPos = name.indexOf(';');
            buffer.append(name.substring(0, delPos));
        } else
        {
            buffer.append(name);
        }
        buffer.append(closeQuote);
        if(bFullyQualified && delPos > 0)
            buffer.append(name.substring(delPos));
    }
}

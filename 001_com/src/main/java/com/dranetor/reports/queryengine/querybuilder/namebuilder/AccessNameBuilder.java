package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

/**
 * Microsoft Access name builder
 */
public class AccessNameBuilder extends NameBuilder
{

    public AccessNameBuilder(QuoteCharType quoteCharType, QualifierSeparatorCharType tableQualifierSeparatorCharType, QualifierSeparatorCharType procedureQualifierSeparatorCharType, FullyQualifiedNameOptionType options, QualifierLocation qualifierLocation, ExtendableOptions extendableOptions)
    {
        // This class overrides only escapeQuotes and appendQuoted and adds nothing to construction.
        super(quoteCharType, tableQualifierSeparatorCharType, procedureQualifierSeparatorCharType, options, qualifierLocation, extendableOptions);
    }


    /**
     * Intentionally does nothing for this builder.
     */
    protected void escapeQuotes(StringBuffer result)
    {
    }

    /**
     * Append a name to the buffer; a dotted name is quoted part by part
     * @param result result stringbuffer
     * @param theString string to append
     */
    protected void appendQuoted(StringBuffer result, String theString)
    {
        // When isAlreadyQuoted(theString) returns true the string is appended unchanged, with no quotes
        // around it.
        if (isAlreadyQuoted(theString))
        {
            result.append(theString);
            return;
        }
        else
        {
            int index = theString.indexOf('.');

            // Only the first dot splits, so "a.b.c" becomes the pieces "a" and "b.c". A dot at
            // index 0 gives no split, and the whole string is enclosed once.
            if (index > 0)
            {
                //split into the name pieces
                result.append(leftQuote);

                result.append(theString.substring(0, index));

                result.append(rightQuote);

                result.append(".");

                result.append(leftQuote);

                result.append(theString.substring(index + 1));

                result.append(rightQuote);
            }
            else
            {
                //no dot so just quote it
                result.append(leftQuote);

                result.append(theString);

                result.append(rightQuote);
            }
        }
    }

}

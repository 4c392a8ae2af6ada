package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

/**
 * Microsoft Access name builder
 */
public class AccessNameBuilder extends NameBuilder
{

    public AccessNameBuilder(QuoteCharType quoteCharType, QualifierSeparatorCharType tableQualifierSeparatorCharType, QualifierSeparatorCharType procedureQualifierSeparatorCharType, FullyQualifiedNameOptionType options, ExtendableOptions extendableOptions)
    {
        // This class overrides only the two a(...) methods and adds nothing to construction.
        super(quoteCharType, tableQualifierSeparatorCharType, procedureQualifierSeparatorCharType, options, extendableOptions);
    }


    /**
     * Intentionally does nothing for this builder.
     */
    protected void a(StringBuffer result)
    {
    }

    /**
     * Append a name to the buffer; a dotted name is quoted part by part
     * @param result result stringbuffer
     * @param theString string to append
     */
    protected void a(StringBuffer result, String theString)
    {
        // When a(theString) returns true the string is appended unchanged, with no try_ or else_
        // around it.
        if (a(theString))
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
                result.append(try_);

                result.append(theString.substring(0, index));

                result.append(else_);

                result.append(".");

                result.append(try_);

                result.append(theString.substring(index + 1));

                result.append(else_);
            }
            else
            {
                //no dot so just quote it
                result.append(try_);

                result.append(theString);

                result.append(else_);
            }
        }
    }

}

/*
 * Adjusts the base NameBuilder in two ways: quote characters inside identifiers are never doubled,
 * and a simple identifier containing a dot is wrapped as two separately quoted parts.
 */
package com.jalrolor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;

public class AccessNameBuilder extends NameBuilder {
    /**
     * Leaves the name unchanged, so inherited append methods wrap names without doubling any
     * closing-quote characters inside them.
     */
    @Override
    protected void escapeQuotes(StringBuilder quotedName) {
    }

    public AccessNameBuilder(QuoteCharType quoteCh, QualifierSeparatorCharType qualifierSep, QualifierSeparatorCharType nameSep, FullyQualifiedNameOptionType fullyQualNameOption, ExtendableOptions userOptions) {
        super(quoteCh, qualifierSep, nameSep, fullyQualNameOption, userOptions);
        // Runs the postInit hook only after the base constructor has settled quotes, separators
        // and qualifierLocation.
        this.postInit();
    }

    @Override
    protected void appendSimpleIdentifier(StringBuilder newFullDatabaseFieldName, String fullDatabaseFieldName) {
        if (this.isAlreadyQuoted(fullDatabaseFieldName)) {
            newFullDatabaseFieldName.append(fullDatabaseFieldName);
        } else {
            // Splits only at the first dot, and only when it is not the first character: with "["
            // and "]", Orders.Id becomes [Orders].[Id] and a.b.c becomes [a].[b.c].
            int index = fullDatabaseFieldName.indexOf('.');
            if (index > 0) {
                newFullDatabaseFieldName.append(this.identifierPrefix);
                newFullDatabaseFieldName.append(fullDatabaseFieldName.substring(0, index));
                newFullDatabaseFieldName.append(this.identifierSuffix);
                newFullDatabaseFieldName.append(".");
                newFullDatabaseFieldName.append(this.identifierPrefix);
                newFullDatabaseFieldName.append(fullDatabaseFieldName.substring(index + 1));
                newFullDatabaseFieldName.append(this.identifierSuffix);
            } else {
                newFullDatabaseFieldName.append(this.identifierPrefix);
                newFullDatabaseFieldName.append(fullDatabaseFieldName);
                newFullDatabaseFieldName.append(this.identifierSuffix);
            }
        }

    }
}

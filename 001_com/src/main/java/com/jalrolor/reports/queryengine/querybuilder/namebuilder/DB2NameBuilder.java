/*
 * Relies entirely on NameBuilder's quoting, separators and parsing; the constructor only runs the
 * base setup and then the postInit hook, which NameBuilder leaves empty.
 */
package com.jalrolor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;

public class DB2NameBuilder extends NameBuilder {
    public DB2NameBuilder(QuoteCharType quoteCh, QualifierSeparatorCharType qualifierSep, QualifierSeparatorCharType nameSep, FullyQualifiedNameOptionType fullyQualNameOption, ExtendableOptions userOptions) {
        super(quoteCh, qualifierSep, nameSep, fullyQualNameOption, userOptions);
        this.postInit();
    }
}

package com.jalrolor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;

public class InformixNameBuilder extends NameBuilder {
    @Override
    protected void appendQualifier(StringBuilder newFullDatabaseFieldName, String ownerFullDatabaseFieldName) {
        newFullDatabaseFieldName.append(ownerFullDatabaseFieldName);
    }

    public InformixNameBuilder(QuoteCharType quoteCh, QualifierSeparatorCharType qualifierSep, QualifierSeparatorCharType nameSep, FullyQualifiedNameOptionType fullyQualNameOption, ExtendableOptions userOptions) {
        super(quoteCh, qualifierSep, nameSep, fullyQualNameOption, userOptions);
        // Only a location with code 0 is replaced by AT_START, so a non-zero location from
        // the options is kept. This runs before postInit, so the hook sees the final location.
        if (this.qualifierLocation.getCode() == 0) {
            this.qualifierLocation = QualifierLocation.AT_START;
        }

        this.postInit();
    }
}

/*
 * Exposes a database field definition to the record content model, adding its recurring and
 * constant flags, which are read by casting the definition held by the superclass.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.recordcontentmodel.IRCMDatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;

/**
 * Represents a Database Field
 *
 */
class RCMDatabaseFieldDefinition extends RCMFieldDefinition implements IRCMDatabaseFieldDefinition {

    RCMDatabaseFieldDefinition(DatabaseFieldDefinition def) {
        super(def);
    }


    public boolean isRecurringField() {
        // The cast cannot fail: the constructor accepts only a DatabaseFieldDefinition, and the
        // superclass keeps it in a final field.
        return ((DatabaseFieldDefinition)getDefinition()).isRecurringField();
    }

    public boolean isConstantField() {
        return ((DatabaseFieldDefinition)getDefinition()).isConstant();
    }
}

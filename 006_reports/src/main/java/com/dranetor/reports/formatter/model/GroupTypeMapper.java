/*
 * Translates a report-definition ValueKind code into the matching IRCMGroupType constant: codes 0
 * to 3 map to group section, cross-tab column, cross-tab row and detail value grid group.
 */
package com.dranetor.reports.formatter.model;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.recordcontentmodel.IRCMGroupType;
import com.dranetor.reports.reportdefinition.ValueKind;

/**
 * Maps report definition group types to IRCMGroupType.
 */
class GroupTypeMapper extends IRCMGroupType {

    /**
     * Private, so the class is used only through its static method.
     */
    private GroupTypeMapper() {
        super( -1 );
    }

    static IRCMGroupType fromGroupType( ValueKind obj ) {
        switch( obj.getCode() ) {
        case 0:
            return IRCMGroupType.groupSection;
        case 1:
            return IRCMGroupType.crossTabColGroup;
        case 2:
            return IRCMGroupType.crossTabRowGroup;
        case 3:
            return IRCMGroupType.detailValueGridGroup;

        // Any other code is reported through the assertion, and if that returns,
        // IndexOutOfBoundsException is thrown.
        default:
            CrystalAssert.check(
                false,
                "RCMGroupType - unexpected GroupType: " + obj.toString() );
            throw new IndexOutOfBoundsException();
        }
    }
}

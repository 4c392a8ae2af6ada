/*
 * Translates the index of a report-definition SpecialVarType into the matching
 * IRCMSpecialVarFieldType constant through a fixed switch. Indexes 0 to 23 and 26 to 30 each map
 * to one constant. 24, 25 and any other index fall to the default branch, which reports the type
 * through the assertion and then throws IndexOutOfBoundsException.
 */
package com.dranetor.reports.formatter.model;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.recordcontentmodel.IRCMSpecialVarFieldType;
import com.dranetor.reports.reportdefinition.SpecialVarType;

/**
 * This class maps SpecialVarType to IRCMSpecialVarFieldType
 */
class SpecialVarFieldTypeMapper extends IRCMSpecialVarFieldType {

    /**
     * Private: the class is used only through its static method.
     */
    private SpecialVarFieldTypeMapper() {
        super( -1 );
    }

    /**
     *  Convert the report definition special var type to the RCM
     *  special vartype.
     */
    static IRCMSpecialVarFieldType toSpecialVarFieldType( SpecialVarType obj ) {
        // The result depends only on getIndex(); an index with no case here reaches the default
        // branch.
        switch( obj.getIndex() ) {
        case 0:
            return IRCMSpecialVarFieldType.printDate;
        case 1:
            return IRCMSpecialVarFieldType.printTime;
        case 2:
            return IRCMSpecialVarFieldType.modificationDate;
        case 3:
            return IRCMSpecialVarFieldType.modificationTime;
        case 4:
            return IRCMSpecialVarFieldType.dataDate;
        case 5:
            return IRCMSpecialVarFieldType.dataTime;
        case 6:
            return IRCMSpecialVarFieldType.recordNumber;
        case 7:
            return IRCMSpecialVarFieldType.pageNumber;
        case 8:
            return IRCMSpecialVarFieldType.groupNumber;
        case 9:
            return IRCMSpecialVarFieldType.totalPageCount;
        case 10:
            return IRCMSpecialVarFieldType.reportTitle;
        case 11:
            return IRCMSpecialVarFieldType.reportComments;
        case 12:
            return IRCMSpecialVarFieldType.recordSelection;
        case 13:
            return IRCMSpecialVarFieldType.groupSelection;
        case 14:
            return IRCMSpecialVarFieldType.filename;
        case 15:
            return IRCMSpecialVarFieldType.fileAuthor;
        case 16:
            return IRCMSpecialVarFieldType.fileCreationDate;
        case 17:
            return IRCMSpecialVarFieldType.pageNofM;
        case 18:
            return IRCMSpecialVarFieldType.hPageNumber;
        case 19:
            return IRCMSpecialVarFieldType.currentCEUserName;
        case 20:
            return IRCMSpecialVarFieldType.currentCEUserID;
        case 21:
            return IRCMSpecialVarFieldType.currentCEUserTimeZone;
        case 22:
            return IRCMSpecialVarFieldType.printTimeZone;
        case 23:
            return IRCMSpecialVarFieldType.dataTimeZone;
        // There is no case for 24 or 25, so those indexes take the default branch like any
        // out-of-range index.
        case 26:
            return IRCMSpecialVarFieldType.inRepeatedGroupHeader;
        case 27:
            return IRCMSpecialVarFieldType.onFirstRecord;
        case 28:
            return IRCMSpecialVarFieldType.onLastRecord;
        case 29:
            return IRCMSpecialVarFieldType.drillDownGroupLevel;
        case 30:
            return IRCMSpecialVarFieldType.hierarchicalIndent;

        // The assertion message includes obj.toString(); if the check returns, the exception still
        // stops the conversion.
        default:
            CrystalAssert.
                check(false,
                  "RCMSpecialVarFieldType - unexpected SpecialVarFieldType: " +
                  obj.toString());
            throw new IndexOutOfBoundsException();
        }
    }
}

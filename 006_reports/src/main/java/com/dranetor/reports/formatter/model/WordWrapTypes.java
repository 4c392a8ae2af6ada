/*
 * Maps report definition word wrap settings to the record content model's word wrap constants
 * through one static method.
 */
package com.dranetor.reports.formatter.model;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.recordcontentmodel.IRCMWordWrapType;
import com.jalrolor.reports.reportdefinition.StringFieldProperties.WordWrapType;

class WordWrapTypes extends IRCMWordWrapType
{
    private WordWrapTypes()
    {
        super(0);
    }

    /**
     * Value 0 maps to off and 1 to on; any other value fails the assertion and ends in
     * IndexOutOfBoundsException, so null is never returned.
     */
    static IRCMWordWrapType fromWordWrapType(WordWrapType wordWrapType)
    {
        switch(wordWrapType.value())
        {
            case 0:
                {
                    return IRCMWordWrapType.off;
                }
            case 1:
                {
                    return IRCMWordWrapType.on;
                }
        }
        CrystalAssert.check(false, (new StringBuffer("unknown word wrap type: ")).append(wordWrapType.toString()).toString());
        throw new IndexOutOfBoundsException();
    }
}

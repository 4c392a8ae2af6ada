/*
 * Blip record typed as 0xF018 plus the JPEG blip type, with its header instance fixed at 1130 and
 * its FBSE record passed through.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

final class EscherPictureBlipRecord extends EscherBlipRecord {

    //------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------
    public EscherPictureBlipRecord(FbseRecord container) {
        super(container, (short)(0xF018
            + EscherEnums.MSOBLIPTYPE.JPEG));
        header.instance = 1130;
    }
}

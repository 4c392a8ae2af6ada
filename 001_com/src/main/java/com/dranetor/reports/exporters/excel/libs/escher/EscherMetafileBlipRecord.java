/*
 * Blip record typed as 0xF018 plus the PNG blip type, with its header instance fixed at 1760 and
 * its FBSE record passed through.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

final class EscherMetafileBlipRecord extends EscherBlipRecord {

    //------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------
    public EscherMetafileBlipRecord(FbseRecord container) {
        super(container, (short)(0xF018
            + EscherEnums.MSOBLIPTYPE.PNG));
        header.instance = 1760;
    }

}

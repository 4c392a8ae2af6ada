/*
 * A record whose data is exactly four bytes holding zero is accepted; any other record goes to the
 * inherited validation.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class HeaderRecord2 extends EMFRecord {

    boolean validate(Metafile metafile) {

        try {
            // Because of short-circuiting, the value is read only when dataSize is 4; a nonzero
            // four-byte value is already consumed when super.validate runs.
            if (this.dataSize == 4 && this.readInt32s() == 0) {
                // a four-byte record holding zero is accepted as is
                return true;
            }
            else
                return super.validate(metafile);
        }
        catch (IOException exception) {
            return false;
        } 
    } 

}

/*
 * Validate reads four signed 32-bit values in the order left, top, right, bottom, and describe
 * prints them back in that same order.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

// Record holding four 32-bit values.
class LongRectRecord extends EMFRecord {
    int left;
    int top;
    int right;
    int bottom;

    /**
     * An IOException part-way through leaves the fields read so far set and reports failure.
     */
    boolean validate(Metafile metafile) {
        try {
            this.left = this.readInt32s();
            this.top = this.readInt32s();
            this.right = this.readInt32s();
            this.bottom = this.readInt32s();
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    } 
    
    /**
     * Four values 1, 2, 3, 4 print as "1, 2, 3, 4".
     */
    public String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(left).append(", ");
        buffer.append(top).append(", ");
        buffer.append(right).append(", ");
        buffer.append(bottom);
        return buffer.toString();
    } 

}

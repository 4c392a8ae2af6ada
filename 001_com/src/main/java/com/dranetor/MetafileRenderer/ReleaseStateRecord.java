package com.dranetor.MetafileRenderer;

import java.io.IOException;

// Ends the current path, fills and strokes it, then discards it.
class ReleaseStateRecord extends EMFRecord {

    boolean validate(Metafile metafile) {

        try {
            // The bounds are read only to advance past them; play does not use them.
            this.readRectangle32Ext(true);
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    } 

    public boolean play(DeviceContext deviceContext, int playState) {
        // The path is ended before it is filled and stroked, and discarded last so it does not
        // carry into later records.
        deviceContext.endPath();
        deviceContext.fillPath();
        deviceContext.strokePath();
        deviceContext.abortPath();
        return true;
    } //play

}

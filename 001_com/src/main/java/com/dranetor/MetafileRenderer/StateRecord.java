package com.dranetor.MetafileRenderer;

import java.io.IOException;

// Ends the current path, strokes it, then discards it.
class StateRecord extends EMFRecord {


    boolean validate(Metafile metafile) {

        try {
            // Read the bounds
            this.readRectangle32Ext(true);
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    } 

    public boolean play(DeviceContext deviceContext, int playState) {

        // The path is ended before it is stroked, and discarded afterwards so it does not affect
        // later records.
        deviceContext.endPath();
        deviceContext.strokePath();
        deviceContext.abortPath();
        return true;

    } //play

}

package com.dranetor.MetafileRenderer;

// Closed variant of the 32-bit point array record.
class ClosedPolyRecord extends PointReaderAlt {

    public ClosedPolyRecord() {
        // Set in the constructor so the inherited play draws the curve closed.
        this.closed = true;
    } 

}

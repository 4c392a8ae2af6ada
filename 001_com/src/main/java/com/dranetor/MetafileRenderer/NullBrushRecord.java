package com.dranetor.MetafileRenderer;

// Variant of PolyPointArrayRecord with closed figures.
class NullBrushRecord extends PolyPointArrayRecord {

    public NullBrushRecord() {
        // Set in the constructor so every figure is treated as closed.
        this.closedFigures = true;
    }

}

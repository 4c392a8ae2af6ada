package com.dranetor.MetafileRenderer;

import java.io.IOException;

class Int32PairRecord extends EMFRecord {

    Int32PairRecord() {
    }

    boolean validate(Metafile metafile) {
        try {
            x = readInt32s();
            y = readInt32s();
        } catch (IOException e) {
            // A failed read marks the record invalid instead of propagating the exception.
            return false;
        }
        return true;
    }

    public boolean play(DeviceContext context, int i) {
        return context.setBrushOrigin(x, y);
    }

    public String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(x).append(", ");
        buffer.append(y);
        return buffer.toString();
    }

    private int x;
    private int y;
}

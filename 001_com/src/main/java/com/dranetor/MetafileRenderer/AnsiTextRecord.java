package com.dranetor.MetafileRenderer;

import java.io.IOException;

// Text record whose strings are read with readAnsiString.
class AnsiTextRecord extends PolyTextOutRecord {

    String readText(int length) throws IOException {
        // Strings in this record are read as ANSI text.
        return this.readAnsiString(length);
    } //readString2

}

/*
 * Record pairing a 32-char name buffer with family, pitch and flag values.
 */
package com.dranetor.threedg.converter;

class FontNameInfo {

    static final int NAME_LENGTH = 32;

    char[] chars;

    byte family;

    byte pitch;

    int flags;

    FontNameInfo() {
        this.chars = new char[32];
    }
}

/*
 * Two shared instances, LITTLE and BIG, stand for byte orders, and the stream classes compare them
 * by identity.
 */
package com.jalrolor.reports.common.io;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Represents big endian or little endian.
 */
public final class Endian {
    public static final int LITTLE_CODE = 0;
    public static final int BIG_CODE = 1;

    public static final Endian LITTLE = new Endian(LITTLE_CODE);
    public static final Endian BIG = new Endian(BIG_CODE);

    private final int code;

    private Endian(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Known codes return the shared instances; any other code passes false to
     * CrystalAssert.assertTrue and then gets a new Endian equal to neither, which writers order
     * like BIG and toString prints as unknown.
     */
    public final static Endian fromCode(int code) {
        switch (code) {
            case LITTLE_CODE: return LITTLE;
            case BIG_CODE: return BIG;
            default:
                CrystalAssert.assertTrue(false);
                return new Endian(code);
        }
    }

    @Override
    public final String toString() {
        switch (code) {
            case LITTLE_CODE: return "LittleEndian";
            case BIG_CODE: return "BigEndian";
            default: return "unknown";
        }
    }
}

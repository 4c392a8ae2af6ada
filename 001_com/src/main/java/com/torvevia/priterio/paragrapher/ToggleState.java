/*
 * Two-state toggle constants: OFF has code 0 and ON has code 1.
 */
package com.torvevia.priterio.paragrapher;

class ToggleState {
    public static final ToggleState OFF = new ToggleState(0);
    public static final ToggleState ON = new ToggleState(1);

    private int code;

    private ToggleState(int code) {
        this.code = code;
    }
}

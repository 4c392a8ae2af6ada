/*
 * Maps four integer open-state codes to shared instances; fromValue turns a code back into its
 * instance and toString gives a short name for it.
 */
package com.dranetor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Enum-like class (AKA "type-safe enum")
 *  
 */
public final class OpenState {
    /**
     * Open state
     */
    public static final int STATE_OPEN = 0x0000;

    /**
     * Closed state
     */
    public static final int STATE_CLOSED = 0x0001;

    /**
     * State while opening
     */
    public static final int STATE_OPENING = 0x0002;

    /**
     * State when opened in design-only mode
     */
    public static final int STATE_OPEN_DESIGN_ONLY = 0x0003;

    public static final OpenState OPEN = new OpenState(STATE_OPEN);

    public static final OpenState CLOSED = new OpenState(STATE_CLOSED);

    public static final OpenState OPENING = new OpenState(STATE_OPENING);

    public static final OpenState OPEN_DESIGN_ONLY = new OpenState(
            STATE_OPEN_DESIGN_ONLY);

    /**
     * The constructor always overwrites this default, and the private constructor is the only way
     * instances are made.
     */
    private int value = STATE_OPEN;

    private OpenState(int value) {
        this.value = value;
    }

    /**
     * Known codes return the shared constant, so reference comparison holds for them; an unknown
     * code such as 7 trips the assertion, then gets a new instance that equals no shared constant
     * by reference.
     */
    public static final OpenState fromValue(int value) {
        switch (value) {
        case STATE_OPEN:
            return OPEN;
        case STATE_CLOSED:
            return CLOSED;
        case STATE_OPENING:
            return OPENING;
        case STATE_OPEN_DESIGN_ONLY:
            return OPEN_DESIGN_ONLY;
        }
        CrystalAssert.ASSERT(false);
        return new OpenState(value);
    }

    /**
     * Get the int value for this OpenState
     * 
     * @return the int value
     */
    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        switch (value) {
        case STATE_OPEN:
            return "open";
        case STATE_CLOSED:
            return "closed";
        case STATE_OPENING:
            return "opening";
        case STATE_OPEN_DESIGN_ONLY:
            return "openDesignOnly";
        }
        // Codes outside the four known states can come only from the fallback in fromValue, and
        // they print as an empty string.
        return "";
    }
}

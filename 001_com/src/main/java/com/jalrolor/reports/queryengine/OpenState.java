package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Open state of an object.
 *
 * Also, this is typesafe enumeration class.
 */
public final class OpenState
{
    // Enumeration code numbers
    /**
     * Code of the open state.
     */
    public static final int OPEN_CODE = 0;

    /**
     * Code of the closed state.
     */
    public static final int CLOSED_CODE = 1;

    /**
     * Code of the opening state.
     */
    public static final int OPENING_CODE = 2;

    /**
     * Code of the design-only open state.
     */
    public static final int DESIGN_ONLY_CODE = 3;


    // Typesafe enum -- if you change this list, fix fromCode(), too.
    /**
     * The object is open.
     */
    public static final OpenState OPEN = new OpenState(OPEN_CODE);

    /**
     * The object is closed.
     */
    public static final OpenState CLOSED = new OpenState(CLOSED_CODE);

    /**
     * The object is being opened.
     */
    public static final OpenState OPENING = new OpenState(OPENING_CODE);

    /**
     * The object is open for design only.
     */
    public static final OpenState DESIGN_ONLY =
        new OpenState(DESIGN_ONLY_CODE);

    /**
     * Constructor of a new OpenState object.
     * @param aCode is the number corresponding to the desired object.
     */
    private OpenState(int aCode)
    {
        this.code = aCode;
    }


    /**
     * @return a OpenState object corresponding to an integer code.
     * @param aCode is the number corresponding to the class we'd like.
     */
    public static final OpenState fromCode(int aCode)
    {
        switch(aCode)
        {
            // MUST LIST ALL LEGAL ENUMERATION CODES!
        case OPEN_CODE:
            return OPEN;
        case OPENING_CODE:
            return OPENING;
        case CLOSED_CODE:
            return CLOSED;
        case DESIGN_ONLY_CODE:
            return DESIGN_ONLY;
        default:
            CrystalAssert.assertTrue(false);  // that's a bug
            return new OpenState(aCode);
        }
    }


    /**
     * @return a code number corresponding to this enum object.
     */
    public int getCode()
    {
        return this.code;
    }

    @Override
    public String toString()
    {
        switch (code)
        {
            // MUST LIST ALL LEGAL ENUMERATION CODES!
            case OPEN_CODE:
                return "open";
            case CLOSED_CODE:
                return "closed";
            case OPENING_CODE:
                return "opening";
            case DESIGN_ONLY_CODE:
                return "openDesignOnly";
        }
        return "";
    }

    /**
     * This is a typesafe enum.  We need to keep track of how to
     * construct the real object.
     */
    private int code = 0;
}

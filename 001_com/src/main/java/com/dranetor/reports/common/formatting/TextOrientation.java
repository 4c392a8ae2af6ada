package com.dranetor.reports.common.formatting;

import java.util.HashMap;
import java.util.Map;

/**
 * Orientation of an object's text, stored by its integer code. DEFAULT (code 0) is the normal,
 * unrotated orientation. fromCode hands out one shared instance per code, so orientations may be
 * compared by identity.
 */
public final class TextOrientation
{
    public static final int DEFAULT_CODE = 0;

    private static final Map<Integer, TextOrientation> byCode = new HashMap<Integer, TextOrientation>();

    public static final TextOrientation DEFAULT = fromCode(DEFAULT_CODE);

    private final int code;

    private TextOrientation(int code)
    {
        this.code = code;
    }

    public static synchronized TextOrientation fromCode(int code)
    {
        TextOrientation orientation = byCode.get(code);
        if (orientation == null)
        {
            orientation = new TextOrientation(code);
            byCode.put(code, orientation);
        }
        return orientation;
    }

    public int getCode()
    {
        return this.code;
    }

    public String toString()
    {
        return String.valueOf(this.code);
    }
}

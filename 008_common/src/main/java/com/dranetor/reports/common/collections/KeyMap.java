package com.dranetor.reports.common.collections;

import java.util.HashMap;

/**
 * A map from keys to values, keyed by the keys' equals and hashCode, so that equal keys share one
 * entry.
 */
public class KeyMap extends HashMap
{
    private static final long serialVersionUID = 1L;

    public KeyMap()
    {
        super();
    }
}

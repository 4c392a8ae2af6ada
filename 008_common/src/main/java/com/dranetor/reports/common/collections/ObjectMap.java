package com.dranetor.reports.common.collections;

import java.util.HashMap;

/**
 * A map from objects to objects, keyed by the keys' equals and hashCode.
 */
public class ObjectMap extends HashMap
{
    private static final long serialVersionUID = 1L;

    public ObjectMap()
    {
        super();
    }
}

// Stand-in for the property-ID registry of the CMS info store SDK (no CMS server is part of this runtime).
package com.dranetor.sdk.properties.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of info store property IDs: each property name gets one integer ID, handed out in the
 * order the names are defined; the same name always answers the same ID.
 */
public final class PropertyIDs
{
    private static final Map<String, Integer> ID_BY_NAME = new HashMap<String, Integer>();
    private static final Map<Integer, String> NAME_BY_ID = new HashMap<Integer, String>();

    public static final Integer SI_METADATA_PROPERTIES = define("SI_METADATA_PROPERTIES");
    public static final Integer SI_VERSIONS = define("SI_VERSIONS");
    public static final Integer SI_HYPERLINK_INFO = define("SI_HYPERLINK_INFO");

    private PropertyIDs()
    {
    }

    /** The ID of the named property, registering the name on first use. */
    public static synchronized Integer define(String name)
    {
        Integer id = ID_BY_NAME.get(name);
        if (id == null)
        {
            id = Integer.valueOf(ID_BY_NAME.size() + 1);
            ID_BY_NAME.put(name, id);
            NAME_BY_ID.put(id, name);
        }
        return id;
    }

    /** The name the ID was defined with, or null for an ID never defined. */
    public static synchronized String idToName(int id)
    {
        return NAME_BY_ID.get(Integer.valueOf(id));
    }
}

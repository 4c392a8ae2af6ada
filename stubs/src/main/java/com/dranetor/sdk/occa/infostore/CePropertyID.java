// Stand-in for the CMS info store's property-ID constants (no CMS server is part of this runtime).
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.properties.internal.PropertyIDs;

/**
 * The info store's standard property IDs, registered by name in {@link PropertyIDs}.
 */
public class CePropertyID
{
    public static final Integer SI_ID = PropertyIDs.define("SI_ID");
    public static final Integer SI_CUID = PropertyIDs.define("SI_CUID");
    public static final Integer SI_RUID = PropertyIDs.define("SI_RUID");
    public static final Integer SI_NAME = PropertyIDs.define("SI_NAME");
    public static final Integer SI_DESCRIPTION = PropertyIDs.define("SI_DESCRIPTION");
    public static final Integer SI_PROGID = PropertyIDs.define("SI_PROGID");
    public static final Integer SI_PARENTID = PropertyIDs.define("SI_PARENTID");
    public static final Integer SI_PARENT_CUID = PropertyIDs.define("SI_PARENT_CUID");
    public static final Integer SI_ANCESTOR = PropertyIDs.define("SI_ANCESTOR");
    public static final Integer SI_UPDATE_TS = PropertyIDs.define("SI_UPDATE_TS");
    public static final Integer SI_CONTENT_LOCALE = PropertyIDs.define("SI_CONTENT_LOCALE");
    public static final Integer SI_FLAGS = PropertyIDs.define("SI_FLAGS");
    public static final Integer SI_FILES = PropertyIDs.define("SI_FILES");

    protected CePropertyID()
    {
    }

    /** The property name of the ID (as used in info store queries and property bags). */
    public static String idToName(int id)
    {
        return PropertyIDs.idToName(id);
    }
}

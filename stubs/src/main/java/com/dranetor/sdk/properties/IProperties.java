// Stand-in for IProperties of the CMS info store SDK (no CMS server is part of this runtime).
package com.dranetor.sdk.properties;

import java.util.Map;

/** The property bag of an info object, keyed by property name. */
public interface IProperties extends Map
{
    IProperty getProperty(Object name);

    void setProperty(Object name, Object value);

    IProperty add(Object name, Object value, int flags);
}

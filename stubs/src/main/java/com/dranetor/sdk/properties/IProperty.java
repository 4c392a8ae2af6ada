// Stand-in for IProperty of the CMS info store SDK (no CMS server is part of this runtime).
package com.dranetor.sdk.properties;

/** One named property of an info object. */
public interface IProperty
{
    Object getValue();
}

package com.jalrolor.sdk.occa.report.lib;

/**
 * Copy and content-comparison contract shared by report objects.
 */
public interface IClone
{
    Object clone(boolean flag);

    void copyTo(Object obj, boolean flag);

    boolean hasContent(Object obj);
}

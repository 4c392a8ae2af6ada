package com.jalrolor.sdk.occa.report.lib;

import java.util.List;

/**
 * List of strings with case-insensitive comparison against another list.
 */
public interface IStrings extends List
{

    boolean equalsIgnoreCase(IStrings obj);

    String getString(int i);
}

/*
 * A cloneable string list that adds case-insensitive comparison and indexed lookup.
 */
package com.dranetor.sdk.occa.report.lib;

import java.util.List;

public interface IStrings extends List<String>, IClone
{
    boolean equalsIgnoreCase(IStrings other);

    String getString(int index);
}
